/*
 * Runs one background synchronisation pass that pushes locally queued data to the server over
 * REST. doInBackground stamps the job's last execution time, reports the SIM serial and the
 * accessibility-service state when they changed or were never confirmed, then walks every upload
 * datatype and hands its queued ClassUpload rows to a handler. Transmissions ciblées, their DARs
 * and mini-form inputs use a post-then-acknowledge protocol in which the server id is saved
 * locally as soon as it is known, so a later pass can go straight to the acknowledgement. Tournées
 * and bénéficiaire plannings are sent one call per row, and every other datatype is batched into
 * one JSON array per request. The per-item handlers delete a queue row when its upload succeeds
 * and increment its retry count when it fails; all of them go through the static restService.
 */
package com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassJobDataSource;
import com.obtabex.etchetag.Model.ClassMiniFormModelInput;
import com.obtabex.etchetag.Model.ClassMiniFormModelInputDataSource;
import com.obtabex.etchetag.Model.ClassParameters;
import com.obtabex.etchetag.Model.ClassPlanningBeneficiaire;
import com.obtabex.etchetag.Model.ClassTournee;
import com.obtabex.etchetag.Model.ClassTransmissionCiblee;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDar;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDarDataSource;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDataSource;
import com.obtabex.etchetag.Model.ClassUpload;
import com.obtabex.etchetag.Model.ClassUploadDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Model.DomatelRest.JsonStatusV3;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Model.Uploadable;
import com.obtabex.etchetag.Mqtt.MQTTConnectionService;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;
import com.obtabex.etchetag.WindowChangeDetectingService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Cette classe encapsule les traitements REST pour synchroniser avec le serveur, toutes les données uploadables
 * (messages, résultats, coordonnées GPS...).
 * */
public class AsyncJobJsonUpload extends AsyncJob {

    private final String LOG_TAG = AsyncJobJsonUpload.class.getSimpleName();

    private static final String PAGE_REGISTER_ACK = "push/RegistrationMqttACK.php";
    private static final String PAGE_ACCESSIBILITY = "push/accessibility.php";
    private static final String PAGE_USIM = "push/usim.php";

    /**
     * Keys of the postData map built in uploadDatatype; callResultsForDatatype reads each value
     * back by the same key to fill the endpoint's arguments, so renaming a key here changes both
     * sides together.
     */
    private static final String VERSION = "version";
    private static final String VERSION_ANDROID = "version_android";
    private static final String VERSION_GOOGLE_PLAY_SERVICES = "version_google_play_services";
    private static final String VERSION_NUMBER = "version_number";
    private static final String JSON = "json";
    private static final String BATTERIE = "batterie";
    private static final String FINISH = "finish";
    private static final String ACK_ID = "ack_id";

    /**
     * Version label read once per pass in doInBackground; it is passed to every Uploadable's JSON
     * encoder and sent as the VERSION field of batched uploads.
     */
    private String version = "";
    /**
     * Static, so one client is shared by every instance; doInBackground rebuilds it each pass
     * before the upload handlers run, and sendUsim builds it itself when it is still null because
     * the USIM step comes first.
     */
    private static DomatelRestService  restService;
    /**
     * Set in doInBackground before any other method of this class reads it; the handlers take the
     * service code, battery level, ack id and server status from it.
     */
    private Parameters parameters;

    public AsyncJobJsonUpload(Context vContext) {
        super(vContext);
    }

    /**
     * Lance le traitement de synchronisation REST des données
     * */
    @Override
    protected Boolean doInBackground(ClassJob... params) {
        mJobTypeString = "JsonUpload";
        Log.v("etchetag", LOG_TAG + " new execution " + mJobTypeString);

        Boolean result=false;

        // Only the first job passed in is used; its job type is what gets its last execution time
        // stamped.
        mJob=params[0];
        ClassJobDataSource lJobDS = new ClassJobDataSource();
        lJobDS.open();
        // The execution time is recorded before any work, so it changes even when the pass later
        // stops for cancellation or a missing permission.
        lJobDS.setLastExecutionTime(mJob.getJobType());
        lJobDS.close();

        // Created here but opened only just before the datatype loop, after the USIM and
        // accessibility steps.
        ClassUploadDataSource uploadDS = new ClassUploadDataSource();

        // Si j'ai besoin d'annuler en cours de route
        if (isCancelled()) {
            // Cancelled before any network work: nothing is sent and the upload queue is left as
            // it was.
            return result;
        }

        parameters = Parameters.getInstance();

        // Read once and kept in the field, so every upload of this pass carries the same version
        // label.
        version = Parameters.getCurrentVersionLibelle(mContext);

        // Declaration des managers
        TelephonyManager tel = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // Obatention du numero USIM de la base
        String dbSim = parameters.getUsim();

        // Without READ_PHONE_STATE the SIM serial cannot be read, and the whole pass ends here,
        // before the accessibility report and all uploads.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return result;
        }

        // Stays empty when the read below throws SecurityException; that empty value is then what
        // gets compared with the stored serial.
        String newUsim = "";
        try {
            newUsim = tel.getSimSerialNumber();
        } catch (SecurityException e) {
            Log.v("etchetag", LOG_TAG + " getSimSerialNumber failed " );
        }

        // Si le numero SIM a muté (ou s'il est non synchronisé avec le serveur).
        boolean usim_changed = !StringUtility.nullableEquals(newUsim, dbSim);
        // Example: stored serial A, phone now reports B; B is stored and marked unsynchronised
        // with 0, which forces the send below on this pass and on later ones until the server
        // confirms.
        if(usim_changed){
            parameters.setUsim(newUsim);
            parameters.setUsimSync(0); // Je sais qu'il n'est pas synchronisé
        }


