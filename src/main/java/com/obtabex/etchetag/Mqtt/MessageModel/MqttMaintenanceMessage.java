/*
 * Carries a maintenance command from the broker and, in performAction, dispatches on its type to
 * one action. The action may change local state, the device admin or the server key, and most
 * actions then schedule a job through JobSchedulerService. The upload and constante value tables
 * are opened and closed around each reset before the jobs are scheduled, so the jobs find the
 * reset rows. A missing type or any type not handled here does nothing.
 */
package com.obtabex.etchetag.Mqtt.MessageModel;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obtabex.etchetag.DeviceAdmin;
import com.obtabex.etchetag.Events.RegisterMqttStepEvent;
import com.obtabex.etchetag.Model.ClassConstanteValeurDataSource;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassParameters;
import com.obtabex.etchetag.Model.ClassUploadDataSource;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Model.DomatelRest.JsonStatusV3;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.ServicesAndReceivers.LocationService;
import com.obtabex.etchetag.Utils.SecurityUtils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Message of the .../maint topic: {"type":N}, no other field.
 * <ul>
 * <li>ENREGISTREMENT_OK (20): the server acknowledges the enrolment; the phone is registered
 * (status 2) and asks for its files (job 1).</li>
 * <li>LOCK (14): locks the screen through the device admin.</li>
 * <li>RESET_RETRY (16): every upload and constante value becomes sendable again at once.</li>
 * <li>UPLOAD_RESET (17): restarts a whole send, as the "synchro" button does.</li>
 * <li>GET_POS (3): asks for one position, sent by the upload job.</li>
 * <li>MIGRATION (22): gets a new key (register-update) and acknowledges it (ack-new-key).</li>
 * </ul>
 */
public class MqttMaintenanceMessage extends MqttBaseMessage {
    private static final String LOG_TAG = MqttMaintenanceMessage.class.getSimpleName();

    @Override
    public void performAction(Context ctx) {
        // With no type there is nothing to dispatch, so the message is dropped.
        if (type == null) {
            return;
        }
        switch (type) {
            case ENREGISTREMENT_OK:
                registrationOk(ctx);
                break;
            case LOCK:
                lock(ctx);
                break;
            case RESET_RETRY:
                resetRetry(ctx);
                break;
            case UPLOAD_RESET:
                uploadReset(ctx);
                break;
            case GET_POS:
                // Only asks LocationService for a fix; unlike the other cases, no job is scheduled
                // here.
                LocationService.requestSinglePosition(ctx);
                break;
            case MIGRATION:
                migration(ctx);
                break;
            default:
                break;
        }
    }

    private void registrationOk(Context ctx) {
        Log.v("etchetag", LOG_TAG + " / registration acknowledged by the server");
        Parameters parameters = Parameters.getInstance();
        // Status and step are set before the event is posted, so anything reacting to
        // RegisterMqttStepEvent already reads the new values.
        parameters.setStatusTelephone(ClassParameters.TELEPHONE_STATUS_PARAMETRE);
        parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.REQUESTZIP);
        EventBus.getDefault().post(new RegisterMqttStepEvent());

        JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_REQUEST_ZIP, false, 1),
                JobSchedulerService.SCHEDULE_MODE_UPDATE, ctx);
    }

    private void lock(Context ctx) {
        DevicePolicyManager policyManager = (DevicePolicyManager) ctx.getSystemService(Context.DEVICE_POLICY_SERVICE);
        ComponentName adminReceiver = new ComponentName(ctx, DeviceAdmin.class);
        // lockNow only works while the app is an active device admin, and throws SecurityException
        // otherwise, so without admin rights the command is only logged.
        if (policyManager != null && policyManager.isAdminActive(adminReceiver)) {
            policyManager.lockNow();
        } else {
            Log.e("etchetag", LOG_TAG + " / lock: admin mode is not active");
        }
    }

    private void resetRetry(Context ctx) {
        ClassUploadDataSource uploadDS = new ClassUploadDataSource();
        uploadDS.open();
        uploadDS.resetRetryForAllDatatype();
        uploadDS.close();

        ClassConstanteValeurDataSource constanteValeurDS = new ClassConstanteValeurDataSource();
        constanteValeurDS.open();
        constanteValeurDS.resetUploadRetryForAllConstanteValeur();
        // The pending values are counted before close because the query needs the data source
        // still open.
        boolean needUploadConstantesValeur = constanteValeurDS.getConstantesValuesToSend().size() > 0;
        constanteValeurDS.close();

        // The JSON upload job is scheduled in every case. The constante value job is scheduled
        // only when at least one value waits: with zero values to send, only the upload job runs.
        JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1),
                JobSchedulerService.SCHEDULE_MODE_UPDATE, ctx);
        if (needUploadConstantesValeur) {
            JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_SEND_CONSTANTE_VALUE, true, 0),
                    JobSchedulerService.SCHEDULE_MODE_UPDATE, ctx);
        }
    }

    private void uploadReset(Context ctx) {
        ClassUploadDataSource uploadDS = new ClassUploadDataSource();
        uploadDS.open();
        uploadDS.resetSend();
        uploadDS.close();

        JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1),
                JobSchedulerService.SCHEDULE_MODE_UPDATE, ctx);
    }

    /**
     * Runs on the EventBus background thread, so the calls are synchronous. If the new key can't
     * be had, the key update job (10) keeps asking for it.
     */
    private void migration(Context ctx) {
        Parameters parameters = Parameters.getInstance();
        SharedPreferences authPrefs = ctx.getSharedPreferences(SecurityUtils.SHARED_PREFS_AUTH_NAME, Context.MODE_PRIVATE);

        DomatelRestService restService = new DomatelRestService(parameters, authPrefs);
        try {
            // Success needs a 2xx answer, a non-null body and an OK status. Any other case falls
            // through to the key update job below.
            Response<JsonStatusV3> response = restService.getDomatelRestAuthApi()
                    .postRegisterUpdate(parameters.getAckIdToString(), parameters.getImei()).execute();
            if (response.isSuccessful() && response.body() != null && response.body().isStatusOK()) {
                // The key is stored before the ack is sent, because the ack must go out with the
                // new key.
                new SecurityUtils().storeAuthKey(response.body().getKey(), authPrefs);

                // acknowledged with the new key
                Response<JsonStatusV3> ackResponse = restService.getDomatelRestApi().postAckMigration().execute();
                Log.v("etchetag", LOG_TAG + " / migration ack " + ackResponse.code());
                // Once the key is stored the method returns whatever the ack's code, so the key
                // update job is scheduled only when no new key was obtained.
                return;
            }
        } catch (Exception e) {
            // Network and parsing errors land here and fall through to scheduling the key update
            // job.
            Log.e("etchetag", LOG_TAG + " / migration failed " + e);
        }

        // Reached on an unsuccessful answer, a missing body, a non-OK status or an exception.
        JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_GET_KEY_V3_UPDATE, false, 1),
                JobSchedulerService.SCHEDULE_MODE_UPDATE, ctx);
    }

    @Override
    public String toString() {
        return "MqttMaintenanceMessage{type=" + type + "}";
    }
}
