package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Data implementation to load tournee object from database
 */
public class ClassTourneeDataSource {
    private static final String LOG_TAG = ClassTourneeDataSource.class.getSimpleName();

    // Alias des colonnes calculées dans les requêtes avec jointure
    private static final String PSEUDO_COLUMN_VISITES_PREVUES = "visitesPrevues";
    private static final String PSEUDO_COLUMN_VISITES_EFFECTUEES = "visitesEffectuees";
    private static final String PSEUDO_COLUMN_DEBUT_PREMIERE_VISITE = "debutPremiereVisite";
    private static final String PSEUDO_COLUMN_FIN_DERNIERE_VISITE = "finDerniereVisite";

    // 6 mois de conservation minimum
    private static final int MIN_TOURNEE_CONSERVATION = 6;

    /**
     * Instance of database
     */
    private SQLiteDatabase database;

    // Constructor

    /**
     * default constructor
     */
    public ClassTourneeDataSource(){

    }

    /**
     * Open the database
     */
    public void open() throws SQLException {
        // Récupération de l'instance de la base de données existante
        // et ouverture de ce singleton.
        database = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Close the database
     */
    public void close(){
        // Closing goes through the shared DatabaseManager, which is also the source of the
        // instance obtained in open().
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Get list of tournees from database
     * @param pCleSalarie cle salarie
     * @param pYear year
     * @param pMonth month
     * @param pTypes types
     * @return list of tournees
     */
    public List<ClassTournee> getTourneeGenericListForSalarieAndMonthAndType(String pCleSalarie, int pYear, int pMonth, int[] pTypes) {
        List<ClassTournee> listeTournees = new ArrayList<>();
        // Saturation du mois entre 1 et 12
        int correctedMonth = Math.max(Math.min(12, pMonth), 1);

        // This builds the yyyyMM prefix with zero padding. For example, year 123 and month 4 give
        // "012304".
        String dateMonthStr = String.format(Locale.FRANCE, "%04d%02d", pYear, correctedMonth);

        // LEFT JOINs keep tournees that have no plan_previ rows. Deleted plan_previ rows are
        // excluded in the ON clause rather than in WHERE, so such a tournee still comes back with
        // zero counts instead of disappearing.
        String table = "tournee t " +
        " LEFT JOIN plan_previ pp " +
        " ON ( t.cleTournee = pp.CleTournee AND pp.EstSupprime = 0)" +
        " LEFT JOIN planning p " +
        " ON ( pp.ClePlanPrevi = p.ClePlanPrevi)";

        List<String> columns = new ArrayList<>();

        columns.add("t.cleTournee as cleTournee");
        columns.add("t.cleSalarie as cleSalarie");
        columns.add("t.code as code");
        columns.add("t.libelle as libelle");
        columns.add("t.debutTheorique as debutTheorique");
        columns.add("t.dureeTheorique as dureeTheorique");
        columns.add("t.couleur as couleur");
        columns.add("t.estSupprime as estSupprime");
        columns.add("t.dateDebut as dateDebut");
        columns.add("t.dateFin as dateFin");
        columns.add("t.idServer as idServer");
        columns.add("t.codeService as codeService");
        columns.add("t.typeTournee as typeTournee");

        // count() skips NULLs, so a tournee with no joined plan_previ gets 0 here rather than 1.
        columns.add("count(pp.id) as " + PSEUDO_COLUMN_VISITES_PREVUES);
        // Only joined planning rows with a non-null DateFin are counted, so this is the number of
        // finished visits.
        columns.add("count(p.DateFin) as " + PSEUDO_COLUMN_VISITES_EFFECTUEES);
        columns.add("min(pp.DateDeb) as " + PSEUDO_COLUMN_DEBUT_PREMIERE_VISITE);
        columns.add("max(pp.DateFin) as " + PSEUDO_COLUMN_FIN_DERNIERE_VISITE);

        // The date filter is a LIKE prefix on debutTheorique, so it only matches values that begin
        // with the yyyyMM text built above. The salarie key binds the first "?". The type values
        // follow in the order the IN clause expects them.
        String selection = "t.estSupprime = 0 "+
        " AND t.cleSalarie =  ?" +
        " AND t.debutTheorique like '"  + dateMonthStr + '%' + '\'' +
        " AND " + StringUtility.sqlInClauseForIntColumn("t.typeTournee", pTypes);

        String[] selectionArgs = StringUtility.concatenate(new String[]{String.valueOf(pCleSalarie)},
                StringUtility.intArrayToStringArray(pTypes));

        // The aggregates above need one group per tournee. Without this, all rows would collapse
        // into a single result.
        String groupBy = "t.cleTournee";

        String orderBy = "debutTheorique DESC";

        Cursor cursor = database.query(table,
                columns.toArray(new String[columns.size()]), selection,
             selectionArgs, groupBy, null, orderBy);

        // An empty result leaves the cursor after the last row immediately, and an empty list is
        // returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ClassTournee newTournee = cursorToTournee(cursor);
            listeTournees.add(newTournee);
            cursor.moveToNext();
        }
        // assurez-vous de la fermeture du curseur
        cursor.close();

        return listeTournees;
    }

    /**
     * Get tournee with specified type from database tournee
     * @param pCleTournee cle tournee
     * @param pTypes types
     * @return specified tournee
     */
    public ClassTournee getTourneeFromCleTourneeTypes(long pCleTournee, int[] pTypes) {

        ClassTournee tournee = null;

        String table = "tournee t " +
        " LEFT JOIN plan_previ pp " +
        " ON ( t.cleTournee = pp.CleTournee AND pp.EstSupprime = 0)" +
        " LEFT JOIN planning p " +
        " ON ( pp.ClePlanPrevi = p.ClePlanPrevi)";

        String[] columns = {
            "t.cleTournee as cleTournee",
            "t.cleSalarie as cleSalarie",
            "t.code as code",
            "t.libelle as libelle",
            "t.debutTheorique as debutTheorique",
            "t.dureeTheorique as dureeTheorique",
            "t.couleur as couleur",
            "t.estSupprime as estSupprime",
            "t.dateDebut as dateDebut",
            "t.dateFin as dateFin",
            "t.idServer as idServer",
            "t.codeService as codeService",
            "count(pp.id) as " + PSEUDO_COLUMN_VISITES_PREVUES,
            "count(p.DateFin) as " + PSEUDO_COLUMN_VISITES_EFFECTUEES,
            "min(pp.DateDeb) as " + PSEUDO_COLUMN_DEBUT_PREMIERE_VISITE,
            "max(pp.DateFin) as " + PSEUDO_COLUMN_FIN_DERNIERE_VISITE,
            "t.typeTournee as typeTournee"
        };

        // Both the key and the type must match. A tournee of another type gives null.
        String selection = "t.cleTournee = ? AND " + StringUtility.sqlInClauseForIntColumn("typeTournee", pTypes);

        String[] selectionArgs = StringUtility.concatenate(new String[]{Long.toString(pCleTournee)}, StringUtility.intArrayToStringArray(pTypes));

        String groupBy = "t.cleTournee";

        String orderBy = "debutTheorique DESC";

        Cursor cursor = database.query(table,
                columns, selection,
                selectionArgs, groupBy, null, orderBy);

        cursor.moveToFirst();


        // Grouping by cleTournee yields at most one row, so only the first row is read.
        if (!cursor.isAfterLast()) {
            tournee = cursorToTournee(cursor);
        }
        // assurez-vous de la fermeture du curseur
        cursor.close();
        return tournee;
    }


    /**
     * Get tournee with cle tournee from database
     * @param pCleTournee cle tournee
     * @return specified tournee
     */
    public ClassTournee getTourneeFromCleTournee(long pCleTournee) {

        ClassTournee tournee = null;

        String table = "tournee t "+
        " LEFT JOIN plan_previ pp "+
        " ON ( t.cleTournee = pp.CleTournee AND pp.EstSupprime = 0)"+
        " LEFT JOIN planning p "+
        " ON ( pp.ClePlanPrevi = p.ClePlanPrevi)";

        // This query also reads idSalarieServeur, which the other joined queries do not select.
        String[] columns = {
            "t.cleTournee as cleTournee",
            "t.cleSalarie as cleSalarie",
            "t.code as code",
            "t.libelle as libelle",
            "t.debutTheorique as debutTheorique",
            "t.dureeTheorique as dureeTheorique",
            "t.couleur as couleur",
            "t.estSupprime as estSupprime",
            "t.dateDebut as dateDebut",
            "t.dateFin as dateFin",
            "t.idServer as idServer",
            "t.codeService as codeService",
            "t.idSalarieServeur as idSalarieServeur",
            "count(pp.id) as "+ PSEUDO_COLUMN_VISITES_PREVUES,
            "count(p.DateFin) as "+ PSEUDO_COLUMN_VISITES_EFFECTUEES,
            "min(pp.DateDeb) as "+ PSEUDO_COLUMN_DEBUT_PREMIERE_VISITE,
            "max(pp.DateFin) as "+ PSEUDO_COLUMN_FIN_DERNIERE_VISITE,
            "t.typeTournee as typeTournee"
        };

        String selection = "t.cleTournee = ? ";

        String[] selectionArgs = new String[]{Long.toString(pCleTournee)};

        String groupBy = "t.cleTournee";

        String orderBy = "debutTheorique DESC";

        Cursor cursor = database.query(table,
                columns, selection,
                selectionArgs, groupBy, null, orderBy);

        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            tournee = cursorToTournee(cursor);
        }

        // assurez-vous de la fermeture du curseur
        cursor.close();
        return tournee;
    }

