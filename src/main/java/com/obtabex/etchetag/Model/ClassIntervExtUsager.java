/*
 * Holds one external-participant record tied to a user: its keys, identity and address, contact
 * numbers, an inactive flag, a notification flag, a server user id and an origin marker.
 * getFromJson builds a record from a JSON object and returns either a fully filled object or null.
 * Plain getters and setters carry every field. The SQLite data source reads rows back through the
 * same setters. compareTo gives a field-by-field ordering, so two records can be sorted or checked
 * for equal content.
 */
package com.obtabex.etchetag.Model;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.obtabex.etchetag.Utils.StringUtility;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassIntervExtUsager implements Comparable<ClassIntervExtUsager> {
    /**
     * Prefixed to the error message logged by getFromJson, so failed parses can be traced to this
     * class.
     */
    private static final String LOG_TAG = ClassIntervExtUsager.class.getSimpleName();

    /**
     * Each key below is read with a strict get* call in getFromJson, so the absence of any one of
     * them rejects the whole record.
     */
    public static final String JSON_CLE_ID_USAGER_SERVEUR = "idUsagerServeur";

    public static final String JSON_CLE_ID = "id";
    public static final String JSON_CLE_CLE_INTERV_EXTERNE = "cleIntervExtUsager";
    public static final String JSON_CLE_CLE_USAGER = "cleUsager";
    public static final String JSON_CLE_CIVILITE = "civilite";
    public static final String JSON_CLE_NOM = "nom";
    public static final String JSON_CLE_PRENOM = "prenom";
    public static final String JSON_CLE_ADRESSE1 = "adresse1";
    public static final String JSON_CLE_ADRESSE2 = "adresse2";
    public static final String JSON_CLE_CODE_POSTAL = "codePostal";
    public static final String JSON_CLE_VILLE = "ville";
    public static final String JSON_CLE_FAX = "fax";
    public static final String JSON_CLE_MAIL = "mail";
    public static final String JSON_CLE_PROFESSION = "profession";
    public static final String JSON_CLE_EST_INACTIF = "estInactif";
    public static final String JSON_CLE_TEL_PORTABLE = "telPortable";
    public static final String JSON_CLE_TEL_TRAVAIL = "telTravail";
    public static final String JSON_CLE_TEL_DOMICILE = "telDomicile";

    /**
     * Starts at -1 through the constructor; the data source's update refuses any id below 0, so a
     * record that was never given an id cannot be updated.
     */
    private long id;
    private long cleIntervExterne;
    private String cleUsager;
    private String civilite;
    private String nom;
    private String prenom;
    private String adresse1;
    private String adresse2;
    private String codePostal;
    private String ville;
    private String fax;
    private String mail;
    private String profession;

    /**
     * Not part of the JSON format; it is set only through its setter or from the database column.
     */
    private boolean showNotif;

    /**
     * Boxed so that null can mean "no server user"; compareTo orders null before any value.
     */
    private Long idUsagerServeur;
    /**
     * May stay null, for example on rows loaded from the database; getOriginalTro turns null into
     * UNKNOWN.
     */
    private JsonRecup.OriginalTro originalTro;

    private boolean estInactif;
    private String telPortable;
    private String telDomicile;
    private String telTravail;

    public ClassIntervExtUsager() {
        id = -1;
    }

    /**
     * Returns null for null input, and also when any required key is missing or has the wrong
     * type, because every read sits in one try block and the catch discards the partly filled
     * object.
     */
    public static ClassIntervExtUsager getFromJson(JSONObject json) {
        if (json == null) {
            return null;
        }

        ClassIntervExtUsager intervenantExternesUsager = new ClassIntervExtUsager();
        try {
            intervenantExternesUsager.setId(json.getLong(JSON_CLE_ID));
            intervenantExternesUsager.setCleIntervExterne(json.getLong(JSON_CLE_CLE_INTERV_EXTERNE));
            // An empty user key is rejected by throwing the same JSONException, so it takes the
            // same logged-and-null path as a malformed object.
            if (TextUtils.isEmpty(json.getString(JSON_CLE_CLE_USAGER))) {
                throw new JSONException("cleUsager is empty");
            }
            intervenantExternesUsager.setCleUsager(json.getString(JSON_CLE_CLE_USAGER));
            intervenantExternesUsager.setCivilite(json.getString(JSON_CLE_CIVILITE));
            intervenantExternesUsager.setNom(json.getString(JSON_CLE_NOM));
            intervenantExternesUsager.setPrenom(json.getString(JSON_CLE_PRENOM));
            intervenantExternesUsager.setAdresse1(json.getString(JSON_CLE_ADRESSE1));
            intervenantExternesUsager.setAdresse2(json.getString(JSON_CLE_ADRESSE2));
            intervenantExternesUsager.setCodePostal(json.getString(JSON_CLE_CODE_POSTAL));
            // Sent as an integer, and only exactly 1 means inactive; 0, 2 or -1 all give false.
            intervenantExternesUsager.setEstInactif(json.getInt(JSON_CLE_EST_INACTIF) == 1);
            intervenantExternesUsager.setFax(json.getString(JSON_CLE_FAX));
            intervenantExternesUsager.setMail(json.getString(JSON_CLE_MAIL));
            intervenantExternesUsager.setProfession(json.getString(JSON_CLE_PROFESSION));
            intervenantExternesUsager.setTelPortable(json.getString(JSON_CLE_TEL_PORTABLE));
            intervenantExternesUsager.setTelDomicile(json.getString(JSON_CLE_TEL_DOMICILE));
            intervenantExternesUsager.setTelTravail(json.getString(JSON_CLE_TEL_TRAVAIL));
            intervenantExternesUsager.setVille(json.getString(JSON_CLE_VILLE));
            // Read with getLong, so a parsed record always has a non-null server user id.
            intervenantExternesUsager.setIdUsagerServeur(json.getLong(JSON_CLE_ID_USAGER_SERVEUR));
            // The integer is converted through the getFromInt overload of setOriginalTro.
            intervenantExternesUsager.setOriginalTro(json.getInt(JsonRecup.JSON_CLE_ORIGINAL_TRO));
        }
        catch (JSONException e) {
            // Discarding the object means callers never receive a record with only some fields
            // set.
            intervenantExternesUsager = null;
            Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
        }
        return intervenantExternesUsager;

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCleIntervExterne() {
        return cleIntervExterne;
    }

    public void setCleIntervExterne(long cleIntervExterne) {
        this.cleIntervExterne = cleIntervExterne;
    }

    public String getCleUsager() {
        return cleUsager;
    }

    public void setCleUsager(String cleUsager) {
        this.cleUsager = cleUsager;
    }

    public String getCivilite() {
        return civilite;
    }

    public void setCivilite(String civilite) {
        this.civilite = civilite;
    }

    public String getNom() {
        return nom;
    }

    public void setNom(String nom) {
        this.nom = nom;
    }

    public String getPrenom() {
        return prenom;
    }

    public void setPrenom(String prenom) {
        this.prenom = prenom;
    }

    public String getAdresse1() {
        return adresse1;
    }

    public void setAdresse1(String adresse1) {
        this.adresse1 = adresse1;
    }

    public String getAdresse2() {
        return adresse2;
    }

    public void setAdresse2(String adresse2) {
        this.adresse2 = adresse2;
    }

    public String getCodePostal() {
        return codePostal;
    }

    public void setCodePostal(String codePostal) {
        this.codePostal = codePostal;
    }

    public boolean isEstInactif() {
        return estInactif;
    }

    public void setEstInactif(boolean estInactif) {
        this.estInactif = estInactif;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getTelDomicile() {
        return telDomicile;
    }

    public void setTelDomicile(String telDomicile) {
        this.telDomicile = telDomicile;
    }

    public String getTelPortable() {
        return telPortable;
    }

    public void setTelPortable(String telPortable) {
        this.telPortable = telPortable;
    }

    public String getTelTravail() {
        return telTravail;
    }

    public void setTelTravail(String telTravail) {
        this.telTravail = telTravail;
    }

    public String getVille() {
        return ville;
    }

    public void setVille(String ville) {
        this.ville = ville;
    }


    public boolean isShowNotif() {
        return showNotif;
    }

    public void setShowNotif(boolean showNotif) {
        this.showNotif = showNotif;
    }

    public Long getIdUsagerServeur() {
        return idUsagerServeur;
    }

    public void setIdUsagerServeur(Long idUsagerServeur) {
        this.idUsagerServeur = idUsagerServeur;
    }

    public JsonRecup.OriginalTro getOriginalTro() {
        // Never returns null, so callers can switch on the result without a null check.
        return originalTro == null ? JsonRecup.OriginalTro.UNKNOWN : originalTro;
    }

    /**
     * Lets getFromJson store the raw integer from JSON; the mapping to an enum value is done by
     * getFromInt.
     */
    public void setOriginalTro(int originalTro) {
        this.originalTro = JsonRecup.OriginalTro.getFromInt(originalTro);
    }

    public void setOriginalTro(JsonRecup.OriginalTro originalTro) {
        this.originalTro = originalTro;
    }


    /**
     * Fields are compared in a fixed order, and the first non-zero result decides. The id, showNotif
     * and originalTro fields are never compared, so two rows differing only in those compare as 0.
     */
    @Override
    public int compareTo(@NonNull ClassIntervExtUsager intervExtUsager) {
        int result;

        // Long.compare avoids the overflow that subtracting two longs could cause.
        result = Long.compare(cleIntervExterne, intervExtUsager.cleIntervExterne);
        if (result != 0)
            return result;

        // Null handling and the order of strings are left to StringUtility; this method only
        // chains the results.
        result = StringUtility.nullSafeStringComparator(cleUsager, intervExtUsager.cleUsager);
        if (result != 0)
            return result;

        result = StringUtility.nullSafeStringComparator(civilite, intervExtUsager.civilite);
        if (result != 0)
            return result;

        result = StringUtility.nullSafeStringComparator(nom, intervExtUsager.nom);
        if (result != 0)
            return result;

        result = StringUtility.nullSafeStringComparator(prenom, intervExtUsager.prenom);
        if (result != 0)
            return result;

        result = StringUtility.nullSafeStringComparator(adresse1, intervExtUsager.adresse1);
        if (result != 0)
            return result;

        result = StringUtility.nullSafeStringComparator(adresse2, intervExtUsager.adresse2);
        if (result != 0)
            return result;

        result = StringUtility.nullSafeStringComparator(codePostal, intervExtUsager.codePostal);
        if (result != 0)
            return result;

        // Boolean.compare puts false before true, so when all earlier fields match, an active
        // record sorts before an inactive one.
        result = Boolean.compare(estInactif, intervExtUsager.estInactif);
        if (result != 0)
            return result;

        result = StringUtility.nullSafeStringComparator(fax, intervExtUsager.fax);
        if (result != 0)
            return result;

        result = StringUtility.nullSafeStringComparator(mail, intervExtUsager.mail);
        if (result != 0)
            return result;

        result = StringUtility.nullSafeStringComparator(profession, intervExtUsager.profession);
        if (result != 0)
            return result;

        result = StringUtility.nullSafeStringComparator(telDomicile, intervExtUsager.telDomicile);
        if (result != 0)
            return result;

        result = StringUtility.nullSafeStringComparator(telPortable, intervExtUsager.telPortable);
        if (result != 0)
            return result;

        result = StringUtility.nullSafeStringComparator(telTravail, intervExtUsager.telTravail);
        if (result != 0)
            return result;

        result = StringUtility.nullSafeStringComparator(ville, intervExtUsager.ville);
        if (result != 0)
            return result;

        // A null server id sorts first: null against 5 gives -1, 5 against null gives 1, and two
        // nulls give 0. Only when both are non-null is Long.compareTo used.
        result = idUsagerServeur == null ? (intervExtUsager.idUsagerServeur == null ? 0 : -1) : (intervExtUsager.idUsagerServeur == null ? 1 : idUsagerServeur.compareTo(intervExtUsager.idUsagerServeur));

        return result;
    }
}
