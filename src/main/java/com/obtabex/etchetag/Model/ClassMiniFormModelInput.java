/*
 * Holds one filled-in mini form, built from a ClassMiniFormModel template or parsed from JSON, and
 * carries it through the REST upload flow as a RestObject. The transient local id serves both as
 * the identifiant and as the ClassUpload key. idServer, status and dateStatus are exposed for
 * reading JSON but not for writing it. Status converts the server state between the enum, an
 * integer and JSON string codes, and supplies a French label for display.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ClassMiniFormModelInput extends RestObject {
    private static final String LOG_TAG = ClassMiniFormModelInput.class.getSimpleName();
    public static final String JSON_SIGNATURE_CLE = "signature";
    @Expose
    private long idModel;
    @Expose
    private int modelNumber;
    @Expose
    private String label;
    /**
     * Both Expose directions are turned off, so when Gson honours Expose this path is neither read
     * from JSON nor written to it.
     */
    @Expose(deserialize = false, serialize = false)
    private String signaturePath;

    /**
     * Transient, so Gson skips it by default. It is the local identifier behind getIdentifiant and
     * getClassUpload.
     */
    private transient long id;
    /**
     * With serialize = false, the value is accepted from incoming JSON but left out of the JSON
     * this object produces.
     */
    @Expose(serialize = false)
    private Long idServer;
    @Expose
    private String cleUsager;
    @Expose
    private long dateCreation;
    @Expose(serialize = false)
    private Status status = Status.CREATED;
    @Expose(serialize = false)
    private long dateStatus;
    private transient boolean statusRead;
    @Expose
    private List<ClassMiniFormZoneInput> zoneInputList;

    private transient JsonRecup.OriginalTro originalTro;
    @Expose
    private Long idUsagerServeur;

    public ClassMiniFormModelInput() {}

    /**
     * Copies the template's id into idModel, not into id, so the local id stays 0 until setId or
     * setIdentifiant is called. Each zone becomes a ClassMiniFormZoneInput in the same order, and
     * a null zone list leaves an empty list rather than null. statusRead starts true and
     * signaturePath starts null.
     */
    public ClassMiniFormModelInput(ClassMiniFormModel classMiniFormModel) {
        idModel = classMiniFormModel.getId();
        modelNumber = classMiniFormModel.getModeNumber();
        label = classMiniFormModel.getLabel();
        zoneInputList = new ArrayList<>();
        status = Status.CREATED;
        statusRead = true;
        signaturePath = null;
        List<ClassMiniFormZone> classMiniFormZoneList = classMiniFormModel.getZoneList();
        if (classMiniFormZoneList != null) {
            for (ClassMiniFormZone classMiniFormZone : classMiniFormZoneList) {
                zoneInputList.add(new ClassMiniFormZoneInput(classMiniFormZone));
            }
        }
    }

    @Override
    public Long getIdentifiant() {
        return getId();
    }

    @Override
    public void setIdentifiant(Long identifiant) {
        setId(identifiant);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Long getIdServer() {
        return idServer;
    }

    public void setIdServer(Long idServer) {
        this.idServer = idServer;
    }

    public String getCleUsager() {
        return cleUsager;
    }

    public void setCleUsager(String cleUsager) {
        this.cleUsager = cleUsager;
    }

    public long getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(long dateCreation) {
        this.dateCreation = dateCreation;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public long getDateStatus() {
        return dateStatus;
    }

    public void setDateStatus(long dateStatus) {
        this.dateStatus = dateStatus;
    }

    public boolean isStatusRead() {
        return statusRead;
    }

    public void setStatusRead(boolean statusRead) {
        this.statusRead = statusRead;
    }

    public List<ClassMiniFormZoneInput> getZoneInputList() {
        return zoneInputList;
    }

    public void setZoneInputList(List<ClassMiniFormZoneInput> zoneInputList) {
        this.zoneInputList = zoneInputList;
    }

    public JsonRecup.OriginalTro getOriginalTro() {
        return originalTro;
    }

    public void setOriginalTro(JsonRecup.OriginalTro originalTro) {
        this.originalTro = originalTro;
    }

    public long getIdModel() {
        return idModel;
    }

    public void setIdModel(long idModel) {
        this.idModel = idModel;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(int modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getSignaturePath() {
        return signaturePath;
    }

    public void setSignaturePath(String signaturePath) {
        this.signaturePath = signaturePath;
    }

    public Long getIdUsagerServeur() {
        return idUsagerServeur;
    }

    public void setIdUsagerServeur(Long idUsagerServeur) {
        this.idUsagerServeur = idUsagerServeur;
    }

    @Override
    public ClassUpload getClassUpload() {
        // Uses the local id as the upload key; an input whose id was never set gives 0.
        return new ClassUpload(ClassUpload.DATATYPE_MINI_FORM_INPUT, id);
    }

    /**
     * Uses the same two-step Gson parse as ClassMiniFormModel.getFromJson: null input or malformed
     * JSON returns null, and malformed JSON is logged. Transient fields such as id and statusRead
     * come back at their defaults, 0 and false.
     */
    public static ClassMiniFormModelInput getFromJson(JSONObject json_data) {
        if (json_data == null) {
            return null;
        }
        try {
            JsonElement jsonElement = DomatelRestService.gson.fromJson(json_data.toString(), JsonElement.class);
            return DomatelRestService.gson.fromJson(jsonElement, ClassMiniFormModelInput.class);
        } catch (JsonSyntaxException jsonSyntaxException) {
            Log.e("etchetag", LOG_TAG + " Gson : Json not well formed : " + jsonSyntaxException.getMessage());
        }
        return null;
    }

    public enum Status {
        @SerializedName("0") CREATED(0),
        @SerializedName("1") TRANSMITTED(1),
        @SerializedName("2") RECEIVED(2),
        @SerializedName("3") READ(3),
        @SerializedName("4") MANAGED(4),
        @SerializedName("5") CLOSED(5);

        public final int intValue;

        Status(Integer intValue) {
            this.intValue = intValue;
        }

        public static Status getFromInt(Integer intValue) {
            // The switch unboxes intValue, so a null argument throws NullPointerException. Any
            // number outside 0 to 5, for example 8, falls back to CREATED.
            switch (intValue) {
                case 0:
                    return CREATED;
                case 1:
                    return TRANSMITTED;
                case 2:
                    return RECEIVED;
                case 3:
                    return READ;
                case 4:
                    return MANAGED;
                case 5:
                    return CLOSED;
            }
            return CREATED;
        }

        @Override
        public String toString() {
            // Gives French labels for display. The JSON form comes from SerializedName, not from
            // this method.
            switch (this) {
                case CREATED:
                    return "Créé";
                case TRANSMITTED:
                    return "Transmis";
                case RECEIVED:
                    return "Reçu";
                case READ:
                    return "Vu";
                case MANAGED:
                    return "Traitement en cours";
                case CLOSED:
                    return "Clôturé";
                default:
                    return "";
            }
        }
    }

    @Nullable
    @Override
    public JSONObject getJSONEncode(Context context, String serviceCode, String serviceVersion) {
        // Returns null whatever the context, service code or version.
        return null;
    }
}
