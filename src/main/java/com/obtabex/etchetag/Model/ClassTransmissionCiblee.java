/*
 * Holds one targeted transmission as exchanged with the server as JSON. getFromJson maps an
 * org.json object onto the annotated fields through the shared Gson instance of
 * DomatelRestService, each field bound to one of the JSON_CLE_ key constants. Transient fields
 * such as the local id, user names, target label and DAR counters never come from that JSON and
 * are filled only by setters. The closed and deleted flags can be set from booleans or from
 * "1"/other strings, and can be read back as booleans or as 0/1 ints. As an Uploadable it reports
 * its type constant and local id through getClassUpload.
 */
package com.obtabex.etchetag.Model;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;

import java.util.GregorianCalendar;

import org.json.JSONObject;

public class ClassTransmissionCiblee implements Uploadable {
    private static final String LOG_TAG = ClassTransmissionCiblee.class.getSimpleName();

    public static final String JSON_CLE_ACTIVITE_ID_SERVER = "activiteId";
    public static final String JSON_CLE_DATE_CLOTURE = "DateCloture";
    public static final String JSON_CLE_CLE_USAGER = "CleUsager";
    public static final String JSON_CLE_NOM_CLOTURE = "NomSalarieCloture";
    public static final String JSON_CLE_PRENOM_CLOTURE = "PrenomSalarieCloture";
    public static final String JSON_CLE_ID_SERVER = "idServer";
    public static final String JSON_CLE_ID_USAGER_SERVEUR = "UsagerId";
    public static final String JSON_CLE_TRO = "originalTro";
    public static final String JSON_CLE_CLE_CIBLE = "CleParamCible";
    public static final String JSON_CLE_EST_CLOTURE = "EstCloture";
    public static final String JSON_CLE_EST_SUPPRIME = "EstSupprime";


    //region SERIALIZATION
    private transient Long id;
    @Expose(serialize = true)
    @SerializedName(JSON_CLE_ID_SERVER)
    private Long idServer;
    @Expose(serialize = true)
    @SerializedName(JSON_CLE_ACTIVITE_ID_SERVER)
    private Long activiteIdServer;
    @Expose(serialize = true)
    @SerializedName(JSON_CLE_CLE_CIBLE)
    private String cleCible = null;
    /**
     * Defaults to true, as does estSupprime; Gson builds the object through the implicit no-arg
     * constructor, so a payload lacking these keys yields a record that is both closed and
     * deleted.
     */
    @Expose(serialize = true)
    @SerializedName(JSON_CLE_EST_CLOTURE)
    private boolean estCloture = true;
    @Expose(serialize = true)
    @SerializedName(JSON_CLE_EST_SUPPRIME)
    private boolean estSupprime = true;
    /**
     * Closing date, 0 when none was received; idUsagerServeur below likewise keeps -1 as its unset
     * value.
     */
    @Expose(serialize = true)
    @SerializedName(JSON_CLE_DATE_CLOTURE)
    private Long dateCloture = 0L;
    /**
     * Transient, so Gson skips it by default; it changes only through setClotureVu.
     */
    private transient boolean clotureVu = false;
    @Expose(serialize = true)
    @SerializedName(JSON_CLE_CLE_USAGER)
    private String cleUsager = null;
    @Expose(serialize = true)
    @SerializedName(JSON_CLE_ID_USAGER_SERVEUR)
    private Long idUsagerServeur = -1L;
    @Expose(serialize = false)
    @SerializedName(JSON_CLE_NOM_CLOTURE)
    private String nomCloture;
    @Expose(serialize = false)
    @SerializedName(JSON_CLE_PRENOM_CLOTURE)
    private String prenomCloture;
    @Expose(serialize = false)
    @SerializedName(JSON_CLE_TRO)
    private JsonRecup.OriginalTro originalTro;
    //endregion

    private transient int newDARCount = 0;
    /**
     * Transient like its neighbours, so the counters, user names, target label and last-DAR date
     * must be set by the setters after parsing.
     */
    private transient int darCount = 0;
    private transient String nomUsager = null;
    private transient String prenomUsager = null;
    private transient String libelleCible = null;
    private transient GregorianCalendar dateLastDAR = null;

    @Nullable
    static public ClassTransmissionCiblee getFromJson(JSONObject json_data) {
        // A null input yields null without touching Gson.
        if (json_data == null) return null;

        JsonElement jsonElement;
        try {
            // The org.json object is turned back into text and parsed into a Gson tree first, then
            // mapped onto the class; keys absent from the payload keep the field defaults.
            jsonElement = DomatelRestService.gson.fromJson(json_data.toString(), JsonElement.class);
            return DomatelRestService.gson.fromJson(jsonElement, ClassTransmissionCiblee.class);
        }
        catch (JsonSyntaxException exception) {
            Log.e("etchetag", LOG_TAG  + " Gson : Json not well formed : " + exception.getMessage());
            return null;
        }
    }

    public Long getId() { return id; }
    public void setId(long idParam) { id = idParam; }

    public Long getIdServer() { return idServer; }
    public void setIdServer(long param) { idServer = param; }

    public String getCleUsager() { return cleUsager; }
    public void setCleUsager(String param) { cleUsager = param; }

    public void setUsager(String idUsager, String nomUsager, String prenomUsager) {
        cleUsager = idUsager;
        this.nomUsager = nomUsager;
        this.prenomUsager = prenomUsager;
    }

