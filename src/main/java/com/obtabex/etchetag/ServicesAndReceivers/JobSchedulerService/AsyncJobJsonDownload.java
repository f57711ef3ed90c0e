/*
 * Downloads each file that the zip table lists as pending, takes its JSON either from the matching
 * entry of a zip archive or straight from the body, and imports it line by line. Each file then
 * gets a status in the zip table: 1 once imported, 2 after a successful ack, 3 after a failed
 * import or ack. Failures are reported to the server as a NACK. A second pass retries the ack for
 * files the table returns as imported. If a registration is waiting on this download, its step is
 * advanced and a local broadcast tells the UI. All server calls block, so the work stays in
 * doInBackground.
 */
package com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassJobDataSource;
import com.obtabex.etchetag.Model.ClassParameters;
import com.obtabex.etchetag.Model.ClassZip;
import com.obtabex.etchetag.Model.ClassZipDataSource;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Model.DomatelRest.JsonStatusV3;
import com.obtabex.etchetag.Model.JsonImportReturn;
import com.obtabex.etchetag.Model.JsonRecup;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Utils.HttpUtility;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

public class AsyncJobJsonDownload extends AsyncJob {

    private final String LOG_TAG = AsyncJobJsonDownload.class.getSimpleName();
    private Parameters parameters;
    private static final String ACK_ZIP_PHP_FILE = "ACK.php";
    private static final String NACK_ZIP_PHP_FILE = "NACK.php";
    private static final String ZIP_REPERTORY = "fichierZip";
    private LocalBroadcastManager broadcaster;
    /**
     * Static, so it is shared by every instance and replaced on each run; sendAckForZipFile and
     * sendNackForZipFile read it, so they work only after doInBackground has set it.
     */
    private static DomatelRestService restService;



    public AsyncJobJsonDownload(Context vContext) {
        // Keeps only the application context, so the job holds no reference to a shorter-lived
        // caller.
        super(vContext.getApplicationContext());
    }

    @Override
    protected Boolean doInBackground(ClassJob... jobs) {
        parameters = Parameters.getInstance();
        restService = new DomatelRestService(parameters, mContext.getSharedPreferences("AuthPrefs", Context.MODE_PRIVATE));
        broadcaster = LocalBroadcastManager.getInstance(mContext);
        mJobTypeString = "JsonDownload";

        Log.v("etchetag", LOG_TAG + " new execution " + mJobTypeString);

        Boolean result = false;

        // Store with last execution time
        mJob = jobs[0];
        ClassJobDataSource lJobDS = new ClassJobDataSource();
        lJobDS.open();
        // Recorded before the cancellation check, so even a run cancelled at once counts as
        // executed.
        lJobDS.setLastExecutionTime(mJob.getJobType());
        lJobDS.close();

        // Check Interrupt flag before starting process
        if (isCancelled()) {
            return result;
        }

        // 1) Fichiers Json à télécharger
        ClassZipDataSource lZipDS = new ClassZipDataSource();
        // The zip table stays open for the whole method; each return below closes it first.
        lZipDS.open();
        List<ClassZip> lstZip = lZipDS.getAllZipsToDownload();

        for (int i = 0; i < lstZip.size(); i++) {
            ClassZip lzip = lstZip.get(i);
            String filename = lzip.getFilename();
            String jsonZip = "";   // json content
            Log.v("etchetag", LOG_TAG + " - start download of file " + filename);

            // file compressed or not ?
            String fileExtension = HttpUtility.getFileExtension(filename);
            // compressed if the extension is '.zip'
            boolean isZippedFile = (fileExtension.equalsIgnoreCase(".zip"));

            // Download file
            // Executes the method on the Retrofit object and returns the result
            Call<ResponseBody> call = restService.getDomatelRestPhoneApi().getDownloadFichierZip(filename);
            try {
                Response<ResponseBody> response = call.execute();

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // try-with-resources closes the body and its stream once the content has
                        // been read, including when reading throws.
                        try (ResponseBody body = response.body()) {
                        // read the contents of the received file
                        InputStream inputStream = body.byteStream();
                        if (isZippedFile) {
                            // Create a ZipInputStream from the received inputStream
                            try (ZipInputStream zipInput = new ZipInputStream(inputStream)) {
                            // search if one of the zipped file has the same name than the original zip file
                            boolean trouve = false; ZipEntry theEntry;
                            // Entries are matched on their name without extension, ignoring case:
                            // for a download named 42.zip, an entry 42.json matches and other.json
                            // is skipped. Only the first match is read. If nothing matches,
                            // jsonZip stays empty and the file is NACKed as empty.
                            String filenameWithoutExt = HttpUtility.removeExtension(filename);
                            theEntry = zipInput.getNextEntry();
                            while (theEntry != null && !trouve) {
                                String name = theEntry.getName();
                                String nameWithoutExt = HttpUtility.removeExtension(name);
                                if (nameWithoutExt.equalsIgnoreCase(filenameWithoutExt)) {
                                    trouve = true;
                                    Log.v("etchetag", "HttpUtility: zip content found -- start extraction...");
                                    // Reading from the ZipInputStream returns only the current
                                    // entry's data, ending at that entry's end.
                                    jsonZip = HttpUtility.convertStreamToString(zipInput);
                                }
                                theEntry = zipInput.getNextEntry();
                            }
                            }
                        } else {
                            // the file is not zipped, get it directly
                            jsonZip = HttpUtility.convertStreamToString(inputStream);
                        }
                        }
                    }
                }
            }  catch (IOException e) {
                // A network error on a file skips it; it stays pending and is tried again on a
                // later run.
                Log.e("etchetag", LOG_TAG + " - download error for file " + filename, e);
                // lZipDS stays open across this skip and is closed later on the normal path.
                continue;
            }

