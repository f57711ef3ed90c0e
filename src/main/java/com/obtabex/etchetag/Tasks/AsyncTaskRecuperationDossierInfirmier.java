/*
 * Fetches a user's latest care record from the agency web service in the background and stores it
 * locally. doInBackground checks the user, then authenticates through AsyncJobSendConstanteValue
 * to get the base URL, record type and bearer token. Next it runs the care-plan step and then the
 * constants step, each only if its set...Refresh flag was set before execute. Each step GETs a URL
 * from getUrlDossierUsager, parses the JSON, writes to the data sources and stamps the user's
 * refresh date. Failures go through setError, and onPostExecute hands the stored code and message
 * to the listener.
 */
package com.obtabex.etchetag.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtabex.etchetag.Model.ClassConstante;
import com.obtabex.etchetag.Model.ClassConstanteDataSource;
import com.obtabex.etchetag.Model.ClassConstanteValeur;
import com.obtabex.etchetag.Model.ClassConstanteValeurDataSource;
import com.obtabex.etchetag.Model.ClassPlanDeSoinDataSource;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.AsyncJobSendConstanteValue;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.HttpUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Récupère le dossier infirmier d'un usager (plan de soin html et/ou dernières valeurs des constantes)
 * sur le service web du dossier de soins de l'agence (urlClient), après la connexion de
 * AsyncJobSendConstanteValue. Les données reçues sont enregistrées dans la base, puis la date de
 * rafraîchissement de l'usager est mise à jour.
 */
public class AsyncTaskRecuperationDossierInfirmier extends AsyncTask<Void, Void, Boolean> {
    private static final String LOG_TAG = AsyncTaskRecuperationDossierInfirmier.class.getSimpleName();

    /**
     * The URL is urlClient + SUB_URL_DOSSIER + "/" + user id + "/" + one of the two paths below,
     * with no separator added after urlClient, so urlClient must end with a slash.
     */
    private static final String SUB_URL_DOSSIER = "rest/api/v1/clients";
    private static final String SUB_URL_DERNIER_DOSSIER = "dossiers-soins/dernier";
    private static final String SUB_URL_DERNIER_CONSTANTES_VALEURS = "dossiers-soins/dernier/constantes";

    /**
     * JSON keys: the care-plan HTML in the record object, and each constant's array of values.
     */
    private static final String CLE_COMMENTAIRE_INFIRMIER = "commentaireInfirmier";
    private static final String CLE_VALEURS_CONSTANTE = "valeurs";

    /**
     * Codes retournés au listener. intValue suit les codes HTTP quand l'erreur vient du service.
     */
    public enum ErrorCode {
        /**
         * Set by the local check on the user, before any network call.
         */
        PARAMETERS_ERROR(1),
        /**
         * Used for every connect() failure, whatever the service answered.
         */
        AUTHENTICATION_ERROR(401),
        /**
         * Default code; also used for empty or unparsable answers, which include request failures
         * that getWithToken turns into "".
         */
        SERVER_ERROR(500);

        public final int intValue;

        ErrorCode(int vIntValue) {
            intValue = vIntValue;
        }
    }

    /**
     * Called from onPostExecute on the main thread, once per completed run.
     */
    public interface OnRecuperationDossierInfirmierCompletedListener {
        void onTaskCompletedWithoutErrors();
        void onTaskCompletedWithErrors(ErrorCode responseCode, String errorMessage);
    }

    /**
     * Not final so the setter can replace or clear it; when null the result is dropped and errors
     * are not logged.
     */
    private OnRecuperationDossierInfirmierCompletedListener mListener;
    private final Context mContext;
    private final String cleUsager;
    private final Long idUsagerServeur;
    private final String idArcadFiche;

    /**
     * Both start false: a task run without calling a setter only authenticates and then reports
     * success.
     */
    private boolean needConstantesRefresh = false;
    private boolean needDossierInfirmierRefresh = false;

    /**
     * Set by doInBackground from the connection and read by getUrlDossierUsager and getWithToken,
     * so both must run after connect().
     */
    private String urlClient;
    private int typeDossierSoins = 0;
    private String authentificationJeton = null;

    /**
     * setError sets this before every false return of the steps; the cancel checks return false
     * without touching it.
     */
    private ErrorCode errorCode = ErrorCode.SERVER_ERROR;
    private String errorMessage;

    public AsyncTaskRecuperationDossierInfirmier(Context vContext,
                                                 OnRecuperationDossierInfirmierCompletedListener vListener,
                                                 String vCleUsager,
                                                 Long vIdUsagerServeur,
                                                 String vIdArcadFiche) {
        mContext = (vContext == null) ? null : vContext.getApplicationContext();
        mListener = vListener;
        cleUsager = vCleUsager;
        idUsagerServeur = vIdUsagerServeur;
        idArcadFiche = vIdArcadFiche;
    }

