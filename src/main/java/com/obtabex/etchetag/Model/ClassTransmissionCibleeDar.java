/*
 * Models a targeted transmission (DAR) record exchanged with the server. getFromJson uses the
 * shared Gson instance to map the server JSON onto the fields named by the JSON_CLE_ keys. The
 * transient fields (local ids, date, new flag and signature path) are filled through setters by
 * the caller. The int overloads of the flag setters turn stored integers into booleans, and the
 * matching getXxxInt methods turn them back into 1 or 0. As an Uploadable, the record returns no
 * JSON payload and is identified for upload by its local id.
 */
package com.obtabex.etchetag.Model;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.GregorianCalendar;

import org.json.JSONObject;

/**
 * Classe représentant une transmission ciblée (DAR) reçue depuis le serveur.
 */
public class ClassTransmissionCibleeDar implements Uploadable {

    /**
     * Simple class name, prefixed to the Gson parse error logged in getFromJson.
     */
    private static final String LOG_TAG = ClassTransmissionCibleeDar.class.getSimpleName();

    public static final String JSON_CLE_ID_SERVER = "idServer";
    public static final String JSON_CLE_ID_TC_SERVER = "idTcServer";
    public static final String JSON_CLE_INFO = "Info";
    public static final String JSON_CLE_SIGNATURE = "Signature";
    public static final String JSON_CLE_TYPE_DAR = "TypeTrans";
    public static final String JSON_CLE_CLE_SALARIE = "CleSalarie";
    public static final String JSON_CLE_ID_SALARIE_SERVEUR = "idSalarieServeur";
    public static final String JSON_CLE_NOM_SALARIE = "Nom";
    public static final String JSON_CLE_PRENOM_SALARIE = "Prenom";
    public static final String JSON_CLE_DATE_TRANS = "DateTrans";
    public static final String JSON_CLE_EST_SUPPRIME = "EstSupprime";

    // ## TRO ne doivent pas être sérialisés
    public static final String JSON_CLE_TRO = "originalTro";

    /**
     * Type codes are matched case-insensitively in getLibelleTypeTrans, so "a" counts as an
     * action.
     */
    public static final String TYPE_TRANS_ACTION = "A";
    public static final String TYPE_TRANS_RESULTAT = "R";
    public static final String TYPE_TRANS_DONNEE = "D";

    /**
     * Gson skips transient fields by default, so id, idTc, dateDAR, estNouveau and signaturePath
     * stay null or false after getFromJson until a setter fills them.
     */
    private transient Long id;
    @Expose
    @SerializedName(JSON_CLE_ID_SERVER)
    private Long idServer;
    private transient Long idTc;
    @Expose
    @SerializedName(JSON_CLE_ID_TC_SERVER)
    private Long idTcServer;
    @Expose
    @SerializedName(JSON_CLE_TYPE_DAR)
    private String typeTrans;
    @Expose
    @SerializedName(JSON_CLE_CLE_SALARIE)
    private String cleSalarie;
    /**
     * The -1 default comes from the field initializer, so a JSON payload without idSalarieServeur
     * leaves it at -1.
     */
    @Expose
    @SerializedName(JSON_CLE_ID_SALARIE_SERVEUR)
    private Long idSalarieServeur = -1L;
    @Expose
    @SerializedName(JSON_CLE_NOM_SALARIE)
    private String nomSalarie;
    @Expose
    @SerializedName(JSON_CLE_PRENOM_SALARIE)
    private String prenomSalarie;
    private transient GregorianCalendar dateDAR;
    @Expose
    @SerializedName(JSON_CLE_INFO)
    private String info;
    @Expose
    @SerializedName(JSON_CLE_EST_SUPPRIME)
    private boolean estSupprime;
    private transient boolean estNouveau;

    // Lu depuis le JSON mais jamais sérialisé
    @Expose(serialize = false)
    @SerializedName(JSON_CLE_TRO)
    private JsonRecup.OriginalTro originalTro;

    private transient String signaturePath;

