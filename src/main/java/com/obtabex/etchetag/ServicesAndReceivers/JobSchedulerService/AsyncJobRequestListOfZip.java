package com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService;

import android.content.Context;
import android.util.Log;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassJobDataSource;
import com.obtabex.etchetag.Model.ClassZipDataSource;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Model.DomatelRest.JsonStatusV3;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Utils.DateUtility;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Background job that asks the server for the list of files to download, records them, and
 * reschedules itself.
 */
public class AsyncJobRequestListOfZip extends AsyncJob {

    // Maximum synchronisation interval. After this interval, each execution should sync with server
    public static final int MAX_SECONDS_SINCE_LAST_SYNC = 4 * 60 * 60;

    /**
     * 5 * 60 = 300 seconds.
     */
    public static final int FAIL_RETRY_SECONDS = 5 * 60;


    // PHP File to import
    public static final String PAGE_LIST_ZIP = "EnvoiListeZip.php";

    private final String LOG_TAG = AsyncJobRequestListOfZip.class.getSimpleName();
    private Parameters parameters;
    private static DomatelRestService restService;
    private boolean hasZipToDownload = false;



    public AsyncJobRequestListOfZip(Context vContext) {
        super(vContext);
    }

    @Override
    protected Boolean doInBackground(ClassJob... jobs) {
        mJobTypeString = "Request list of zip";
        Boolean result = false;

        // Store with last execution time
        mJob = jobs[0];
        Log.v("etchetag", LOG_TAG + " new execution " + mJobTypeString);
        ClassJobDataSource lJobDS = new ClassJobDataSource();
        lJobDS.open();
        lJobDS.setLastExecutionTime(mJob.getJobType());
        lJobDS.close();

        // Check Interrupt flag before starting process
        if (isCancelled()) {
            return result;
        }

        parameters = Parameters.getInstance();
        restService = new DomatelRestService(parameters, mContext.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));
        // The push time is set before the request, so it changes even when the request fails.
        Parameters.setLastPushTime(DateUtility.getNowTimestamp());

        // Executes the method on the Retrofit object and returns the result
        Call<JsonStatusV3> call = restService.getDomatelRestPhoneApi().getListZip();

        // fields read from the json status
        String requestStatus = "";
        String requestMessage = "";
        List<String> lstZips = null;

        try {
            Response<JsonStatusV3> response = call.execute();
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    JsonStatusV3 jsonResult = response.body();
                    try {
                        // Each field is read in its own try, so one missing field leaves the
                        // others usable.
                        try {
                           requestStatus = jsonResult.getStatusString();
                        } catch (Exception e2) {
                            Log.e("etchetag", LOG_TAG + " / requestForListOfZip - json STATUS not found : " + jsonResult);
                            requestStatus = "";
                        }
                        try {
                            requestMessage = jsonResult.getMessage();
                        } catch (Exception e2) {
                            Log.e("etchetag", LOG_TAG + " / requestForListOfZip - json MESSAGE not found : " + jsonResult);
                            requestMessage = "";
                        }
                        try {
                            lstZips = jsonResult.getZips();
                        } catch (Exception e2) {
                            Log.e("etchetag", LOG_TAG + " / requestForListOfZip - json ZIPS not found : " + jsonResult);
                            // Si la racine du json possède un champ STATUS, cela signifie que le script PHP a sans doute retourné une erreur
                            // (notamment pour erreur SQL). L'erreur sera alors du type KO et le message devrait être visualisé
                            requestStatus = jsonResult.getStatusString();
                            // Pas de List<Zip> dans le json --> si Status KO il n'y aura pas de message à afficher, si OK alors aucune importation à réaliser.
                            lstZips = null;
                        }
                    } catch (Exception e) {
                        Log.e("etchetag", LOG_TAG + " / requestForListOfZip - json object not well formed : " + jsonResult + " " + e + " " + requestStatus + "/" + requestMessage);
                        requestStatus = "";
                        requestMessage = "";
                    }
                }
            }
        } catch (IOException e) {
            // After a network error the status stays empty, so the else branch below logs an error
            // and result stays false.
            e.printStackTrace();
        }

        // Check Interrupt flag after the json conversion
        if (isCancelled()) return result;

        // analyse the answer from json string
        result = false;
        hasZipToDownload = false;
        if (requestStatus.equalsIgnoreCase("KO")) {
            // should not happen
            Log.e("etchetag", LOG_TAG + " / requestForListOfZip - json response KO --> Should not happen");
        } else if (requestStatus.equalsIgnoreCase("OK")) {
            // update of last synchronisation date
            parameters.updateLastSynchronisationDateToNow();
            result = true;
            // An OK status with a null or empty list still counts as success and updates the sync
            // date.
            if (lstZips != null && lstZips.size() > 0) {
                // Insert all the list of zip in parameter db
                ClassZipDataSource lZipDS = new ClassZipDataSource();
                lZipDS.open();
                for (int i = 0; i < lstZips.size(); i++) {
                    Log.v("etchetag", LOG_TAG + " / requestForListOfZip - ajout du zip " + lstZips.get(i));
                    lZipDS.insertOrUpdate(lstZips.get(i));
                }
                lZipDS.close();
                // Check Interrupt flag after the zip insert (db insert can be long)
                if (isCancelled()) return false;
                // Next jobs will be to download the zip (in onPostExecute)
                hasZipToDownload = true;
            }
        } else {
            Log.e("etchetag", LOG_TAG + " / requestForListOfZip - Server return error : " + requestMessage);
        }

        Log.v("requestForListOfZip", " need rescheduled " + !result);

        return result;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        if (result) {
            // le job s'est bien déroulé, pas de replanification
            // Si le serveur a renvoyé une liste de zip à récupérer
            if (hasZipToDownload) {
                // Create a Job to download the zips after this request
                ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_JSON_DOWNLOAD, false, 1);
                // A download job is scheduled only when the server returned a non-empty list.
                JobSchedulerService.schedule(lJob, JobSchedulerService.SCHEDULE_MODE_UPDATE, mContext);
            }
            // Reschedule with the maximum synchronisation interval
            if (mJob.getInitialDelay() != MAX_SECONDS_SINCE_LAST_SYNC) {
                ClassJob lJobRequestListOfZip = new ClassJob(ClassJob.JOB_TYPE_REQUEST_ZIP, false, MAX_SECONDS_SINCE_LAST_SYNC);
                JobSchedulerService.modify(lJobRequestListOfZip, mContext);
            }
        } else {
            // le job a échoué ou a été annulé, replanification
            if (mJob.getInitialDelay() != FAIL_RETRY_SECONDS) {
                // Reschedule job to repeat the sync
                ClassJob lJob = new ClassJob(ClassJob.JOB_TYPE_REQUEST_ZIP, true, FAIL_RETRY_SECONDS);
                JobSchedulerService.modify(lJob, mContext);
            }
        }
        super.onPostExecute(false);
    }
}