    public void setOnRecuperationDossierInfirmierCompletedListener(@Nullable OnRecuperationDossierInfirmierCompletedListener vListener) {
        mListener = vListener;
    }

    public void setNeedConstantesRefresh(boolean vNeedConstantesRefresh) {
        needConstantesRefresh = vNeedConstantesRefresh;
    }

    public void setNeedDossierInfirmierRefresh(boolean vNeedDossierInfirmierRefresh) {
        needDossierInfirmierRefresh = vNeedDossierInfirmierRefresh;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Log.v("etchetag", LOG_TAG + " / doInBackground");

        // Example: an empty key, or an id of null or 0, stops here before any network call.
        if (TextUtils.isEmpty(cleUsager) || idUsagerServeur == null || idUsagerServeur <= 0) {
            return setError(ErrorCode.PARAMETERS_ERROR, "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nUsager invalide.");
        }

        // Paramètres du client et authentification, comme pour l'envoi des constantes
        AsyncJobSendConstanteValue connexion = new AsyncJobSendConstanteValue(mContext);
        // connect() runs on this background thread, and its own message is passed on.
        if (!connexion.connect()) {
            return setError(ErrorCode.AUTHENTICATION_ERROR, connexion.getErrorMessage());
        }
        urlClient = connexion.getUrlClient();
        typeDossierSoins = connexion.getTypeDossierSoins();
        authentificationJeton = connexion.getAuthentificationJeton();

        // Cancel checks sit between steps, so a cancel stops before the next request but does not
        // interrupt one already running.
        if (isCancelled()) {
            return false;
        }

        // The care plan comes first; if it fails, the constants are not fetched and neither
        // refresh date is changed.
        if (needDossierInfirmierRefresh && !retrieveDossierInfirmier()) {
            return false;
        }

        if (isCancelled()) {
            return false;
        }

        if (needConstantesRefresh && !retrieveConstantes()) {
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (mListener == null) {
            return;
        }
        if (result) {
            mListener.onTaskCompletedWithoutErrors();
        } else {
            Log.e("etchetag", LOG_TAG + " / " + errorMessage);
            mListener.onTaskCompletedWithErrors(errorCode, errorMessage);
        }
    }

    /**
     * Returns false so callers can write return setError(...) in one statement.
     */
    private boolean setError(@NonNull ErrorCode vErrorCode, String vMessage) {
        errorCode = vErrorCode;
        errorMessage = vMessage;
        return false;
    }

    /**
     * Plan de soin (html) du dernier dossier de soins de l'usager, enregistré chiffré avec la clé
     * usager, puis date de mise à jour du commentaire infirmier.
     */
    private boolean retrieveDossierInfirmier() {
        // An empty answer also covers a bad base URL or a failed request, since both helpers
        // return "".
        String jsonRetour = getWithToken(getUrlDossierUsager(SUB_URL_DERNIER_DOSSIER));
        if (TextUtils.isEmpty(jsonRetour)) {
            return setError(ErrorCode.SERVER_ERROR, "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nR\u00e9ponse du serveur vide.");
        }

        String htmlPlanDeSoin;
        try {
            JSONObject jsonDossier = new JSONObject(jsonRetour);
            // isNull is true both for a missing key and for JSON null, so either gives a null
            // plan.
            htmlPlanDeSoin = jsonDossier.isNull(CLE_COMMENTAIRE_INFIRMIER) ? null : jsonDossier.getString(CLE_COMMENTAIRE_INFIRMIER);
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / retrieveDossierInfirmier: JSON not well formed - " + e.getMessage());
            return setError(ErrorCode.SERVER_ERROR, "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nR\u00e9ponse du serveur invalide.");
        }

        // With no plan, the stored plan is left alone but the refresh date below is still updated.
        if (!TextUtils.isEmpty(htmlPlanDeSoin)) {
            ClassPlanDeSoinDataSource planDeSoinDataSource = new ClassPlanDeSoinDataSource();
            planDeSoinDataSource.open();
            // The HTML is encrypted with cleUsager as the key before it is stored.
            planDeSoinDataSource.insertOrUpdate(cleUsager, idUsagerServeur, StringUtility.aesEncryptData(cleUsager, htmlPlanDeSoin));
            planDeSoinDataSource.close();
        }

        ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
        usagerDataSource.open();
        usagerDataSource.setUsagerLastCommentaireInfirmerRefreshDate(idUsagerServeur, DateUtility.getNowTimestampMs());
        usagerDataSource.close();

        return true;
    }

    /**
     * Constantes du dernier dossier de soins : chaque constante porte la liste de ses dernières
     * valeurs. Les valeurs déjà connues du serveur sont remplacées ; celles qui restent à envoyer
     * sont gardées.
     */
    private boolean retrieveConstantes() {
        String jsonRetour = getWithToken(getUrlDossierUsager(SUB_URL_DERNIER_CONSTANTES_VALEURS));
        if (TextUtils.isEmpty(jsonRetour)) {
            return setError(ErrorCode.SERVER_ERROR, "R\u00e9cup\u00e9ration des constantes impossible.\nR\u00e9ponse du serveur vide.");
        }

        JSONArray jsonConstantes;
        try {
            // The answer must be a top-level array; an object fails here with SERVER_ERROR.
            jsonConstantes = new JSONArray(jsonRetour);
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / retrieveConstantes: JSON not well formed - " + e.getMessage());
            return setError(ErrorCode.SERVER_ERROR, "R\u00e9cup\u00e9ration des constantes impossible.\nR\u00e9ponse du serveur invalide.");
        }

        ClassConstanteDataSource constanteDataSource = new ClassConstanteDataSource();
        ClassConstanteValeurDataSource constanteValeurDataSource = new ClassConstanteValeurDataSource();
        constanteDataSource.open();
        constanteValeurDataSource.open();

        // Runs once, only after parsing succeeded, so a malformed answer leaves the stored values
        // as they were.
        constanteValeurDataSource.clearConstanteValeurForIdUsagerServeur(idUsagerServeur);

        for (int i = 0; i < jsonConstantes.length(); i++) {
            JSONObject iJsonConstante = jsonConstantes.optJSONObject(i);
            // Elements that getFromJson rejects are skipped together with their values.
            ClassConstante iConstante = ClassConstante.getFromJson(iJsonConstante);
            if (iConstante == null) {
                continue;
            }
            // The constant is stored even when it has no values array.
            constanteDataSource.insertOrReplace(iConstante);

            JSONArray iJsonValeurs = iJsonConstante.optJSONArray(CLE_VALEURS_CONSTANTE);
            if (iJsonValeurs == null) {
                continue;
            }
            for (int j = 0; j < iJsonValeurs.length(); j++) {
                JSONObject jJsonValeur = iJsonValeurs.optJSONObject(j);
                if (jJsonValeur == null) {
                    continue;
                }
                // Each value is tied to its constant's id and gets cleUsager.
                ClassConstanteValeur jValeur = ClassConstanteValeur.getFromJson(jJsonValeur, cleUsager, iConstante.getId());
                if (jValeur == null) {
                    continue;
                }
                // Example: a value whose user id is missing or 0 takes this task's
                // idUsagerServeur.
                if (jValeur.getIdUsagerServeur() == null || jValeur.getIdUsagerServeur() <= 0) {
                    jValeur.setIdUsagerServeur(idUsagerServeur);
                }
                constanteValeurDataSource.insertOrReplace(jValeur);
            }
        }

        constanteValeurDataSource.close();
        constanteDataSource.close();

        ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
        usagerDataSource.open();
        // The date is stamped only after every constant has been processed.
        usagerDataSource.setUsagerLastConstantesRefreshDate(idUsagerServeur, DateUtility.getNowTimestampMs());
        usagerDataSource.close();

        return true;
    }

    private String getWithToken(String url) {
        if (TextUtils.isEmpty(url)) {
            // An empty URL gives "", which the caller reports as an empty server answer.
            return "";
        }
        Log.v("etchetag", LOG_TAG + " / GET " + url);
        try {
            Map<String, String> header = new HashMap<>();
            header.put("Authorization", "Bearer " + authentificationJeton);
            header.put("Accept", "application/json");
            // Any exception from the request is logged and turned into "", so callers see it as an
            // empty answer.
            return HttpUtility.getStringFromUrlWithHeader(url, header);
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / GET error: " + e.getMessage());
            return "";
        }
    }

    /**
     * L'usager est désigné par son id ArcadFiche quand le type de dossier de soins est 0 et que cet
     * id est renseigné, sinon par sa clé (même choix que AsyncJobSendConstanteValue).
     */
    private String getUrlDossierUsager(@NonNull String vSubUrl) {
        // Example: type 0 with idArcadFiche "12" uses "12"; type 0 with "5" (length 1) or any
        // other type uses cleUsager.
        String idUsager = (typeDossierSoins == 0 && idArcadFiche != null && idArcadFiche.length() > 1) ? idArcadFiche : cleUsager;
        try {
            // new URL only validates urlClient; a null or malformed value throws and gives "", and
            // the string form is then used as the prefix.
            URL myUrlClient = new URL(urlClient);
            return myUrlClient + SUB_URL_DOSSIER + "/" + idUsager + "/" + vSubUrl;
        } catch (Exception e) {
            return "";
        }
    }
}
