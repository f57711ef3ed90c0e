package com.obtabex.etchetag.Model;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Utils.DateUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.json.JSONObject;

public class ClassTournee implements Uploadable
{
    private static final String LOG_TAG = ClassTournee.class.getSimpleName();

    @SerializedName(JSON_CLE_CLE_TOURNEE) @Expose
    private long cleTournee;
    @SerializedName(JSON_CLE_ID_SERVEUR) @Expose
    private int idServer;
    @SerializedName(JSON_CLE_CODE_SERVICE) @Expose
    private String codeService;
    @SerializedName(JSON_CLE_CLE_SALARIE) @Expose
    private String cleSalarie;
    private String code;
    private String libelle;
    private GregorianCalendar debutTheorique;
    private int dureeTheorique; // En minutes
    private int couleur;
    private boolean estSupprime;
    private int typeTournee;
    private int nbVisitesPrevues;
    private int nbVisitesEffectuees;
    private boolean alreadyOpen;
    /**
     * These JSON names match JSON_CLE_DEBUT and JSON_CLE_FIN.
     */
    @SerializedName("dateDeb")
    @Expose
    private GregorianCalendar debutReel;
    @SerializedName("dateFin")
    @Expose
    private GregorianCalendar finReelle;

    private GregorianCalendar debutPremiereVisite;
    private GregorianCalendar finDerniereVisite;

    public static final String JSON_CLE_ID_SERVEUR             = "idServer";
    public static final String JSON_CLE_CLE_TOURNEE            = "cleTournee";
    public static final String JSON_CLE_CODE_SERVICE           = "codeService";
    public static final String JSON_CLE_CLE_SALARIE            = "cleSalarie";
    public static final String JSON_CLE_ID_SALARIE_SERVEUR     = "idSalarieServeur";
    public static final String JSON_CLE_CODE                   = "code";
    public static final String JSON_CLE_LIBELLE                = "libelle";
    public static final String JSON_CLE_DEBUT_THEORIQUE        = "debTheorique";
    public static final String JSON_CLE_DUREE_THEORIQUE        = "dureeTheorique";
    public static final String JSON_CLE_COULEUR                = "couleur";
    public static final String JSON_CLE_EST_SUPPRIME           = "estSupprime";
    public static final String JSON_CLE_TYPE_TOURNEE           = "type_tournee";

    public static final String JSON_CLE_DEBUT                  = "dateDeb";
    public static final String JSON_CLE_FIN                    = "dateFin";

    public static final int STATUS_NOT_STARTED  = 0;
    public static final int STATUS_STARTED      = 1;
    public static final int STATUS_ENDED        = 2;

    public  static final int TYPE_TOURNEE       = 0;
    public  static final int TYPE_SANTELYS      = 11;
    public  static final int TYPE_REPAS         = 6;

    /**
     * Numeric keys and the duration use -1 as "not set". couleur stays 0 until a setter runs.
     */
    public ClassTournee()
    {
        cleTournee              = -1;
        cleSalarie              = null;
        code                    = null;
        libelle                 = null;
        debutTheorique          = null;
        dureeTheorique          = -1;
        debutPremiereVisite     = null;
        finDerniereVisite       = null;
        estSupprime             = false;
        typeTournee             = 0;
        debutReel               = null;
        finReelle               = null;
        idServer                = -1;
        codeService             = null;
        idSalarieServeur        = null;
    }
    
