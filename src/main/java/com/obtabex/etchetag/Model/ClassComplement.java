/*
 * Holds one complement definition received as JSON: its type, label, bounds, unit, act code,
 * signature and user options, an allowed edit duration and a linked key. getFromJson fills the
 * object key by key. For list-type complements it also writes each list element to the database
 * through ClassComplementListeDataSource, so parsing has a storage side effect. Integer flags from
 * JSON become booleans through setters that treat only 1 as true.
 * isDureeSaisieComplementaireDepassee combines the edit duration with a planning's end date to
 * give the minutes left for entering the complement.
 */
package com.obtabex.etchetag.Model;

import android.util.Log;

import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.DateUtility;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassComplement  {

    /**
     * These are the keys read by getFromJson. JSON_CLE_COMPLEMENT_LISTE names the array of list
     * elements and is read only for TYPE_LISTE.
     */
    public static final String JSON_CLE_ID = "id";
    public static final String JSON_CLE_INTERDIRE_MODIF_PREVI = "interdireModifPrevi";
    public static final String JSON_CLE_TYPE = "type";
    public static final String JSON_CLE_SUB_TYPE = "stype";
    public static final String JSON_CLE_TYPE_PLANNING = "typePlanning";
    public static final String JSON_CLE_LIBELLE = "libelle";
    public static final String JSON_CLE_MIN_VAL = "minVal";
    public static final String JSON_CLE_MAX_VAL = "maxVal";
    public static final String JSON_CLE_UNITE = "unite";
    public static final String JSON_CLE_IN_TOTAL = "inTotal";
    public static final String JSON_CLE_EST_SUPPRIME = "estSupprime";
    public static final String JSON_CLE_CODE_ACTE = "codeActe";
    public static final String JSON_CLE_OPT_USAGER = "optUsager";
    public static final String JSON_CLE_OPT_SIGNATURE = "optSignature";
    public static final String JSON_CLE_COMPLEMENT_LISTE = "COMPLEMENT_LIST";
    public static final String JSON_CLE_DUREE_MODIF= "dureeModif";
    public static final String JSON_CLE_CLE_PRESTAT= "clePrestat";

    /**
     * Codes held in mType. getFromJson compares the parsed type with TYPE_LISTE to decide whether
     * to store list elements and read the subtype.
     */
    public static final int TYPE_KM = 1;
    public static final int TYPE_DUREE = 2;
    public static final int TYPE_LISTE = 3;
    public static final int TYPE_DECIMAL = 4;
    public static final int TYPE_ENTIER = 5;
    public static final int TYPE_CHAINE = 6;
    public static final int TYPE_MONTANT = 7;
    public static final int TYPE_NOMBRE_REPAS = 8;

    /**
     * Values stored as they are in mOptionSignature; this class never checks that a value falls in
     * this range.
     */
    public static final int SIGNATURE_NON = 0;
    public static final int SIGNATURE_FACUTATIVE = 1;
    public static final int SIGNATURE_OBLIGATOIRE = 2;


    private static final String LOG_TAG = ClassComplement.class.getSimpleName();

    private long        mId;
    private int         mType;
    private int         mTypePlanning;
    private String      mLibelle;
    private int         mMinVal;
    private int         mMaxVal;
    private String      mUnite;
    private boolean     mInTotal;
    private boolean     mEstSupprime;
    private String      mCodeActe;
    /**
     * Starts true, so a complement built by either constructor, or parsed from JSON without
     * optUsager, keeps true.
     */
    private boolean     mOptionUsager = true;
    private int         mOptionSignature;
    private int         mSubType;
    /**
     * Minutes added to the planning end date. Any value of 0 or more, including the default 0, is
     * used instead of the caller's fallback duration.
     */
    private int         mDureeModif;
    private boolean     mInterdireModifPrevi;
    /**
     * Boxed, so a complement parsed without clePrestat keeps null rather than 0.
     */
    private Long mClePrestat;


    public ClassComplement(){}

    /**
     * constructeur avec parametres
     * @param vId
     * @param vType
     * @param vTypePlanning
     * @param vLibelle
     * @param vMinVal
     * @param vMaxVal
     * @param vUnite
     * @param vInTotal
     * @param vEstSupprime
     * @param vCodeActe
     */
    public ClassComplement( long vId, int vType, int vTypePlanning, String vLibelle, int vMinVal,
                            int vMaxVal, String vUnite, boolean vInTotal, boolean vEstSupprime,
                            String vCodeActe )
    {
        // Fields not passed here keep their defaults: mOptionUsager is true, the other numbers and
        // flags are 0 or false, and mClePrestat is null.
        mId = vId;
        mType = vType;
        mTypePlanning = vTypePlanning;
        mLibelle = vLibelle;
        mMinVal = vMinVal;
        mMaxVal = vMaxVal;
        mUnite = vUnite;
        mInTotal = vInTotal;
        mEstSupprime = vEstSupprime;
        mCodeActe = vCodeActe;
    }

    /**
     * getter de mId
     * @return
     */
    public long getId() { return mId; }

    /**
     * setter de mId
     * @param vId
     */
    public void setId(long vId) { this.mId = vId; }

    /**
     * getter de mType
     * @return
     */
    public int getType() { return mType; }

    /**
     * setter de mType
     * @param vType
     */
    public void setType(int vType) { this.mType = vType; }

    /**
     * getter de mTypePlanning
     * @return
     */
    public int getTypePlanning() { return mTypePlanning; }

    /**
     * setter de mTypePlanning
     * @param vTypePlanning
     */
    public void setTypePlanning(int vTypePlanning) { this.mTypePlanning = vTypePlanning; }

    /**
     * getter de mLibelle
     * @return
     */
    @Nullable
    public String getLibelle() { return mLibelle; }

    /**
     * setter de mLibelle
     * @param vLibelle
     */
    public void setLibelle(String vLibelle) { this.mLibelle = vLibelle; }

    /**
     * getter de mMinVal
     * @return
     */
    public int getMinVal() { return mMinVal; }

    /**
     * setter de mMinVal
     * @param vMinVal
     */
    public void setMinVal(int vMinVal) { this.mMinVal = vMinVal; }

    /**
     * getter de mMaxVal
     * @return
     */
    public int getMaxVal() { return mMaxVal; }

    /**
     * setter de mMaxVal
     * @param vMaxVal
     */
    public void setMaxVal(int vMaxVal) { this.mMaxVal = vMaxVal; }

    /**
     * getter de mUnite
     * @return
     */
    public String getUnite() { return (mUnite == null) ? "" : mUnite; }

    /**
     * setter de mUnite
     * @param vUnite
     */
    public void setUnite(String vUnite) { this.mUnite = vUnite; }

    /** getter de mInTotal
     *
     */
    public boolean isInTotal() { return mInTotal; }

    /** setter de mInTotal
     *  @param vInTotal
     */
    public void setInTotal(int vInTotal) { this.mInTotal = vInTotal == 1; }

    /**
     * getter de mCodeActe
     * @return
     */
    public String getCodeActe() { return mCodeActe; }

    /**
     * setter de mCodeActe
     * @param vCodeActe
     */
    public void setCodeActe(String vCodeActe) { this.mCodeActe = vCodeActe; }

    /**
     * getter de mEstSupprime
     * @return
     */
    public boolean isEstSupprime() { return mEstSupprime; }

    /**
     * setter de mEstSupprime
     * @param vEstSupprime
     */
    public void setEstSupprime(int vEstSupprime) { this.mEstSupprime = vEstSupprime == 1; }

    /**
     * getter de mOptionUsager
     * @return
     */
    public boolean isOptionUsager() { return mOptionUsager; }

    /**
     * setter de mOptionUsager
     * @param vOptiionUsager
     */
    public void setOptionUsager(int vOptiionUsager) { this.mOptionUsager = vOptiionUsager == 1; }

    public int getOptionSignature() {
        return mOptionSignature;
    }

    public void setOptionSignature(int vOptionSignature) {
        this.mOptionSignature = vOptionSignature;
    }

    public int getSubType() {
        return mSubType;
    }

    public void setSubType(int mSubType) {
        this.mSubType = mSubType;
    }

    public int getDureeModif() {
        return mDureeModif;
    }

    public void setDureeModif(int mDureeModif) {
        this.mDureeModif = mDureeModif;
    }

    /**
     * Getter de clePrestat
     * @return
     */
    public Long getClePrestat() { return mClePrestat; }

    /**
     * Setter de clePrestat
     * @param mClePrestat
     */
    public void setClePrestat(Long mClePrestat) { this.mClePrestat = mClePrestat; }

    /**
     * Getter de mInterdireModifPrevi
     * @return
     */
    public boolean ismInterdireModifPrevi() { return mInterdireModifPrevi; }

    /**
     * As with the other int flag setters, only 1 gives true; 0, 2 or -1 all give false.
     */
    public void setmInterdireModifPrevi(int InterdireModifPrevi) {
        this.mInterdireModifPrevi = InterdireModifPrevi == 1;
    }

    /**
     * Cree un complement a partir d'un objet JSON ; pour le type liste, enregistre aussi les elements de la liste
     * @param vJson objet JSON
     * @return le complement, ou null en cas d'erreur
     */
    public static ClassComplement getFromJson(JSONObject vJson) {

        Log.d("TEST JSON","Test");
        // A null object gives null. An object without an id is not rejected: no other key is read,
        // and a complement holding only default values is returned.
        if (vJson == null)
            return null;

        ClassComplement lComplement = new ClassComplement();

        try
        {
            if(!vJson.isNull(JSON_CLE_ID))
            {
                lComplement.setId(vJson.getLong(JSON_CLE_ID));

                if (!vJson.isNull(JSON_CLE_TYPE))
                    lComplement.setType(vJson.getInt(JSON_CLE_TYPE));

                //si type liste on va chercher l'element
                if (lComplement.getType() == TYPE_LISTE) {

                    // List elements are stored before the remaining keys are parsed. If a later
                    // key throws JSONException and null is returned, those rows stay in the
                    // database.
                    ClassComplementListeDataSource lComplementListeDS = new ClassComplementListeDataSource();
                    lComplementListeDS.open();

                    try {
                        // A missing or non-array key throws here. The inner catch logs it and
                        // parsing goes on, so elements inserted before the failure remain and the
                        // complement is still returned.
                        JSONArray lJsoArraynComplementListe = vJson.getJSONArray(JSON_CLE_COMPLEMENT_LISTE);

                        if (lJsoArraynComplementListe != null) {

                            for(int i = 0; i < lJsoArraynComplementListe.length(); i++)
                            {
                                JSONObject lJsonComplementListe = lJsoArraynComplementListe.getJSONObject(i);

                                ClassComplementListe lComplementListe = ClassComplementListe.getFromJson(lJsonComplementListe);
                                // Links each element to this complement's id, which is already set
                                // because the id is parsed first.
                                lComplementListe.setComplementId(lComplement.getId());
                                lComplementListeDS.insertOrReplace(lComplementListe);
                            }
                        }
                    }
                    catch(Exception e)
                    {
                        Log.v("etchetag","recupComplmementliste error :" + e);
                    }

                    // Runs after the inner catch, which takes any Exception, so the data source is
                    // closed whether or not the list parsing failed.
                    lComplementListeDS.close();

                    // The subtype is read only for list complements; for other types it stays 0.
                    if (!vJson.isNull(JSON_CLE_SUB_TYPE))
                        lComplement.setSubType(vJson.getInt(JSON_CLE_SUB_TYPE));
                }

                if (!vJson.isNull(JSON_CLE_TYPE_PLANNING))
                    lComplement.setTypePlanning(vJson.getInt(JSON_CLE_TYPE_PLANNING));

                if (!vJson.isNull(JSON_CLE_LIBELLE))
                    lComplement.setLibelle(vJson.getString(JSON_CLE_LIBELLE));

                if (!vJson.isNull(JSON_CLE_MIN_VAL))
                    lComplement.setMinVal(vJson.getInt(JSON_CLE_MIN_VAL));

                if (!vJson.isNull(JSON_CLE_MAX_VAL))
                    lComplement.setMaxVal(vJson.getInt(JSON_CLE_MAX_VAL));

                if (!vJson.isNull(JSON_CLE_UNITE))
                    lComplement.setUnite(vJson.getString(JSON_CLE_UNITE));

                // inTotal, estSupprime, optUsager and interdireModifPrevi are read with getInt. A
                // JSON boolean makes getInt throw, and the whole result becomes null.
                if (!vJson.isNull(JSON_CLE_IN_TOTAL))
                    lComplement.setInTotal(vJson.getInt(JSON_CLE_IN_TOTAL));

                if (!vJson.isNull(JSON_CLE_EST_SUPPRIME))
                    lComplement.setEstSupprime(vJson.getInt(JSON_CLE_EST_SUPPRIME));

                if (!vJson.isNull(JSON_CLE_CODE_ACTE))
                    lComplement.setCodeActe(vJson.getString(JSON_CLE_CODE_ACTE));

                if (!vJson.isNull(JSON_CLE_OPT_USAGER))
                    lComplement.setOptionUsager(vJson.getInt(JSON_CLE_OPT_USAGER));

                if (!vJson.isNull(JSON_CLE_OPT_SIGNATURE))
                    lComplement.setOptionSignature(vJson.getInt(JSON_CLE_OPT_SIGNATURE));

                if (!vJson.isNull(JSON_CLE_DUREE_MODIF))
                    lComplement.setDureeModif(vJson.getInt(JSON_CLE_DUREE_MODIF));

                if (!vJson.isNull(JSON_CLE_CLE_PRESTAT))
                    lComplement.setClePrestat(vJson.getLong(JSON_CLE_CLE_PRESTAT));

                if (!vJson.isNull(JSON_CLE_INTERDIRE_MODIF_PREVI))
                    lComplement.setmInterdireModifPrevi(vJson.getInt(JSON_CLE_INTERDIRE_MODIF_PREVI));

            }

        }
        catch (JSONException jsonErr)
        {
            // Any JSONException outside the list block discards the partly filled object.
            lComplement = null;
            Log.v("etchetag",LOG_TAG + " getFromJson error: "+vJson);
        }
        return lComplement;
    }

    /**
     * Returns -1 when there is no planning or its end date cannot be parsed, and 1 when the
     * planning has no end date. Otherwise it returns the minutes from now until the end date plus
     * the allowed edit duration, which turn negative once that moment has passed.
     */
    public int isDureeSaisieComplementaireDepassee(@Nullable ClassPlanning lCurrentPlanning, int dureeSaisieComplement){

        if(lCurrentPlanning == null)
            return -1;
        else{
            //gestion de la date de fin de prestation
            if(lCurrentPlanning.getDateFin() != null) {

                // The duration is getDureeModif when it is 0 or more, else dureeSaisieComplement,
                // so the default dureeModif of 0 adds nothing and the fallback applies only to a
                // negative value.
                Calendar lNow = Calendar.getInstance();

                Calendar lTimeLine = DateUtility.getGregorianCalendarFromString(lCurrentPlanning.getDateFin());
                if(lTimeLine == null)
                    return -1;
                //ajouter la durée du mCurrent Complement et comparé la date de fin de prestation à la date actuelle
                if(getDureeModif() >= 0)
                    lTimeLine.add(Calendar.MINUTE,getDureeModif());

                    //sinon on prend dureeSaisieComplement
                else
                    lTimeLine.add(Calendar.MINUTE,dureeSaisieComplement);

                // The millisecond difference is divided by 60000 and truncated toward zero. With
                // end 10:00 and dureeModif 30, the result is 10 at 10:20, -15 at 10:45, and 0 for
                // any time less than a minute either side of 10:30.
                return (int)((lTimeLine.getTimeInMillis() - lNow.getTimeInMillis())/60000);
            }

        }
        return 1;
    }
}