            boolean importIsOK = true;
            StringBuilder errorDescriptionForNack = new StringBuilder();
            String messageForNACK = "";

            // ***** 2) Import LIGNE Json *****
            if (jsonZip.isEmpty()) {
                // zip vide
                Log.v("etchetag", LOG_TAG + " - zip " + filename + " vide --> Envoi NACK");
                importIsOK = false;
                messageForNACK = "Fichier zip vide";
            } else {
                // Import all lines
                Log.v("etchetag", LOG_TAG + " - zip " + filename + " import en cours...");
                ArrayList<JsonImportReturn> importResult = JsonRecup.recupAll(jsonZip, mContext);
                // Any failed line makes the whole file fail. The messages are joined with a
                // newline after each one: failures "A" and "B" give "A\nB\n" as the NACK text.
                for (int j = 0; j < importResult.size(); j++) {
                    JsonImportReturn jir = importResult.get(j);
                    if (jir.getEtat() != true) {
                        errorDescriptionForNack.append(jir.getMessage());
                        errorDescriptionForNack.append("\n");
                        importIsOK = false;
                    }
                }
                messageForNACK = errorDescriptionForNack.toString();
            }
            // Check Interrupt flag after the import (import can be long)
            if (isCancelled()) {
                lZipDS.close();
                return result;
            }