        // Si mon USIM à muté
        boolean needToGiveUsim = (parameters.getStatusTelephone() == ClassParameters.TELEPHONE_STATUS_PARAMETRE) && ((usim_changed) || (parameters.getUsimSync() != 1));
        // Sent only while the phone status is TELEPHONE_STATUS_PARAMETRE, and then either because
        // the serial just changed or because no earlier send was confirmed with usimSync set to 1.
        if(needToGiveUsim) {
            try {
                // Récupérer l'USIM actuel du téléphone
                String usim = tel.getSimSerialNumber();

                if (usim != null) {
                    // Envoyer l'USIM au serveur
                    sendUsim(usim);
                }
            } catch (SecurityException e) {
                Log.e("SimInfo", "Erreur d'accès au numéro de série SIM", e);
            }
        }

        // Si j'ai besoin d'annuler en cours de route
        if (isCancelled()){
            // Second cancel point, after the USIM send has been queued and before the
            // accessibility report and uploads.
            return result;
        }

        // Partie vérification de clé ou non de la fonctionnalité d'accessibilité.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // The accessibility state is reported when no report was ever recorded, or when the
        // recorded value differs from the current one. Example: recorded true, service now off, so
        // a send is needed.
        boolean needToSendAccesibility = false;
        boolean isAccessiblilityEnableNow = ActivityUtility.isAccessibilitySettingsOn(mContext);

