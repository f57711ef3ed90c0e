package com.obtabex.etchetag.Model;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.DateUtility;

import java.util.GregorianCalendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Encapsule les infos d'un planning prévisionnel
 */
public class ClassPlanPrevi {

    private static final String LOG_TAG = ClassPlanPrevi.class.getSimpleName();

    private static final String JSON_CLE_CLE_PLAN_PREVI = "clePlanPrevi";
    private static final String JSON_CLE_CLE_USAGER = "cleUsager";
    private static final String JSON_CLE_CLE_SALARIE = "cleSalarie";
    private static final String JSON_CLE_DATE_DEBUT = "dateDeb";
    private static final String JSON_CLE_DATE_FIN = "dateFin";
    private static final String JSON_CLE_COMMENTAIRE = "commentaire";
    private static final String JSON_CLE_EST_SUPPRIME = "estSupprime";
    private static final String JSON_CLE_CLE_TOURNEE = "cleTournee";
    private static final String JSON_CLE_TYPE_INTERVENTION = "typeIntervention";
    private static final String JSON_CLE_CODE_INTERVENTION = "codeIntervention";
    private static final String JSON_CLE_VERSION = "version";

    private long ClePlanPrevi = -1;
    private String CleUsager;
    private String CleSalarie;
    private String DateDeb;
    private String DateFin;
    private String Commentaire;
    private int EstSupprime;
    private long cleTournee = -1;
    private int codeIntervention;

    /**
     * Version de modification de ce planprevi telle que connue par le serveur.
     */
    private int mVersion;

    /**
     * Indique si le salarié a refusé cette plageprévi
     */
    private boolean estRefuse;

    private String TypeIntervention;

    /**
     * Type de planning indiqué par le serveur.<br/>
     * Valeurs possibles:
     * <ul>
     * <li>-1: pas encore initialisé ou inconnu</li>
     * <li>0: planning standard</li>
     * <li>1: temps de déplacement</li>
     * <li>2: plageprévis de type trajet</li>
     * <li>3: mentions planning</li>
     * <li>4: heures salarié</li>
     * <li>6: plage prévisionnelle de type Portage de repas</li>
     * <li>11: Santelys</li>
     * </ul>
     */
    private int typePlanning = -1;

    public static final int TYPE_PLANNING_UNKNOWN = -1;
    public static final int TYPE_PLANNING_STANDARD = 0;
    public static final int TYPE_PLANNING_INTERVACATION = 1;
    public static final int TYPE_PLANNING_TRAJET = 2;
    public static final int TYPE_PLANNING_MENTION_PLANNING = 3;
    public static final int TYPE_PLANNING_TEMPS_SALARIE = 4;
    public static final int TYPE_PLANNING_PORTAGE_REPAS = 6;
    public static final int TYPE_PLANNING_SANTELYS = 11;

    /**
     * Date du derniere récup initial (pour chaque plageprévi)
     */
    private String dateRecup;

