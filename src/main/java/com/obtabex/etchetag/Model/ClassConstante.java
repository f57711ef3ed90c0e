package com.obtabex.etchetag.Model;

import android.util.Log;

import androidx.annotation.Nullable;

import org.json.JSONObject;

/**
 * Classe regroupant les informations d'une constante de la base
 */
public class ClassConstante {
    private final static String LOG_TAG = ClassConstante.class.getSimpleName();

    /**
     * -1 marks a constant that was not read from the service or the database.
     */
    private long id = -1;
    private String unite = null;
    private String libelle = null;
    private int ordre = 0;

    /**
     * Compared against the unite string the service returns, so these values must match it
     * exactly.
     */
    public final static String UNITE_INTEGER = "ENTIER"; // valeur retourné par le service
    public final static String UNITE_2_INTEGERS = "2ENTIER"; // valeur retourné par le service
    public final static String UNITE_DECIMAL = "NUM2DEC"; // valeur retourné par le service
    public final static String UNITE_STRING = "COM25C"; // valeur retourné par le service


    private final static String JSON_CLE_ID = "idConstante";
    private final static String JSON_CLE_LIBELLE = "libelle";
    private final static String JSON_CLE_UNITE = "unite";
    private final static String JSON_CLE_ORDRE = "ordre";
    

    /**
     * Création d'une constante depuis un objet JSON
     * @param json_data l'objet JSON
     * @return la constante si l'objet JSON est correctement formé, null sinon
     */
    static public ClassConstante getFromJson(JSONObject json_data) {
        if(json_data == null) {
            return null;
        }

        ClassConstante obj = null;
        // All four keys are required. getLong, getString and getInt throw when a key is missing or
        // has the wrong type, and the catch turns any failure into null.
        try {
            obj = new ClassConstante();

            obj.setId(json_data.getLong(JSON_CLE_ID));
            obj.setLibelle(json_data.getString(JSON_CLE_LIBELLE));
            obj.setUnite(json_data.getString(JSON_CLE_UNITE));
            obj.setOrdre(json_data.getInt(JSON_CLE_ORDRE));

        }catch(Exception e) {
            obj = null;
            Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
        }
        return obj;
    }

    public long getId() {
        return id;
    }
    public void setId(long newId) {
        id = newId;
    }

    @Nullable
    public String getLibelle() {
        return libelle;
    }
    public void setLibelle(@Nullable String libelle) {
        this.libelle = libelle;
    }

    @Nullable
    public String getUnite() {
        return unite;
    }
    public void setUnite(@Nullable String unite) {
        this.unite = unite;
    }

    public int getOrdre() {
        return ordre;
    }
    public void setOrdre(int ordre) {
        this.ordre = ordre;
    }



}
