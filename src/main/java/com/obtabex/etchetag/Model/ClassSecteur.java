/*
 * Holds one sector record: a local id, key, name, code, server id and two configuration flags.
 * getFromJson builds an instance from a JSON object and requires all four of its keys. The flag
 * setters take an int and store true only for the value 1.
 */
package com.obtabex.etchetag.Model;

import android.util.Log;

import org.json.JSONObject;

public class ClassSecteur {

    private final static String LOG_TAG = ClassSecteur.class.getSimpleName();

    private static final String JSON_CLE_CLE_SECTEUR = "cleSecteur";
    private static final String JSON_CLE_NOM_SECTEUR = "nomSecteur";
    private static final String JSON_CLE_CODE_SECTEUR = "codeSecteur";
    private static final String JSON_CLE_ID_SECTEUR_SERVEUR = "idSecteurServeur";

    /**
     * Not read by getFromJson, so it stays 0 on objects built from JSON.
     */
    private long id;
    private long cleSecteur;
    private String nomSecteur;
    private String codeSecteur;
    private long idSecteurServeur;

    private boolean configUsagerActive;
    private boolean configSalarieActive;

    /**
     * Returns null for null input, and also when any of the four keys is missing or cannot be
     * converted, because JSONObject getters throw in that case and the message is logged. A
     * successful result has both configuration flags false, since 0 maps to false.
     */
    public static ClassSecteur getFromJson(JSONObject json_data) {

        if (json_data == null)
            return null;

        ClassSecteur secteur = null;

        try {

            secteur = new ClassSecteur();
            secteur.setCleSecteur(json_data.getLong(JSON_CLE_CLE_SECTEUR));
            secteur.setNomSecteur(json_data.getString(JSON_CLE_NOM_SECTEUR));
            secteur.setCodeSecteur(json_data.getString(JSON_CLE_CODE_SECTEUR));
            secteur.setIdSecteurServeur(json_data.getLong(JSON_CLE_ID_SECTEUR_SERVEUR));
            secteur.setConfigUsagerActive(0);
            secteur.setConfigSalarieActive(0);
        } catch (Exception e) {
            secteur = null;
            Log.e("etchetag",LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
        }
        return secteur;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCleSecteur() {
        return cleSecteur;
    }

    public void setCleSecteur(long cleSecteur) {
        this.cleSecteur = cleSecteur;
    }

    public String getNomSecteur() {
        return nomSecteur;
    }

    public void setNomSecteur(String nomSecteur) {
        this.nomSecteur = nomSecteur;
    }

    public String getCodeSecteur() {
        return codeSecteur;
    }

    public void setCodeSecteur(String codeSecteur) {
        this.codeSecteur = codeSecteur;
    }

    public long getIdSecteurServeur() {
        return idSecteurServeur;
    }

    public void setIdSecteurServeur(long idSecteurServeur) {
        this.idSecteurServeur = idSecteurServeur;
    }

    public boolean getConfigUsagerActive() {
        return configUsagerActive;
    }

    /**
     * Any value other than 1, for example 0 or 2, stores false.
     */
    public void setConfigUsagerActive(int configUsagerActive) {
        this.configUsagerActive = configUsagerActive == 1;
    }

    public boolean getConfigSalarieActive() {
        return configSalarieActive;
    }

    public void setConfigSalarieActive(int configSalarieActive) {
        this.configSalarieActive = configSalarieActive == 1;
    }
}