    /**
     * Start a tournee by cleTournee
     * @param pCleTournee cleTournee to start
     * @return number of update
     */
    public long startGenericTournee(long pCleTournee) {
        ContentValues args = new ContentValues();
        args.put("dateDebut", DateUtility.getStringFromDate(new Date()));

        Log.v("etchetag", "ClassTourneeDataSource ");
        // The "dateDebut IS NULL" guard keeps the first start time when a tournee is started
        // again. This returns 0 if the tournee is already started or the key is unknown.
        long nbUpdate = database.update("tournee", args, "cleTournee = ? AND " +
        "dateDebut IS NULL", new String[]{Long.toString(pCleTournee)});
        return nbUpdate;
    }

    /**
     * Check to see if there is already an opened tournee
     * @param type type of tournee
     * @return true: there is an opened tournee / false: there is not
     */
    public boolean checkOpenedTourneeByTypes(int type){
        // The result depends only on whether at least one matching row exists. The cursor is
        // closed on both paths before returning.
        Cursor cursor = database.query("tournee", Table_Tournee.ALL_COLUMNS,
        "dateDebut IS NOT NULL AND dateFin IS NULL AND typeTournee = ? ", new String[]{String.valueOf(type)}, null, null, null);
        if(cursor.getCount() > 0){
            cursor.close();
            return true;
        }else{
            cursor.close();
            return false;
        }

    }

