/*
 * Holds one logged change to a planning entry: a change status (added, updated or deleted), start
 * and end dates parsed from strings, and text and key fields about a client and an intervention.
 * The status comes either from comparing an old and a new ClassPlanPrevi in getStatus or from a
 * string code in setEtat. Date and time text is produced by DateUtility, except the hour-minute
 * getters, which format with SimpleDateFormat in DateUtility's time zone. Several getters return a
 * default instead of null or empty text, and getNomPrenomUsagerLibelle builds a display label from
 * the name parts.
 */
package com.obtabex.etchetag.Model;

import com.obtabex.etchetag.Utils.DateUtility;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class ClassPlanPreviLog {


    public static final int STATUS_ADDED = 1;
    public static final int STATUS_UPDATED = 2;
    public static final int STATUS_DELETED = 3;

    /**
     * Starts as STATUS_UPDATED and keeps that value until setEtat is called.
     */
    public int status = STATUS_UPDATED;

    /**
     * Compares snapshots without touching any instance: a null old value means ADDED whatever the
     * new value is; otherwise a deletion flag of 1 on the new value gives DELETED, and any other
     * flag gives UPDATED. When old is non-null, newPlanPrevi must be non-null or the call throws
     * NullPointerException.
     */
    public static int getStatus(ClassPlanPrevi oldPlanPrevi, ClassPlanPrevi newPlanPrevi) {
        if (oldPlanPrevi == null) return STATUS_ADDED;
        if (newPlanPrevi.getEstSupprime() == 1) return STATUS_DELETED;
        return STATUS_UPDATED;
    }

    private long id;
    private long clePlanPrevi;//referencement de la clé du planning prévisionnel

    private int mTypeReception = 0;
    private int mInterval;
    private int mVersion;
    private int mVisible;
    private String mInsertionDate;


    public int getTypeReception() {
        return mTypeReception;
    }


    public void setTypeReception(int vTypeReception) {
        mTypeReception = vTypeReception;
    }

    public int getInterval() {
        return mInterval;
    }

    public void setInterval(int vInterval) {
        mInterval = vInterval;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int vVersion) {
        mVersion = vVersion;
    }


    public int getVisible() {
        return mVisible;
    }

    public void setVisible(int vVisible) {
        mVisible = vVisible;
    }

    public String getmInsertionDate() {
        return mInsertionDate;
    }



    public void setInsertionDate(String vInsertionDate) {
        mInsertionDate = vInsertionDate;
    }

    public int getEtat() {
        return status;
    }

    /**
     * Maps the stored code to a constant: null or "2" gives UPDATED and "1" gives ADDED. Every
     * other string falls to the last branch, so "3", "" or "x" all give DELETED.
     */
    public void setEtat(String _status) {

        if (_status == null) {
            status = STATUS_UPDATED;
        } else if (_status.equals("1")) {
            status = STATUS_ADDED;
        } else if (_status.equals("2")) {
            status = STATUS_UPDATED;
        } else {
            status = STATUS_DELETED;
        }

    }

    public long getId() {
        return id;
    }

    public long getClePlanPrevi() {

        return clePlanPrevi;
    }

    public void setId(long _id) {

        id = _id;
    }

    public void setClePlanPrevi(long _id_plan_previ) {

        clePlanPrevi = _id_plan_previ;
    }

    public GregorianCalendar dateDeb;
    public GregorianCalendar dateFin;


    public GregorianCalendar getDateDeb() {
        return dateDeb;
    }

    /**
     * The parsed value, and what happens on bad input, depend entirely on
     * DateUtility.getGregorianCalendarFromString.
     */
    public void setDateDeb(String _dateDeb) {
        dateDeb = DateUtility.getGregorianCalendarFromString(_dateDeb);
    }

    public String getDateDebStr() {
        return DateUtility.getStringFromGregorianCalendar(dateDeb);
    }

    public String getShortDateDebStr() {
        return DateUtility.getReadableShortDateStringFromGregorianCalendar(dateDeb);
    }

    /**
     * Returns null when no start date is set; otherwise formats the hour and minute with a literal
     * h, so 9:05 gives "09h05". A new SimpleDateFormat is built on each call, so no formatter
     * instance is shared between calls.
     */
    public String getStartTime() {
        if (dateDeb == null) return null;
        SimpleDateFormat sdf_time = new SimpleDateFormat("HH'h'mm");
        sdf_time.setTimeZone(DateUtility.getTimeZone());
        String formatted_time = sdf_time.format(dateDeb.getTime());
        return formatted_time;
    }

    /**
     * Unlike getDateDeb, this getter returns the end date as text through DateUtility, not the
     * calendar object.
     */
    public String getDateFin() {
        return DateUtility.getStringFromGregorianCalendar(dateFin);
    }

    public void setDateFin(String _dateFin) {

        dateFin = DateUtility.getGregorianCalendarFromString(_dateFin);
    }

    public String getEndTime() {


        if (dateFin == null) return null;
        SimpleDateFormat sdf_time = new SimpleDateFormat("HH'h'mm");
        sdf_time.setTimeZone(DateUtility.getTimeZone());
        String formatted_time = sdf_time.format(dateFin.getTime());
        return formatted_time;
    }

    public String getReadableShortStartDate() {
        return DateUtility.getReadableShortDateStringFromGregorianCalendar(dateDeb);
    }

    public String getReadableStartDate() {
        return DateUtility.getReadableDateStringFromGregorianCalendar(dateDeb);
    }

    public String getReadableShortEndDate() {
        return DateUtility.getReadableShortDateStringFromGregorianCalendar(dateFin);
    }

    public String getReadableEndDate() {
        return DateUtility.getReadableDateStringFromGregorianCalendar(dateFin);
    }

    public String getReadableStartTime() {
        return DateUtility.getReadableTimeStringFromGregorianCalendar(dateDeb);
    }

    public String getReadableEndTime() {
        return DateUtility.getReadableTimeStringFromGregorianCalendar(dateFin);
    }

    private String Commentaire;
    private int EstSupprime;

    public String getCommentaire() {
        return Commentaire;
    }

    public void setCommentaire(String _Commentaire) {

        Commentaire = _Commentaire;
    }

    public int getEstSupprime() {
        return EstSupprime;
    }

    public void setEstSupprime(int _EstSupprime) {

        EstSupprime = _EstSupprime;
    }

    private String typeIntervention;


    /**
     * Callers get "" instead of null, but isTempsDeplacement reads the raw field.
     */
    public String getTypeIntervention() {

        if(typeIntervention == null) return "";
        return typeIntervention;
    }

    public void setTypeIntervention(String _typeIntervention) {


        typeIntervention = _typeIntervention;

    }


    private int codeIntervention;


    public int getCodeIntervention() {

        return codeIntervention;
    }

    public void setCodeIntervention(int _codeIntervention) {


        codeIntervention = _codeIntervention;


    }

    private String cleUsager;


    public String getCleUsager() {

        return cleUsager;
    }

    public void setCleUsager(String _cleUsager) {


        cleUsager = _cleUsager;


    }

    private String CleSalarie;


    public String getCleSalarie() {

        return CleSalarie;
    }

    public void setCleSalarie(String _cleSalarie) {


        CleSalarie = _cleSalarie;


    }


    /**
     * These are boxed and may be null, but their getters return primitive long, so each must be
     * set to a non-null value before its getter is called, or unboxing throws
     * NullPointerException.
     */
    private Long idUsagerServeur;
    private Long idSalarieServeur;

    private String Nouveau;

    /**
     * A null or empty value is reported as "0".
     */
    public String getNouveau() {
        if (Nouveau != null && Nouveau.length() > 0) {
            return Nouveau;
        } else {
            return "0";
        }

    }

    public void setNouveau(String _Nouveau) {


        Nouveau = _Nouveau;

    }

    private String Checkok;

    public String getCheckok() {
        if (Checkok != null && Checkok.length() > 0) {
            return Checkok;
        } else {
            return "0";
        }

    }

    public void setCheckok(String _Checkok) {


        Checkok = _Checkok;

    }

    /**
     * Only the exact string "1" yields true; null, "", "0" or anything else yields false.
     */
    public boolean getCheckokBoolean() {
        if (Checkok != null && Checkok.equals("1")) {
            return true;
        } else {
            return false;
        }

    }

    private String Libelle;

    /**
     * Falls back to "Info" when the label is null or empty.
     */
    public String getLibelle() {
        if (Libelle != null && Libelle.length() > 0) {
            return Libelle;
        } else {
            return "Info";
        }

    }

    public void setLibelle(String _Libelle) {

        Libelle = _Libelle;

    }

    private String nomUsager;
    private String prenomUsager;

    public void setNomUsager(String _nomUsager) {
        nomUsager = _nomUsager;
    }

    public void setPrenomUsager(String _prenomUsager) {
        prenomUsager = _prenomUsager;
    }

    public String getCiviliteUsager() {
        if(civiliteUsager == null) return "";
        return civiliteUsager;
    }

    public void setCiviliteUsager(String _civiliteUsager) {
        civiliteUsager = _civiliteUsager;
    }

    private String civiliteUsager;

    private boolean accepted;

    public boolean isAccepted() {
        return accepted;
    }

    /**
     * Only the exact string "1" sets true; null and any other value set false.
     */
    public void setAccepted(String _accepted) {
        if (_accepted == null) {
            accepted = false;
        } else {
            accepted = _accepted.equals("1");
        }
    }

    /**
     * True when no client key is set or the key matches "U00000000" ignoring case. An empty key
     * counts as set here and gives false.
     */
    public boolean isHeureSalarie() {
        return cleUsager == null || cleUsager.equalsIgnoreCase("U00000000");
    }

    /**
     * Needs typeIntervention to be non-null, because the comparison is called on the field
     * directly and not through the getter.
     */
    public boolean isTempsDeplacement() {
        return typeIntervention.equalsIgnoreCase("Temps de déplacement");
    }

    /**
     * Builds a display label from name, first name, client key and civility, treating null and
     * empty strings alike.
     */
    public String getNomPrenomUsagerLibelle() {



        boolean nomStrOK = nomUsager != null && nomUsager.length() > 0;
        boolean prenomStrOK = prenomUsager != null && prenomUsager.length() > 0;
        boolean clePersonneOK = cleUsager != null && cleUsager.length() > 0;
        boolean civiliteStrOK = civiliteUsager != null && civiliteUsager.length() > 0;
        // With no name parts and no client key, the label is "Inconnu".
        if (!nomStrOK && !prenomStrOK && !clePersonneOK) {
            return "Inconnu";
        }
        // With no name parts but a key K1, the label is "Inconnu (K1)"; civility is not shown in
        // either fallback.
        if (!nomStrOK && !prenomStrOK && clePersonneOK) {
            return "Inconnu (" + cleUsager + ")";
        }
        String nomPrenomStr;
        // Uses whichever name part is present, or "name firstname" when both are. For example,
        // name "A", first name "B" and civility "M." give "M. A B".
        if (!nomStrOK && prenomStrOK) {
            nomPrenomStr = prenomUsager;
        } else if (nomStrOK && !prenomStrOK) {
            nomPrenomStr = nomUsager;
        } else {
            nomPrenomStr = nomUsager + " " + prenomUsager;
        }
        // Civility is put in front only when it is non-empty.
        if (civiliteStrOK) {
            return civiliteUsager + " " + nomPrenomStr;
        } else {
            return nomPrenomStr;
        }
    }

    /**
     * Unboxes idUsagerServeur, so it must have been set to a non-null value first.
     */
    public long getIdUsagerServeur() {
        return idUsagerServeur;
    }

    public void setIdUsagerServeur(Long _idUsagerServeur) {
        idUsagerServeur = _idUsagerServeur;

    }

    public long getIdSalarieServeur() {
        return idSalarieServeur;
    }

    public void setIdSalarieServeur(Long _idSalarieServeur) {

        idSalarieServeur = _idSalarieServeur;
    }

}
