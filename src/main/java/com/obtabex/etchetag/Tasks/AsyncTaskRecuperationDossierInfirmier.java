package com.obtabex.etchetag.Tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtabex.etchetag.Model.ClassAgence;
import com.obtabex.etchetag.Model.ClassAgenceDataSource;
import com.obtabex.etchetag.Model.ClassConstante;
import com.obtabex.etchetag.Model.ClassConstanteDataSource;
import com.obtabex.etchetag.Model.ClassConstanteValeur;
import com.obtabex.etchetag.Model.ClassConstanteValeurDataSource;
import com.obtabex.etchetag.Model.ClassPlanDeSoinDataSource;
import com.obtabex.etchetag.Model.ClassUsagerDataSource;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.HttpUtility;
import com.obtabex.etchetag.Utils.NetworkUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * Récupère le dossier infirmier d'un usager (plan de soin html et/ou dernières valeurs des constantes)
 * sur le service web du dossier de soins de l'agence (urlClient), avec la même authentification que
 * AsyncJobSendConstanteValue. Les données reçues sont enregistrées dans la base, puis la date de
 * rafraîchissement de l'usager est mise à jour.
 */
public class AsyncTaskRecuperationDossierInfirmier extends AsyncTask<Void, Void, Boolean> {
    private static final String LOG_TAG = AsyncTaskRecuperationDossierInfirmier.class.getSimpleName();

    private static final String SUB_URL_AUTHENTICATION = "rest/api/v1/authentifications";
    private static final String SUB_URL_DOSSIER = "rest/api/v1/clients";
    private static final String SUB_URL_DERNIER_DOSSIER = "dossiers-soins/dernier";
    private static final String SUB_URL_DERNIER_CONSTANTES_VALEURS = "dossiers-soins/dernier/constantes";

    private static final String CLE_VALEUR = "valeur";
    private static final String CLE_COMMENTAIRE_INFIRMIER = "commentaireInfirmier";
    private static final String CLE_VALEURS_CONSTANTE = "valeurs";

    /**
     * Codes retournés au listener. intValue suit les codes HTTP quand l'erreur vient du service.
     */
    public enum ErrorCode {
        PARAMETERS_ERROR(1),
        NETWORK_ERROR(2),
        CANCELLED(3),
        AUTHENTICATION_ERROR(401),
        SERVER_ERROR(500);

        public final int intValue;

        ErrorCode(int vIntValue) {
            intValue = vIntValue;
        }
    }

    public interface OnRecuperationDossierInfirmierCompletedListener {
        void onTaskCompletedWithoutErrors();
        void onTaskCompletedWithErrors(ErrorCode responseCode, String errorMessage);
    }

    private OnRecuperationDossierInfirmierCompletedListener mListener;
    private final Context mContext;
    private final String cleUsager;
    private final Long idUsagerServeur;
    private final String idArcadFiche;

    private boolean needConstantesRefresh = false;
    private boolean needDossierInfirmierRefresh = false;

    // Params du client
    private String codeClient;
    private String urlBaseTechnique;
    private String userBaseTechnique;
    private String passordBaseTechnique;
    private String userClient;
    private String passwordClient;
    private String urlClient;
    private int typeDossierSoins = 0;
    private String authentificationJeton = null;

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

        if (TextUtils.isEmpty(cleUsager) || idUsagerServeur == null || idUsagerServeur <= 0) {
            return setError(ErrorCode.PARAMETERS_ERROR, "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nUsager invalide.");
        }