    // region Get opened tournee by types
    /**
     * Get opened tournee by types
     * @param pTypes types
     * @return The opened tournee by types
     */
    @Nullable
    public ClassTournee getOpenedGenericTourneeByTypes(int[] pTypes){

        // No ordering is given, so if several open tournees match, the one returned is whichever
        // row SQLite yields first.
        Cursor lCursor =
        database.query("tournee", Table_Tournee.ALL_COLUMNS,
            "dateDebut IS NOT NULL AND "
                + "dateFin IS NULL AND "
                + "estSupprime = 0  "
                + "AND " + StringUtility.sqlInClauseForIntColumn("typeTournee", pTypes),
            StringUtility.intArrayToStringArray(pTypes), null, null, null);
        ClassTournee lResult = null;
        if (lCursor.moveToFirst()){
            lResult = cursorToTournee(lCursor);
        }
        lCursor.close();
        return lResult;
    }
    // endregion

    // region Get first tournee of today by type/s
    /**
     * Get the first tournee of the given types for today
     * @param pTypes types
     * @return the first tournee of the given types for today
     */
    public ClassTournee getFirstGenericTounreeOfTodayByType(int[] pTypes) {
        ClassTournee result = null;
        String table = "tournee";
        String[] columns = Table_Tournee.ALL_COLUMNS;
        // This matches tournees whose planned start begins with today's date string. Ordering by
        // debutTheorique with a limit of 1 returns the earliest of them.
        String selection =
        "debutTheorique"
            + " like '"
            + DateUtility.getDateOnlyString(Calendar.getInstance().getTime())
            + "%'"
            + " and estSupprime = 0  "
            + "AND " + StringUtility.sqlInClauseForIntColumn("typeTournee", pTypes);
        String[] selectionArgs = StringUtility.intArrayToStringArray(pTypes);
        String orderBy = "debutTheorique";
        String limit = "1";
        Cursor lCursor = database.query(table, columns, selection,
            selectionArgs, null, null, orderBy, limit);
        if (lCursor.moveToFirst()) {
            result = cursorToTournee(lCursor);
        }
        lCursor.close();

        return result;

    }
    // endregion

    // region Get number of planning effectue by cleTournee

