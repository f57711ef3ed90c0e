/*
 * Holds one PEC record as received from the server or read from the local pec table, and decides
 * whether it applies today. getFromJson fills a fresh instance from a server JSON object through
 * the setters. These setters turn date strings into calendars via DateUtility and turn flag values
 * into booleans. The data source writes the same fields back through the getters, and the date
 * getters ending in DB give the text stored in the database. isValid compares the stored dates
 * with the start of the current day, while compareTo and clePecComparator give a full field order
 * and an order by clePEC alone.
 */
package com.obtabex.etchetag.Model;

import android.util.Log;

import androidx.annotation.NonNull;

import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.util.Calendar;
import java.util.Comparator;
import java.util.GregorianCalendar;

import org.json.JSONObject;

public class ClassPEC implements Comparable<ClassPEC>
{
    private static final String LOG_TAG = ClassPEC.class.getSimpleName();


    // ---------------------------------------------------------------
    //								CONSTANTES
    // ---------------------------------------------------------------

    // Constantes propres à la capture grâce au json du serveur
    private static final String JSON_CLE_CLE_PEC = "clePec";
    private static final String JSON_CLE_CLE_ORGANISME = "cleOrganisme";
    private static final String JSON_CLE_DATE_DEBUT = "dateDeb";
    private static final String JSON_CLE_DATE_FIN = "dateFin";
    private static final String JSON_CLE_NBRE_HEURES_MOIS = "nbreHrMois";
    private static final String JSON_CLE_NBRE_HEURES_GLOBAL = "nbreHrGlobal";
    private static final String JSON_CLE_INACTIF = "inactif";
    private static final String JSON_CLE_ACTIVITE = "activite";
    private static final String JSON_CLE_AIDANT_PRINCIPAL = "aidantPrincipal";
    private static final String JSON_CLE_PROVENANCE = "provenance";
    private static final String JSON_CLE_OBJECTIF_PEC = "objectifPec";
    private static final String JSON_CLE_UTIL_TG_FINANCEUR = "utilTgFinanceur";
    private static final String JSON_CLE_NOM_ORGANISEME = "nomOrganisme";
    /**
     * Only optional key: getFromJson treats it as absent or JSON null and falls back to 0 instead
     * of failing.
     */
    private static final String JSON_CLE_ID_ACTIVITE = "idActivite";


    // ---------------------------------------------------------------
    //								ENUMS
    // ---------------------------------------------------------------

    public enum ModeAffichage
    {
        /**
         * Each mode carries an int code; getFromInt maps a code back, and the data source's
         * selection filter branches on the mode.
         */
        MODE_PEC_TOUTE_ACTIVITE(Integer.valueOf(0)),
        MODE_PEC_SALARIE(Integer.valueOf(2));

        /**
         * The int code, which toString also returns as text, e.g. "2" for MODE_PEC_SALARIE.
         */
        public final int intValue;

        ModeAffichage (Integer intValue)
        {
            this.intValue = intValue.intValue();
        }

        public String toString()
        {
            return Integer.toString(this.intValue);
        }


        /**
         * Retourne le mode correspondant a la valeur, MODE_PEC_TOUTE_ACTIVITE par defaut
         * @param  value Integer
         * @return       ModeAffichage
         */
        public static ModeAffichage getFromInt(Integer value)
        {
            // value must not be null, since it is unboxed here; an unknown code such as 1 lands in
            // the default branch.
            switch(value.intValue()){
                case 0:
                    return MODE_PEC_TOUTE_ACTIVITE;
                case 2:
                    return MODE_PEC_SALARIE;
                default:
                    return MODE_PEC_TOUTE_ACTIVITE;
            }
        }

    }



    // ---------------------------------------------------------------
    //							MEMBERS VARIABLES
    // ---------------------------------------------------------------