    /**
     * Returns null for null input and for malformed JSON; a parse failure is logged rather than
     * thrown.
     */
    public static ClassTransmissionCibleeDar getFromJson(JSONObject json_data) {
        if (json_data == null) return null;
        try {
            // The JSONObject is serialized to text and parsed into a JsonElement, which is then
            // bound to the class; a JsonSyntaxException from either step is caught below.
            JsonElement jsonElement = DomatelRestService.gson.fromJson(json_data.toString(), JsonElement.class);
            return DomatelRestService.gson.fromJson(jsonElement, ClassTransmissionCibleeDar.class);
        } catch (JsonSyntaxException e) {
            Log.e("etchetag", LOG_TAG + " Gson : Json not well formed : " + e.getMessage());
            return null;
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getIdServer() {
        return idServer;
    }

    public void setIdServer(Long idServer) {
        this.idServer = idServer;
    }

    public Long getIdTc() {
        return idTc;
    }

    public void setIdTc(Long idTc) {
        this.idTc = idTc;
    }

    public Long getIdTcServer() {
        return idTcServer;
    }

    public void setIdTcServer(Long idTcServer) {
        this.idTcServer = idTcServer;
    }

    public String getTypeTrans() {
        return typeTrans;
    }

    public void setTypeTrans(String typeTrans) {
        this.typeTrans = typeTrans;
    }

    /**
     * Maps the type code to a display label configured in the Parameters singleton, for example
     * "d" to getRenameTcData(). An unrecognized code is returned unchanged, and typeTrans must be
     * non-null here.
     */
    public String getLibelleTypeTrans() {
        Parameters p = Parameters.getInstance();
        if (typeTrans.compareToIgnoreCase(TYPE_TRANS_ACTION) == 0)
            return p.getRenameTcAction();
        if (typeTrans.compareToIgnoreCase(TYPE_TRANS_DONNEE) == 0)
            return p.getRenameTcData();
        if (typeTrans.compareToIgnoreCase(TYPE_TRANS_RESULTAT) == 0)
            return p.getRenameTcResult();
        return typeTrans;
    }

    public String getCleSalarie() {
        return cleSalarie;
    }

    public void setCleSalarie(String cleSalarie) {
        this.cleSalarie = cleSalarie;
    }

    public Long getIdSalarieServeur() {
        return idSalarieServeur;
    }

    public void setIdSalarieServeur(Long idSalarieServeur) {
        this.idSalarieServeur = idSalarieServeur;
    }

    public String getNomSalarie() {
        return nomSalarie;
    }

    public void setNomSalarie(String nomSalarie) {
        this.nomSalarie = nomSalarie;
    }

    public String getPrenomSalarie() {
        return prenomSalarie;
    }

    public void setPrenomSalarie(String prenomSalarie) {
        this.prenomSalarie = prenomSalarie;
    }

    /**
     * Infos salarie
     */
    public void setSalarieInfo(String cleSalarie, String nomSalarie, String prenomSalarie){
        this.cleSalarie = cleSalarie;
        this.prenomSalarie = prenomSalarie;
        this.nomSalarie = nomSalarie;
    }


    /**
     * Formate les infos salarie en un libellé "Nom Prénom"
     * @return le libellé formaté
     */
    public String getLibelleSalarie() {
        // Both names are required for the "Nom Prénom" form. If only one is set, the key is used
        // instead: with nom "X", prenom null and key "K1", the result is "K1". If the key is also
        // null, the result is an empty string.
        if (nomSalarie != null && prenomSalarie != null) {
            return nomSalarie + " " + prenomSalarie;
        } else if (cleSalarie != null) {
            return cleSalarie;
        }
        return "";
    }

    public GregorianCalendar getDateDAR() {
        return dateDAR;
    }

    /**
     * The timestamp is converted by DateUtility; the date and time labels below read this
     * calendar, which stays null until this is called.
     */
    public void setDateDAR(Long timeStamp) {
        this.dateDAR = DateUtility.getGregorianCalendarFromTimeStamp(timeStamp);
    }

    public String getLibelleDateDAR() {
        return DateUtility.getReadableDateStringFromGregorianCalendar(dateDAR);
    }

    public String getLibelleTimeDAR() {
        return DateUtility.getReadableTimeStringFromGregorianCalendar(dateDAR);
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public Boolean getEstSupprime() {
        return estSupprime;
    }

    /**
     * Any positive value means deleted, while zero and negatives do not; getEstSupprimeInt then
     * yields 1 or 0, so storing 5 reads back as 1.
     */
    public void setEstSupprime(int supprime) {
        this.estSupprime = (supprime > 0);
    }

    public void setEstSupprime(boolean estSupprime) {
        this.estSupprime = estSupprime;
    }

    public int getEstSupprimeInt() {
        return (estSupprime)?1:0;
    }

    public Boolean getEstNouveau() {
        return estNouveau;
    }

    /**
     * Same positive-means-true rule as setEstSupprime(int).
     */
    public void setEstNouveau(int nouveau) {
        this.estNouveau = (nouveau > 0);
    }

    public void setEstNouveau(boolean estNouveau) {
        this.estNouveau = estNouveau;
    }

    public int getEstNouveauInt() {
        return (estNouveau)?1:0;
    }

    public JsonRecup.OriginalTro getOriginalTro() {
        // A missing value is reported as UNKNOWN, so callers never receive null.
        return originalTro == null ? JsonRecup.OriginalTro.UNKNOWN : originalTro;
    }

    /**
     * The stored integer is converted through OriginalTro.getFromInt.
     */
    public void setOriginalTro(int tro) {
        originalTro = JsonRecup.OriginalTro.getFromInt(tro);
    }

    public void setOriginalTro(JsonRecup.OriginalTro tro) {
        originalTro = tro;
    }

    public String getSignaturePath()
    {
        return signaturePath;
    }

    public void setSignaturePath(String signaturePath)
    {
        this.signaturePath = signaturePath;
    }

    @Override
    public JSONObject getJSONEncode(Context context, String codeService, String version) {
        // Returns null for every call, whatever the context, service code or version.
        return null;
    }

    @Override
    public ClassUpload getClassUpload() {
        // The upload reference carries the local id, which is null until setId has been called.
        return new ClassUpload(ClassUpload.DATATYPE_TRANSMISSION_CIBLEE_DAR, id);
    }
}