    /**
     * Count the number of planning effectue on tournee
     * @param pCleTournee cleTournee
     * @return number of planning effectue
     */
    public int getNumberOfPlanningEffectueByCleTournee(long pCleTournee)
    {
        // The inner join counts only plan_previ rows that have a planning row, meaning visits that
        // were actually recorded.
        String table = "plan_previ pp inner join "
            + "planning p on pp.ClePlanPrevi"
            + " = p.ClePlanPrevi";
        String[] columns = {" COUNT (*) AS nb"};
        String selection = "pp.CleTournee =?  AND "
            + "EstSupprime = 0 ";
        String[] selectionArgs = {String.valueOf(pCleTournee)};
        Cursor lCursor =
            database.query(table, columns, selection, selectionArgs, null, null, null);
        // If the count column cannot be found, the method falls through and returns 0.
        if (lCursor.moveToFirst())
        {
            int index = lCursor.getColumnIndex("nb");
            if(index >= 0) {
                int nb = lCursor.getInt(index);
                lCursor.close();
                return nb;
            }
        }
        lCursor.close();
        return 0;
    }

    // endregion

    /**
     * Close the tournee which is started by cle tournee
     * @param pCleTournee cle tournee to close
     * @param pCleSalarie cle salarie
     * @param pMode true: the plannings are closed at their planned time / false: at the current time
     * @param type type of tour close
     * @return number of update
     */
    public long closeGenericTourneeByCleTourneeAndType(long pCleTournee, String pCleSalarie, boolean pMode, int type) {
        // The tournee end time is taken when the method is entered, before any planning is closed.
        ContentValues args = new ContentValues();
        args.put("dateFin", DateUtility.getStringFromDate(new Date()));

        // Started plan_previ entries are read first, and their plannings are closed before the
        // tournee itself is marked as ended.
        ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
        planPreviDataSource.open();
        List<PlanPreviInfo> planPreviStartedList = planPreviDataSource
            .getPlanPreviInfoStartedByCleTournee(pCleTournee, pCleSalarie);
        planPreviDataSource.close();

        ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
        planningDataSource.open();
        for (PlanPreviInfo planPreviStarted : planPreviStartedList) {
            ClassPlanning planning = planningDataSource.getPlanningByPlanPrevi(planPreviStarted.getClePlanPrevi());
            String dateFinStr;
            if (pMode) {
                //Pour le type 6, on ferme le planning 1 minute après l'heure de début du planning
                if(type == ClassTournee.TYPE_REPAS){
                    GregorianCalendar datePlanning = planning.getGregorianDateDeb();
                    // The end string uses the pattern "yyyyMMdd HH:mm:ss" in DateUtility's time
                    // zone. The same pattern and zone are used in all three branches.
                    SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
                    formatDate.setTimeZone(DateUtility.getTimeZone());
                    // This adds one minute to the start.
                    datePlanning.add(Calendar.MINUTE, 1);
                    dateFinStr = formatDate.format(datePlanning.getTime());
                }else{
                    //Sinon, on ferme le planning à l'heure à laquelle est prévu le ClassPlanPrevi
                    GregorianCalendar datePP = planPreviStarted.getEndTimeCombined();
                    SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
                    formatDate.setTimeZone(DateUtility.getTimeZone());
                    dateFinStr = formatDate.format(datePP.getTime());
                }

            } else {
                //On ferme le planning à l'heure actuelle
                GregorianCalendar dateNow = new GregorianCalendar();
                SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
                formatDate.setTimeZone(DateUtility.getTimeZone());
                dateFinStr = formatDate.format(dateNow.getTime());
            }
            planningDataSource.declareEndOfIntervention(planning, "", pCleSalarie, null, null, null, dateFinStr, null, false, false);
        }
        planningDataSource.close();
        // The tournee row is updated only if it is started, not yet closed and of the given type;
        // otherwise this returns 0. The started plannings have already been closed by this point
        // either way.
        long nbUpdate =
        database.update("tournee", args,
            "cleTournee = ?"
                + " AND dateDebut IS NOT NULL"
                + " AND dateFin IS NULL"
                + " AND typeTournee = ? ",
                new String[]{Long.toString(pCleTournee), String.valueOf(type)});
        return nbUpdate;
    }

