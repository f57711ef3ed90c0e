/*
 * Uploads locally stored constante values to a client care-file web service as a background job.
 * doInBackground records the job's execution time, then connect() loads the agency's credentials
 * for the current service code and authenticates, and sendConstantes() posts each pending value
 * with the resulting bearer token. connect() must run first, because sendConstantes() and the URL
 * builders read the token, client URL and care-file type that it stores in fields. When the stored
 * client URL does not yield a token, a replacement is fetched from the technical base, saved for
 * the service code and tried once more. The job reports success only when authentication worked
 * and no values are left pending after the upload pass.
 */
package com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.obtabex.etchetag.Model.ClassAgence;
import com.obtabex.etchetag.Model.ClassAgenceDataSource;
import com.obtabex.etchetag.Model.ClassConstanteValeur;
import com.obtabex.etchetag.Model.ClassConstanteValeurDataSource;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassJobDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.ClassUsager;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Tasks.AsyncTaskRecuperationDossierInfirmier;
import com.obtabex.etchetag.Utils.HttpUtility;
import com.obtabex.etchetag.Utils.NetworkUtility;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class AsyncJobSendConstanteValue extends AsyncJob {
    private static final String LOG_TAG = AsyncJobSendConstanteValue.class.getSimpleName();

    /**
     * These paths are combined with urlClient in two different ways. The authentication path is
     * resolved as a relative URL. The constantes path is built by plain string concatenation
     * around the patient key.
     */
    private static final String SUB_URL_AUTHENTICATION = "rest/api/v1/authentifications";
    private static final String SUB_URL_DOSSIER = "rest/api/v1/clients";
    private static final String SUB_URL_DERNIER_CONSTANTES_VALEURS = "dossiers-soins/dernier/constantes";

    /**
     * Key read from the technical base's JSON reply to get the client URL; CLE_JSON_RETOURNE is
     * the integer id key expected in the reply to each posted value.
     */
    private static final String CLE_VALEUR = "valeur";
    private static final String CLE_JSON_RETOURNE = "idObjetCree";

    // Params du client
    private String codeClient;
    private String urlBaseTechnique;
    private String userBaseTechnique;
    private String passordBaseTechnique;
    private String userClient;
    private String passwordClient;
    private String urlClient;
    /**
     * Holds the whole response body of the authentication POST and is sent back as the Bearer
     * value. Null or empty means not authenticated, as isAuthentified checks.
     */
    private String authentificationJeton = null;
    /**
     * The value 0 enables the ArcadFiche id path in sendConstantes, but only when both the patient
     * and employee ids are present.
     */
    private int typeDossierSoins        = 0;
    /**
     * Reset to 0 before each post and set only from an UrlConnectionException, so it keeps an HTTP
     * error code only for the value being processed.
     */
    private int responseCode;
    private String errorMessage;

    public AsyncJobSendConstanteValue(Context vContext) {
        super(vContext);
    }

    @Override
    protected Boolean doInBackground(ClassJob... params) {

        mJobTypeString = "Send constante values";
        // Only the first job passed in is used; the rest of the varargs are ignored.
        mJob = params[0];

        Log.v("etchetag", LOG_TAG + " new execution " + mJobTypeString);

        // Update the last execution time right away, before postExecute
        ClassJobDataSource lJobDS = new ClassJobDataSource();
        // The last execution time is stored before any network work, so cancelled or failing runs
        // still count as executions.
        lJobDS.open();
        lJobDS.setLastExecutionTime(mJob.getJobType());
        lJobDS.close();

        if (isCancelled()) {
            return false;
        }

        // Short-circuit evaluation: when connect fails, no values are sent and the job returns
        // false.
        return connect() && sendConstantes();
    }

    /**
     * Reads the agency's care-file credentials and authenticates; also used by
     * AsyncTaskRecuperationDossierInfirmier. False with errorMessage set on failure.
     */
    public boolean connect() {
        // On récupère les paramètres du client
        Parameters myParameters = Parameters.getInstance();
        ClassAgenceDataSource myagencesource = new ClassAgenceDataSource();
        myagencesource.open();
        ClassAgence myagence = myagencesource.getAgenceByCodeService(myParameters.getCodeService());
        myagencesource.close();
        codeClient = myagence.getCodeClient();
        // The checks run in order and stop at the first failure, so errorMessage names only the
        // first missing credential.
        if (codeClient == null || codeClient.length() <= 0) {
            errorMessage = "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nCode client invalide.";
            return false;
        }
        userClient = myagence.getUserClient();
        if (userClient == null || userClient.length() <= 0) {
            errorMessage = "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nLogin client invalide.";
            return false;
        }
        passwordClient = myagence.getDecryptedPasswordClient();
        if (passwordClient == null || passwordClient.length() <= 0) {
            errorMessage = "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nPassword client invalide.";
            return false;
        }
        userBaseTechnique = myagence.getUserBaseTechnique();
        if (userBaseTechnique == null || userBaseTechnique.length() <= 0) {
            errorMessage = "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nLogin base technique invalide.";
            return false;
        }
        passordBaseTechnique = myagence.getDecryptedPasswordBaseTechnique();
        if (passordBaseTechnique == null || passordBaseTechnique.length() <= 0) {
            errorMessage = "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nPassword base technique invalide.";
            return false;
        }
        typeDossierSoins = myagence.getTypeDossierSoins();
        Log.e("getTypeDossierSoins", "===" + typeDossierSoins);
        // Neither URL is validated here. checkUrlClient decides whether urlClient is usable before
        // each authentication attempt.
        urlBaseTechnique = myagence.getUrlBaseTechnique();
        urlClient = myagence.getUrlClient();

        if (!NetworkUtility.isOnline(mContext)) {
            errorMessage = "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nPas de r\u00e9seau.";
            return false;
        }

        if (checkUrlClient()) {
            authentification();
        }

        // Fallback when the first attempt gave no token or urlClient was unusable. If
        // retrieveUrlToUse fails, urlClient keeps its previous value. When that old value is still
        // a valid URL, it is saved again and authentication is retried with it.
        if (!isAuthentified()) {
            retrieveUrlToUse();
            if (checkUrlClient()) {
                myagencesource = new ClassAgenceDataSource();
                myagencesource.open();
                myagencesource.updateUrlClientForCodeService(myParameters.getCodeService(), urlClient);
                myagencesource.close();
                authentification();
            }
        }

        if (isCancelled()) {
            return false;
        }

        if (!isAuthentified()) {
            errorMessage = "R\u00e9cup\u00e9ration du dossier infirmier impossible. Authentification \u00e9chou\u00e9e.";
            return false;
        }

        return true;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getUrlClient() {
        return urlClient;
    }

    public String getAuthentificationJeton() {
        return authentificationJeton;
    }

    public int getTypeDossierSoins() {
        return typeDossierSoins;
    }

    @Override
    protected void onPostExecute(final Boolean result) {

        super.onPostExecute(result);

        // sendConstantes never sets errorMessage, so only connect failures get this log line.
        if (!TextUtils.isEmpty(errorMessage) && !result) {
            Log.e("etchetag", " Send constante failed :" + errorMessage);
        }

    }

    private boolean sendConstantes() {
        Parameters myParametres = Parameters.getInstance();
        String cleSalarie = myParametres.getIdentifier();
        // Declared outside the loop and looked up only for patients that have an ArcadFiche id. A
        // stale value from an earlier patient has no effect, because bCheckArcadFiche also needs
        // the current patient's id.
        String idSalarieArcadFiche = "";
        boolean needReschedule = false;

        // open dataSources
        ClassConstanteValeurDataSource lConstanteValueDS = new ClassConstanteValeurDataSource();
        lConstanteValueDS.open();

        List<ClassConstanteValeur> lListToSend = lConstanteValueDS.getConstantesValuesToSend();

        //process data
        for (ClassConstanteValeur iValue : lListToSend) {

            if (isCancelled()) {
                lConstanteValueDS.close();
                return false;
            }

            String iJsonString;
            JSONObject iData;
            Map<String, String> iHeader;
            boolean iSendOk = false;
            String idUsagerArcadFiche;

            // Stop when a constante value has no cleUsager
            if (TextUtils.isEmpty(iValue.getCleUsager())) {
                // This is a break, not a continue: values after the first one without a patient
                // key are not sent in this run. They stay pending and make the job return false.
                break;
            }


            //On récuepre le l'id Usager par la clé Usager
            ClassUsagerDataSource myusource = new ClassUsagerDataSource();
            myusource.open();

            ClassUsager myu = myusource.getUsagerByCleUsager(iValue.getCleUsager());

            myusource.close();


            idUsagerArcadFiche = myu.getIdArcadFiche();

            Log.v("etcehtag", LOG_TAG + " / idUsagerArcadFiche  " + idUsagerArcadFiche);

            // A length greater than one is required, so a one-character id is treated like a
            // missing one.
            if (idUsagerArcadFiche != null && idUsagerArcadFiche.length() > 1) {
                ClassSalarieDataSource dataSourceSalarie = new ClassSalarieDataSource();
                dataSourceSalarie.open();
                ClassSalarie salarie = dataSourceSalarie.getSalarieByCle(myParametres.getIdentifier());
                dataSourceSalarie.close();
                idSalarieArcadFiche = salarie.getIdArcadFiche();

                Log.v("etcehtag", LOG_TAG + " / idSalarieArcadFiche  " + idSalarieArcadFiche);
            }

            iHeader = new HashMap<>();
            iHeader.put("Authorization", "Bearer " + authentificationJeton);
            iHeader.put("Content-Type", "application/json");


            boolean bCheckArcadFiche = true;
            // True only when both the employee and patient ArcadFiche ids are longer than one
            // character.
            if (idSalarieArcadFiche != null && idSalarieArcadFiche.length() > 1 && idUsagerArcadFiche != null && idUsagerArcadFiche.length() > 1) {
                bCheckArcadFiche = true;
            } else {
                bCheckArcadFiche = false;
            }


            try {
                iData = iValue.getJsonObject();
                // With both ids present and typeDossierSoins 0, the value is posted under the
                // patient's ArcadFiche id with the employee's ArcadFiche id. Otherwise the local
                // patient key and the Parameters identifier are used.
                if (bCheckArcadFiche == true && typeDossierSoins == 0) {
                    iData.put("idSalarie", idSalarieArcadFiche);
                } else {
                    iData.put("idSalarie", cleSalarie);
                }
            } catch (Exception e) {
                Log.e("etchetag", " Constante JsonObject failed. " + e);
                // A value whose JSON cannot be built is skipped without touching its send counter.
                iData = null;
            }
            // send data to webservice
            if (iData != null) {

                // -1 marks "no id returned". Any exception, including a reply without an integer
                // idObjetCree, leaves it unchanged and the send counts as failed.
                int idValeur = -1;
                responseCode = 0;
                try {

                    if (bCheckArcadFiche && typeDossierSoins == 0) {
                        Log.v("etchetag", " url " + getUrlAddConstante(idUsagerArcadFiche) + " " + iData);
                        // ajout constante
                        iJsonString = HttpUtility.getStringFromUrlWithHeaderAndPostJsonObject(getUrlAddConstante(idUsagerArcadFiche), iHeader, iData);
                    } else {
                        Log.v("etchetag", " url " + getUrlAddConstante(iValue.getCleUsager()) + " " + iData);
                        // ajout constante
                        iJsonString = HttpUtility.getStringFromUrlWithHeaderAndPostJsonObject(getUrlAddConstante(iValue.getCleUsager()), iHeader, iData);
                    }



                    JSONObject iJsonResult = new JSONObject(iJsonString);
                    idValeur = iJsonResult.getInt(CLE_JSON_RETOURNE);

                } catch (HttpUtility.UrlConnectionException e) {
                    Log.e("etchetag", " Send constante connection failed " + e.getCode());
                    responseCode = e.getCode();
                    iSendOk = false;
                } catch (Exception e) {
                    Log.e("etchetag", " Send constante failed " + e);
                    iSendOk = false;
                }

                // A response code equal to the SERVER_ERROR code shared with
                // AsyncTaskRecuperationDossierInfirmier removes the value locally instead of
                // retrying it.
                if (responseCode == AsyncTaskRecuperationDossierInfirmier.ErrorCode.SERVER_ERROR.intValue) {
                    lConstanteValueDS.delete(iValue);
                } else {
                    // A send counts as done only when the server returned an id and the local row
                    // was updated with it. iSendOk mirrors that update's result.
                    if (idValeur >= 0) {
                        iValue.setIdValeur(idValeur);
                        iSendOk = lConstanteValueDS.updateIdValeur(iValue);
                    }

                    // update ConstanteValue
                    if (iSendOk) {
                        Log.v("etchetag", " ConstanteValue " + iValue.getId() + " sent");
                    } else {
                        // Every other failure, including a non-JSON reply or a non-server HTTP
                        // error, increments the value's send counter and keeps it stored.
                        boolean updateNbSendOk = lConstanteValueDS.increaseSendNb(iValue);
                        Log.e("etchetag", " ConstanteValue " + iValue.getId() + " not sent, update :" + updateNbSendOk);
                    }
                }

            }
        }

        // check if we need to reschedule the job
        List<ClassConstanteValeur> lListToSend2 = lConstanteValueDS.getConstantesValuesToSend();
        if (lListToSend2.size() > 0) {
            needReschedule = true;
        }

        // close data source
        lConstanteValueDS.close();

        return !needReschedule;
    }

    /**
     *  Recuperation de l'url a utiliser pour toutes les actions
     *
     */
    private void retrieveUrlToUse() {
        Log.v("etcehtag", LOG_TAG + " / retrieveUrlToUse");

        String url;
        try {
            // urlBaseTechnique is a format pattern, and codeClient fills its placeholder. A null
            // or malformed pattern returns early and leaves urlClient unchanged.
            url = String.format(Locale.FRANCE, urlBaseTechnique, codeClient);
        } catch (Exception e) {
            Log.e("etcehtag", LOG_TAG + " / retrieveUrlToUse: No way to format url - " + e.getMessage());
            return;
        }

        String jsonRetour;
        try {
            Map<String, String> getData = new HashMap<>();
            // The technical base uses its own Basic credentials, separate from the client login
            // used in authentification.
            getData.put("Authorization", "Basic " + HttpUtility.getAuthorizationUserPasswordEncoded(userBaseTechnique, passordBaseTechnique));
            getData.put("Accept", "application/json");
            jsonRetour = HttpUtility.getStringFromUrlWithHeader(url, getData);
        } catch (MalformedURLException mue) {
            Log.e("etcehtag", LOG_TAG + " / retrieveUrlToUse: Bad url format - " + mue.getMessage());
            return;
        } catch (IOException ioe) {
            Log.e("etcehtag", LOG_TAG + " / retrieveUrlToUse: IO exception - " + ioe.getMessage());
            return;
        } catch (Exception e) {
            Log.e("etcehtag", LOG_TAG + " / retrieveUrlToUse: Exception - " + e.getMessage());
            return;
        }

        // On a null reply or JSON without a "valeur" string, urlClient keeps its previous value,
        // and connect may retry with it.
        if (jsonRetour != null) {
            Log.v("etchetag", LOG_TAG + " / retrieveUrlToUse: " + jsonRetour);
            try {
                urlClient = (new JSONObject(jsonRetour)).getString(CLE_VALEUR);
            } catch (Exception e) {
                Log.e("etcehtag", LOG_TAG + " / retrieveUrlToUse: JSON not well formed - " + e.getMessage());
                return;
            }
        }
        Log.v("etcehtag", LOG_TAG + " / retrieveUrlToUse result: " + urlClient);
        return;
    }

    public boolean isAuthentified() {
        return (authentificationJeton != null && authentificationJeton.length() > 0);
    }

    private boolean checkUrlClient() {
        // A URL passes when it is non-empty and java.net.URL can parse it. This checks syntax and
        // a known protocol only; no connection is made.
        if (urlClient == null || urlClient.length() <= 0) {
            return false;
        }
        try {
            URL temp = new URL(urlClient);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    private void authentification() {
        Log.v("etcehtag", LOG_TAG + " / authentication");

        try {

            Map<String, String> header = new HashMap<>();
            String authorizationUserPassword = HttpUtility.getAuthorizationUserPasswordEncoded(userClient, passwordClient);
            header.put("Authorization", "Basic " + authorizationUserPassword);
            // The client code is sent as the tenant header alongside the client's Basic
            // credentials.
            header.put("X-Tenant", codeClient);
            header.put("Content-Length", "0");

            // The POST carries no form fields, which matches the explicit Content-Length of 0.
            Map<String, String> postData = new HashMap<>();

            if (isCancelled()) {
                return;
            }

            // The raw response string becomes the token. Any exception in this block clears it, so
            // isAuthentified reports false after a failed attempt.
            authentificationJeton = HttpUtility.getStringFromUrlWithHeaderAndPostData(getUrlDossierInfirmierAuthenticationString(), header, postData);

            if (isCancelled()) {
                return;
            }

        } catch (HttpUtility.UrlConnectionException e) {
            authentificationJeton = null;
            Log.e("etchetag", LOG_TAG + " / authentication error message: " + e.getMessage());
            Log.e("etchetag", LOG_TAG + " / authentication error toString: " + e);
        } catch (IOException ioe) {
            authentificationJeton = null;
            Log.e("etchetag", LOG_TAG + " / authentication error message: " + ioe.getMessage());
            Log.e("etchetag", LOG_TAG + " / authentication error toString: " + ioe);
            return;
        } catch (Exception e) {
            authentificationJeton = null;
            Log.e("etchetag", LOG_TAG + " / authentication error: " + e.getMessage());
            return;
        }
        Log.v("etcehtag", LOG_TAG + " / authentication ok: " + isAuthentified());
    }


    /**
     * Uses relative URL resolution: the authentication path replaces the last segment of
     * urlClient's path unless urlClient ends with a slash. Returns an empty string on a null or
     * malformed base.
     */
    private String getUrlDossierInfirmierAuthenticationString() {
        if (urlClient == null) {
            return "";
        }
        try {
            URL myUrlClient = new URL(urlClient);
            URL myUrlServer = new URL(myUrlClient, SUB_URL_AUTHENTICATION);
            return myUrlServer.toString();
        } catch (Exception e) {
            return "";
        }
    }

    @NonNull
    private String getUrlAddConstante(@NonNull String vCleUsager) {
        if (urlClient == null) {
            return "";
        }
        try {
            URL myUrlClient = new URL(urlClient);
            return myUrlClient + SUB_URL_DOSSIER + "/" + vCleUsager + "/" + SUB_URL_DERNIER_CONSTANTES_VALEURS;
        } catch (Exception e) {
            return "";
        }
    }
}
