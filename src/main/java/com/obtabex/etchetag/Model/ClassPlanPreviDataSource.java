package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.CalendarDayInfo;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.TimeUnit;

/**
 * Reads and writes the plan_previ table and builds views that join it with planning, usager,
 * salarie, absence, parameters and the complement tables. The queries treat DateDeb and DateFin as
 * fixed-width "yyyyMMdd HH:mm" text, so range tests are plain string comparisons. A bare
 * "yyyyMMdd" sorts before every time of that day. Every method uses the database field, so open()
 * must have been called first.
 */
public class ClassPlanPreviDataSource {
    private static final String LOG_TAG = ClassPlanPreviDataSource.class.getSimpleName();

    // Database fields
    private SQLiteDatabase database;
    /**
     * These names are column aliases written inside the SQL strings. cursorToPlanPreviInfo looks
     * columns up through the ones it uses, so an alias renamed in a query must be renamed here
     * too, or the field silently keeps its default.
     */
    private static final String PSEUDO_COLUMN_ORDER = "ordreDate";
    private static final String PESUDO_ORDER_BY_TYPE = "TypePlanning DESC";
    private static final String PSEUDO_COLUMN_DATE_DEBUT_REELLE = "DateDebReelle";
    private static final String PSEUDO_COLUMN_DATE_FIN_REELLE = "DateFinReelle";
    private static final String PSEUDO_COLUMN_ORDER_PP = "pseudoOrderPP";
    private static final String PSEUDO_COLUMN_ABSENCE = "Absence";
    private static final String PSEUDO_COLUMN_DEMARRE = "Demarre";
    private static final String PSEUDO_COLUMN_TERMINE = "Termine";

    /**
     * The database field stays null until this runs.
     */
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Overwrites every mapped column of the row whose ClePlanPrevi matches. Returns the number of
     * rows changed, which is 0 when no row has that key. DateRecup is stamped with the current
     * time only when updateDateRecup is true; otherwise the stored value is kept.
     */
    public int updatePlanPrevi(ClassPlanPrevi planPrevi, boolean updateDateRecup) {

        // Date et heure de maintenant
        Date lDateNow = new Date();
        // This is the same "yyyyMMdd HH:mm" text as the stored dates, so the DateRecup > ? filters
        // compare values of the same shape.
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm");
        df.setTimeZone(DateUtility.getTimeZone());
        String lDateRecup = df.format(lDateNow);

        ContentValues args = new ContentValues();
        args.put("ClePlanPrevi", planPrevi.getClePlanPrevi());
        args.put("CleUsager", planPrevi.getCleUsager());
        args.put("CleSalarie", planPrevi.getCleSalarie());
        args.put("DateDeb", planPrevi.getDateDeb());
        args.put("DateFin", planPrevi.getDateFin());
        args.put("Commentaire", planPrevi.getCommentaire());
        args.put("EstSupprime", planPrevi.getEstSupprime());
        // Sauvegarde du type d'intervention et du code d'intervention
        args.put("TypeIntervention", planPrevi.getTypeIntervention());
        args.put("CodeIntervention", planPrevi.getCodeIntervention());
        // Tournée
        args.put("CleTournee", planPrevi.getCleTournee());
        // est refusé
        args.put("EstRefuse", planPrevi.getEstRefuseInt());
        // Type de planning
        args.put("TypePlanning", planPrevi.getTypePlanning());
        // version de l'objet ClassPlanPrevi
        args.put("Version", planPrevi.getVersion());

        // Si l'id d'une activité a été renseigné (sinon null)
        if (planPrevi.getIdActivite() == null) {
            // An explicit NULL clears any id stored earlier instead of leaving it in place.
            args.putNull("idActivite");
        }
        else {
            args.put("idActivite", planPrevi.getIdActivite());
        }

        // Si l'ordre a été renseigné
        if (planPrevi.getOrder() == null) {
            // L'ordre est null
            args.putNull("OrderPP");
        } else {
            args.put("OrderPP", planPrevi.getOrder());
        }

        // Si l'id Usager Serveur a été renseigné
        if (planPrevi.getIdUsagerServeur() == null) {
            // L'id Usager Serveur est null
            args.putNull("idUsagerServeur");
        } else {
            args.put("idUsagerServeur", planPrevi.getIdUsagerServeur());
        }

        // Si l'id Salarie Serveur a été renseigné
        if (planPrevi.getIdSalarieServeur() == null) {
            // L'id Salarie Serveur est null
            args.putNull("idSalarieServeur");
        } else {
            args.put("idSalarieServeur", planPrevi.getIdSalarieServeur());
        }

        // Mise à jour de la date de récupération demandée
        if (updateDateRecup) {
            args.put("DateRecup", lDateRecup);
        }

        // The key is bound as text. Android refuses null bind values, so getClePlanPreviString
        // must not return null.
        return database.update("plan_previ", args, "ClePlanPrevi = ?", new String[]{planPrevi.getClePlanPreviString()});
    }

    /**
     * Returns 0 for a null argument without touching the database. Otherwise returns the SQLite
     * row id, or -1 when the insert fails. Unlike updatePlanPrevi, DateRecup is always stamped.
     */
    public long insert(ClassPlanPrevi planPrevi) {
        if (planPrevi == null) {
            return 0;
        }

        // Date et heure de maintenant
        Date lDateNow = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd HH:mm");
        df.setTimeZone(DateUtility.getTimeZone());
        String lDateRecup = df.format(lDateNow);

        ContentValues args = new ContentValues();
        args.put("ClePlanPrevi", planPrevi.getClePlanPrevi());
        args.put("CleUsager", planPrevi.getCleUsager());
        args.put("CleSalarie", planPrevi.getCleSalarie());
        args.put("DateDeb", planPrevi.getDateDeb());
        args.put("DateFin", planPrevi.getDateFin());
        args.put("Commentaire", planPrevi.getCommentaire());
        args.put("EstSupprime", planPrevi.getEstSupprime());
        // Sauvegarde du type d'intervention et du code d'intervention
        args.put("TypeIntervention", planPrevi.getTypeIntervention());
        args.put("CodeIntervention", planPrevi.getCodeIntervention());

        // Date de récupération
        args.put("DateRecup", lDateRecup);
        // Tournée
        args.put("CleTournee", planPrevi.getCleTournee());
        // est refusé
        args.put("EstRefuse", planPrevi.getEstRefuseInt());
        // Type de planning
        args.put("TypePlanning", planPrevi.getTypePlanning());
        // version de l'objet ClassPlanPrevi
        args.put("Version", planPrevi.getVersion());

        // Si l'id d'une activité a été renseigné (sinon null)
        if (planPrevi.getIdActivite() == null) {
            args.putNull("idActivite");
        }
        else {
            args.put("idActivite", planPrevi.getIdActivite());
        }

        // Si l'ordre a été renseigné
        if (planPrevi.getOrder() == null) {
            // L'ordre est null
            args.putNull("OrderPP");
        } else {
            args.put("OrderPP", planPrevi.getOrder());
        }

        // Si l'id Usager Serveur a été renseigné
        if (planPrevi.getIdUsagerServeur() == null) {
            // L'id Usager Serveur est null
            args.putNull("idUsagerServeur");
        } else {
            args.put("idUsagerServeur", planPrevi.getIdUsagerServeur());
        }

        // Si l'id Salarie Serveur a été renseigné
        if (planPrevi.getIdSalarieServeur() == null) {
            // L'id Salarie Serveur est null
            args.putNull("idSalarieServeur");
        } else {
            args.put("idSalarieServeur", planPrevi.getIdSalarieServeur());
        }

        return database.insert("plan_previ", null, args);
    }

    /**
     * Retourne un vrai {@link ClassPlanPrevi} (classe métier) depuis la base de donnée en utilisant
     * son identifiant unique
     * @param clePlanPrevi Clé unique du ClassPlanPrevi à récupérer
     * @return L'objet {@link ClassPlanPrevi} recherché, s'il n'est pas trouvé <code>null</code>
     */
    @Nullable
    public ClassPlanPrevi getPlanPrevi(String clePlanPrevi) {
        // Only the first matching row is used; the loop body runs at most once. Returns null when
        // no row matches.
        ClassPlanPrevi planPrevi = null;

        Cursor cursor = database.query("plan_previ",
                Table_PlanPrevi.ALL_COLUMNS, "ClePlanPrevi = ?", new String[]{clePlanPrevi}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // ClassPlanPrevi trouvé donc on lit les infos contenues par le Cursor
            planPrevi = cursorToPlanPrevi(cursor);

            break;
        }
        // Make sure to close the cursor
        cursor.close();

        return planPrevi;
    }

    /**
     * Surcharge - Retourne un vrai {@link ClassPlanPrevi} (classe métier) depuis la base de donnée
     * en utilisant son identifiant unique
     * @param clePlanPrevi Clé unique du ClassPlanPrevi à récupérer
     * @return L'objet {@link ClassPlanPrevi} recherché, <code>null</code> si la clé est négative ou non trouvée
     */
    @Nullable
    public ClassPlanPrevi getPlanPrevi(long clePlanPrevi) {
        // Negative keys are rejected, but 0 is still looked up.
        if (clePlanPrevi < 0) {
            return null;
        }

        return getPlanPrevi(Long.toString(clePlanPrevi));
    }

    /**
     * Recherche le ClassPlanPrevi suivant (non supprimé, même usager, même salarié) dont la date de
     * début est égale à la date de fin du ClassPlanPrevi associé au Planning donné, ce Planning
     * devant être commencé et non terminé.
     * @param clePlanningAppliExt Clé unique externe du Planning associé au ClassPlanPrevi fusionné
     * @return Le {@link ClassPlanPrevi} suivant ou <b>null</b> si aucun ne respecte les conditions
     */
    @Nullable
    public ClassPlanPrevi getNextMergedPlanPreviFromPlanning(@NonNull String clePlanningAppliExt) {
        // The chain looked up is: a started, not-ended planning, then its PlanPrevi, then the
        // PlanPrevi that starts exactly when that one ends, with the same idUsagerServeur and
        // CleSalarie. Contiguity is exact text equality of DateFin and DateDeb, so 09:00 and 09:01
        // do not chain. A NULL idUsagerServeur never equals anything in SQL, so such rows never
        // chain. The earliest follower wins.
        ClassPlanPrevi planPrevi = null;

        // Jointures : p = planning, pp = ClassPlanPrevi du planning, ppNext = ClassPlanPrevi suivant
        String tableJoin = "planning p "+
                " JOIN plan_previ pp "+
                "ON (p.ClePlanPrevi = pp.ClePlanPrevi"+
                " AND p.CleSalarie = pp.CleSalarie AND pp.EstSupprime = 0)"+
                " JOIN plan_previ ppNext "+
                "ON (pp.DateFin = ppNext.DateDeb"+
                " AND pp.idUsagerServeur = ppNext.idUsagerServeur"+
                " AND pp.CleSalarie = ppNext.CleSalarie AND ppNext.EstSupprime = 0)";

        // Récupération des colonnes du ClassPlanPrevi suivant
        String[] columns = StringUtility.prefixDatabaseColumns(Table_PlanPrevi.ALL_COLUMNS, "ppNext");

        // Le Planning ne doit pas être terminé et doit avoir une date de début
        String selection = "p.DateFin IS NULL "+
                " AND p.DateDeb IS NOT NULL AND p.ClePlanPlanningAppliExt = ?";

        // Id du Planning
        String[] selectionArgs = {clePlanningAppliExt};

        // Ordre d'affichage des résultats
        String orderBy = "ppNext.DateDeb ASC ";

        Cursor cursor = database.query(tableJoin, columns, selection, selectionArgs, null,null, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // ClassPlanPrevi trouvé donc on lit les infos contenues par le Cursor
            planPrevi = cursorToPlanPrevi(cursor);

            break;
        }
        // Make sure to close the cursor
        cursor.close();

        return planPrevi;
    }

    /**
     * Retourne vrai si le clePlanPrevi donné en paramètre est fusionné avec un autre ClassPlanPrevi
     * (même usager, même salarié, contigu en date et non supprimé)
     * @param clePlanPrevi Clé du ClassPlanPrevi
     * @return true si au moins un ClassPlanPrevi fusionné est trouvé
     */
    public boolean isMergedPlanPrevi(long clePlanPrevi) {
        // Non-positive keys never count as merged, and no query is run for them.
        if (clePlanPrevi <= 0 ) {
            return false;
        }

        boolean isMerged = false;

        // "Merged" means another non-deleted row with the same idUsagerServeur and
        // idSalarieServeur that ends exactly when this one starts, or starts exactly when it ends.
        // Unlike getNextMergedPlanPreviFromPlanning, the salarié is matched on idSalarieServeur
        // here. NULL ids on either side never match.
        String tableJoin = "plan_previ pp "+
                " JOIN plan_previ pp2 "+
                "ON ( pp.idUsagerServeur = pp2.idUsagerServeur"+
                " AND pp.ClePlanPrevi != pp2.ClePlanPrevi"+
                " AND pp.idSalarieServeur = pp2.idSalarieServeur"+
                " AND pp2.EstSupprime = 0) AND ( pp.DateFin = pp2.DateDeb"+
                " OR pp.DateDeb = pp2.DateFin )";

        String[] columns = {"*"};

        String selection = "pp.ClePlanPrevi = ? "+
                " AND pp.EstSupprime = 0";

        String[] selectionArgs = {Long.toString(clePlanPrevi)};

        // Only the row count is used, so the "*" projection is never read.
        Cursor cursor = database.query(tableJoin, columns, selection, selectionArgs, null,null, null);

        // Récupération du nombre de ClassPlanPrevi
        int nbMergedPlanPrevi = cursor.getCount();

        // Make sure to close the cursor
        cursor.close();

        if (nbMergedPlanPrevi > 0) {
            isMerged = true;
        }

        return isMerged;
    }

    /**
     * Retourne le {@link ClassPlanPrevi} courant du salarié : celui commencé et non terminé, sinon
     * celui en retard sur le jour actuel, sinon le prochain.
     * @param cleSalarie La CleSalarie saisi via le logo horodateur.
     * @return L'objet {@link ClassPlanPrevi} recherché.
     */
    @Nullable
    public ClassPlanPrevi getCurrentPlanPrevi(String cleSalarie, boolean modeTournee, boolean modePortageRepas) {
        // Recherche si au moins un ClassPlanPrevi est commencé et non terminé
        List<ClassPlanPrevi> planPreviList = getPlanPreviStarted(cleSalarie);
        int nbPlanPrevi = planPreviList.size();

        // The order of these steps is the priority: a started PlanPrevi always wins, even when
        // another one is overdue.
        if (nbPlanPrevi > 0) {
            // Retourne le premier ClassPlanPrevi commencé et non terminé
            return planPreviList.get(0);
        }

        // Recherche du premier ClassPlanPrevi réalisable en retard et programmé sur le jour actuel
        ClassPlanPrevi planPrevi = getPlanPreviDelayed(cleSalarie, modeTournee, modePortageRepas);
        // Only today's overdue PlanPrevi are considered here. modeTournee and modePortageRepas
        // only affect this step.
        if (planPrevi != null) {
            // Retourne le ClassPlanPrevi qui n'a pas été commencé à sa date de début mais qui doit
            // être commencé à l'heure actuelle
            return planPrevi;
        }

        // Recherche du premier ClassPlanPrevi réalisable et programmé après l'heure actuelle
        planPrevi = getNextPlanPrevi(cleSalarie);

        // Returns null when nothing is started, overdue or upcoming.
        return planPrevi;
    }

    /**
     * Retourne une liste contenant au plus le premier {@link ClassPlanPrevi} commencé et non
     * arrêté pour le salarié scanné
     * @param cleSalarie La CleSalarie saisi via le logo horodateur
     * @return Une liste de ClassPlanPrevi correspondant aux critères, la liste est vide si aucun n'est trouvé.
     */
    @NonNull
    public List<ClassPlanPrevi> getPlanPreviStarted(String cleSalarie) {
        // The INNER JOIN keeps only PlanPrevi that already have a planning row. With p.DateFin IS
        // NULL, that means clocked in and not clocked out. The type filter uses the planning's own
        // typePlanning.
        String tableJoin = "plan_previ pp INNER JOIN planning p "+
                " ON (pp.ClePlanPrevi = p.ClePlanPrevi)";

        String[] columns = StringUtility.prefixDatabaseColumns(Table_PlanPrevi.ALL_COLUMNS, "pp");

        // ClassPlanPrevi non supprimé, Planning sans heure de fin, type de planning horodatable, salarié scanné
        String selection = "pp.EstSupprime = 0 "+
                " AND p.DateFin IS NULL"+
                " AND (p.typePlanning IN (?,?,?,?) )"+
                " AND pp.CleSalarie = ? ";

        // The set 0, 4, 6 and 11 also appears in getPlanPreviDelayed and getNextPlanPrevi.
        // getCurrentPlanPrevi chains all three, so they pick from the same candidates only while
        // the sets agree.
        String[] selectionArgs = {Integer.toString(ClassPlanPrevi.TYPE_PLANNING_STANDARD), Integer.toString(ClassPlanPrevi.TYPE_PLANNING_TEMPS_SALARIE), Integer.toString(ClassPlanPrevi.TYPE_PLANNING_PORTAGE_REPAS), Integer.toString(ClassPlanPrevi.TYPE_PLANNING_SANTELYS), cleSalarie};

        String orderBy = "pp.DateDeb ASC";

        List<ClassPlanPrevi> planPreviList = new ArrayList<>();

        Cursor cursor = database.query(tableJoin, columns, selection, selectionArgs, null,null, orderBy, null);

        cursor.moveToFirst();
        // The list never holds more than one element: the one with the earliest DateDeb.
        if (!cursor.isAfterLast()) {
            // ClassPlanPrevi trouvé donc on lit les infos contenues par le Cursor
            planPreviList.add(cursorToPlanPrevi(cursor));
        }

        // Make sure to close the cursor
        cursor.close();

        return planPreviList;
    }

