/*
 * Holds one agency's settings and contact data as plain fields. getFromJson builds it from a
 * server JSON object, and getters read the values back. getFromJson checks each key with isNull,
 * turns integer flags into booleans by comparing them with 1, and maps the complement method
 * through MethodeGestionComplement.getFromInt. If any read throws, it returns null rather than a
 * partly filled object. The getters for codeService and the name, address and contact texts turn a
 * null field into an empty string, while the credential, code and URL getters return the raw
 * field. The two decrypting getters pass codeService and the stored value to
 * StringUtility.aesDecryptData.
 */
package com.obtabex.etchetag.Model;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.StringUtility;

import org.json.JSONObject;

/**
 * A mutable holder with only the default constructor. getFromJson is the only shown code that
 * fills many fields at once, and it never sets id.
 */
public class ClassAgence {
    /**
     * Resolves to the simple class name and is put in front of the message logged by getFromJson.
     * The log tag passed to Log.e is a fixed literal instead.
     */
    private static final String LOG_TAG = ClassAgence.class.getSimpleName();

    /**
     * These keys are read from the JSON object in getFromJson and must match the payload's key
     * names exactly. A misspelt key reads as absent and leaves its field at the default.
     */
    public static final String JSON_CLE_CODE_SERVICE = "codeService";
    public static final String JSON_CLE_IS_DOME = "isDome";
    public static final String JSON_CLE_URL_DOME = "urlDome";
    public static final String JSON_CLE_ACTIVATION_TACHES = "activation_taches";
    public static final String JSON_CLE_TIME_ZONE = "time_zone";
    public static final String JSON_CLE_TYPE_DOSSIER_SOINS = "typeDossierSoins";
    public static final String JSON_CLE_LAUNCHE_AT_HOME = "launch_at_home";
    public static final String JSON_CLE_MULTIPLE_FICHE_MISSION = "ficheMissionMultiple";
    public static final String JSON_CLE_NOM = "nom";
    public static final String JSON_CLE_METHODE_GESTION_COMPLEMENT = "methodeGestionComplement";
    public static final String JSON_CLE_COMPLEMENT_NOM = "complementNom";
    public static final String JSON_CLE_ADRESSE1 = "adresse1";
    public static final String JSON_CLE_ADRESSE2 = "adresse2";
    public static final String JSON_CLE_CODE_POSTAL = "codePostal";
    public static final String JSON_CLE_VILLE = "ville";
    public static final String JSON_CLE_TELEPHONE = "telephone";
    public static final String JSON_CLE_FAX = "fax";
    public static final String JSON_CLE_NOM_RESPONSABLE = "nomResponsable";
    public static final String JSON_CLE_MAIL = "mail";
    public static final String JSON_CLE_MAIL_COMM = "mailComm";
    public static final String JSON_CLE_USER_CLIENT = "userClient";
    public static final String JSON_CLE_PASSWORD_CLIENT = "passwordClient";
    public static final String JSON_CLE_USER_BASE_TECHNIQUE = "userBaseTechnique";
    public static final String JSON_CLE_PASSWORD_BASE_TECHNIQUE = "passwordBaseTechnique";
    public static final String JSON_CLE_CODE_CLIENT = "codeClient";
    public static final String JSON_CLE_URL_CLIENT = "urlClient";
    public static final String JSON_CLE_URL_BASE_TECHNIQUE = "urlBaseTechnique";

    /**
     * -1 marks an agence whose id was never set. getFromJson does not touch it, so a parsed object
     * keeps -1 until setId is called.
     */
    private long id = -1;
    /**
     * Text fields start null. The getters of codeService and the name, address, phone and mail
     * fields turn null into an empty string; the remaining getters return the field as it is.
     */
    private String codeService = null;
    private String nom = null;
    private String complementNom = null;
    private String adresse1 = null;
    private String adresse2 = null;
    private String codePostal = null;
    private String ville = null;
    private String telephone = null;
    private String fax = null;
    private String nomResponsable = null;
    private String mail = null;
    private String mailComm = null;
    private String userClient = null;
    private String passwordClient = null;
    private String userBaseTechnique = null;
    private String passwordBaseTechnique = null;
    private String codeClient = null;
    private String urlClient = null;
    private String urlBaseTechnique = null;
    /**
     * Defaults to true, so a payload without ficheMissionMultiple leaves this flag on, whereas the
     * other boolean flags default to false.
     */
    private boolean multipleFicheMission = true;
    private boolean isDome = false;
    /**
     * urlDome and timeZone start as empty strings, not null. Their setters accept null, and their
     * getters return the field unchanged.
     */
    private String urlDome = "";
    private boolean activationTaches = false;
    private String timeZone = "";
    private boolean launchAtHome = false;
    /**
     * Holds the raw integer from the payload; no range is checked.
     */
    private int typeDossierSoins = 0;

