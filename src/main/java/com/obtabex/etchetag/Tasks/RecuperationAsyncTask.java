/*
 * Asks the server to reload the employee's data and turns its JSON answer into stored zip names
 * and a download job. The background step reads STATUS, MESSAGE and DATA from the response, then
 * records the outcome in recuperationIsOk and errorMessage. onPostExecute reads those two fields
 * on the UI thread to pick the listener callback. On success, the planning is reset before any zip
 * names are saved, and a single download job is scheduled only when at least one name was read.
 */
package com.obtabex.etchetag.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassZipDataSource;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Model.JsonRecup;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class RecuperationAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String LOG_TAG = RecuperationAsyncTask.class.getSimpleName();
    private static final String PAGE_RECUPERATION = "push/ReloadDataSalarie.php";
    /**
     * Used for the auth preferences in the background and to schedule the job.
     */
    private final Context mContext;
    // Listener
    private OnRecuperationTaskCompletedListener mListener = null;
    /**
     * Set in doInBackground and passed to the listener on failure.
     */
    private String errorMessage = "";
    private boolean recuperationIsOk = false;

    public RecuperationAsyncTask(Context c, OnRecuperationTaskCompletedListener listener) {
        mListener = listener;
        mContext = c;
    }

    @Override
    protected Void doInBackground(Void... params) {
        JSONObject jsObject;
        Parameters parameters = Parameters.getInstance();

        DomatelRestService restService = new DomatelRestService(
                parameters,
                mContext.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));
        Call<ResponseBody> call = restService.getDomatelRestApi().reloadDataSalarie();
        jsObject = null;
        try {
            Response<ResponseBody> response = call.execute();
            // A non-2xx answer, an empty body, a network error or bad JSON all leave jsObject null
            // and end in the "empty zip file" error.
            if (response.isSuccessful() && (response.body() != null)) {
                jsObject = new JSONObject(response.body().string());
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        if (jsObject == null) {
            Log.e("etchetag", "RecuperationAsyncTask : json vide ");
            errorMessage = "Fichier zip vide";
            recuperationIsOk = false;
            return null;
        }

        // Get STATUS result
        String statut = "KO";
        try {
            statut = jsObject.getString("STATUS");
        } catch (Exception e) {
            // nothing
        }
        String message = "";
        try {
            message = jsObject.getString("MESSAGE");
        } catch (Exception e) {
            // nothing
        }
        // Get list zip to download
        ArrayList<String> lstZips;
        // get DATA result
        try {
            // If DATA is missing or not an array, the status is forced to "KO" and MESSAGE is
            // replaced, so the task fails.
            JSONArray jsonLstZips = jsObject.getJSONArray("DATA");
            lstZips = new ArrayList<>();
            // for each zip name in the array
            for (int i = 0; i < jsonLstZips.length(); i++) {
                String zipTmp = null;
                try {
                    // An entry that cannot be read as a string is skipped and the others are kept.
                    zipTmp = jsonLstZips.getString(i);
                } catch (Exception e) {
                }
                // add zip to list
                if (zipTmp != null) {
                    lstZips.add(zipTmp);
                }
            }
        } catch (Exception e) {
            statut = "KO";
            message = "Aucune données";
            lstZips = null;
        }

        // Comparison ignores case, so "ko" also fails; any other value counts as success, not only
        // "OK".
        if (statut.equalsIgnoreCase("KO")) {
            recuperationIsOk = false;
            errorMessage = message;
            Log.e("etchetag", LOG_TAG + " / Erreur sur récupération: "+ jsObject);
        } else {
            // Reset the planning before reloading the data
            JsonRecup.resetPlanning();

            // Saving zip informations to db
            if (lstZips != null && lstZips.size() > 0) {
                ClassZipDataSource zipDataSource = new ClassZipDataSource();
                // The data source must be opened before inserts and is closed once after the loop.
                zipDataSource.open();
                for (int i = 0; i < lstZips.size(); i++) {
                    Log.v("etchetag", LOG_TAG + " / RecuperationAsyncTask: ajout du zip " + lstZips.get(i));
                    zipDataSource.insertOrUpdate(lstZips.get(i));
                }
                zipDataSource.close();

                // Creating download job
                ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_DOWNLOAD, false , 1);
                // Adding job to JobManager
                JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, mContext);
            }

            recuperationIsOk = true;
            errorMessage = "";
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        // With no listener, the result is computed but reported to no one.
        if (mListener != null) {
            if (recuperationIsOk) {
                mListener.onTaskCompletedWithoutErrors();
            } else {
                mListener.onTaskCompletedWithErrors(errorMessage);
            }
        }
    }

    // Interface listener pour dire que la tache est terminée
    public interface OnRecuperationTaskCompletedListener {
        void onTaskCompletedWithoutErrors();

        void onTaskCompletedWithErrors(String message);
    }

}