    /**
     * Returns null for a null input or when any required key is missing or mistyped; a partial
     * object is never returned.
     */
    public static ClassPlanPrevi getFromJson(JSONObject json_data) {
        if (json_data == null)
            return null;

        ClassPlanPrevi planPrevi = null;
        try {
            planPrevi = new ClassPlanPrevi();
            // The key is read as an int and then widened, so server keys must fit in int range
            // here even though the field is a long.
            planPrevi.setClePlanPrevi(
                    json_data.getInt(JSON_CLE_CLE_PLAN_PREVI));
            planPrevi.setCleUsager(
                    json_data.getString(JSON_CLE_CLE_USAGER));
            planPrevi.setCleSalarie(
                    json_data.getString(JSON_CLE_CLE_SALARIE));
            planPrevi.setDateDeb(
                    json_data.getString(JSON_CLE_DATE_DEBUT));
            planPrevi.setDateFin(
                    json_data.getString(JSON_CLE_DATE_FIN));
            // An explicit JSON null comment is stored as an empty string, not as null.
            if (json_data.isNull(JSON_CLE_COMMENTAIRE))
                planPrevi.setCommentaire("");
            else
                planPrevi.setCommentaire(
                        json_data.getString(JSON_CLE_COMMENTAIRE));
            planPrevi.setEstSupprime(
                    json_data.getInt(JSON_CLE_EST_SUPPRIME));
            // A missing tournée keeps the default -1; setCleTournee also maps any value of 0 or
            // less to -1.
            try {
                planPrevi.setCleTournee(json_data.getLong(JSON_CLE_CLE_TOURNEE));
            } catch (JSONException e) {
                // pas d'association à une tournee, c'est OK
            }
            // This must run after setCleUsager: for TRAJET and INTERVACATION it clears the usager
            // key that was just read.
            planPrevi.setTypePlanning(json_data.getInt(JSON_CLE_TYPE_PLANNING));
            planPrevi.setTypeIntervention(json_data.getString(JSON_CLE_TYPE_INTERVENTION));
            // A missing or non-integer code falls back to 0 instead of failing the whole parse.
            try {
                planPrevi.setCodeIntervention(json_data.getInt(JSON_CLE_CODE_INTERVENTION));
            } catch (JSONException ex) {
                planPrevi.setCodeIntervention(0);
            }
            planPrevi.setVersion(json_data.getInt(JSON_CLE_VERSION));
            // Unlike order and the server ids below, a null idActivite becomes 0, not null.
            if (!json_data.isNull(JSON_CLE_ID_ACTIVITE))
                planPrevi.setIdActivite(json_data.getLong(JSON_CLE_ID_ACTIVITE));
            else
                planPrevi.setIdActivite(0);
            if (!json_data.isNull(JSON_CLE_ORDER))
                planPrevi.setOrder(json_data.getLong(JSON_CLE_ORDER));
            else
                planPrevi.setOrder(null);
            if (!json_data.isNull(JSON_CLE_ID_USAGER_SERVEUR))
                planPrevi.setIdUsagerServeur(json_data.getLong(JSON_CLE_ID_USAGER_SERVEUR));
            else
                planPrevi.setIdUsagerServeur(null);
            if (!json_data.isNull(JSON_CLE_ID_SALARIE_SERVEUR))
                planPrevi.setIdSalarieServeur(json_data.getLong(JSON_CLE_ID_SALARIE_SERVEUR));
            else
                planPrevi.setIdSalarieServeur(null);
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " getFromJson : Json not well formed : " + e.getMessage());
            planPrevi = null;
        }
        return planPrevi;
    }

    public long getClePlanPrevi() {
        return ClePlanPrevi;
    }

    public void setClePlanPrevi(int clePlanPrevi) {
        ClePlanPrevi = clePlanPrevi;
    }

    public String getClePlanPreviString() {
        return Long.toString(ClePlanPrevi);
    }

    public String getDateDeb() {
        return DateDeb;
    }

    /**
     * Keeps dateDebCalendar in step with the string. The calendar can be null, so every reader of
     * it must allow for that.
     */
    public void setDateDeb(String dateDeb) {
        DateDeb = dateDeb;

        // Set dateDebCalendar (GregorianCalendar)
        dateDebCalendar = DateUtility.getGregorianCalendarFromString(DateDeb);
    }

    private GregorianCalendar dateDebCalendar;

    @Nullable
    public GregorianCalendar getDateDebCalendar() {
        return dateDebCalendar;
    }

    @Nullable
    public String getDateFin() {
        return DateFin;
    }

    /**
     * Keeps dateFinCalendar in step with the string. Like the start calendar, it can be null.
     */
    public void setDateFin(String dateFin) {
        DateFin = dateFin;
        // Set dateFinCalendar (GregorianCalendar)
        dateFinCalendar = DateUtility.getGregorianCalendarFromString(DateFin);
    }

    private GregorianCalendar dateFinCalendar;

    @Nullable
    public GregorianCalendar getDateFinCalendar() {
        return dateFinCalendar;
    }

    /**
     * Renvoie la date de début de cette plageprévi
     *
     * @return date de début de cette plageprévi
     */
    public String getReadableStartDate() {
        return DateUtility.getReadableDateStringFromGregorianCalendar(dateDebCalendar);
    }

    /**
     * Renvoie la date de fin de cette plageprévi
     *
     * @return date de fin de cette plageprévi
     */
    public String getReadableEndDate() {
        return DateUtility.getReadableDateStringFromGregorianCalendar(dateFinCalendar);
    }

    /**
     * Renvoie l'heure de début de cette plageprévi
     *
     * @return l'heure de début de cette plageprévi
     */
    public String getReadableStartTime() {
        return DateUtility.getReadableTimeStringFromGregorianCalendar(dateDebCalendar);
    }

    /**
     * Renvoie l'heure de fin de cette plageprévi
     *
     * @return l'heure de fin de cette plageprévi
     */
    public String getReadableEndTime() {
        return DateUtility.getReadableTimeStringFromGregorianCalendar(dateFinCalendar);
    }

    /**
     * Never returns null. Callers can concatenate the result directly.
     */
    public String getCommentaire() {
        if (Commentaire == null)
            return "";
        return Commentaire;
    }

    public void setCommentaire(String commentaire) {
        Commentaire = commentaire;
    }

    public int getEstSupprime() {
        return EstSupprime;
    }

    public void setEstSupprime(int estSupprime) {
        EstSupprime = estSupprime;
    }

    public String getTypeIntervention() {
        return TypeIntervention;
    }

    public void setTypeIntervention(String typeIntervention) {
        TypeIntervention = typeIntervention;
    }

    /**
     * Never returns null. For TRAJET and INTERVACATION plannings this is "" once setTypePlanning
     * has run.
     */
    public String getCleUsager() {
        if (CleUsager == null)
            return "";

        return CleUsager;
    }

    public void setCleUsager(String cleUsager) {
        CleUsager = cleUsager;
    }

    public String getCleSalarie() {
        return CleSalarie;
    }

    public void setCleSalarie(String cleSalarie) {
        CleSalarie = cleSalarie;
    }

    public long getCleTournee() {
        return cleTournee;
    }

    /**
     * Any key of 0 or less is stored as -1, so -1 is the only "no tournée" value callers need to
     * test.
     */
    public void setCleTournee(long newCleTournee) {
        if (newCleTournee <= 0)
            this.cleTournee = -1;
        else
            this.cleTournee = newCleTournee;
    }

    public int getVersion() {
        return mVersion;
    }

    public void setVersion(int vVersion) {
        mVersion = vVersion;
    }

    public boolean getEstRefuse() {
        return estRefuse;
    }

    /**
     * Only the value 1 means refused; any other int, including 2 or -1, means not refused.
     */
    public void setEstRefuse(int estRefuse) {
        this.estRefuse = estRefuse == 1 ? true : false;
    }

    public int getEstRefuseInt() {
        if (estRefuse)
            return 1;
        else
            return 0;
    }

    public String getReadableDateDebut() {
        return DateUtility.getReadableDateStringFromGregorianCalendar(dateDebCalendar);
    }

    public String getReadableShortDateDebut() {
        return DateUtility.getReadableShortDateStringFromGregorianCalendar(dateDebCalendar);
    }

    public String getReadableDateFin() {
        return DateUtility.getReadableDateStringFromGregorianCalendar(dateFinCalendar);
    }

    public String getReadableShortDateFin() {
        return DateUtility.getReadableShortDateStringFromGregorianCalendar(dateFinCalendar);
    }

    public String getReadableTimeDebut() {
        return DateUtility.getReadableTimeStringFromGregorianCalendar(dateDebCalendar);
    }

    public String getReadableTimeDebutNew() {
        return DateUtility.getReadableTimeStringFromGregorianCalendarNew(dateDebCalendar);
    }

    public String getReadableTimeFin() {
        return DateUtility.getReadableTimeStringFromGregorianCalendar(dateFinCalendar);
    }

    /**
     * The substring offsets assume DateDeb is laid out as yyyyMMdd, one separator, HH, one
     * separator, mm: year at 0-3, month at 4-5, day at 6-7, hour at 9-10 and minute at 12-13. The
     * getters below throw on a null or too-short string, except getAnneeDeb.
     */
    public String getJourDeb() {
        return DateDeb.substring(6).substring(0, 2);
    }

    public String getMoisDeb() {
        return DateDeb.substring(4).substring(0, 2);
    }

    public String getAnneeDeb() {
        String annee;

        // This is the only date-part getter that returns "" for a null or short value instead of
        // throwing.
        if (DateDeb == null || DateDeb.length() < 4) {
            annee = "";
        } else {
            annee = DateDeb.substring(0, 4);
        }

        return annee;
    }

    public String getHeureDeb() {
        return DateDeb.substring(9).substring(0, 2);
    }

    public String getMinuteDeb() {
        return DateDeb.substring(12).substring(0, 2);
    }

    public String getJourFin() {
        return DateFin.substring(6).substring(0, 2);
    }

    public String getMoisFin() {
        return DateFin.substring(4).substring(0, 2);
    }

    public String getAnneeFin() {
        return DateFin.substring(0, 4);
    }

    public String getHeureFin() {
        return DateFin.substring(9).substring(0, 2);
    }

    public String getMinuteFin() {
        return DateFin.substring(12).substring(0, 2);
    }

    public String getDateRecup() {
        return dateRecup;
    }

    public void setDateRecup(String newDateRecup) {
        dateRecup = newDateRecup;
    }

    private Long idActivite = null;

    // Attribut du JSON dont la valeur est attribuée à idActivite.
    private static final String JSON_CLE_ID_ACTIVITE = "idActivite";

    public Long getIdActivite() {
        return idActivite;
    }

    public void setIdActivite(long idActivite) {
        this.idActivite = idActivite;
    }

    private Long order = null;

    // Attribut du JSON dont la valeur est attribuée à order.
    private static final String JSON_CLE_ORDER = "order";

    public Long getOrder() {
        return order;
    }

    public void setOrder(Long order) {
        this.order = order;
    }

    private Long idUsagerServeur = null;

    // Attribut du JSON dont la valeur est attribuée à idUsagerServeur.
    private static final String JSON_CLE_ID_USAGER_SERVEUR = "idUsagerServeur";

    public Long getIdUsagerServeur() {
        return idUsagerServeur;
    }

    public void setIdUsagerServeur(Long idUsagerServeur) {
        this.idUsagerServeur = idUsagerServeur;
    }

    private Long idSalarieServeur = null;

    // Attribut du JSON dont la valeur est attribuée à idSalarieServeur.
    private static final String JSON_CLE_ID_SALARIE_SERVEUR = "idSalarieServeur";

    public Long getIdSalarieServeur() {
        return idSalarieServeur;
    }

    public void setIdSalarieServeur(Long vIdSalarieServeur) {
        this.idSalarieServeur = vIdSalarieServeur;
    }

    /**
     * Indique si la date indiquée correspond à cette plage prévisionnelle.
     *
     * @param datetime      le date et l'heure de référence
     * @param minutesBefore nombre de minutes à prendre en compte avant le début de la plageprévi
     * @param minutesAfter  nombre de minutes à prendre en compte après le début de la plageprévi
     * @return vrai si la date indiquée est postérieure au début de la fenêtre et antérieure à la fin de la fenêtre ou à la fin de la plageprévi, faux sinon.
     */
    public boolean shallBeSelectedForDatetime(@NonNull GregorianCalendar datetime, int minutesBefore, int minutesAfter) {
        // Without both bounds the window cannot be built, so the plageprévi is never selected.
        if (dateDebCalendar == null || dateFinCalendar == null) {
            return false;
        }

        // Fenêtre allant de (minutesBefore avant) le début de la plageprévi
        // à (minutesAfter après) le début de la plageprévi.
        GregorianCalendar windowStart = (GregorianCalendar) dateDebCalendar.clone();
        // Negative minute counts are clamped to 0, so the window never starts after the plageprévi
        // start.
        windowStart.add(GregorianCalendar.MINUTE, Math.max(minutesBefore, 0) * -1);
        GregorianCalendar windowEnd = (GregorianCalendar) dateDebCalendar.clone();
        windowEnd.add(GregorianCalendar.MINUTE, Math.max(minutesAfter, 0));
        // Both comparisons are strict, and the window ends at the later of windowEnd and the
        // plageprévi end. Example: a 10:00-11:00 plageprévi with before=15 and after=30 matches
        // times strictly between 09:45 and 11:00. With after=90 it matches until 11:30.
        if (datetime.after(windowStart) && (datetime.before(windowEnd) || datetime.before(dateFinCalendar))) {
            // La date entre dans l'intervalle de temps de cette plageprévi
            return true;
        } else
            return false;
    }

    public int getCodeIntervention() {
        return codeIntervention;
    }

    /**
     * A null or non-numeric string stores 0 instead of failing.
     */
    public void setCodeIntervention(String codeInterventionString) {
        if (codeInterventionString==null) {
            codeIntervention = 0;
            return;
        }
        try {
            codeIntervention = Integer.parseInt(codeInterventionString);
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG+" setCodeIntervention / codeIntervention non numérique: "+codeInterventionString);
            codeIntervention = 0;
        }
    }

    public void setCodeIntervention(int newCodeIntervention) {
        codeIntervention = newCodeIntervention;
    }

    // Attribut du JSON dont la valeur est attribuée à typePlanning.
    private static final String JSON_CLE_TYPE_PLANNING = "typePlanning";

    /**
     * @return le type de ce planning, ou TYPE_PLANNING_UNKNOWN s'il n'est pas reconnu
     */
    public int getTypePlanning() {
        // Only this getter maps unrecognised values to TYPE_PLANNING_UNKNOWN. The is* predicates
        // below compare the raw field.
        if (typePlanning != TYPE_PLANNING_STANDARD
                && typePlanning != TYPE_PLANNING_INTERVACATION
                && typePlanning != TYPE_PLANNING_TRAJET
                && typePlanning != TYPE_PLANNING_MENTION_PLANNING
                && typePlanning != TYPE_PLANNING_TEMPS_SALARIE
                && typePlanning != TYPE_PLANNING_PORTAGE_REPAS
                && typePlanning != TYPE_PLANNING_SANTELYS)

            return TYPE_PLANNING_UNKNOWN;
        else
            return typePlanning;
    }

    /**
     * Modifie le type de planning associé à cette plageprévi.<br/>
     * Pour TYPE_PLANNING_TRAJET et TYPE_PLANNING_INTERVACATION on efface l'usager
     * affecté à ce planning (y compris l'identifiant de l'usager coté serveur).
     *
     * @param typePlanning le type de planning à affecter à cette plage prévisionnelle
     */
    public void setTypePlanning(int typePlanning) {
        // Clearing the usager happens on every call with these types, so calling this after
        // setCleUsager wipes the usager key.
        this.typePlanning = typePlanning;
        if (this.typePlanning == TYPE_PLANNING_TRAJET || this.typePlanning == TYPE_PLANNING_INTERVACATION) {
            this.setCleUsager("");
            this.setIdUsagerServeur(null);
        }
    }

    /**
     * Renvoie vrai si la plageprévi est à horodater (planning standard, heures salarié, portage de repas ou Santelys).
     *
     * @return vrai si la plageprévi est à horodater
     */
    public boolean isHorodatable() {
        // INTERVACATION, TRAJET, MENTION_PLANNING and unrecognised types are never horodatable.
        return typePlanning == TYPE_PLANNING_STANDARD || typePlanning == TYPE_PLANNING_TEMPS_SALARIE || typePlanning == TYPE_PLANNING_PORTAGE_REPAS || typePlanning == TYPE_PLANNING_SANTELYS;
    }

    public boolean isPlanningStandard() {
        return typePlanning == TYPE_PLANNING_STANDARD;
    }

    public boolean isPlanningPortageRepas() {
        return typePlanning == TYPE_PLANNING_PORTAGE_REPAS;
    }

    public boolean isHeureSalarie() {
        return typePlanning == TYPE_PLANNING_TEMPS_SALARIE;
    }

    public boolean isMentionPlanning() {
        return typePlanning == TYPE_PLANNING_MENTION_PLANNING;
    }

    public boolean isTempsDeplacement() {
        return typePlanning == TYPE_PLANNING_INTERVACATION;
    }

    /**
     * Indique si la plage prévisionnelle devrait avoir commencé à l'instant présent.
     *
     * @return vrai si le début de cette plageprévi est passé
     */
    public boolean shallBeStarted() {
        // The comparison is strict, so a plageprévi starting exactly now is not yet started. A
        // null start calendar gives false.
        GregorianCalendar dateNow = new GregorianCalendar();
        return dateDebCalendar != null && dateDebCalendar.before(dateNow);
    }

    /**
     * Renvoie le planning associé à cette plageprévi le cas échéant
     *
     * @return le planning associé à cette plageprévi.<br/>
     * Renvoie null si cette plageprévi n'a jamais été associée à un planning.
     */
    public ClassPlanning getPlanning() {
        ClassPlanning plan = null;

        // A key still at -1 has never been stored, so no lookup is made and null is returned.
        // Otherwise a datasource is opened and closed on every call.
        if (ClePlanPrevi >= 0) {
            ClassPlanningDataSource planDatasource = new ClassPlanningDataSource();
            planDatasource.open();

            plan = planDatasource.getPlanningByPlanPrevi(ClePlanPrevi);
            planDatasource.close();
        }

        return plan;
    }

    /**
     * Renvoie la durée de ce planning en secondes
     *
     * @return la durée de ce planning en secondes
     */
    public int getDuration() {
        // This parses the strings again rather than using the cached calendars. An unparsable date
        // on either side gives 0.
        GregorianCalendar df = DateUtility.getGregorianCalendarFromString(DateFin);
        GregorianCalendar dd = DateUtility.getGregorianCalendarFromString(DateDeb);
        int millis;

        if ((df == null) || (dd == null)) {
            return 0;
        }

        // Example: 10:00 to 11:30 gives 5,400,000 ms, which is 5400 s. An end before the start
        // gives 0.
        millis = (int) (df.getTimeInMillis() - (dd.getTimeInMillis()));
        return Math.max(millis / 1000, 0);
    }

    /**
     * Renvoie la durée en secondes séparant la date indiquée de la fin de cette plage prévisionnelle.
     * Si cette date/heure est postérieure à la date/heure de fin de cette PP, on renvoie 0
     *
     * @param dateStartProgress date et heure à partir de laquelle on souhaite calculer la durée
     * @return la durée séparant la date indiquée en paramètre de la fin de cette plageprévi ou 0 au besoin.
     */
    public int getProgressDuration(String dateStartProgress) {
        // Only the end comes from this plageprévi. The start is the given string, and either one
        // being unparsable gives 0.
        GregorianCalendar dfProgress = DateUtility.getGregorianCalendarFromString(DateFin);
        GregorianCalendar ddProgress = DateUtility.getGregorianCalendarFromString(dateStartProgress);
        int millis;

        if ((dfProgress == null) || (ddProgress == null)) {
            return 0;
        }

        // Example: progress from 10:45 to an 11:30 end gives 2700 s. A start after the end gives
        // 0.
        millis = (int) (dfProgress.getTimeInMillis() - (ddProgress.getTimeInMillis()));
        return Math.max(millis / 1000, 0);
    }
}