        // On récupère les paramètres du client
        Parameters myParameters = Parameters.getInstance();
        ClassAgenceDataSource myagencesource = new ClassAgenceDataSource();
        myagencesource.open();
        ClassAgence myagence = myagencesource.getAgenceByCodeService(myParameters.getCodeService());
        myagencesource.close();
        if (myagence == null) {
            return setError(ErrorCode.PARAMETERS_ERROR, "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nAgence inconnue.");
        }
        codeClient = myagence.getCodeClient();
        if (TextUtils.isEmpty(codeClient)) {
            return setError(ErrorCode.PARAMETERS_ERROR, "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nCode client invalide.");
        }
        userClient = myagence.getUserClient();
        if (TextUtils.isEmpty(userClient)) {
            return setError(ErrorCode.PARAMETERS_ERROR, "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nLogin client invalide.");
        }
        passwordClient = myagence.getDecryptedPasswordClient();
        if (TextUtils.isEmpty(passwordClient)) {
            return setError(ErrorCode.PARAMETERS_ERROR, "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nPassword client invalide.");
        }
        userBaseTechnique = myagence.getUserBaseTechnique();
        if (TextUtils.isEmpty(userBaseTechnique)) {
            return setError(ErrorCode.PARAMETERS_ERROR, "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nLogin base technique invalide.");
        }
        passordBaseTechnique = myagence.getDecryptedPasswordBaseTechnique();
        if (TextUtils.isEmpty(passordBaseTechnique)) {
            return setError(ErrorCode.PARAMETERS_ERROR, "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nPassword base technique invalide.");
        }
        typeDossierSoins = myagence.getTypeDossierSoins();
        urlBaseTechnique = myagence.getUrlBaseTechnique();
        urlClient = myagence.getUrlClient();

        if (mContext == null || !NetworkUtility.isOnline(mContext)) {
            return setError(ErrorCode.NETWORK_ERROR, "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nPas de r\u00e9seau.");
        }

        // L'url client enregistrée est essayée d'abord ; en cas d'échec, une nouvelle url est
        // demandée à la base technique, enregistrée pour le code service et essayée une fois.
        if (checkUrlClient()) {
            authentification();
        }

        if (!isAuthentified() && !isCancelled()) {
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
            return setError(ErrorCode.CANCELLED, "R\u00e9cup\u00e9ration du dossier infirmier annul\u00e9e.");
        }

        if (!isAuthentified()) {
            return setError(ErrorCode.AUTHENTICATION_ERROR, "R\u00e9cup\u00e9ration du dossier infirmier impossible. Authentification \u00e9chou\u00e9e.");
        }

        if (needDossierInfirmierRefresh && !retrieveDossierInfirmier()) {
            return false;
        }

