/*
 * Runs the first step of secured device registration: it finds a device identifier, stores it and
 * the SIM serial in the shared Parameters instance, and posts them with the app version to the
 * server. The identifier comes from the IMEI on API 26+ (or ANDROID_ID if that is empty), from the
 * device ID below API 26, and otherwise from the server, which receives any stored IMEI. Each
 * outcome updates the registration steps in Parameters before publishProgress sends the MQTT step
 * to the listener on the UI thread. On success the broker URL, ack id and auth request id are
 * saved for later steps. onPostExecute clears the ack id after a failure and then signals
 * completion.
 */
package com.obtabex.etchetag.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.obtabex.etchetag.BuildConfig;
import com.obtabex.etchetag.Model.ClassParameters;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Model.DomatelRest.JsonStatusV3;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Utils.NetworkUtility;
import com.obtabex.etchetag.Utils.SecurityUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterSecuredPart1AsyncTask extends AsyncTask<Void, ClassParameters.RegistrationMqttStep, Void> {

    /**
     * Used when the server gives no message of its own.
     */
    private static final String genericErrorMessage = "Enregistrement partie 1 a échoué";
    private static final String LOG_TAG = RegisterSecuredPart1AsyncTask.class.getSimpleName();
    private final OnTaskCompletedListener mListener;
    private final WeakReference<Context> mWeakContext;
    /**
     * Both are set only in doInBackground after the Context check; if the Context was already gone
     * they stay null and onPostExecute skips the ack id reset.
     */
    private SecurityUtils securityUtils;
    private Parameters parameters;
    /**
     * Filled by registerServerPart1 with the server's reason for refusing.
     */
    private String serverErrorString = "";

    public RegisterSecuredPart1AsyncTask(OnTaskCompletedListener listener, WeakReference<Context> contextWeakReference) {
        mListener = listener;
        mWeakContext = contextWeakReference;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        Log.v("etchetag", LOG_TAG+" / doinBackground start");

        // Without a Context, no step is published, but onTaskCompleted still fires.
        if (mWeakContext.get() == null) {
            return null;
        }

        securityUtils = new SecurityUtils();
        parameters = Parameters.getInstance();

        String imei;
        // Stays null if reading the SIM serial throws SecurityException (missing permission).
        String usim = null;
        String identifier = parameters.getIdentifier();
        String codeService = parameters.getCodeService();
        Log.e("etchetag", LOG_TAG + " parameters getImei "+ parameters.getImei());

        // Recupératio du téléphone
        TelephonyManager tel = (TelephonyManager) mWeakContext.get().getSystemService(Context.TELEPHONY_SERVICE);
        // With no TelephonyManager the identifier stays null and the task fails below.
        if (tel != null) {
            imei = null;
            try {
                usim = tel.getSimSerialNumber();
            } catch (SecurityException e) {
                Log.v("etchetag", LOG_TAG + " getSimSerialNumber failed ");
            }
            // getImei exists from API 26; getDeviceId is used on older versions.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                // On récupère l'identifiant unique du portable (imei)
                try {
                    imei = tel.getImei();
                } catch (SecurityException e) {
                    Log.v("etchetag", LOG_TAG + " getImei failed ");
                }
                // An empty IMEI falls back to the secure ANDROID_ID.
                if (TextUtils.isEmpty(imei)) {
                    imei = Settings.Secure.getString(mWeakContext.get().getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            } else {
                // On récupère l'identifiant unique du portable (imei)
                try {
                    imei = tel.getDeviceId();
                } catch (SecurityException e) {
                    Log.v("etchetag", LOG_TAG + " getDeviceId failed ");
                }
            }

            // The server's answer always replaces imei here; a stored IMEI is only sent as the
            // argument. For example, stored "X" with a server KO gives "" and the task fails.
            if (TextUtils.isEmpty(imei)) {
                if (!TextUtils.isEmpty(parameters.getImei())) {
                    imei = parameters.getImei();
                }
                imei = getImeiFromServer(identifier,codeService,imei);
            }
        } else {
            imei = null;
        }

        // Covers a null TelephonyManager and an empty server answer; the step FAILED reaches both
        // Parameters and the listener.
        if (TextUtils.isEmpty(imei)) {
            Log.v("etchetag", " registerMqtt KO");
            parameters.setRegisteredMessage("Impossible de récupérer l'Id de l'appareil.");
            parameters.setRegistrationStep(ClassParameters.RegistrationStep.FAIL);
            parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.FAILED);
            publishProgress(ClassParameters.RegistrationMqttStep.FAILED);
            return null;
        }
        // A missing SIM serial is only logged; registration goes on with null.
        if (usim == null) {
            Log.e("etchetag", LOG_TAG + " getSimSerialNumber failed");
        }

        // Save tramsit infos
        parameters.setImei(imei);
        parameters.setUsim(usim);
        // Sync stays 0 until registerServerPart1 succeeds and sets it to 1.
        parameters.setUsimSync(0);
        parameters.setRegistrationStep(ClassParameters.RegistrationStep.NOT_REGISTERED);
        parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.NOT_REGISTERED);
        // NOT_REGISTERED is published before the network call so the listener sees the task has
        // started.
        publishProgress(ClassParameters.RegistrationMqttStep.NOT_REGISTERED);

        if (NetworkUtility.isOnline(mWeakContext.get())) {
            // On success, the process moves to the QR scan step; the identifiers stored above are
            // kept either way.
            if (registerServerPart1(identifier, codeService, usim, imei, BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME)) {
                Log.v("etchetag", " registerServer part 1 OK");
                parameters.setRegistrationStep(ClassParameters.RegistrationStep.SENDERS_IDS);
                parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.WAIT_QR_SCAN);
                publishProgress(ClassParameters.RegistrationMqttStep.WAIT_QR_SCAN);
                return null;
            }
            else {
                Log.v("etchetag", " registerServer part 1 KO");

                // Covers network errors, which leave the string empty, and a null or empty server
                // message.
                if (TextUtils.isEmpty(serverErrorString)) {
                    serverErrorString = genericErrorMessage;
                }
                parameters.setRegisteredMessage(serverErrorString);
                parameters.setRegistrationStep(ClassParameters.RegistrationStep.FAIL);
                parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.FAILED);
                publishProgress(ClassParameters.RegistrationMqttStep.FAILED);
                return null;
            }
        }
        else {
            Log.e("etchetag", LOG_TAG + " / doInBackground - pas de réseau ! ");
            parameters.setRegisteredMessage("Pas de connexion internet.");
            parameters.setRegistrationStep(ClassParameters.RegistrationStep.FAIL);
            parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.FAILED);
            publishProgress(ClassParameters.RegistrationMqttStep.FAILED);
            return null;
        }
    }

    @Override
    protected void onProgressUpdate(ClassParameters.RegistrationMqttStep... values) {
        super.onProgressUpdate(values);
        // Each publishProgress call passes exactly one step, so only the first value is read.
        mListener.onTaskUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Void result) {
        // Reset the ack id when the registration failed
        if (parameters != null && parameters.getMqttRegistrationStep() == ClassParameters.RegistrationMqttStep.FAILED) {
            parameters.setAckId(0);
        }
        if (mListener != null) {
            mListener.onTaskCompleted();
        }
    }

    /**
     * Returns the server-issued identifier only when the status is OK and the id is non-empty,
     * otherwise "". A refusing status or a network error also resets usim sync to 0; a non-2xx
     * HTTP answer returns "" without changing it.
     */
    private String getImeiFromServer(String cleSalarie, String codeService, String imei) {
        Log.e("etchetag", LOG_TAG + "==cleSalarie==" + cleSalarie + "==codeService==" + codeService + "==deviceId==" + imei);
        DomatelRestService restService = new DomatelRestService(
                parameters,
                mWeakContext.get().getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));
        Call<JsonStatusV3> call = restService.getDomatelRestAuthApi().postRegisterIMEI(cleSalarie, codeService, imei);
        String fake_imei;
        try {
            Response<JsonStatusV3> response = call.execute();
            if (response.isSuccessful() && (response.body() != null)) {
                JsonStatusV3 jsonStatusResponse = response.body();
                Log.e("etchetag", LOG_TAG + "response= " + jsonStatusResponse + "==imei_id==" + jsonStatusResponse.getImeiId() + "==status" + jsonStatusResponse.getStatusString());
                if (jsonStatusResponse.isStatusOK() && !TextUtils.isEmpty(jsonStatusResponse.getImeiId())) {
                    fake_imei = jsonStatusResponse.getImeiId();
                } else {
                    fake_imei = "";
                    Log.e("etchetag", "KO : Impossible de s'enregistrer sur le serveur");
                    parameters.setUsimSync(0);
                }
            } else {
                fake_imei = "";
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("etchetag", "KO : Impossible de s'enregistrer sur le IMEI");
            parameters.setUsimSync(0);
            fake_imei = "";
        }

        return fake_imei;
    }



    /**
     * Returns true only when the status is OK, the ack id is above zero and the broker URL is
     * non-empty. For example, an OK status with ack id 0 fails with the server's message. The
     * version code is sent as a string.
     */
    private boolean registerServerPart1(String cleSalarie, String codeService, String usim, String imei, int versionNumber, String version) {

        serverErrorString = "";
        DomatelRestService restService = new DomatelRestService(
                parameters,
                mWeakContext.get().getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));
        Call<JsonStatusV3> call = restService.getDomatelRestAuthApi().postRegisterPart1(String.valueOf(versionNumber), cleSalarie, codeService, imei, usim, version);
        try {
            Response<JsonStatusV3> response = call.execute();
            if (response.isSuccessful() && (response.body() != null)) {
                JsonStatusV3 jsonStatusresponse = response.body();
                // Any one failing condition rejects the whole answer, so no partial broker or ack
                // data is saved.
                if (!jsonStatusresponse.isStatusOK() || (jsonStatusresponse.getAckId() <= 0) || (TextUtils.isEmpty(jsonStatusresponse.getUrlBroker()))) {
                    Log.e("etchetag", "KO :Impossible de s'enregistrer sur le serveur part 1");
                    serverErrorString = jsonStatusresponse.getMessage();
                    parameters.setUsimSync(0);
                } else {
                    // The broker URL, ack id and status are saved only after every check has
                    // passed.
                    parameters.setMqttBroker(jsonStatusresponse.getUrlBroker());
                    // Update parameters
                    parameters.setAckId(jsonStatusresponse.getAckId());
                    parameters.setStatusTelephone(ClassParameters.TELEPHONE_STATUS_ATTENTE);
                    parameters.setStatusOnServer(jsonStatusresponse.getSalarieStatus());
                    parameters.setRegisteredMessage("Attente d'aquittement");
                    parameters.setUsimSync(1);

                    // We save the authRequest in security preference
                    securityUtils.storeAuthRequestId(jsonStatusresponse.getAuthRequestId(), mWeakContext.get().getSharedPreferences("AuthRequestIdPrefs", Context.MODE_PRIVATE));
                    // If response is good, we return true
                    return true;
                }
            } else {
                // A non-2xx answer or an empty body gives the generic message and leaves usim sync
                // unchanged.
                serverErrorString = genericErrorMessage;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("etchetag", "KO :Impossible de s'enregistrer sur le serveur part 1");
            // A network error leaves serverErrorString empty, so the caller substitutes the
            // generic message.
            parameters.setUsimSync(0);
        }

        return false;
    }

    // Interface listener pour dire que la tache est terminée
    public interface OnTaskCompletedListener {
        void onTaskCompleted();

        void onTaskUpdate(ClassParameters.RegistrationMqttStep regMqttStep);
    }
}