    /**
     * Every key except dateDeb and dateFin is required: one missing or mistyped value throws, and
     * the whole tournee comes back null rather than partly filled.
     */
    public static ClassTournee getFromJson(JSONObject json_data)
    {
        if(json_data == null)
        {
            return null;
        }

        ClassTournee tournee = null;
        try
        {
            tournee = new ClassTournee();
            tournee.setIdServer(json_data.getInt(JSON_CLE_ID_SERVEUR));
            tournee.setCleTournee(json_data.getLong(JSON_CLE_CLE_TOURNEE));
            tournee.setCodeService(json_data.getString(JSON_CLE_CODE_SERVICE));
            tournee.setCleSalarie(json_data.getString(JSON_CLE_CLE_SALARIE));
            tournee.setCode(json_data.getString(JSON_CLE_CODE));
            tournee.setLibelle(json_data.getString(JSON_CLE_LIBELLE));
            tournee.setDebutTheorique(json_data.getString(JSON_CLE_DEBUT_THEORIQUE));
            // The server sends the duration as an "HH:mm" string, which setDureeTheorique(String)
            // turns into minutes.
            tournee.setDureeTheorique(json_data.getString(JSON_CLE_DUREE_THEORIQUE));
            // The colour arrives as an "R,G,B" string, not hexadecimal; see setCouleur.
            tournee.setCouleur(json_data.getString(JSON_CLE_COULEUR));
            tournee.setEstSupprime(json_data.getInt(JSON_CLE_EST_SUPPRIME));
            tournee.setTypeTournee(json_data.getInt(JSON_CLE_TYPE_TOURNEE));
            tournee.setIdSalarieServeur(json_data.getLong(JSON_CLE_ID_SALARIE_SERVEUR));

            // Real start and end are optional and are parsed with the seconds-precision variant,
            // unlike setDebutReel and setFinReelle.
            if(json_data.has(JSON_CLE_DEBUT))
            {
                tournee.setDebutReelSec(json_data.getString(JSON_CLE_DEBUT));
            }

            if(json_data.has(JSON_CLE_FIN))
            {
                tournee.setFinReelleSec(json_data.getString(JSON_CLE_FIN));
            }
        }
        catch (Exception e)
        {
            tournee = null;
            Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
        }

        return tournee;
    }

    /**
     * retourne id server
     * */
    public int getIdServer()
    {
        return idServer;
    }

    /**
     * Initialise id server
     */
    public void setIdServer(int newIdServer)
    {
        idServer = newIdServer;
    }

    /**
     * retourne clé de la tournee
     * */
    public long getCleTournee()
    {
        return cleTournee;
    }

    /**
     * Initialise clé de la tournee
     */
    public void setCleTournee(long newCleTournee)
    {
        cleTournee = newCleTournee;
    }

    /**
     * retourne code du service
     * */
    public String getCodeService()
    {
        return codeService;
    }

    /**
     * Initialise code du service
     */
    public void setCodeService(String newCodeService)
    {
        codeService = newCodeService;
    }

    /**
     * retourne clé du salarié
     * */
    public String getCleSalarie()
    {
        return cleSalarie;
    }

    /**
     * Initialise clé de salarié
     */
    public void setCleSalarie(String newCleSalarie)
    {
        cleSalarie = newCleSalarie;
    }

    /**
     * retourne code de la tournee
     * */
    public String getCode()
    {
        return code;
    }

    /**
     * Initialise code de la tournee
     */
    public void setCode(String newCode)
    {
        code = newCode;
    }

    /**
     * retourne libele de la tournee
     * */
    public String getLibelle()
    {
        return libelle;
    }

    /**
     * Initialise libele de la tournee
     */
    public void setLibelle(String newLibelle)
    {
        libelle = newLibelle;
    }

    /**
     * retourne gregorianCalendar du début théorique
     * */
    public GregorianCalendar getDebutTheorique()
    {
        return debutTheorique;
    }

    /**
     * Initialise gregorianCalendar avec string ddb théorique
     */
    public void setDebutTheorique(String newDebutTheorique)
    {
        debutTheorique = DateUtility.getGregorianCalendarFromString(newDebutTheorique);
    }

