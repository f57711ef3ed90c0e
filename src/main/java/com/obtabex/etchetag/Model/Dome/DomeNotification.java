/*
 * Holds one Dome notification. The cleUsager, motif, module, origin and server ids come from JSON
 * through getFromJson. The local id and the receive and read timestamps are transient, so they are
 * never read from or written to JSON. getOriginalTro replaces an absent origin with UNKNOWN.
 */
package com.obtabex.etchetag.Model.Dome;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Model.JsonRecup;

import org.json.JSONObject;

public class DomeNotification {
    private static final String LOG_TAG = DomeNotification.class.getSimpleName();

    /**
     * Transient, so Gson skips it in both directions whatever the annotations.
     */
    private transient Long id;

    @Expose
    private String cleUsager;

    @Expose
    private String motif;

    @Expose
    private DomeModule module;

    private transient Long receiveTimestamp;

    private transient Long readTimestamp;

    @Expose
    private JsonRecup.OriginalTro originalTro;

    @Expose
    private Long idUsagerServeur;

    /**
     * A primitive, so it stays 0 when the JSON lacks idDome.
     */
    @Expose
    private int idDome;

    /**
     * The modif argument is stored as motif.
     */
    public DomeNotification(Long id, String cleUsager, String modif, DomeModule module, Long receiveTimestamp, Long readTimestamp, JsonRecup.OriginalTro originalTro, Long idUsagerServeur, int idDome) {
        this.id = id;
        this.cleUsager = cleUsager;
        this.motif = modif;
        this.module = module;
        this.receiveTimestamp = receiveTimestamp;
        this.readTimestamp = readTimestamp;
        this.originalTro = originalTro;
        this.idUsagerServeur = idUsagerServeur;
        this.idDome = idDome;
    }

    public DomeNotification() {

    }

    /**
     * Goes through text: the JSONObject is printed, parsed into a JsonElement, then bound to this
     * class by DomatelRestService.gson. Null input returns null, and JsonSyntaxException is logged
     * and returns null; other exceptions propagate.
     */
    public static DomeNotification getFromJson(JSONObject jsonData) {
        if (jsonData == null)
            return null;

        try {
            JsonElement elt = DomatelRestService.gson.fromJson(jsonData.toString(), JsonElement.class);

            return DomatelRestService.gson.fromJson(elt, DomeNotification.class);
        } catch (JsonSyntaxException ex) {
            Log.e("etchetag", LOG_TAG + " Gson : Json not well formed : " + ex.getMessage());

            return null;
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long Id) {
        this.id = Id;
    }

    public String getCleUsager() {
        return cleUsager;
    }

    public void setCleUsager(String cleUsager) {
        this.cleUsager = cleUsager;
    }

    public String getMotif() {
        return motif;
    }

    public void setMotif(String motif) {
        this.motif = motif;
    }

    public DomeModule getModule() {
        return module;
    }

    public void setModule(DomeModule module) {
        this.module = module;
    }

    public Long getReceiveTimestamp() {
        return receiveTimestamp;
    }

    public void setReceiveTimestamp(Long receiveTimestamp) {
        this.receiveTimestamp = receiveTimestamp;
    }

    public Long getReadTimestamp() {
        return readTimestamp;
    }

    public void setReadTimestamp(Long readTimestamp) {
        this.readTimestamp = readTimestamp;
    }

    /**
     * Callers never get null here: an absent origin reads as UNKNOWN, though the field itself
     * stays null.
     */
    public JsonRecup.OriginalTro getOriginalTro() {
        if (originalTro == null)
            return JsonRecup.OriginalTro.UNKNOWN;

        return originalTro;
    }

    public void setOriginalTro(JsonRecup.OriginalTro originalTro) {
        this.originalTro = originalTro;
    }

    public Long getIdUsagerServeur() {
        return idUsagerServeur;
    }

    public void setIdUsagerServeur(Long idUsagerServeur) {
        this.idUsagerServeur = idUsagerServeur;
    }

    public int getIdDome() {
        return idDome;
    }

    public void setIdDome(int idDome) {
        this.idDome = idDome;
    }
}
