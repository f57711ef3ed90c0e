/*
 * Registers the device for MQTT push on a background thread. It works out a device id, posts it
 * with the employee key and service code to the platform, stores the broker and ack id the server
 * returns, then starts the MQTT connection service in the foreground. The shared Parameters
 * singleton carries both the inputs and all the results, including the registration steps. Each
 * published step reaches the listener's onTaskUpdate on the UI thread, and onTaskCompleted follows
 * once the background work ends. On success, the registration time is saved in shared preferences
 * under SP_DATE_REGISTER.
 */
package com.obtabex.etchetag.Tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.obtabex.etchetag.Model.ClassParameters;
import com.obtabex.etchetag.Model.JSONStatus;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Mqtt.MQTTConnectionService;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.HttpUtility;
import com.obtabex.etchetag.Utils.NetworkUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Register on MQTT
 * Step -> Send device id, employee key and service
 * Step -> Store the broker returned by the server
 * Step -> Start the MQTT connection service
 * --------------------------------------------------------------------------------------------
 */
public class RegisterMqttAsyncTask extends AsyncTask<Void, ClassParameters.RegistrationMqttStep, Void>
{

    /**
     * Held weakly so the task does not keep the context alive; get() can return null later, so it
     * is checked first and again before preferences are written.
     */
    private WeakReference<Context> mWeakContext;
    /**
     * Set at the start of doInBackground and read again in onPostExecute.
     */
    private Parameters parameters;
    private static final String LOG_TAG = "RegisterMqttAsyncTask";
    private static final String URL_REGISTRATION_MQTT = "push/registerMqtt.php";
    private static final String URL_REGISTRATION_IMEI_API = "push/registerImei.php";
    private static final String URL_REGISTRATION_GCM = "push/registerGcm.php";
    public static final String SP_REGISTER = "register_sharedpreference";
    public static final String SP_DATE_REGISTER = "register_date";

    private int statusOnServer = 2;
    private String registerStatus = "";
    private String registerMessage = "";

    private OnTaskCompletedListener mListener;

    /**
     * The listener receives every published step and the completion call; the caller supplies the
     * context already wrapped.
     */
    public RegisterMqttAsyncTask(OnTaskCompletedListener listener, WeakReference<Context> context)
    {
        mListener = listener;
        mWeakContext = context;
    }

    @SuppressLint("MissingPermission")
    @Override
    protected Void doInBackground(Void... params)
    {
        Log.v("etchetag", LOG_TAG + " / doinBackground start");

        parameters = Parameters.getInstance();
        // If the context is already gone, no step is changed and nothing is published;
        // onPostExecute still runs and reports completion.
        if(mWeakContext.get() == null)
            return null;

        Log.e("etchetag", LOG_TAG + " parameters getImei " + parameters.getImei());
        String platformUrl = parameters.getPlatformUrl();
        String cleSalarie = parameters.getIdentifier();
        String codeService = parameters.getCodeService();
        String simCardNumber = null;
        String deviceId = null;

        // Without a telephony service, deviceId stays null and registration fails below before any
        // network call.
        TelephonyManager tMgr = (TelephonyManager) mWeakContext.get().getSystemService(Context.TELEPHONY_SERVICE);
        if (tMgr != null)
        {
            try
            {
                // If this is denied, simCardNumber stays null; registration still goes ahead and
                // posts a null usim.
                simCardNumber = tMgr.getSimSerialNumber();


            } catch (SecurityException exception)
            {
                Log.v("etchetag", LOG_TAG + " getSimSerialNumber failed ");
            }

            // getImei only exists from API 26; older levels use getDeviceId. Without the phone
            // permission either throws; deviceId then stays null and the MAC address is tried.
            try
            {
                if (Build.VERSION.SDK_INT >= 26)
                {
                    deviceId = tMgr.getImei();
                } else
                {
                    deviceId = tMgr.getDeviceId();
                }
            } catch (SecurityException exception)
            {
                Log.v("etchetag", LOG_TAG + " getImei failed ");
            }
            if (TextUtils.isEmpty(deviceId))
                deviceId = Parameters.getMacAdress(mWeakContext.get());

            // Any non-empty id other than the placeholder MAC, including a real IMEI, skips the
            // server lookup. Otherwise the stored IMEI is preferred when there is one, and the
            // server's imei_id replaces the id. For example, with MAC 02:00:00:00:00:00 and a
            // stored IMEI, that IMEI is posted to registerImei.php and the returned imei_id
            // becomes the device id; a failed lookup yields "".
            if (!checkMacAddress(deviceId))
            {
                if (!TextUtils.isEmpty(parameters.getImei()))
                {
                    deviceId = parameters.getImei();
                }

                // get imei id from imei_id
                String getIMEI_API_URL = platformUrl + URL_REGISTRATION_IMEI_API;
                deviceId = getImeiFromServer(getIMEI_API_URL, cleSalarie, codeService, deviceId);

            }
        }


        // Reached with null when telephony is unavailable, or with "" after a failed server
        // lookup; both end the task as FAILED before any MQTT request.
        if (TextUtils.isEmpty(deviceId))
        {
            Log.v("etchetag", " registerMqtt KO");
            parameters.setRegisteredMessage("Enregistrement serveur échoué");
            parameters.setRegistrationStep(ClassParameters.RegistrationStep.FAIL);
            parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.FAILED);
            publishProgress(ClassParameters.RegistrationMqttStep.FAILED);
            return null;
        }
        // The id and SIM number are stored before the network check, so they are kept even when
        // the device is offline.
        parameters.setImei(deviceId);