    private long id = -1;
    /**
     * Links the record to a local user row; insertOrUpdate refuses to save a record whose idUsager
     * is 0 or less.
     */
    private long idUsager = -1;
    /**
     * Server key used by the data source to find an existing row, so it must be 0 or more for the
     * record to be saved.
     */
    private long clePEC = -1;
    private String cleOrganisme = null;
    private String nomOrganisme;
    /**
     * Null when no date has been set; isValid then returns false for a missing start and treats a
     * missing end as open-ended.
     */
    private GregorianCalendar dateDebut = null;
    private GregorianCalendar dateFin = null;
    private double nbreHeuresMois = 0;
    private double nbreHeuresGlobal = 0;
    private boolean inactif = false;
    private String activite = null;
    private String aidantPrincipal = null;
    private String provenance = null;
    private String objectifPEC = null;
    private boolean utilTgFinanceur = false;
    /**
     * 0 means the record is tied to no activity; in MODE_PEC_SALARIE such records are always
     * shown.
     */
    private long idActivite = 0;


    /**
     * Orders by clePEC alone, ascending, whereas compareTo goes on to the other fields when keys
     * tie.
     */
    public static final Comparator<ClassPEC> clePecComparator = new Comparator<ClassPEC>() {
        @Override
        public int compare(ClassPEC classPEC, ClassPEC classPEC2) {
             return  Long.valueOf(classPEC.getClePEC()).compareTo(classPEC2.getClePEC());
        }
    };



    /**
     * Returns null for null input, or when any required key is missing or has the wrong type,
     * because getLong, getString, getDouble and getInt then throw and the catch discards the
     * partly filled object.
     */
    public static ClassPEC getFromJson(JSONObject json_data)
    {
        if(json_data == null)
            return null;

        ClassPEC classPEC = null;
        try
        {
            classPEC= new ClassPEC();
            classPEC.setClePEC(json_data.getLong(JSON_CLE_CLE_PEC));
            classPEC.setCleOrganisme ( json_data.getString(JSON_CLE_CLE_ORGANISME ));
            classPEC.setDateDebut ( json_data.getString (JSON_CLE_DATE_DEBUT ));
            classPEC.setDateFin ( json_data.getString (JSON_CLE_DATE_FIN ));
            classPEC.setNbreHeuresMois ( json_data.getDouble (JSON_CLE_NBRE_HEURES_MOIS ));
            classPEC.setNbreHeuresGlobal ( json_data.getDouble (JSON_CLE_NBRE_HEURES_GLOBAL ));
            classPEC.setInactif ( json_data.getString (JSON_CLE_INACTIF ));
            classPEC.setActivite (json_data.getString (JSON_CLE_ACTIVITE));
            classPEC.setAidantPrincipal ( json_data.getString (JSON_CLE_AIDANT_PRINCIPAL ));
            classPEC.setProvenance ( json_data.getString (JSON_CLE_PROVENANCE ));
            classPEC.setObjectifPEC ( json_data.getString (JSON_CLE_OBJECTIF_PEC ));
            // Read as an int, so only 1 sets the flag; 0 or 2 leave it false.
            classPEC.setUtilTgFinanceur ( json_data.getInt (JSON_CLE_UTIL_TG_FINANCEUR ));
            classPEC.setNomOrganisme( json_data.getString(JSON_CLE_NOM_ORGANISEME) );
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // gives idActivite 0 rather than an exception.
            if (!json_data.isNull(JSON_CLE_ID_ACTIVITE))
                classPEC.setIdActivite( json_data.getLong( JSON_CLE_ID_ACTIVITE) );
            else
                classPEC.setIdActivite( 0 );
        }
        catch (Exception e)
        {
            classPEC = null;
            Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
        }

        return classPEC;
    }



    // ---------------------------------------------------------------
    //							GETTERS & SETTERS
    // ---------------------------------------------------------------

    public long getId()
    {
        return id;
    }
    public void setId(long idPec)
    {
        this.id = idPec;
    }

    public long getIdUsager()
    {
        return idUsager;
    }
    public void setIdUsager(long idUser)
    {
        this.idUsager = idUser;
    }

    public long getClePEC()
    {
        return clePEC;
    }
    public void setClePEC(long clePEC)
    {
        this.clePEC = clePEC;
    }

