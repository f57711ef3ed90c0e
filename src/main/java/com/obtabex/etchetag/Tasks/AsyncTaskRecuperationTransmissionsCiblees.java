/*
 * Asks the REST service for the zip file names holding one beneficiary's targeted transmissions
 * over a given period, then records each non-empty name in the zip table. The whole exchange runs
 * in doInBackground with a blocking Retrofit call. Its Boolean result is passed from
 * onPostExecute, on the main thread, to the optional listener.
 */
package com.obtabex.etchetag.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.obtabex.etchetag.Model.ClassZipDataSource;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Model.DomatelRest.JsonStatusV3;
import com.obtabex.etchetag.Model.Parameters;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/*
 * Récupère les transmissions ciblées d'un usager sur une période et ajoute les fichiers requis dans la base
 */

public class AsyncTaskRecuperationTransmissionsCiblees extends AsyncTask<Void, Void, Boolean> {

    private static final String RECUP_TRANSMISSIONS_CIBLEES_URL = "push/getTransmissionsCibleesForUsagerAndPeriod.php";
    private static final String LOG_TAG = AsyncTaskRecuperationTransmissionsCiblees.class.getSimpleName();

    private final Long mIdUsagerServeur;
    /**
     * The period is sent to the server as given; the only check made here is that it is above 0.
     */
    private final int mPeriode;
    private final Context mContext;
    private final Parameters mParameters;
    private OnRecuperationTransmissionCibleesCompletedListener mListener;

    public interface OnRecuperationTransmissionCibleesCompletedListener {
        void onRecuperationCompletedSuccess();

        void onRecuperationCompletedError();
    }

    public AsyncTaskRecuperationTransmissionsCiblees(Context c, Long vIdUsagerServeur, int vPeriode) {
        mContext = c;
        mIdUsagerServeur = vIdUsagerServeur;
        mPeriode = vPeriode;
        mParameters = Parameters.getInstance();
    }

    /**
     * Only the listener present when onPostExecute runs is notified.
     */
    public void setListener(OnRecuperationTransmissionCibleesCompletedListener vListener) {
        mListener = vListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // l'id usager serveur doit être positif et la périodes doit être supérieur à 0
        if (mIdUsagerServeur == null || mIdUsagerServeur <= 0) return false;
        // Invalid input returns false without any network call, so the listener gets
        // onRecuperationCompletedError.
        if (mPeriode <= 0) return false;

        // appelle url
        DomatelRestService domatelRestService = new DomatelRestService(mParameters, mContext.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));
        // Both values are sent as strings; for example, id 42 and period 7 become "42" and "7".
        Call<JsonStatusV3> getTransmissions = domatelRestService.getDomatelRestTransmissionApi().postGetTCForUSagerAndPeriod(mIdUsagerServeur.toString(), Integer.toString(mPeriode));

        JsonStatusV3 response = null;
        try {
            Response<JsonStatusV3> dataV3Response = getTransmissions.execute();

            // A non-2xx status, an empty body or an IOException leaves response null, which ends
            // as false below.
            if (dataV3Response.isSuccessful() && dataV3Response.body() != null) {
                response = dataV3Response.body();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (response == null || !response.isStatusOK()) {
            return false;
        } else {
            if (response.getDataList() == null) {
                return false;
            } else {
                // An empty list counts as success without opening the zip table.
                if (response.getDataList().size() <= 0) {
                    return true;
                }

                ClassZipDataSource cpdZds = new ClassZipDataSource();
                cpdZds.open();

                String zipName = "";

                // Names are stored one at a time with insertOrUpdate. TextUtils.isEmpty treats
                // both null and "" as empty, so both are skipped.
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

    @Override
    protected void onPostExecute(Boolean result) {

        Log.v("etchetag", "onPostEcecte " + result);
        if (mListener != null) {
            // result is never null, because each path in doInBackground returns true or false.
            if (result) {
                mListener.onRecuperationCompletedSuccess();
            } else {
                mListener.onRecuperationCompletedError();
            }
        }
    }
}