        // An absent key means no report has succeeded yet, since the key is written only after a
        // successful send further down.
        if (!preferences.contains(WindowChangeDetectingService.LAST_ACCESSIBILITY_VALUE_KEY)){
            Log.v("etchetag", " exist doesn't exist " + preferences.getBoolean(WindowChangeDetectingService.LAST_ACCESSIBILITY_VALUE_KEY,false));
            needToSendAccesibility = true;
        } else {
            boolean lastSyncIsAccessEnable = preferences.getBoolean(WindowChangeDetectingService.LAST_ACCESSIBILITY_VALUE_KEY, false);
            Log.v("etchetag", " exist equals to " + lastSyncIsAccessEnable + " " + isAccessiblilityEnableNow);
            if (lastSyncIsAccessEnable != isAccessiblilityEnableNow)
                needToSendAccesibility = true;
        }
        Log.v("etchetag"," needToSendAccesibility " + needToSendAccesibility);
        // Rebuilt each pass from the current parameters and the AuthPrefs preferences; every REST
        // call after this point in the pass goes through this instance.
        restService = new DomatelRestService(parameters,mContext.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));
        // Si l'envoi n'a pas réussi, valeur LAST_ACCESSIBILITY_VALUE_KEY n'est pas modifiée ==> nouvelle tentative à la prochaine synchro
        if (needToSendAccesibility) {
            // Si le service vient juste de se désactivé (au moment du push alors il ne faut pas notifier l'utilisateur)
            if (!isAccessiblilityEnableNow) {
                // commit() writes synchronously, so the alert time is already reset to 0 before
                // the network call that follows.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putLong(WindowChangeDetectingService.LAST_ACCESSIBILITY_ALERT_TIME_KEY, 0);
                editor.commit();
            }

            // apply() stores asynchronously; nothing later in this pass reads the value back, only
            // the next pass compares against it.
            if (sendAccesibilityEnable(isAccessiblilityEnableNow))
                preferences
                        .edit()
                        .putBoolean(WindowChangeDetectingService.LAST_ACCESSIBILITY_VALUE_KEY, isAccessiblilityEnableNow)
                        .apply();
        }

        // Stays open for the whole loop; the handlers open their own ClassUploadDataSource
        // instances for deletes and retry counts.
        uploadDS.open();
        int datatype;
        List<ClassUpload> lstUpload;
        // Datatypes are processed in the order of ClassUpload.ALL_DATATYPE, with one query for
        // each datatype's pending rows.
        for (int eachDatatypeInt : ClassUpload.ALL_DATATYPE) {

            datatype=eachDatatypeInt;

            // Annulation si nécessaire
            if(isCancelled()){
                // A cancel between datatypes closes the data source before returning; datatypes
                // already handled keep their results and the rest wait for the next pass.
                uploadDS.close();
                return result;
            }

            Log.v("etchetag", LOG_TAG + " - retrieve data for datatype " + datatype);
            // A null or empty list means nothing is queued for this datatype and it is only
            // logged.
            lstUpload = uploadDS.getClassUploadToSendForDatatype(datatype);
            if ((lstUpload != null) && (lstUpload.size() > 0)){
                Log.v("etchetag", LOG_TAG + " - retrieve data for datatype " + datatype + " --> data found");
                // Five datatypes have item-by-item handlers; any other goes to uploadDatatype,
                // which sends all its rows in one batched request.
                switch (datatype) {
                    case ClassUpload.DATATYPE_TRANSMISSION_CIBLEE :
                        uploadTransmissionCibleeViaRest(lstUpload);
                        break;
                    case ClassUpload.DATATYPE_TRANSMISSION_CIBLEE_DAR :
                        uploadTransmissionCibleeDarViaRest(lstUpload);
                        break;
                    case ClassUpload.DATATYPE_MINI_FORM_INPUT :
                        uploadMiniFormInputViaRest(lstUpload);
                        break;
                    case ClassUpload.DATATYPE_TOURNEE_REALISEE :
                        uploadTourneeRealisee(lstUpload);
                        break;
                    case ClassUpload.DATATYPE_PLANNING_BENEFICIAIRE :
                        uploadPlanningBenef(lstUpload);
                        break;
                    default:
                        uploadDatatype(lstUpload, datatype, mContext);
                }
            } else {
                Log.v("etchetag", LOG_TAG + " - retrieve data for datatype " + datatype + " --> nothing to send");
            }
        }
        uploadDS.close();

        // Stamped after the loop whether or not individual uploads succeeded; only a cancel inside
        // the loop returns before this point.
        Parameters.setLastPushTime(DateUtility.getNowTimestamp());

        return result;
    }

    /**
     * Posts a DAR when it has no server id yet, then acknowledges it by that id; returns the
     * server id only when the acknowledgement answered HTTP 200, and null for a null DAR or any
     * failure.
     */
    private Long postAndAckDarViaRest(ClassTransmissionCibleeDar dar) {
        if (dar == null) {
            Log.v("etchetag", "postAndAckDarViaRest/dar null");
            return null;
        }

        boolean sent = false;
        boolean acked = false;

        // A DAR that already carries a server id was posted on an earlier pass, so only the
        // acknowledgement remains.
        if (dar.getIdServer() != null) {
            sent = true;
        }
        else {
            Call<ResponseBody> call = restService.getDomatelRestTransmissionApi().postTransmissionCibleeDar(dar);
            try {
                Response<ResponseBody> response = call.execute();
                // Any status other than 200 leaves sent false and skips the acknowledgement.
                if (response.code() != 200) {
                    sent = false;
                }
                else {
                    // The body is read once as text; a body that is not valid JSON throws and is
                    // caught below as a failed post.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.has("idServer")) {
                        // Converting through toString accepts idServer given as a JSON number or
                        // string; an id of 0 or below is not saved and counts as not sent.
                        Long idServer = Long.parseLong(jsonObject.get("idServer").toString());
                        if (idServer > 0) {
                            dar.setIdServer(idServer);

                            // Sauvegarde locale immédiate de l'id serveur
                            ClassTransmissionCibleeDarDataSource darDS = new ClassTransmissionCibleeDarDataSource();
                            // Saved before acknowledging, so if the ack fails the next pass finds
                            // the id and repeats only the acknowledgement.
                            darDS.open();
                            darDS.updateDarById(dar);
                            darDS.close();

                            sent = true;
                        }
                    }
                }
            }
            catch (Exception e) {
                sent = false;
            }
        }

        if (sent) {
            try {
                // The acknowledgement always uses the DAR's server id, whether it was just
                // received or loaded from an earlier pass.
                Call<ResponseBody> ackCall = restService.getDomatelRestTransmissionApi().postAckForTransmissionCibleeDar(dar.getIdServer());
                Response<ResponseBody> responseAck = ackCall.execute();
                if (responseAck.code() != 200) {
                    acked = false;
                }
                else {
                    acked = true;
                }
            }
            catch (IOException e) {
                // A network failure on the ack leaves acked false, so null is returned while the
                // saved server id is kept.
                e.printStackTrace();
            }
        }

        if (acked)
            return dar.getIdServer();
        return null;
    }

    /**
     * Same post-then-ack protocol as postAndAckDarViaRest, for a transmission ciblée. Example: a
     * first attempt posts, gets idServer 42 and saves it, then the ack answers 500, so null is
     * returned; a later call with that TC finds 42 and only retries the ack.
     */
    private Long postAndAckTransmissionCibleeViaRest(ClassTransmissionCiblee tc) {
        if (tc == null) {
            Log.v("etchetag", "postAndAckTransmissionCibleeViaRest/ tc null");
            return null;
        }

        boolean sent = false;
        boolean acked = false;

        // Un id serveur présent sur la TC signifie qu'elle a déjà été postée : seul l'acquittement reste à faire
        if (tc.getIdServer() != null) {
            sent = true;
        }
        else {
            Call<ResponseBody> call = restService.getDomatelRestTransmissionApi().postTransmissionCiblee(tc);
            try {
                Response<ResponseBody> response = call.execute();
                if (response.code() != 200) {
                    sent = false;
                }
                else {
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    if (jsonObject.has("idServer")) {
                        // Same parsing rule as for DARs: a value of 0 or below leaves the TC
                        // without server id and counts as not sent.
                        Long idServer = Long.parseLong(jsonObject.get("idServer").toString());
                        if (idServer > 0) {
                            tc.setIdServer(idServer);

                            // Sauvegarde locale immédiate de l'id serveur
                            ClassTransmissionCibleeDataSource tcDs = new ClassTransmissionCibleeDataSource();
                            tcDs.open();
                            // update persists the whole TC, including the new server id, before
                            // the acknowledgement is attempted.
                            tcDs.update(tc);
                            tcDs.close();

                            sent = true;
                        }
                    }
                }
            }
            catch (Exception e) {
                sent = false;
                Log.e("etchetag", LOG_TAG + "/uploadTransmissionCibleeREST failed on tc id= " + tc.getId() + " " + e);
            }
        }

        if (sent) {
            try {
                Call<ResponseBody> ackCall = restService.getDomatelRestTransmissionApi().postAckForTransmissionCiblee(tc.getIdServer());
                Response<ResponseBody> responseAck = ackCall.execute();

                if (responseAck.code() != 200) {
                    acked = false;
                }
                else {
                    acked = true;
                }
            }
            catch (Exception e) {
                // Any exception here, not only network ones, counts as not acknowledged and
                // returns null.
                acked = false;
                Log.e("etchetag", LOG_TAG + "/uploadMiniFormInputViaRest failed on miniformModelInput id=  " + tc.getId() + " " + e);
            }
        }

        // acked can only be true once sent is; both together mean the server holds and has
        // confirmed this TC.
        if (sent && acked) {
            return tc.getIdServer();
        }

        return null;
    }

    /**
     * For each queued TC row, a TC without server id goes through post-and-ack, and one that
     * already has an id is re-sent with PATCH. Success deletes the queue row, failure increments
     * its retry count, and a row whose uploadable is not a TC is deleted without sending.
     */
    private void uploadTransmissionCibleeViaRest(List<ClassUpload> listUpload) {
        if ((listUpload == null) || (listUpload.size() == 0)) {
            return;
        }
        for (ClassUpload upload : listUpload) {

            Uploadable uploadable =  upload.getUploadable();
            if (uploadable instanceof ClassTransmissionCiblee) {

                ClassTransmissionCiblee tc = (ClassTransmissionCiblee) uploadable;
                boolean tcUploaded = false;

                // si l'upload n'a encore jamais été fait
                if (tc.getIdServer() == null) {
                    // On success the returned id is also handed to the DAR data source through
                    // updateTransmissionCibleeServerId; the DAR handler decides whether to post a
                    // TC from the DAR's idTcServer.
                    Long tcServerId = postAndAckTransmissionCibleeViaRest(tc);
                    if (tcServerId != null) {
                        tc.setIdServer(tcServerId);
                        ClassTransmissionCibleeDarDataSource darDS = new ClassTransmissionCibleeDarDataSource();
                        darDS.open();
                        darDS.updateTransmissionCibleeServerId(tc);
                        darDS.close();
                        tcUploaded = true;
                    }
                }
                else {
                    // TC déjà présente sur le serveur : mise à jour par PATCH
                    Call<ResponseBody> call = restService.getDomatelRestTransmissionApi().patchTransmissionCiblee(tc);
                    // A TC whose post succeeded on an earlier pass but whose ack failed also lands
                    // here, since its server id was saved; from then on this handler sends it by
                    // PATCH rather than acknowledging it.
                    try {
                        Response<ResponseBody> response = call.execute();
                        // Only 200 counts as uploaded; other codes and IOExceptions leave
                        // tcUploaded false and the row's retry count goes up.
                        if (response.code() == 200) {
                            tcUploaded = true;
                        }
                    } catch (IOException e) {
                        Log.v("etchetag", "transmissionCiblee patch " + tc.getId() + " error :" +e );
                    }
                }

                if (tcUploaded == false) {
                    ClassUploadDataSource uploadDS = new ClassUploadDataSource();
                    uploadDS.open();
                    uploadDS.incrementSendRetry(upload.getDataKey(), upload.getDatatype());
                    uploadDS.close();
                }
                else {
                    ClassUploadDataSource uploadDS = new ClassUploadDataSource();
                    uploadDS.open();
                    uploadDS.delete(upload);
                    uploadDS.close();
                }
            }
            else {
                // Rows whose uploadable is not a transmission ciblée cannot be sent by this
                // handler and are dropped from the queue.
                ClassUploadDataSource uploadDS = new ClassUploadDataSource();
                uploadDS.open();
                uploadDS.delete(upload);
                uploadDS.close();
            }
        }
    }

    // Régle métier pour les uploads de TC
    private void uploadTransmissionCibleeDarViaRest(List<ClassUpload> listUpload) {
        // A DAR depends on its transmission ciblée. Example: a DAR with idTc 7 and no idTcServer
        // loads TC 7; if it posts and acks as 42, the DAR gets idTcServer 42 and is then posted
        // and acked itself; if TC 7 fails, the DAR is not tried and its row's retry count rises.
        if ((listUpload == null) || (listUpload.size() == 0)) {
            return;
        }

        for (ClassUpload upload : listUpload) {
            Uploadable uploadable =  upload.getUploadable();
            if (uploadable instanceof ClassTransmissionCibleeDar) {

                ClassTransmissionCibleeDar dar = (ClassTransmissionCibleeDar) uploadable;
                boolean tcAlreadyUploaded = (dar.getIdTcServer() != null);
                boolean darUploaded = false;
                // Starts true so that a DAR whose TC server id is already known goes straight to
                // its own post.
                boolean tcUploadedFine = true;
                ClassTransmissionCiblee tc = null;

                // si l'id serveur de la TC n'est pas encore enregistré sur le terminal, cela signifie que les données
                // de la TC n'ont pas été envoyées
                if (!tcAlreadyUploaded) {
                    ClassTransmissionCibleeDataSource tcDS = new ClassTransmissionCibleeDataSource();
                    tcDS.open();
                    // If this yields null, postAndAckTransmissionCibleeViaRest returns null at
                    // once and the DAR row counts as a failed try.
                    tc = tcDS.getTransmissionCibleeById(dar.getIdTc());
                    tcDS.close();

                    Long tcServerId = postAndAckTransmissionCibleeViaRest(tc);
                    if (tcServerId != null) {
                        Log.v("etchetag"," tc posted");
                        // The TC's server id is set on the in-memory DAR before
                        // postAndAckDarViaRest receives it.
                        dar.setIdTcServer(tcServerId);
                        ClassTransmissionCibleeDarDataSource darDS = new ClassTransmissionCibleeDarDataSource();
                        darDS.open();
                        darDS.updateTransmissionCibleeServerId(tc);
                        darDS.close();
                        tcUploadedFine = true;
                    }
                    else {
                        tcUploadedFine = false;
                    }
                }

                // On n'upload le DAR que si la TC n'en a pas besoin, ou si elle vient d'être uploadée correctement :
                if (tcUploadedFine == true) {
                    Long darIdServer = postAndAckDarViaRest(dar);
                    if (darIdServer != null) {
                        darUploaded = true;
                    }
                }

                // Logs which step failed, the TC or the DAR, before counting one more try for the
                // queue row.
                if (darUploaded == false) {
                    if (tcUploadedFine == false) {
                        Log.v("etchetag", "failed to post tc " + dar.getIdTc());
                    }
                    else {
                        Log.v("etchetag", "failed to post dar" + dar.getId());
                    }
                    ClassUploadDataSource uploadDS = new ClassUploadDataSource();
                    uploadDS.open();
                    uploadDS.incrementSendRetry(upload.getDataKey(), upload.getDatatype());
                    uploadDS.close();
                }
                else {
                    ClassUploadDataSource uploadDS = new ClassUploadDataSource();
                    uploadDS.open();
                    uploadDS.delete(upload);
                    uploadDS.close();
                }
            }
            else {
                // The row is deleted so an unreadable entry does not come back on every pass.
                Log.e("etchetag", LOG_TAG + " / uploadDatatype - unable to get uploadable --> should not happen");
                ClassUploadDataSource uploadDS = new ClassUploadDataSource();
                uploadDS.open();
                uploadDS.delete(upload);
                uploadDS.close();
            }
        }
    }

    /*
    Chaque objet de type ClassPlanningBeneficiaire correspond à une méthode d'upload qui sait gérer le format.
    Un appel sera fait au service pour chaque bénéficiaire concerné.
    */
    private void uploadPlanningBenef(List<ClassUpload> lstUpload) {
        if ((lstUpload == null) || (lstUpload.size() == 0)) {
            return;
        }

        for (ClassUpload upload : lstUpload) {
            Uploadable uploadable = upload.getUploadable();
            if (uploadable instanceof ClassPlanningBeneficiaire) {
                ClassPlanningBeneficiaire planningBenef = (ClassPlanningBeneficiaire) uploadable;

                // récupérer l'usager en base
                ClassUsagerDataSource usagerDS = new ClassUsagerDataSource();
                usagerDS.open();
                // The planning's id is used as the local usager id; the request is then made with
                // that usager's server id.
                ClassUsager myu = usagerDS.getUsagerById(planningBenef.getId());
                usagerDS.close();

                // Success is judged on HTTP 200 alone; the JsonStatusV3 body is not inspected.
                Call<JsonStatusV3> call = restService.getDomatelRestApi().getPlanningUsager(myu.getIdUsagerServeur());
                boolean sent = false;
                try {
                    Response<JsonStatusV3> response = call.execute();
                    if (response.code() != 200) {
                        sent = false;
                    } else {
                        sent = true;
                    }
                } catch (Exception e) {
                    sent = false;
                }

                // One data source per row: delete on success, retry count plus one otherwise.
                ClassUploadDataSource uploadDS = new ClassUploadDataSource();
                uploadDS.open();
                if (!sent) {
                    uploadDS.incrementSendRetry(upload.getDataKey(), upload.getDatatype());
                }
                else {
                    uploadDS.delete(upload);
                }
                uploadDS.close();
            }
        }
    }

    /*
    Chaque objet de type ClassTournee correspond à une méthode d'upload qui sait gérer une tournée.
    Un appel sera fait au service pour chaque tournée concernée.
    */
    private void uploadTourneeRealisee(List<ClassUpload> lstUpload) {
        if ((lstUpload == null) || (lstUpload.size() == 0)){
            return;
        }

        for (ClassUpload upload : lstUpload) {
            Uploadable uploadable = upload.getUploadable();
            // A row whose uploadable is not a tournée is deleted and the loop moves on to the next
            // row.
            if (!(uploadable instanceof ClassTournee)) {
                //On supprime l'Uploadable en BDD s'il n'est pas reconnu
                ClassUploadDataSource uploadDS = new ClassUploadDataSource();
                uploadDS.open();
                uploadDS.delete(upload);
                uploadDS.close();
                continue; // Passer à l'élément suivant de la liste
            }
            ClassTournee tournee = (ClassTournee) uploadable;
            // Each tournée is posted on its own; only HTTP 200 counts as sent, whatever the body
            // says.
            Call<ResponseBody> call = restService.getDomatelRestApi().postTourneeRealisee(tournee);

            boolean sent = false;
            try {
                Response<ResponseBody> response = call.execute();
                if (response.code() != 200) {
                    sent = false;
                } else {
                    sent = true;
                }
            } catch (Exception e) {
                sent = false;
            }

            // Same queue rule as the other per-item handlers: delete when sent, increment the
            // retry count when not.
            ClassUploadDataSource uploadDS = new ClassUploadDataSource();
            uploadDS.open();
            if (!sent) {
                uploadDS.incrementSendRetry(upload.getDataKey(), upload.getDatatype());
            }
            else {
                uploadDS.delete(upload);
            }
            uploadDS.close();
        }
    }

    /*
    Chaque objet decrivant une donnée Uploadable correspond à une méthode d'upload qui sait gérer le format.
    Un appel sera fait au service pour chaque donnée Uploadable qu'il y a à envoyer.
    Il y a une table globale Upload, où sont stockés les uploads à faire. Si on envoie bien le json, alors on valide en supprimant l'upload dans la table
    Sinon, on indique une tentative supplémentaire au niveau de la table.
     */
    private void uploadMiniFormInputViaRest(List<ClassUpload> lstUpload) {
        if ((lstUpload == null) || (lstUpload.size() == 0)) {
            return;
        }

        for (ClassUpload upload : lstUpload) {
            Uploadable uploadable =  upload.getUploadable();
            if (uploadable instanceof ClassMiniFormModelInput) {
                ClassMiniFormModelInput miniFormModelInput = (ClassMiniFormModelInput) uploadable;
                // An input that already has a server id was posted before; sent starts true so
                // only the acknowledgement is retried.
                boolean sent = (miniFormModelInput.getIdServer() != null);
                boolean acked=false;

                // si l'id serveur du miniform est null, il faut envoyer le miniform, sinon, il suffit de revalider l'idserveur
                if (miniFormModelInput.getIdServer() == null) {
                    Call<ResponseBody> call = restService.getDomatelRestMiniformApi().postMiniFormModelInput(miniFormModelInput);
                    try {
                        Response<ResponseBody> response = call.execute();
                        // 200 marks the input sent and stores idServer when the body has one; 404
                        // and any other code leave sent false, as does any exception while reading
                        // the body.
                        switch (response.code()) {
                            case 200 : {
                                JSONObject jsonObject = new JSONObject(response.body().string());
                                if (jsonObject.has("idServer")){
                                    Long idServer = Long.parseLong(jsonObject.get("idServer").toString());
                                    miniFormModelInput.setIdServer(idServer);
                                    ClassMiniFormModelInputDataSource mfModelInputDS = new ClassMiniFormModelInputDataSource();
                                    mfModelInputDS.open();
                                    // The server id is persisted before the acknowledgement, so a
                                    // failed ack does not force a new post on the next pass.
                                    mfModelInputDS.update(miniFormModelInput);
                                    mfModelInputDS.close();
                                }
                                sent=true;
                            }
                            break;
                            case 404 : {
                                sent=false;
                            }
                            break;
                            default: {
                                sent=false;
                            }
                        }
                    } catch (Exception e) {
                        sent = false;
                        Log.e("etchetag", LOG_TAG + "/uploadMiniFormInputViaRest failed on miniformModelInput id=  " + miniFormModelInput.getId() + " " + e);
                    }
                }

                if(sent) {
                    try {
                        Call<ResponseBody> ackCall = restService.getDomatelRestMiniformApi().postAckForMiniformInput(miniFormModelInput.getIdServer());
                        Response<ResponseBody> responseAck = ackCall.execute();
                        // The ack status decides the next pass: 200 deletes the row and marks the
                        // input transmitted; 500 keeps the server id so only the ack is retried;
                        // any other code clears the id and saves it, so the input is posted again.
                        switch(responseAck.code()){
                            case 200 :{
                                acked = true;
                                Log.v("etchetag",LOG_TAG + "/uploadMiniFormInputViaRest/ack" + responseAck.body().toString());

                                // The queue row is deleted here, inside the 200 branch, rather
                                // than in the acked branch below.
                                ClassUploadDataSource uploadDS = new ClassUploadDataSource();
                                uploadDS.open();
                                uploadDS.delete(upload);
                                uploadDS.close();
                            }
                                break;
                            case 500 : {
                                acked=false;
                                Log.e("echetag",LOG_TAG + "/uploadMiniFormInputViaRest/ Code 500 : failed on miniformModelInput id=  " + miniFormModelInput.getId());
                            }
                            break;
                            default :{
                                acked=false;
                                Log.v("etchetag",LOG_TAG + "/uploadMiniFormInputViaRest/ KO sur l'accquitement, reset id server" + responseAck.code());
                                // Clearing and persisting the id is what makes the next pass take
                                // the post branch again for this input.
                                miniFormModelInput.setIdServer(null);

                                ClassMiniFormModelInputDataSource mfModelInputDS= new ClassMiniFormModelInputDataSource();
                                mfModelInputDS.open();
                                mfModelInputDS.update(miniFormModelInput);
                                mfModelInputDS.close();
                            }
                        }
                     } catch (Exception e) {
                        acked = false;
                        Log.e("etchetag",LOG_TAG + "/uploadMiniFormInputViaRest failed on miniformModelInput id=  " + miniFormModelInput.getId() + " " + e);
                     }
                }

                // Any failure, of the post or of the ack, increments the retry count; the row is
                // deleted only in the 200 ack case above.
                if (!acked) {
                    ClassUploadDataSource uploadDS = new ClassUploadDataSource();
                    uploadDS.open();
                    uploadDS.incrementSendRetry(upload.getDataKey(), upload.getDatatype());
                    uploadDS.close();
                }
                else {
                    // si l'upload serveur est accusé, nous indiquons qu'il a été transmis dans l'ihm etchetag, dans l'historique
                    ClassMiniFormModelInputDataSource miniFormModelInputDS = new ClassMiniFormModelInputDataSource();
                    miniFormModelInputDS.open();
                    miniFormModelInputDS.setTransmittedStatusByServerId(miniFormModelInput.getIdServer());
                    miniFormModelInputDS.close();
                }
            }
            else {
                //On supprime l'Uploadable en BDD s'il n'est pas reconnu
                ClassUploadDataSource uploadDS = new ClassUploadDataSource();
                uploadDS.open();
                uploadDS.delete(upload);
                uploadDS.close();
            }
        }
    }

    /**
     * Sends all queued rows of one generic datatype in one request: each uploadable is encoded
     * with its emit time, the array joins the version, battery and ack id fields, and
     * callResultsForDatatype picks the endpoint. On an OK status the rows are deleted; on failure
     * the method returns and the remaining rows stay queued with no retry increment.
     */
    private void uploadDatatype(List<ClassUpload> lstUpload, int datatype, Context context) {
        Log.v("etchetag", LOG_TAG + " / uploadDatatype ("+ datatype +")");

        // While the server reports the phone as SERVER_STATUS_SUPPRIME nothing is sent, and the
        // rows remain queued for a later pass.
        if (parameters.getStatusOnServer() == ClassParameters.SERVER_STATUS_SUPPRIME) {
            Log.v("etchetag", LOG_TAG + " / uploadDatatype : Téléphone  (ack _id <= 0) --> pas d'upload pour le moment");
            return;
        }

        if (lstUpload == null || lstUpload.size() <= 0) {
            Log.e("etchetag", LOG_TAG + " / uploadDatatype ("+ datatype + ") - lstUpload empty: should not happen");
            return;
        }

        ClassUpload previousUpload = null; ClassUpload upload; String lUploadTime; Uploadable uploadable;
        JSONArray jsonArray = new JSONArray();
        JSONObject uploadJSON;
        boolean errorFounded = false;
        // The loop stops at the first row that cannot be encoded, and then nothing of this
        // datatype is sent on this pass.
        for(int i=0; i < lstUpload.size() && !errorFounded; i++) {
            upload = lstUpload.get(i);
            // A row equal to the last row kept is skipped, so consecutive duplicates are encoded
            // once.
            if (upload.equals(previousUpload))
                continue;
            lUploadTime = upload.getEmitTime();
            uploadable = upload.getUploadable();
            // A row without uploadable is deleted and skipped; previousUpload is not updated, so
            // the duplicate check still compares with the last row kept.
            if (uploadable == null) { // Ne devrait jamais arriver
                Log.v("etchetag", LOG_TAG + " / uploadDatatype - unable to get uploadable --> should not happen ");
                ClassUploadDataSource uploadDS = new ClassUploadDataSource();
                uploadDS.open();
                uploadDS.delete(upload);
                uploadDS.close();
                continue;
            }
            previousUpload = upload;
            // Encoded with the service code and the version label of this pass; a null result
            // aborts the whole batch.
            uploadJSON = uploadable.getJSONEncode(context, parameters.getCodeService(), version);
            if (uploadJSON != null) {
                //ajout du temps d'emission
                try {
                    // emit_time comes from the queue row, not the uploadable; a failure here is
                    // only logged and the object is still added.
                    uploadJSON.put("emit_time", lUploadTime);
                } catch (JSONException e) {
                    Log.e("etchetag", "Can't put emit time.");
                }
                try {
                    jsonArray.put(uploadJSON);
                } catch (Exception e) {
                    Log.e("etchetag", LOG_TAG + " / uploadDatatype - json construct error");
                    e.printStackTrace();
                    errorFounded = true;
                }
            } else {
                errorFounded = true;
            }
        }

        if (errorFounded) {
            Log.e("etchetag", LOG_TAG + " / uploadDatatype - error creating JSON for datatype " + datatype + " --> Should not happen");
            return;
        }

        Map<String, String> postData = new HashMap<>();
        Parameters parameters = Parameters.getInstance();
        // -1 is sent when Google Play services is not installed, since the lookup then throws
        // NameNotFoundException.
        int versionGms = -1;
        try {
            versionGms = mContext.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e) { //Service Google Play Services non disponible
        }
        int versionAndroid = Build.VERSION.SDK_INT;
        postData.put(VERSION_NUMBER, String.valueOf(Parameters.getCurrentVersion(mContext)));
        postData.put(VERSION_ANDROID, String.valueOf(versionAndroid));
        postData.put(VERSION_GOOGLE_PLAY_SERVICES, String.valueOf(versionGms));

        postData.put(JSON, jsonArray.toString());
        postData.put(VERSION, version);
        postData.put(BATTERIE, String.valueOf(parameters.getBatterie()));
        // FINISH is sent as 1 on every batched call.
        postData.put(FINISH, String.valueOf(1) );
        postData.put(ACK_ID, parameters.getAckIdToString());

        // Appel contextuel en fonction du type de données
        Call<JsonStatusV3> call = callResultsForDatatype(datatype, postData);

        // Exécution de la requête Retrofit
        JsonStatusV3 statusJSON = null;
        try {
            // A non-2xx status, an empty body or a status that is not OK all take the KO branch
            // and return, leaving the queue as it was.
            Response<JsonStatusV3> response = call.execute(); // Note : execute est synchrone
            if (response.isSuccessful() && response.body() != null) {
                statusJSON = response.body();
            }
            if (statusJSON == null || !statusJSON.isStatusOK()) {
                Log.e("etchetag", LOG_TAG + " / uploadDatatype - server return KO to JSON : " + jsonArray);
                Log.e("etchetag", LOG_TAG + " / uploadDatatype - server return KO :" + response.code() + " : " + response.message());
                return;
            }
            else {
                Log.v("etchetag", LOG_TAG + " / uploadDatatype - upload done succes : " + jsonArray);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A network failure also returns before any delete, so the rows are sent again on the
            // next pass.
            return;
        }

        // Any value other than -1 replaces the stored server status, which can switch batched
        // uploads off through the SERVER_STATUS_SUPPRIME check on a later call.
        if (statusJSON.getSalarieStatus() != -1) { // Statut salarié renseigné par le serveur
            parameters.setStatusOnServer(statusJSON.getSalarieStatus());
        }

        ClassUploadDataSource uploadDS = new ClassUploadDataSource();
        uploadDS.open();
        // Reached only after an OK status, so each row of the list is deleted, including
        // duplicates skipped during encoding.
        for (ClassUpload classUpload : lstUpload) {
            if (statusJSON.isStatusOK()) {
                // Si le transfert fonctionne, et qu'on a bien un statut, alors on supprime l'upload
                uploadDS.delete(classUpload);
                Log.v("etchetag", LOG_TAG + " / uploadDatatype - upload done succes --> delete from upload list");
            }
            else {
                uploadDS.incrementSendRetry(classUpload.getDataKey(), classUpload.getDatatype());
            }
        }
        uploadDS.close();

        // When the server says the phone is unregistered, a registration ack is posted; an OK
        // answer moves the MQTT registration step to DOWNLOAD, and the MQTT connection is then
        // attempted whatever the ack returned.
        if (statusJSON.isUnregistered()) {
            Log.v("mqtt", "unregisted ");
            // This local client shadows the static field inside this block.
            DomatelRestService restService = new DomatelRestService(parameters, mContext.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));
            Call<JsonStatusV3> call1 = restService.getDomatelRestPhoneApi().postRegisterAck();

            try {
                Response<JsonStatusV3> response = call1.execute();
                if (response.isSuccessful() && response.body() != null) {
                    JsonStatusV3 jObject = response.body();
                    String registerStatus = jObject.getStatusString();
                    if (registerStatus.equalsIgnoreCase("OK"))
                        parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.DOWNLOAD);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("etchetag", LOG_TAG + " / sendRegisterAck - JSON register ack not well formed - no STATUS found : ");
            }

            MQTTConnectionService.getMqttServer();
            MQTTConnectionService mqttService = MQTTConnectionService.getInstance();
            // A connection is created only when none exists, then connected only when not already
            // connected.
            if (mqttService != null) {
                if (mqttService.getConection() == null)
                    mqttService.createNewConnection();
                if (!mqttService.isConnected())
                    mqttService.connect();
            }
        }
    }

    /**
     * Envoi l'état de la fonctionnalité d'accessibilité au serveur
     *
     * @return Si l'envoi a réussi
     * */
    private boolean sendAccesibilityEnable(boolean isAccessiblilityEnable) {
        // The state travels as 1 or 0; true is returned only for a 2xx response whose body has an
        // OK status, and false for anything else, including an IOException.
        Call<JsonStatusV3> call = restService.getDomatelRestPhoneApi().postAccessibility(isAccessiblilityEnable ? "1" : "0");

        try {
            Response<JsonStatusV3> response = call.execute(); // Appel synchrone grâce à execute()

            if (response.isSuccessful() && response.body() != null) {
                JsonStatusV3 jsonStatus = response.body();
                return jsonStatus.isStatusOK();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps each generic datatype to its endpoint, all taking the same eight form fields in the
     * same order; a datatype not listed returns null.
     */
    private Call<JsonStatusV3> callResultsForDatatype(int datatype, Map<String, String> postData) {
        Call<JsonStatusV3> call = null;

        switch (datatype) {
            // Query results, planning, messages, message acks, complements and
            // PLAN_PREVI_ACQUITTEMENT go through the main API; phone requests, APK status, DATI
            // messages and locations go through the phone API.
            case ClassUpload.DATATYPE_QUERY_RESULT:
                call = restService.getDomatelRestApi().postUploadResultQuery(
                        postData.get(VERSION_NUMBER),
                        postData.get(VERSION_ANDROID),
                        postData.get(VERSION_GOOGLE_PLAY_SERVICES),
                        postData.get(JSON),
                        postData.get(VERSION),
                        postData.get(BATTERIE),
                        postData.get(FINISH),
                        postData.get(ACK_ID));
                break;

            case ClassUpload.DATATYPE_PLANNING:
                call = restService.getDomatelRestApi().postUploadPlanning(
                        postData.get(VERSION_NUMBER),
                        postData.get(VERSION_ANDROID),
                        postData.get(VERSION_GOOGLE_PLAY_SERVICES),
                        postData.get(JSON),
                        postData.get(VERSION),
                        postData.get(BATTERIE),
                        postData.get(FINISH),
                        postData.get(ACK_ID));
                break;

            case ClassUpload.DATATYPE_REQUEST_SYNC:
                call = restService.getDomatelRestPhoneApi().postUploadPhoneRequest(
                        postData.get(VERSION_NUMBER),
                        postData.get(VERSION_ANDROID),
                        postData.get(VERSION_GOOGLE_PLAY_SERVICES),
                        postData.get(JSON),
                        postData.get(VERSION),
                        postData.get(BATTERIE),
                        postData.get(FINISH),
                        postData.get(ACK_ID));
                break;

            case ClassUpload.DATATYPE_MESSAGE:
                call = restService.getDomatelRestApi().postUploadMessage(
                        postData.get(VERSION_NUMBER),
                        postData.get(VERSION_ANDROID),
                        postData.get(VERSION_GOOGLE_PLAY_SERVICES),
                        postData.get(JSON),
                        postData.get(VERSION),
                        postData.get(BATTERIE),
                        postData.get(FINISH),
                        postData.get(ACK_ID));
                break;

            case ClassUpload.DATATYPE_ACK:
                call = restService.getDomatelRestApi().postUploadMessagAck(
                        postData.get(VERSION_NUMBER),
                        postData.get(VERSION_ANDROID),
                        postData.get(VERSION_GOOGLE_PLAY_SERVICES),
                        postData.get(JSON),
                        postData.get(VERSION),
                        postData.get(BATTERIE),
                        postData.get(FINISH),
                        postData.get(ACK_ID));
                break;

            case ClassUpload.DATATYPE_COMPLEMENT_PLANNING_AS:
                call = restService.getDomatelRestApi().postUploadComplement(
                        postData.get(VERSION_NUMBER),
                        postData.get(VERSION_ANDROID),
                        postData.get(VERSION_GOOGLE_PLAY_SERVICES),
                        postData.get(JSON),
                        postData.get(VERSION),
                        postData.get(BATTERIE),
                        postData.get(FINISH),
                        postData.get(ACK_ID));
                break;

            case ClassUpload.DATATYPE_PLAN_PREVI_ACQUITTEMENT:
                call = restService.getDomatelRestApi().postUploadPlanPreviAck(
                        postData.get(VERSION_NUMBER),
                        postData.get(VERSION_ANDROID),
                        postData.get(VERSION_GOOGLE_PLAY_SERVICES),
                        postData.get(JSON),
                        postData.get(VERSION),
                        postData.get(BATTERIE),
                        postData.get(FINISH),
                        postData.get(ACK_ID));
                break;

            case ClassUpload.DATATYPE_APK_STATUS:
                call = restService.getDomatelRestPhoneApi().postUploadApkStatus(
                        postData.get(VERSION_NUMBER),
                        postData.get(VERSION_ANDROID),
                        postData.get(VERSION_GOOGLE_PLAY_SERVICES),
                        postData.get(JSON),
                        postData.get(VERSION),
                        postData.get(BATTERIE),
                        postData.get(FINISH),
                        postData.get(ACK_ID));
                break;

            case ClassUpload.DATATYPE_DATI_MESSAGE:
                call = restService.getDomatelRestPhoneApi().postUploadDATI(
                        postData.get(VERSION_NUMBER),
                        postData.get(VERSION_ANDROID),
                        postData.get(VERSION_GOOGLE_PLAY_SERVICES),
                        postData.get(JSON),
                        postData.get(VERSION),
                        postData.get(BATTERIE),
                        postData.get(FINISH),
                        postData.get(ACK_ID));
                break;

            case ClassUpload.DATATYPE_LOCATION:
                call = restService.getDomatelRestPhoneApi().postUploadLocation(
                        postData.get(VERSION_NUMBER),
                        postData.get(VERSION_ANDROID),
                        postData.get(VERSION_GOOGLE_PLAY_SERVICES),
                        postData.get(JSON),
                        postData.get(VERSION),
                        postData.get(BATTERIE),
                        postData.get(FINISH),
                        postData.get(ACK_ID));
                break;

                default:
                    break;
        }

        return call;
    }

    /**
     * Envoi au serveur l'USIM du téléphone
     *
     * @param usim Numéro de série de la carte SIM du téléphone
     */
    private void sendUsim(String usim) {
        // Called from doInBackground before restService is rebuilt for the pass, hence the null
        // check; on later passes the previous pass's static client is reused here.
        if(restService == null)
            restService = new DomatelRestService(parameters,mContext.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));

        Call<JsonStatusV3> call = restService.getDomatelRestPhoneApi().postUsim(usim);

        // enqueue returns at once and the callback runs later, so usimSync may change after
        // doInBackground has moved on. An OK status sets it to 1, which stops further sends while
        // the serial is unchanged; a KO status sets 0; a non-2xx code, empty body or network
        // failure leaves it as it was, so the next pass sends again when it is not 1.
        call.enqueue(new Callback<JsonStatusV3>() {
            @Override
            public void onResponse(Call<JsonStatusV3> call, Response<JsonStatusV3> response) {
                if (response.isSuccessful()) {
                    JsonStatusV3 jsonStatus = response.body();
                    if (jsonStatus != null) {
                        // Traitement de la réponse
                        if (jsonStatus.isStatusOK()) {
                            parameters.setUsimSync(1);
                        } else {
                            parameters.setUsimSync(0);
                        }
                    } else {
                        Log.v("etchetag", "Réponse vide");
                    }
                } else {
                    Log.v("etchetag", "Réponse non valide. code = " + response.code());
                }
            }

            @Override
            public void onFailure(Call<JsonStatusV3> call, Throwable t) {
                Log.v("etchetag", "Erreur réseau ou autre exception: " + t.getMessage());
            }
        });
    }

}