    public String getCleOrganisme()
    {
        return cleOrganisme;
    }
    public void setCleOrganisme(String cleOrganisme)
    {
        this.cleOrganisme = cleOrganisme;
    }

    public GregorianCalendar getDateDebut()
    {
        return dateDebut;
    }
    /**
     * Parses the text through DateUtility; getDateDebutDB below turns the calendar back into text
     * for storage.
     */
    public void setDateDebut(String dateDebut)
    {
        this.dateDebut = DateUtility.getGregorianCalendarFromString(dateDebut);
    }
    public String getDateDebutDB()
    {
        return DateUtility.getStringFromGregorianCalendar(this.dateDebut);
    }

    public GregorianCalendar getDateFin()
    {
        return dateFin;
    }
    public void setDateFin(String dateFin)
    {
        this.dateFin = DateUtility.getGregorianCalendarFromString(dateFin);
    }
    public String getDateFinDB()
    {
        return DateUtility.getStringFromGregorianCalendar(dateFin);
    }


    public double getNbreHeuresMois()
    {
        return nbreHeuresMois;
    }
    public void setNbreHeuresMois(double nbreHeuresMois)
    {
        this.nbreHeuresMois = nbreHeuresMois;
    }

    public double getNbreHeuresGlobal()
    {
        return nbreHeuresGlobal;
    }
    public void setNbreHeuresGlobal(double nbreHeuresGlobal)
    {
        this.nbreHeuresGlobal = nbreHeuresGlobal;
    }

    public boolean getInactif()
    {
        return inactif;
    }
    public void setInactif(String inactif)
    {
        // Only the exact string "1" counts as inactive; null, "0" or "true" all give false.
        this.inactif = (inactif!=null && inactif.equals ("1"));
    }

    public String getActivite()
    {
        return activite;
    }
    public void setActivite(String activite)
    {
        this.activite = activite;
    }

    public String getAidantPrincipal()
    {
        return aidantPrincipal;
    }
    public void setAidantPrincipal(String aidant)
    {
        this.aidantPrincipal = aidant;
    }

    public String getProvenance()
    {
        return provenance;
    }
    public void setProvenance(String provenance)
    {
        this.provenance = provenance;
    }

    public String getObjectifPEC()
    {
        return objectifPEC;
    }
    public void setObjectifPEC(String objectifPEC)
    {
        this.objectifPEC = objectifPEC;
    }

    public boolean getUtilTgFinanceur()
    {
        return utilTgFinanceur;
    }
    public void setUtilTgFinanceur(int utilTgFinanceur)
    {
        // True only for exactly 1; any other number, such as 2, gives false.
        this.utilTgFinanceur = (utilTgFinanceur == 1);
    }

    public String getNomOrganisme() {
        return nomOrganisme;
    }
    public void setNomOrganisme(String nomOrganisme) {
        this.nomOrganisme = nomOrganisme;
    }


    public long getIdActivite() {
        return idActivite;
    }

    public void setIdActivite(long idActivite) {
        this.idActivite = idActivite;
    }

    // ---------------------------------------------------------------
    //							BUSINESS METHODS
    // ---------------------------------------------------------------