    /**
     * Five constants whose intValue equals their position, 0 to 4.
     */
    public enum MethodeGestionComplement {
        ZERO(0),
        ONE(1),
        TWO(2),
        THREE(3),
        FOUR(4);

        public final int intValue;

        /**
         * The Integer parameter is unboxed when assigned, so passing null throws a
         * NullPointerException.
         */
        MethodeGestionComplement(Integer val){
            intValue = val;
        }

        /**
         * Maps 0 to 4 to the matching constant and any other value to ONE, not ZERO; for example,
         * 7 and -1 both give ONE. A null argument throws when the switch unboxes it.
         */
        public static MethodeGestionComplement getFromInt(Integer val){
            switch (val){
                case 0: return ZERO;
                case 1: return ONE;
                case 2: return TWO;
                case 3: return THREE;
                case 4: return FOUR;
                default: return ONE;
            }
        };
    }
    /**
     * Has no initializer, so it stays null unless set. getFromJson sets it only when
     * methodeGestionComplement is present and not null.
     */
    private MethodeGestionComplement methodeGestionComplement;


    /**
     * Returns null for a null argument, or when any read throws, for example getInt on a value
     * that is not a number. The catch drops the half-filled object, so callers get either a full
     * parse or null, never a partial agence.
     */
    @Nullable
    public static ClassAgence getFromJson(JSONObject json_data){

        if(json_data == null)
            return null;

        ClassAgence agence = null;
        try {
            agence = new ClassAgence();

            // Text values are gathered into locals and assigned together after all reads succeed.
            // Since any exception sets agence to null anyway, this batch order does not change the
            // result.
            String codeService = null;
            String nom = null;
            String complementNom = null;
            String adresse1 = null;
            String adresse2 = null;
            String codePostal = null;
            String ville = null;
            String telephone = null;
            String fax = null;
            String nomResponsable = null;
            String mail = null;
            String mailComm = null;
            String userClient = null;
            String passwordClient = null;
            String userBaseTechnique = null;
            String passwordBaseTechnique = null;
            String codeClient = null;
            String urlClient = null;
            String urlBaseTechnique = null;

            // isNull is true both for a missing key and for a JSON null, so either case leaves the
            // local at null.
            if(!json_data.isNull(JSON_CLE_CODE_SERVICE))
                codeService = json_data.getString(JSON_CLE_CODE_SERVICE);
            if(!json_data.isNull(JSON_CLE_NOM))
                nom = json_data.getString(JSON_CLE_NOM);
            if(!json_data.isNull(JSON_CLE_COMPLEMENT_NOM))
                complementNom = json_data.getString(JSON_CLE_COMPLEMENT_NOM);
            if(!json_data.isNull(JSON_CLE_ADRESSE1))
                adresse1 = json_data.getString(JSON_CLE_ADRESSE1);
            if(!json_data.isNull(JSON_CLE_ADRESSE2))
                adresse2 = json_data.getString(JSON_CLE_ADRESSE2);
            if(!json_data.isNull(JSON_CLE_CODE_POSTAL))
                codePostal = json_data.getString(JSON_CLE_CODE_POSTAL);
            if(!json_data.isNull(JSON_CLE_VILLE))
                ville = json_data.getString(JSON_CLE_VILLE);
            if(!json_data.isNull(JSON_CLE_TELEPHONE))
                telephone = json_data.getString(JSON_CLE_TELEPHONE);
            if(!json_data.isNull(JSON_CLE_FAX))
                fax = json_data.getString(JSON_CLE_FAX);
            if(!json_data.isNull(JSON_CLE_NOM_RESPONSABLE))
                nomResponsable = json_data.getString(JSON_CLE_NOM_RESPONSABLE);
            if(!json_data.isNull(JSON_CLE_MAIL))
                mail = json_data.getString(JSON_CLE_MAIL);
            if(!json_data.isNull(JSON_CLE_MAIL_COMM))
                mailComm = json_data.getString(JSON_CLE_MAIL_COMM);
            if(!json_data.isNull(JSON_CLE_USER_CLIENT))
                userClient = json_data.getString(JSON_CLE_USER_CLIENT);
            if(!json_data.isNull(JSON_CLE_PASSWORD_CLIENT))
                passwordClient = json_data.getString(JSON_CLE_PASSWORD_CLIENT);
            if(!json_data.isNull(JSON_CLE_USER_BASE_TECHNIQUE))
                userBaseTechnique = json_data.getString(JSON_CLE_USER_BASE_TECHNIQUE);
            if(!json_data.isNull(JSON_CLE_PASSWORD_BASE_TECHNIQUE))
                passwordBaseTechnique = json_data.getString(JSON_CLE_PASSWORD_BASE_TECHNIQUE);
            if(!json_data.isNull(JSON_CLE_CODE_CLIENT))
                codeClient = json_data.getString(JSON_CLE_CODE_CLIENT);
            if(!json_data.isNull(JSON_CLE_URL_CLIENT))
                urlClient = json_data.getString(JSON_CLE_URL_CLIENT);
            if(!json_data.isNull(JSON_CLE_URL_BASE_TECHNIQUE))
                urlBaseTechnique = json_data.getString(JSON_CLE_URL_BASE_TECHNIQUE);
            // getFromInt maps an out-of-range integer to ONE rather than rejecting it.
            if(!json_data.isNull(JSON_CLE_METHODE_GESTION_COMPLEMENT))
                agence.setMethodeGestionComplement(MethodeGestionComplement.getFromInt(json_data.getInt(JSON_CLE_METHODE_GESTION_COMPLEMENT)));
            // Flags arrive as integers: only 1 gives true, so 0, 2 or -1 all give false. An absent
            // key keeps the field default, which is true for this flag and false for the others.
            if(!json_data.isNull(JSON_CLE_MULTIPLE_FICHE_MISSION))
                agence.setMultipleFicheMission(json_data.getInt(JSON_CLE_MULTIPLE_FICHE_MISSION) == 1);
            if(!json_data.isNull(JSON_CLE_IS_DOME))
                agence.setDome(json_data.getInt(JSON_CLE_IS_DOME) == 1);
            if(!json_data.isNull(JSON_CLE_URL_DOME))
                agence.setUrlDome(json_data.getString(JSON_CLE_URL_DOME));
            if(!json_data.isNull(JSON_CLE_ACTIVATION_TACHES))
                agence.setActivationTaches(json_data.getInt(JSON_CLE_ACTIVATION_TACHES) == 1);
            // Only a present, non-null value replaces the empty-string default of timeZone.
            if(json_data.has(JSON_CLE_TIME_ZONE) && !json_data.isNull(JSON_CLE_TIME_ZONE))
                agence.setTimeZone(json_data.getString(JSON_CLE_TIME_ZONE));
            if(!json_data.isNull(JSON_CLE_LAUNCHE_AT_HOME))
                agence.setLaunchAtHome(json_data.getInt(JSON_CLE_LAUNCHE_AT_HOME) == 1);
            // Copied as it is, with no range check.
            if(!json_data.isNull(JSON_CLE_TYPE_DOSSIER_SOINS))
                agence.setTypeDossierSoins(json_data.getInt(JSON_CLE_TYPE_DOSSIER_SOINS));

            // A key that was absent or null writes null here, so the field ends up null, just as
            // if the setter had not been called.
            agence.setCodeService(codeService);
            agence.setNom(nom);
            agence.setComplementNom(complementNom);
            agence.setAdresse1(adresse1);
            agence.setAdresse2(adresse2);
            agence.setCodePostal(codePostal);
            agence.setVille(ville);
            agence.setTelephone(telephone);
            agence.setFax(fax);
            agence.setNomResponsable(nomResponsable);
            agence.setMail(mail);
            agence.setMailComm(mailComm);
            agence.setUserClient(userClient);
            agence.setPasswordClient(passwordClient);
            agence.setUserBaseTechnique(userBaseTechnique);
            agence.setPasswordBaseTechnique(passwordBaseTechnique);
            agence.setCodeClient(codeClient);
            agence.setUrlClient(urlClient);
            agence.setUrlBaseTechnique(urlBaseTechnique);
        }
        catch (Exception e){
            agence = null;
            // Only the exception message is logged, not the payload. The method then returns the
            // null set just above.
            Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
        }
        return agence;
    }

