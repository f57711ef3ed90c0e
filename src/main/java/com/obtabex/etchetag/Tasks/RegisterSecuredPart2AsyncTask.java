/*
 * Runs the second registration step off the main thread. It sends the scanned QR code data, with
 * the auth request id kept in preferences, to the REST server and stores the key the server
 * returns. On success it records the registration time and starts the MQTT service in the
 * foreground. Progress goes both into the shared Parameters singleton and through publishProgress
 * to the listener's onTaskUpdate. onPostExecute then clears the ack id after a failure and calls
 * onTaskCompleted. registerServerPart2 fills serverErrorString, which doInBackground reads
 * afterwards, so the server call must come before the failure branch.
 */
package com.obtabex.etchetag.Tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.obtabex.etchetag.Model.ClassParameters;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Model.DomatelRest.JsonStatusV3;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Mqtt.MQTTConnectionService;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.NetworkUtility;
import com.obtabex.etchetag.Utils.SecurityUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Response;

public class RegisterSecuredPart2AsyncTask extends AsyncTask<Void, ClassParameters.RegistrationMqttStep, Void> {
    private static final String LOG_TAG = RegisterSecuredPart2AsyncTask.class.getSimpleName();

    //shared preference constants
    public static final String SP_REGISTER = "register_sharedpreference";//do not change
    /**
     * Key under which the success branch writes the current time in milliseconds, inside the
     * SP_REGISTER preferences file.
     */
    public static final String SP_DATE_REGISTER = "register_date";// do not remove

    private SecurityUtils securityUtils;

    //server part
    private String serverErrorString = "";
    /**
     * Fallback text used when the HTTP call fails, the body is missing, or the server gives an
     * empty message.
     */
    private static final String genericErrorMessage =  "Enregistrement partie 2 a échoué";
    private String mQRCodeData;

    private final WeakReference<Context> mWeakContext;
    private final RegisterSecuredPart1AsyncTask.OnTaskCompletedListener mListener;

    private Parameters parameters;

    public RegisterSecuredPart2AsyncTask(RegisterSecuredPart1AsyncTask.OnTaskCompletedListener listener, final WeakReference<Context> contextWeakReference, final String qrCodeData) {
        mListener = listener;
        mWeakContext = contextWeakReference;
        mQRCodeData = qrCodeData;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Log.v("etchetag",LOG_TAG + " / doinBackground start");

        // If the context is already gone, parameters stays null, so onPostExecute skips the ack id
        // reset but still notifies the listener.
        if (mWeakContext.get() == null) {
            return null;
        }

        securityUtils = new SecurityUtils();
        parameters = Parameters.getInstance();

        // When offline, both registration steps are marked failed and FAILED is published, so the
        // listener sees the failure before completion.
        if (!NetworkUtility.isOnline(mWeakContext.get())) {
            Log.e("etchetag",LOG_TAG + " / doInBackground - pas de réseau ! ");
            parameters.setRegisteredMessage("Pas de connexion internet.");
            parameters.setRegistrationStep(ClassParameters.RegistrationStep.FAIL);
            // on previent que le bilan mqtt est echoue au cas ou
            parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.FAILED);
            publishProgress(ClassParameters.RegistrationMqttStep.FAILED);
            return null;
        }

        SharedPreferences prefs = mWeakContext.get().getSharedPreferences("AuthRequestIdPrefs", Context.MODE_PRIVATE);
        String authRequestId = securityUtils.retrieveAuthRequestId(prefs);
        // on envoie le QR CODE au serveur
        boolean regPart2OK = registerServerPart2(authRequestId, mQRCodeData);