    /**
     * Retourne gregorianCalendar representant la fin theorique, null si debut theorique non present
     */
    @Nullable
    public GregorianCalendar getFinTheorique()
    {
        if(debutTheorique == null)
        {
            return null;
        }

        // Clone so that adding the duration does not move debutTheorique itself.
        GregorianCalendar finTheorique = (GregorianCalendar)debutTheorique.clone();
        // Goes through the getter so the -1 sentinel adds 0 minutes, e.g. 08:00 plus 90 gives
        // 09:30.
        finTheorique.add(Calendar.MINUTE, getDureeTheorique());

        return finTheorique;
    }

    /**
     * retourne string de la date theorique au format database
     * */
    public String getDebutTheoriqueDatabaseString()
    {
        return DateUtility.getStringFromGregorianCalendar(debutTheorique);
    }

    /**
     * retourne string de la date theorique au format lisible
     * */
    public String getDebutTheoriqueReadableDateString()
    {
        return DateUtility.getReadableDateStringFromGregorianCalendar(debutTheorique);
    }

    /**
     * retourne string de l'heure de la date theorique au format lisible
     * */
    public String getDebutTheoriqueReadableTimeString()
    {
        return DateUtility.getReadableTimeStringFromGregorianCalendar(debutTheorique);
    }

    /**
     * retourne duree theorique
     * */
    public int getDureeTheorique()
    {
        // Clamps the -1 sentinel from the constructor, or any negative value, to 0.
        return Math.max(0, dureeTheorique);
    }

    /**
     * Initialise duree theorique
     */
    public void setDureeTheorique(int newDureeTheorique)
    {
        dureeTheorique = newDureeTheorique;
    }

