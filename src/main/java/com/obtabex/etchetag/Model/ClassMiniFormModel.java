/*
 * Holds one mini-form model as read from SQLite or parsed from JSON with the REST service's shared
 * Gson instance: its category link, label, model number, deleted flag, zone list and signature
 * requirement. getFromJson turns a JSONObject into an instance. SignatureOption converts the
 * signature setting between the enum, the integer kept in the database and the string codes used
 * in JSON.
 */
package com.obtabex.etchetag.Model;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;

import java.util.List;

import org.json.JSONObject;

public class ClassMiniFormModel {
    private static final String LOG_TAG = ClassMiniFormModel.class.getSimpleName();
    @Expose
    private long id;
    @Expose
    private long idCategory;
    @Expose
    private String label;
    @Expose
    private int modelNumber;
    @Expose
    private boolean estSupprime;
    @Expose
    private List<ClassMiniFormZone> zoneList;
    @Expose
    private SignatureOption signature = SignatureOption.NON;

    /**
     * Converts the org.json object to text and parses it again with Gson, first into a JsonElement
     * and then into this class. A null argument and malformed JSON both give null; malformed JSON
     * is also logged under the etchetag tag.
     */
    public static ClassMiniFormModel getFromJson(JSONObject json_data) {
        if (json_data == null) {
            return null;
        }

        try {
            JsonElement jsonElement = DomatelRestService.gson.fromJson(json_data.toString(), JsonElement.class);
            return DomatelRestService.gson.fromJson(jsonElement, ClassMiniFormModel.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
            Log.e("etchetag", LOG_TAG+" Gson : Json not well formed : "+jsonSyntaxException.getMessage());
        }
        return null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getIdCategory() {
        return idCategory;
    }

    public void setIdCategory(long idCategory) {
        this.idCategory = idCategory;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Reads and writes the modelNumber field even though the accessor name is shorter.
     */
    public int getModeNumber() {
        return modelNumber;
    }

    public void setModeNumber(int modeNumber) {
        this.modelNumber = modeNumber;
    }

    public boolean estSupprime() {
        return estSupprime;
    }

    public void setEstSupprime(boolean estSupprime) {
        this.estSupprime = estSupprime;
    }

    public List<ClassMiniFormZone> getZoneList() {
        return zoneList;
    }

    public void setZoneList(List<ClassMiniFormZone> zoneList) {
        this.zoneList = zoneList;
    }

    public SignatureOption getSignature() {
        return signature;
    }

    public void setSignature(SignatureOption signature) {
        this.signature = signature;
    }

    /**
     * The SerializedName values make Gson read and write these constants as the strings "0", "1"
     * and "2". intValue is the number stored in the database signature column.
     */
    public enum SignatureOption {
        @SerializedName("0") NON(0),
        @SerializedName("1") OPTIONEL(1),
        @SerializedName("2") OBLIGATROIE(2);

        public final int intValue;

        SignatureOption(int intVal) {
            this.intValue = intVal;
        }

        /**
         * Null and any number outside 0 to 2 fall back to NON. For example, 7 returns NON and 2
         * returns OBLIGATROIE.
         */
        public static SignatureOption getFromInt(Integer intVal) {
            if (intVal == null)
                return NON;
            switch (intVal) {
                case 0:
                    return NON;
                case 1:
                    return OPTIONEL;
                case 2:
                    return OBLIGATROIE;
            }
            return NON;
        }
    }
}
