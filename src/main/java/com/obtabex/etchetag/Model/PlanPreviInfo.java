/*
 * Holds one schedule entry: planned start and end, actual start and end, the person it concerns,
 * its planning type, its progress status and any absence details. Helpers format times in
 * DateUtility's time zone and compute durations in seconds. They pick actual times over planned
 * ones when status is ENDED, and build a display label from the person's name fields. typePlanning
 * is compared with ClassPlanPrevi constants. getTypePlanning maps unrecognised values to
 * TYPE_PLANNING_UNKNOWN, while the is… predicates test the raw field.
 */
package com.obtabex.etchetag.Model;

import com.obtabex.etchetag.Utils.DateUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PlanPreviInfo {

    public enum Status {
        STARTED,
        NOT_STARTED,
        ENDED
    }

    private long idActivite = 0L;
    public Status status = Status.NOT_STARTED;
    public boolean supprime = false;
    public boolean estRefuse = false;
    /**
     * Boxed Long; setIdSalarieServeur accepts a Long, so storing null makes getIdSalarieServeur
     * throw when it unboxes the value.
     */
    private Long idUsagerServeur = 0L;
    private Long idSalarieServeur = 0L;
    /**
     * Stays -1 until setTypePlanning is called; getTypePlanning filters the value, but the
     * predicates below read it unchanged.
     */
    private int typePlanning = -1;
    public GregorianCalendar dateDeb; // horaire prévu de l'intervention
    public GregorianCalendar dateFin;
    /**
     * Null until an actual start is recorded; getDureeCombined dereferences this field and
     * dateFinReelle whenever status is ENDED, so ENDED requires both to be set.
     */
    public GregorianCalendar dateDebReelle = null;
    public GregorianCalendar dateFinReelle = null;
    public String clePlanPrevi;
    /**
     * Final, like commentaire, so both are fixed by the constructor and have getters but no
     * setters.
     */
    private final String clePlanning;
    public double km_trajet_arrivee = 0.d;
    public double km_trajet_depart = 0.d;
    public double km_trajet = 0.d;
    public int tps_complementaire = 0;
    public String nomUsager = null;
    public String prenomUsager = null;
    public String civiliteUsager = null;
    public String cleUsager = null;
    public String cleSalarie = null;
    private final String commentaire;
    public String signature_start_path = null; //chemin de l'image de signature
    public String signature_end_path = null;
    public String typeIntervention;
    public int codeIntervention;
    public long cleTournee = -1L;
    private ClassPlanning.ClotureAuto clotureAuto;

    private boolean estAbsence = false;
    private long cleAbsence;
    private String libelleAbsence;
    private boolean mAutomaticallyStarted = false;
    private boolean mAutomaticallyEnded = false;

    public PlanPreviInfo(
            String clePlanPrevi,
            String clePlanning,
            GregorianCalendar dateDeb,
            GregorianCalendar dateFin,
            String nomUsager,
            String prenomUsager,
            String civiliteUsager,
            String commentaire,
            String typeIntervention,
            int codeIntervention,
            String cleUsager,
            String cleSalarie,
            Status status,
            ClassPlanning.ClotureAuto clotureAuto) {
        this.clePlanPrevi = clePlanPrevi;
        this.clePlanning = clePlanning;
        this.dateDeb = dateDeb;
        this.dateFin = dateFin;
        this.nomUsager = nomUsager;
        this.prenomUsager = prenomUsager;
        this.civiliteUsager = civiliteUsager;
        this.cleUsager = cleUsager;
        this.cleSalarie = cleSalarie;
        this.commentaire = commentaire;
        this.typeIntervention = typeIntervention;
        this.codeIntervention = codeIntervention;
        this.status = status;
        this.clotureAuto = clotureAuto;
    }

    public int getTypePlanning() {
        // Returns the stored type only when it is one of these seven constants; any other value,
        // including the initial -1 unless a constant equals it, gives TYPE_PLANNING_UNKNOWN.
        if (typePlanning == ClassPlanPrevi.TYPE_PLANNING_STANDARD || typePlanning == ClassPlanPrevi.TYPE_PLANNING_INTERVACATION || typePlanning == ClassPlanPrevi.TYPE_PLANNING_TRAJET || typePlanning == ClassPlanPrevi.TYPE_PLANNING_MENTION_PLANNING || typePlanning == ClassPlanPrevi.TYPE_PLANNING_TEMPS_SALARIE || typePlanning == ClassPlanPrevi.TYPE_PLANNING_PORTAGE_REPAS || typePlanning == ClassPlanPrevi.TYPE_PLANNING_SANTELYS)
            return typePlanning;
        else
            return ClassPlanPrevi.TYPE_PLANNING_UNKNOWN;
    }

    public void setTypePlanning(int typePlanning) {
        this.typePlanning = typePlanning;
    }

    /**
     * A key that is null on this object matches anything, while a non-null key must equal the
     * other object's key. For example, with clePlanning null and clePlanPrevi "12", this matches
     * any entry whose clePlanPrevi is "12". The test is therefore not symmetric.
     */
    public boolean equalsTo(PlanPreviInfo ppi) {
        if (ppi == null)
            return false;

        if (clePlanning != null && !(ppi.clePlanning != null && ppi.clePlanning.equals(clePlanning)))
            return false;

        if (clePlanPrevi != null && !(ppi.clePlanPrevi != null && ppi.clePlanPrevi.equals(clePlanPrevi)))
            return false;

        return true;
    }

    public boolean isPlanningStandard() {
        // SANTELYS entries count as standard here as well.
        return typePlanning == ClassPlanPrevi.TYPE_PLANNING_STANDARD || typePlanning == ClassPlanPrevi.TYPE_PLANNING_SANTELYS;
    }

    public boolean isPlanningPortageRepas() {
        return typePlanning == ClassPlanPrevi.TYPE_PLANNING_PORTAGE_REPAS;
    }

    public boolean isHorodatable() {
        // True for four types; INTERVACATION, TRAJET and MENTION_PLANNING entries are not
        // horodatable.
        return typePlanning == ClassPlanPrevi.TYPE_PLANNING_STANDARD || typePlanning == ClassPlanPrevi.TYPE_PLANNING_TEMPS_SALARIE || typePlanning == ClassPlanPrevi.TYPE_PLANNING_PORTAGE_REPAS || typePlanning == ClassPlanPrevi.TYPE_PLANNING_SANTELYS;
    }

    public boolean isHeureSalarie() {
        return typePlanning == ClassPlanPrevi.TYPE_PLANNING_TEMPS_SALARIE;
    }

    public boolean isMentionPlanning() {
        return typePlanning == ClassPlanPrevi.TYPE_PLANNING_MENTION_PLANNING;
    }

    public boolean isTempsDeplacement() {
        return typePlanning == ClassPlanPrevi.TYPE_PLANNING_INTERVACATION;
    }

    public boolean isTrajetDomicile() {
        return typePlanning == ClassPlanPrevi.TYPE_PLANNING_TRAJET;
    }

    public boolean estAbsence() {
        return estAbsence;
    }

    public boolean estPrevu() {
        // Counts as planned only when the planned start, the planned end and the clePlanPrevi key
        // are all present.
        return this.dateDeb != null && this.dateFin != null && this.clePlanPrevi != null;
    }

    public void setEstAbsence(boolean newEstAbsence) {
        estAbsence = newEstAbsence;
    }

    public String getLibelleAbsence() {
        // Never returns null, so callers can display the result directly.
        if (libelleAbsence != null)
            return libelleAbsence;
        else
            return "";
    }

    public void setLibelleAbsence(String newLibelle) {
        libelleAbsence = newLibelle;
    }

    public long getCleAbsence() {
        return cleAbsence;
    }

    public void setCleAbsence(long newCleAbsence) {
        cleAbsence = newCleAbsence;
    }

    public String getNomPrenomUsagerLibelle() {
        boolean nomValide = false;
        if (nomUsager != null && nomUsager.length() > 0)
            nomValide = true;

        boolean prenomValide = false;
        if (prenomUsager != null && prenomUsager.length() > 0)
            prenomValide = true;

        boolean cleUsagerValide = false;
        if (cleUsager != null && cleUsager.length() > 0)
            cleUsagerValide = true;

        boolean civiliteValide = false;
        if (civiliteUsager != null && civiliteUsager.length() > 0)
            civiliteValide = true;

        // The checks run in this order. With no nom and no prenom, the result is "Inconnu", or
        // "Inconnu (42)" when cleUsager is "42". With only a prenom, it is returned alone and
        // civilite is ignored.
        if (false == nomValide && false == prenomValide && false == cleUsagerValide)
            return "Inconnu";

        else if (false == nomValide && false == prenomValide && true == cleUsagerValide)
            return "Inconnu (" + cleUsager + ")";

        else if (false == nomValide && true == prenomValide)
            return prenomUsager;

        else if (true == nomValide && false == prenomValide) {
            // The civilité is only prefixed when a nom is present, giving "civilité nom" or
            // "civilité nom prénom".
            if (true == civiliteValide)
                return civiliteUsager + " " + nomUsager;
            else
                return nomUsager;
        } else { // (true==nomValide  && true==prenomValide )
            if (true == civiliteValide)
                return civiliteUsager + " " + nomUsager + " " + prenomUsager;
            else
                return nomUsager + " " + prenomUsager;
        }
    }

    public GregorianCalendar getDateDeb() {
        return dateDeb;
    }

    public String getReadableStartDate() {
        return DateUtility.getReadableDateStringFromGregorianCalendar(dateDeb);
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

    public String getStartTime() {
        if (dateDeb == null)
            return null;
        // A new formatter is built on each call because SimpleDateFormat holds mutable state; the
        // pattern gives text such as "09h05", in DateUtility's time zone.
        DateFormat df1 = new SimpleDateFormat("HH'h'mm");
        df1.setTimeZone(DateUtility.getTimeZone());
        return df1.format(dateDeb.getTime());
    }

    public String getDureeCombined() {
        // Uses the actual times once ENDED. For example, 08:00 to 09:35 is 5700 s, which is 95
        // min, which gives "01h35". Otherwise the planned duration is shown.
        if (status.equals(Status.ENDED)) {
            int lDiff = (int) ((dateFinReelle.getTimeInMillis() - dateDebReelle.getTimeInMillis()) / 1000);
            int durationInMinutes = lDiff / 60;
            int nbHours = durationInMinutes / 60;
            int nbMinutes = durationInMinutes % 60;
            return String.format(Locale.FRANCE, "%02dh%02d", nbHours, nbMinutes);
        } else
            return getDureePrevisionnelleString();
    }

    public String getStartTimeReel() {
        if (dateDebReelle == null)
            return null;
        DateFormat df1 = new SimpleDateFormat("HH'h'mm");
        df1.setTimeZone(DateUtility.getTimeZone());
        return df1.format(dateDebReelle.getTime());
    }

    public GregorianCalendar getStartTimeCombined() {
        // When ENDED this returns the actual start, which can be null if it was never recorded;
        // otherwise it returns the planned start.
        if (status.equals(Status.ENDED))
            return dateDebReelle;
        else
            return dateDeb;
    }

    public String getEndTime() {
        if (dateFin == null)
            return null;
        DateFormat df1 = new SimpleDateFormat("HH'h'mm");
        df1.setTimeZone(DateUtility.getTimeZone());
        return df1.format(dateFin.getTime());
    }

    public String getEndTimeReel() {
        if (dateFinReelle == null)
            return null;
        DateFormat df1 = new SimpleDateFormat("HH'h'mm");
        df1.setTimeZone(DateUtility.getTimeZone());
        return df1.format(dateFinReelle.getTime());
    }

    public GregorianCalendar getEndTimeCombined() {
        if (status.equals(Status.ENDED))
            return dateFinReelle;
        else
            return dateFin;
    }

    public String getJourPl() {
        if (dateDeb == null)
            return null;
        // Gives the abbreviated weekday and day of month in the default locale, in DateUtility's
        // time zone.
        DateFormat df1 = new SimpleDateFormat("EEE dd");
        df1.setTimeZone(DateUtility.getTimeZone());
        return df1.format(dateDeb.getTime());
    }

    public int getDureePrevisionnelle() {
        if (dateFin != null && dateDeb != null) {
            // The millisecond difference is cast to int before dividing, so the result holds only
            // for spans under 2^31 ms (about 24.8 days); an end before the start gives 0.
            int timeInMilliseconds = (int) (dateFin.getTimeInMillis() - dateDeb.getTimeInMillis());
            return Math.max(timeInMilliseconds / 1000, 0); //durée d'une intervention en seconde
        } else
            return 0;
    }

    public String getDureePrevisionnelleString() {
        int duration = getDureePrevisionnelle();

        // Truncates to whole minutes; for example, 5400 s is 90 min, which gives "01h30". A
        // missing date gives "00h00".
        int durationInMinutes = duration / 60;
        int nbHours = durationInMinutes / 60;
        int nbMinutes = durationInMinutes % 60;

        return String.format(Locale.FRANCE, "%02dh%02d", nbHours, nbMinutes);
    }

    public String getInterventionDureeString() {
        int duration = getDureePrevisionnelle();

        int durationInMinutes = duration / 60;
        int nbHours = durationInMinutes / 60;
        int nbMinutes = durationInMinutes % 60;

        String strTime;
        // Durations under an hour read as minutes only, such as "45 min"; 90 min gives "01h30"
        // using the default locale.
        if (durationInMinutes < 60)
            strTime = durationInMinutes + " min";
        else
            strTime = String.format("%02dh%02d", nbHours, nbMinutes);

        return strTime;
    }

    public long getClePlanPrevi() {
        // Returns -1 when clePlanPrevi is null or not a valid long.
        long cle = -1L;
        try {
            cle = Long.parseLong(this.clePlanPrevi);
        } catch (Exception e) {

        }
        return cle;
    }

    public String getClePlanning() {
        return clePlanning;
    }

    public boolean startOnCurrentDay() {
        // Compares year and day of year between the current time in the default time zone and
        // dateDeb's own calendar fields; dateDeb must not be null.
        GregorianCalendar now = new GregorianCalendar(); // la date du jour

        return now.get(Calendar.YEAR) == this.dateDeb.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == this.dateDeb.get(Calendar.DAY_OF_YEAR);
    }

    public String getCommentaire() {
        return commentaire;
    }

    public boolean getAutomaticallyStarted() {
        return mAutomaticallyStarted;
    }

    public void setAutomaticallyStarted(boolean vAutomaticallyStarted) {
        mAutomaticallyStarted = vAutomaticallyStarted;
    }

    public boolean getAutomaticallyEnded() {
        return mAutomaticallyEnded;
    }

    public void setAutomaticallyEnded(boolean vAutomaticallyEnded) {
        mAutomaticallyEnded = vAutomaticallyEnded;
    }

    public ClassPlanning.ClotureAuto getClotureAuto() {
        return clotureAuto;
    }

    public void setClotureAuto(ClassPlanning.ClotureAuto clotureAuto) {
        this.clotureAuto = clotureAuto;
    }

    public long getIdActivite() {
        return idActivite;
    }

    public void setIdActivite(long idActivite) {
        this.idActivite = idActivite;
    }

    public long getIdUsagerServeur() {
        return idUsagerServeur;
    }

    public void setIdUsagerServeur(long idUsagerServeur) {
        this.idUsagerServeur = idUsagerServeur;
    }

    public long getIdSalarieServeur() {
        return idSalarieServeur;
    }

    public void setIdSalarieServeur(Long idSalarieServeur) {
        this.idSalarieServeur = idSalarieServeur;
    }
}