        if (isCancelled()) {
            return setError(ErrorCode.CANCELLED, "R\u00e9cup\u00e9ration du dossier infirmier annul\u00e9e.");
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
        String jsonRetour = getWithToken(getUrlDossierUsager(SUB_URL_DERNIER_DOSSIER));
        if (TextUtils.isEmpty(jsonRetour)) {
            return setError(ErrorCode.SERVER_ERROR, "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nR\u00e9ponse du serveur vide.");
        }

        String htmlPlanDeSoin;
        try {
            JSONObject jsonDossier = new JSONObject(jsonRetour);
            htmlPlanDeSoin = jsonDossier.isNull(CLE_COMMENTAIRE_INFIRMIER) ? null : jsonDossier.getString(CLE_COMMENTAIRE_INFIRMIER);
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / retrieveDossierInfirmier: JSON not well formed - " + e.getMessage());
            return setError(ErrorCode.SERVER_ERROR, "R\u00e9cup\u00e9ration du dossier infirmier impossible.\nR\u00e9ponse du serveur invalide.");
        }

        if (!TextUtils.isEmpty(htmlPlanDeSoin)) {
            ClassPlanDeSoinDataSource planDeSoinDataSource = new ClassPlanDeSoinDataSource();
            planDeSoinDataSource.open();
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
            jsonConstantes = new JSONArray(jsonRetour);
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / retrieveConstantes: JSON not well formed - " + e.getMessage());
            return setError(ErrorCode.SERVER_ERROR, "R\u00e9cup\u00e9ration des constantes impossible.\nR\u00e9ponse du serveur invalide.");
        }

        ClassConstanteDataSource constanteDataSource = new ClassConstanteDataSource();
        ClassConstanteValeurDataSource constanteValeurDataSource = new ClassConstanteValeurDataSource();
        constanteDataSource.open();
        constanteValeurDataSource.open();

        constanteValeurDataSource.clearConstanteValeurForIdUsagerServeur(idUsagerServeur);

        for (int i = 0; i < jsonConstantes.length(); i++) {
            JSONObject iJsonConstante = jsonConstantes.optJSONObject(i);
            ClassConstante iConstante = ClassConstante.getFromJson(iJsonConstante);
            if (iConstante == null) {
                continue;
            }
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
                ClassConstanteValeur jValeur = ClassConstanteValeur.getFromJson(jJsonValeur, cleUsager, iConstante.getId());
                if (jValeur == null) {
                    continue;
                }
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
        usagerDataSource.setUsagerLastConstantesRefreshDate(idUsagerServeur, DateUtility.getNowTimestampMs());
        usagerDataSource.close();

        return true;
    }

    private String getWithToken(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        Log.v("etchetag", LOG_TAG + " / GET " + url);
        try {
            Map<String, String> header = new HashMap<>();
            header.put("Authorization", "Bearer " + authentificationJeton);
            header.put("Accept", "application/json");
            return HttpUtility.getStringFromUrlWithHeader(url, header);
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / GET error: " + e.getMessage());
            return "";
        }
    }

    /**
     *  Recuperation de l'url a utiliser pour toutes les actions
     */
    private void retrieveUrlToUse() {
        String url;
        try {
            url = String.format(Locale.FRANCE, urlBaseTechnique, codeClient);
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / retrieveUrlToUse: No way to format url - " + e.getMessage());
            return;
        }

        String jsonRetour;
        try {
            Map<String, String> getData = new HashMap<>();
            getData.put("Authorization", "Basic " + HttpUtility.getAuthorizationUserPasswordEncoded(userBaseTechnique, passordBaseTechnique));
            getData.put("Accept", "application/json");
            jsonRetour = HttpUtility.getStringFromUrlWithHeader(url, getData);
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / retrieveUrlToUse: Exception - " + e.getMessage());
            return;
        }

        if (!TextUtils.isEmpty(jsonRetour)) {
            try {
                urlClient = (new JSONObject(jsonRetour)).getString(CLE_VALEUR);
            } catch (Exception e) {
                Log.e("etchetag", LOG_TAG + " / retrieveUrlToUse: JSON not well formed - " + e.getMessage());
            }
        }
    }

    private boolean isAuthentified() {
        return (authentificationJeton != null && authentificationJeton.length() > 0);
    }

    private boolean checkUrlClient() {
        if (TextUtils.isEmpty(urlClient)) {
            return false;
        }
        try {
            new URL(urlClient);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Basic user/password du client, code client en X-Tenant, corps vide : la réponse est le jeton.
     */
    private void authentification() {
        try {
            Map<String, String> header = new HashMap<>();
            header.put("Authorization", "Basic " + HttpUtility.getAuthorizationUserPasswordEncoded(userClient, passwordClient));
            header.put("X-Tenant", codeClient);
            header.put("Content-Length", "0");

            if (isCancelled()) {
                return;
            }

            authentificationJeton = HttpUtility.getStringFromUrlWithHeaderAndPostData(getUrlAuthenticationString(), header, new HashMap<String, String>());
        } catch (Exception e) {
            authentificationJeton = null;
            Log.e("etchetag", LOG_TAG + " / authentication error: " + e.getMessage());
        }
    }

    private String getUrlAuthenticationString() {
        try {
            return new URL(new URL(urlClient), SUB_URL_AUTHENTICATION).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * L'usager est désigné par son id ArcadFiche quand le type de dossier de soins est 0 et que cet
     * id est renseigné, sinon par sa clé (même choix que AsyncJobSendConstanteValue).
     */
    private String getUrlDossierUsager(@NonNull String vSubUrl) {
        String idUsager = (typeDossierSoins == 0 && idArcadFiche != null && idArcadFiche.length() > 1) ? idArcadFiche : cleUsager;
        try {
            URL myUrlClient = new URL(urlClient);
            return myUrlClient + SUB_URL_DOSSIER + "/" + idUsager + "/" + vSubUrl;
        } catch (Exception e) {
            return "";
        }
    }
}
