/*
 * Fetches from the REST service the list of zip file names that make up a beneficiary's planning,
 * then stores each name in the zip table. doInBackground checks the server id, makes a blocking
 * Retrofit call through callPlanningBeneficiaireUrl, and turns the reply into a Boolean. The
 * result is false for a failed call, a non-OK status or a missing list, and true otherwise.
 * onPostExecute hands that Boolean to the optional listener on the main thread.
 */
package com.obtabex.etchetag.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.obtabex.etchetag.Model.ClassZipDataSource;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Model.DomatelRest.JsonStatusV3;
import com.obtabex.etchetag.Model.Parameters;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/*
 * Récupère le planning de l'usager situé sur le serveur (ensemble des fichiers contenant les prestations).
 * La liste des fichiers transmise est enregistrée dans la base.
 */

public class AsyncTaskRecuperationPlanningBeneficiaire extends AsyncTask<Void, Void, Boolean> {

    private static final String PLANNING_BENEFICIAIRE_URL = "push/getPlanningBeneficiaire.php";
    private static final String LOG_TAG = AsyncTaskRecuperationPlanningBeneficiaire.class.getSimpleName();

    private OnRecuperationPlanningBeneficiaireCompletedListener mListener = null;
    private final Parameters parameters;
    // id usager serveur
    private final Long idUsagerServeur;
    private Context mContext;

    public interface OnRecuperationPlanningBeneficiaireCompletedListener{
        void onTaskCompletedWithoutErrors();
        void onTaskCompletedWithErrors();
    }

    /**
     * Only the listener present when onPostExecute runs is notified; if there is none, the result
     * is dropped.
     */
    public void setRecuperationPlanningBeneficiaireCompletedListener(OnRecuperationPlanningBeneficiaireCompletedListener lfp){
        this.mListener = lfp;
    }

    public AsyncTaskRecuperationPlanningBeneficiaire(@NonNull Long vIdUsagerServeur, Context c) {
        idUsagerServeur = vIdUsagerServeur;
        parameters = Parameters.getInstance();
        mContext = c;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        Log.v("etcehtag", LOG_TAG + " / doInBackground");

        // l'id usager serveur doit être positif
        if (idUsagerServeur <= 0) return false;

        // appelle url
        JsonStatusV3 response = callPlanningBeneficiaireUrl();

        // A null response covers both a failed HTTP reply and an IOException inside
        // callPlanningBeneficiaireUrl.
        if (response == null || !response.isStatusOK()) {
            return false;
        } else {
            if (response.getDataList() == null) {
                return false;
            } else {

                // An empty list counts as success with nothing to store, and the zip table is not
                // opened.
                if (response.getDataList().size() <= 0) {
                    return true;
                }

                ClassZipDataSource cpdZds = new ClassZipDataSource();
                cpdZds.open();

                String zipName = "";

                // Example: a list of "a.zip", "" and "b.zip" gives two insertOrUpdate calls,
                // because the empty name is skipped, and the task returns true.
                for (String zip : response.getDataList()) {

                    zipName = zip;

                    // ajoute fichier dans la base si nom non vide
                    if (!TextUtils.isEmpty(zipName)) {
                        Log.v("etchetag", LOG_TAG + " / ajout du zip " + zipName);
                        cpdZds.insertOrUpdate(zipName);
                    }
                }

                cpdZds.close();
                return true;
            }
        }
    }

    /*
     * Appelle le service REST et retourne la réponse contenant la liste des fichiers zippés à télécharger, ou null en cas d'erreur
     */
    private JsonStatusV3 callPlanningBeneficiaireUrl() {

        JsonStatusV3 response = null;
        String lAckId = parameters.getAckIdToString();

        // A new REST service is built for each call, from Parameters and the AuthPrefs shared
        // preferences.
        DomatelRestService domatelRestService = new DomatelRestService(parameters, mContext.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));
        Call<JsonStatusV3> getPlanningUsager = domatelRestService.getDomatelRestApi().getPlanningUsager(idUsagerServeur);

        try {
            // execute() blocks until the reply arrives; this method is called only from
            // doInBackground, on the background thread.
            Response<JsonStatusV3> dataV3Response = getPlanningUsager.execute();

            // A non-2xx status or an empty body leaves response null, the same as an IOException.
            // Other exception types are not caught here.
            if (dataV3Response.isSuccessful() && dataV3Response.body() != null) {
                response = dataV3Response.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(mListener!=null){
            // result is never null here, because every path in doInBackground returns true or
            // false.
            if(result){
                mListener.onTaskCompletedWithoutErrors();
            }else{
                mListener.onTaskCompletedWithErrors();
            }
        }
    }
}
