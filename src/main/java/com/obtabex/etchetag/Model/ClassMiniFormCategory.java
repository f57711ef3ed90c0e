package com.obtabex.etchetag.Model;

import android.util.Log;

import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;

import org.json.JSONObject;

/**
 * Class representation of mini form.
 * Must Match json response field name
 * Modification in json field name must be reflected in attributes
 *
 */
public class ClassMiniFormCategory {

    private static final String LOG_TAG = ClassMiniFormCategory.class.getSimpleName();

    @Expose
    private long id;

    @Expose
    private String label;

    @Expose
    private boolean usager;

    @Expose
    private boolean estSupprime;


    /**
     * Convert a Json string into ClassMiniFormCategory
     * @param json_data JSON string to convert
     * @return ClassMiniFormCategory instance
     */
    public static ClassMiniFormCategory getFromJson(JSONObject

    json_data){
        // Null input or malformed JSON yields null. Keys missing from the JSON leave fields at 0,
        // null or false.
        if (json_data == null){
            return null;
        }
        ClassMiniFormCategory category = null;
        try {
            // The string is parsed to a JsonElement first and then mapped. Only
            // JsonSyntaxException is caught.
            JsonElement jsonElement = DomatelRestService.gson.fromJson(json_data.toString(), JsonElement.class
            );
            category = DomatelRestService.gson.fromJson(jsonElement, ClassMiniFormCategory.class
            );
        } catch (JsonSyntaxException e) {
            Log.e("etchetag", LOG_TAG+" Gson : Json not well formed : "+e.getMessage());

        }
        return category;

    }

    /**
     * Getter for category Id
     * @return the category Id
     */
    public long getId() { return id; }

    /**
     * Setter for category Id
     * @param id - the category Id
     */
    public void setId(long id) { this.id = id; }

    /**
     * Getter for Label
     * @return the label
     */
    public String getLabel() { return label; }

    /**
     * Setter for Label
     * @param label - the label
     */
    public void setLabel(String label) { this.label = label; }

    public boolean isUsager() { return usager; }

    public void setUsager(boolean usager) { this.usager = usager; }

    public boolean isEstSupprime() { return estSupprime; }

    public void setEstSupprime(boolean estSupprime) { this.estSupprime = estSupprime; }
}