            // ***** 3) Envoi ack au serveur *****
            if (importIsOK) {
                // réception ok : num -> status 1 (importé mais non ack)
                lZipDS.setFilenameStatus(filename, 1);
                // envoi Ack au server
                if (sendAckForZipFile(filename)) {
                    // ack ok : num -> status 2 (importé, ack ok)
                    lZipDS.setFilenameStatus(filename, 2);
                    Log.v("etchetag", LOG_TAG + " -  file acked - " + filename);
                } else {
                    // ack KO : num -> status 3 (importé, ack KO)
                    lZipDS.setFilenameStatus(filename, 3);
                    // A refused or unanswered ack is also reported as a NACK, with a fixed message
                    // instead of import errors.
                    sendNackForZipFile(filename, "Server Ack status NOK");
                    Log.e("etchetag", LOG_TAG + " -  file nacked - " + filename);
                }
            } else {
                // import KO : num -> status 3 (importé, ack KO)
                lZipDS.setFilenameStatus(filename, 3);
                // envoi Nack au server
                sendNackForZipFile(filename, messageForNACK);
                Log.e("etchetag", LOG_TAG + " -  file nacked - " + filename);
            }
        }

        // Check Interrupt flag
        if (isCancelled()) {
            lZipDS.close();
            return result;
        }

        // zip to ack (not ack during the import, non network available ?) ?
        List<ClassZip> lstZipToAck = lZipDS.getAllZipsImported();
        for (int j=0; j<lstZipToAck.size(); j++) {
            ClassZip toAck = lstZipToAck.get(j);
            String filenameToAck = toAck.getFilename();
            Log.v("etchetag", LOG_TAG + " - try to ack imported file " + filenameToAck );
            if (sendAckForZipFile(filenameToAck)) {
                // ack ok : num -> status 2 (importé, ack ok)
                lZipDS.setFilenameStatus(filenameToAck, 2);
                Log.v("etchetag", LOG_TAG + " -  file acked - " + filenameToAck);
            } else {
                // ack KO : num -> status 3 (importé, ack KO)
                lZipDS.setFilenameStatus(filenameToAck, 3);
                sendNackForZipFile(filenameToAck, "Server Ack status NOK");
                Log.v("etchetag", LOG_TAG + " - file nacked - " + filenameToAck);
            }
        }

        lZipDS.close();
        // True even when some files were NACKed or skipped after network errors; only a
        // cancellation returns false.
        result = true;

        // Registration : verify if we have to send a broadcast for UI notification.
        if (parameters.isRegistrationStarted()) {
            // Only acts while the MQTT step is REQUESTZIP or DOWNLOAD. Setting registration as no
            // longer started afterwards stops later runs from sending the broadcast again.
            if ((parameters.getMqttRegistrationStep() == ClassParameters.RegistrationMqttStep.REQUESTZIP)
            || (parameters.getMqttRegistrationStep() == ClassParameters.RegistrationMqttStep.DOWNLOAD)) {
                parameters.setRegistrationStep(ClassParameters.RegistrationStep.LIST_OF_ZIP_DOWNLOADED);
                parameters.setMqttRegistrationStep(ClassParameters.RegistrationMqttStep.DOWNLOAD);
                parameters.setRegistrationStarted(false);

                if (broadcaster != null) {
                    Log.v("etchetag", LOG_TAG + " / Zip list downloaded !");
                    Intent intent = new Intent("REGISTRATION_EVENT");
                    intent.putExtra("ZIP_DOWNLOADED", "OK");
                    broadcaster.sendBroadcast(intent);
                }
            }
        }

        return result;
    }

    /**
     * Best-effort report of a failed file, using the filename without its extension as the id.
     * Network errors are only printed. The reply is only logged, so the caller cannot tell whether
     * the NACK arrived, and the closing log line runs either way.
     */
    private void sendNackForZipFile(String filename, String errorDescription) {

        Log.v("etchetag", LOG_TAG + " / sendNackForZipFile - Sending nack for file " + filename);

        String postIdTrajet = HttpUtility.removeExtension(filename);

        // Send NACK to server
        Call<JsonStatusV3> call = restService.getDomatelRestPhoneApi().postNackZip(postIdTrajet, errorDescription);
        try {
            Response<JsonStatusV3> response = call.execute();
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    JsonStatusV3 jsonNack = response.body();
                    Log.v("etchetag", LOG_TAG + " / sendNackForZipFile - nack send for file " + filename + " - Response json : " + jsonNack.toString());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.v("etchetag", LOG_TAG + " / sendNackForZipFile - nack send for file " + filename);
    }

    /**
     * Returns true only for a successful HTTP reply with a non-null body whose status is OK. An
     * IOException, an HTTP error or a null body all lead to the "jsonStatus is Null" log and
     * false. A KO status logs the server's message and returns false.
     */
    private boolean sendAckForZipFile(String filename) {

        Log.v("etchetag", LOG_TAG + " / sendAckForZipFile - Sending ack for file " + filename);

        String postIdTrajet = HttpUtility.removeExtension(filename);

        // Send ACK to server
        Call<JsonStatusV3> call = restService.getDomatelRestPhoneApi().postAckZip(postIdTrajet);
        JsonStatusV3 jsonAcksend = null;
        try {
            Response<JsonStatusV3> response = call.execute();
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    jsonAcksend = response.body();
                    Log.v("etchetag", LOG_TAG + " / sendAckForZipFile - Ack for file " + filename + " sended. Response json received : " + jsonAcksend);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // jsonAcksend stays null unless the reply was successful and had a body, so this one check
        // covers every network and HTTP failure.
        if (jsonAcksend != null) {
            // json possibly received
            if (jsonAcksend.isStatusOK()) {
                return true;
            } else {
                // json possibly received with "KO" status field
                String errorMessage = jsonAcksend.getMessage();
                Log.e("etchetag", LOG_TAG + " / sendAckForZipFile - Server send KO for ack of file "  + "'" + filename + "' : " + errorMessage);
                return false;
            }
        } else {
            // json not received
            String errorMessage = "jsonStatus is Null";
            Log.e("etchetag", LOG_TAG + " / sendAckForZipFile - Server send KO for ack of file "  + "'" + filename + "' : " + errorMessage);
            return false;
        }
    }

}