    public long getId() {
        return id;
    }

    public void setId(long newId) {
        this.id = newId;
    }

    /**
     * Not annotated NonNull, yet it never returns null: a null field yields an empty string.
     */
    public String getCodeService() {
        if(this.codeService == null)
            return "";
        else
            return this.codeService;
    }

    public void setCodeService(String newCodeService) {
        this.codeService = newCodeService;
    }

    @NonNull
    public String getNom() {
        if(this.nom == null)
            return "";
        else
            return this.nom;
    }

    public void setNom(String newNom) {
        this.nom = newNom;
    }

    @NonNull
    public String getComplementNom() {
        if(this.complementNom == null)
            return "";
        else
            return this.complementNom;
    }

    public void setComplementNom(String newComplementNom) {
        this.complementNom = newComplementNom;
    }

    @NonNull
    public String getAdresse1() {
        if(this.adresse1 == null)
            return "";
        else
            return this.adresse1;
    }

    public void setAdresse1(String newAdresse1) {
        this.adresse1 = newAdresse1;
    }

    @NonNull
    public String getAdresse2() {
        if(this.adresse2 == null)
            return "";
        else
            return this.adresse2;
    }

    public void setAdresse2(String newAdresse2) {
        this.adresse2 = newAdresse2;
    }

    @NonNull
    public String getCodePostal() {
        if(this.codePostal == null)
            return "";
        else
            return this.codePostal;
    }