    /**
     * Retourne le ClassPlanPrevi non supprimé associé à un Planning, appartenant à ce salarié et
     * ayant la date de début la plus grande.
     * @param cleSalarie La CleSalarie saisi via le logo horodateur
     * @return L'objet {@link ClassPlanPrevi}, <code>null</code> si aucun n'est trouvé.
     */
    @Nullable
    public ClassPlanPrevi getLastPlanPreviStarted(String cleSalarie) {

        // Any PlanPrevi with a planning row counts, ended or not. The one with the latest planned
        // DateDeb is returned.
        String tableJoin = "plan_previ pp INNER JOIN planning p "+
                " ON (pp.ClePlanPrevi = p.ClePlanPrevi)";

        String[] columns = StringUtility.prefixDatabaseColumns(Table_PlanPrevi.ALL_COLUMNS, "pp");

        String selection = "pp.EstSupprime = 0 "+
                " AND pp.CleSalarie = ? ";

        String[] selectionArgs = {cleSalarie};

        String orderBy = "pp.DateDeb DESC";

        // Limiter le nombre de résultats à un seul
        String limit = "1";

        ClassPlanPrevi planPrevi = null;

        Cursor cursor = database.query(tableJoin, columns, selection, selectionArgs, null,null, orderBy, limit);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // ClassPlanPrevi trouvé donc on lit les infos contenues par le Cursor
            planPrevi = cursorToPlanPrevi(cursor);

            break;
        }

        // Make sure to close the cursor
        cursor.close();

