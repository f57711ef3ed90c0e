/*
 * Holds one employee absence record, built either from a server JSONObject by getFromJson or field
 * by field through the setters, which ClassAbsenceDataSource also uses when reading cursor rows.
 * The two dates are kept as GregorianCalendar: string setters parse them through DateUtility, and
 * the DB string getters format them back through DateUtility for the DateDeb and DateFin columns.
 * The deletion flag is stored as a boolean but can be set from and read as a 1/0 int.
 */
package com.obtabex.etchetag.Model;

import android.util.Log;

import com.obtabex.etchetag.Utils.DateUtility;

import java.util.GregorianCalendar;

import org.json.JSONObject;

/**
 * Class Absence
 */
public class ClassAbsence {

    /**
     * Prefixed to error messages logged under the "etchetag" tag.
     */
    private static final String LOG_TAG = ClassAbsence.class.getSimpleName();

    // fields name in the received JSONObject
    public static final String JSON_CLE_CLE_ABSENCE = "cleAbsence";
    public static final String JSON_CLE_DATE_DEBUT = "dateDebut";
    public static final String JSON_CLE_DATE_FIN = "dateFin";
    public static final String JSON_CLE_CODE_ABSENCE = "codeAbsence";
    public static final String JSON_CLE_LIBELLE = "libelle";
    public static final String JSON_CLE_CLE_SALARIE = "cleSalarie";
    public static final String JSON_CLE_EST_SUPPRIME = "estSupprime";

    // id of the employee on the server
    public static final String JSON_CLE_ID_SALARIE_SERVEUR = "idSalarieServeur";

    /**
     * Local database row id; stays -1 until ClassAbsenceDataSource stores the insert result
     * through setId.
     */
    private long id;
    private long cleAbsence;
    private GregorianCalendar dateDebut;
    private GregorianCalendar dateFin;
    private String codeAbsence;
    private String libelle;
    private String cleSalarie;
    private boolean estSupprime;

    /**
     * Boxed so that null can mean no server id has been set, which is the constructor default.
     */
    private Long idSalarieServeur;

    // Constructor
    public ClassAbsence() {

        // -1 marks the id and key as not yet assigned; the other fields stay null or false until
        // set.
        id = -1;
        cleAbsence = -1;
        dateDebut = null;
        dateFin = null;
        codeAbsence = null;
        libelle = null;
        cleSalarie = null;
        estSupprime = false;
        idSalarieServeur = null;
    }

    /**
     * Get an Absence object from a JsonObject
     *
     * @param json_data input JsonObject.
     * @return a new instance of ClassAbsence, or null if the json is not well formed.
     */
    public static ClassAbsence getFromJson(JSONObject json_data) {

        if (json_data == null)
            return null;

        // Any missing key, wrong value type or date parsing failure throws inside this block and
        // leads to a logged error and a null result, so a partly filled object is never returned.
        try {
            ClassAbsence classAbsence = new ClassAbsence();
            classAbsence.setCleAbsence(json_data.getLong(JSON_CLE_CLE_ABSENCE));
            classAbsence.setCleSalarie(json_data.getString(JSON_CLE_CLE_SALARIE));
            classAbsence.setCodeAbsence(json_data.getString(JSON_CLE_CODE_ABSENCE));
            classAbsence.setDateDebut(json_data.getString(JSON_CLE_DATE_DEBUT));
            classAbsence.setDateFin(json_data.getString(JSON_CLE_DATE_FIN));
            // The flag arrives as a number; setEstSupprime(int) turns only 1 into true.
            classAbsence.setEstSupprime(json_data.getInt(JSON_CLE_EST_SUPPRIME));
            classAbsence.setIdSalarieServeur(json_data.getLong(JSON_CLE_ID_SALARIE_SERVEUR));
            classAbsence.setLibelle(json_data.getString(JSON_CLE_LIBELLE));

            return classAbsence;

        } catch (Exception e) {
            Log.e("etchetag",
                    LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());

            return null;
        }
    }

    //region Getters & Setters

    public long getId() {

        return id;
    }

    public void setId(long newId) {

        id = newId;
    }

    public long getCleAbsence() {

        return cleAbsence;
    }

    public void setCleAbsence(long newCleAbsence) {

        cleAbsence = newCleAbsence;
    }

    public GregorianCalendar getDateDebut() {

        return dateDebut;
    }

    public void setDateDebut(String newDateDebutStr) {

        // The string is parsed by DateUtility, so the accepted format is whatever it expects.
        dateDebut = DateUtility.getGregorianCalendarFromString(newDateDebutStr);
    }

    public void setDateDebut(GregorianCalendar newDateDebut) {

        dateDebut = newDateDebut;
    }

    /**
     * Formats the start date through DateUtility, giving the text written to the DateDeb column
     * and compared by the purge query.
     */
    public String getDateDebutDBString() {
        return DateUtility.getStringFromGregorianCalendar(dateDebut);
    }

    public GregorianCalendar getDateFin() {

        return dateFin;
    }

    public void setDateFin(String newDateFinStr) {

        dateFin = DateUtility.getGregorianCalendarFromString(newDateFinStr);
    }

    public void setDateFin(GregorianCalendar newDateFin) {

        dateFin = newDateFin;
    }

    public String getDateFinDBString() {
        return DateUtility.getStringFromGregorianCalendar(dateFin);
    }

    public String getCodeAbsence() {

        return codeAbsence;
    }

    public void setCodeAbsence(String newCodeAbsence) {

        codeAbsence = newCodeAbsence;
    }

    public String getLibelle() {

        return libelle;
    }

    public void setLibelle(String newLibelle) {

        libelle = newLibelle;
    }

    public String getCleSalarie() {

        return cleSalarie;
    }

    public void setCleSalarie(String newCleSalarie) {

        cleSalarie = newCleSalarie;
    }

    public boolean getEstSupprime() {

        return estSupprime;
    }

    public void setEstSupprime(boolean newEstSupprime) {

        estSupprime = newEstSupprime;
    }

    public void setEstSupprime(int newEstSupprime) {

        // Only exactly 1 counts as deleted: 0, 2 or -1 all give false.
        estSupprime = newEstSupprime == 1;
    }

    /**
     * Reverse of setEstSupprime(int), giving 1 or 0 for integer storage.
     */
    public int getEstSupprimeInt() {

        return (estSupprime ? 1 : 0);
    }

    public Long getIdSalarieServeur() {
        return idSalarieServeur;
    }

    public void setIdSalarieServeur(Long idSalarieServeur) {
        this.idSalarieServeur = idSalarieServeur;
    }

    //endregion
}