    /**
     * Initialise duree theorique
     */
    public void setDureeTheorique(String newDureeTheorique)
    {
        // The pattern is parsed in the zone from DateUtility, not the device default.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(DateUtility.getTimeZone());

        try
        {
            Date dateTheorique = sdf.parse(newDureeTheorique);

            GregorianCalendar calendar = new GregorianCalendar(DateUtility.getTimeZone());
            calendar.setTime(dateTheorique);

            dureeTheorique = (calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE));
        }
        catch (Exception e)
        {
            dureeTheorique = 0;
        }
    }

    /**
     * Retourne la durée théorique sous la forme "00h00"
     */
    public String getReadableDureeTheorique()
    {
        if(dureeTheorique <= 0)
        {
            return "00h00";
        }

        // Example: 90 minutes gives "01h30". Hours are not capped, so 1500 minutes gives "25h00".
        int heures = dureeTheorique / 60;
        int minutes = dureeTheorique % 60;

        return String.format(Locale.FRANCE,"%02dh%02d", heures, minutes);
    }

    /**
     * Retourne la durée théorique prête à être insérée dans la base de données
     */
    public String getDureeTheoriqueDatabaseString()
    {
        if(dureeTheorique <= 0)
        {
            return "0:00";
        }

        // Minutes are not zero-padded here, so 90 gives "1:30" but 65 gives "1:5".
        int heures = dureeTheorique / 60;
        int minutes = dureeTheorique % 60;

        return heures + ":" + minutes;
    }

    /**
     * Returns "00h00" unless both real dates are set and the end is not before the start.
     */
    public String getReadableDureeReelle()
    {
        // Si la tournee n'a pas commencée ou fini
        if (debutReel == null || finReelle == null ||
        // Ou que la date de la fin indiquée est inferieure à la date de début
                debutReel.after(finReelle))
        {
            return "00h00";
        }
        else
        {
            long ms = finReelle.getTimeInMillis() - debutReel.getTimeInMillis();
            // On trouve le total de minutes
            long totalMinutes = (ms / 1000) / 60;
            long heures = totalMinutes / 60;
            // On soustrait les heures trouvés
            long totalMinutesRestants = totalMinutes % 60;
            return String.format(Locale.FRANCE, "%02dh%02d", heures, totalMinutesRestants);
        }
    }

    /**
     * retourne gregorianCalendar du début de la première visite
     * */
    @Nullable
    public GregorianCalendar getDebutPremiereVisite()
    {
        return debutPremiereVisite;
    }

    /**
     * Initialise gregorianCalendar avec string début de la première visite
     */
    public void setDebutPremiereVisite(String newDebutPremiereVisite)
    {
        debutPremiereVisite = DateUtility.getGregorianCalendarFromString(newDebutPremiereVisite);
    }

    /**
     * retourne gregorianCalendar de la fin de la dernière visite, null si non renseigné
     * */
    @Nullable
    public GregorianCalendar getFinDerniereVisite()
    {
        return finDerniereVisite;
    }

    /**
     * Initialise gregorianCalendar avec string fin de la dernière visite
     */
    public void setFinDerniereVisite(String newFinDerniereVisite)
    {
        finDerniereVisite = DateUtility.getGregorianCalendarFromString(newFinDerniereVisite);
    }

    /**
     * Accepts whatever Color.parseColor accepts, such as "#RRGGBB". Unknown or null input falls
     * back to white.
     */
    public void setCouleurHexa(String newColorHexa)
    {
        try
        {
            couleur = Color.parseColor(newColorHexa);
        }
        catch (Exception e)
        {
            couleur = Color.WHITE;
        }
    }

    /**
     * Retourne la couleur
     */
    public int getCouleur()
    {
        return couleur;
    }

    /**
     * Set couleur (RGB string)
     * @param newColor
     */
    public void setCouleur(String newColor)
    {
        try
        {
            String[] rgb = newColor.split(",");
            if(rgb.length >= 3)
            {
                int red = Integer.parseInt(rgb[0]);
                int green = Integer.parseInt(rgb[1]);
                int blue = Integer.parseInt(rgb[2]);
                couleur = Color.rgb(red, green, blue);
            }
            else
            {
                couleur = Color.WHITE;
            }
        }
        catch (Exception e)
        {
            couleur = Color.WHITE;
        }
    }

    /**
     * retourne la couleur au format hexa
     */
    public String getCouleurDatabaseString()
    {
        // Drops the alpha byte and always writes six upper-case hex digits, e.g.
        // Color.rgb(255,128,0) gives "#FF8000".
        return String.format("#%06X", (0xFFFFFF & couleur));
    }

    /**
     * retourne  true si la tournee est supprimée logiquement
     * */
    public boolean getEstSupprime()
    {
        return estSupprime;
    }

    /**
     * Initialise tournee supprimée
     */
    public void setEstSupprime(int newEstSupprime)
    {
        // Any positive value means deleted; 0 or a negative value means not deleted.
        estSupprime = newEstSupprime > 0;
    }

    /**
     * retourne le type de la tournee, voir TYPE_
     * */
    public int getTypeTournee()
    {
        return typeTournee;
    }

    /**
     * Initialise le type de la tournee
     */
    public void setTypeTournee(int newTypeTournee)
    {
        typeTournee = newTypeTournee;
    }

    /**
     * Retourne 1 si estSupprime 0 sinon
     */
    public int getEstSupprimeInt()
    {
        return (estSupprime ? 1 : 0);
    }

    /**
     * retourne status de la tournee , voir STATUS_
     */
    public int getStatus()
    {
        if( debutReel == null)
        {
            return STATUS_NOT_STARTED;
        }
        else if( finReelle == null)
        {
            return STATUS_STARTED;
        }
        else
        {
            return STATUS_ENDED;
        }
    }

    /**
     * retourne le nb total de visite prévues pour la tournee
     */
    public int getTotalVisitesPrevues()
    {
        return nbVisitesPrevues;
    }

    /**
     * set nb total de visite prévues pour la tournee
     */
    public void setTotalVisitesPrevues(int totalVisites)
    {
        nbVisitesPrevues = totalVisites;
    }

    /**
     * set nb total de visite effectuees pour la tournee
     */
    public void setTotalVisitesEffecutees(int totalVisites)
    {
        nbVisitesEffectuees = totalVisites;
    }

    /**
     * retourne le nb total de visite effectues pour la tournee
     */
    public int getTotalVisitesEffectuees()
    {
        return nbVisitesEffectuees;
    }

    /**
     * Getter debut reel
     */
    public GregorianCalendar getDebutReel() {
        return debutReel;
    }

    /**
     * Setter debut reel
     * @param debutReel
     */
    public void setDebutReel(String debutReel) {
        this.debutReel = DateUtility.getGregorianCalendarFromString(debutReel);
    }

    /**
     * Setter debut reel
     * @param debutReel
     */
    public void setDebutReelSec(String debutReel) {
        this.debutReel = DateUtility.getGregorianCalendarFromStringSec(debutReel);
    }

    /**
     * Getter readable debut reel
     */
    public String getDebutReelReadableDateString() {
        return DateUtility.getReadableDateStringFromGregorianCalendar(debutReel);
    }

    /**
     * Getter readable fin reel
     */
    public String getFinReelReadableDateString() {
        return DateUtility.getReadableDateStringFromGregorianCalendar(finReelle);
    }

    /**
     * Getter readable heure debut reel
     */
    public String getDebutReelReadableTimeString() {
        return DateUtility.getReadableTimeStringFromGregorianCalendar(debutReel);
    }

    /**
     * Getter fin reel
     */
    public GregorianCalendar getFinReelle() {
        return finReelle;
    }

    /**
     * Setter fin reel
     * @param finReelle
     */
    public void setFinReelle(String finReelle) {
        this.finReelle = DateUtility.getGregorianCalendarFromString(finReelle);
    }

    /**
     * Setter fin reel sec
     * @param finReelle
     */
    public void setFinReelleSec(String finReelle) {
        this.finReelle = DateUtility.getGregorianCalendarFromStringSec(finReelle);
    }

    /**
     * Retourne true si cette tournée peut être commencée, false sinon
     */
    public boolean couldBeStarted()
    {
        // Can start only when not started and when the planned start falls on the current day.
        int status = getStatus();

        return status == ClassTournee.STATUS_NOT_STARTED && DateUtility.areSameDays(debutTheorique, new GregorianCalendar());
    }

    /**
     * Retourne true si cette tournée peut être rouverte, false sinon
     */
    public boolean couldBeReOpened()
    {
        // Can reopen only when ended and when the planned start falls on the current day.
        int status = getStatus();

        return status == ClassTournee.STATUS_ENDED && DateUtility.areSameDays(debutTheorique, new GregorianCalendar());
    }

    public Long getIdSalarieServeur() {
        return idSalarieServeur;
    }

    public void setIdSalarieServeur(Long idSalarieServeur) {
        this.idSalarieServeur = idSalarieServeur;
    }

    @SerializedName(JSON_CLE_ID_SALARIE_SERVEUR) @Expose
    private Long idSalarieServeur;

    @Override
    public ClassUpload getClassUpload()
    {
        return new ClassUpload(ClassUpload.DATATYPE_TOURNEE_REALISEE, cleTournee);
    }

    /**
     * Sends only the identifying keys, not the dates or the duration. With org.json, putting a
     * null value removes the key, so a null cleSalarie, codeService or idSalarieServeur is simply
     * left out.
     */
    @Override
    public JSONObject getJSONEncode(Context context, String codeService, String version)
    {
        JSONObject jsonobj = new JSONObject();
        try
        {
            jsonobj.put(JSON_CLE_CLE_TOURNEE, getCleTournee());
            jsonobj.put(JSON_CLE_ID_SERVEUR, getIdServer());
            jsonobj.put(JSON_CLE_CLE_SALARIE, getCleSalarie());
            jsonobj.put(JSON_CLE_CODE_SERVICE, getCodeService());
            jsonobj.put(JSON_CLE_ID_SALARIE_SERVEUR, getIdSalarieServeur());
        }
        catch (Exception e)
        {
            // Callers get null instead of a partly built object.
            jsonobj = null;
            Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
        }

        return jsonobj;
    }
}
