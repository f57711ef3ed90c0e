/*
 * Holds one entry of a dictionary of targeted transmissions: an id, a label, a target parameter
 * key and a one-letter type. getFromJson builds the entry from a JSON object, and plain accessors
 * read it back.
 */
package com.obtabex.etchetag.Model;

import org.json.JSONObject;

public class ClassTransmissionCibleeDico {
    public static final String JSON_CLE_ID = "Id";
    public static final String JSON_CLE_LIBELLE = "Libelle";
    public static final String JSON_CLE_TYPE_DAR = "TypeTrans";
    public static final String JSON_CLE_CLE_PARAM_CIBLE = "CleParamCible";

    private int id;
    private String cleParamCiblee;
    private String libelle;
    private String typeDAR;


    /**
     * Returns null for null input, and also when any of the four keys is missing or unreadable. In
     * that case the exception is caught and the half-filled object is dropped, so callers must
     * check for null.
     */
    public static ClassTransmissionCibleeDico getFromJson(JSONObject json_data) {
        ClassTransmissionCibleeDico tcDico = null;
        if (json_data == null)
            return null;

        try {
            tcDico = new ClassTransmissionCibleeDico();
            tcDico.setCleParamCiblee(json_data.getString(JSON_CLE_CLE_PARAM_CIBLE));
            tcDico.setId(json_data.getInt(JSON_CLE_ID));
            tcDico.setLibelle(json_data.getString(JSON_CLE_LIBELLE));
            tcDico.setTypeDAR(json_data.getString(JSON_CLE_TYPE_DAR));
        } catch (Exception e) {
            tcDico = null;
        }
        return tcDico;
    }


    public int getId() {
        return this.id;
    }

    public void setId(int Id) {
        this.id = Id;
    }


    public String getCleParamCiblee() {
        return this.cleParamCiblee;
    }

    public void setCleParamCiblee(String CleParamCible) {
        this.cleParamCiblee = CleParamCible;
    }

    public String getLibelle() {
        return this.libelle;
    }

    public void setLibelle(String Libelle) {
        this.libelle = Libelle;
    }

    public String getTypeDAR() {
        return typeDAR;
    }

    public void setTypeDAR(String typeDAR) {
        this.typeDAR = typeDAR;
    }

    /**
     * Gives the label, so the entry shows as its libelle wherever it is converted to text.
     */
    @Override
    public String toString() {
        return this.libelle;
    }
}