    /**
     * Reactivate a closed tournee
     * @param pCleTournee cleTournee to reopen
     * @param pTypes type table
     * @return nb the number of update
     */
    public long reOpenGenericTourneeByCleTourneeAndTypes(long pCleTournee, int[] pTypes) {
        ContentValues args = new ContentValues();
        args.putNull("dateFin");
        // Reopening only requires that the tournee was started. A tournee that is already open
        // also matches and is counted in the result.
        long nbUpdate = database.update("tournee", args,
        "dateDebut IS NOT NULL AND cleTournee = ? AND "
             + StringUtility.sqlInClauseForIntColumn("typeTournee", pTypes),
            StringUtility.concatenate(new String[]{Long.toString(pCleTournee)}, StringUtility.intArrayToStringArray(pTypes)));

        return nbUpdate;
    }

    // region Database management
    /**
     * Insert new tournee in database or update if it already exist
     * @param pTournee tournee to add
     * @return the row id of the inserted entry, or the number of updated rows
     */
    public long insertOrUpdate(ClassTournee pTournee) {
        ContentValues args = new ContentValues();
        args.put("cleTournee", pTournee.getCleTournee());
        args.put("cleSalarie", pTournee.getCleSalarie());
        args.put("code", pTournee.getCode());
        args.put("libelle", pTournee.getLibelle());
        args.put("debutTheorique", pTournee.getDebutTheoriqueDatabaseString());
        args.put("dureeTheorique", pTournee.getDureeTheorique());
        args.put("couleur", pTournee.getCouleurDatabaseString());
        args.put("estSupprime", pTournee.getEstSupprimeInt());
        args.put("idServer", pTournee.getIdServer());
        args.put("codeService", pTournee.getCodeService());
        args.put("typeTournee", pTournee.getTypeTournee());
        args.put("idSalarieServeur", pTournee.getIdSalarieServeur());
        // Real start and end dates are put only when set. An update through the fallback therefore
        // leaves existing dateDebut and dateFin values untouched when the object has none.
        if (pTournee.getDebutReel() != null) {
            args.put("dateDebut", DateUtility.getStringFromDate(pTournee.getDebutReel().getTime()));
        }
        if (pTournee.getFinReelle() != null) {
            args.put("dateFin", DateUtility.getStringFromDate(pTournee.getFinReelle().getTime()));
        }
        // With CONFLICT_IGNORE, a row that clashes with an existing one yields -1 instead of
        // throwing, and the code falls back to an update by cleTournee. The return value is
        // therefore either a row id or a count of updated rows.
        long id =
        database.insertWithOnConflict("tournee", null, args, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            return database.update("tournee", args,
                "cleTournee = ? ", new String[]{String.valueOf(pTournee.getCleTournee())});
        } else {
            return id;
        }
    }

    /**
     * Delete all tournees in database
     * @return true if at least one tournee was deleted
     */
    public boolean deleteAll() {
        return database.delete("tournee", null, null) > 0;
    }

    /**
     * Delete old tournees from database
     * @param nbMonthToKeep number of months to keep in database
     * @return the number of lines deleted
     */
    public int purgeTournees(int nbMonthToKeep) {
        // On reprend la date du jour
        GregorianCalendar dateDebutMin = new GregorianCalendar();

        // The time zone is set before the date arithmetic, so the cutoff string is expressed in
        // DateUtility's zone.
        dateDebutMin.setTimeZone(DateUtility.getTimeZone());

        // On ne supprime que ce qui est antérieur à 6 mois au minimum
        nbMonthToKeep = Math.max(nbMonthToKeep, MIN_TOURNEE_CONSERVATION);

        // With 6 months, everything whose real start is earlier than today minus six months at the
        // current time of day is deleted.
        dateDebutMin.add(Calendar.MONTH, -nbMonthToKeep);
        String dateDebutMinStr = DateUtility.getStringFromGregorianCalendar(dateDebutMin);
        String where = "dateDebut < ? ";
        String[] whereArgs = {dateDebutMinStr};
        // Rows with a NULL dateDebut never satisfy "<", so tournees that were never started are
        // kept.
        int nbRow = database.delete("tournee", where, whereArgs);
        return nbRow;
    }
    // endregion