    public void setCodePostal(String newCodePostal) {
        this.codePostal = newCodePostal;
    }

    @NonNull
    public String getVille() {
        if(this.ville == null)
            return "";
        else
            return this.ville;
    }

    public void setVille(String newVille) {
        this.ville = newVille;
    }

    @NonNull
    public String getTelephone() {
        if(this.telephone == null)
            return "";
        else
            return this.telephone;
    }

    public void setTelephone(String newTelephone) {
        this.telephone = newTelephone;
    }

    @NonNull
    public String getFax() {
        if(this.fax == null)
            return "";
        else
            return this.fax;
    }

    public void setFax(String newFax) {
        this.fax = newFax;
    }

    @NonNull
    public String getNomResponsable() {
        if(this.nomResponsable == null)
            return "";
        else
            return this.nomResponsable;
    }

    public void setNomResponsable(String newNomResponsable) {
        this.nomResponsable = newNomResponsable;
    }

    @NonNull
    public String getMail() {
        if(this.mail == null)
            return "";
        else
            return this.mail;
    }

    public void setMail(String newMail) {
        this.mail = newMail;
    }

    @NonNull
    public String getMailComm() {
        if(this.mailComm == null)
            return "";
        else
            return this.mailComm;
    }

    public void setMailComm(String newMailComm) {
        this.mailComm = newMailComm;
    }


    /**
     * A part counts only when it is non-null and non-empty. With nom "Paris" and complementNom
     * "Nord" the result is "Paris - Nord"; with nom empty it is just "Nord"; with both missing it
     * is an empty string. It reads the fields directly, not through the getters.
     */
    @NonNull
    public String getNomComplet(){
        boolean nomValide = this.nom != null && this.nom.length() > 0;
        boolean complementNomValide = this.complementNom != null && this.complementNom.length() > 0;

        if(nomValide && complementNomValide){
            return this.nom + " - " + this.complementNom;
        }
        else if(nomValide) {
            return this.nom;
        }
        else if(complementNomValide){
            return this.complementNom;
        }
        return "";
    }

    /**
     * Follows the same pattern as getNomComplet but joins with a single space. For example,
     * adresse1 "1 rue" and adresse2 "bat B" give "1 rue bat B", and if only adresse2 is set, it
     * alone is returned.
     */
    @NonNull
    public String getAdresseComplete(){
        boolean adresse1Valide = this.adresse1 != null && this.adresse1.length() > 0;
        boolean adresse2Valide = this.adresse2 != null && this.adresse2.length() > 0;

        if(adresse1Valide && adresse2Valide){
            return this.adresse1 + " " + this.adresse2;
        }
        else if(adresse1Valide) {
            return this.adresse1;
        }
        else if(adresse2Valide){
            return this.adresse2;
        }
        return "";
    }