        if (regPart2OK) { // tout va bien
            Log.v("etchetag"," registerServer part 2 OK");
            parameters.setRegistrationStep(ClassParameters.RegistrationStep.SENDERS_IDS);
            parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.REGISTRATION_SERVER_OK);
            publishProgress(ClassParameters.RegistrationMqttStep.REGISTRATION_SERVER_OK);
            // on passe à l'étape mqtt
            parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.WAIT_MESSAGE_MAINT);
            Log.v("etchetag","  mqtt wait ");

            // on stocke la date d'enregistrement dans les shared preferences
            if (mWeakContext.get() != null) {
                // The context is checked again because the weak reference may have been cleared
                // during the blocking server call.
                SharedPreferences sharedPref = mWeakContext.get().getSharedPreferences(SP_REGISTER, Context.MODE_PRIVATE);
                SharedPreferences.Editor spEditor = sharedPref.edit();
                spEditor.putLong(SP_DATE_REGISTER, DateUtility.getNowTimestampMs());
                spEditor.apply();
            }

            // on s'enregistre sur mqtt
            MQTTConnectionService mqttConnectionService = MQTTConnectionService.getInstance();
            // When no service instance exists, FAILED is published, but the stored MQTT step stays
            // WAIT_MESSAGE_MAINT, so onPostExecute does not reset the ack id.
            if (mqttConnectionService != null) {
                mqttConnectionService.startServiceInFG();
            }
            else {
                publishProgress(ClassParameters.RegistrationMqttStep.FAILED);
            }
        }
        else {
            Log.v("etchetag"," registerServer part 2 KO");
            // Empty after an IOException, or when the server reported failure with an empty or
            // null message; TextUtils.isEmpty covers null.
            if (TextUtils.isEmpty(serverErrorString)) { // on initialise les valeurs en cas d'erreur inconnue
                serverErrorString = genericErrorMessage;
            }

            parameters.setRegisteredMessage(serverErrorString);
            // on passe à l'étape failed
            parameters.setRegistrationStep(ClassParameters.RegistrationStep.FAIL);
            parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.FAILED);
            publishProgress(ClassParameters.RegistrationMqttStep.FAILED);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(ClassParameters.RegistrationMqttStep... values) {
        super.onProgressUpdate(values);
        // Each publishProgress call here passes exactly one step, so forwarding only the first
        // value loses nothing.
        mListener.onTaskUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Void param) {
        // si on a eu une erreur, il faut supprimer l'ack id pour repartir sur une bonne base !
        if (parameters != null && parameters.getMqttRegistrationStep() == ClassParameters.RegistrationMqttStep.FAILED) {
            // The reset is keyed on the MQTT step stored in Parameters, not on the published
            // values.
            parameters.setAckId(0);
        }

        if (null != mListener) {
            mListener.onTaskCompleted();
        }
    }

    private boolean registerServerPart2(String authRequestId, String contenuQR) {

        boolean regOK = false;
        // Cleared so that a message from an earlier run is not reported for this attempt.
        serverErrorString = "";

        // The same "AuthPrefs" file feeds the REST service and receives the new key, so later
        // calls through the service can read it.
        SharedPreferences authPrefs = mWeakContext.get().getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE);
        DomatelRestService service = new DomatelRestService(parameters,
                authPrefs);

        Call<JsonStatusV3> call = service.getDomatelRestAuthApi().postRegisterPart2(authRequestId, contenuQR);

        try {
            Response<JsonStatusV3> response = call.execute();
            // A non-2xx code or an empty body sets the generic message and returns false without
            // storing a key.
            if (response.isSuccessful() && response.body() != null) {
                // on retrouve la clef
                JsonStatusV3 jsonAuthresponse = response.body();
                if (jsonAuthresponse.isStatusOK()) {
                    // Enregistrement terminé, on sauvegarde cette clef
                    String authKey = jsonAuthresponse.getKey();
                    securityUtils.storeAuthKey(authKey, authPrefs);

                    regOK = true;
                } else {
                    //attention ce n'est pas une erreur de réseau !
                    Log.e("etchetag", "KO :Impossible de s'enregistrer sur le serveur part 2");
                    serverErrorString = jsonAuthresponse.getMessage();
                }
            }
            else {
                serverErrorString = genericErrorMessage;
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("etchetag", "KO :Impossible de s'enregistrer sur le serveur part 2");
            // serverErrorString is left empty here, so doInBackground falls back to the generic
            // message.
            parameters.setUsimSync(0);
        }
        return regOK;
    }
}
