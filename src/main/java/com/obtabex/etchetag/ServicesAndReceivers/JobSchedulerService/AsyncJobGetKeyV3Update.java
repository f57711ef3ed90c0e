/*
 * Runs as a scheduled background job that asks the server for a new auth key, sending the stored
 * ack id and the IMEI, and saves the returned key into the "AuthPrefs" shared preferences, the
 * same file handed to the REST service. doInBackground records the job's run time, then makes one
 * blocking call; onPostExecute lengthens the job's delay when the result is false, then hands over
 * to the parent.
 */
package com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService;

import android.content.Context;
import android.util.Log;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassJobDataSource;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Model.DomatelRest.JsonStatusV3;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Utils.SecurityUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class AsyncJobGetKeyV3Update extends AsyncJob {

    private final String LOG_TAG = AsyncJobGetKeyV3Update.class.getSimpleName();
    private Parameters parameters;
    private SecurityUtils securityUtils;


    /**
     * Keeps only the application context, so the job holds no reference to a shorter-lived caller
     * such as an activity.
     */
    public AsyncJobGetKeyV3Update(Context vContext) {
        super(vContext.getApplicationContext());
    }

    @Override
    protected Boolean doInBackground(ClassJob... jobs) {
        mJobTypeString = "GetKeyV3Update";

        Log.v("etchetag", LOG_TAG + " new execution " + mJobTypeString);

        Boolean result = false;

        // Store with last execution time
        mJob = jobs[0];
        // The execution time is saved before the cancellation check, so a run cancelled at once
        // still counts as executed.
        ClassJobDataSource lJobDS = new ClassJobDataSource();
        lJobDS.open();
        lJobDS.setLastExecutionTime(mJob.getJobType());
        lJobDS.close();

        // Check Interrupt flag before starting process
        if (isCancelled()) {
            return result;
        }

        parameters = Parameters.getInstance();
        securityUtils = new SecurityUtils();

        DomatelRestService restService = new DomatelRestService(parameters, mContext.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));
        Call<JsonStatusV3> call = restService.getDomatelRestAuthApi().postRegisterUpdate(parameters.getAckIdToString(), parameters.getImei());

        try {
            Response<JsonStatusV3> response = call.execute();
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    JsonStatusV3 jsonAuthresponse = response.body();
                    // A failed HTTP status, a null body or a status other than OK all leave result
                    // false without any log line.
                    if (jsonAuthresponse.isStatusOK()) {
                        String authKey = jsonAuthresponse.getKey();
                        securityUtils.storeAuthKey(authKey, mContext.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));
                        result = true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("etchetag", "KO :Impossible de s'enregistrer sur le serveur update");
            result = false;
        }



        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        Log.v("etchetag", LOG_TAG + " / onPostExecute");

        // En cas d'échec, le job est replanifié avec un délai plus long
        if (!result) {
            // Set before the parent's onPostExecute runs, so the parent sees the longer delay; on
            // success the job's existing delay is left unchanged.
            mJob.setInitialDelay(600);  // new delay of 600"
        }

        super.onPostExecute(result);
    }



}
