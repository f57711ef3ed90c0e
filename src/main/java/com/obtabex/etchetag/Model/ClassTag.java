/*
 * Holds one tag: a local row id, the tag uid and the server-side user it belongs to, and it can be
 * built from a JSON object. Only uid carries @Expose. With a Gson set to skip unexposed fields,
 * parsing fills uid alone and leaves id and idUsagerServeur null.
 */
package com.obtabex.etchetag.Model;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;

import org.json.JSONObject;

public class ClassTag {
    private static final String LOG_TAG = ClassTag.class.getSimpleName();

    /*
     * Attributes to store in SqLite Data Base
     */

    private Long id;
    @Expose
    private String uid;
    private Long idUsagerServeur;

    /**
     * Returns null for null input, or logs the error and returns null for malformed JSON.
     * Otherwise the JSONObject is turned to text, parsed into a tree, then mapped onto ClassTag
     * with the shared Gson instance.
     */
    public static ClassTag getFromJson(JSONObject json_data){

        if (json_data == null) return null;

        try {
            JsonElement jsonElement = DomatelRestService.gson.fromJson(json_data.toString(), JsonElement.class);
            return DomatelRestService.gson.fromJson(jsonElement , ClassTag.class);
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
    public String getUid() {
        return uid;
    }
    public void setUid(String uid) {
        this.uid = uid;
    }
    public Long getIdUsagerServeur() {
        return idUsagerServeur;
    }
    public void setIdUsagerServeur(Long idUsagerServeur) {
        this.idUsagerServeur = idUsagerServeur;
    }

}