    // region Tournee constructors
    /**
     * extract all column of specific row from database to specific tournee object
     * @param cursor cursor
     * @return new specified tournee
     */
    private ClassTournee cursorToTournee(Cursor cursor) {
        // A column that is absent from the cursor is skipped, and its field keeps the default from
        // ClassTournee. Queries on Table_Tournee.ALL_COLUMNS therefore leave the visit counts and
        // first/last visit dates unset.
        ClassTournee tournee = new ClassTournee();
        int idCleTournee = cursor.getColumnIndex("cleTournee");
        int idCleSalarie = cursor.getColumnIndex("cleSalarie");
        int idCode = cursor.getColumnIndex("code");
        int idLibelle = cursor.getColumnIndex("libelle");
        int idDebutTheorique = cursor.getColumnIndex("debutTheorique");
        int idDureeTheorique = cursor.getColumnIndex("dureeTheorique");
        int idCouleur = cursor.getColumnIndex("couleur");
        int idEstSupprime = cursor.getColumnIndex("estSupprime");
        int idNbVisites = cursor.getColumnIndex(PSEUDO_COLUMN_VISITES_PREVUES);
        int idNbVisitesEffectuees = cursor.getColumnIndex(PSEUDO_COLUMN_VISITES_EFFECTUEES);
        int idDateDebutReelle = cursor.getColumnIndex("dateDebut");
        int idDateFinReelle = cursor.getColumnIndex("dateFin");
        int idCodeService = cursor.getColumnIndex("codeService");
        int idIdServer = cursor.getColumnIndex("idServer");
        int idDebutPremiereVisite = cursor.getColumnIndex(PSEUDO_COLUMN_DEBUT_PREMIERE_VISITE);
        int idFinDerniereVisite = cursor.getColumnIndex(PSEUDO_COLUMN_FIN_DERNIERE_VISITE);
        int idTypeTournee = cursor.getColumnIndex("typeTournee");
        int idIdSalarieServeur = cursor.getColumnIndex("idSalarieServeur");

        // getColumnIndex returns -1 for unknown names, which is why each setter is guarded by ">=
        // 0".
        if(idCleTournee >= 0)
            tournee.setCleTournee(cursor.getLong(idCleTournee));
        if(idCleSalarie >= 0)
            tournee.setCleSalarie(cursor.getString(idCleSalarie));
        if(idCode >= 0)
            tournee.setCode(cursor.getString(idCode));
        if(idLibelle >= 0)
            tournee.setLibelle(cursor.getString(idLibelle));
        if(idDebutTheorique >= 0)
            tournee.setDebutTheorique(cursor.getString(idDebutTheorique));
        if(idDureeTheorique >= 0)
            tournee.setDureeTheorique(cursor.getInt(idDureeTheorique));
        if(idCouleur >= 0)
            tournee.setCouleurHexa(cursor.getString(idCouleur));
        if(idEstSupprime >= 0)
            tournee.setEstSupprime(cursor.getInt(idEstSupprime));
        if(idNbVisites >= 0)
            tournee.setTotalVisitesPrevues(cursor.getInt(idNbVisites));
        if(idNbVisitesEffectuees >= 0)
            tournee.setTotalVisitesEffecutees(cursor.getInt(idNbVisitesEffectuees));
        if(idDateDebutReelle >= 0)
            tournee.setDebutReel(cursor.getString(idDateDebutReelle));
        if(idDateFinReelle >= 0)
            tournee.setFinReelle(cursor.getString(idDateFinReelle));
        if(idIdServer >= 0)
            tournee.setIdServer(cursor.getInt(idIdServer));
        if(idCodeService >= 0)
            tournee.setCodeService(cursor.getString(idCodeService));
        if(idFinDerniereVisite >= 0)
            tournee.setFinDerniereVisite(cursor.getString(idFinDerniereVisite));
        if(idDebutPremiereVisite >= 0)
            tournee.setDebutPremiereVisite(cursor.getString(idDebutPremiereVisite));
        if(idTypeTournee >= 0)
            tournee.setTypeTournee(cursor.getInt(idTypeTournee));
        if(idIdSalarieServeur >= 0)
            tournee.setIdSalarieServeur(cursor.getLong(idIdSalarieServeur));
        return tournee;
    }
    // endregion

    /**
     * Reset the start date of a tournee of the given type
     * @param tourneeCle cle tournee
     * @param typeTourneeDistributeur type of tournee
     * @return number of update
     */
    public long resetTourneeStartWithType(long tourneeCle, int typeTourneeDistributeur) {
        ContentValues args = new ContentValues();
        // Clearing dateDebut lets startGenericTournee set it again. dateFin is not changed here.
        args.putNull("dateDebut");
        long nbUpdate =
            database.update("tournee", args, "cleTournee = ? AND typeTournee =  ?",
                new String[]{Long.toString(tourneeCle), String.valueOf(typeTourneeDistributeur)});

        return nbUpdate;
    }
}