    public void setNomUsager(String nomUsager) { this.nomUsager = nomUsager; }
    public void setPrenomUsager(String prenomUsager) { this.prenomUsager = prenomUsager; }

    /**
     * Falls back step by step: with both names set, "A" and "B" give "A B"; if either name is null
     * the user key is shown instead; with no key either, an empty string.
     */
    public String getLibelleUsager() {
        if (nomUsager != null && prenomUsager != null) {
            return nomUsager + " " + prenomUsager;
        } else if (cleUsager != null) {
            return cleUsager;
        } else {
            return "";
        }
    }

    public String getCleCible() { return cleCible; }
    public void setCleCible(String param) { cleCible = param; }

    public void setCible(String cleCible, String libelleCible) {
        this.cleCible = cleCible;
        this.libelleCible = libelleCible;
    }

    public boolean isClotureVu() { return clotureVu; }
    public void setClotureVu(boolean param) { clotureVu = param; }

    public String getLibelleCible() { return libelleCible; }
    public void setLibelleCible(String param) { libelleCible = param; }

    public boolean getEstCloture() { return estCloture; }
    /**
     * Only the exact string "1" means closed; null, "0", "true" or "01" all give false.
     */
    public void setEstCloture(String param) {
        estCloture = (param != null && param.compareTo("1") == 0);
    }
    public void setEstCloture(boolean param) {
        estCloture = param;
    }

    /**
     * The 0/1 form of the flag, matching the encoding the string setter accepts.
     */
    public int getEstClotureInt() {
        return (estCloture == true) ? 1 : 0;
    }

    public String getNomCloture() { return nomCloture;}

    public void setNomCloture(String param) {nomCloture = param;}

    public String getPrenomCloture() { return prenomCloture;}

    public void setPrenomCloture(String param) {prenomCloture = param;}

    public boolean getEstSupprime() { return estSupprime; }
    public void setEstSupprime(String param) {
        estSupprime = (param != null && param.compareTo("1") == 0);
    }
    public void setEstSupprime(boolean param) {
        estSupprime = param;
    }

    public int getEstSupprimeInt() {
        return (estSupprime == true) ? 1 : 0;
    }

    public Long getDateCloture() { return dateCloture; }
    public void setDateCloture(long param) { dateCloture = param; }

    public int getNewDARCount() { return newDARCount; }
    public void setNewDARCount(int param) { newDARCount = param; }

    public int getDarCount() { return darCount; }
    public void setDarCount(int param) {
        darCount = param;
    }

    public GregorianCalendar getDateLastDAR() {
        return dateLastDAR;
    }

    /**
     * The parameter is in seconds and is scaled to milliseconds, so 1700 becomes 1,700,000 ms; 0
     * leaves any earlier date in place rather than clearing it.
     */
    public void setDateLastDAR(Long param) {
        if (param != 0) {
            dateLastDAR = new GregorianCalendar();
            dateLastDAR.setTimeInMillis(param * 1000);
        }
    }

    public JsonRecup.OriginalTro getOriginalTro() {
        // A missing value is mapped to UNKNOWN, so this getter never returns null.
        return (originalTro == null) ? JsonRecup.OriginalTro.UNKNOWN : originalTro;
    }
    public void setOriginalTro(int intvalue) {
        // Integer codes are translated by JsonRecup.OriginalTro.getFromInt.
        originalTro = JsonRecup.OriginalTro.getFromInt(intvalue);
    }
    public void setOriginalTro(JsonRecup.OriginalTro originalTro) {
        this.originalTro = originalTro;
    }

    public Long getActiviteIdServer() {return this.activiteIdServer; }
    public void setActiviteIdServer(Long activiteIdServer) { this.activiteIdServer = activiteIdServer; }

    public Long getIdUsagerServeur() { return idUsagerServeur; }
    public void setIdUsagerServeur(Long idUsagerServeur) { this.idUsagerServeur = idUsagerServeur; }

    @Override
    public ClassUpload getClassUpload() {
        // Pairs the transmission type constant with the local database id, not with idServer.
        return new ClassUpload(ClassUpload.DATATYPE_TRANSMISSION_CIBLEE, this.id);
    }

    @Override
    public JSONObject getJSONEncode(Context context, String codeService, String version) {
        return null;
    }

    /**
     * Display modes carried by an int code; the codes are 0 and 2, with no constant for 1.
     */
    public enum ModeAffichage {
        MODE_TC_TOUTE_ACTIVITE(Integer.valueOf(0)),
        MODE_TC_SALARIE(Integer.valueOf(2));

        public final int intValue;

        ModeAffichage(Integer intValue) { this.intValue = intValue; }

        static public ModeAffichage getFromInt(Integer intValue) {
            ModeAffichage modeTc;
            // Any code other than 2, including 1 or negative values, falls back to
            // MODE_TC_TOUTE_ACTIVITE.
            switch (intValue) {
                case 0:
                    modeTc = MODE_TC_TOUTE_ACTIVITE;
                    break;
                case 2:
                    modeTc = MODE_TC_SALARIE;
                    break;
                default:
                    modeTc = MODE_TC_TOUTE_ACTIVITE;
                    break;
            }
            return modeTc;
        }

        /**
         * Returns the numeric code ("0" or "2") rather than the constant name, so the text can be
         * parsed and passed to getFromInt to get the mode back.
         */
        public String toString() { return Integer.toString(intValue); }
    }
}