        if (simCardNumber == null)
        {
            Log.e("etchetag", LOG_TAG + " getSimSerialNumber failed");

        }
        parameters.setUsim(simCardNumber);
        // usimSync goes to 1 only after registerMqtt succeeds.
        parameters.setUsimSync(0);
        parameters.setRegistrationStep(ClassParameters.RegistrationStep.NOT_REGISTERED);
        parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.NOT_REGISTERED);
        publishProgress(ClassParameters.RegistrationMqttStep.NOT_REGISTERED);

        if (!NetworkUtility.isOnline(mWeakContext.get()))
        {
            Log.e("etchetag", LOG_TAG + " / doInBackground - pas de réseau ! ");
            parameters.setRegisteredMessage("Pas de connexion internet.");
            parameters.setRegistrationStep(ClassParameters.RegistrationStep.FAIL);
            parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.FAILED);
            publishProgress(ClassParameters.RegistrationMqttStep.FAILED);
            return null;
        }

        String registrationMqttUrl = platformUrl + URL_REGISTRATION_MQTT;
        // 160 and "3.5.3" are posted as version_number and version.
        if (registerMqtt(registrationMqttUrl, cleSalarie, codeService, simCardNumber, deviceId, 160, "3.5.3"))
        {
            Log.v("etchetag", " registerMqtt OK");
            parameters.setRegistrationStep(ClassParameters.RegistrationStep.SENDERS_IDS);
            parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.GET_BROKER);
            // Only GET_BROKER is published; WAIT_MESSAGE_MAINT is stored without a progress
            // update, so the last step the listener sees on success is GET_BROKER.
            publishProgress(ClassParameters.RegistrationMqttStep.GET_BROKER);
            parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.WAIT_MESSAGE_MAINT);
            Log.v("etchetag", "  mqtt wait ");


            //save the register date in SM;
            if (mWeakContext.get() != null)
            {
                SharedPreferences sharedPreferences = mWeakContext.get().getSharedPreferences(SP_REGISTER, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong(SP_DATE_REGISTER, DateUtility.getNowTimestampMs());
                editor.apply();
            }

        } else
        {
            Log.v("etchetag", " registerMqtt KO");
            parameters.setRegisteredMessage("Enregistrement serveur échoué");
            parameters.setRegistrationStep(ClassParameters.RegistrationStep.FAIL);
            parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.FAILED);
            publishProgress(ClassParameters.RegistrationMqttStep.FAILED);
            return null;

        }

        // Without a service instance, only the listener sees FAILED; the stored step stays
        // WAIT_MESSAGE_MAINT, so onPostExecute keeps the ack id.
        MQTTConnectionService instance = MQTTConnectionService.getInstance();
        if (instance != null)
            instance.startServiceInFG();
        else
        {
            publishProgress(ClassParameters.RegistrationMqttStep.FAILED);
        }
        return null;
    }

    private String getImeiNumber()
    {
        String imei = "";
        if (parameters.getImei() != null && !parameters.getImei().equals(""))
        {
            imei = parameters.getImei();
        }
        return imei;
    }

    /**
     * @param macAddress the mac address of device
     * @return true if the address is not empty and not the placeholder 02:00:00:00:00:00
     */
    private boolean checkMacAddress(String macAddress)
    {
        return !TextUtils.isEmpty(macAddress) && !macAddress.equals("02:00:00:00:00:00");
    }

    /**
     * Returns true only when the body parses as a JSONStatus with status true, an ackId above zero
     * and a non-empty broker URL; only then are the server's values written into Parameters. An
     * empty body returns false and leaves usimSync unchanged, while a rejected or unparseable body
     * sets it to 0.
     */
    private boolean registerMqtt(String url, String cleSalarie, String codeService, String imsi, String imei, int VERSION_CODE, String VERSION_NAME)
    {

        List<NameValuePair> nameValuePairs = new ArrayList<>();

        nameValuePairs.add(new BasicNameValuePair("version_number", String.valueOf(VERSION_CODE)));
        nameValuePairs.add(new BasicNameValuePair("cleSalarie", cleSalarie));
        nameValuePairs.add(new BasicNameValuePair("idAgence", codeService));
        nameValuePairs.add(new BasicNameValuePair("imei", imei));
        nameValuePairs.add(new BasicNameValuePair("usim", imsi));
        nameValuePairs.add(new BasicNameValuePair("version", VERSION_NAME));

        boolean returnStatus = true;
        String donnees = HttpUtility.getStringFromUrlWithPOSTDatas(url, nameValuePairs);
        registerStatus = "KO";
        registerMessage = "Impossible de s'enregistrer sur le serveur";
        if (donnees.length() > 0)
        {
            JSONStatus response;
            try
            {
                response = new JSONStatus(donnees);

                if (response.status && response.ackId > 0 && !TextUtils.isEmpty(response.urlBroker))
                {
                    registerStatus = "OK";
                    parameters.setMqttBroker(response.urlBroker);
                    parameters.setAckId(response.ackId);
                    // An empty senderId clears any sender ids stored earlier instead of keeping
                    // them.
                    if (TextUtils.isEmpty(response.senderId))
                    {
                        parameters.clearSenderIds();
                    } else
                    {
                        parameters.setSenderIds(response.senderId);
                    }
                    parameters.setStatusTelephone(ClassParameters.TELEPHONE_STATUS_ATTENTE);
                    parameters.setStatusOnServer(response.statusOnServer);
                    parameters.setRegisteredMessage("Attente d'aquittement");
                    parameters.setUsimSync(1);
                } else
                {
                    returnStatus = false;
                    registerStatus = "KO";
                    registerMessage = "Impossible de s'enregistrer sur le serveur";
                    parameters.setUsimSync(0);
                }
            } catch (Exception e)
            {
                returnStatus = false;
                registerStatus = "KO";
                registerMessage = "Impossible de s'enregistrer sur le serveur";
                parameters.setUsimSync(0);
            }
        } else
        {
            returnStatus = false;
        }

        return returnStatus;
    }


    @Override
    protected void onProgressUpdate(ClassParameters.RegistrationMqttStep... values)
    {
        super.onProgressUpdate(values);
        // Each publishProgress call passes exactly one step, so only the first value is read.
        mListener.onTaskUpdate(values[0]);
    }

    @Override
    protected void onPostExecute(Void aVoid)
    {
        // A failed run resets the ack id to 0, so no value from an earlier registration is kept.
        if (parameters.getMqttRegistrationStep() == ClassParameters.RegistrationMqttStep.FAILED)
        {
            parameters.setAckId(0);
        }
        if (mListener != null)
            mListener.onTaskCompleted();
    }


    // url with imei
    private String getImeiFromServer(String url, String cleSalarie, String codeService, String deviceId)
    {
        Log.e("etchetag", LOG_TAG + "url==" + url + "==cleSalarie==" + cleSalarie + "==codeService==" + codeService + "==deviceId==" + deviceId);
        List<NameValuePair> nameValuePairs = new ArrayList<>();


        nameValuePairs.add(new BasicNameValuePair("cleSalarie", cleSalarie));
        nameValuePairs.add(new BasicNameValuePair("codeService", codeService));
        nameValuePairs.add(new BasicNameValuePair("imei", deviceId));
        String donnees = HttpUtility.getStringFromUrlWithPOSTDatas(url, nameValuePairs);
        registerStatus = "KO";
        registerMessage = "Impossible de s'enregistrer sur le IMEI";
        if (donnees.length() > 0)
        {
            JSONStatus response;
            try
            {
                response = new JSONStatus(donnees);

                Log.e("etchetag", LOG_TAG + "response= " + response + "==imei_id==" + response.imei_id + "==status" + response.status);
                if (response.status && !TextUtils.isEmpty(response.imei_id))
                {
                    return response.imei_id;
                } else
                {
                    registerStatus = "KO";
                    registerMessage = "Impossible de s'enregistrer sur le serveur";
                    parameters.setUsimSync(0);
                    return "";
                }
            } catch (Exception e)
            {
                registerStatus = "KO";
                registerMessage = "Impossible de s'enregistrer sur l'IMEI";
                parameters.setUsimSync(0);
                return "";
            }
        } else
        {
            return "";
        }

    }

    /**
     * Both methods run on the UI thread: onTaskUpdate once per published step, and onTaskCompleted
     * once after doInBackground returns.
     */
    public interface OnTaskCompletedListener
    {
        void onTaskCompleted();

        void onTaskUpdate(ClassParameters.RegistrationMqttStep mqttStep);
    }
}
