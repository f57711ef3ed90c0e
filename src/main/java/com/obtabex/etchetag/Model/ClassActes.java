/*
 * Describes an act with a key, code, label, type, deletion flag and activity id, whose JSON names
 * are set by the Gson @SerializedName annotations. getFromJson re-serializes an org.json object to
 * text and hands it to the shared gson instance of DomatelRestService. The id, done and toBeDone
 * fields carry no Gson annotations and are filled only through setters. The nested ModeAffichage
 * enum converts between display modes and their integer codes 0 to 3.
 */
package com.obtabex.etchetag.Model;

import android.os.Parcel;
import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;

import org.json.JSONObject;

/**
 * Class Actes
 */
public class ClassActes {

    private static final String LOG_TAG = ClassActes.class.getSimpleName();

    public enum ModeAffichage {
        MODE_ACTE_TOUTE_ACTIVITE(0),
        MODE_ACTE_INTERVENTION(1),
        MODE_ACTE_SALARIE(2),
        MODE_ACTE_MIXTE(3);

        public final int intValue;
        ModeAffichage(Integer _intValue) { intValue = _intValue; }
        /**
         * Any code outside 0 to 3, for example 7, falls back to MODE_ACTE_TOUTE_ACTIVITE; a null
         * argument throws NullPointerException when the switch unboxes it.
         */
        public static ModeAffichage getFromInt(Integer intValue) {
            switch (intValue) {
                case 0:
                    return MODE_ACTE_TOUTE_ACTIVITE;
                case 1:
                    return MODE_ACTE_INTERVENTION;
                case 2:
                    return MODE_ACTE_SALARIE;
                case 3:
                    return MODE_ACTE_MIXTE;
                default:
                    return MODE_ACTE_TOUTE_ACTIVITE;
            }
        }

        /**
         * Returns the numeric code rather than the constant name, so MODE_ACTE_MIXTE prints as
         * "3".
         */
        @Override
        public String toString() {
            return Integer.toString(intValue);
        }
    }

    // fields
    private Long id;

    @Expose
    @SerializedName("ClePrestat")
    private Long clePrestat;

    @Expose
    @SerializedName("Libelle")
    private String libelle;

    @Expose
    @SerializedName("Code")
    private String code;

    @Expose
    @SerializedName("EstSupprime")
    private int estSupprime = 0;

    @Expose
    @SerializedName("Type")
    private String type;

    @Expose
    @SerializedName("ActiviteId")
    private long idActivite = 0;

    /**
     * Local flags with no serialized name, set from ints or booleans by their setters.
     */
    private boolean done = false;
    private boolean toBeDone = false;

    // Blank constructor
    public ClassActes() {
    }

    /**
     * Reads only the label from the Parcel; every other field keeps its default.
     */
    public ClassActes(Parcel in) {

        libelle = in.readString();
    }

    /**
     * Both flags start false and the deletion flag and activity id start at 0.
     */
    public ClassActes(Long clePrestat, String code, String libelle, String type) {

        this.clePrestat = clePrestat;
        this.code = code;
        this.libelle = libelle;
        this.type = type;
        done = false;
        toBeDone = false;
        estSupprime = 0;
        idActivite = 0;
    }

    /**
     * Get a Prestat object from a JsonObject
     *
     * @param json_data input JsonObject.
     * @return a new instance of ClassActes, or null if the json is not well formed.
     */
    public static ClassActes getFromJson(JSONObject json_data) {

        if (json_data == null)
            return null;

        ClassActes classeTmp = null;

        // Parses in two steps, string to JsonElement then JsonElement to ClassActes; only
        // JsonSyntaxException is caught, which yields a logged error and null, while other
        // exceptions propagate.
        try {
            JsonElement responseJsonElement = DomatelRestService.gson.fromJson(json_data.toString(), JsonElement.class);

            classeTmp = DomatelRestService.gson.fromJson(responseJsonElement, ClassActes.class);
        } catch (JsonSyntaxException e) {
            Log.e("etchetag",
                    LOG_TAG + " Gson : Json not well formed : " + e.getMessage());
        }

        return classeTmp;
    }

    // getters & setters
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getClePrestat() {
        return clePrestat;
    }

    public void setClePrestat(Long clePrestat) {
        this.clePrestat = clePrestat;
    }

    public String getCode() {

        return code;
    }
    public void setCode(String Code) {

        this.code = Code;
    }
    public String getLibelle() {

        return libelle;
    }
    public void setLibelle(String Libelle) {

        this.libelle = Libelle;
    }


    public String getType() { return type; }

    public void setType(String i) { this.type = i; }

    public boolean getDone() { return done; }

    public void setDone(boolean done) {
        this.done = done;
    }

    /**
     * Only 1 counts as done; any other value clears the flag.
     */
    public void setDone(int done) {
        this.done = (done == 1);
    }

    public boolean getToBeDone() { return toBeDone; }

    public void setToBeDone(boolean toBeDone) {
        this.toBeDone = toBeDone;
    }

    /**
     * Same rule as setDone(int): only 1 sets the flag.
     */
    public void setToBeDone(int toBeDone) {
        this.toBeDone = (toBeDone == 1);
    }

    public int getEstSupprime() { return estSupprime; }

    public void setEstSupprime(int estSupprime) { this.estSupprime = estSupprime; }

    public long getIdActivite() {
        return idActivite;
    }

    public void setIdActivite(long idActivite) {
        this.idActivite = idActivite;
    }

}
