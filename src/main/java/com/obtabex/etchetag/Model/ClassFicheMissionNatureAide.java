/*
 * Models one nature-aide entry whose fields are mapped from JSON by Gson through the
 * @SerializedName annotations rather than by reading keys one by one. getFromJson converts the
 * org.json object to text and parses it with the shared Gson instance held in DomatelRestService.
 * Any parse failure is logged and gives null. The numeric and flag fields are boxed types, so a
 * key that is absent from the JSON leaves them null, and callers must check before unboxing.
 */
package com.obtabex.etchetag.Model;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;

import org.json.JSONObject;

/**
 * nature
 */
public class ClassFicheMissionNatureAide {
    private static final String LOG_TAG = ClassFicheMissionNatureAide.class.getSimpleName();

    private long id = -1;
    @Expose
    @SerializedName("nature")
    private String nature = null;

    @Expose
    @SerializedName("activiteId")
    private Long activiteIdServer;

    @Expose
    @SerializedName("cleAssoNatureAide")
    private Long cleNature;

    @Expose
    @SerializedName("est_supprime")
    private Boolean estSupprime;

    @Expose
    @SerializedName("commentaire")
    private String commentaire;

    //JSON KEY
    private static final String JSON_CLE_NATURE = "nature";
    private static final String JSON_CLE_ID_ACTIVITE = "activiteId";
    private static final String JSON_CLE_CLE_NATURE = "cleAssoNatureAide";
    private static final String JSON_EST_SUPPRIME = "est_supprime";
    private static final String JSON_CLE_COMMENTAIRE = "commentaire";

    public static ClassFicheMissionNatureAide getFromJson(JSONObject json_data){
        if(json_data == null) {
            return null;
        }

        ClassFicheMissionNatureAide oNature;

        try {

            // Parsing goes in two steps: the JSON text is first read into a generic JsonElement
            // tree, then that tree is bound to this class. A Gson error in either step is caught
            // below.
            JsonElement jelement = DomatelRestService.gson.fromJson (json_data.toString(), JsonElement.class);
            oNature = DomatelRestService.gson.fromJson(jelement, ClassFicheMissionNatureAide.class);

        }catch(Exception e){
            // The log message is appended straight after the class name with no separating space.
            oNature = null;
            Log.e("etchetag", LOG_TAG + "Gson : Json not well formed : " + e.getMessage());
        }

        return oNature;
    }

    /**
     * Returns nature itself, so the result is null when nature was never set or was missing from
     * the JSON.
     */
    @Override
    public String toString()
    {
        return nature;
    }

    public long getId(){
        return id;
    }

    public void setId(long newId) {
        id = newId;
    }

    public String getNature(){
        return nature;
    }

    public void setNature(String newNature) {
        nature = newNature;
    }

    public Long getActiviteIdServer() {
        return activiteIdServer;
    }

    public void setActiviteIdServer(Long activiteIdServer) {
        this.activiteIdServer = activiteIdServer;
    }

    public Long getCleNature() {
        return cleNature;
    }

    public void setCleNature(Long cleNature) {
        this.cleNature = cleNature;
    }

    /**
     * Boxed value: null when est_supprime was absent, so unboxing it directly in a condition would
     * throw.
     */
    public Boolean getEstSupprime() {
        return estSupprime;
    }

    public void setEstSupprime(Boolean estSupprime) {
        this.estSupprime = estSupprime;
    }

    public String getCommentaire() {
        return commentaire;
    }

    public void setCommentaire(String commentaire) {
        this.commentaire = commentaire;
    }
}
