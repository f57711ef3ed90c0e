/*
 * Holds one activity as read from JSON through Gson, using the shared parser on
 * DomatelRestService. getFromJson turns an org.json object into text, parses it into a JsonElement
 * and then into this class, and returns null for null input or any parsing error. The acts data
 * source matches acts to activities through idServer, and toString supplies the label.
 */
package com.obtabex.etchetag.Model;

import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;

import org.json.JSONObject;

/**
 * Cette Class représente une activité
 */
public class ClassActivite {

    public static final Integer FUSION_NON = 1;
    public static final Integer FUSION_OUI = 2;
    private static final String LOG_TAG = ClassActivite.class.getSimpleName();

    public static ClassActivite getFromJson(JSONObject json_data) {
        if (json_data == null) {
            return null; // object is null
        }
        try {
            // The JSONObject is turned into text and parsed twice, first into a JsonElement and
            // then into the class, both with the shared gson instance.
            JsonElement element = DomatelRestService.gson.fromJson(json_data.toString(), JsonElement.class);
            return DomatelRestService.gson.fromJson(element, ClassActivite.class);
        } catch (JsonSyntaxException exception) {
            Log.e("etchetag", LOG_TAG + " Gson : Json not well formed : " + exception.getMessage());
            return null;
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " Gson : JSONException : " + e.getMessage());
            return null;
        }
    }

    @Expose
    private long id;

    /**
     * Compared with an act's activiteId when the acts data source filters acts by the activities
     * allowed for an employee.
     */
    @Expose
    private long idServer;

    @Expose
    private long cleActivite;

    // nom de l'activité
    @Expose
    private String libelle;

    @Expose
    private Long cleAssActivite;

    @Expose
    private Long codeTypeActivite;

    @Expose
    private boolean estSupprime;

    public long getId() {
        return id;
    }

    @SuppressWarnings("unused")
    public void setId(long id) {
        this.id = id;
    }

    public long getIdServer() {
        return idServer;
    }

    @SuppressWarnings("unused")
    public void setIdServer(long idServer) {
        this.idServer = idServer;
    }

    public long getCleActivite() {
        return cleActivite;
    }

    @SuppressWarnings("unused")
    public void setCleActivite(long cleActivite) {
        this.cleActivite = cleActivite;
    }

    @Nullable
    public String getLibelle() {
        return libelle;
    }
    public void setLibelle(@Nullable String libelle) {
        this.libelle = libelle;
    }

    @Nullable
    public Long getCleAssActivite() {
        return cleAssActivite;
    }

    public void setCleAssActivite(@Nullable Long cleAssActivite) {
        this.cleAssActivite = cleAssActivite;
    }

    @Nullable
    public Long getCodeTypeActivite() {
        return codeTypeActivite;
    }

    @SuppressWarnings("unused")
    public void setCodeTypeActivite(Long codeTypeActivite) {
        this.codeTypeActivite = codeTypeActivite;
    }

    public boolean getEstSupprime() {
        return estSupprime;
    }


    public void setEstSupprime(boolean estSupprime) {
        this.estSupprime = estSupprime;
    }

    /**
     * Only 1 maps to true, so 0, 2 or -1 all give false.
     */
    public void setEstSupprime(int estSupprime) {
        this.estSupprime = (estSupprime == 1);
    }

    /**
     * @return le libellé de l'activité
     */
    @Override
    public String toString() {
        // Returns the label, which can be null when the JSON had none.
        return getLibelle();
    }

}