        return planPrevi;
    }

    /**
     * Retourne un {@link ClassPlanPrevi} non commencé du jour actuel dont la date de début se situe
     * entre la date de début du dernier ClassPlanPrevi commencé et l'heure actuelle.
     * @param cleSalarie La CleSalarie saisi via le logo horodateur.
     * @return L'objet {@link ClassPlanPrevi} recherché.
     */
    @Nullable
    public ClassPlanPrevi getPlanPreviDelayed(String cleSalarie, boolean modeTournee, boolean modePortageRepas) {
        if (cleSalarie == null) {
            return null;
        }

        // Minimum : date de début du dernier ClassPlanPrevi commencé ou la date 00000000 si aucun
        ClassPlanPrevi lastPlanPrevi = getLastPlanPreviStarted(cleSalarie);
        // "00000000" sorts before any "yyyyMMdd HH:mm" value. With no started PlanPrevi, the lower
        // bound therefore has no effect.
        String minDateDebut = "00000000";
        if (lastPlanPrevi != null ) {
            minDateDebut = lastPlanPrevi.getDateDeb();
        }

        // Maximum de la période : maintenant
        String dateNow = DateUtility.getNowString();

        // Jour actuel
        String currentDay = DateUtility.getCurrentDayString();

        // Récupération des colonnes de la table ClassPlanPrevi
        String[] columns = StringUtility.prefixDatabaseColumns(Table_PlanPrevi.ALL_COLUMNS, "pp");

        // The LEFT JOIN combined with p.DateDeb IS NULL keeps PlanPrevi that have no planning row,
        // or whose planning has not started.
        String tableJoin = "plan_previ pp LEFT JOIN planning p "+
                " ON (p.ClePlanPrevi = pp.ClePlanPrevi)";

        // Candidates are today's PlanPrevi whose planned start lies between the last started one's
        // start and now, both bounds inclusive. Example: last started at 08:00 and now 10:15 gives
        // candidates starting from 08:00 to 10:15 today. If the last started PlanPrevi begins
        // after now, the window is empty.
        String selection = " pp.DateDeb like '"+currentDay+"%' "+
                " AND pp.CleSalarie = ? "+
                " AND pp.DateDeb <= ? "+
                " AND pp.DateDeb >= ? "+
                " AND (pp.CodeIntervention != 1 "+
                " OR pp.CodeIntervention IS NULL ) "+
                "AND pp.EstSupprime = 0 "+
                " AND (pp.typePlanning IN (?,?,?,?) )"+
                " AND p.DateDeb IS NULL ";

        // Ne pas prendre en compte les ClassPlanPrevi d'une tournée
        if (modeTournee || modePortageRepas) {
            // When modeTournee or modePortageRepas is set, only rows outside a tournée (CleTournee
            // NULL or negative) are candidates.
            selection += " AND (pp.CleTournee < 0 "+
                    " OR pp.CleTournee IS NULL)";
        }

        // The bind order follows the ? marks in selection: salarié, upper bound now, lower bound,
        // then the four planning types.
        String[] selectionArgs = {cleSalarie, dateNow, minDateDebut, Integer.toString(ClassPlanPrevi.TYPE_PLANNING_STANDARD), Integer.toString(ClassPlanPrevi.TYPE_PLANNING_TEMPS_SALARIE), Integer.toString(ClassPlanPrevi.TYPE_PLANNING_PORTAGE_REPAS), Integer.toString(ClassPlanPrevi.TYPE_PLANNING_SANTELYS)};

        String orderBy = "pp.DateDeb ASC, pp.OrderPP";

        // On limite donc la requête à un seul résultat
        String limit = "1";

        Cursor cursor = database.query(tableJoin, columns, selection, selectionArgs, null, null, orderBy, limit);

        cursor.moveToFirst();
        ClassPlanPrevi planPrevi = null;
        while (!cursor.isAfterLast()) {
            // ClassPlanPrevi trouvé donc on lit les infos contenues par le Cursor
            planPrevi = cursorToPlanPrevi(cursor);

            // Envoyer le premier trouvé
            break;
        }

        // Make sure to close the cursor
        cursor.close();

        return planPrevi;
    }

    /**
     * Retourne les ClassPlanPrevi horodatables, non terminés, du jour donné, pour le Beneficiaire et le
     * salarié donnés.
     * @param idUsagerServeur Identifiant serveur de l'usager
     * @param cleSalarie Clé du salarié
     * @param day Jour recherché
     * @return La liste des {@link ClassPlanPrevi} non terminés sinon liste vide
     */
    @NonNull
    public List<ClassPlanPrevi> getPlanPreviNotEndedListForUsagerAndDay(Long idUsagerServeur, String cleSalarie, GregorianCalendar day) {

        // Initialisation du résultat à retourner
        List<ClassPlanPrevi> planPreviList = new ArrayList<>();

        // Un idUsagerServeur positif est obligatoire
        if ((idUsagerServeur == null) || (idUsagerServeur <= 0)) {
            return planPreviList;
        }

        // Un id salarie doit être renseigné
        if (cleSalarie == null) {
            return planPreviList;
        }

        // Le jour doit être renseigné
        if (day == null) {
            return planPreviList;
        }

        // Jointure pour récupérer les ClassPlanPrevi avec le Planning associé et non terminé
        String tableJoin = "plan_previ pp LEFT JOIN planning p "+
                " ON ( pp.ClePlanPrevi = p. ClePlanPrevi)";

        // Récupération des colonnes de la table ClassPlanPrevi
        String[] columns = StringUtility.prefixDatabaseColumns(Table_PlanPrevi.ALL_COLUMNS, "pp");

        // Modèle de la requête
        String selection = "( pp.DateDeb LIKE ? OR pp.DateFin LIKE ?) "+
                "AND pp.CleSalarie = ? " +
                " AND pp.idUsagerServeur = ? "+
                " AND p.DateFin IS NULL AND pp.EstSupprime = 0 ";

        SimpleDateFormat dayformat = new SimpleDateFormat("yyyyMMdd");
        dayformat.setTimeZone(DateUtility.getTimeZone());

        // The "%" turns the day into a prefix pattern that matches any time on that day. Either
        // start or end may fall on the day, so a PlanPrevi crossing midnight appears on both days.
        // The LEFT JOIN with p.DateFin IS NULL keeps both not-started and started-but-open
        // PlanPrevi.
        String dayString = dayformat.format(day.getTime())+"%";
        String[] selectionArgs = { dayString, dayString, cleSalarie, idUsagerServeur.toString()};

        String orderBy = "pp.DateDeb ASC ";

        // On effectue la requête
        Cursor cursor = database.query(tableJoin, columns, selection, selectionArgs, null, null, orderBy);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ClassPlanPrevi ipp = cursorToPlanPrevi(cursor);

            // On ne garde que les ClassPlanPrevi horodatables
            if (ipp != null && ipp.isHorodatable()) {
                planPreviList.add(ipp);
            }
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return planPreviList;
    }

    /**
     * Retourne les ClassPlanPrevi non terminés du jour pour l'usager scanné et le salarié. Si l'un
     * d'eux correspond à l'heure actuelle (avant le premier, dans sa fenêtre élargie de
     * minutesInterval, ou après le dernier), seul celui-ci est retourné.
     * @param idUsagerServeur Identifiant serveur de l'usager scanné
     * @param cleSalarie Clé du salarié
     * @param minutesInterval Marge en minutes avant et après la fenêtre possible
     * @return Liste contenant les prestations non terminées concernées.
     */
    @NonNull
    public List<ClassPlanPrevi> getPlanPreviListForScanedUsager(Long idUsagerServeur, String cleSalarie, int minutesInterval) {
        // Début du résultat à retourner
        List<ClassPlanPrevi> planPreviList = new ArrayList<>();

        // Un id salarie doit être renseigné
        if (TextUtils.isEmpty(cleSalarie)) {
            return planPreviList;
        }

        // Un id usager valide doit être renseigné
        if ((idUsagerServeur == null) || (idUsagerServeur <= 0)) {
            return planPreviList;
        }

        // Récupération de la date de maintenant au format YYYYMMDD HH:mm
        String dateTimeNow = DateUtility.getNowString();
        GregorianCalendar dateTimeNowGregorian = new GregorianCalendar();
        dateTimeNowGregorian.setTimeZone(DateUtility.getTimeZone());

        ClassPlanPrevi planPrevi = null;

        List<ClassPlanPrevi> planPreviListNotEndedTemp = getPlanPreviNotEndedListForUsagerAndDay(idUsagerServeur, cleSalarie, new GregorianCalendar());

        // Ici on va rechercher le bon ClassPlanPrevi à retourner
        List<PlanPreviWindow> planPreviWindowList = getPossibleTimeIntervalsForPlanPreviList(planPreviListNotEndedTemp);
        // On tri la liste par DateDebPossible
        Collections.sort(planPreviWindowList);

        int nbPlanPreviNotEnded = planPreviWindowList.size();

        boolean founded = false;
        boolean isFirstPlanning = true;
        boolean isLastPlanning;

        // The windows are sorted by start and matched against the current time in order. The first
        // window wins if now is before its start. Any window wins if now falls inside it, widened
        // by minutesInterval on both sides. The last window wins if now is after its end. The loop
        // stops at the first hit. Example with windows 09:00–10:00 and 14:00–15:00 and a margin of
        // 15: at 08:30 or 10:10 the first is returned, at 16:00 the second, and at 12:00 neither.
        // The string comparisons rely on the fixed-width "yyyyMMdd HH:mm" text.
        for (int i = 0; !founded && (i < nbPlanPreviNotEnded); i++) {
            ClassPlanPrevi planPreviNotEnded = planPreviWindowList.get(i).planPrevi;
            String dateDebut = planPreviWindowList.get(i).dateDebPossible;
            String dateFin = planPreviWindowList.get(i).dateFinPossible;

            // Premier planning : retenu si l'heure actuelle est avant sa date de début
            if (isFirstPlanning && (dateDebut != null) && (dateTimeNow.compareTo(dateDebut) < 0) ) {
                founded = true;
                planPrevi = planPreviNotEnded;
            }

            if (planPreviWindowList.get(i).shallBeSelectedForDatetime(dateTimeNowGregorian, minutesInterval, minutesInterval)) {
                founded = true;
                planPrevi = planPreviNotEnded;
                break;
            }

            isLastPlanning = (i == nbPlanPreviNotEnded - 1);

            // Dernier planning : retenu si l'heure actuelle est après sa date de fin
            if (isLastPlanning && (dateFin != null) &&  (dateTimeNow.compareTo(dateFin) > 0) ) {
                founded = true;
                planPrevi = planPreviNotEnded;
            }

            isFirstPlanning = false;
        }

        if (founded) {
            planPreviList.add(planPrevi);
        }
        else { // not founded
            // When no window matches, every not-ended PlanPrevi of the day is returned in DateDeb
            // order. An empty day gives an empty list.
            return planPreviListNotEndedTemp;
        }

        return planPreviList;
    }

    /**
     * Associe à chaque ClassPlanPrevi sa fenêtre de dates possibles : pour un ClassPlanPrevi d'une
     * tournée du jour, la date de début minimum et la date de fin maximum de la tournée, sinon ses
     * propres dates.
     * @param planPreviList liste de ClassPlanPrevi concernés
     * @return Liste des fenêtres correspondantes
     */
    public List<PlanPreviWindow> getPossibleTimeIntervalsForPlanPreviList(List<ClassPlanPrevi> planPreviList) {
        List<PlanPreviWindow> result = new ArrayList<>();

        if (planPreviList.size() == 0) {
            // On retourne de suite la liste vide
            return result;
        }

        // Récupération de la date du jour
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
        dayFormat.setTimeZone(DateUtility.getTimeZone());

        GregorianCalendar dayToFind = new GregorianCalendar();

        String dayString = dayFormat.format(dayToFind.getTime())+"%";

        // Date de début minimum et date de fin maximum par tournée du jour
        final String table = "plan_previ";
        // Returns one row per tournée, with today's earliest DateDeb and latest DateFin across all
        // its non-deleted PlanPrevi, whatever the salarié. Example: tournée rows at 08:00–08:30
        // and 11:00–11:45 give every member the window 08:00–11:45.
        final String[] columns = {"CleTournee", "min (DateDeb) AS minDateDeb ", "max(DateFin) AS maxDateFin "};
        final String selection = "CleTournee > 0 AND EstSupprime = 0 " + " AND DateDeb LIKE ?";
        final String[] selectionArgs =  {dayString};
        final String groupBy = "CleTournee";

        Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, null, null);
        cursor.moveToFirst();

        HashMap<Long, Pair<String, String>> tourneeHashMap = new HashMap<>();

        while (!cursor.isAfterLast()) {
            tourneeHashMap.put(cursor.getLong(0), new Pair<>(cursor.getString(1), cursor.getString(2)));

            cursor.moveToNext();
        }

        cursor.close();

        for (ClassPlanPrevi iPp: planPreviList) {
            // CleTournee is -1 for rows read without a tournée (see cursorToPlanPrevi), so the > 0
            // test sends them to their own dates. A tournée not planned today is missing from the
            // map, so it also falls back to the PlanPrevi's own dates.
            if ((iPp.getCleTournee() > 0) && tourneeHashMap.containsKey(iPp.getCleTournee())) {
                result.add(new PlanPreviWindow(iPp, tourneeHashMap.get(iPp.getCleTournee()).first, tourneeHashMap.get(iPp.getCleTournee()).second));

            }
            else {
                result.add(new PlanPreviWindow(iPp));
            }
        }

        return result;
    }

    /**
     * Idem pour un {@link ClassPlanPrevi} unique : dates début / fin de la tournée si le
     * ClassPlanPrevi est sur une tournée
     * @param planPrevi ClassPlanPrevi concerné
     * @return Window complétant le ClassPlanPrevi avec les dates possibles début / fin, <code>null</code> si le ClassPlanPrevi est invalide
     */
    public PlanPreviWindow getPossibleTimeIntervalForPlanPrevi(ClassPlanPrevi planPrevi) {
        if ((planPrevi == null) || (TextUtils.isEmpty(planPrevi.getClePlanPreviString()))) {
            return null;
        }

        final String table = "plan_previ";
        final String[] columns = {"CleTournee", "min (DateDeb) AS minDateDeb ", "max(DateFin) AS maxDateFin "};
        final String selection = "CleTournee > 0 AND EstSupprime = 0 " + " ";
        final String groupBy = "CleTournee";
        final String having = "ClePlanPrevi = " +planPrevi.getClePlanPreviString();

        Cursor cursor = database.query(table, columns, selection, null, groupBy, having, null);
        cursor.moveToFirst();

        // The PlanPrevi's own dates are used unless exactly one group comes back and its
        // CleTournee equals the PlanPrevi's. The count test comes first, so no value is read from
        // an empty cursor.
        PlanPreviWindow result;

        // S'il y a une tournée et que ce soit la tournée du ClassPlanPrevi transmis en input
        if ((cursor.getCount() == 1) && (planPrevi.getCleTournee() == cursor.getLong(0))) {
            result = new PlanPreviWindow(planPrevi, cursor.getString(1), cursor.getString(2));
        }
        else {
            result = new PlanPreviWindow(planPrevi);
        }

        cursor.close();

        return result;
    }

    /**
     * Retourne tous les ClassPlanPrevi non terminés pour le Beneficiaire et le salarié sur la
     * tournée donnée (sauf tournée de type 6)
     * @param idUsagerServeur Identifiant serveur de l'usager
     * @param cleSalarie Clé du salarié
     * @param tournee tournee concernée
     * @return La liste des {@link ClassPlanPrevi} non terminés pour le Beneficaire/salarie sinon liste vide
     */
    public List<ClassPlanPrevi> getPlanPreviListForTourneeAndUsager(Long idUsagerServeur, String cleSalarie, @NonNull ClassTournee tournee) {

        // Début du résultat à retourner
        List<ClassPlanPrevi> planPreviList = new ArrayList<>();

        // Un id salarie doit être renseigné
        if (TextUtils.isEmpty(cleSalarie)) {
            return planPreviList;
        }

        // Un idUsagerServeur positif est obligatoire
        if ((idUsagerServeur == null) || (idUsagerServeur <= 0)) {
            return planPreviList;
        }

        // la tournée doit être valide
        if ((tournee == null ) || (tournee.getTypeTournee() == ClassTournee.TYPE_REPAS)) {
            return planPreviList;
        }

        // Jointure pour récupérer les ClassPlanPrevi avec le Planning associé et non terminé
        String tableJoin = "plan_previ pp LEFT JOIN planning p "+
                " ON ( pp.ClePlanPrevi = p. ClePlanPrevi)";

        // Récupération des colonnes de la table ClassPlanPrevi
        String columns[] = StringUtility.prefixDatabaseColumns(Table_PlanPrevi.ALL_COLUMNS, "pp");

        // Modèle de la requête
        String selection = "pp.CleSalarie = ? "+
                " AND pp.idUsagerServeur = ? "+
                " AND p.DateFin IS NULL AND pp.EstSupprime = 0 "+
                " AND pp.CleTournee = ? ";

        // Returns the rows of the given tournée that have no planning row or an open one. A
        // tournée of type 6 is rejected before the query.
        String[] selectionArgs = { cleSalarie, idUsagerServeur.toString(), Long.toString(tournee.getCleTournee())};

        String orderBy = "pp.DateDeb ASC ";

        // On effectue la requête
        Cursor cursor = database.query(tableJoin, columns, selection, selectionArgs, null,null, orderBy);

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            planPreviList.add(cursorToPlanPrevi(cursor));

            cursor.moveToNext();
        }

        // Make sure to close the cursor
        cursor.close();

        return planPreviList;
    }

    public int getPlanPreviCumulForWeek(GregorianCalendar calendar, String cleSalarie, String TypePlanning, Long idUsagerServeur, boolean countTrajet) {
        if (cleSalarie == null) {
            return 0;
        }

        // The clones leave the caller's calendar unchanged. Both ends are moved within the week
        // that contains calendar: start at 00:00:00 and end at 23:59:59.
        GregorianCalendar calStart = (GregorianCalendar)calendar.clone();
        GregorianCalendar calEnd = (GregorianCalendar)calendar.clone();

        calStart.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.MONDAY);
        calEnd.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SUNDAY);
        calStart.set(GregorianCalendar.HOUR_OF_DAY, 0);
        calStart.set(GregorianCalendar.MINUTE, 0);
        calStart.set(GregorianCalendar.SECOND, 0);
        calEnd.set(GregorianCalendar.HOUR_OF_DAY, 23);
        calEnd.set(GregorianCalendar.MINUTE, 59);
        calEnd.set(GregorianCalendar.SECOND, 59);

        return getPlanPreviCumulHeures(calStart, calEnd, cleSalarie, TypePlanning, idUsagerServeur, countTrajet);
    }

    public int getPlanPreviCumulForMonth(GregorianCalendar calendar, String cleSalarie, String TypePlanning, Long idUsagerServeur, boolean countTrajet) {
        if (cleSalarie == null) {
            return 0;
        }

        // lastDayOfMonth is 28, 29, 30 or 31. MONTH is zero-based and is passed back unchanged to
        // the constructors below.
        int year = calendar.get(GregorianCalendar.YEAR);
        int month = calendar.get(GregorianCalendar.MONTH);
        int lastDayOfMonth = calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);

        GregorianCalendar calStart = new GregorianCalendar(year, month, 1, 0, 0, 0);
        GregorianCalendar calEnd = new GregorianCalendar(year, month, lastDayOfMonth, 23, 59, 59);

        return getPlanPreviCumulHeures(calStart, calEnd, cleSalarie, TypePlanning, idUsagerServeur, countTrajet);
    }

    public int getPlanPreviCumulForDay(GregorianCalendar day, String cleSalarie, String TypePlanning, Long idUsagerServeur, boolean countTrajet) {
        if (cleSalarie == null) {
            return 0;
        }

        // The period is the given day from 00:00:00 to 23:59:59.
        int year = day.get(GregorianCalendar.YEAR);
        int month = day.get(GregorianCalendar.MONTH);
        int dayOfMonth = day.get(GregorianCalendar.DAY_OF_MONTH);

        GregorianCalendar calStart = new GregorianCalendar(year, month, dayOfMonth, 0, 0, 0);
        GregorianCalendar calEnd = new GregorianCalendar(year, month, dayOfMonth, 23, 59, 59);

        return getPlanPreviCumulHeures(calStart, calEnd, cleSalarie, TypePlanning, idUsagerServeur, countTrajet);
    }
    /**
     * Calcul du cumul (en minutes) des ClassPlanPrevi entre deux dates
     */
    public int getPlanPreviCumulHeures(GregorianCalendar calStart, GregorianCalendar calEnd, String cleSalarie, String TypePlanning, Long idUsagerServeur, boolean countTrajet) {
        if (cleSalarie == null) {
            return 0;
        }

        // The cumul column rewrites each "yyyyMMdd HH:mm" value as "yyyy-MM-dd HH:mm" so julianday
        // can read it. substr from position 7 takes the 8 characters "dd HH:mm". The day
        // difference times 24*60 gives minutes, MAX(...,0) counts a negative duration as 0, and
        // SUM adds the rows. Example: 08:00 to 09:30 on one day is 0.0625 day, which is 90
        // minutes. SUM over no rows is NULL, and getFloat reads that as 0.
        int cumul_heures = 0;
        Cursor cursor = null;

        // Formatteur de date
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
        dateFormat.setTimeZone(DateUtility.getTimeZone());
        // Debut de la période
        String calStartStr = dateFormat.format(calStart.getTime());
        // Fin de la période
        String calEndStr = dateFormat.format( calEnd.getTime() );

        // * 24 * 60 afin d'avoir la différence en minutes
        String columns[] = {"SUM( MAX ( ( julianday(substr(DateFin,1,4) || '-' || substr(DateFin,5,2) || '-' || "+
                "substr(DateFin,7,8) ) -    julianday(substr(DateDeb,1,4) || '-' || substr(DateDeb,5,2) || '-' || "+
                "substr(DateDeb,7,8) ) ) *24 * 60 ,0) ) as cumul "};

        // Filtre afin de prendre en compte ou non les trajets
        String filterTrajet = "";
        // Types 1 and 2 (intervacation and retour) are summed only when countTrajet is true. Types
        // 3 and 6 never count.
        if (countTrajet) {
            filterTrajet = " AND pp.TypePlanning IN (0, 4, 1, 2, 11) ";
        }
        // Enlève les trajets
        else {
            filterTrajet = " AND pp.TypePlanning IN (0, 4, 11) ";
        }

        // Salarié sinon Beneficiaire
        if (TypePlanning == null) {
            // Rows are selected by planned start only. A PlanPrevi starting inside the period
            // counts in full even if it ends after calEnd. Only CodeIntervention 0 or NULL counts.
            try {
                cursor = database.query("plan_previ pp, parameters pa",
                        columns,
                        " pp.DateDeb >= '"+calStartStr+"' "+
                                " AND pp.DateDeb <= ? "+
                                " AND pp.EstSupprime != 1 "+
                                " AND pa.identifier = pp.CleSalarie "+
                                "AND pp.CleSalarie = ? "+
                                filterTrajet+
                                " AND (pp.CodeIntervention = 0 "+
                                " OR pp.CodeIntervention IS NULL)",
                        new String[]{calEndStr, cleSalarie} , null, null, null);
            } catch (Exception exception) {
                Log.v("etchetag", exception.getMessage());
            }
        }
        else {// Beneficiaire et non salarie
            // Any TypePlanning other than null or "Beneficiaire" leaves cursor null and returns 0.
            // In Beneficiaire mode the salarié is not filtered, and a missing or non-positive
            // idUsagerServeur returns 0.
            if (TypePlanning.equals("Beneficiaire")) {
                if ((idUsagerServeur == null) || (idUsagerServeur <= 0)) {
                    return cumul_heures;
                }

                try {
                    cursor = database.query("plan_previ pp, parameters pa",
                            columns,
                            " pp.DateDeb >= '"+calStartStr+"' "+
                                    " AND pp.DateDeb <= ? "+
                                    " AND pp.EstSupprime !=1 "+
                                    " AND pp.idUsagerServeur = ? "+
                                    filterTrajet+
                                    " AND (pp.CodeIntervention = 0 "+
                                    " OR pp.CodeIntervention IS NULL)",
                            new String[]{calEndStr, idUsagerServeur.toString()} , null, null, null);

                } catch (Exception exception) {
                    Log.v("etchetag", exception.getMessage());
                }
            }

        }

        // Exploitation du resultat
        if ((cursor != null) && (cursor.getCount()>0)) {
            // The aggregate always yields one row, so only the first is read. Math.round rounds
            // the float to the nearest minute.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Récupération du résultat
                float cumulHeuresFloat =  cursor.getFloat(cursor.getColumnIndex("cumul"));

                // Arrondi à l'entier le plus proche
                cumul_heures = Math.round(cumulHeuresFloat);

                // Je ne boucle qu'une fois car il n'y a qu'un seul ligne de résultat
                break;
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return cumul_heures;
    }

    /**
     * Retourne les infos des ClassPlanPrevi non supprimés d'une tournée pour un salarié, avec le
     * nom / prénom / civilité de l'usager et l'état du Planning associé
     * @param cleTournee Clé de la tournée
     * @param cleSalarie Clé du salarié
     * @return Liste des {@link PlanPreviInfo}, vide si aucun
     */
    @NonNull
    public List<PlanPreviInfo> getPlanPreviInfoByCleTournee(long cleTournee, String cleSalarie) {
        List<PlanPreviInfo> planprevis = new ArrayList<>();
        // Negative tournée keys give an empty list; 0 is still queried. A failing query is logged
        // and also gives an empty list.
        if (cleTournee < 0) {
            return planprevis;
        }

        Cursor cursor = null;

        try {
            // Déclaration de la jointure ClassPlanPrevi / Usager / Planning
            String tableJoin = "plan_previ pp "+
                    " LEFT JOIN usager u "+ // table où l'on récupère le nom/prénom/civilité de l'usager
                    " ON (u.idUsagerServeur = pp.idUsagerServeur) "+
                    " LEFT JOIN planning p "+
                    " ON (pp.ClePlanPrevi = p.ClePlanPrevi) ";

            // Grace à la jointure, colonnes récupérées
            String[] columns = {
                    "pp.ClePlanPrevi as ClePlanPrevi",
                    "pp.CleSalarie as CleSalarie",
                    "p.ClePlanPlanningAppliExt as ClePlanPlanningAppliExt",
                    "pp.DateDeb as DateDeb",
                    "pp.DateFin as DateFin",
                    "pp.Commentaire as Commentaire",
                    "pp.TypeIntervention as TypeIntervention",
                    "pp.CodeIntervention as CodeIntervention",
                    "pp.CleUsager as CleUsager",
                    "pp.CleSalarie as CleSalarie",
                    "pp.CleTournee as CleTournee",
                    "pp.EstRefuse as EstRefuse",
                    "pp.TypePlanning as TypePlanning",
                    "pp.idActivite as idActivite",
                    "pp.OrderPP as OrderPP",
                    "pp.idUsagerServeur as idUsagerServeur",
                    "pp.idSalarieServeur as idSalarieServeur",
                    "p.DateDeb as DateDebReelle",
                    "p.DateFin as DateFinReelle",
                    "u.Nom as Nom",
                    "u.Prenom as Prenom",
                    "u.Civilite as Civilite",
                    "p.DateDeb IS NOT NULL as Demarre",
                    "p.DateFin IS NOT NULL as Termine",
                    "p.NomScanne as NomScanne",
                    "p.PrenomScanne as PrenomScanne",
                    "p.km_trajet as km_trajet",
                    "p.km_trajet_arrivee as km_trajet_arrivee",
                    "p.km_trajet_depart as km_trajet_depart",
                    "p.automatically_started as automatically_started",
                    "p.automatically_ended as automatically_ended",
                    "p.cloture_automatique as cloture_automatique"
            };

            // Critères
            String selection = "pp.CleTournee = ? "+
                    " AND pp.EstSupprime = 0 "+
                    " AND pp.CleSalarie = ? ";

            // Injections des arguments dans le critère où les ? se sont trouvés
            String[] selectionArgs = { Long.toString(cleTournee), cleSalarie};
            // Les ClassPlanPrevi ayant une clé d'ordre renseignée sont en premier triés par ordre croissant et ensuite les autres
            String orderBy = "pp.OrderPP is null, pp.OrderPP ASC, pp.DateDeb ASC";

            cursor = database.query(tableJoin, columns, selection, selectionArgs, null, null, orderBy, null);

        } catch (Exception e) {
            Log.e("etchetag", e.getMessage());
        }

        if ((cursor != null) && (cursor.getCount()>0)) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                PlanPreviInfo ppi = cursorToPlanPreviInfo(cursor);

                // Ajout de la prestation dans le résultat
                planprevis.add(ppi);

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return planprevis;
    }

    /**
     * Retourne les infos des ClassPlanPrevi non supprimés d'une tournée pour un salarié dont le
     * Planning associé est commencé et non terminé
     * @param cleTournee Clé de la tournée
     * @param cleSalarie Clé du salarié
     * @return Liste des {@link PlanPreviInfo}, vide si aucun
     */
    @NonNull
    public List<PlanPreviInfo> getPlanPreviInfoStartedByCleTournee(long cleTournee, String cleSalarie) {
        List<PlanPreviInfo> planprevis = new ArrayList<>();
        // This matches getPlanPreviInfoByCleTournee restricted to started, open plannings. The
        // projection omits idSalarieServeur, so those entries carry 0 for it.
        if (cleTournee < 0) {
            return planprevis;
        }

        Cursor cursor = null;

        try {
            // Déclaration de la jointure ClassPlanPrevi / Usager / Planning
            String tableJoin = "plan_previ pp "+
                    " LEFT JOIN usager u "+ // table où l'on récupère le nom/prénom/civilité de l'usager
                    " ON (u.idUsagerServeur = pp.idUsagerServeur) "+
                    " LEFT JOIN planning p "+
                    " ON (pp.ClePlanPrevi = p.ClePlanPrevi) ";

            // Grace à la jointure, colonnes récupérées
            String[] columns = {
                    "pp.ClePlanPrevi as ClePlanPrevi",
                    "pp.CleSalarie as CleSalarie",
                    "p.ClePlanPlanningAppliExt as ClePlanPlanningAppliExt",
                    "pp.DateDeb as DateDeb",
                    "pp.DateFin as DateFin",
                    "pp.Commentaire as Commentaire",
                    "pp.TypeIntervention as TypeIntervention",
                    "pp.CodeIntervention as CodeIntervention",
                    "pp.CleUsager as CleUsager",
                    "pp.CleSalarie as CleSalarie",
                    "pp.CleTournee as CleTournee",
                    "pp.EstRefuse as EstRefuse",
                    "pp.TypePlanning as TypePlanning",
                    "pp.idActivite as idActivite",
                    "pp.OrderPP as OrderPP",
                    "pp.idUsagerServeur as idUsagerServeur",
                    "p.DateDeb as DateDebReelle",
                    "p.DateFin as DateFinReelle",
                    "u.Nom as Nom",
                    "u.Prenom as Prenom",
                    "u.Civilite as Civilite",
                    "p.DateDeb IS NOT NULL as Demarre",
                    "p.DateFin IS NOT NULL as Termine",
                    "p.NomScanne as NomScanne",
                    "p.PrenomScanne as PrenomScanne",
                    "p.km_trajet as km_trajet",
                    "p.km_trajet_arrivee as km_trajet_arrivee",
                    "p.km_trajet_depart as km_trajet_depart",
                    "p.automatically_started as automatically_started",
                    "p.automatically_ended as automatically_ended",
                    "p.cloture_automatique as cloture_automatique"
            };

            // Critères
            String selection = "pp.CleTournee = ? "+
                    " AND pp.EstSupprime = 0 "+
                    " AND pp.CleSalarie = ? "+
                    " AND p.DateDeb IS NOT NULL" +
                    " AND p.DateFin IS NULL" ;

            // Injections des arguments dans le critère où les ? se sont trouvés
            String[] selectionArgs = { Long.toString(cleTournee), cleSalarie};
            // Les ClassPlanPrevi ayant une clé d'ordre renseignée sont en premier triés par ordre croissant et ensuite les autres
            String orderBy = "pp.OrderPP is null, pp.OrderPP ASC, pp.DateDeb ASC";

            cursor = database.query(tableJoin, columns, selection, selectionArgs, null, null, orderBy, null);

        } catch (Exception e) {
            Log.e("etchetag", e.getMessage());
        }

        if ((cursor != null) && (cursor.getCount()>0)) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                PlanPreviInfo ppi = cursorToPlanPreviInfo(cursor);

                // Ajout de la prestation dans le résultat
                planprevis.add(ppi);

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return planprevis;
    }

    /**
     * Retourne toutes les infos des activités à la date donnée : pour un salarié (TypePlanning null)
     * les ClassPlanPrevi, les Planning sans ClassPlanPrevi et les absences ; pour un Beneficiaire les
     * ClassPlanPrevi de l'usager avec le nom du salarié.
     * @param ladate Jour recherché
     * @param cleSalarie Clé du salarié
     * @param TypePlanning null pour un salarié, "Beneficiaire" pour un usager
     * @param idUsagerServeur Identifiant serveur de l'usager
     * @param showTrajet Afficher ou non les trajets
     * @return Liste des {@link PlanPreviInfo}
     */
    public List<PlanPreviInfo> getPlanPreviInfoByDate(GregorianCalendar ladate, String cleSalarie, String TypePlanning, Long idUsagerServeur, boolean showTrajet) {
        // Tableau qui va contenir le résultat
        List<PlanPreviInfo> planprevis = new ArrayList<>();

        // A null date gives an empty list.
        if (ladate == null) {
            return planprevis;
        }

        // Formatteur de date
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(DateUtility.getTimeZone());

        // Chaine de date au format YYYYMMDD
        String dateStr = dateFormat.format( ladate.getTime() );

        Cursor cursor = null;

        String typePlanningClausePP = "";
        String typePlanningClauseP = "";

        // Types 1 and 2 are filtered from both branches built on plan_previ and planning. Absence
        // rows are always type 0, so they are never filtered here.
        if (!showTrajet) {
            typePlanningClausePP = " AND pp.TypePlanning != 1 AND pp.TypePlanning != 2";
            typePlanningClauseP = " AND p.typePlanning != 1 AND p.typePlanning != 2";
        }

        try {
            // Salarié sinon Beneficiaire
            if (TypePlanning == null) {
                // The three SELECTs joined by UNION must keep the same number and order of
                // columns, because SQLite matches them by position and takes the names from the
                // first SELECT. UNION also drops rows that are identical in every column. The
                // overlap test for a day D passed as bare "yyyyMMdd" keeps a row if it starts on
                // an earlier day and ends after "D" as text, or if it starts on D strictly before
                // "D 23:59". A row starting exactly at 23:59 on D is not listed.
                String query = " SELECT pp.ClePlanPrevi as ClePlanPrevi, p.ClePlanPlanningAppliExt as ClePlanPlanningAppliExt, "+
                        "pp.DateDeb as DateDeb, pp.DateFin as DateFin, pp.Commentaire as Commentaire, "+
                        "pp.TypeIntervention as TypeIntervention, pp.CodeIntervention as CodeIntervention, "+
                        "pp.CleUsager as CleUsager, pp.CleSalarie as CleSalarie, pp.CleTournee as CleTournee, "+
                        "pp.EstRefuse as EstRefuse, pp.TypePlanning as TypePlanning, pp.idActivite as idActivite, "+
                        "pp.OrderPP as pseudoOrderPP, pp.idUsagerServeur as idUsagerServeur, "+
                        "p.DateDeb as DateDebReelle, p.DateFin as DateFinReelle, "+
                        "u.Nom as Nom, u.Prenom as Prenom, u.Civilite as Civilite, "+
                        "p.DateDeb IS NOT NULL as Demarre, p.DateFin IS NOT NULL as Termine, "+
                        "p.NomScanne as NomScanne, p.PrenomScanne as PrenomScanne, "+
                        "p.km_trajet as km_trajet, p.km_trajet_arrivee as km_trajet_arrivee, p.km_trajet_depart as km_trajet_depart, "+
                        "p.automatically_started as automatically_started, p.automatically_ended as automatically_ended, "+
                        "p.cloture_automatique as cloture_automatique, "+
                        "0  as Absence, null  as CleAbsence, null  as Libelle, "+
                        "IFNULL(p.DateDeb, pp.DateDeb) as ordreDate"+
                        " FROM plan_previ pp "+
                        " LEFT JOIN usager u  ON (u.idUsagerServeur = pp.idUsagerServeur) "+
                        " LEFT JOIN planning p  ON (pp.ClePlanPrevi = p.ClePlanPrevi) "+
                        " WHERE ( p.DateFin IS NULL AND (( pp.DateDeb <= ? AND pp.DateFin > ? ) OR ( pp.DateDeb > ? AND pp.DateDeb < ? )) OR "+
                        " ((p.DateDeb <= ? AND p.DateFin > ? ) OR ( p.DateDeb > ? AND p.DateDeb < ? )))"+
                        " AND pp.EstSupprime = 0 "+
                        " AND pp.CleSalarie = ? "+typePlanningClausePP+

                        // Planning non reliés à un ClassPlanPrevi (mêmes colonnes pour l'UNION)
                        " UNION  SELECT p.ClePlanPrevi as ClePlanPrevi, p.ClePlanPlanningAppliExt as ClePlanPlanningAppliExt, "+
                        "p.DateDeb as DateDeb, p.DateFin as DateFin, '' as Commentaire, "+
                        "'Horodatage non pr\u00e9vu'  as TypeIntervention, 0 as CodeIntervention, "+
                        "p.CleUsager as CleUsager, p.CleSalarie as CleSalarie, null  as CleTournee, "+
                        "0 as EstRefuse, p.typePlanning as TypePlanning, p.idActivite as idActivite, "+
                        "null  as pseudoOrderPP, p.idUsagerServeur as idUsagerServeur, "+
                        "p.DateDeb as DateDebReelle, p.DateFin as DateFinReelle, "+
                        "u.Nom as Nom, u.Prenom as Prenom, u.Civilite as Civilite, "+
                        "p.DateDeb IS NOT NULL as Demarre, p.DateFin IS NOT NULL as Termine, "+
                        "p.NomScanne as NomScanne, p.PrenomScanne as PrenomScanne, "+
                        "p.km_trajet as km_trajet, p.km_trajet_arrivee as km_trajet_arrivee, p.km_trajet_depart as km_trajet_depart, "+
                        "p.automatically_started as automatically_started, p.automatically_ended as automatically_ended, "+
                        "p.cloture_automatique as cloture_automatique, "+
                        "0  as Absence, null  as CleAbsence, null  as Libelle, "+
                        "p.DateDeb as ordreDate"+
                        " FROM planning p  LEFT JOIN usager u  ON (u.idUsagerServeur = p.idUsagerServeur) "+
                        " WHERE  p.ClePlanPrevi is null  AND p.CleSalarie = ? "+
                        " AND  (     ( p.DateDeb <= ? AND p.DateFin > ?)  OR ( p.DateDeb >  ? AND p.DateDeb < ? ))"+typePlanningClauseP+

                        // Absences (mêmes colonnes pour l'UNION)
                        " UNION SELECT null  as ClePlanPrevi, null  as ClePlanPlanningAppliExt, "+
                        "a.DateDeb as DateDeb, a.DateFin as DateFin, '' as Commentaire, "+
                        "'Absence'  as TypeIntervention, 0 as CodeIntervention, "+
                        "null as CleUsager, a.CleSalarie as CleSalarie, null  as CleTournee, "+
                        "0 as EstRefuse, 0 as TypePlanning, null as idActivite, "+
                        "null  as pseudoOrderPP, null  as idUsagerServeur, "+
                        "null as DateDebReelle, null as DateFinReelle, "+
                        "null as Nom, null as Prenom, null as Civilite, "+
                        "0 IS NOT NULL as Demarre, 0 as Termine, "+
                        "null as NomScanne, null as PrenomScanne, "+
                        "0 as km_trajet, 0 as km_trajet_arrivee, 0 as km_trajet_depart, "+
                        "0 as automatically_started, 0 as automatically_ended, "+
                        "0 as cloture_automatique, "+
                        "1  as Absence, a.CleAbsence as CleAbsence, a.Libelle as Libelle, "+
                        "a.DateDeb as ordreDate"+
                        " FROM absence a "+
                        " WHERE (\t ( a.DateDeb <= ? AND a.DateFin >= ? )  OR ( a.DateDeb >=  ? AND a.DateDeb <= ? ))"+
                        " AND a.EstSupprime = 0 "+
                        " ORDER BY ordreDate ASC , TypePlanning DESC , pseudoOrderPP ASC";

                // Arguments follow the order of the ? marks. Indexes 0–7 are the two overlap tests
                // of branch one and 8 is its salarié. Index 9 is the salarié of branch two and
                // 10–13 are its overlap test. Indexes 14–17 are the absence overlap. Adding a ?
                // anywhere shifts every later index.
                String[] selectionArgs = new String[18];

                // ClassPlanPrevi
                selectionArgs[0] = dateStr;
                selectionArgs[1] = dateStr;
                selectionArgs[2] = dateStr;
                selectionArgs[3] = dateStr + " 23:59";
                selectionArgs[4] = dateStr;
                selectionArgs[5] = dateStr;
                selectionArgs[6] = dateStr;
                selectionArgs[7] = dateStr + " 23:59";
                selectionArgs[8] = cleSalarie;

                // Planning sans ClassPlanPrevi
                selectionArgs[9] = cleSalarie;
                selectionArgs[10] = dateStr;
                selectionArgs[11] = dateStr;
                selectionArgs[12] = dateStr;
                selectionArgs[13] = dateStr + " 23:59";

                // Absences
                selectionArgs[14] = dateStr;
                selectionArgs[15] = dateStr;
                selectionArgs[16] = dateStr;
                selectionArgs[17] = dateStr + " 23:59";

                cursor = database.rawQuery(query, selectionArgs);
            }
            else {
                // Ou sur le Beneficiaire
                if (TypePlanning.equals("Beneficiaire")) {
                    // Beneficiaire mode requires a positive idUsagerServeur. It lists that
                    // usager's PlanPrevi with salarie names, using the planned overlap only, with
                    // no planning-only rows and no absences. automatically_started and
                    // automatically_ended are not selected here, so they read back as false. Any
                    // other TypePlanning gives an empty list.
                    if ( (idUsagerServeur == null) || (idUsagerServeur <= 0)) {
                        return planprevis;
                    }
                    cursor = database.rawQuery(
                            " SELECT pp.ClePlanPrevi as ClePlanPrevi, p.ClePlanPlanningAppliExt as ClePlanPlanningAppliExt, "+
                                    "pp.DateDeb as DateDeb, pp.DateFin as DateFin, pp.Commentaire as Commentaire, "+
                                    "pp.TypeIntervention as TypeIntervention, pp.CodeIntervention as CodeIntervention, "+
                                    "pp.CleUsager as CleUsager, pp.CleSalarie as CleSalarie, pp.CleTournee as CleTournee, "+
                                    "pp.EstRefuse as EstRefuse, pp.TypePlanning as TypePlanning, pp.idActivite as idActivite, "+
                                    "pp.OrderPP as OrderPP, pp.idUsagerServeur as idUsagerServeur, "+
                                    "p.DateDeb as DateDebReelle, p.DateFin as DateFinReelle, "+
                                    // Colonnes de la table salarie
                                    "s.Nom as Nom, s.Prenom as Prenom, s.Civilite as Civilite, "+
                                    // la jointure planning permet de savoir si on a un planning démarré ou pas
                                    "p.DateDeb IS NOT NULL as Demarre, p.DateFin IS NOT NULL as Termine, "+
                                    "p.NomScanne as NomScanne, p.PrenomScanne as PrenomScanne, "+
                                    "p.km_trajet as km_trajet, p.km_trajet_arrivee as km_trajet_arrivee, p.km_trajet_depart as km_trajet_depart, "+
                                    "p.cloture_automatique as cloture_automatique, "+
                                    "IFNULL(p.DateDeb, pp.DateDeb) as ordreDate"+
                                    " FROM plan_previ pp "+
                                    " LEFT JOIN salarie s  ON (s.idSalarieServeur = pp.idSalarieServeur) "+
                                    " LEFT JOIN planning p  ON (pp.ClePlanPrevi = p.ClePlanPrevi) "+
                                    " WHERE (    ( pp.DateDeb <= ? AND pp.DateFin > ? )  OR ( pp.DateDeb > ?  AND pp.DateDeb < ? ))"+
                                    " AND pp.EstSupprime = 0 "+
                                    " AND pp.idUsagerServeur = ? "+
                                    " ORDER BY ordreDate ASC, TypePlanning DESC, pp.OrderPP is null, pp.OrderPP ASC",
                            new String[] {dateStr, dateStr, dateStr, dateStr+" 23:59", idUsagerServeur.toString()});
                }

            }
        } catch (Exception exception) {
            Log.v("etchetag", exception.getMessage());
        }

        if ((cursor != null) && (cursor.getCount()>0)) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                PlanPreviInfo ppi = cursorToPlanPreviInfo(cursor);
                planprevis.add(ppi);

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return planprevis;
    }

    /**
     * Retourne les infos des activités d'un salarié à la date donnée (ClassPlanPrevi, Planning sans
     * ClassPlanPrevi et absences), seules celles ayant une clé ClassPlanPrevi positive sont gardées.
     * @param ladate Jour recherché
     * @param cleSalarie Clé du salarié
     * @param showTrajet Afficher ou non les trajets
     * @param showMentionPlanning Afficher ou non les plannings mention
     * @return Liste des {@link PlanPreviInfo}
     */
    public List<PlanPreviInfo> getPlanPreviInfoByDateNew(GregorianCalendar ladate, String cleSalarie, boolean showTrajet, boolean showMentionPlanning) {
        // Tableau qui va contenir le résultat
        List<PlanPreviInfo> planprevis = new ArrayList<>();

        if (ladate == null) {
            return planprevis;
        }

        // Formatteur de date
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(DateUtility.getTimeZone());

        // Chaine de date au format YYYYMMDD
        String dateStr = dateFormat.format( ladate.getTime() );

        Cursor cursor = null;

        String typePlanningClausePP = "";
        String typePlanningClauseP = "";

        // The clauses accumulate: with both flags false, types 1, 2 and 3 are excluded.
        if (!showTrajet) {
            typePlanningClausePP += " AND pp.TypePlanning != 1 AND pp.TypePlanning != 2";
            typePlanningClauseP += " AND p.typePlanning != 1 AND p.typePlanning != 2";
        }

        if (!showMentionPlanning) {
            typePlanningClausePP += " AND pp.TypePlanning != 3";
            typePlanningClauseP += " AND p.typePlanning != 3";
        }

        try {
            // This uses the same three-branch UNION and argument layout as the salarié mode of
            // getPlanPreviInfoByDate, where the overlap rule is described.
            String query = " SELECT pp.ClePlanPrevi as ClePlanPrevi, p.ClePlanPlanningAppliExt as ClePlanPlanningAppliExt, "+
                    "pp.DateDeb as DateDeb, pp.DateFin as DateFin, pp.Commentaire as Commentaire, "+
                    "pp.TypeIntervention as TypeIntervention, pp.CodeIntervention as CodeIntervention, "+
                    "pp.CleUsager as CleUsager, pp.CleSalarie as CleSalarie, pp.CleTournee as CleTournee, "+
                    "pp.EstRefuse as EstRefuse, pp.TypePlanning as TypePlanning, pp.idActivite as idActivite, "+
                    "pp.OrderPP as pseudoOrderPP, pp.idUsagerServeur as idUsagerServeur, "+
                    "p.DateDeb as DateDebReelle, p.DateFin as DateFinReelle, "+
                    "u.Nom as Nom, u.Prenom as Prenom, u.Civilite as Civilite, "+
                    "p.DateDeb IS NOT NULL as Demarre, p.DateFin IS NOT NULL as Termine, "+
                    "p.NomScanne as NomScanne, p.PrenomScanne as PrenomScanne, "+
                    "p.km_trajet as km_trajet, p.km_trajet_arrivee as km_trajet_arrivee, p.km_trajet_depart as km_trajet_depart, "+
                    "p.automatically_started as automatically_started, p.automatically_ended as automatically_ended, "+
                    "p.cloture_automatique as cloture_automatique, "+
                    "0  as Absence, null  as CleAbsence, null  as Libelle, "+
                    "IFNULL(p.DateDeb, pp.DateDeb) as ordreDate"+
                    " FROM plan_previ pp "+
                    " LEFT JOIN usager u  ON (u.idUsagerServeur = pp.idUsagerServeur) "+
                    " LEFT JOIN planning p  ON (pp.ClePlanPrevi = p.ClePlanPrevi) "+
                    " WHERE ( p.DateFin IS NULL AND (( pp.DateDeb <= ? AND pp.DateFin > ? ) OR ( pp.DateDeb > ? AND pp.DateDeb < ? )) OR "+
                    " ((p.DateDeb <= ? AND p.DateFin > ? ) OR ( p.DateDeb > ? AND p.DateDeb < ? )))"+
                    " AND pp.EstSupprime = 0 "+
                    " AND pp.CleSalarie = ? "+typePlanningClausePP+

                    // Planning non reliés à un ClassPlanPrevi (mêmes colonnes pour l'UNION)
                    " UNION  SELECT p.ClePlanPrevi as ClePlanPrevi, p.ClePlanPlanningAppliExt as ClePlanPlanningAppliExt, "+
                    "p.DateDeb as DateDeb, p.DateFin as DateFin, '' as Commentaire, "+
                    "'Horodatage non pr\u00e9vu'  as TypeIntervention, 0 as CodeIntervention, "+
                    "p.CleUsager as CleUsager, p.CleSalarie as CleSalarie, null  as CleTournee, "+
                    "0 as EstRefuse, p.typePlanning as TypePlanning, p.idActivite as idActivite, "+
                    "null  as pseudoOrderPP, p.idUsagerServeur as idUsagerServeur, "+
                    "p.DateDeb as DateDebReelle, p.DateFin as DateFinReelle, "+
                    "u.Nom as Nom, u.Prenom as Prenom, u.Civilite as Civilite, "+
                    "p.DateDeb IS NOT NULL as Demarre, p.DateFin IS NOT NULL as Termine, "+
                    "p.NomScanne as NomScanne, p.PrenomScanne as PrenomScanne, "+
                    "p.km_trajet as km_trajet, p.km_trajet_arrivee as km_trajet_arrivee, p.km_trajet_depart as km_trajet_depart, "+
                    "p.automatically_started as automatically_started, p.automatically_ended as automatically_ended, "+
                    "p.cloture_automatique as cloture_automatique, "+
                    "0  as Absence, null  as CleAbsence, null  as Libelle, "+
                    "p.DateDeb as ordreDate"+
                    " FROM planning p  LEFT JOIN usager u  ON (u.idUsagerServeur = p.idUsagerServeur) "+
                    " WHERE  p.ClePlanPrevi is null  AND p.CleSalarie = ? "+
                    " AND  (     ( p.DateDeb <= ? AND p.DateFin > ?)  OR ( p.DateDeb >  ? AND p.DateDeb < ? ))"+typePlanningClauseP+

                    // Absences (mêmes colonnes pour l'UNION)
                    " UNION SELECT null  as ClePlanPrevi, null  as ClePlanPlanningAppliExt, "+
                    "a.DateDeb as DateDeb, a.DateFin as DateFin, '' as Commentaire, "+
                    "'Absence'  as TypeIntervention, 0 as CodeIntervention, "+
                    "null as CleUsager, a.CleSalarie as CleSalarie, null  as CleTournee, "+
                    "0 as EstRefuse, 0 as TypePlanning, null as idActivite, "+
                    "null  as pseudoOrderPP, null  as idUsagerServeur, "+
                    "null as DateDebReelle, null as DateFinReelle, "+
                    "null as Nom, null as Prenom, null as Civilite, "+
                    "0 IS NOT NULL as Demarre, 0 as Termine, "+
                    "null as NomScanne, null as PrenomScanne, "+
                    "0 as km_trajet, 0 as km_trajet_arrivee, 0 as km_trajet_depart, "+
                    "0 as automatically_started, 0 as automatically_ended, "+
                    "0 as cloture_automatique, "+
                    "1  as Absence, a.CleAbsence as CleAbsence, a.Libelle as Libelle, "+
                    "a.DateDeb as ordreDate"+
                    " FROM absence a "+
                    " WHERE (\t ( a.DateDeb <= ? AND a.DateFin >= ? )  OR ( a.DateDeb >=  ? AND a.DateDeb <= ? ))"+
                    " AND a.EstSupprime = 0 "+
                    " ORDER BY ordreDate ASC , TypePlanning DESC , pseudoOrderPP ASC";

            String[] selectionArgs = new String[18];

            // ClassPlanPrevi
            selectionArgs[0] = dateStr;
            selectionArgs[1] = dateStr;
            selectionArgs[2] = dateStr;
            selectionArgs[3] = dateStr + " 23:59";
            selectionArgs[4] = dateStr;
            selectionArgs[5] = dateStr;
            selectionArgs[6] = dateStr;
            selectionArgs[7] = dateStr + " 23:59";
            selectionArgs[8] = cleSalarie;

            // Planning sans ClassPlanPrevi
            selectionArgs[9] = cleSalarie;
            selectionArgs[10] = dateStr;
            selectionArgs[11] = dateStr;
            selectionArgs[12] = dateStr;
            selectionArgs[13] = dateStr + " 23:59";

            // Absences
            selectionArgs[14] = dateStr;
            selectionArgs[15] = dateStr;
            selectionArgs[16] = dateStr;
            selectionArgs[17] = dateStr + " 23:59";

            cursor = database.rawQuery(query, selectionArgs);
        } catch (Exception exception) {
            Log.v("etchetag", exception.getMessage());
        }

        if ((cursor != null) && (cursor.getCount()>0)) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                PlanPreviInfo ppi = cursorToPlanPreviInfo(cursor);
                // Seuls les éléments ayant une clé ClassPlanPrevi positive sont gardés
                if (ppi.getClePlanPrevi() > 0) {
                    // Absence rows and planning-only rows are selected with a NULL ClePlanPrevi.
                    // Only entries whose key reads back as positive are kept.
                    planprevis.add(ppi);
                }

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return planprevis;
    }

    /**
     * Idem {@link #getPlanPreviInfoByDate} en ne gardant que les ClassPlanPrevi dont la date de
     * récupération est postérieure à celle donnée.
     * @param ladate Jour recherché
     * @param laDateRecup Date de récupération minimum
     * @param cleSalarie Clé du salarié
     * @param TypePlanning null pour un salarié, "Beneficiaire" pour un usager
     * @param idUsagerServeur Identifiant serveur de l'usager
     * @param showTrajet Afficher ou non les trajets
     * @return Liste des {@link PlanPreviInfo}
     */
    public List<PlanPreviInfo> getPlanPreviInfoByDateAndDateRecup(GregorianCalendar ladate, GregorianCalendar laDateRecup, String cleSalarie, String TypePlanning, Long idUsagerServeur, boolean showTrajet) {
        // Tableau qui va contenir le résultat
        List<PlanPreviInfo> planprevis = new ArrayList<>();

        if (ladate == null) {
            return planprevis;
        }

        // Formatteur de date
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(DateUtility.getTimeZone());

        // Chaine de date au format YYYYMMDD
        String dateStr = dateFormat.format( ladate.getTime() );
        String dateRecupStr = DateUtility.getStringFromGregorianCalendar(laDateRecup);

        Cursor cursor = null;

        String whereTrajetPP = "";
        String whereTrajetP= "";
        if (!showTrajet) {
            whereTrajetPP = " AND pp.TypePlanning != 1 AND pp.TypePlanning != 2";
            whereTrajetP = " AND p.typePlanning != 1 AND p.typePlanning != 2";
        }

        try {
            // Salarié sinon Beneficiaire
            if ( TypePlanning == null) {
                // The DateRecup > ? filter applies only to the PlanPrevi branch. Planning-only
                // rows and absences are listed whatever their retrieval date.
                String query = " SELECT pp.ClePlanPrevi as ClePlanPrevi, p.ClePlanPlanningAppliExt as ClePlanPlanningAppliExt, "+
                        "pp.DateDeb as DateDeb, pp.DateFin as DateFin, pp.Commentaire as Commentaire, "+
                        "pp.TypeIntervention as TypeIntervention, pp.CodeIntervention as CodeIntervention, "+
                        "pp.CleUsager as CleUsager, pp.CleSalarie as CleSalarie, pp.CleTournee as CleTournee, "+
                        "pp.EstRefuse as EstRefuse, pp.TypePlanning as TypePlanning, pp.idActivite as idActivite, "+
                        "pp.OrderPP as pseudoOrderPP, pp.idUsagerServeur as idUsagerServeur, "+
                        "p.DateDeb as DateDebReelle, p.DateFin as DateFinReelle, "+
                        "u.Nom as Nom, u.Prenom as Prenom, u.Civilite as Civilite, "+
                        "p.DateDeb IS NOT NULL as Demarre, p.DateFin IS NOT NULL as Termine, "+
                        "p.NomScanne as NomScanne, p.PrenomScanne as PrenomScanne, "+
                        "p.km_trajet as km_trajet, p.km_trajet_arrivee as km_trajet_arrivee, p.km_trajet_depart as km_trajet_depart, "+
                        "p.automatically_started as automatically_started, p.automatically_ended as automatically_ended, "+
                        "p.cloture_automatique as cloture_automatique, "+
                        "0  as Absence, null  as CleAbsence, null  as Libelle, "+
                        "IFNULL(p.DateDeb, pp.DateDeb) as ordreDate"+
                        " FROM plan_previ pp "+
                        " LEFT JOIN usager u  ON (u.idUsagerServeur = pp.idUsagerServeur) "+
                        " LEFT JOIN planning p  ON (pp.ClePlanPrevi = p.ClePlanPrevi) "+
                        " WHERE( p.DateFin IS NULL AND (( pp.DateDeb <= ? AND pp.DateFin > ? ) OR ( pp.DateDeb > ? AND pp.DateDeb < ? )) OR "+
                        " ((p.DateDeb <= ? AND p.DateFin > ? ) OR ( p.DateDeb > ? AND p.DateDeb < ? )))"+
                        " AND pp.EstSupprime = 0 "+
                        " AND pp.DateRecup > ? "+
                        " AND pp.CleSalarie = ? "+whereTrajetPP+

                        // Planning non reliés à un ClassPlanPrevi (mêmes colonnes pour l'UNION)
                        " UNION  SELECT p.ClePlanPrevi as ClePlanPrevi, p.ClePlanPlanningAppliExt as ClePlanPlanningAppliExt, "+
                        "p.DateDeb as DateDeb, p.DateFin as DateFin, '' as Commentaire, "+
                        "'Horodatage non pr\u00e9vu'  as TypeIntervention, 0 as CodeIntervention, "+
                        "p.CleUsager as CleUsager, p.CleSalarie as CleSalarie, null  as CleTournee, "+
                        "0 as EstRefuse, p.typePlanning as TypePlanning, p.idActivite as idActivite, "+
                        "null  as pseudoOrderPP, p.idUsagerServeur as idUsagerServeur, "+
                        "p.DateDeb as DateDebReelle, p.DateFin as DateFinReelle, "+
                        "u.Nom as Nom, u.Prenom as Prenom, u.Civilite as Civilite, "+
                        "p.DateDeb IS NOT NULL as Demarre, p.DateFin IS NOT NULL as Termine, "+
                        "p.NomScanne as NomScanne, p.PrenomScanne as PrenomScanne, "+
                        "p.km_trajet as km_trajet, p.km_trajet_arrivee as km_trajet_arrivee, p.km_trajet_depart as km_trajet_depart, "+
                        "p.automatically_started as automatically_started, p.automatically_ended as automatically_ended, "+
                        "p.cloture_automatique as cloture_automatique, "+
                        "0  as Absence, null  as CleAbsence, null  as Libelle, "+
                        "p.DateDeb as ordreDate"+
                        " FROM planning p  LEFT JOIN usager u  ON (u.idUsagerServeur = p.idUsagerServeur) "+
                        " WHERE  p.ClePlanPrevi is null  AND p.CleSalarie = ? "+
                        " AND  (     ( p.DateDeb <= ? AND p.DateFin > ?)  OR ( p.DateDeb >  ? AND p.DateDeb < ? ))"+whereTrajetP+

                        // Absences (mêmes colonnes pour l'UNION)
                        " UNION SELECT null  as ClePlanPrevi, null  as ClePlanPlanningAppliExt, "+
                        "a.DateDeb as DateDeb, a.DateFin as DateFin, '' as Commentaire, "+
                        "'Absence'  as TypeIntervention, 0 as CodeIntervention, "+
                        "null as CleUsager, a.CleSalarie as CleSalarie, null  as CleTournee, "+
                        "0 as EstRefuse, 0 as TypePlanning, null as idActivite, "+
                        "null  as pseudoOrderPP, null  as idUsagerServeur, "+
                        "null as DateDebReelle, null as DateFinReelle, "+
                        "null as Nom, null as Prenom, null as Civilite, "+
                        "0 IS NOT NULL as Demarre, 0 as Termine, "+
                        "null as NomScanne, null as PrenomScanne, "+
                        "0 as km_trajet, 0 as km_trajet_arrivee, 0 as km_trajet_depart, "+
                        "0 as automatically_started, 0 as automatically_ended, "+
                        "0 as cloture_automatique, "+
                        "1  as Absence, a.CleAbsence as CleAbsence, a.Libelle as Libelle, "+
                        "a.DateDeb as ordreDate"+
                        " FROM absence a "+
                        " WHERE (\t ( a.DateDeb <= ? AND a.DateFin >= ? )  OR ( a.DateDeb >=  ? AND a.DateDeb <= ? ))"+
                        " AND a.EstSupprime = 0 "+
                        " ORDER BY ordreDate ASC , TypePlanning DESC , pseudoOrderPP ASC";

                // The layout is that of getPlanPreviInfoByDate, with the retrieval bound inserted
                // at index 8; every later index shifts by one.
                String[] selectionArgs = new String[19];

                // ClassPlanPrevi
                selectionArgs[0] = dateStr;
                selectionArgs[1] = dateStr;
                selectionArgs[2] = dateStr;
                selectionArgs[3] = dateStr + " 23:59";
                selectionArgs[4] = dateStr;
                selectionArgs[5] = dateStr;
                selectionArgs[6] = dateStr;
                selectionArgs[7] = dateStr + " 23:59";
                selectionArgs[8] = dateRecupStr;
                selectionArgs[9] = cleSalarie;

                // Planning sans ClassPlanPrevi
                selectionArgs[10] = cleSalarie;
                selectionArgs[11] = dateStr;
                selectionArgs[12] = dateStr;
                selectionArgs[13] = dateStr;
                selectionArgs[14] = dateStr + " 23:59";

                // Absences
                selectionArgs[15] = dateStr;
                selectionArgs[16] = dateStr;
                selectionArgs[17] = dateStr;
                selectionArgs[18] = dateStr + " 23:59";

                cursor = database.rawQuery(query, selectionArgs);
            }
            else {
                // Ou sur le Beneficiaire
                if (TypePlanning.equals("Beneficiaire")) {
                    if ((idUsagerServeur == null) || ( idUsagerServeur<= 0)) {
                        return planprevis;
                    }

                    // The DateRecup comparison is strict, so a PlanPrevi retrieved at exactly
                    // dateRecup is left out.
                    cursor = database.rawQuery(
                            " SELECT pp.ClePlanPrevi as ClePlanPrevi, p.ClePlanPlanningAppliExt as ClePlanPlanningAppliExt, "+
                                    "pp.DateDeb as DateDeb, pp.DateFin as DateFin, pp.Commentaire as Commentaire, "+
                                    "pp.TypeIntervention as TypeIntervention, pp.CodeIntervention as CodeIntervention, "+
                                    "pp.CleUsager as CleUsager, pp.CleSalarie as CleSalarie, pp.CleTournee as CleTournee, "+
                                    "pp.EstRefuse as EstRefuse, pp.TypePlanning as TypePlanning, pp.idActivite as idActivite, "+
                                    "pp.OrderPP as OrderPP, pp.idUsagerServeur as idUsagerServeur, "+
                                    "p.DateDeb as DateDebReelle, p.DateFin as DateFinReelle, "+
                                    // Colonnes de la table salarie
                                    "s.Nom as Nom, s.Prenom as Prenom, s.Civilite as Civilite, "+
                                    // la jointure planning permet de savoir si on a un planning démarré ou pas
                                    "p.DateDeb IS NOT NULL as Demarre, p.DateFin IS NOT NULL as Termine, "+
                                    "p.NomScanne as NomScanne, p.PrenomScanne as PrenomScanne, "+
                                    "p.km_trajet as km_trajet, p.km_trajet_arrivee as km_trajet_arrivee, p.km_trajet_depart as km_trajet_depart, "+
                                    "p.cloture_automatique as cloture_automatique, "+
                                    "IFNULL(p.DateDeb, pp.DateDeb) as ordreDate"+
                                    " FROM plan_previ pp "+
                                    " LEFT JOIN salarie s  ON (s.idSalarieServeur = pp.idSalarieServeur) "+
                                    " LEFT JOIN planning p  ON (pp.ClePlanPrevi = p.ClePlanPrevi) "+
                                    " WHERE (    ( pp.DateDeb <= ? AND pp.DateFin > ? )  OR ( pp.DateDeb > ?  AND pp.DateDeb < ? ))"+
                                    " AND pp.EstSupprime = 0 "+
                                    " AND pp.DateRecup >  ? "+
                                    " AND pp.idUsagerServeur = ? "+
                                    " ORDER BY ordreDate ASC , TypePlanning DESC , pp.OrderPP is null, pp.OrderPP ASC",
                            new String[] {dateStr, dateStr, dateStr, dateStr+" 23:59", dateRecupStr, idUsagerServeur.toString()});
                }

            }
        } catch (Exception exception) {
            Log.v("etchetag", exception.getMessage());
        }

        if ((cursor != null) && (cursor.getCount()>0)) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                PlanPreviInfo ppi = cursorToPlanPreviInfo(cursor);
                planprevis.add(ppi);

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return planprevis;
    }

    /**
     * Retourne les infos d'un ClassPlanPrevi grâce à son identifiant unique, avec le Planning associé
     * et le nom / prénom / civilité de l'usager
     * @param clePlanPrevi Clé du ClassPlanPrevi
     * @return Le {@link PlanPreviInfo}, <code>null</code> si non trouvé
     */
    public PlanPreviInfo getPlanPreviInfoByClePlanPrevi(long clePlanPrevi) {
        // Non-positive keys give null without running a query. The planning and usager joins are
        // optional, so a PlanPrevi with no planning comes back NOT_STARTED. Only the first row is
        // used; a query failure is logged and gives null.
        if (clePlanPrevi <= 0) {
            return null;
        }

        PlanPreviInfo ppi = null;

        // Colonnes de la jointure ClassPlanPrevi / Planning / Usager
        String[] columns = {
                "pp.ClePlanPrevi as ClePlanPrevi",
                "p.ClePlanPlanningAppliExt as ClePlanPlanningAppliExt",
                "pp.DateDeb as DateDeb",
                "pp.DateFin as DateFin",
                "pp.Commentaire as Commentaire",
                "pp.EstSupprime as EstSupprime",
                "pp.TypeIntervention as TypeIntervention",
                "pp.CodeIntervention as CodeIntervention",
                "pp.CleUsager as CleUsager",
                "pp.CleSalarie as CleSalarie",
                "pp.CleTournee as CleTournee",
                "pp.EstRefuse as EstRefuse",
                "pp.TypePlanning as TypePlanning",
                "pp.idActivite as idActivite",
                "pp.OrderPP as OrderPP, pp.idUsagerServeur as idUsagerServeur"+
                ", pp.idSalarieServeur as idSalarieServeur"+
                ", p.DateDeb as DateDebReelle",
                "p.DateFin as DateFinReelle",
                "p.km_trajet as km_trajet",
                "p.km_trajet_arrivee as km_trajet_arrivee",
                "p.km_trajet_depart as km_trajet_depart",
                "p.tps_complementaire as tps_complementaire",
                "u.Nom as Nom",
                "u.Prenom as Prenom",
                "u.Civilite as Civilite",
                "p.DateDeb IS NOT NULL as Demarre",
                "p.DateFin IS NOT NULL as Termine",
                "p.signature_path as signature_path",
                "p.automatically_started as automatically_started",
                "p.automatically_ended as automatically_ended",

                // Colonne indiquant que l'horodatage a été clôturé automatiquement
                "p.cloture_automatique as cloture_automatique"
        };

        String table = "plan_previ pp "+
                "  LEFT JOIN planning p "+
                " ON (pp.ClePlanPrevi = p.ClePlanPrevi)"+
                " LEFT JOIN usager u "+ // table où l'on récupère le nom/prénom/civilité de l'usager
                " ON (pp.idUsagerServeur = u.idUsagerServeur) ";

        String selection = " pp.ClePlanPrevi = ? ";
        String[] selectionArgs = { Long.toString(clePlanPrevi)};

        // Les ClassPlanPrevi ayant une clé d'ordre renseignée sont en premier triés par ordre croissant et ensuite les autres
        String orderBy = "pp.OrderPP is null, pp.OrderPP ASC, pp.DateDeb ASC";

        Cursor cursor = null;
        try {
            cursor = database.query(table, columns, selection, selectionArgs, null,null, orderBy);
        }
        catch (Exception exception) {
            Log.v("etchetag",exception.getMessage());
        }

        if ((cursor != null) && (cursor.getCount()>0)) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ppi = cursorToPlanPreviInfo(cursor);

                break;
            }

        }
        if (cursor != null) {
            cursor.close();
        }

        return ppi;
    }

    /**
     * Retourne les infos d'un Planning grâce à sa clé externe, avec le ClassPlanPrevi associé
     * éventuel et le nom / prénom / civilité de l'usager
     * @param clePlanning Clé externe du Planning
     * @return Le {@link PlanPreviInfo}, <code>null</code> si non trouvé
     */
    public PlanPreviInfo getPlanPreviInfoByClePlanning(String clePlanning) {
        if (clePlanning == null) {
            return null;
        }

        // planning is the driving table, so a planning with no PlanPrevi is still found.
        // CleUsager, CleSalarie, the server ids and TypePlanning come from the planning.
        // idActivite comes from the PlanPrevi when set, otherwise from the planning.
        PlanPreviInfo ppi = null;

        // Colonnes de la jointure Planning / ClassPlanPrevi / Usager
        String[] columns = {
                "pp.ClePlanPrevi as ClePlanPrevi",
                "p.ClePlanPlanningAppliExt as ClePlanPlanningAppliExt",
                "pp.DateDeb as DateDeb",
                "pp.DateFin as DateFin",
                "pp.Commentaire as Commentaire",
                "pp.EstSupprime as EstSupprime",
                "pp.TypeIntervention as TypeIntervention",
                "pp.CodeIntervention as CodeIntervention",
                "p.CleUsager as CleUsager",
                "p.CleSalarie as CleSalarie",
                "pp.CleTournee as CleTournee",
                "pp.EstRefuse as EstRefuse",
                "IFNULL(pp.idActivite, p.idActivite) as idActivite",
                "pp.OrderPP as OrderPP, p.idUsagerServeur as idUsagerServeur"+
                ", p.idSalarieServeur as idSalarieServeur"+
                ", p.typePlanning as TypePlanning",
                "p.NomScanne as NomScanne",
                "p.PrenomScanne as PrenomScanne",
                "p.DateDeb as DateDebReelle",
                "p.DateFin as DateFinReelle",
                "p.km_trajet as km_trajet",
                "p.km_trajet_arrivee as km_trajet_arrivee",
                "p.km_trajet_depart as km_trajet_depart",
                "p.tps_complementaire as tps_complementaire",
                "u.Nom as Nom",
                "u.Prenom as Prenom",
                "u.Civilite as Civilite",
                "p.DateDeb IS NOT NULL as Demarre",
                "p.DateFin IS NOT NULL as Termine",
                "p.signature_path as signature_path",
                "p.automatically_started as automatically_started",
                "p.automatically_ended as automatically_ended",

                // Colonne indiquant que l'horodatage a été clôturé automatiquement
                "p.cloture_automatique as cloture_automatique"
        };

        // Table du modèle de (la) jointure(s)
        String table = "planning p LEFT JOIN plan_previ pp "+
                " ON (p.ClePlanPrevi = pp.ClePlanPrevi)" +
                "  LEFT JOIN usager u "+ // table où l'on récupère le nom/prénom/civilité de l'usager
                " ON (p.idUsagerServeur = u.idUsagerServeur)";

        // Modèle du critère
        String selection = "p.ClePlanPlanningAppliExt = ?";

        // définition des arguments
        String[] selectionArgs = { clePlanning };

        // Les ClassPlanPrevi ayant une clé d'ordre renseignée sont en premier triés par ordre croissant et ensuite les autres
        String orderBy = "pp.OrderPP is null, pp.OrderPP ASC, p.DateDeb ASC";

        Cursor cursor = null;
        try {
            // On effectue la requête
            cursor = database.query(table, columns, selection, selectionArgs, null,null, orderBy);
        }
        catch (Exception exception) {
            Log.v("etchetag",exception.getMessage());
        }

        if ((cursor != null) && (cursor.getCount()>0)) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ppi = cursorToPlanPreviInfo(cursor);

                break;
            }

        }
        if (cursor != null) {
            cursor.close();
        }

        return ppi;
    }

    /**
     * Retourne tous les jours de la période où il y a un ClassPlanPrevi non supprimé (date de début
     * ou date de fin)
     * @param calStart Début de la période
     * @param calEnd Fin de la période
     * @param cleSalarie Clé du salarié
     * @param TypePlanning "Beneficiaire" pour un usager, sinon salarié
     * @param idUsagerServeur Identifiant serveur de l'usager
     * @return Liste des jours
     */
    public List<CalendarDayInfo> getPlanPreviDayInfos(GregorianCalendar calStart, GregorianCalendar calEnd, String cleSalarie, String TypePlanning, String idUsagerServeur) {
        // Initialisation d'un tableau qui va contenir le résultat à retourner
        List<CalendarDayInfo> lstDayInfos = new ArrayList<>();

        // Objet permettant de formatter les dates, ici pour convertir en YYYYmmdd
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(DateUtility.getTimeZone());

        // Chaine de date correspondant au premier jour de notre recherche
        String dateStartStr = dateFormat.format(calStart.getTime());

        // Chaine de date correspondant au dernier jour de notre recherche
        String dateEndStr = dateFormat.format(calEnd.getTime());

        // Curseur sur les résultats de la requête
        Cursor cursor = null;

        // Conditions de la requête
        String whereClause = "";

        // Arguments des conditions (répétés deux fois, une par requête de l'UNION)
        String[] selectionArgs = null;

        // Only DateDeb bounds the period: from the first day as bare "yyyyMMdd", which is before
        // every time of that day, to the last day at 23:59 inclusive. The UNION also adds the
        // DateFin day of each selected row, so a row crossing midnight on the last day reports the
        // following day too.
        whereClause = " pp.DateDeb >= ? " // debut de la recherche
                +" AND pp.DateDeb <= ? " // Fin de la recherche
                +" AND pp.EstSupprime != 1 ";

        if ((TypePlanning != null) && (TypePlanning.equals("Beneficiaire"))) {
            if (TextUtils.isEmpty(idUsagerServeur)) {
                // En l'absence d'idUsagerServeur l'on ne peut pas terminer la requête
                return lstDayInfos;
            }
            whereClause += " AND pp.idUsagerServeur = ? ";

            // The arguments repeat because whereClause appears in both halves of the UNION, and
            // each half consumes the same three values.
            selectionArgs = new String[] { dateStartStr,
                            dateEndStr+" 23:59",
                            idUsagerServeur,
                            dateStartStr,
                            dateEndStr+" 23:59",
                            idUsagerServeur
            };
        }
        // Sur le mode "Salarie"
        else {
            // Any TypePlanning other than "Beneficiaire", null included, means salarié mode here.
            // The parameters join requires CleSalarie to equal a parameters identifier.
            whereClause += " AND pa.identifier = pp.CleSalarie AND pp.CleSalarie = ? ";

            selectionArgs = new String[] { dateStartStr,
                            dateEndStr+" 23:59",
                            cleSalarie,
                            dateStartStr,
                            dateEndStr+" 23:59",
                            cleSalarie
            };

        }

        // Jours distincts des dates de début et des dates de fin
        String query = "SELECT DISTINCT day as day "+
                " FROM ( SELECT substr(pp.DateDeb,1,8) as day "+
                " FROM parameters pa, plan_previ pp "+
                " WHERE "+whereClause+
                " GROUP BY day "+
                " UNION "+
                " SELECT substr(pp.DateFin,1,8) as day "+
                " FROM parameters pa, plan_previ pp "+
                " WHERE "+whereClause+
                " GROUP BY day )";

        try {
            cursor = database.rawQuery(query, selectionArgs);
        }
        catch (Exception exception) {
            Log.v("etchetag",exception.getMessage());
        }

        // Récupération du résultat
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();

            // Formatteur utilisé
            DateFormat df = new SimpleDateFormat("yyyyMMdd");
            df.setTimeZone(DateUtility.getTimeZone());

            while (!cursor.isAfterLast()) {
                // Récupération de la valeur de la colonne "day"
                String dayS = cursor.getString(cursor.getColumnIndex("day"));

                // When a day string cannot be parsed, date2 keeps the current time and that entry
                // is reported as today.
                Date date2 = new Date();
                try {
                    date2 = df.parse(dayS);
                }
                catch ( Exception e ) {
                    Log.e("etchetag",LOG_TAG+" / getPlanPreviDayInfos: erreur date parse ");
                }

                // Construction d'un objet CalendarDayInfo
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(date2);

                CalendarDayInfo cdi = new CalendarDayInfo(gc, CalendarDayInfo.Status.WORKED);

                // Ajout du jour dans le résultat
                lstDayInfos.add(cdi);

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return lstDayInfos;
    }

    /**
     * Retourne tous les jours de la période où il y a un ClassPlanPrevi récupéré après la date de
     * récupération donnée, avec le statut supprimé ou non.
     * @param calStart Début de la période
     * @param calEnd Fin de la période
     * @param dateRecup Date de récupération minimum
     * @param cleSalarie Clé du salarié (TypePlanning null)
     * @param TypePlanning null pour un salarié, "Beneficiaire" pour un usager
     * @param Cle Identifiant serveur de l'usager (TypePlanning "Beneficiaire")
     * @return Liste des jours
     */
    public List<CalendarDayInfo> getPlanPreviDayInfosWithDateRecup(
            GregorianCalendar calStart,
            GregorianCalendar calEnd,
            GregorianCalendar dateRecup,
            String cleSalarie,
            String TypePlanning,
            String Cle) {
        // Initialisation d'un tableau qui va contenir le résultat à retourner
        List<CalendarDayInfo> lstDayInfos = new ArrayList<CalendarDayInfo>();

        // Objet permettant de formatter les dates, ici pour convertir en YYYYmmdd
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        dateFormat.setTimeZone(DateUtility.getTimeZone());

        // Chaine de date correspondant au premier jour de notre recherche
        String dateStartStr = dateFormat.format(calStart.getTime());

        // Chaine de date correspondant au dernier jour de notre recherche
        String dateEndStr = dateFormat.format(calEnd.getTime());
        String dateRecupStr = DateUtility.getStringFromGregorianCalendar(dateRecup);
        // Curseur sur les résultats de la requête
        Cursor cursor = null;

        // Un résultat par jour avec le minimum de EstSupprime
        String[] columns = {"DISTINCT substr(pp.DateDeb,1,8) as day",
                "min(pp.EstSupprime) as EstSupprime"};

        // Salarié sinon Beneficiaire
        if (TypePlanning == null) {
            try {
                // Rows are grouped by start day. min(EstSupprime) is "0" when at least one row
                // that day is not deleted, which makes the day WORKED; otherwise it is DELETED.
                // Only DateDeb days are reported here, and only rows whose DateRecup is strictly
                // later than dateRecup.
                cursor = database.query("parameters pa,plan_previ pp LEFT JOIN planning p  ON pp.ClePlanPrevi = p.ClePlanPrevi",
                        columns,
                        " pp.DateDeb >= ?  "
                                +" AND pp.DateDeb <= ? "
                                +" AND pp.EstSupprime != 1 "
                                +" AND pa.identifier = pp.CleSalarie"
                                // Ne récupérer que les ClassPlanPrevi récupérés après la date donnée
                                +" AND pp.DateRecup > ? "
                                +" AND pp.CleSalarie = ? ",
                        new String[] { dateStartStr,
                                dateEndStr+" 23:59",
                                dateRecupStr,
                                cleSalarie
                        },
                        "day", null, null);
            }
            catch (Exception exception) {
                Log.v("etchetag",exception.getMessage());
            }
        }
        else {
            try {
                // Any TypePlanning other than null or "Beneficiaire" leaves cursor null and gives
                // an empty list.
                if (TypePlanning.equals("Beneficiaire")) {
                    cursor = database.query("parameters pa,plan_previ pp LEFT JOIN planning p  ON pp.ClePlanPrevi = p.ClePlanPrevi",
                            columns,
                            " pp.DateDeb >= ?  "+
                                    " AND pp.DateDeb <= ? "+
                                    " AND pp.EstSupprime != 1 "+
                                    // Ne récupérer que les ClassPlanPrevi récupérés après la date donnée
                                    " AND pp.DateRecup > ? "+
                                    " AND pp.idUsagerServeur = ? ",
                            new String[] { dateStartStr,
                                    dateEndStr+" 23:59",
                                    dateRecupStr,
                                    Cle
                            },
                            "day", null, null);
                }
            }
            catch (Exception exception) {
                Log.v("etchetag",exception.getMessage());
            }
        }

        // Récupération du résultat
        if ((cursor != null) && (cursor.getCount() > 0)) {
            cursor.moveToFirst();

            // Formatteur utilisé
            DateFormat df = new SimpleDateFormat("yyyyMMdd");
            df.setTimeZone(DateUtility.getTimeZone());

            while (!cursor.isAfterLast()) {
                // Récupération de la valeur de la colonne "day"
                String dayS = cursor.getString(cursor.getColumnIndex("day"));
                String estSupprime = cursor.getString(cursor.getColumnIndex("EstSupprime"));
                Date date2 = new Date();
                try {
                    date2 = df.parse(dayS);
                }
                catch ( Exception e ) {
                    Log.e("etchetag",LOG_TAG+" / getPlanPreviDayInfosWithDateRecup : erreur date parse");
                }

                // Construction d'un objet CalendarDayInfo
                GregorianCalendar gc = new GregorianCalendar();
                gc.setTime(date2);

                CalendarDayInfo cdi;
                if (estSupprime.compareTo("0") == 0){
                    cdi = new CalendarDayInfo(gc, CalendarDayInfo.Status.WORKED);
                }
                else {
                    cdi = new CalendarDayInfo(gc, CalendarDayInfo.Status.DELETED);
                }

                // Ajout du jour dans le résultat
                lstDayInfos.add(cdi);

                cursor.moveToNext();
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        return lstDayInfos;
    }

    public ClassPlanPrevi getNextPlanPrevi(String cleSalarie) {
        // Returns the earliest upcoming PlanPrevi of the salarié: planned start at or after the
        // current minute, not deleted, CodeIntervention not 1, type 0, 4, 6 or 11, and no planning
        // row yet (p.id IS NULL after the LEFT JOIN). Ties on start fall back to OrderPP. Returns
        // null when there is none.
        ClassPlanPrevi PlanPrevi = null;

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm");
        format.setTimeZone(DateUtility.getTimeZone());
        String mydate = format.format(new Date());

        String table = "plan_previ pp LEFT JOIN planning p "+
                " ON (pp.ClePlanPrevi = p.ClePlanPrevi)";

        // Pour ne pas avoir le problème d'ambiguité lié à la jointure, l'on rajoute l'abréviation de la table ("pp")
        ArrayList<String> columns = new ArrayList<>();
        for (String colName : Table_PlanPrevi.ALL_COLUMNS) {
            columns.add("pp." + colName + " as " + colName);
        }

        String selection = "pp.EstSupprime != 1 "+
                " AND pp.DateDeb >= ? "+
                " AND pp.CleSalarie = ? "+
                " AND (pp.CodeIntervention IS NULL OR pp.CodeIntervention != 1 ) "+
                "AND (pp.TypePlanning IN (?, ?, ?,?) ) "+
                "AND p.id IS NULL";

        String[] selectionArgs = new String[] { mydate, cleSalarie, Integer.toString(ClassPlanPrevi.TYPE_PLANNING_STANDARD),
                Integer.toString(ClassPlanPrevi.TYPE_PLANNING_TEMPS_SALARIE),
                Integer.toString(ClassPlanPrevi.TYPE_PLANNING_PORTAGE_REPAS),
                Integer.toString(ClassPlanPrevi.TYPE_PLANNING_SANTELYS)
        };

        String orderBy = "pp.DateDeb , pp.OrderPP";

        Cursor cursor = database.query(table,
                columns.toArray(new String[columns.size()]), selection, selectionArgs, null,null, orderBy);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            PlanPrevi = cursorToPlanPrevi(cursor);
            break;
        }
        // make sure to close the cursor
        cursor.close();

        return PlanPrevi;
    }

    /**
     * Retourne le prochain {@link ClassPlanPrevi} après celui passé en paramètre s'il est de type
     * retour et sur le même jour.
     * @param fromPlanPrevi ClassPlanPrevi de départ
     * @return Objet de classe {@link ClassPlanPrevi} si trouvé sinon <code>null</code>
     */
    @Nullable
    public ClassPlanPrevi getTrajetFromPlanPrevi(@NonNull ClassPlanPrevi fromPlanPrevi) {

        String table = "plan_previ";

        String[] columns = Table_PlanPrevi.ALL_COLUMNS;

        // Only the single next row is examined: later start, not deleted (NULL counts as not
        // deleted), not a mention (type 3), same salarié. It is returned only if it is type 2 and
        // starts on the same day, so a nearer row of another type hides any later trajet.
        String minDateDeb = fromPlanPrevi.getDateDeb();
        if (minDateDeb == null) {
            return null;
        }

        String selection = "DateDeb > ? "+
                " AND IFNULL(EstSupprime, '0') = '0' "+
                " AND CleSalarie = ? "+
                " AND ClePlanPrevi != ?"+
                " AND TypePlanning != 3";// Ne pas comptabiliser les planning mentions

        String[] selectionArgs = new String[] {minDateDeb, fromPlanPrevi.getCleSalarie(), fromPlanPrevi.getClePlanPreviString()};

        String orderBy = "DateDeb ASC";

        String limit = "1";

        Cursor cursor = database.query(table, columns, selection, selectionArgs, null,null, orderBy, limit);

        ClassPlanPrevi trajetRetour = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            trajetRetour = cursorToPlanPrevi(cursor);

            // Vérifier que le ClassPlanPrevi trouvé est un planning de type retour
            if (trajetRetour.getTypePlanning() != ClassPlanPrevi.TYPE_PLANNING_TRAJET) {
                trajetRetour = null;
            }
            else if (!DateUtility.areInTheSameDay(trajetRetour.getDateDebCalendar(), fromPlanPrevi.getDateDebCalendar())) {
                // Contrôler que l'on ait le même jour
                trajetRetour = null;
            }

            break;
        }

        cursor.close();

        return trajetRetour;
    }

    /**
     * Recherche le trajet (type 2) précédant le {@link ClassPlanPrevi} donné pour le salarié. Le
     * trajet n'est retourné que si le ClassPlanPrevi qui le précède n'existe pas ou est aussi de
     * type 2.
     * @param toPlanPrevi ClassPlanPrevi servant de pivot
     * @param cleSalarie Salarié devant appartenir aux {@link ClassPlanPrevi}
     * @return Trajet précédent sinon <code>null</code>
     */
    @Nullable
    public ClassPlanPrevi getTrajetToPlanPrevi(@NonNull ClassPlanPrevi toPlanPrevi, String cleSalarie) {

        String table = "plan_previ";

        String[] columns = Table_PlanPrevi.ALL_COLUMNS;

        // Looks at the two rows ending strictly before toPlanPrevi's end, latest start first. The
        // nearest is returned only when it is type 2 and the one before it is missing or also type
        // 2. Example: visit (type 0), trajet (type 2), then toPlanPrevi gives null. Trajet,
        // trajet, then toPlanPrevi returns the nearer trajet. A NULL EstSupprime counts as not
        // deleted.
        String maxDateFin = toPlanPrevi.getDateFin();
        if (maxDateFin == null) {
            return null;
        }
        if (TextUtils.isEmpty(cleSalarie)) {
            return null;
        }

        String selection = "DateFin < ? "+
                " AND IFNULL(EstSupprime, '0') = '0' "+
                " AND CleSalarie = ?"+
                " AND ClePlanPrevi != ?" +
                " AND TypePlanning != 3";

        String[] selectionArgs = new String[] {maxDateFin, cleSalarie, toPlanPrevi.getClePlanPreviString()};

        String orderBy = "DateDeb DESC";

        String limit = "2";

        Cursor cursor = database.query(table, columns, selection, selectionArgs, null,null, orderBy, limit);

        ClassPlanPrevi previousPlanPrevi = null;
        ClassPlanPrevi planPrevi = null;
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // Acquisition du ClassPlanPrevi précédant le pivot
            planPrevi = cursorToPlanPrevi(cursor);
            // Déplacement sur le ClassPlanPrevi encore avant
            cursor.moveToNext();

            if (cursor.isAfterLast()) {
                // Pas de deuxième ClassPlanPrevi
                break;
            }

            previousPlanPrevi = cursorToPlanPrevi(cursor);

            break;
        }

        cursor.close();

        if ((planPrevi != null) && ( planPrevi.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_TRAJET)) {
            if ( (previousPlanPrevi == null) || ( previousPlanPrevi.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_TRAJET)) {
                return planPrevi;
            }
        }

        return null;
    }

    /**
     * Retourne l'intervacation (type 1) entre deux {@link ClassPlanPrevi}.
     * @param fromPlanPrevi <b>ClassPlanPrevi</b> correspondant au départ de l'intervacation
     * @param toPlanPrevi <b>ClassPlanPrevi</b> correspondant à la fin de l'intervacation
     * @param cleSalarie Clé du salarié dont les deux {@link ClassPlanPrevi} doivent appartenir
     *
     * @return Intervacation si une seule est trouvée, sinon <code>null</code>
     */
    @Nullable
    public ClassPlanPrevi getIntervacationBetweenPlanPrevis(@NonNull ClassPlanPrevi fromPlanPrevi, @NonNull ClassPlanPrevi toPlanPrevi, String cleSalarie) {

        String table = "plan_previ";

        String[] columns = Table_PlanPrevi.ALL_COLUMNS;

        // De fromPlanPrevi, l'on recherche la date de début
        String minDateDebut = fromPlanPrevi.getDateDeb();

        // De toPlanPrevi, l'on recherche la date de fin
        String maxDateFin = toPlanPrevi.getDateFin();

        // Si l'une des deux dates est invalide alors il n'y a pas d'intervacation
        if ( (minDateDebut == null) || (maxDateFin == null) ) {

            return null;
        }

        if (TextUtils.isEmpty(cleSalarie)) {
            return null;
        }

        // Looks for a type 1 row strictly after fromPlanPrevi's start and strictly before
        // toPlanPrevi's end. It is returned only if exactly one row matches; none or several give
        // null.
        String selection = "DateDeb > ? "+
                " AND DateFin < ? "+
                " AND IFNULL(EstSupprime, '0') = '0' "+
                " AND CleSalarie = ? "+
                " AND TypePlanning =? ";

        String[] selectionArgs = new String[] {minDateDebut, maxDateFin, cleSalarie, String.valueOf(ClassPlanPrevi.TYPE_PLANNING_INTERVACATION)};

        Cursor cursor = database.query(table, columns, selection, selectionArgs, null,null, null);

        ClassPlanPrevi planPrevi = null;

        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            // Acquisition du ClassPlanPrevi sélectionné
            planPrevi = cursorToPlanPrevi(cursor);
        }

        cursor.close();

        return planPrevi;
    }

    /**
     * Compute the interval state between the reception date and the planprevi date
     * @param dateReception reception date of the doc
     * @param datePlanPrevi planPrevi date (date_deb or date_fin)
     */
    public int computeInterval(@NonNull Date dateReception, @Nullable Date datePlanPrevi) {
        // Return codes: -1 means no planprevi date. 5 means the planprevi date is before
        // reception. 1 means less than NbJourRefus days ahead, 2 less than NbJourRefusLimite, 3
        // less than NbJourAfficheAlertePlanning, and 4 means beyond all of them. The tests run in
        // that order, so a tier is reachable only if its day count is larger than the one before
        // it.
        if (datePlanPrevi == null) {
            // Impossible de comparer deux dates
            return ClassPlanPreviAcquittement.INTERVAL_ERROR;
        }

        // Calculer l'intervalle entre les deux dates en secondes
        long vInterval = TimeUnit.SECONDS.convert(datePlanPrevi.getTime() - dateReception.getTime(), TimeUnit.MILLISECONDS);

        Parameters lParams = Parameters.getInstance();

        // The 24L forces long arithmetic, so large day counts do not overflow an int. Example: 2
        // days gives 172800 seconds.
        long nbSecondsRefus = lParams.getNbJourRefus() * 24L * 60L * 60L;
        long nbSecondsRefusLimite = lParams.getNbJourRefusLimite() * 24L * 60L * 60L;
        long nbSecondsAfficheAlertePlanning = lParams.getNbJourAfficheAlertePlanning() * 24L * 60L * 60L;

        // vInterval was truncated toward zero by TimeUnit. A planprevi date 500 ms before
        // reception gives 0, which falls into the day tiers rather than code 5.
        if (vInterval < 0) {
            return ClassPlanPreviAcquittement.INTERVAL_PASSED;
        }

        if (vInterval < nbSecondsRefus) {
            return ClassPlanPreviAcquittement.INTERVAL_URGENT;
        }

        if (vInterval < nbSecondsRefusLimite) {
            return ClassPlanPreviAcquittement.INTERVAL_LIMIT;
        }

        if (vInterval < nbSecondsAfficheAlertePlanning) {
            return ClassPlanPreviAcquittement.INTERVAL_INFO;
        }

        return ClassPlanPreviAcquittement.INTERVAL_FUTURE;
    }
    
    /**
     * Check if the modified/inserted planprevi is a minor or an important modification of a planprevi
     * @param vPlanPrevi the modified/inserted planprevi
     * @param vPlanPreviExistant The previously existing planprevi, null for an insertion
     * @return true if the planprevi is a minor modification, else it returns false
     */
    public boolean isMinorModificationnew(@NonNull ClassPlanPrevi vPlanPrevi, @Nullable ClassPlanPrevi vPlanPreviExistant) {
        // For an insertion, the change is minor only if the PlanPrevi arrives already deleted. For
        // an update that deletes, it is minor only if the existing one was already deleted. For
        // any other update, it is minor only if plan_previ already holds this key with the same
        // idUsagerServeur, CleSalarie, DateDeb, DateFin and EstSupprime. That comparison is
        // against the stored row, so it only distinguishes changes while the old values are still
        // in the table. Android refuses null bind values, so CleSalarie, DateDeb and DateFin must
        // be set.
        boolean lResult = false;

        boolean lInsertion = vPlanPreviExistant == null;

        // Vérification des informations importantes du planprevi
        Cursor lCursor = database.query("plan_previ",
                new String[] {"ClePlanPrevi",
                        "CleUsager",
                        "CleSalarie",
                        "DateDeb",
                        "DateFin",
                        "EstSupprime"
                },
                "ClePlanPrevi = ? AND " +
                        "idUsagerServeur = ? AND " +
                        "CleSalarie = ? AND " +
                        "DateDeb = ? AND " +
                        "DateFin = ? AND " +
                        "EstSupprime = ? ",
                new String[] {Long.toString(vPlanPrevi.getClePlanPrevi()),
                        String.valueOf(vPlanPrevi.getIdUsagerServeur()),
                        vPlanPrevi.getCleSalarie(),
                        vPlanPrevi.getDateDeb(),
                        vPlanPrevi.getDateFin(),
                        Integer.toString(vPlanPrevi.getEstSupprime())
                },
                null, null, null);

        // Le plan_previ existe avec les mêmes informations importantes
        boolean lTrouve = lCursor.getCount() > 0;

        lCursor.close();

        if (lInsertion) {
            // Le planprevi n'existait pas
            lResult = vPlanPrevi.getEstSupprime() == 1;
        } else {
            // La planning existe
            if (vPlanPrevi.getEstSupprime() == 1) {
                //Le Planning a été supprimé
                if (vPlanPreviExistant.getEstSupprime() == 1) {
                    // Le Planning était déjà supprimé
                    lResult = true;
                }
            } else {
                lResult = lTrouve;
            }
        }
        return lResult;
    }

    // Methode pour supprimer tous les enregistrements de la table
    public void deleteAll() {
        // Clears every plan_previ row. actes_planprevi_assn is not touched.
        database.delete("plan_previ", null, null);
    }

    // Methode pour supprimer tous les planprevi plus anciens que nbMonthToKeep mois
    public int purgePlanPrevi(int nbMonthToKeep) {
        // Récupérer la date du jour
        GregorianCalendar dateDebutMin = new GregorianCalendar();

        // The cutoff is nbMonthToKeep months before now, in DateUtility's zone. Rows planned to
        // start earlier than that are deleted. Example: 3 keeps rows starting within the last
        // three months. 0 deletes every row that started before now. Returns the number of rows
        // deleted.
        dateDebutMin.setTimeZone(DateUtility.getTimeZone());
        // retrancher le nombre de mois donné en paramètre
        dateDebutMin.add(GregorianCalendar.MONTH, -1*nbMonthToKeep);

        // Convertir en chaîne de date
        String dateDebutMinStr = DateUtility.getStringFromGregorianCalendar(dateDebutMin);

        // Requête sur la date de début du planprevi
        String where = "DateDeb < ? ";
        // Données à insérer dans les "?"
        String[] whereArgs = { dateDebutMinStr };

        return database.delete("plan_previ", where, whereArgs);
    }

    /**
     * Returns false without inserting when clePrestat is null. insert returns -1 on failure, so
     * true means a row was written.
     */
    public boolean associatePlanprevi(Long clePrestat, String code, String vClePlanPrevi, String vValue) {
        if (clePrestat == null) {
            return false;
        }
        ContentValues args = new ContentValues();
        args.put("clePrestat", clePrestat);
        args.put("id_actes", code);
        args.put("cleplanprevi", vClePlanPrevi);
        args.put("value", vValue);
        return database.insert("actes_planprevi_assn", null, args) > 0;
    }

    /**
     * Always returns true. A null key deletes nothing.
     */
    public boolean deleteAssociatedActe(String ClePlanprevi) {
        // On supprime tous les actes précédemment associés au ClePlanprevi
        if (ClePlanprevi != null) {
            database.delete("actes_planprevi_assn", "cleplanprevi = ?", new String[]{ClePlanprevi});
        }
        return true;
    }

    /**
     * Create an element ClassPlanPrevi from the cursor.
     * @param cursor Cursor positionné sur l'enregistrement
     * @return Le ClassPlanPrevi lu
     */
    @NonNull
    private ClassPlanPrevi cursorToPlanPrevi(@NonNull Cursor cursor) {
        // Columns missing from the cursor are skipped and keep the ClassPlanPrevi defaults, so
        // this reader serves both full and partial projections. Names are looked up without a
        // table prefix.
        ClassPlanPrevi planPrevi = new ClassPlanPrevi();

        int idClePlanPrevi = cursor.getColumnIndex("ClePlanPrevi");
        int idDateDebut = cursor.getColumnIndex("DateDeb");
        int idDateFin = cursor.getColumnIndex("DateFin");
        int idCommentaire = cursor.getColumnIndex("Commentaire");
        int idEstSupprime = cursor.getColumnIndex("EstSupprime");
        int idTypeIntervention = cursor.getColumnIndex("TypeIntervention");
        int idCleUsager = cursor.getColumnIndex("CleUsager");
        int idCleSalarie = cursor.getColumnIndex("CleSalarie");
        int idDateRecup = cursor.getColumnIndex("DateRecup");
        int idCleTournee = cursor.getColumnIndex("CleTournee");
        int idEstRefuse = cursor.getColumnIndex("EstRefuse");
        int idTypePlanning = cursor.getColumnIndex("TypePlanning");
        int idCodeIntervention = cursor.getColumnIndex("CodeIntervention");
        int idIdActivite = cursor.getColumnIndex("idActivite");
        int idOrderPP = cursor.getColumnIndex("OrderPP");
        int idIdUsagerServeur = cursor.getColumnIndex("idUsagerServeur");
        int idIdSalarieServeur = cursor.getColumnIndex("idSalarieServeur");
        int idVersion = cursor.getColumnIndex("Version");

        if (idVersion>=0) {
            planPrevi.setVersion(cursor.getInt(idVersion));
        }

        if (idClePlanPrevi >= 0) {
            planPrevi.setClePlanPrevi(cursor.getInt(idClePlanPrevi));
        }

        if (idDateDebut >= 0) {
            planPrevi.setDateDeb(cursor.getString(idDateDebut));
        }

        if (idDateFin >= 0) {
            planPrevi.setDateFin(cursor.getString(idDateFin));
        }

        if (idCommentaire >= 0) {
            planPrevi.setCommentaire(cursor.getString(idCommentaire));
        }

        if (idEstSupprime >= 0) {
            planPrevi.setEstSupprime(cursor.getInt(idEstSupprime));
        }

        if (idTypeIntervention >= 0) {
            planPrevi.setTypeIntervention(cursor.getString(idTypeIntervention));
        }

        if (idCleUsager >= 0) {
            planPrevi.setCleUsager(cursor.getString(idCleUsager));
        }

        if (idCleSalarie >= 0) {
            planPrevi.setCleSalarie(cursor.getString(idCleSalarie));
        }

        if (idDateRecup >= 0) {
            planPrevi.setDateRecup(cursor.getString(idDateRecup));
        }

        if (idCleTournee >= 0) {
            // -1 si hors tournée
            long cleTournee = -1L;
            // A NULL CleTournee becomes -1. The rest of this class tests CleTournee > 0, so -1 is
            // read as "no tournée".
            if (!cursor.isNull(idCleTournee)) {
                cleTournee = cursor.getLong(idCleTournee);
            }
            planPrevi.setCleTournee(cleTournee);
        }

        if ( idEstRefuse >= 0) {
            planPrevi.setEstRefuse(cursor.getInt(idEstRefuse));
        }

        if (idTypePlanning >= 0) {
            // Si le type du planning n'est pas renseigné, nous le mettons à 0
            if (cursor.isNull(idTypePlanning)) {
                planPrevi.setTypePlanning(ClassPlanPrevi.TYPE_PLANNING_STANDARD);
            } else {
                planPrevi.setTypePlanning(cursor.getInt(idTypePlanning));
            }
        }

        if (idCodeIntervention >= 0) {
            // A NULL CodeIntervention reads back as 0 through getInt. By contrast, idActivite,
            // idUsagerServeur and idSalarieServeur stay unset when NULL.
            planPrevi.setCodeIntervention(cursor.getInt(idCodeIntervention));
        }

        // Récupération de l'id de l'activité
        if (idIdActivite >= 0) {
            if (!cursor.isNull(idIdActivite)) {
                planPrevi.setIdActivite(cursor.getLong(idIdActivite));
            }
        }

        // Ordre
        if (idOrderPP >= 0) {
            // There is no NULL check here. A NULL OrderPP reads back as 0 from an Android cursor,
            // so an order stored as null comes back as 0, not as null.
            planPrevi.setOrder(cursor.getLong(idOrderPP));
        }

        // Récupération de l'id UsagerServeur
        if (idIdUsagerServeur >= 0) {
            if (!cursor.isNull(idIdUsagerServeur)) {
                planPrevi.setIdUsagerServeur(cursor.getLong(idIdUsagerServeur));
            }
        }

        // Récupération de l'id SalarieServeur
        if (idIdSalarieServeur >= 0) {
            if (!cursor.isNull(idIdSalarieServeur)) {
                planPrevi.setIdSalarieServeur(cursor.getLong(idIdSalarieServeur));
            }
        }

        return planPrevi;
    }

    /**
     * Creates a PlanPreviInfo object from a SQLite record
     *
     * @param cursor
     *            le curseur sur l'enregistrement de planning choisi
     * @return Un objet PlanPreviInfo
     */
    private PlanPreviInfo cursorToPlanPreviInfo(Cursor cursor) {
        // Retour
        String clePlanPrevi = null;
        String clePlanning = null;
        String dateDebutStr = null;
        String dateFinStr = null;
        String nom = null;
        String prenom = null;
        String civilite = null;
        String typeIntervention = null;
        int codeIntervention = -1;
        String cleUsager = null;
        Boolean demarre = false;
        Boolean termine = false;
        String commentaire = null;
        String dateDebutReelleStr = null;
        String dateFinReelleStr = null;
        double km_trajet = 0;
        double km_trajet_depart = 0;
        double km_trajet_arrivee = 0;
        String cleSalarie = null;
        long cleTournee = -1L;
        boolean estRefuse = false;

        // Absence
        boolean absence = false;
        long cleAbsence = -1;
        String libelleAbsence = null;

        // Horodatage démarré / stoppé automatiquement
        boolean automaticallyEnded = false;
        boolean automaticallyStarted = false;

        // La clôture automatique de type int
        int clotureAuto = 0;

        // Recherche des index
        int idClePlanPrevi = cursor.getColumnIndex("ClePlanPrevi");
        int idClePlanningAppliExt = cursor.getColumnIndex("ClePlanPlanningAppliExt");
        int idDateDebut = cursor.getColumnIndex("DateDeb");
        int idDateFin = cursor.getColumnIndex("DateFin");
        int idNom = cursor.getColumnIndex("Nom");
        int idNomScanne = cursor.getColumnIndex("NomScanne");
        int idPrenom = cursor.getColumnIndex("Prenom");
        int idPrenomScanne = cursor.getColumnIndex("PrenomScanne");
        int idCivilite = cursor.getColumnIndex("Civilite");
        int idTypeIntervention = cursor.getColumnIndex("TypeIntervention");
        int idCodeIntervention = cursor.getColumnIndex("CodeIntervention");
        int idCleUsager = cursor.getColumnIndex("CleUsager");
        int idCommentaire = cursor.getColumnIndex("Commentaire");
        int idKmTrajet = cursor.getColumnIndex("km_trajet");
        int idKmTrajetDepart = cursor.getColumnIndex("km_trajet_depart");
        int idKmTrajetArrivee = cursor.getColumnIndex("km_trajet_arrivee");
        int idCleSalarie = cursor.getColumnIndex("CleSalarie");
        int idCleTournee = cursor.getColumnIndex("CleTournee");
        int idEstRefuse = cursor.getColumnIndex("EstRefuse");
        int idDemarre = cursor.getColumnIndex(PSEUDO_COLUMN_DEMARRE);
        int idTermine = cursor.getColumnIndex(PSEUDO_COLUMN_TERMINE);
        int idDateDebutReelle = cursor.getColumnIndex(PSEUDO_COLUMN_DATE_DEBUT_REELLE);
        int idDateFinReelle = cursor.getColumnIndex(PSEUDO_COLUMN_DATE_FIN_REELLE);
        int idAbsence = cursor.getColumnIndex(PSEUDO_COLUMN_ABSENCE);
        int idCleAbsence = cursor.getColumnIndex("CleAbsence");
        int idLibelleAbsence = cursor.getColumnIndex("Libelle");
        // Horodatage automatique
        int idAutomaticallyStarted = cursor.getColumnIndex("automatically_started");
        int idAutomaticallyEnded = cursor.getColumnIndex("automatically_ended");
        // type de planning
        int idTypePlanning = cursor.getColumnIndex("TypePlanning");

        int idClotureAuto = cursor.getColumnIndex("cloture_automatique");

        // Récupération des index id Activité, id UsagerServeur et id SalarieServeur
        int idIdActivite = cursor.getColumnIndex("idActivite");
        int idIdUsagerServeur = cursor.getColumnIndex("idUsagerServeur");
        int idIdSalarieServeur = cursor.getColumnIndex("idSalarieServeur");


        // lecture des champs
        if (idClePlanPrevi >= 0) {
            clePlanPrevi = cursor.getString(idClePlanPrevi);
        }
        if (idClePlanningAppliExt >= 0) {
            clePlanning = cursor.getString(idClePlanningAppliExt);
        }
        if (idCleSalarie >= 0) {
            cleSalarie = cursor.getString(idCleSalarie);
        }
        if (idDateDebut >= 0) {
            dateDebutStr = cursor.getString(idDateDebut);
        }
        if (idDateFin >= 0) {
            dateFinStr = cursor.getString(idDateFin);
        }
        if (idNom >= 0) {
            nom = cursor.getString(idNom);
        }
        // The name falls back from the usager's name to the name scanned on the planning, then to
        // "Usager inconnu". The first name falls back to the scanned one, then to an empty string.
        if (nom == null && idNomScanne >= 0) {
            nom = cursor.getString(idNomScanne);
        }
        if (nom == null) {
            nom = "Usager inconnu";
        }
        if (idPrenom >= 0) {
            prenom = cursor.getString(idPrenom);
        }
        if (prenom == null && idPrenomScanne >= 0) {
            prenom = cursor.getString(idPrenomScanne);
        }
        if (prenom == null) {
            prenom = "";
        }
        if (idCivilite >= 0) {
            civilite = cursor.getString(idCivilite);
        }
        if (idTypeIntervention >= 0) {
            typeIntervention = cursor.getString(idTypeIntervention);
        }
        if (idCodeIntervention >= 0) {
            codeIntervention = cursor.getInt(idCodeIntervention);
        }
        if (idCleUsager >= 0) {
            cleUsager = cursor.getString(idCleUsager);
        }
        if (idCommentaire >= 0) {
            commentaire = cursor.getString(idCommentaire);
        }
        if (idDateDebutReelle >= 0) {
            dateDebutReelleStr = cursor.getString(idDateDebutReelle);
        }
        if (idDateFinReelle >= 0) {
            dateFinReelleStr = cursor.getString(idDateFinReelle);
        }
        if (idKmTrajet >= 0) {
            km_trajet = cursor.getDouble(idKmTrajet);
        }
        if (idKmTrajetDepart >= 0) {
            km_trajet_depart = cursor.getDouble(idKmTrajetDepart);
        }
        if (idKmTrajetArrivee >= 0) {
            km_trajet_arrivee = cursor.getDouble(idKmTrajetArrivee);
        }
        if (idCleTournee >= 0) {
            // Here a NULL CleTournee reads as 0, not the -1 used by cursorToPlanPrevi. -1 remains
            // only when the column is absent from the projection.
            cleTournee = cursor.getLong(idCleTournee);
        }
        if (idDemarre >= 0) {
            demarre = cursor.getInt(idDemarre)!=0;
        }
        if (idTermine >= 0) {
            termine = cursor.getInt(idTermine)!=0;
        }
        if ( idEstRefuse >= 0) {
            estRefuse = cursor.getInt(idEstRefuse)!=0;
        }
        if (idAbsence >= 0) {
            if (cursor.getInt(idAbsence)==1) {
                absence = true;
            }
            else {
                absence = false;
            }
        }
        if (idLibelleAbsence >= 0) {
            libelleAbsence = cursor.getString(idLibelleAbsence);
        }
        // A NULL CleAbsence, as on every non-absence row, reads as 0. -1 remains only when the
        // column is absent.
        if (idCleAbsence >= 0) {
            cleAbsence = cursor.getLong(idCleAbsence);
        }
        if (idAutomaticallyEnded >= 0) {
            if (cursor.getInt(idAutomaticallyEnded)==1) {
                automaticallyEnded = true;
            }
            else {
                automaticallyEnded = false;
            }
        }
        if (idAutomaticallyStarted >= 0) {
            automaticallyStarted = cursor.getInt(idAutomaticallyStarted)==1;
        }

        if (idClotureAuto >= 0) {
            clotureAuto = cursor.getInt(idClotureAuto);
        }

        // Statut a calculer
        PlanPreviInfo.Status status;

        // A missing Demarre gives NOT_STARTED. Termine is consulted only once Demarre is set.
        if(!demarre){
            status = PlanPreviInfo.Status.NOT_STARTED;
        }
        else if(!termine){
            status = PlanPreviInfo.Status.STARTED;
        }
        else{
            status = PlanPreviInfo.Status.ENDED;
        }

        // Lire les dates
        GregorianCalendar dateFin = DateUtility.getGregorianCalendarFromString(dateFinStr);
        GregorianCalendar dateDeb = DateUtility.getGregorianCalendarFromString(dateDebutStr);
        GregorianCalendar dateFinReelle = DateUtility.getGregorianCalendarFromString(dateFinReelleStr);
        GregorianCalendar dateDebReelle = DateUtility.getGregorianCalendarFromString(dateDebutReelleStr);

        // Construction d'un objet PlanPreviInfo
        PlanPreviInfo ppi = new PlanPreviInfo(clePlanPrevi, clePlanning, dateDeb, dateFin, nom, prenom, civilite, commentaire, typeIntervention, codeIntervention, cleUsager, cleSalarie, status, ClassPlanning.ClotureAuto.getFromInt(clotureAuto));
        ppi.dateDebReelle = dateDebReelle;
        ppi.dateFinReelle = dateFinReelle;
        ppi.km_trajet = km_trajet;
        ppi.km_trajet_arrivee = km_trajet_arrivee;
        ppi.km_trajet_depart = km_trajet_depart;
        ppi.cleTournee = cleTournee;
        ppi.estRefuse = estRefuse;
        // Info sur l'absence
        ppi.setEstAbsence(absence);
        ppi.setCleAbsence(cleAbsence);
        ppi.setLibelleAbsence(libelleAbsence);


        // Horodatage démarré / stoppé automatiquement
        ppi.setAutomaticallyEnded(automaticallyEnded);
        ppi.setAutomaticallyStarted(automaticallyStarted);

        // Ajout de l'id Activité si elle a été renseignée
        if (idIdActivite >= 0) {
            if (!cursor.isNull(idIdActivite)) {
                ppi.setIdActivite(cursor.getLong(idIdActivite));
            }
        }

        // Ajout de l'id UsagerServeur s'il a été renseigné, 0 par défaut
        if ((idIdUsagerServeur >= 0) && !cursor.isNull(idIdUsagerServeur)) {
            // 0 stands for "no server id", both when the value is NULL and when the column is
            // absent.
            ppi.setIdUsagerServeur(cursor.getLong(idIdUsagerServeur));
        } else {
            ppi.setIdUsagerServeur(0L);
        }

        // Ajout de l'id du salarie serveur s'il a été renseigné, 0 par défaut
        if ((idIdSalarieServeur >= 0) && !cursor.isNull(idIdSalarieServeur)) {
            ppi.setIdSalarieServeur(cursor.getLong(idIdSalarieServeur));
        } else {
            ppi.setIdSalarieServeur(0L);
        }

        // Type de planning
        if (idTypePlanning >= 0) {
            // Si le type du planning n'est pas renseigné, nous le mettons à 0
            if (cursor.isNull(idTypePlanning)) {
                ppi.setTypePlanning(ClassPlanPrevi.TYPE_PLANNING_STANDARD);
            } else {
                ppi.setTypePlanning(cursor.getInt(idTypePlanning));
            }
        }

        return ppi;
    }

    /**
     * Builds one display line per complement attached to the PlanPrevi's actes. First come the
     * non-list complements (type other than 3) matching the PlanPrevi's TypePlanning, sorted by
     * label; then the list complements (type 3). Each line reads "label: value unit".
     */
    @Nullable
    public List<String> getComplementPlanningAsByPlanprevi(long vClePlanPrevi) {

        ArrayList<String> lListStringComplementPlanningAs = new ArrayList<>();

        String lTable = "complement c JOIN actes_planprevi_assn apa ON (apa.clePrestat = c.clePrestat) JOIN plan_previ pp ON ( apa.cleplanprevi = pp.ClePlanPrevi)";
        String lSelection =  "c.estSupprime = '0' "+
                " AND pp.cleplanprevi =? "+
                " AND c.type != 3"+
                " AND c. typePlanning == pp.TypePlanning";
        String[] lArgs = new String[] {String.valueOf(vClePlanPrevi)};

        String[] lColumns = new String[] {
                "c.libelle AS libelleComplment",
                "c.type AS type",
                "apa.value AS value ",
                "unite AS unite"};

        String lGroup = "c.id";

        String lOrderBy = "libelleComplment  ASC";

        Cursor lCursor;

        // Recherche tous les compléments simples pour un planning
        lCursor = database.query(lTable, lColumns, lSelection, lArgs, lGroup, null, lOrderBy);

        String lStringComplementPlanningAs= "";

        int iColum=-1;
        String lValue =" ";
        int lType=-1;

        if (lCursor.moveToFirst()){
            while (!lCursor.isAfterLast()){
                // Recherche l'index de la colonne libelleComplment dans le cursor
                iColum = lCursor.getColumnIndex("libelleComplment");

                if (!lCursor.isNull(iColum)){
                    lStringComplementPlanningAs = lStringComplementPlanningAs+lCursor.getString(iColum);
                }
                lStringComplementPlanningAs=lStringComplementPlanningAs+ ": ";
                lValue = " ";
                lType = -1;

                iColum = lCursor.getColumnIndex("value");

                if (!lCursor.isNull(iColum)){
                    lValue = lCursor.getString(iColum);
                }

                // Recherche le type du complément
                iColum = lCursor.getColumnIndex("type");

                if (!lCursor.isNull(iColum)){
                    lType = lCursor.getInt(iColum);
                }

                // Calcul par rapport au type de donnée
                switch (lType){
                    // Types 1, 2, 4, 7 and 8 append the stored text unchanged.
                    case ClassComplement.TYPE_KM:
                    case ClassComplement.TYPE_DUREE:
                    case ClassComplement.TYPE_DECIMAL:
                    case ClassComplement.TYPE_MONTANT:
                    case ClassComplement.TYPE_NOMBRE_REPAS: {
                        lStringComplementPlanningAs= lStringComplementPlanningAs+lValue;
                        break;
                    }
                    // Type 5 parses the value as a double, then truncates it: "3.7" gives 3 and
                    // "-2.5" gives -2. Unparsable text leaves the line with only the label and the
                    // unit.
                    case ClassComplement.TYPE_ENTIER: {// "entier"
                        try {

                            lStringComplementPlanningAs = lStringComplementPlanningAs+(int)Double.parseDouble(lValue);
                        }
                        catch (Exception exception) {
                            Log.v("etchetag"," Valuer pour un entier n'est pas correcte");
                        }
                        break;
                    }
                    // Type 6 puts the value on its own indented line under the label.
                    case ClassComplement.TYPE_CHAINE:{// "texte"
                        lStringComplementPlanningAs= lStringComplementPlanningAs+System.getProperty("line.separator")+"\t"+lValue;
                        break;
                    }
                    default:
                        break;
                }
                iColum = lCursor.getColumnIndex("unite");

                if (!lCursor.isNull(iColum)){
                    // Ajout de l'unité
                    lStringComplementPlanningAs = lStringComplementPlanningAs+" "+lCursor.getString(iColum);
                }

                //Ajout du complement saisi sur une ligne
                lListStringComplementPlanningAs.add(lStringComplementPlanningAs);
                lStringComplementPlanningAs= "";
                lCursor.moveToNext();
            }
        }
        lCursor.close();

        // Recherche de tous les compléments de type liste
        String lTableListe = "complement c JOIN complementListe cl ON ( cl.complementId = c.id) JOIN actes_planprevi_assn apa ON ( apa.clePrestat = cl.clePrestat) JOIN plan_previ pp ON ( apa.cleplanprevi = pp.ClePlanPrevi)";

        String[] lColumnListe = new String[] {"c.libelle AS libelleComplement",
                "cl.libelle AS libelleList",
                "apa.value AS value ",
                "unite AS unite",
                "COUNT(*) AS NB"};

        String lSelectionListe =  "c.estSupprime = '0' "+
                " AND cl.estSupprime = '0' "+
                " AND apa.cleplanprevi =? "+
                " AND c.type = 3"+
                " AND c.typePlanning = pp.TypePlanning";

        String lOrderByListe = " libelleComplement ASC";

        // Recherche tous les compléments de type liste pour un planning
        lCursor = database.query(lTableListe, lColumnListe, lSelectionListe, lArgs, lGroup, null, lOrderByListe);
        int iNb;
        if (lCursor.moveToFirst()){
            while (!lCursor.isAfterLast()){
                iNb=-1;
                // Recherche l'index de la colonne NB dans le cursor
                iColum = lCursor.getColumnIndex("NB");

                if (!lCursor.isNull(iColum)){
                    //Recherche le nombre d'occurences par liste

                    iNb = lCursor.getInt(iColum);
                    if (iNb>1){
                        break;
                    }
                }
                // Recherche l'index de la colonne libelleComplement dans le cursor
                iColum = lCursor.getColumnIndex("libelleComplement");

                if (!lCursor.isNull(iColum)){
                    lStringComplementPlanningAs = lStringComplementPlanningAs+lCursor.getString(iColum);
                }


                lStringComplementPlanningAs= lStringComplementPlanningAs+ ": ";


                // Recherche l'index de la colonne libelleList dans le cursor
                iColum = lCursor.getColumnIndex("libelleList");

                if (!lCursor.isNull(iColum)){
                    lStringComplementPlanningAs = lStringComplementPlanningAs+lCursor.getString(iColum);
                }

                // The list value is appended through getDouble, so a stored 2 shows as " : 2.0".
                iColum = lCursor.getColumnIndex("value");

                if (!lCursor.isNull(iColum)){
                    // Ajout de la valeur
                    lStringComplementPlanningAs = lStringComplementPlanningAs+" : "+lCursor.getDouble(iColum);
                }

                iColum = lCursor.getColumnIndex("unite");

                if (!lCursor.isNull(iColum)){
                    // Ajout de l'unité
                    lStringComplementPlanningAs = lStringComplementPlanningAs+" "+lCursor.getString(iColum);
                }

                //Ajout du complement saisi sur une ligne
                lListStringComplementPlanningAs.add(lStringComplementPlanningAs);
                lStringComplementPlanningAs= "";
                lCursor.moveToNext();
            }
        }

        lCursor.close();

        return lListStringComplementPlanningAs;
    }

    /**
     * Returns the value of the type 8 complement linked to this PlanPrevi only when exactly one
     * row matches; otherwise returns 0.
     */
    public Integer getValueComplementPP(long clePlanPrevi) {
        String table = "actes_planprevi_assn app JOIN complement c ON (app.clePrestat = c.clePrestat)";

        String[] columns = {"value"};

        String selection =
                "app.cleplanprevi = ? "+
                        " AND app.clePrestat = (SELECT c.clePrestat FROM complement WHERE c.type = ?)";
        String[] selectionArgs = {String.valueOf(clePlanPrevi), String.valueOf(ClassComplement.TYPE_NOMBRE_REPAS)};

        Cursor cursor = database.query(table,columns,selection, selectionArgs, null,null, null);

        int value = 0; // Valeur qui va être recherchée et retournée

        // Le résultat ne doit avoir qu'une et unique ligne
        if (cursor.getCount() == 1) {
            // Première ligne
            cursor.moveToFirst();

            value = cursor.getInt(0);
        }

        cursor.close();

        return value;
    }

    /**
     * Adds getValueComplementPP over the list, running one query per entry. An empty list gives 0.
     */
    public Integer getTotalRepasValuesComplementTournee(List<PlanPreviInfo> vPlanPreviList) {

        // Itérateur de la liste des informations sur les PlanPrevi
        ListIterator<PlanPreviInfo> iteratorListPlanPrevi = vPlanPreviList.listIterator();

        int TotalRepas = 0; //Nombre du total des repas dans une tournée

        while (iteratorListPlanPrevi.hasNext()) {
            PlanPreviInfo pp = iteratorListPlanPrevi.next();

            int NbRepasPP = getValueComplementPP(pp.getClePlanPrevi());//Nombre de repas dans un planning

            TotalRepas += NbRepasPP;
        }

        return TotalRepas;
    }

    /**
     * Pairs a PlanPrevi with the time window used to match it against the current time: its own
     * planned dates, or the span of its tournée for the day. This is an inner class, so each
     * instance needs an enclosing data source.
     */
    public class PlanPreviWindow implements Comparable<PlanPreviWindow> {
        public ClassPlanPrevi planPrevi;
        public String dateDebPossible;
        public String dateFinPossible;

        public PlanPreviWindow(ClassPlanPrevi planPrevi) {
            this.planPrevi = planPrevi;
            this.dateDebPossible = planPrevi.getDateDeb();
            this.dateFinPossible = planPrevi.getDateFin();
        }

        public PlanPreviWindow (ClassPlanPrevi planPrevi, String dateDebPossible, String dateFinPossible) {
            this.planPrevi = planPrevi;
            this.dateDebPossible = dateDebPossible;
            this.dateFinPossible = dateFinPossible;
        }

        @Override
        public int compareTo(@NonNull PlanPreviWindow o) {
            // Orders windows by dateDebPossible, earliest first.
            return DateUtility.getDateFromString(this.dateDebPossible).compareTo(DateUtility.getDateFromString(o.dateDebPossible));
        }

        /**
         * With negative margins counted as 0, the effective test is: datetime strictly after the
         * start minus minutesBefore and strictly before the end plus minutesAfter. Example:
         * 09:00–10:00 with 15 and 15 selects instants strictly between 08:45 and 10:15. Exactly
         * 08:45 is not selected.
         */
        public boolean shallBeSelectedForDatetime(GregorianCalendar datetime, int minutesBefore, int minutesAfter) {
            GregorianCalendar intervalStart = DateUtility.getGregorianCalendarFromString(dateDebPossible);
            intervalStart.add(GregorianCalendar.MINUTE, Math.max(minutesBefore,0)*-1);
            GregorianCalendar intervalEnd = DateUtility.getGregorianCalendarFromString(dateFinPossible);
            intervalEnd.add(GregorianCalendar.MINUTE, Math.max(minutesAfter,0));

            return datetime.after(intervalStart) && (datetime.before(intervalEnd) || datetime.before(DateUtility.getGregorianCalendarFromString(dateFinPossible)));
        }
    }

}
