/*
 * Models one family member entry with a name, a relationship value and a birth date, built from
 * JSON by the static factory getFromJson. All three JSON keys are required; any missing key makes
 * the factory log the error and return null. The id and idFicheMission keys start at -1 and are
 * not read from the JSON, so they remain -1 until set directly. The birth date is stored as a
 * GregorianCalendar and offered back in two string forms through DateUtility.
 */
package com.obtabex.etchetag.Model;

import android.util.Log;

import com.obtabex.etchetag.Utils.DateUtility;

import java.util.GregorianCalendar;

import org.json.JSONObject;

/**
 * nomPrn
 * lien
 * dateNais
 */
public class ClassFicheMissionFamille
{
    private static final String LOG_TAG = ClassFicheMissionFamille.class.getSimpleName();

    private long id = -1;
    private String nomPrn = null;
    private String lien = null;
    private GregorianCalendar dateNaissance = null;

    /**
     * Link to the parent mission record; getFromJson never sets it, so it must be assigned
     * separately.
     */
    private long idFicheMission = -1;

    //JSON KEY
    public static final String JSON_CLE_NOMPRN = "nomPrn";
    public static final String JSON_CLE_LIEN = "lien";
    public static final String JSON_CLE_DATENAIS = "dateNais";

    /**
     * getString throws when a key is missing, so nomPrn, lien and dateNais must all be present;
     * the catch turns that into a logged error and a null result.
     */
    public static ClassFicheMissionFamille getFromJson(JSONObject json_data){
        if(json_data == null) {
            return null;
        }

        ClassFicheMissionFamille oFamille;

        try {
            oFamille = new ClassFicheMissionFamille();

            oFamille.setNomPrn(json_data.getString(JSON_CLE_NOMPRN));
            oFamille.setLien(json_data.getString(JSON_CLE_LIEN));
            // The raw string is converted to a calendar by DateUtility as soon as it is read.
            oFamille.setDateNais(json_data.getString(JSON_CLE_DATENAIS));
        }catch(Exception e){
            oFamille = null;
            Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
        }

        return oFamille;
    }

    public ClassFicheMissionFamille(){

    }

    public long getId(){
        return id;
    }

    public void setId(long newId) {
        id = newId;
    }

    public String getNomPrn(){
        return nomPrn;
    }

    public void setNomPrn(String newNomPrn) {
        nomPrn = newNomPrn;
    }

    public String getLien(){
        return lien;
    }

    public void setLien(String newLien) {
        lien = newLien;
    }

    public GregorianCalendar getDateNais(){
        return dateNaissance;
    }

    public void setDateNais(String newDateNais) {
        dateNaissance = DateUtility.getGregorianCalendarFromString(newDateNais);
    }

    /**
     * Two renderings of the same stored date: one from getStringFromGregorianCalendar and one from
     * getReadableDateStringFromGregorianCalendar.
     */
    public String getDateNaisDBString() { return DateUtility.getStringFromGregorianCalendar(dateNaissance); }

    public String getReadableDateNaisString() { return DateUtility.getReadableDateStringFromGregorianCalendar(dateNaissance); }

    public long getIdFicheMission(){
        return idFicheMission;
    }

    public void setIdFicheMission(long newIdFicheMission) {
        idFicheMission = newIdFicheMission;
    }
}