    public boolean isValid()
    {
        // Valid means two things: the start is no later than midnight today, and any end date is
        // no earlier than that midnight. Without a start date the record is never valid.
        if( this.dateDebut == null )
            return false;

        // On compare juste la date du jour aux dates du PEC
        // On ne prend pas compte l'heure
        this.dateDebut.set(GregorianCalendar.MILLISECOND, 0);
        // Midnight at the start of the current day, in the default time zone, is the reference for
        // both checks; the line above has already cleared the milliseconds of the stored start, so
        // this method changes the object.
        Calendar startTodayCal = Calendar.getInstance();
        startTodayCal.set(GregorianCalendar.HOUR_OF_DAY, 0);
        startTodayCal.set(GregorianCalendar.MINUTE, 0);
        startTodayCal.set(GregorianCalendar.SECOND, 0);
        startTodayCal.set(GregorianCalendar.MILLISECOND, 0);



        if (this.dateFin == null)
        {
            // No end date means open-ended: a start at or before midnight today is enough, e.g. a
            // start three days ago gives true.
            return this.dateDebut.getTimeInMillis() <= startTodayCal.getTimeInMillis();
        }

        // Clearing the milliseconds of the stored end date also modifies this object.
        this.dateFin.set(GregorianCalendar.MILLISECOND, 0);


        // A start after midnight today, whether later today or on a later day, means the period
        // has not begun.
        if(this.dateDebut.getTimeInMillis() > startTodayCal.getTimeInMillis())
        {
            return false;
        }

        // The start is now at or before midnight, so the first test holds only for a start exactly
        // at midnight; otherwise the end decides. Example: start ten days ago and end yesterday
        // gives false, end at midnight today gives true.
        return this.dateDebut.getTimeInMillis() >= startTodayCal.getTimeInMillis()
                || this.dateFin.getTimeInMillis() >= startTodayCal.getTimeInMillis();
    }

    /**
     * Order: clePEC, cleOrganisme, dateDebut, dateFin, the two hour counts, inactif, activite,
     * aidantPrincipal, provenance, nomOrganisme, utilTgFinanceur, idActivite, objectifPEC,
     * stopping at the first difference; id and idUsager aren't compared, so two local copies of
     * one record compare as 0.
     */
    @Override
    public int compareTo(@NonNull ClassPEC o)
    {
        // Comparaison champ par champ dans l'ordre des membres de la classe
        int result = 0;

        result = Long.valueOf(this.clePEC).compareTo(o.clePEC);
        if (result != 0) return result;

        // String fields go through StringUtility.nullSafeStringComparator because any of them may
        // be null.
        result = StringUtility.nullSafeStringComparator(this.cleOrganisme, o.cleOrganisme);
        if (result != 0) return result;

        // XOR is true when exactly one side has a start date; the side that has it sorts after,
        // e.g. this null and the other set gives -1.
        if(this.dateDebut != null ^ o.dateDebut != null){
            // Nulls are different
            return this.dateDebut != null ? 1 : -1;
        }
        // Reached with both set or both null; calendars compare by their instant in milliseconds.
        if(this.dateDebut != null){
            result = this.dateDebut.compareTo(o.dateDebut);
            if (result != 0) return result;
        }

        if(this.dateFin != null ^ o.dateFin != null){
            // Nulls are different
            return this.dateFin != null ? 1 : -1;
        }
        if(this.dateFin != null){
            result = this.dateFin.compareTo(o.dateFin);
            if (result != 0) return result;
        }

        // Double.compareTo gives a total order, e.g. 0.0 sorts after -0.0 and NaN sorts last.
        result = Double.valueOf(this.nbreHeuresMois).compareTo(o.nbreHeuresMois);
        if (result != 0) return result;

        result = Double.valueOf(this.nbreHeuresGlobal).compareTo(o.nbreHeuresGlobal);
        if (result != 0) return result;

        // false sorts before true.
        result = Boolean.valueOf(this.inactif).compareTo(o.inactif);
        if (result != 0) return result;

        result = StringUtility.nullSafeStringComparator(this.activite, o.activite);
        if (result != 0) return result;

        result = StringUtility.nullSafeStringComparator(this.aidantPrincipal, o.aidantPrincipal);
        if (result != 0) return result;

        result = StringUtility.nullSafeStringComparator(this.provenance, o.provenance);
        if (result != 0) return result;


        result = StringUtility.nullSafeStringComparator(this.nomOrganisme, o.nomOrganisme);
        if (result != 0) return result;

        result = Boolean.valueOf(this.utilTgFinanceur).compareTo(o.utilTgFinanceur);
        if (result != 0) return result;

        result = Long.valueOf(this.idActivite).compareTo(o.idActivite);
        if (result != 0) return result;

        result = StringUtility.nullSafeStringComparator(this.objectifPEC, o.objectifPEC);
        if (result != 0) return result;


        return result;
    }
}