    /**
     * Unlike the contact getters, this getter and the credential, code and URL getters below
     * return the field as it is, so they can return null.
     */
    @Nullable
    public String getUserClient() {
        return userClient;
    }

    public void setUserClient(String newUserClient) {
        this.userClient = newUserClient;
    }

    @Nullable
    public String getPasswordClient() {
        return passwordClient;
    }

    public void setPasswordClient(String newPasswordClient) {
        this.passwordClient = newPasswordClient;
    }

    /**
     * Passes the raw codeService field, not getCodeService(), together with the stored value to
     * StringUtility.aesDecryptData, and returns that call's result. A null codeService therefore
     * reaches the call as null rather than as an empty string.
     */
    @Nullable
    public String getDecryptedPasswordClient() {
        return StringUtility.aesDecryptData(codeService, passwordClient);
    }

    @Nullable
    public String getUserBaseTechnique() {
        return userBaseTechnique;
    }

    public void setUserBaseTechnique(String newUserBaseTechnique) {
        this.userBaseTechnique = newUserBaseTechnique;
    }

    /**
     * Makes the same call as getDecryptedPasswordClient, but with the base technique value. Both
     * read codeService at call time, so its current value at that moment is what gets passed.
     */
    @Nullable
    public String getDecryptedPasswordBaseTechnique() {
        return StringUtility.aesDecryptData(codeService, passwordBaseTechnique);
    }

    @Nullable
    public String getPasswordBaseTechnique() {
        return passwordBaseTechnique;
    }

    public void setPasswordBaseTechnique(String newPasswordBaseTechnique) {
        this.passwordBaseTechnique = newPasswordBaseTechnique;
    }

    @Nullable
    public String getCodeClient() {
        return codeClient;
    }

    public void setCodeClient(String newCodeClient) {
        this.codeClient = newCodeClient;
    }

    @Nullable
    public String getUrlClient() {
        return urlClient;
    }

    public void setUrlClient(String newUrlClient) {
        this.urlClient = newUrlClient;
    }

    @Nullable
    public String getUrlBaseTechnique() {
        return urlBaseTechnique;
    }

    public void setUrlBaseTechnique(String newUrlBaseTechnique) {
        this.urlBaseTechnique = newUrlBaseTechnique;
    }



    /**
     * Returns true when never set, because of the field default.
     */
    public boolean isMultipleFicheMission() {
        return multipleFicheMission;
    }

    public void setMultipleFicheMission(boolean multipleFicheMission) {
        this.multipleFicheMission = multipleFicheMission;
    }

    public boolean isDome() {
        return isDome;
    }

    public void setDome(boolean dome) {
        isDome = dome;
    }

    public boolean isActivationTaches() {
        return activationTaches;
    }

    public void setActivationTaches(boolean activationTaches) {
        this.activationTaches = activationTaches;
    }

    /**
     * May return null when the payload had no methodeGestionComplement or it was null. Callers
     * reading intValue must check for null first.
     */
    public MethodeGestionComplement getMethodGestionComplement() {
        return methodeGestionComplement;
    }

    public void setMethodeGestionComplement(MethodeGestionComplement methodeGestionComplement) {
        this.methodeGestionComplement = methodeGestionComplement;
    }

    /**
     * Returns the empty-string default until set, or null if a caller passed null to the setter.
     */
    public String getUrlDome() {
        return urlDome;
    }

    public void setUrlDome(String urlDome) {
        this.urlDome = urlDome;
    }

    /**
     * Holds whatever string the payload gave; no parsing or validation of the zone happens here.
     */
    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public boolean isLaunchAtHome() {
        return launchAtHome;
    }

    public void setLaunchAtHome(boolean launchAtHome) {
        this.launchAtHome = launchAtHome;
    }

    /**
     * Zero unless the payload or a caller set another value.
     */
    public int getTypeDossierSoins() {
        return typeDossierSoins;
    }

    public void setTypeDossierSoins(int typeDossierSoins) {
        this.typeDossierSoins = typeDossierSoins;
    }
}
