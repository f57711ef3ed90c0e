/*
 * Stores and reads recorded interventions (rows of the planning table) and their complement values
 * (complementPlanningAs) in the SQLite database that open() takes from DatabaseManager; the query
 * methods need open() first and close() afterwards. The declare… methods build a ClassPlanning and
 * give it a ClePlanPlanningAppliExt key from generateClePlanPlanningAppliExt. They write it
 * through insertAndUpload or update, queuing an upload entry, then may add linked intervacation or
 * trajet rows, predicted complement values, and pre-checked acts and tasks. Reads go through
 * cursorToPlanning and cursorToComplementPlanningAs, which skip absent columns so joined queries
 * can reuse them. Dates are written here as fixed-width text in the form yyyyMMdd HH:mm:ss, which
 * is why LIKE prefixes, text comparisons and substr-based arithmetic work on them.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtabex.etchetag.ServicesAndReceivers.AlerteFinPlanningService;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;
import com.obtabex.etchetag.ServicesAndReceivers.LocationService;
import com.obtabex.etchetag.Utils.DateUtility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ClassPlanningDataSource {
    private static final String LOG_TAG = ClassPlanningDataSource.class.getSimpleName();
    /**
     * Upper bound on the loop in refreshPlanningFusion: at most 10 consecutive merged plannings
     * are switched in one call, even if the data would keep yielding a next merged plan.
     */
    private static final int MAX_PLANNING_FUSION = 10;
    private static final int MIN_PLANNING_CONSERVATION = 3;
    /**
     * Aliases given to joined usager, list-label and complement-type columns so cursorToPlanning
     * and cursorToComplementPlanningAs can find them by name next to the aliased table columns.
     */
    private static final String PSEUDO_COLUMN_NOM_USAGER = "nomUsager";
    private static final String PSEUDO_COLUMN_PRENOM_USAGER = "prenomUsager";
    private static final String PSEUDO_COLUMN_LISTE_LIBELLE = "libelleListe";
    private static final String PSEUDO_COLUMN_TYPE_COMPLEMENT = "typeComplement";
    /**
     * Monthly totals returned by getStatByUsager: nbPlanning counts the finished plannings found
     * and totalDuration sums their lengths in whole minutes; both stay 0 when the inputs are
     * rejected.
     */
    public static final class PlanningStat {
        public int nbPlanning = 0;
        public long totalDuration = 0;
    }


    /**
     * Largest gap, 43 200 seconds, between the end of one planning and the start of the next for
     * which the manage… methods consider an intervacation; a longer gap, or a start with no
     * previous planning, leads to a trajet instead.
     */
    private static final long MAX_INTERVACATION_DURATION_IN_SECONDS = 60 * 60 * 12; //12h

    // Database fields
    private SQLiteDatabase database;


    /**
     * Sets the database handle that the query methods below use; calling them before open() leaves
     * it null.
     */
    public void open() throws SQLException {

        database = DatabaseManager.getInstance().openDatabase();
    }

    public void close() {
        // Releases through the DatabaseManager rather than closing the handle directly, so each
        // open() should be matched by one close().
        DatabaseManager.getInstance().closeDatabase();

    }

    /**
     * Changes only the commentaire_operationnel column of the row with the given key and returns
     * the number of rows touched, 0 for an unknown key; unlike update() it neither sets Maj to 1
     * nor queues an upload.
     */
    public int setCommentaireOperationnel(String clePlanPlanningAppliExt, String newCommentaire){
        ContentValues args = new ContentValues();

        args.put("commentaire_operationnel", newCommentaire);
        return database.update("planning", args, "ClePlanPlanningAppliExt = ?", new String[] { clePlanPlanningAppliExt });
    }



    /**
     * Finds the recorded planning created from a planprevi; the declare… methods use a non-null
     * result to refuse starting the same planprevi twice. When several rows share the key, the
     * first row SQLite returns is used.
     */
    public ClassPlanning getPlanningByPlanPrevi(long clePlanPrevi){
        Cursor cursor = database.query("planning", Table_Planning.ALL_COLUMNS, "ClePlanPrevi = ? ", new String[] { Long.toString(clePlanPrevi), }, null, null, null);
        cursor.moveToFirst();
        ClassPlanning planning = null;
        if (!cursor.isAfterLast()) {
            planning = cursorToPlanning(cursor);
        }
        cursor.close();
        return planning;
    }

    /**
     * Lookup by the application-side key, which update() treats as the row's identity; a null key
     * returns null before any query. Also used right after key generation to detect a collision.
     */
    public ClassPlanning getPlanningByClePlanningAppliExt(@Nullable String clePlanningAppliExt ){
        if( clePlanningAppliExt == null) return null;
        Cursor cursor = database.query("planning", Table_Planning.ALL_COLUMNS, "ClePlanPlanningAppliExt = ? ", new String[] { clePlanningAppliExt, }, null, null, null);
        cursor.moveToFirst();
        ClassPlanning planning = null;
        if (!cursor.isAfterLast()) {
            planning = cursorToPlanning(cursor);
        }
        cursor.close();
        return planning;
    }

    /**
     * Counts the usager's finished plannings whose DateDeb starts with the month as yyyyMM and
     * sums their durations. Each duration is floored to minutes separately and negative spans
     * count 0: 90 500 ms adds 1 minute, so two such rows give 2 rather than 3. A null month or a
     * missing or non-positive usager id returns an empty stat without querying.
     */
    public PlanningStat getStatByUsager(Long idUsagerServeur, GregorianCalendar month){
        PlanningStat stat = new PlanningStat();
        if( month == null || idUsagerServeur == null || idUsagerServeur <= 0) return stat;

        // The month prefix is formatted in DateUtility's time zone, the same zone the declare
        // methods use for DateDeb text, and LIKE 'yyyyMM%' then selects the whole month because
        // DateDeb begins with year and month.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
        sdf.setTimeZone( DateUtility.getTimeZone() );
        String monthStr = sdf.format(month.getTime());

        String table = "planning";
        String[] columns = Table_Planning.ALL_COLUMNS;
        // "DateFin not null" keeps only ended plannings, since open ones have no duration to add.
        String selection = "idUsagerServeur =  ?  AND DateFin not null  AND DateDeb LIKE ?";

        String[] selectionArgs = { idUsagerServeur.toString(), monthStr + "%" };
        String orderBy= "id DESC";
        Cursor cursor = database.query(table, columns, selection,selectionArgs , null, null, orderBy);
        cursor.moveToFirst();
        int nbVisites = 0;
        long totalDuration = 0;
        while (!cursor.isAfterLast()) {
            nbVisites++;
            ClassPlanning planning = cursorToPlanning(cursor);
            GregorianCalendar dateDebut = planning.getGregorianDateDeb();
            GregorianCalendar dateFin = planning.getGregorianDateFin();
            long durationMillis = 0;
            // A missing start or end date leaves the duration at 0, but the row still counts
            // toward nbPlanning.
            if( dateDebut != null && dateFin != null ) {
                durationMillis = Math.max( 0, dateFin.getTimeInMillis() - dateDebut.getTimeInMillis() );
            }
            totalDuration += (durationMillis / (60 * 1000 ) ) ;
            cursor.moveToNext();
        }
        cursor.close();
        stat.nbPlanning = nbVisites;
        stat.totalDuration = totalDuration;
        return stat;
    }



    /**
     * Inserting or updating a planning identified by its ClePlanPlanningAppliExt
     * @param planning
     * @return the local id
     */
    public long insertOrUpdate( ClassPlanning planning ) {
        // Returns -1 without touching the database for a null planning or a null key. Otherwise
        // the key decides: a new key inserts and stores the new row id in the planning, an
        // existing key copies the stored id into the planning and rewrites the columns update()
        // handles. No upload entry is queued here, unlike insertAndUpload.
        if( planning == null ) return -1;
        if( planning.getClePlanPlanningAppliExt() == null) return -1;
        ClassPlanning planningExistant = getPlanningByClePlanningAppliExt(planning.getClePlanPlanningAppliExt() );
        long idPlanning;
        if ( planningExistant == null  ) {
            idPlanning = insert(planning);
            planning.setId(idPlanning);
            Log.v("etchetag", LOG_TAG + " / insertOrUpdateByClePlanningAppliExt : ajout planningRealisees");
        } else {
            idPlanning = planningExistant.getId();
            planning.setId( idPlanning );
            update(planning);
            Log.v("etchetag", LOG_TAG + " / insertOrUpdateByClePlanningAppliExt : update planningRealisees");
        }
        return idPlanning;
    }

    /**
     * Insert new planning
     * @param planning
     * @return
     */

    private long insert( ClassPlanning planning ) {
        // Writes the row with Maj set to 1. A negative ClePlanPrevi is stored as NULL, and
        // cursorToPlanning turns NULL back into -1, so the unplanned marker survives a round trip.
        // Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails.
        ContentValues args = new ContentValues();
        args.put("ClePlanPlanningAppliExt", planning.getClePlanPlanningAppliExt());
        args.put("DateDeb", planning.getDateDeb() );
        args.put("DateFin", planning.getDateFin() );
        if( planning.getClePlanPrevi() < 0 ){
            args.putNull("ClePlanPrevi" );
        } else {
            args.put("ClePlanPrevi", planning.getClePlanPrevi() );
        }
        args.put("CleUsager", planning.getCleUsager() );
        args.put("CleSalarie",  planning.getCleSalarie()  );
        args.put("Maj", 1);
        args.put("Uid", planning.getUid()  );
        args.put("UidFin", planning.getUidFin());
        args.put("NomScanne", planning.getNomScanne() );
        args.put("PrenomScanne", planning.getPrenomScanne() );
        args.put("signature_path", planning.getSignatureStartPath());
        args.put("signature_end_path", planning.getSignatureEndPath());
        args.put("exception_start_option", planning.getExceptionStartOptionNumber() );
        args.put("exception_end_option", planning.getExceptionEndOptionNumber() );
        args.put("exception_start_libelle", planning.getExceptionStartLibelle());
        args.put("exception_end_libelle", planning.getExceptionEndLibelle());
        args.put("commentaire_start", planning.getCommentaireDebut());
        args.put("commentaire_end", planning.getCommentaireFin());
        args.put("commentaire_operationnel", planning.getCommentaireOperationnel());
        args.put("autocorrection_usager_debut", planning.getAutocorrectionUsagerDebut());
        args.put("autocorrection_usager_fin", planning.getAutocorrectionUsagerFin());
        args.put("merged", planning.getMergedInt());
        args.put("automerge", planning.getAutoMergedInt());
        args.put("automatically_started", planning.getAutomaticallyStartedInt());
        args.put("automatically_ended", planning.getAutomaticallyEndedInt());
        args.put("typePlanning", planning.getTypePlanning() );
        // Absent activity, linked keys and usager server id are written explicitly as NULL so
        // readers can test them with IS NULL.
        if(planning.getIdActivite() == null ){
            args.putNull("idActivite");
        } else {
            args.put("idActivite", planning.getIdActivite() );
        }

        if( planning.getLinkedClePlanningNext() != null  ) {
            args.put("linkedClePlanningNext", planning.getLinkedClePlanningNext());
        } else {
            args.putNull("linkedClePlanningNext");
        }
        if( planning.getLinkedClePlanningPrevious() != null ) {
            args.put("linkedClePlanningPrevious", planning.getLinkedClePlanningPrevious());
        } else {
            args.putNull("linkedClePlanningPrevious");
        }
        if(planning.getIdUsagerServeur() != null  ) {
            args.put("idUsagerServeur", planning.getIdUsagerServeur() );
        } else {
            args.putNull("idUsagerServeur");
        }
        args.put("idSalarieServeur", planning.getIdSalarieServeur() );

        return database.insert("planning", null, args);
    }

    /**
     * Inserts and, only when SQLite returned a positive row id, stores it in the planning before
     * calling getClassUpload() and queuing that record. A failed insert returns -1 and queues
     * nothing.
     */
    private long insertAndUpload( @NonNull ClassPlanning planning ){
       long newId =  insert( planning );
       if ( newId > 0 ){
           planning.setId( newId );
           ClassUploadDataSource uploadDataSource = new ClassUploadDataSource() ;
           uploadDataSource.open();
           uploadDataSource.add( planning.getClassUpload() );
           uploadDataSource.close();
       }
       return newId;
    }

    /**
     * Update information of an existing planning
     * @param planning
     * @return
     */
    private int update( ClassPlanning planning ) {
        // Rewrites the row whose ClePlanPlanningAppliExt equals the planning's key, not the row
        // matching its id, and sets Maj back to 1 on each call; the key column itself is not part
        // of the values. Returns the number of rows updated, which callers test against 0 before
        // queuing an upload. Unlike insert(), a null idSalarieServeur is written as NULL
        // explicitly.
        ContentValues values = new ContentValues();
        values.put("DateDeb", planning.getDateDeb() );
        values.put("DateFin",  planning.getDateFin() );
        if( planning.getClePlanPrevi() < 0 ){
            values.putNull("ClePlanPrevi" );
        } else {
            values.put("ClePlanPrevi", planning.getClePlanPrevi() );
        }
        values.put("CleUsager", planning.getCleUsager() );
        values.put("CleSalarie",  planning.getCleSalarie()  );
        values.put("Maj", 1);
        values.put("Uid",  planning.getUid() );
        values.put("UidFin", planning.getUidFin() );
        values.put("NomScanne", planning.getNomScanne() );
        values.put("PrenomScanne", planning.getPrenomScanne() );
        values.put("signature_path", planning.getSignatureStartPath());
        values.put("signature_end_path",  planning.getSignatureEndPath() );
        values.put("exception_start_option",  planning.getExceptionStartOptionNumber() );
        values.put("exception_end_option",  planning.getExceptionEndOptionNumber() );
        values.put("exception_start_libelle", planning.getExceptionStartLibelle());
        values.put("exception_end_libelle", planning.getExceptionEndLibelle());
        values.put("commentaire_start", planning.getCommentaireDebut());
        values.put("commentaire_end", planning.getCommentaireFin());
        values.put("commentaire_operationnel", planning.getCommentaireOperationnel());
        values.put("autocorrection_usager_debut", planning.getAutocorrectionUsagerDebut());
        values.put("autocorrection_usager_fin", planning.getAutocorrectionUsagerFin());
        values.put("merged", planning.getMergedInt());
        values.put("automerge" , planning.getAutoMergedInt());
        values.put("automatically_started", planning.getAutomaticallyStartedInt());
        values.put("automatically_ended", planning.getAutomaticallyEndedInt());
        values.put("cloture_automatique", planning.getClotureAutomatiqueInt());
        values.put("typePlanning", planning.getTypePlanning());
        values.put("cloture_automatique", planning.getClotureAutomatiqueInt());

        if(planning.getIdActivite() == null ){
            values.putNull("idActivite");
        } else {
            values.put("idActivite", planning.getIdActivite() );
        }
        if( planning.getLinkedClePlanningNext() != null  ) {
            values.put("linkedClePlanningNext", planning.getLinkedClePlanningNext());
        } else {
            values.putNull("linkedClePlanningNext");
        }
        if( planning.getLinkedClePlanningPrevious() != null ) {
            values.put("linkedClePlanningPrevious", planning.getLinkedClePlanningPrevious());
        } else {
            values.putNull("linkedClePlanningPrevious");
        }
        if(planning.getIdUsagerServeur() != null  ) {
            values.put("idUsagerServeur", planning.getIdUsagerServeur() );
        } else {
            values.putNull("idUsagerServeur");
        }
        if(planning.getIdSalarieServeur() != null  ) {
            values.put("idSalarieServeur", planning.getIdSalarieServeur() );
        } else {
            values.putNull("idSalarieServeur");
        }


        String table = "planning";
        String whereClause = "ClePlanPlanningAppliExt = ?";
        String[] whereArgs = { planning.getClePlanPlanningAppliExt() };

        return database.update(table, values, whereClause, whereArgs);
    }

    /**
     * Getting by local id
     * @return
     */
    public ClassPlanning getPlanning( long id){
        // Looks up by local row id; returns null when no row has that id.
        Cursor cursor = database.query("planning", Table_Planning.ALL_COLUMNS, "id = " + id, null, null, null, null);
        cursor.moveToFirst();
        ClassPlanning planning = null;
        if (!cursor.isAfterLast()) {
            planning = cursorToPlanning(cursor);
        }
        cursor.close();
        return planning;
    }

    /**
     * Picks the planning with the greatest DateDeb text, across all employees, which is the latest
     * start because the fixed-width yyyyMMdd form sorts like time. Declarations call it just
     * before inserting, so it yields the previous planning used to decide on an intervacation or
     * trajet. Returns null on an empty table.
     */
    @Nullable
    public ClassPlanning getLastPlanning(){
        String orderBy;
        String limit;
        orderBy= "DateDeb DESC";
        limit="1";
        Cursor cursor = database.query("planning", Table_Planning.ALL_COLUMNS, null, null, null, null, orderBy, limit);
        cursor.moveToFirst();
        ClassPlanning planning = null;
        if (!cursor.isAfterLast()) {
            planning = cursorToPlanning(cursor);
        }
        cursor.close();
        return planning;
    }

    /**
     * Newest open planning (no DateFin) of the employee, chosen by highest local id rather than by
     * date; refreshPlanningFusion treats it as the current merged intervention.
     */
    private ClassPlanning getLastPlanningEnCoursForCleSalarie( @NonNull String cleSalarie ){
        String table = "planning";
        String[] columns = Table_Planning.ALL_COLUMNS;
        String selection = "DateFin IS NULL AND CleSalarie = ?" ;
        String[] selectionArgs = { cleSalarie };
        String orderBy= "id DESC";
        Cursor cursor = database.query(table, columns, selection,selectionArgs , null, null, orderBy);
        cursor.moveToFirst();
        ClassPlanning planning = null;
        if (!cursor.isAfterLast()) {
            planning = cursorToPlanning(cursor);
        }
        cursor.close();
        return planning;
    }

    /**
     * Newest open planning for both the employee and the usager's server id; a null or
     * non-positive id or a null employee key returns null even though the parameters are annotated
     * non-null.
     */
    public ClassPlanning getPlanningEnCoursForIdUsagerServeur( @NonNull Long idUsagerServeur, @NonNull String cleSalarie ){
        if( idUsagerServeur == null || idUsagerServeur <= 0 ) return null;
        if( cleSalarie == null ) return null;
        String table = "planning";
        String[] columns = Table_Planning.ALL_COLUMNS;
        String selection = "DateFin IS NULL  AND CleSalarie = ?  AND idUsagerServeur = ? ";

        String[] selectionArgs = { cleSalarie, idUsagerServeur.toString() };

        String orderBy= "id DESC";
        Cursor cursor = database.query(table, columns, selection,selectionArgs , null, null, orderBy);
        cursor.moveToFirst();
        ClassPlanning planning = null;
        if (!cursor.isAfterLast()) {
            planning = cursorToPlanning(cursor);
        }
        cursor.close();
        return planning;
    }

    /**
     * Get list of all signatures paths to be purged
     * @return
     */

    public List<String> getAllSignaturesPathsToPurge() {

        // Collects the paths from both signature columns; UNION also removes duplicate paths. No
        // date filter is applied, so each non-null path in the table is returned. An empty result
        // gives an empty list because the do-while runs only when getCount() is positive.
        List<String> lListPlanning = new ArrayList<>();

        Cursor lCursor = database.rawQuery(
                "select signature_path AS path from planning where signature_path is not null"
                + " UNION "
                + "select signature_end_path AS path from planning where signature_end_path is not null",
                null
        );
        if (lCursor.getCount() > 0) {
            lCursor.moveToFirst();
            do {
                lListPlanning.add(lCursor.getString(lCursor.getColumnIndex("path")));
            } while (lCursor.moveToNext());
        }
        lCursor.close();
        return (lListPlanning);
    }


    /**
     * Plannings started on the given day with typePlanning 0 or 4, ordered by start time. The LEFT
     * JOIN keeps plannings without a matching usager, whose name pseudo columns are then NULL, and
     * each planning column is aliased to its bare name so cursorToPlanning finds it as in a plain
     * query.
     */
    @NonNull
    public List<ClassPlanning> getPlanningListForDate(@NonNull GregorianCalendar date ) {
        List<ClassPlanning> listPlanning = new ArrayList<>();
        ClassPlanning planning;

        if( date == null ) {
            return listPlanning;
        }
        String table  = "planning p LEFT JOIN usager u ON( p.idUsagerServeur = u.idUsagerServeur)";
        List<String> columnsArray = new ArrayList<>();
        for (String colName:  Table_Planning.ALL_COLUMNS) {
            columnsArray.add("p."+colName+" as "+colName);
        }
        columnsArray.add("u.Nom as "+PSEUDO_COLUMN_NOM_USAGER);
        columnsArray.add("u.Prenom as "+PSEUDO_COLUMN_PRENOM_USAGER);

        String[] columns = columnsArray.toArray(new String[columnsArray.size()]);

        String selection =  "p.DateDeb like ?  AND p.typePlanning in (0, 4)";

        // The day is formatted yyyyMMdd and used as a LIKE prefix, matching each DateDeb text of
        // that day whatever its time.
        String dateStr = DateUtility.getStringFromGregorianCalendarAndFormat(date, "yyyyMMdd");

        String[] selectionArgs = { dateStr + "%"  };
        String orderBy= "p.DateDeb ASC";
        Cursor lCursor = database.query(table, columns, selection, selectionArgs  , null, null,  orderBy);
        lCursor.moveToFirst();

        while (!lCursor.isAfterLast()) {
            planning = cursorToPlanning(lCursor);
            Log.e("getClePlanning==", ""+planning.getClePlanPrevi());
            listPlanning.add(planning);
            lCursor.moveToNext();
        }
        lCursor.close();
        return listPlanning;
    }

    /**
     * Same join and day filter as getPlanningListForDate, but restricted to planned plannings
     * (ClePlanPrevi > 0) and widened to types 0, 4, 11 and 6.
     */
    @NonNull
    public List<ClassPlanning> getPlanningListForDatePlanPrevi(@NonNull GregorianCalendar date ) {
        List<ClassPlanning> listPlanning = new ArrayList<>();
        ClassPlanning planning;
        if( date == null ) {
            return listPlanning;
        }
        String table  = "planning p LEFT JOIN usager u ON( p.idUsagerServeur = u.idUsagerServeur)";
        List<String> columnsArray = new ArrayList<>();
        for (String colName:  Table_Planning.ALL_COLUMNS) {
            columnsArray.add("p."+colName+" as "+colName);
        }
        columnsArray.add("u.Nom as "+PSEUDO_COLUMN_NOM_USAGER);
        columnsArray.add("u.Prenom as "+PSEUDO_COLUMN_PRENOM_USAGER);

        String[] columns = columnsArray.toArray(new String[columnsArray.size()]);

        String selection = "p.ClePlanPrevi > 0 AND p.DateDeb like ?  AND p.typePlanning in (0, 4,11,6)";

        String dateStr = DateUtility.getStringFromGregorianCalendarAndFormat(date, "yyyyMMdd");

        String[] selectionArgs = { dateStr + "%"  };
        String orderBy= "p.DateDeb ASC";
        Cursor lCursor = database.query(table, columns, selection, selectionArgs  , null, null,  orderBy);
        lCursor.moveToFirst();

        while (!lCursor.isAfterLast()) {
            planning = cursorToPlanning(lCursor);
            listPlanning.add(planning);
            lCursor.moveToNext();
        }
        lCursor.close();
        return listPlanning;
    }

    /**
     * Newest open planning of any employee, chosen by highest id; null when every planning has an
     * end.
     */
    @Nullable
    public ClassPlanning getLastPlanningEnCours(){
        String table = "planning";
        String[] columns = Table_Planning.ALL_COLUMNS;
        String selection = "DateFin IS NULL";
        String orderBy= "id DESC";
        Cursor cursor = database.query(table, columns, selection,null , null, null, orderBy);
        cursor.moveToFirst();
        ClassPlanning planning = null;
        if (!cursor.isAfterLast()) {
            planning = cursorToPlanning(cursor);
        }
        cursor.close();
        return planning;
    }

    /**
     * Empties both the planning table and complementPlanningAs in two separate statements with no
     * transaction around them.
     */
    public void deleteAll(){
        database.delete("planning", null, null);
        database.delete("complementPlanningAs", null, null);
    }

    /**
     * Deletes plannings whose DateDeb text sorts before now minus nbMonthToKeep months in
     * DateUtility's time zone, and returns the count. With 3 months kept, plannings started more
     * than three calendar months ago go. complementPlanningAs rows of removed plannings stay until
     * purgeComplementPlanningAs deletes orphans.
     */
    public int purgePlanning(int nbMonthToKeep) {
        GregorianCalendar dateDebutMin = new GregorianCalendar();
        dateDebutMin.setTimeZone( DateUtility.getTimeZone() );
        dateDebutMin.add(Calendar.MONTH, -nbMonthToKeep );
        String dateDebutMinStr = DateUtility.getStringFromGregorianCalendar(dateDebutMin);
        String where = "DateDeb < ? ";
        String[] whereArgs = { dateDebutMinStr };
        return database.delete("planning", where, whereArgs );
    }

    /**
     * Today's open planning for the employee that was started with the given tag uid, newest
     * first. Today is a yyyyMMdd prefix in DateUtility's time zone, so an open planning started
     * the day before is not found. A null uid returns null.
     */
    @Nullable
    public  ClassPlanning getLastPlanningStartedWithUID(@NonNull String UID, @NonNull String cleSalarie) {
        if( UID == null ) return null;
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone( DateUtility.getTimeZone() );
        Date now = new Date();
        String nowStr = format.format(now);

        String selection = "DateDeb LIKE ?  AND DateFin IS NULL  AND CleSalarie = ?  AND Uid = ?";
        String orderBy= "id DESC";
        Cursor cursor = database.query("planning", Table_Planning.ALL_COLUMNS, selection, new String[] { nowStr+"%", cleSalarie, UID }, null, null, orderBy );
        cursor.moveToFirst();
        ClassPlanning Planning = null;
        if (!cursor.isAfterLast()) {
            Planning = cursorToPlanning(cursor);
        }
        cursor.close();
        return Planning;
    }

    /**
     * Maps the current cursor row to a ClassPlanning. Every column is looked up by name and copied
     * only when present, since getColumnIndex gives -1 otherwise, so one mapper serves plain
     * queries, joins with name pseudo columns and partial selections; absent fields keep
     * ClassPlanning defaults. It also opens and closes a ClassFicheMissionNatureAideDataSource
     * once per row to load the task list.
     */
    private ClassPlanning cursorToPlanning(Cursor cursor) {
        ClassPlanning planning = new ClassPlanning();
        int idId = cursor.getColumnIndex("id");
        int idClePlanPlanningAppliExt = cursor.getColumnIndex("ClePlanPlanningAppliExt");
        int idDateDeb = cursor.getColumnIndex("DateDeb" );
        int idDateFin = cursor.getColumnIndex("DateFin" );
        int idClePlanPrevi = cursor.getColumnIndex("ClePlanPrevi" );
        int idCleUsager = cursor.getColumnIndex("CleUsager" );
        int idCleSalarie = cursor.getColumnIndex("CleSalarie");
        int idUid = cursor.getColumnIndex("Uid" );
        int idUidFin  = cursor.getColumnIndex("UidFin" );
        int idNomScanne = cursor.getColumnIndex("NomScanne");
        int idPrenomScanne = cursor.getColumnIndex("PrenomScanne");
        int idKmTrajetArrivee = cursor.getColumnIndex("km_trajet_arrivee" );
        int idKmTrajet = cursor.getColumnIndex("km_trajet" );
        int idKmTrajetDepart = cursor.getColumnIndex("km_trajet_depart" );
        int idSignatureStartPath = cursor.getColumnIndex("signature_path");
        int idSignatureEndPath = cursor.getColumnIndex("signature_end_path");
        int idExceptionEndOptionNumber = cursor.getColumnIndex("exception_end_option");
        int idExceptionStartOptionNumber = cursor.getColumnIndex("exception_start_option");
        int idCommentaireDebut = cursor.getColumnIndex("commentaire_start");
        int idCommentaireFin = cursor.getColumnIndex("commentaire_end");
        int idCommentaireOperationnel = cursor.getColumnIndex("commentaire_operationnel");
        int idTempsComplementaire = cursor.getColumnIndex("tps_complementaire");
        int idClotureAutomatique = cursor.getColumnIndex("cloture_automatique");
        int idExceptionStartLibelle = cursor.getColumnIndex("exception_start_libelle");
        int idExceptionEndLibelle = cursor.getColumnIndex("exception_end_libelle");
        int idAutocorrectionUsagerDebut = cursor.getColumnIndex("autocorrection_usager_debut");
        int idAutocorrectionUsagerFin = cursor.getColumnIndex("autocorrection_usager_fin");
        int idMerged = cursor.getColumnIndex("merged");
        int idAutoMerge = cursor.getColumnIndex("automerge");
        int idAutomaticallyStarted = cursor.getColumnIndex("automatically_started");
        int idAutomaticallyEnded = cursor.getColumnIndex("automatically_ended");

        int idTypePlanning = cursor.getColumnIndex("typePlanning");
        int idLinkedPlanningNext  = cursor.getColumnIndex("linkedClePlanningNext");
        int idLinkedPlanningPrevious = cursor.getColumnIndex("linkedClePlanningPrevious");
        int idIdActivite = cursor.getColumnIndex("idActivite" );
        int idIdUsagerServeur = cursor.getColumnIndex("idUsagerServeur" );
        int idIdSalarieServeur = cursor.getColumnIndex("idSalarieServeur" );

        int idNomUsager = cursor.getColumnIndex(PSEUDO_COLUMN_NOM_USAGER);
        int idPrenomUsager = cursor.getColumnIndex(PSEUDO_COLUMN_PRENOM_USAGER);

        if( idId >= 0 ) planning.setId(cursor.getInt(idId));
        if( idClePlanPlanningAppliExt >= 0 ) planning.setClePlanPlanningAppliExt(cursor.getString(idClePlanPlanningAppliExt));
        if( idDateDeb >= 0 ) planning.setDateDeb(cursor.getString(idDateDeb));
        if( idDateFin >= 0 ) planning.setDateFin(cursor.getString(idDateFin));
        // NULL ClePlanPrevi becomes -1, the marker the rest of this class tests with "< 0" or ">
        // 0"; insert() and update() turn it back into NULL.
        if( idClePlanPrevi >= 0 ) {
            if( cursor.isNull( idClePlanPrevi ) ) {
                planning.setClePlanPrevi(-1);
            } else {
                planning.setClePlanPrevi(cursor.getInt(idClePlanPrevi));
            }

        }
        if( idCleUsager >= 0 ) planning.setCleUsager(cursor.getString(idCleUsager));
        if( idCleSalarie >= 0 ) planning.setCleSalarie(cursor.getString(idCleSalarie));
        if( idUid >= 0 ) planning.setUid(cursor.getString(idUid));
        if( idUidFin >= 0 ) planning.setUidFin(cursor.getString(idUidFin));
        if( idNomScanne >= 0 ) planning.setNomScanne(cursor.getString(idNomScanne));
        if( idPrenomScanne >= 0 ) planning.setPrenomScanne(cursor.getString(idPrenomScanne));
        if( idKmTrajetArrivee >= 0 ) planning.setKmTrajetArrivee(cursor.getDouble(idKmTrajetArrivee));
        if( idKmTrajet >= 0 ) planning.setKmTrajet(cursor.getDouble(idKmTrajet));
        if( idKmTrajetDepart >= 0 ) planning.setKmTrajetDepart(cursor.getDouble(idKmTrajetDepart));
        if( idSignatureStartPath >= 0 ) planning.setSignatureStartPath(cursor.getString(idSignatureStartPath));
        if( idSignatureEndPath >= 0 ) planning.setSignatureEndPath(cursor.getString(idSignatureEndPath));
        if( idExceptionEndOptionNumber >= 0 ) planning.setExceptionEndOptionNumber(cursor.getInt(idExceptionEndOptionNumber));
        if( idExceptionStartOptionNumber >= 0 ) planning.setExceptionStartOptionNumber(cursor.getInt(idExceptionStartOptionNumber));
        if( idCommentaireDebut >= 0 ) planning.setCommentaireDebut(cursor.getString(idCommentaireDebut));
        if( idCommentaireFin >= 0 ) planning.setCommentaireFin(cursor.getString(idCommentaireFin));
        if( idCommentaireOperationnel >= 0 ) planning.setCommentaireOperationnel(cursor.getString(idCommentaireOperationnel));
        if( idClotureAutomatique >= 0 ) planning.setClotureAutomatique(cursor.getInt(idClotureAutomatique));
        if( idTempsComplementaire >= 0 ) planning.setTpsComplementaire(cursor.getInt(idTempsComplementaire));
        if( idExceptionStartLibelle >= 0 ) planning.setExceptionStartLibelle(cursor.getString(idExceptionStartLibelle));
        if( idExceptionEndLibelle >= 0 ) planning.setExceptionEndLibelle(cursor.getString(idExceptionEndLibelle));
        if( idAutocorrectionUsagerDebut >= 0 ) planning.setAutocorrectionUsagerDebut(cursor.getInt(idAutocorrectionUsagerDebut));
        if( idAutocorrectionUsagerFin >= 0 ) planning.setAutocorrectionUsagerFin(cursor.getInt(idAutocorrectionUsagerFin));
        if( idMerged >= 0 ) planning.setMerged(cursor.getInt(idMerged));
        if( idAutoMerge >= 0 ) planning.setAutoMerge(cursor.getInt(idAutoMerge));
        if( idAutomaticallyStarted >= 0 ) planning.setAutomaticallyStarted(cursor.getInt(idAutomaticallyStarted));
        if( idAutomaticallyEnded >= 0 ) planning.setAutomaticallyEnded(cursor.getInt(idAutomaticallyEnded));

        if( idTypePlanning >= 0 ) planning.setTypePlanning(cursor.getInt(idTypePlanning));
        if( idLinkedPlanningNext >= 0 ) planning.setLinkedClePlanningNext(cursor.getString(idLinkedPlanningNext));
        if( idLinkedPlanningPrevious >= 0 ) planning.setLinkedClePlanningPrevious(cursor.getString(idLinkedPlanningPrevious));

        if( idNomUsager >= 0 ) planning.setNomUsager(cursor.getString(idNomUsager));
        if( idPrenomUsager >= 0 ) planning.setPrenomUsager(cursor.getString(idPrenomUsager));


        if( idIdActivite >= 0 ) planning.setIdActivite(cursor.getLong(idIdActivite));
        if( idIdUsagerServeur >= 0 ) planning.setIdUsagerServeur(cursor.getLong(idIdUsagerServeur));
        if( idIdSalarieServeur >= 0 ) planning.setIdSalarieServeur(cursor.getLong(idIdSalarieServeur));

        // The task list is keyed by ClePlanPlanningAppliExt, so a cursor without that column
        // passes a null key to getTachesForPlanning.
        ClassFicheMissionNatureAideDataSource natureAideDs = new ClassFicheMissionNatureAideDataSource();
        natureAideDs.open();
        planning.listTache = natureAideDs.getTachesForPlanning(planning.getClePlanPlanningAppliExt());
        natureAideDs.close();

        return planning;
    }



    // cumul des plannings de la semaine, du lundi au dimanche
    public int getPlanningCumulForWeek(GregorianCalendar calendar, boolean countTrajet){

        // Clones the input so the caller's calendar is not moved, then sums the minutes of
        // qualifying plannings from Monday 00:00:00 to Sunday 23:59:59; which Monday and Sunday
        // are picked follows the calendar's week settings.
        GregorianCalendar calStart = (GregorianCalendar)calendar.clone();
        GregorianCalendar calEnd = (GregorianCalendar)calendar.clone();

        // The start moves to Monday 00:00:00 and the end to Sunday 23:59:59 of the calendar's own
        // week.
        calStart.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.MONDAY);
        calEnd.set(GregorianCalendar.DAY_OF_WEEK, GregorianCalendar.SUNDAY);

        calStart.set(GregorianCalendar.HOUR_OF_DAY, 0);
        calStart.set(GregorianCalendar.MINUTE, 0);
        calStart.set(GregorianCalendar.SECOND, 0);
        calEnd.set(GregorianCalendar.HOUR_OF_DAY, 23);
        calEnd.set(GregorianCalendar.MINUTE, 59);
        calEnd.set(GregorianCalendar.SECOND, 59);

        return getPlanningCumulHeures(calStart, calEnd,countTrajet);
    }


    /**
     * Builds the first and last second of the input's month, the last day coming from
     * getActualMaximum, so 30 for a 30-day month, and sums planning minutes between them. The new
     * calendars use the default time zone, while getPlanningCumulHeures formats them in
     * DateUtility's zone.
     */
    public int getPlanningCumulForMonth(GregorianCalendar calendar, boolean countTrajet){
         final int year = calendar.get(GregorianCalendar.YEAR);
        final int month = calendar.get(GregorianCalendar.MONTH);
        int lastDayOfMonth = calendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH);
        GregorianCalendar calStart = new GregorianCalendar( year, month, 1, 0, 0, 0);
        GregorianCalendar calEnd = new GregorianCalendar( year, month, lastDayOfMonth, 23, 59, 59);
        return getPlanningCumulHeures(calStart,calEnd,countTrajet);
    }

    /**
     * Same as the month variant for one day: 00:00:00 to 23:59:59 of the input's date.
     */
    public int getPlanningCumulForDay(GregorianCalendar day, boolean countTrajet){
        final int year = day.get(GregorianCalendar.YEAR);
        final int month = day.get(GregorianCalendar.MONTH);
        int dayOfMonth = day.get(GregorianCalendar.DAY_OF_MONTH);
        GregorianCalendar calStart = new GregorianCalendar( year, month, dayOfMonth, 0, 0, 0);
        GregorianCalendar calEnd = new GregorianCalendar( year, month, dayOfMonth, 23, 59, 59);
        return getPlanningCumulHeures(calStart,calEnd,countTrajet);
    }


    /**
     * Returns a total in minutes for plannings whose DateDeb lies between the two bounds and whose
     * CleSalarie equals an identifier in the parameters table. Any exception from the query is
     * logged and yields 0.
     */
    private int getPlanningCumulHeures(GregorianCalendar calStart, GregorianCalendar calEnd, boolean countTrajet){
        int cumulHeures = 0;
        float cumulHeuresFloat;
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd HH:mm");
        dateFormat.setTimeZone( DateUtility.getTimeZone() );
        // Bounds carry no seconds and are compared as text with DateDeb, so a DateDeb at 23:59:30
        // sorts after the "… 23:59" upper bound and is left out.
        String calStartStr = dateFormat.format( calStart.getTime() );
        String calEndStr = dateFormat.format( calEnd.getTime() );

        // somme des durées en minutes (durées négatives comptées à 0)
        String[] columns = new String[]{"SUM( MAX ( ( julianday(substr(DateFin,1,4) "
                +"|| '-' "
                +"|| substr(DateFin,5,2) "
                +"|| '-' "
                +"|| substr(DateFin,7,8) ) "
                +"-    julianday(substr(DateDeb,1,4) "
                +"|| '-' "
                +"|| substr(DateDeb,5,2) "
                +"|| '-' "
                +"|| substr(DateDeb,7,8) ) ) "
                +"*24 * 60 ,0) ) as cumul "};
        // The cumul column above rebuilds each date as yyyy-MM-dd plus substr(…,7,8), which is "dd
        // HH:mm", so julianday gets "yyyy-MM-dd HH:mm" and seconds are dropped. The day difference
        // times 24*60 gives minutes, MAX(…,0) turns negative spans into 0, and SUM adds them;
        // 08:15:30 to 09:00:10 counts as 45 minutes. A NULL DateFin makes that row's term NULL,
        // which SUM ignores.
        String filterTypePlanning = "";
        // countTrajet adds types 1 and 2 to the types 0, 3, 4 and 11 counted in both cases.
        if( countTrajet ){
            filterTypePlanning = " AND p.typePlanning IN (0, 3, 4, 1, 2, 11) ";
        } else {
            filterTypePlanning =  " AND p.typePlanning IN (0, 3, 4, 11) ";
        }

        // The comma join with parameters limits the sum to plannings whose CleSalarie matches
        // pa.identifier; with no parameters row nothing is summed.
        String selection = " p.DateDeb >= ? "
                + " AND p.DateDeb <= ? "
                + filterTypePlanning
                + " AND pa.identifier = p.CleSalarie ";

        Cursor lCursor;
        try{
            lCursor = database.query("planning p, parameters pa", columns, selection,
                    new String[]{ calStartStr, calEndStr }, null, null, null);
        } catch ( Exception e ) {
            Log.v("etchetag", e.getMessage() );
            return 0;
        }

        // An aggregate query returns a single row; Math.round turns the float minutes into the
        // nearest int, so 44.6 becomes 45.
        if( lCursor != null && lCursor.getCount() > 0 ) {
            lCursor.moveToFirst();
            if (!lCursor.isAfterLast()) {
                int idCumul  = lCursor.getColumnIndex( "cumul");
                cumulHeuresFloat = lCursor.getFloat( idCumul );
                cumulHeures = Math.round( cumulHeuresFloat );
            }
        }
        if( lCursor != null ) lCursor.close();

        return cumulHeures;
    }


    /**
     * Reads the planning entry of SQLITE_SEQUENCE, where SQLite keeps the largest row id handed
     * out to an AUTOINCREMENT table; returns -1 when that entry does not exist yet, as before the
     * first insert.
     */
    private long getCurrentPlanningSequenceId() {
        String table = "SQLITE_SEQUENCE";
        String[] columns = new String[]{"*"};
        String selection = "name = ?";
        String[] selectionArgs = new String[]{"planning"};
        Cursor lCursor = database.query(table, columns, selection, selectionArgs, null, null, null);
        lCursor.moveToFirst();
        long nextPlanningSequence = -1;
        if (!lCursor.isAfterLast()) {
            int  idSeq = lCursor.getColumnIndex("seq");
            if( idSeq >= 0) {
                nextPlanningSequence = lCursor.getLong( idSeq );
            }
        }
        lCursor.close();
        return nextPlanningSequence;
    }

    /**
     * Start/end pair returned by computeEndDateForPorteCloseMode and built by the start
     * declarations; a null dateFin leaves the planning open.
     */
    class GregorianCalendarInterval{
        public GregorianCalendar dateDebut;
        public GregorianCalendar dateFin;
    }

    /**
     * Crée les saisies de compléments prévues pour le planning.
     * @param planPrevi
     * @param clePlanPlanningAppliExt
     * @return
     */

    public int createSaisieForPreviAndClePlanning( @NonNull  ClassPlanPrevi planPrevi, @NonNull String clePlanPlanningAppliExt ){
        // Copies the values planned for the planprevi's acts into complementPlanningAs rows of the
        // planning as predicted values, in two passes. The first handles non-list complements
        // (type other than 3) of the planprevi's type, grouped by complement id; the second
        // handles list complements (type 3) through complementListe. The returned count adds, per
        // pass, only the NB of the last group read, not a sum over groups.
        int lResult = 0;

        String lTable = "complement c JOIN actes_planprevi_assn apa ON (apa.clePrestat = c.clePrestat)";

        String lSelection =  "c.estSupprime = '0' AND apa.cleplanprevi =? AND c.typePlanning = ? AND c.type != 3";

        String[] lArgs = new String[] {
                planPrevi.getClePlanPreviString(),
                String.valueOf( planPrevi.getTypePlanning() )
        };
        String[] lColumns = new String[]{
                "c.id AS idComplement",
                "c.type AS type",
                "apa.value AS value ",
                "COUNT(*) AS NB",
                "c.libelle as Libelle"
        };

        // Grouping by c.id gives one row per complement; when several associations match, SQLite
        // takes the value from one of them and NB reports how many there were.
        String lGroup = "c.id";
        Cursor lCursor = database.query(lTable, lColumns, lSelection, lArgs, lGroup, null," Libelle ASC ");

        int iCount=0;
        long lIdComplement=0;
        int lTypeComplement=-1;
        String lValue="";
        if ( lCursor.moveToFirst() ) {
            while ( !lCursor.isAfterLast() ) {
                int iColumn = lCursor.getColumnIndex("NB");
                if (iColumn >= 0) {
                    iCount = lCursor.getInt(iColumn);
                }
                iColumn = lCursor.getColumnIndex("idComplement");
                if (iColumn >= 0) {
                    lIdComplement = lCursor.getLong(iColumn);
                }
                iColumn = lCursor.getColumnIndex("type");
                if (iColumn >= 0) {
                    lTypeComplement = lCursor.getInt(iColumn);
                }
                iColumn = lCursor.getColumnIndex("value");
                if (iColumn >= 0) {
                    lValue = lCursor.getString(iColumn);
                }
                // Each group goes through the typed overload, which stores it in the …Previ
                // columns and writes nothing when the value text is empty.
                insertOrUpdateComplementPlanningAsWithoutUpload(
                        lIdComplement,
                        lTypeComplement,
                        clePlanPlanningAppliExt,
                        lValue,""
                );
                lCursor.moveToNext();
            }
        }
        lCursor.close();
        lResult = lResult + iCount;

        String lTableListe = "complement c JOIN complementListe cl ON ( cl.complementId = c.id)"
                +" JOIN actes_planprevi_assn apa ON (apa.clePrestat = cl.clePrestat)";

        String[] lColumnListe = new String[] {
                "c.id AS idComplement",
                "c.type",
                "cl.id AS idListe",
                " apa.value AS value",
                "COUNT(*) AS NB",
                "c.libelle as Libelle"
        };

        String lSelectionListe = "c.estSupprime = '0' AND cl.estSupprime = '0' AND apa.cleplanprevi =?"
                +" AND c.typePlanning = ? AND c.type = 3";

        lCursor = database.query(lTableListe, lColumnListe, lSelectionListe, lArgs, lGroup, null,  " Libelle ASC");

        iCount=0;
        lIdComplement=0;
        String lSubValue="";
        String lValue1="";
        if ( lCursor.moveToFirst() ) {
            while ( !lCursor.isAfterLast() ) {
                int iColumn = lCursor.getColumnIndex("NB");
                if (iColumn >= 0) {
                    iCount = lCursor.getInt(iColumn);
                    // A list complement linked to two or more planned values cannot become one
                    // predicted list entry, so the cursor is closed and the method returns with
                    // only the first pass counted; later groups are not written either.
                    if( iCount > 1) {
                        // on ne sait pas retenir deux valeurs
                        lCursor.close();
                        return lResult;
                    }

                }

                iColumn = lCursor.getColumnIndex("idComplement");
                if (iColumn >= 0) {
                    lIdComplement = lCursor.getInt(iColumn);
                }
                iColumn = lCursor.getColumnIndex("idListe");
                if (iColumn >= 0) {
                    lValue1 = lCursor.getString(iColumn);
                }
                iColumn = lCursor.getColumnIndex("value");
                if (iColumn >= 0) {
                    lSubValue = lCursor.getString(iColumn);
                }
                // The list row id becomes the predicted list id and apa.value the predicted float;
                // a non-numeric value leaves the float out but keeps the list id.
                insertOrUpdateComplementPlanningAsWithoutUpload(
                        lIdComplement,
                        ClassComplement.TYPE_LISTE,
                        clePlanPlanningAppliExt,
                        lValue1,
                        lSubValue
                );
                lCursor.moveToNext();
            }
        }
        lCursor.close();
        lResult = lResult + iCount;


        return lResult;
    }

    /**
     * Creates the return trip after fromPlanning ends. It starts at fromPlanning's DateFin and
     * ends after the planned trip's duration in seconds, or after the default trip time in minutes
     * from Parameters when none is planned; an end at 10:00 with a 900-second trip gives
     * 10:00–10:15. The trip is inserted with an upload entry, receives planned complement values,
     * and its key goes into fromPlanning.linkedClePlanningNext. Returns the trip id, or -1.
     */
    public long createTrajetRetourFromPlanning(
            @NonNull ClassPlanning fromPlanning,
            @Nullable  ClassPlanPrevi trajetPrevu,
            @NonNull String cleSalarie
    ) {
        String clePlanPlanningAppliExt = generateClePlanPlanningAppliExt(cleSalarie);
        if (clePlanPlanningAppliExt == null) return -1;
        // Both forms of the end are used: the calendar to compute the trip's end, the text to
        // become the trip's start verbatim.
        if (fromPlanning.getGregorianDateFin() == null) return -1;
        String dateDebutRetour = fromPlanning.getDateFin();
        if( dateDebutRetour == null) return -1;


        ClassPlanning trajet = new ClassPlanning();
        trajet.setClePlanPlanningAppliExt(clePlanPlanningAppliExt);

        if (trajetPrevu != null) {

            GregorianCalendar dateReference = (GregorianCalendar) fromPlanning.getGregorianDateFin().clone();
            int dureePrevue = trajetPrevu.getDuration();
            dateReference.add(Calendar.SECOND, dureePrevue);
            trajet.setDateFin(dateReference);
            trajet.setClePlanPrevi(trajetPrevu.getClePlanPrevi());


        } else {
            trajet.setClePlanPrevi(-1);
            Parameters parameters = Parameters.getInstance();
            int dureeDefaut = parameters.getTempsTrajetParDefaut();
            GregorianCalendar dateReference = (GregorianCalendar) fromPlanning.getGregorianDateFin().clone();
            dateReference.add(GregorianCalendar.MINUTE, dureeDefaut);
            trajet.setDateFin(dateReference);
        }

        trajet.setDateDeb(dateDebutRetour);
        trajet.setUid(null);
        trajet.setUidFin(null);
        trajet.setAutocorrectionUsagerDebut(0);
        trajet.setAutocorrectionUsagerFin(0);
        trajet.setCommentaireDebut(null);
        trajet.setCleUsager(null);
        trajet.setCleSalarie(cleSalarie);
        trajet.setNomScanne(null);
        trajet.setPrenomScanne(null);
        trajet.setMerged(false);
        trajet.setAutomaticallyStarted(false);
        trajet.setAutoMerge(false);
        trajet.setTypePlanning(ClassPlanPrevi.TYPE_PLANNING_TRAJET);
        trajet.setIdActivite(fromPlanning.getIdActivite());
        trajet.setIdUsagerServeur(null);
        trajet.setIdSalarieServeur(fromPlanning.getIdSalarieServeur());

        long idTrajet = insertAndUpload(trajet);

        if (idTrajet >= 0 && trajetPrevu != null) {
            createSaisieForPreviAndClePlanning(trajetPrevu, clePlanPlanningAppliExt);
        }

        // update() writes all the fields update() handles from the in-memory fromPlanning, so any
        // unsaved change on that object is persisted together with the new link; a failed insert
        // (-1) leaves fromPlanning unchanged.
        if (idTrajet >= 0) {
            fromPlanning.setLinkedClePlanningNext(clePlanPlanningAppliExt);
            this.update(fromPlanning);
            return idTrajet;
        }

        return -1;
    }


    /**
     * Mirror of createTrajetRetourFromPlanning on the arrival side: the trip ends at the arrival's
     * DateDeb and starts the planned duration in seconds, or the default trip time in minutes,
     * before it; an arrival at 14:00 with a 1 200-second trip gives 13:40–14:00. The key goes into
     * planningArrivee.linkedClePlanningPrevious. Unlike the return trip, only ids above 0 count as
     * success.
     */
    private long createTrajetToPlannings(@NonNull ClassPlanning planningArrivee, @Nullable ClassPlanPrevi trajetPrevu, @NonNull String cleSalarie  ) {

        String clePlanPlanningAppliExt = generateClePlanPlanningAppliExt(cleSalarie);
        if (clePlanPlanningAppliExt == null) return -1;
        if( planningArrivee.getGregorianDateDeb() == null ) return -1;

        ClassPlanning trajet = new ClassPlanning();
        trajet.setClePlanPlanningAppliExt(clePlanPlanningAppliExt);

        if (trajetPrevu != null) {
            GregorianCalendar dateReference = (GregorianCalendar) planningArrivee.getGregorianDateDeb().clone();
            dateReference.add(Calendar.SECOND, -trajetPrevu.getDuration());
            trajet.setDateDeb(dateReference);
            trajet.setClePlanPrevi(trajetPrevu.getClePlanPrevi());
        } else {
            trajet.setClePlanPrevi(-1);
            Parameters parameters = Parameters.getInstance();
            int dureeDefaut = parameters.getTempsTrajetParDefaut();
            GregorianCalendar dateReference = (GregorianCalendar) planningArrivee.getGregorianDateDeb().clone();
            dateReference.add(GregorianCalendar.MINUTE, -dureeDefaut);
            trajet.setDateDeb(dateReference);
        }

        trajet.setDateFin(planningArrivee.getDateDeb());
        trajet.setUid(null);
        trajet.setUidFin(null);
        trajet.setAutocorrectionUsagerDebut(0);
        trajet.setAutocorrectionUsagerFin(0);
        trajet.setCommentaireDebut(null);

        trajet.setCleUsager(null);
        trajet.setCleSalarie(cleSalarie);
        trajet.setNomScanne(null);
        trajet.setPrenomScanne(null);
        trajet.setMerged(false);
        trajet.setAutomaticallyStarted(false);
        trajet.setAutoMerge(false);
        trajet.setTypePlanning(ClassPlanPrevi.TYPE_PLANNING_TRAJET);
        trajet.setIdActivite(planningArrivee.getIdActivite());
        trajet.setIdUsagerServeur(null);
        trajet.setIdSalarieServeur(planningArrivee.getIdSalarieServeur());

        long idTrajet = insertAndUpload(trajet);

        if (idTrajet > 0 && trajetPrevu != null) {
            createSaisieForPreviAndClePlanning(trajetPrevu, clePlanPlanningAppliExt);
        }

        if (idTrajet > 0) {
            planningArrivee.setLinkedClePlanningPrevious(clePlanPlanningAppliExt);
            this.update(planningArrivee);
            return idTrajet;
        }
        return -1;

    }

    /**
     * Creates the idle period between two plannings, ending at the arrival's DateDeb and linked to
     * it through linkedClePlanningPrevious. With a planned intervacation it starts that many
     * seconds before the arrival; otherwise the start depends on the gap as described below.
     * Returns the new id or -1.
     */
    private long createIntervacationBetweenPlannings(@NonNull ClassPlanning planningDepart, @NonNull ClassPlanning planningArrivee, @Nullable ClassPlanPrevi intervacationPrevue , @NonNull String cleSalarie) {
        String clePlanPlanningAppliExt = generateClePlanPlanningAppliExt(cleSalarie);
        if (clePlanPlanningAppliExt == null) return -1;

        ClassPlanning intervacation = new ClassPlanning();
        intervacation.setClePlanPlanningAppliExt( clePlanPlanningAppliExt );

        // Intervacation avec garantie du non chevauchement
        if (intervacationPrevue != null) {
            intervacation.setClePlanPrevi(  intervacationPrevue.getClePlanPrevi() );
        } else {
            intervacation.setClePlanPrevi(  -1 );
        }

        GregorianCalendar dateReferance = planningArrivee.getGregorianDateDeb();
        // Without a planned intervacation, arrival minus the maximum parameter is compared with
        // the departure's end. With max 30 and default 15 minutes and a departure ending 10:00, an
        // arrival at 10:20 gives 09:50, before 10:00, so the whole gap 10:00–10:20 is filled; an
        // arrival at 11:00 gives 10:30, after 10:00, so only 10:45–11:00 is created.
        if (intervacationPrevue == null ) {
            //Pas d'intervacation prévue
            Parameters parameters = Parameters.getInstance();
            int maxIntervacation = parameters.getTempsMaxIntervacion();
            GregorianCalendar dateDeb = (GregorianCalendar) dateReferance.clone();
            dateDeb.add(GregorianCalendar.MINUTE, -maxIntervacation);

            // Calendar.before returns false for a null argument, so a departure without an end
            // date takes the default-length branch.
            if (dateDeb.before(planningDepart.getGregorianDateFin())) {
                //Date max du paramètre antérieure à la fin du planning de départ
                intervacation.setDateDeb(planningDepart.getDateFin());
            } else {
                //Date max du paramètre postérieure à la fin du planning de départ
                int tempsIntervacationDefaut = parameters.getTempsIntervacationParDefaut();
                dateDeb = (GregorianCalendar) dateReferance.clone();
                dateDeb.add(GregorianCalendar.MINUTE, -tempsIntervacationDefaut);
                intervacation.setDateDeb(DateUtility.getStringFromGregorianCalendarAndFormat(dateDeb, "yyyyMMdd HH:mm:ss"));
            }
        } else {
            GregorianCalendar dateDeb = (GregorianCalendar) dateReferance.clone();
            dateDeb.add(GregorianCalendar.SECOND, -intervacationPrevue.getDuration());
            intervacation.setDateDeb(DateUtility.getStringFromGregorianCalendarAndFormat(dateDeb, "yyyyMMdd HH:mm:ss"));
        }

        intervacation.setDateFin( planningArrivee.getDateDeb() );
        intervacation.setUid(null);
        intervacation.setUidFin(null);
        intervacation.setAutocorrectionUsagerDebut(0);
        intervacation.setAutocorrectionUsagerFin(0);
        intervacation.setCommentaireDebut( null);
        intervacation.setCleUsager(null);
        intervacation.setCleSalarie(cleSalarie);
        intervacation.setNomScanne(null);
        intervacation.setPrenomScanne(null);
        intervacation.setMerged( false  );
        intervacation.setAutomaticallyStarted( false );
        intervacation.setAutoMerge( false  );

        intervacation.setTypePlanning( ClassPlanPrevi.TYPE_PLANNING_INTERVACATION );
        intervacation.setIdActivite(planningDepart.getIdActivite());
        intervacation.setIdUsagerServeur(  null);
        intervacation.setIdSalarieServeur(planningDepart.getIdSalarieServeur());


        long idIntervacation = insertAndUpload( intervacation ) ;

        // Predicted complement values are copied only when a planned intervacation supplied the
        // interval, since its planprevi holds them.
        if (idIntervacation >= 0 && intervacationPrevue != null) {
            createSaisieForPreviAndClePlanning( intervacationPrevue, clePlanPlanningAppliExt );
        }

        if (idIntervacation >= 0) {
            planningArrivee.setLinkedClePlanningPrevious( clePlanPlanningAppliExt );
            this.update(planningArrivee);
            return idIntervacation;
        }
        return -1;
    }

    /**
     * Starts the next planprevi of a merged sequence at dateStart for refreshPlanningFusion.
     * Returns -1 when that planprevi already has a planning or the freshly generated key already
     * exists. The new row is open (no DateFin), flagged merged, auto-merged and automatically
     * started, typed standard, with usager and employee server ids taken from the planprevi, and
     * insertAndUpload queues it.
     */
    private long declareAutomaticStartOfMergedIntervention( @NonNull ClassPlanPrevi planPrevi, @NonNull String cleSalarie, @NonNull GregorianCalendar dateStart) {
        if( planPrevi == null ) return -1;
        if( cleSalarie == null ) return -1;
        if( dateStart == null ) return -1;

        if ( getPlanningByPlanPrevi( planPrevi.getClePlanPrevi() ) != null ){
            Log.e("etchetag", LOG_TAG + " / declareAutomaticStartOfMergedIntervention: planning déjà démarré !");
            return -1;
        }

        String clePlanPlanningAppliExt = generateClePlanPlanningAppliExt(cleSalarie);

        if ( getPlanningByClePlanningAppliExt( clePlanPlanningAppliExt ) != null ){
            Log.e("etchetag", LOG_TAG + " / declareAutomaticStartOfMergedIntervention: clePlanPlanningAppliExt generated already exist !");
            return -1;
        }

        ClassPlanning newPlanning = new ClassPlanning();
        newPlanning.setClePlanPlanningAppliExt(clePlanPlanningAppliExt);
        newPlanning.setDateDeb( dateStart );
        newPlanning.setClePlanPrevi( planPrevi.getClePlanPrevi() );
        newPlanning.setCleUsager( planPrevi.getCleUsager() );
        newPlanning.setCleSalarie( cleSalarie );
        newPlanning.setMerged( true  );
        newPlanning.setAutoMerge( true );
        newPlanning.setAutomaticallyStarted( true );
        newPlanning.setTypePlanning( ClassPlanPrevi.TYPE_PLANNING_STANDARD );

        newPlanning.setLinkedClePlanningPrevious( null );
        newPlanning.setLinkedClePlanningNext( null );

        newPlanning.setIdActivite(planPrevi.getIdActivite());
        newPlanning.setIdUsagerServeur( planPrevi.getIdUsagerServeur() );
        newPlanning.setIdSalarieServeur( planPrevi.getIdSalarieServeur() );

        long idPlanningInserted =  this.insertAndUpload( newPlanning );
        return idPlanningInserted;


    }

    /**
     * Closes a merged planning at endDate and flags it automatically ended. An endDate at or
     * before DateDeb is replaced by DateDeb, so a start at 09:00 with endDate 08:55 ends at 09:00.
     * On a successful update the planning is queued by type and local id, so that id must already
     * be set on the object.
     */
    private int declareAutomaticEndOfMergedIntervention( @NonNull ClassPlanning planning, @NonNull GregorianCalendar endDate ) {
        int nbRowUpdated;
        if( planning == null ) return 0;
        if( endDate == null ) return 0;
        GregorianCalendar dateDebut = planning.getGregorianDateDeb();
        planning.setAutomaticallyEnded( true );
        if( dateDebut != null && dateDebut.compareTo(endDate) >= 0) {
            planning.setDateFin(dateDebut);
        } else {
            planning.setDateFin(endDate);
        }
        nbRowUpdated = update(planning);
        if( nbRowUpdated > 0 ){
            //Add the planning to the upload table
            ClassUploadDataSource uploadDataSource = new ClassUploadDataSource();
            uploadDataSource.open();
            uploadDataSource.add( ClassUpload.DATATYPE_PLANNING, planning.getId() );
            uploadDataSource.close();
        }
        return nbRowUpdated;
    }


    /**
     * Builds cleSalarie + now as yyMMddHHmmss in DateUtility's zone + "-" + (sequence + 1). The
     * sequence is the planning table's SQLITE_SEQUENCE value, clamped to 0 when missing, so an
     * empty table gives suffix -1 and a sequence of 41 gives -42. The key changes each second and
     * after each insert; callers still check for an existing row with the same key. Returns null
     * for a null employee key.
     */
    @Nullable
    private String generateClePlanPlanningAppliExt( @NonNull String cleSalarie ) {
        if( cleSalarie == null ) return null;
        SimpleDateFormat formatPlanning = new SimpleDateFormat("yyMMddHHmmss");
        formatPlanning.setTimeZone( DateUtility.getTimeZone()  );
        GregorianCalendar dateNow = new GregorianCalendar();
        long seqId = Math.max( this.getCurrentPlanningSequenceId(), 0 ) ;
        String dateStr = formatPlanning.format(dateNow.getTime());
        // il faudrait ajouter index de la tablette.
        String clePlanPlanningAppliExt = cleSalarie + dateStr + "-" + ( seqId + 1 );
        return clePlanPlanningAppliExt;
    }


    /**
     * Decides what links the previous planning to the new one. Both planprevis are loaded only if
     * either planning is planned. The gap runs from fromPlanning's end to toPlanning's start and
     * stays 0 when there is no previous planning or a date is missing. A non-trajet previous
     * planning within 12 hours gets an intervacation if horodatable, and nothing otherwise; in the
     * remaining cases an arrival trajet is created, with the default duration when no planned trip
     * is found.
     */
    private void manageIntervacationTrajetCreationForPlanning( @Nullable ClassPlanning fromPlanning, @NonNull ClassPlanning toPlanning, String cleSalarie  ) {

        ClassPlanPrevi fromPlanPrevi = null;
        ClassPlanPrevi toPlanPrevi = null;
        if ( (fromPlanning != null && fromPlanning.getClePlanPrevi() > 0 ) || toPlanning.getClePlanPrevi() > 0 ) {
            ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
            planPreviDataSource.open();
            if (fromPlanning != null && fromPlanning.getClePlanPrevi() > 0) {
                fromPlanPrevi = planPreviDataSource.getPlanPrevi(fromPlanning.getClePlanPrevi());
            }
            if (toPlanning.getClePlanPrevi() > 0) {
                toPlanPrevi = planPreviDataSource.getPlanPrevi(toPlanning.getClePlanPrevi());
            }
            planPreviDataSource.close();
        }

        long intervacationDurationInSeconds = 0 ; //durée en seconde
        if( fromPlanning != null ){
            //dans le cas où on passe d'un planning à un autre
            GregorianCalendar debutIntervacation =  fromPlanning.getGregorianDateFin();//date fin du planning de départ
            GregorianCalendar finIntervacation = toPlanning.getGregorianDateDeb();//date de début du planning d'arrivée
            if( debutIntervacation != null && finIntervacation != null ) {

                //Durée de l'intervacation en seconde entre planning départ et planning d'arrivée
                intervacationDurationInSeconds = ( ( finIntervacation.getTimeInMillis() - debutIntervacation.getTimeInMillis() ) / 1000 );
            }
        }

        Log.v("etchetag", LOG_TAG + " manageIntervacationTrajetCreationForPlanning: intervacation duration = " + intervacationDurationInSeconds);

        Parameters lParams = Parameters.getInstance();

        // A negative gap, where the new planning starts before the previous one ended, also passes
        // this test; a 13-hour gap of 46 800 s exceeds 43 200 and leads to a trajet.
        if ( fromPlanning != null && fromPlanning.getTypePlanning() != ClassPlanPrevi.TYPE_PLANNING_TRAJET  &&  intervacationDurationInSeconds <= MAX_INTERVACATION_DURATION_IN_SECONDS ) {

            //Si le planning est horodatable
            if(fromPlanning.isHorodatable()) {
                ClassPlanPrevi intervacationPrevue = null;
                // The planned intervacation is searched only when both plannings are planned;
                // otherwise createIntervacationBetweenPlannings uses the Parameters durations.
                if (toPlanPrevi != null && fromPlanPrevi != null ) {
                    ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
                    planPreviDataSource.open();
                    intervacationPrevue = planPreviDataSource.getIntervacationBetweenPlanPrevis(fromPlanPrevi, toPlanPrevi, lParams.getIdentifier());
                    planPreviDataSource.close();
                }
                lParams.isIntervacationDurationEditEnabled();
                createIntervacationBetweenPlannings(fromPlanning, toPlanning, intervacationPrevue, cleSalarie );
            }
        } else {
            ClassPlanPrevi trajetPrevu = null;
            if (toPlanPrevi != null) {
                ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
                planPreviDataSource.open();
                trajetPrevu = planPreviDataSource.getTrajetToPlanPrevi(toPlanPrevi, lParams.getIdentifier());
                planPreviDataSource.close();
            }
            createTrajetToPlannings( toPlanning, trajetPrevu, cleSalarie );
        }

        // A return trip is created here only for a toPlanning that already has an end, such as a
        // portage-repas or start-and-end declaration that set DateFin together with DateDeb.
        if ( toPlanPrevi != null  ) {
            if (toPlanning.getGregorianDateFin() != null) {
                ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
                planPreviDataSource.open();
                ClassPlanPrevi trajetRetourPrevu = planPreviDataSource.getTrajetFromPlanPrevi(toPlanPrevi);
                planPreviDataSource.close();
                if (trajetRetourPrevu != null) {
                    this.createTrajetRetourFromPlanning(toPlanning, trajetRetourPrevu, cleSalarie);
                }
            }
        }

    }


    /**
     * Variant for the automatic round: an intervacation also needs both plannings to be planned,
     * and an arrival trajet is created only when a planned trip to toPlanning is found, never with
     * the default duration. The gap rules and the final return-trip step match
     * manageIntervacationTrajetCreationForPlanning.
     */
    private void manageIntervacationTrajetCreationForPlanningTourneeAuto( @Nullable ClassPlanning fromPlanning, @NonNull ClassPlanning toPlanning, String cleSalarie ) {

        ClassPlanPrevi fromPlanPrevi = null;
        ClassPlanPrevi toPlanPrevi = null;
        if ( (fromPlanning != null && fromPlanning.getClePlanPrevi() > 0 ) || toPlanning.getClePlanPrevi() > 0 ) {
            ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
            planPreviDataSource.open();
            if (fromPlanning != null && fromPlanning.getClePlanPrevi() > 0) {
                fromPlanPrevi = planPreviDataSource.getPlanPrevi(fromPlanning.getClePlanPrevi());
            }
            if (toPlanning.getClePlanPrevi() > 0) {
                toPlanPrevi = planPreviDataSource.getPlanPrevi(toPlanning.getClePlanPrevi());
            }
            planPreviDataSource.close();
        }

        long intervacationDurationInSeconds = 0 ; //durée en seconde
        if( fromPlanning != null ){
            //dans le cas où on passe d'un planning à un autre
            GregorianCalendar debutIntervacation =  fromPlanning.getGregorianDateFin();//date fin du planning de départ
            GregorianCalendar finIntervacation = toPlanning.getGregorianDateDeb();//date de début du planning d'arrivée
            if( debutIntervacation != null && finIntervacation != null ) {

                //Durée de l'intervacation en seconde entre planning départ et planning d'arrivée
                intervacationDurationInSeconds = ( ( finIntervacation.getTimeInMillis() - debutIntervacation.getTimeInMillis() ) / 1000 );
            }
        }

        Log.v("etchetag", LOG_TAG + " manageIntervacationTrajetCreationForPlanningTourneeAuto: intervacation duration = " + intervacationDurationInSeconds);

        Parameters lParams = Parameters.getInstance();

        if ( fromPlanning != null && fromPlanning.getTypePlanning() != ClassPlanPrevi.TYPE_PLANNING_TRAJET  &&  intervacationDurationInSeconds <= MAX_INTERVACATION_DURATION_IN_SECONDS ) {

            //Si le planning est horodatable et que les deux plannings sont prévus
            if(fromPlanning.isHorodatable() && toPlanPrevi != null && fromPlanPrevi != null) {
                ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
                planPreviDataSource.open();
                ClassPlanPrevi intervacationPrevue = planPreviDataSource.getIntervacationBetweenPlanPrevis(fromPlanPrevi, toPlanPrevi, lParams.getIdentifier());
                planPreviDataSource.close();
                lParams.isIntervacationDurationEditEnabled();
                createIntervacationBetweenPlannings(fromPlanning, toPlanning, intervacationPrevue, cleSalarie );
            }
        } else if (toPlanPrevi != null) {
            ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
            planPreviDataSource.open();
            ClassPlanPrevi trajetPrevu = planPreviDataSource.getTrajetToPlanPrevi(toPlanPrevi, lParams.getIdentifier());
            planPreviDataSource.close();
            if( trajetPrevu != null ) {
                createTrajetToPlannings( toPlanning, trajetPrevu, cleSalarie );
            }
        }

        if ( toPlanPrevi != null  ) {
            if (toPlanning.getGregorianDateFin() != null) {
                ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
                planPreviDataSource.open();
                ClassPlanPrevi trajetRetourPrevu = planPreviDataSource.getTrajetFromPlanPrevi(toPlanPrevi);
                planPreviDataSource.close();
                if (trajetRetourPrevu != null) {
                    this.createTrajetRetourFromPlanning(toPlanning, trajetRetourPrevu, cleSalarie);
                }
            }
        }

    }


    /**
     * Records a start read from an NFC tag and returns the new planning, or null when the
     * generated key is null or already used. In order it resolves the planprevi (any clePlanPrevi
     * ≥ 0) and merge flag, the employee server id, the type and activity, and the end fields. It
     * then ends open plannings, reads the latest planning, inserts with an upload entry, and adds
     * predicted complements, the linking intervacation or trajet, and pre-checked acts and tasks.
     * A planprevi that is not found does not abort.
     */
    @Nullable
    public ClassPlanning declareNFCStartOfIntervention(
            @NonNull String cleSalarie,
            @NonNull String uid,
            long clePlanPrevi,
            @NonNull String cleUsager,
            @NonNull Long idServerUsager,
            @Nullable String nomUsagerLu,
            @Nullable String prenomUsagerLu,
            boolean autoCorrectedUsager,
            boolean debutEtFin,
            boolean isPortageRepas,
            boolean precocherActes,
            boolean autoMerge,
            boolean createIntervacation,
            @Nullable ClassActivite activite
    ){
        String newClePlanPlanningAppliExt = generateClePlanPlanningAppliExt(cleSalarie);
        if( newClePlanPlanningAppliExt == null) {
            Log.e( "etchetag", LOG_TAG + " / declareStartOfIntervention: clePlanningAppliExt generated is null" );
            return null;
        } else {
            ClassPlanning planningExistant = getPlanningByClePlanningAppliExt( newClePlanPlanningAppliExt );
            if( planningExistant != null ) {
                Log.e( "etchetag", LOG_TAG + " / declareStartOfIntervention: clePlanningAppliExt already exist" );
                return null;
            }
        }
        GregorianCalendar now = new GregorianCalendar();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
        format.setTimeZone( DateUtility.getTimeZone() );
        String nowStr = format.format(now.getTime());
        // Both times come from the same instant, so a portage-repas start and end are exactly 60
        // seconds apart.
        String nowPlusOneMinuteStr = format.format(new Date(now.getTime().getTime() + 1000*60 ));
        boolean isMerged = false;

        ClassPlanPrevi planPrevi = null;
        if( clePlanPrevi >= 0 ){
            ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
            planPreviDataSource.open();
            planPrevi = planPreviDataSource.getPlanPrevi(Long.toString(clePlanPrevi));
            if( autoMerge ) {
                isMerged = planPreviDataSource.isMergedPlanPrevi(clePlanPrevi);
            }
            planPreviDataSource.close();
        }

        ClassSalarieDataSource salarieDataSource = new ClassSalarieDataSource();
        salarieDataSource.open();
        ClassSalarie salarie = salarieDataSource.getSalarieByCle(cleSalarie);
        Long idSalarieServeur  = null;

        // A server id of -1 on the employee is treated like no id, leaving idSalarieServeur NULL.
        if( salarie != null && salarie.getIdSalarieServeur() != null && salarie.getIdSalarieServeur() != -1 ) {
            idSalarieServeur = salarie.getIdSalarieServeur();
        }
        salarieDataSource.close();

        int autocorrectIntValue =  autoCorrectedUsager ? 1 : 0 ;


        ClassPlanning newPlanning = new ClassPlanning();
        newPlanning.setClePlanPlanningAppliExt(newClePlanPlanningAppliExt);
        newPlanning.setClePlanPrevi(clePlanPrevi);
        newPlanning.setDateDeb( nowStr );
        newPlanning.setUid( uid );
        long idActivite = 0;
        if (activite != null) {
            idActivite = activite.getIdServer();
        }
        //Service agence
        ClassAgenceDataSource agenceDataSource = new ClassAgenceDataSource();
        agenceDataSource.open();
        ClassAgence agence = agenceDataSource.getMyAgence();
        agenceDataSource.close();
        // OPTIMIZE the distinction between the types of plans is a bit "barrels"
        //because we can have a type dependent primary plan (which does not exist in the local database) and a merge.
        if( planPrevi == null ){

            // Without a planprevi the type is TYPE_PLANNING_TEMPS_SALARIE when
            // ClassUsager.isHeureSalarie accepts the usager key, else TYPE_PLANNING_SANTELYS when
            // the agency's launch-at-home flag is set, else standard, and the activity comes from
            // the argument (0 when null); with a planprevi both come from it.
            if(ClassUsager.isHeureSalarie(cleUsager)){
                newPlanning.setTypePlanning(ClassPlanPrevi.TYPE_PLANNING_TEMPS_SALARIE);
            } else if(agence!=null && agence.isLaunchAtHome()){
                newPlanning.setTypePlanning(ClassPlanPrevi.TYPE_PLANNING_SANTELYS);
            } else {
                newPlanning.setTypePlanning( ClassPlanPrevi.TYPE_PLANNING_STANDARD );
            }
            newPlanning.setIdActivite(idActivite);
        } else {
            newPlanning.setTypePlanning(planPrevi.getTypePlanning());
            newPlanning.setIdActivite(planPrevi.getIdActivite());
        }
        newPlanning.setAutocorrectionUsagerDebut( autocorrectIntValue );
        newPlanning.setCommentaireDebut( null );

        newPlanning.setCleUsager( cleUsager );
        newPlanning.setIdUsagerServeur( idServerUsager );
        newPlanning.setCleSalarie( cleSalarie );
        newPlanning.setIdSalarieServeur( idSalarieServeur );
        newPlanning.setNomScanne( nomUsagerLu );
        newPlanning.setPrenomScanne( prenomUsagerLu );
        newPlanning.setMerged(  isMerged  );
        newPlanning.setAutomaticallyStarted( false );
        newPlanning.setAutoMerge( autoMerge  );

        // Three end modes: portage repas ends one minute after the start with the same tag uid,
        // debutEtFin ends at the start instant, and otherwise the planning stays open with no end
        // uid. The autocorrection flag is copied to the end only when an end is set.
        if( isPortageRepas ) {
            Log.v("etchetag", nowStr);
            Log.v("etchetag", nowPlusOneMinuteStr);
            newPlanning.setUidFin( uid );
            newPlanning.setDateFin(nowPlusOneMinuteStr);
            newPlanning.setAutocorrectionUsagerFin(autocorrectIntValue);
        } else if( ! debutEtFin ){
            newPlanning.setUidFin( null);
            newPlanning.setDateFin((String) (null));
            newPlanning.setAutocorrectionUsagerFin(0);
        } else {
            newPlanning.setUidFin( uid );
            newPlanning.setDateFin( nowStr );
            newPlanning.setAutocorrectionUsagerFin( autocorrectIntValue );
        }

        // on sécurise la base en cloturant les interventions pour incohérentes avec le principe des interventions en parallèles interdite.
        this.closeOtherIntervention(cleSalarie);
        // Order matters: closeOtherIntervention has just ended every open planning of any
        // employee, so the planning read here already carries its new end and the gap is measured
        // from it; reading it before insertAndUpload keeps the new row from being picked as its
        // own predecessor.
        ClassPlanning fromPlanning = this.getLastPlanning();

        long idPlanning = this.insertAndUpload( newPlanning );
        // Predicted complements need a positive id, while the intervacation step below also
        // accepts 0; a failed insert (-1) skips both.
        if (idPlanning > 0 && planPrevi != null ) {
            this.createSaisieForPreviAndClePlanning( planPrevi, newClePlanPlanningAppliExt );
        }

        //Création de l'intervacation entre les plannings
        if( createIntervacation && idPlanning >= 0 ) {
            this.manageIntervacationTrajetCreationForPlanning(fromPlanning, newPlanning, cleSalarie  );
        }
        // création des actes si demandé.
        if( precocherActes ) {
            ClassActesDataSource actesDataSource = new ClassActesDataSource();
            actesDataSource.open();
            actesDataSource.precocherActes( newPlanning );
            actesDataSource.close();
        }

        // création des tâches si demandé.
        Parameters parameters = Parameters.getInstance();
        // Tasks are pre-checked only when both the task feature and its pre-check option are
        // enabled in Parameters.
        if(parameters.getTachesPreCoche() && parameters.getTachesActive()){

            ClassFicheMissionNatureAideDataSource fmaDataSource = new ClassFicheMissionNatureAideDataSource();
            fmaDataSource.open();
            fmaDataSource.precocherTaches(newPlanning);
            fmaDataSource.close();
        }
        return newPlanning;
    }

    /**
     * Records a manually declared start and reports success. It refuses when the usager cannot be
     * found (by server id when positive, else by usager key), when the planprevi already has a
     * planning or cannot be loaded, or when the generated key exists, the last case also showing a
     * Toast. Unlike the NFC start it does not end other open plannings. After inserting it adds
     * predicted complements, the intervacation or trajet, pre-checked acts and tasks, an optional
     * message, an automatic-closing job for horodatable plannings and an optional position
     * request.
     */
    public boolean declareManualStartOfIntervention(long clePlanPrevi,
                                                    String cleUsager,
                                                    Long idUsagerServeur,
                                                    String commentaire,
                                                    String salarieId,
                                                    ClassManualScanType manualScanType,
                                                    String SignaturePath,
                                                    Context context,
                                                    boolean actesPrecoches,
                                                    boolean autoMerge,
                                                    boolean createIntervacation,
                                                    @Nullable ClassActivite activite
    ) {
        Log.v("etchetag", LOG_TAG + " / declareManualStartOfIntervention  clePlanPrevi: " +clePlanPrevi);
        boolean isMerged = false;

        ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
        usagerDataSource.open();
        ClassUsager usager = null;
        if ( idUsagerServeur != null && idUsagerServeur > 0) {
            usager = usagerDataSource.getUsagerByIdUsagerServeur(idUsagerServeur);
        } else {
            usager = usagerDataSource.getUsagerByCleUsager(cleUsager);
        }
        usagerDataSource.close();
        if (usager == null) {
            Log.e("etchetag", LOG_TAG + " / declareManualStartOfIntervention  usager not found with cle usager " + idUsagerServeur + " --> Should not happen");
            return false;
        }
        ClassPlanPrevi planPrevi = null;
        if (clePlanPrevi > 0) {
            ClassPlanning planning = getPlanningByPlanPrevi(clePlanPrevi);
            if ( planning != null  ){
                Log.e("etchetag", LOG_TAG + " / declareManualStartOfIntervention  planning found, planPrevi already started");
                return  false;
            }
            ClassPlanPreviDataSource ppds = new ClassPlanPreviDataSource();
            ppds.open();

            planPrevi = ppds.getPlanPrevi(Long.toString(clePlanPrevi));

            if (autoMerge) {
                isMerged = ppds.isMergedPlanPrevi(clePlanPrevi);
            }
            ppds.close();
            if (planPrevi == null) {
                Log.e("etchetag", LOG_TAG + " / declareManualStartOfIntervention: planPrevi not found");
                return false;
            }
        }
        ClassPlanning newPlanningElement = new ClassPlanning();

        // Calcul de clePlanningAppliExt
        String clePlanPlanningAppliExt = generateClePlanPlanningAppliExt(salarieId);

        // The flag starts true, so an exception during the lookup counts as an existing key and
        // the start is refused.
        boolean clePlanPlanningExist = true;
        try{
            ClassPlanning p = getPlanningByClePlanningAppliExt(clePlanPlanningAppliExt);
            clePlanPlanningExist = p != null;
        } catch (Exception e) {

        }
        if (clePlanPlanningExist) {
            //dans le cas où la déclaration de début est trop proche d'un déclaration de fin, on ne peut pas enregistrer ,
            //ou si l'agent vient juste de déclarer un départ ou une fin
            Log.e("etchetag", LOG_TAG + " / declareManualStartOfIntervention : clePlanningAppliExt already exist " + clePlanPlanningAppliExt);
            Toast.makeText(context, "Derniere déclaration depuis moins de 1 min", Toast.LENGTH_LONG).show();
            return false;
        }

        boolean porteClose;

        GregorianCalendarInterval intervalPlanning;
        // In porte-close mode the interval, usually already closed, comes from
        // computeEndDateForPorteCloseMode; otherwise the planning starts now in DateUtility's zone
        // and stays open.
        if(manualScanType != null && manualScanType.getPorteClose()){
            intervalPlanning = computeEndDateForPorteCloseMode( manualScanType.getPorteCloseMode(), planPrevi );
            porteClose = true;
        } else {
            intervalPlanning = new GregorianCalendarInterval();
            intervalPlanning.dateDebut =  new GregorianCalendar();
            intervalPlanning.dateDebut.setTimeZone(  DateUtility.getTimeZone() );
            intervalPlanning.dateFin =  null;
            porteClose  = false;
        }
        Long idActivite = 0L;
        if( activite != null ) {
            idActivite =  activite.getIdServer() ;
        }
        // A planprevi overrides both the type and the activity passed in; without one the type is
        // standard and the activity is the argument's server id, or 0.
        if ( clePlanPrevi > 0 && planPrevi != null ){
            newPlanningElement.setTypePlanning(planPrevi.getTypePlanning());
            idActivite = planPrevi.getIdActivite();
        } else {
            newPlanningElement.setTypePlanning( ClassPlanPrevi.TYPE_PLANNING_STANDARD );
        }

        // Portage-repas planprevis ignore the interval and get a one-minute span from now, as in
        // the NFC start.
        if( planPrevi != null && planPrevi.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_PORTAGE_REPAS ){
            GregorianCalendar now = new GregorianCalendar();
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            format.setTimeZone( DateUtility.getTimeZone() );
            String nowStr = format.format(now.getTime());
            String nowPlusOneMinuteStr = format.format(new Date(now.getTime().getTime() + 1000*60 ));
            newPlanningElement.setDateDeb(nowStr);
            newPlanningElement.setDateFin(nowPlusOneMinuteStr);
        }else{
            newPlanningElement.setDateDeb(intervalPlanning.dateDebut);
            newPlanningElement.setDateFin( intervalPlanning.dateFin );
        }

        ClassSalarieDataSource salarieDataSource = new ClassSalarieDataSource();
        salarieDataSource.open();
        ClassSalarie salarie = salarieDataSource.getSalarieByCle(salarieId);
        Long idSalarieServeur  = null;
        if( salarie != null && salarie.getIdSalarieServeur() != null && salarie.getIdSalarieServeur() != -1 ) {
            idSalarieServeur = salarie.getIdSalarieServeur();
        }
        salarieDataSource.close();

        newPlanningElement.setClePlanPlanningAppliExt(clePlanPlanningAppliExt);
        newPlanningElement.setCommentaireDebut(commentaire);
        newPlanningElement.setClePlanPrevi(clePlanPrevi);
        newPlanningElement.setCleUsager(cleUsager);
        newPlanningElement.setIdUsagerServeur(idUsagerServeur);
        newPlanningElement.setCleSalarie(salarieId);
        newPlanningElement.setIdSalarieServeur(idSalarieServeur);
        newPlanningElement.setNomScanne(null);
        newPlanningElement.setPrenomScanne(null);
        newPlanningElement.setUid(null);
        newPlanningElement.setUidFin(null);
        newPlanningElement.setSignatureEndPath(null);
        newPlanningElement.setMerged( isMerged   );

        newPlanningElement.setAutomaticallyStarted( false );
        newPlanningElement.setAutomaticallyEnded( false );

        newPlanningElement.setIdActivite(idActivite);
        newPlanningElement.setAutoMerge( autoMerge  );

        if (manualScanType != null &&  manualScanType.getSignature()) {
            newPlanningElement.setSignatureStartPath(SignaturePath);
        } else {
            newPlanningElement.setSignatureStartPath(null);
        }
        // -1 marks that no exception option was chosen; the label is copied whenever a scan type
        // is given, even without an exception.
        if (manualScanType != null ){
            if( manualScanType.getException() ) {
                newPlanningElement.setExceptionStartOptionNumber( manualScanType.getOptionNumber() );
            } else {
                newPlanningElement.setExceptionStartOptionNumber( -1 );
            }
            newPlanningElement.setExceptionStartLibelle(manualScanType.getLibelle());
        } else {
            newPlanningElement.setExceptionStartOptionNumber( -1 );
        }

        // Read before the insert so the new planning is not returned as its own predecessor.
        ClassPlanning fromPlanning = this.getLastPlanning();
        long id = this.insertAndUpload( newPlanningElement );
        if ( id <= 0  ){
            return false;
        }

        if (planPrevi != null ) {
            this.createSaisieForPreviAndClePlanning(planPrevi, clePlanPlanningAppliExt);
        }

        if (createIntervacation) {
            this.manageIntervacationTrajetCreationForPlanning(fromPlanning, newPlanningElement, salarieId  );
        }
        // Précochage d'actes
        if( actesPrecoches ) {
            ClassActesDataSource actesDataSource = new ClassActesDataSource();
            actesDataSource.open();
            actesDataSource.precocherActes( newPlanningElement );
            actesDataSource.close();
        }

        //précochage de tâches
        Parameters parameters = Parameters.getInstance();
        if(parameters.getTachesPreCoche() && parameters.getTachesActive()){

            ClassFicheMissionNatureAideDataSource fmaDataSource = new ClassFicheMissionNatureAideDataSource();
            fmaDataSource.open();
            fmaDataSource.precocherTaches(newPlanningElement);
            fmaDataSource.close();
        }

        // The message motif is "Absence" for porte close and "Autres" otherwise.
        if (manualScanType != null && manualScanType.getMessage()) {
            String motif = "Autres";
            if (porteClose == true){
                motif = "Absence";

            }
            this.sendManualScanInterventionMessage(planPrevi, newPlanningElement, usager, salarieId, manualScanType, motif);
        }


        // The job receives getTpsAvantCloture() × 3600, so a setting of 12 becomes 43 200.
        if ( newPlanningElement.isHorodatable() ) {
            //schedule automatique close
            ClassJob jobClotureAuto = new ClassJob(ClassJob.JOB_TYPE_CLOTURE_AUTO, false, parameters.getTpsAvantCloture() * 3600);
            JobSchedulerService.schedule(jobClotureAuto, JobSchedulerService.SCHEDULE_MODE_INSERT, context);
        }

        if( manualScanType != null && manualScanType.getSendPosition() ){
            Log.v("etchetag", LOG_TAG + " / declareManualStartOfIntervention - send intent for position");
            LocationService.requestScanStartPosition(context, clePlanPlanningAppliExt);
        }

        return id > 0;
    }

    /**
     * Start declaration for the automatic round. Returns false without inserting when
     * idUsagerServeur is not positive, the usager or planprevi cannot be found, the planprevi
     * already has a planning, the key exists, or modeTournee is false. In round mode portage-repas
     * rows start now plus iteratorPlanPrevi minutes and standard rows at their planned start;
     * other types keep a null start. The rest mirrors the manual start without signature,
     * exception, message, closing job or position.
     */
    public boolean declareStartOfInterventionTourneeAuto(long clePlanPrevi, String cleUsager, Long idUsagerServeur, String salarieId, Context context, boolean actesPrecoches, boolean autoMerge, boolean createIntervacation, @Nullable ClassActivite activite, boolean modeTournee, int iteratorPlanPrevi) {


        boolean isMerged = false;

        if ( idUsagerServeur <= 0 ) {
            Log.e("etchetag", LOG_TAG + " / declareStartOfInterventionTourneeAuto  idUsagerServeur is null --> Should not happen");
            return false;
        }

        ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
        usagerDataSource.open();
        ClassUsager usager =  usagerDataSource.getUsagerByIdUsagerServeur( idUsagerServeur );
        usagerDataSource.close();
        if (usager == null) {
            Log.e("etchetag", LOG_TAG + " / declareStartOfInterventionTourneeAuto  usager not found with id domatel " + idUsagerServeur + " --> Should not happen");
            return false;
        }

        ClassPlanPrevi planPrevi = null;
        if (clePlanPrevi > 0) {
            ClassPlanning planning = getPlanningByPlanPrevi(clePlanPrevi);
            if ( planning != null  ){
                Log.e("etchetag", LOG_TAG + " / declareStartOfInterventionTourneeAuto  planning found, planPrevi already started");
                return  false;
            }
            ClassPlanPreviDataSource ppds = new ClassPlanPreviDataSource();
            ppds.open();

            planPrevi = ppds.getPlanPrevi(Long.toString(clePlanPrevi));

            if (autoMerge) {
                isMerged = ppds.isMergedPlanPrevi(clePlanPrevi);
            }
            ppds.close();
            if (planPrevi == null) {
                Log.e("etchetag", LOG_TAG + " / declareStartOfInterventionTourneeAuto: planPrevi not found");
                return false;
            }
        }

        ClassPlanning newPlanningElement = new ClassPlanning();

        // Calcul de clePlanningAppliExt
        String clePlanPlanningAppliExt = generateClePlanPlanningAppliExt(salarieId);

        boolean clePlanPlanningExist = true;
        try{
            ClassPlanning p = getPlanningByClePlanningAppliExt(clePlanPlanningAppliExt);
            clePlanPlanningExist = p != null;
        } catch (Exception e) {

        }
        if (clePlanPlanningExist) {
            //dans le cas où la déclaration de début est trop proche d'un déclaration de fin, on ne peut pas enregistrer ,
            //ou si l'agent vient juste de déclarer un départ ou une fin
            Log.e("etchetag", LOG_TAG + " / declareStartOfInterventionTourneeAuto : clePlanningAppliExt already exist " + clePlanPlanningAppliExt);
            Toast.makeText(context, "Derniere déclaration depuis moins de 1 min", Toast.LENGTH_LONG).show();
            return false;
        }
        if(modeTournee){
            GregorianCalendarInterval intervalPlanning = new GregorianCalendarInterval();
            if(planPrevi.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_PORTAGE_REPAS){
                intervalPlanning.dateDebut =  new GregorianCalendar();
                intervalPlanning.dateDebut.setTimeZone(  DateUtility.getTimeZone() );
                // Shifting by the caller's iteration index spaces successive portage-repas starts
                // one minute apart: indices 0, 1 and 2 start at now, now + 1 and now + 2 minutes.
                intervalPlanning.dateDebut.add(GregorianCalendar.MINUTE, iteratorPlanPrevi);
                intervalPlanning.dateFin =  null;

            } else  if(planPrevi.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_STANDARD) {
                intervalPlanning.dateDebut =  planPrevi.getDateDebCalendar();
                intervalPlanning.dateFin =  null;
            }
            Long idActivite = 0L;
            if( activite != null ) {
                idActivite =  activite.getIdServer() ;
            }
            if ( clePlanPrevi > 0 && planPrevi != null ){
                newPlanningElement.setTypePlanning(planPrevi.getTypePlanning());
                idActivite = planPrevi.getIdActivite();
            } else {
                newPlanningElement.setTypePlanning( ClassPlanPrevi.TYPE_PLANNING_STANDARD );
            }

            ClassSalarieDataSource salarieDataSource = new ClassSalarieDataSource();
            salarieDataSource.open();
            ClassSalarie salarie = salarieDataSource.getSalarieByCle(salarieId);
            Long idSalarieServeur  = null;
            if( salarie != null && salarie.getIdSalarieServeur() != null && salarie.getIdSalarieServeur() != -1 ) {
                idSalarieServeur = salarie.getIdSalarieServeur();
            }
            salarieDataSource.close();

            newPlanningElement.setDateDeb(intervalPlanning.dateDebut);
            newPlanningElement.setClePlanPlanningAppliExt(clePlanPlanningAppliExt);
            newPlanningElement.setDateFin( intervalPlanning.dateFin );
            newPlanningElement.setCommentaireDebut("");
            newPlanningElement.setClePlanPrevi(clePlanPrevi);
            newPlanningElement.setCleUsager(cleUsager);
            newPlanningElement.setIdUsagerServeur(idUsagerServeur);
            newPlanningElement.setCleSalarie(salarieId);
            newPlanningElement.setIdSalarieServeur(idSalarieServeur);
            newPlanningElement.setNomScanne(null);
            newPlanningElement.setPrenomScanne(null);
            newPlanningElement.setUid(null);
            newPlanningElement.setUidFin(null);
            newPlanningElement.setSignatureEndPath(null);
            newPlanningElement.setMerged( isMerged   );

            newPlanningElement.setAutomaticallyStarted( false );
            newPlanningElement.setAutomaticallyEnded( false );

            newPlanningElement.setIdActivite(idActivite);
            newPlanningElement.setAutoMerge( autoMerge  );

            // As in the manual start, the previous planning is read before the insert, and the
            // round variant of the linking rules is applied.
            ClassPlanning fromPlanning = this.getLastPlanning();
            long id = this.insertAndUpload( newPlanningElement );
            if ( id <= 0  ){
                return false;
            }

            if (planPrevi != null ) {
                this.createSaisieForPreviAndClePlanning(planPrevi, clePlanPlanningAppliExt);
            }

            if (createIntervacation) {
                this.manageIntervacationTrajetCreationForPlanningTourneeAuto(fromPlanning, newPlanningElement, salarieId  );
            }
            // Précochage d'actes
            if( actesPrecoches ) {
                ClassActesDataSource actesDataSource = new ClassActesDataSource();
                actesDataSource.open();
                actesDataSource.precocherActes( newPlanningElement );
                actesDataSource.close();
            }

            //précochage de tâches
            Parameters parameters = Parameters.getInstance();
            if(parameters.getTachesPreCoche() && parameters.getTachesActive()){

                ClassFicheMissionNatureAideDataSource fmaDataSource = new ClassFicheMissionNatureAideDataSource();
                fmaDataSource.open();
                fmaDataSource.precocherTaches(newPlanningElement);
                fmaDataSource.close();
            }

            return id > 0;
        }

        return false;

    }

    /**
     * Chooses the interval for a porte-close declaration. Without a planprevi or either planned
     * date the mode falls back to REEL_ONE_MINUTE, which also keeps the PREVISIONNEL and REEL
     * branches from reading missing data. PREVISIONNEL copies the planned start and end, REEL
     * starts now and lasts the planned duration in whole minutes, REEL_ONE_MINUTE starts now and
     * lasts one minute.
     */
    @NonNull
    private GregorianCalendarInterval computeEndDateForPorteCloseMode(@NonNull ClassManualScanType.PorteCloseMode porteCloseMode, @Nullable ClassPlanPrevi planPrevi ) {

        ClassManualScanType.PorteCloseMode porteCloseModeToUse = porteCloseMode;

        GregorianCalendar dateFinPrevue = null;
        GregorianCalendar dateDebutPrevue = null;
        GregorianCalendar dateNow = new GregorianCalendar();
        dateNow.setTimeZone(  DateUtility.getTimeZone() );

        GregorianCalendarInterval interval = new GregorianCalendarInterval();
        if( planPrevi != null ) {
            dateFinPrevue = planPrevi.getDateFinCalendar();
            dateDebutPrevue = planPrevi.getDateDebCalendar();
        }
        if( planPrevi == null || dateFinPrevue == null || dateDebutPrevue == null ) {
            porteCloseModeToUse = ClassManualScanType.PorteCloseMode.REEL_ONE_MINUTE;
        }

        switch( porteCloseModeToUse ){
            case PREVISIONNEL:

                // A planned start after the planned end is replaced by a one-minute span from the
                // planned start, so the stored span is not negative.
                if( dateDebutPrevue.after(  dateFinPrevue ) ) {
                    // cas improbable, par précaution.
                    GregorianCalendar dateFin = (GregorianCalendar) dateDebutPrevue.clone();
                    dateFin.add(Calendar.MINUTE, 1);
                    interval.dateDebut = dateDebutPrevue;
                    interval.dateFin = dateFin;
                    return interval;
                } else {
                    interval.dateDebut = dateDebutPrevue;
                    interval.dateFin = dateFinPrevue;
                    return interval;
                }


            case REEL:
                GregorianCalendar dateFin = (GregorianCalendar) dateNow.clone();
                // Planned seconds are floored to minutes with a one-minute minimum: 2 700 s gives
                // 45 minutes, 30 s gives 0 and therefore 1.
                int minutesDurationPrevi = Math.max(planPrevi.getDuration() / 60, 1);
                dateFin.add(GregorianCalendar.MINUTE, minutesDurationPrevi);
                interval.dateDebut = dateNow;
                interval.dateFin = dateFin;
                return interval;


            case REEL_ONE_MINUTE:
            default:
                GregorianCalendar dateFin2 = (GregorianCalendar) dateNow.clone();
                dateFin2.add(GregorianCalendar.MINUTE, 1);
                interval.dateDebut = dateNow;
                interval.dateFin = dateFin2;
                return interval;
        }
    }


    /**
     * Déclaration de fin d'intervention.
     * @param planning
     * @param commentaire
     * @param salarieId
     * @param manualScanType
     * @param signaturePath
     * @param context
     * @param datefinstr
     * @param uid
     * @param createTrajetRetour
     * @param activateClotureAuto
     * @return
     */
    public boolean declareEndOfIntervention( ClassPlanning planning, String commentaire, String salarieId, ClassManualScanType manualScanType, String signaturePath, Context context,String datefinstr, String uid , boolean createTrajetRetour,boolean  activateClotureAuto) {

        // Ends an open planning and reports whether its row was updated; a planning with a
        // non-empty DateFin is refused. The end is chosen from datefinstr, the start and the
        // automatic-closing rule below. Then the end uid, signature and exception come from the
        // scan type, a planned return trip may be created, and a non-positive usager server id is
        // cleared. On success the planning is queued, automatic-closing jobs are removed, and an
        // optional message and position request follow.
        if (planning == null) {
            Log.e("etchetag", LOG_TAG + " / declareManualEndOfIntervention: planning is null");
            return false;
        }
        if( planning.getDateFin() != null && planning.getDateFin().length() > 0 ) {
            Log.e("etchetag", LOG_TAG + " / declareManualEndOfIntervention: planning is already ended");
            return false;
        } else {
            planning.setCommentaireFin( commentaire );
            Log.v("etchetag", LOG_TAG+" modeTournee : ID " +planning.getClePlanPrevi());
            Parameters parameters = Parameters.getInstance();
            // Portage-repas plannings follow the portage-repas scan-mode parameter and other types
            // the round scan-mode parameter; when that parameter is on, automatic closing is not
            // applied.
            boolean parameterModeScan  = planning.getTypePlanning() == ClassPlanPrevi.TYPE_PLANNING_PORTAGE_REPAS
                    ?parameters.getPortageRepasModeScan() : parameters.getTourneeModeScan();
            // An end earlier than the start is replaced by the start, giving a zero-length
            // planning.
            if ( DateUtility.getTimestampFromString(datefinstr) < DateUtility.getTimestampFromString(planning.getDateDeb() ) ) {
                planning.setDateFin(planning.getDateDeb());
                Log.v("etchetag", LOG_TAG+" modeTournee : if finish date > start date");
            }else if ( DateUtility.getTimestampFromString(planning.getDateDeb() )+(parameters.getTpsAvantCloture()*3600L*1000L) <=
                    Calendar.getInstance().getTimeInMillis() && planning.isHorodatable() ) {
                // This branch covers a horodatable planning started at least getTpsAvantCloture()
                // hours ago; with automatic closing on and scan mode off it ends at start plus
                // that delay, marked CAUTO with the comment "clôture auto". With a 12-hour delay,
                // a start at 08:00 and a call at 21:00, 13 hours ≥ 12 so the end is 20:00 whatever
                // datefinstr says.
                if( !activateClotureAuto || parameterModeScan){
                    planning.setDateFin(datefinstr);
                    Log.v("etchetag", LOG_TAG+" modeTournee : Non clôture auto");
                }else {
                        GregorianCalendar clotureAutoDate = (GregorianCalendar)planning.getGregorianDateDeb().clone();
                        clotureAutoDate.add(GregorianCalendar.HOUR, parameters.getTpsAvantCloture());
                        planning.setClotureAutomatique(ClassPlanning.ClotureAuto.CAUTO);
                        planning.setCommentaireFin("clôture auto");
                        planning.setDateFin(clotureAutoDate);
                        Log.v("etchetag", LOG_TAG+" modeTournee : clôture auto");
                    }
                }else {
                    planning.setDateFin(datefinstr);
                    Log.v("etchetag", LOG_TAG+" modeTournee : datefinstr");
                }

            planning.setUidFin( uid );

            if (manualScanType != null ) {
                if (manualScanType.getSignature() ) {
                    planning.setSignatureEndPath(signaturePath);
                }
                if( manualScanType.getException() ) {
                    planning.setExceptionEndOptionNumber( manualScanType.getOptionNumber() );
                }
                planning.setExceptionEndLibelle( manualScanType.getLibelle() );
            }


            // The planprevi is read even when no return trip is wanted, because the message sent
            // below also uses it.
            ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
            planPreviDataSource.open();
            ClassPlanPrevi planPrevi = planPreviDataSource.getPlanPrevi(planning.getClePlanPrevi());

            // on peut ici créer le trajet retour
            if( createTrajetRetour ) {

                ClassPlanPrevi trajetRetourPrevu = null;
                if (planPrevi != null) {
                    trajetRetourPrevu = planPreviDataSource.getTrajetFromPlanPrevi(planPrevi);
                }

                if( trajetRetourPrevu != null ) {
                    // The return trip uses the end just set above and writes its key into
                    // linkedClePlanningNext through its own update() call, before the update
                    // below.
                    this.createTrajetRetourFromPlanning( planning, trajetRetourPrevu, salarieId );
                }

            }
            planPreviDataSource.close();

            // A non-positive usager server id is stored as NULL rather than as 0 or a negative
            // value.
            if( planning.getIdUsagerServeur() != null && planning.getIdUsagerServeur() <= 0 ) {
                planning.setIdUsagerServeur(   null );
            }
            int nbRowUpdated = this.update(planning);
            if( nbRowUpdated > 0 ) {

                //Add the planning to the upload table
                ClassUploadDataSource uploadDataSource = new ClassUploadDataSource();
                uploadDataSource.open();
                uploadDataSource.add( ClassUpload.DATATYPE_PLANNING, planning.getId() );
                uploadDataSource.close();

                //Supprimer le job de clôture auto
                ClassJobDataSource jobDataSource = new ClassJobDataSource();
                jobDataSource.open();
                // Removes all pending jobs of the automatic-closing type, not one tied to this
                // planning.
                jobDataSource.deleteByType( ClassJob.JOB_TYPE_CLOTURE_AUTO );
                jobDataSource.close();



                if (manualScanType != null && manualScanType.getMessage()) {
                    ClassUsagerDataSource usagerDataSource = new ClassUsagerDataSource();
                    usagerDataSource.open();
                    ClassUsager usager = usagerDataSource.getUsagerByIdUsagerServeur(planning.getIdUsagerServeur() );
                    usagerDataSource.close();
                    // When the usager is not in the local table, a ClassUsager is built from the
                    // planning's usager key and scanned names so the message can still name
                    // someone.
                    if( usager == null ) {
                        usager = new ClassUsager();
                        usager.setCleUsager( planning.getCleUsager() );
                        usager.setNom( planning.getNomScanne() );
                        usager.setPrenom( planning.getPrenomScanne() );
                    }
                    this.sendManualScanInterventionMessage(planPrevi, planning, usager, salarieId, manualScanType, "Autres");
                }

                //Enregistrement de la position
                if( manualScanType != null && manualScanType.getSendPosition() ){
                    // context is used only here; closeOtherIntervention passes a null context
                    // together with a null scan type, so this call is not reached from there.
                    LocationService.requestScanEndPosition(context, planning.getClePlanPlanningAppliExt());
                }

                return true;
            } else {

                return false;
            }

        }
    }

    /**
     * Builds a French text message for a manually declared start or end and stores it through
     * ClassMessageDataSource. It states whether the intervention was planned (with the planned
     * date and time), whether this was the start or the end (start when DateFin is null), the
     * option label, the usager's name, the declared date and time, and the comment for the two
     * "other" options. The planprevi key is sent as "-1 " when there is none.
     */
    private void sendManualScanInterventionMessage(ClassPlanPrevi previ, ClassPlanning planning, @NonNull ClassUsager usager, String salarieId, ClassManualScanType manualScanType, String motif) {

        //Mesagerie
        if ( planning == null || manualScanType == null ) {
            Log.e("etchetag", " Should not happen.");
        }
        String prevuStr;
        if(previ == null) {
            prevuStr = "non prévue";
        } else {
            prevuStr = "prévue le "+previ.getReadableDateDebut()+" à "+previ.getReadableStartTime();
        }

        String debutFinStr;
        if(planning.getDateFin() == null) {
            debutFinStr = "début";
        } else {
            debutFinStr = "fin";
        }


        String usagerStr = "";

        if( usager != null ) {
            usagerStr = "\nchez : " + usager.getNomPrenomLibelle();
        }

        String dateHeureManuelStr = "";
        if(planning.getDateFin() == null) {
            dateHeureManuelStr =  "\nle : " + planning.getReadableStartDate()+ " à " + planning.getReadableStartTime();
        } else {
            dateHeureManuelStr =  "\nle : " + planning.getReadableEndDate()+ " à " + planning.getReadableEndTime();
        }

        String commmentaireStr="";
        // A porte-close start already carries an end date, so the text is set back to "début" with
        // the start time.
        if(manualScanType!= null && manualScanType.getPorteClose()){
            dateHeureManuelStr =  "\nle : " + planning.getReadableStartDate()+ " à " + planning.getReadableStartTime();
            debutFinStr = "début";

        }
        if(manualScanType!= null && (manualScanType.getOptionNumber() == ClassManualScanType.OPTION_NUMBER_AUTRE || manualScanType.getOptionNumber() == ClassManualScanType.OPTION_NUMBER_AUTRE_SIX)){
            // For the "other" options, the end comment is used for an ended non-porte-close
            // planning and the start comment otherwise.
            commmentaireStr = "\ncommentaire : " + (planning.getDateFin()!= null && ! manualScanType.getPorteClose() ? planning.getCommentaireFin() : planning.getCommentaireDebut());
        }

        ClassSalarieDataSource sds = new ClassSalarieDataSource();
        sds.open();
        ClassSalarie s = sds.getSalarieByCle(salarieId);
        sds.close();

        String corpsMessage = "L'intervention "+ prevuStr + " a été badgée pour l'appel de "+debutFinStr+" avec l'option "+ (manualScanType.getLibelle()!=null ? manualScanType.getLibelle() :"")+usagerStr+dateHeureManuelStr+commmentaireStr;

        String clePlanPrevi = previ==null ? "-1 " : String.valueOf(previ.getClePlanPrevi()) ;

        ClassMessageDataSource datasourcemessage = new ClassMessageDataSource();
        ClassMessage message = new ClassMessage(salarieId, motif, corpsMessage, clePlanPrevi,"","","",false);
        message.setCleUsager( usager.getCleUsager() );
        // The usager server id is attached only when positive.
        if( usager.getIdUsagerServeur() != null && usager.getIdUsagerServeur() > 0 ) {
            message.setIdUsagerServeur( usager.getIdUsagerServeur() );
        }
        message.setIdSalarieServeur(s.getIdSalarieServeur());
        datasourcemessage.open();
        datasourcemessage.insert( message, false);
        datasourcemessage.close();

    }

    /**
     * Moves an employee along a chain of merged planprevis whose switch time has passed. Each pass
     * takes the employee's newest open planning, which must be planned, merged and auto-merged.
     * Its planned end is its start plus its planprevi's duration; when a next merged planprevi
     * exists and that end is not in the future, the current planning is ended and the next started
     * at that moment, and an end alert is scheduled. The new open planning is what the next pass
     * finds, for up to MAX_PLANNING_FUSION passes.
     */
    public void refreshPlanningFusion( String cleSalarie, Context context ) {

        if(cleSalarie == null) return;
        boolean trouve = true;
        int nbFusion = 0;
        GregorianCalendar now= new GregorianCalendar();
        while( trouve && nbFusion < MAX_PLANNING_FUSION ) {
            nbFusion ++;
            ClassPlanning currentPlanning = getLastPlanningEnCoursForCleSalarie( cleSalarie  );
            // No open planning, or one that is unplanned, not merged or not auto-merged, ends the
            // chain.
            if (currentPlanning == null || currentPlanning.getClePlanPrevi() < 0 || !currentPlanning.isMerged() || ! currentPlanning.isAutoMerged()) {
                trouve = false;
            } else {
                ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
                planPreviDataSource.open();
                ClassPlanPrevi nextPlanPreviFusion = planPreviDataSource.getNextMergedPlanPreviFromPlanning(currentPlanning.getClePlanPlanningAppliExt());
                ClassPlanPrevi prevPlanPrevi = planPreviDataSource.getPlanPrevi( currentPlanning.getClePlanPrevi() );
                planPreviDataSource.close();

                GregorianCalendar dateDebutnextPlanPrevi = new GregorianCalendar();
                if( prevPlanPrevi != null ) {

                    dateDebutnextPlanPrevi.setTimeInMillis( currentPlanning.getGregorianDateDeb().getTimeInMillis() + prevPlanPrevi.getDuration()*1000L );
                    Log.v("etchetag", "PLANNINGDATASOURCE " + prevPlanPrevi.getDuration());
                }


                // With one-hour slots, the first started 08:00 and the clock at 10:30, the
                // switches at 09:00 and 10:00 are past and both happen; the third slot's end 11:00
                // is in the future, so the loop stops.
                if (nextPlanPreviFusion == null || dateDebutnextPlanPrevi.compareTo(now) > 0) {
                    trouve = false;
                } else {
                    trouve = true;
                    // je deduis que le planPrévi suivant existe bien, je dois le démarrer ainsi que finir le précédent.
                    GregorianCalendar minSwitchDate = currentPlanning.getGregorianDateDeb();
                    GregorianCalendar switchDate = dateDebutnextPlanPrevi;
                    // The switch time is not earlier than the current planning's start, so the
                    // ended planning cannot get a negative span.
                    if( minSwitchDate != null && minSwitchDate.compareTo( switchDate ) > 0 ) {
                        switchDate = minSwitchDate;
                    }
                    Log.v("etchetag", "PLANNINGDATASOURCE Maybe Done ?");
                    this.declareAutomaticEndOfMergedIntervention(currentPlanning, switchDate);

                    // The next planning starts exactly when the previous one ends, at switchDate,
                    // leaving no gap for an intervacation.
                    this.declareAutomaticStartOfMergedIntervention(nextPlanPreviFusion, cleSalarie, switchDate);
                    if( nextPlanPreviFusion  != null ) {
                        AlerteFinPlanningService.planifiAlerte(context,  nextPlanPreviFusion.getDuration(), nextPlanPreviFusion.getClePlanPrevi());
                    }
                    Log.v("etchetag", "PLANNINGDATASOURCE Done !");

                }
            }
        }
    }


    /**
     * Calls declareEndOfIntervention for each open planning, for all employees since the query has
     * no employee filter, at the current time with the comment "appel de fin non effectué". No
     * scan type, no context and no return trip are passed and automatic closing is enabled, so a
     * horodatable planning open longer than the closing delay ends at start plus that delay and is
     * marked CAUTO instead of IDFIN.
     */
    public void closeOtherIntervention( String salarieId ) {

        Cursor cursor = database.query( "planning", Table_Planning.ALL_COLUMNS, "DateFin IS NULL ", null,  null, null, null );
        cursor.moveToFirst();
        ClassPlanning planning;
        ClassPlanPreviDataSource planPreviDataSource = new ClassPlanPreviDataSource();
        planPreviDataSource.open();

        while (!cursor.isAfterLast()) {
            planning = cursorToPlanning(cursor);
            planning.setClotureAutomatique( ClassPlanning.ClotureAuto.IDFIN);
            GregorianCalendar dateNow = new GregorianCalendar();
            SimpleDateFormat formatDate = new SimpleDateFormat("yyyyMMdd HH:mm:ss");
            formatDate.setTimeZone( DateUtility.getTimeZone() );
            String dateFinStr = formatDate.format(dateNow.getTime());

            this.declareEndOfIntervention( planning, "appel de fin non effectué", salarieId, null, null, null ,dateFinStr ,null, false,true);
            cursor.moveToNext();
        }
        planPreviDataSource.close();
        cursor.close();
    }

    /**
     * Returns the planning's getDuration() divided by 60 and truncated, or -1 when the key is
     * unknown.
     */
    public int getDurationForCleAppliExt( @NonNull String clePlanningAppliExt, boolean updateStartDate ) {
        ClassPlanning lPlanning = this.getPlanningByClePlanningAppliExt( clePlanningAppliExt );
        if (lPlanning == null) {
            return -1;
        } else {
            int lDiff = (int) ( lPlanning.getDuration() / 60 );
            return( lDiff );
        }
    }

    /**
     * Sets a planning's length to duration minutes by moving one end: with updateStartDate the end
     * stays and the start moves back, otherwise the start stays and the end moves forward;
     * negative durations count as 0. A start at 09:00 with 45 minutes and updateStartDate false
     * gives an end at 09:45. Returns 0 when the key is unknown or the anchor date is missing; a
     * successful update queues the planning.
     */
    public int updateDurationForCleAppliExt( @NonNull String clePlanningAppliExt, int duration, boolean updateStartDate ) {
        ClassPlanning planning = this.getPlanningByClePlanningAppliExt( clePlanningAppliExt );
        if (planning == null) {
            return 0;
        } else {
            GregorianCalendar originDate;
            if( updateStartDate)  {
                originDate = planning.getGregorianDateFin();
            }  else {
                originDate =  planning.getGregorianDateDeb();
            }
            if( originDate == null )  return 0;

            GregorianCalendar computedDate =  (GregorianCalendar) originDate.clone();
            int newDuration = Math.max(duration,0);
            if( updateStartDate ) {
                computedDate.add(Calendar.MINUTE, -newDuration);
                planning.setDateDeb( computedDate );
            } else {
                computedDate.add(Calendar.MINUTE, newDuration);
                planning.setDateFin( computedDate );
            }
            int nbUpdate =  this.update( planning );
            if( nbUpdate > 0 ) {
                //Add the planning to the upload table
                ClassUploadDataSource uploadDataSource = new ClassUploadDataSource();
                uploadDataSource.open();
                uploadDataSource.add( ClassUpload.DATATYPE_PLANNING, planning.getId() );
                uploadDataSource.close();
            }
            return nbUpdate;
        }
    }

    /**
     * Returns "Nom Prenom" of the planning's usager. The inner join drops plannings without a
     * matching usager row, and a CleUsager equal to "U00000000" is handled the same way, both
     * giving "Usager inconnu"; an empty key returns "".
     */
    public String getUsagerNameFromClePlanPlanningAppliExt(String vClePlanPlanningAppliExt) {
        String lName = "";
        if ( TextUtils.isEmpty(vClePlanPlanningAppliExt) ) {
            return lName;
        }
        String lTables = "planning p JOIN usager u on (p.idUsagerServeur = u.idUsagerServeur)";

        String lWhere = "p.ClePlanPlanningAppliExt  = ? ";
        String[] lArgs = new String[]{vClePlanPlanningAppliExt};
        String[] lColomnus = new String[]{"p.CleUsager", "u.Prenom", "u.Nom"};
        Cursor lCursor = database.query(lTables, lColomnus, lWhere, lArgs, null, null, null);

        if (lCursor.moveToFirst() && !lCursor.getString(lCursor.getColumnIndex("CleUsager")).equals("U00000000")) {
            lName = lName + lCursor.getString(lCursor.getColumnIndex("Nom")) + " "
                    + lCursor.getString(lCursor.getColumnIndex("Prenom"));
        } else {
            lName = "Usager inconnu";
        }
        lCursor.close();
        return lName;
    }

    /**
     * Writes actual values (valString, valFloat, complementListeId) for one complement of one
     * planning without queuing an upload; a non-positive complement id or an empty key returns -1.
     * An empty string is stored as NULL. Any exception from insertOrThrow is taken to mean the
     * pair already has a row: that row is updated with the same values and its id returned, or -1
     * if none is found.
     */
    public long insertOrUpdateComplementPlanningAsWithoutUpload(long idComplement, String clePlanning, String vString, Double vFloat, Long vListeId) {

        if( idComplement > 0 && ! TextUtils.isEmpty( clePlanning ) ) {

            ContentValues args = new ContentValues();
            args.put("complementId", idComplement);
            args.put("planningClePlanningAppliExt", clePlanning);
            if (TextUtils.isEmpty(vString)) {
                args.putNull("valString");
            } else {
                args.put("valString", vString);
            }
            if ( vFloat == null ) {
                args.putNull("valFloat");
            } else {
                args.put("valFloat", vFloat);
            }
            if ( vListeId == null ) {
                args.putNull("complementListeId");
            } else {
                args.put("complementListeId", vListeId);
            }
            // insert new complementPlanning
            // or replace values if already exist
            try {
                long lResult = database.insertOrThrow("complementPlanningAs", null, args);
                return lResult;
            } catch (Exception e) {
                Log.v("etchetag", " as exists, update");
                String lWhere = "complementId = ? AND planningClePlanningAppliExt = ?";
                String[] larg = new String[]{String.valueOf(idComplement), clePlanning};
                database.update("complementPlanningAs", args, lWhere, larg);
                return getComplementPlanningIdAsByPlanningKeyAndComplementKey (idComplement,  clePlanning );
            }
        }

        return -1;
    }

    /**
     * Writes predicted values (the …Previ columns) for createSaisieForPreviAndClePlanning, without
     * queuing an upload. List complements parse vText as the list id and subValue as a float,
     * string complements store vText, other types parse vText as a float. Text that does not
     * parse, such as "12,5" which Float.valueOf rejects, leaves that value out while the row is
     * still inserted or updated. An empty key or text returns -1.
     */
    public long insertOrUpdateComplementPlanningAsWithoutUpload(long vIdComplement, int vTypeComplement, String vClePPAE, String vText, String subValue){

        if(!TextUtils.isEmpty(vClePPAE) && !TextUtils.isEmpty(vText) ){
            ContentValues lArgs = new ContentValues();
            lArgs.put("complementId", vIdComplement);
            lArgs.put("planningClePlanningAppliExt", vClePPAE);

            // Test de la valeur du complément
            switch ( vTypeComplement ){
                case ClassComplement.TYPE_LISTE :
                    try{
                        Long vListId = Long.valueOf(vText);
                        lArgs.put("complementListeIdPrevi", vListId);
                        if( ! TextUtils.isEmpty( subValue )){
                            Float vFloat = Float.valueOf(subValue);
                            lArgs.put("valFloatPrevi", vFloat);
                        }
                    } catch (NumberFormatException e ) {
                    }
                    break;
                case ClassComplement.TYPE_CHAINE :
                    lArgs.put("valStringPrevi", vText);
                    break;
                default:
                    try{
                        Float vFloat = Float.valueOf(vText);
                        lArgs.put("valFloatPrevi", vFloat);
                    } catch (NumberFormatException e ) {
                    }
                    break;
            }

            // insert new complementPlanning
            // or replace values if already exist
            long lId;
            try{
                lId = database.insertOrThrow("complementPlanningAs", null, lArgs);
            } catch ( Exception e) {
                Log.v("etchetag", " as exists, update");
                String lWhere = "complementId = ? AND planningClePlanningAppliExt = ?";
                String[] larg = new String[]{String.valueOf(vIdComplement), vClePPAE };
                database.update("complementPlanningAs", lArgs, lWhere, larg);
                lId = getComplementPlanningIdAsByPlanningKeyAndComplementKey(vIdComplement, vClePPAE);
            }
            return lId;
        }

        return -1;
    }

    /**
     * Stores a signature path on an existing complementPlanningAs row and, when exactly one row
     * changed, re-reads it and queues its upload record; a negative id returns false without
     * querying.
     */
    public boolean updateComplementPlanningAsSignature ( long vComplementPlanningAsId, @NonNull String vSignaturePath  ) {
        if ( vComplementPlanningAsId < 0 ) {
            return false;
        }
        ContentValues lArgs = new ContentValues();
        lArgs.put( "signaturePath", vSignaturePath );

        String lWhere = "id = ? ";
        String[] lArg = new String[] { String.valueOf(vComplementPlanningAsId) };
        int lOk = database.update("complementPlanningAs", lArgs, lWhere, lArg);
        if ( lOk == 1 ) {
            ClassComplementPlanningAs lComplementPlanningAs = getComplementPlanningAsById( vComplementPlanningAsId );
            ClassUploadDataSource lUploadDS = new ClassUploadDataSource();
            lUploadDS.open();
            lUploadDS.add( lComplementPlanningAs.getClassUpload() );
            lUploadDS.close();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Writes the user's actual value for one complement of one planning and queues an upload.
     * vText is read by complement type as a list id, a string, or a float for other types; a value
     * that fails to parse is left out. signaturePath is set to NULL on each write here, so a new
     * value clears a stored signature path. On conflict the existing row is updated as in the
     * other overloads; the upload object carries the key, complement id, type and the value just
     * written.
     */
    public long insertOrUpdateComplementPlanningAs(@NonNull ClassComplement vComplement, String vClePPAE, @Nullable String vText){
        if( ! TextUtils.isEmpty(vClePPAE) && !TextUtils.isEmpty(vText) ){
            ContentValues lArgs = new ContentValues();
            lArgs.put("complementId", vComplement.getId());
            lArgs.put("planningClePlanningAppliExt", vClePPAE);

            // Test de la valeur de l'id de la liste / string/float
            ClassComplementPlanningAs lComplementPlanningAs = new ClassComplementPlanningAs();
            lComplementPlanningAs.setComplementType(vComplement.getType());
            switch ( vComplement.getType() ) {
                case ClassComplement.TYPE_LISTE :
                    try{
                        Long vListId = Long.valueOf(vText);
                        lArgs.put("complementListeId", vListId);
                        lComplementPlanningAs.setComplementListeId( vListId );
                    } catch (NumberFormatException e ) {
                    }
                    break;
                case ClassComplement.TYPE_CHAINE :
                    lArgs.put("valString", vText);
                    lComplementPlanningAs.setValString( vText );
                    break;
                default:
                    try{
                        Float vFloat = Float.valueOf(vText);
                        lArgs.put("valFloat", vFloat);
                        lComplementPlanningAs.setValFloat( vFloat );
                    } catch (NumberFormatException e ) {
                    }
                    break;
            }


            lArgs.putNull("signaturePath" );

            // insert new complementPlanning
            // or replace values if already exist
            long lId;
            try{
                lId = database.insertOrThrow("complementPlanningAs", null, lArgs);
            } catch ( Exception e) {

                String lWhere = "complementId = ? AND planningClePlanningAppliExt = ?";
                String[] larg = new String[]{String.valueOf(vComplement.getId()), vClePPAE};
                database.update("complementPlanningAs", lArgs, lWhere, larg);
                lId = getComplementPlanningIdAsByPlanningKeyAndComplementKey (vComplement.getId(), vClePPAE);
                Log.v("etchetag", " as exists, update success :" +  (lId > 0)  );
            }
            if ( lId > 0) {

                lComplementPlanningAs.setId( lId );

                lComplementPlanningAs.setPlanningClePlanPlanningAppliExt(  vClePPAE );
                lComplementPlanningAs.setComplementId( vComplement.getId() );
                ClassUploadDataSource lUploadDS = new ClassUploadDataSource();
                lUploadDS.open();
                lUploadDS.add( lComplementPlanningAs.getClassUpload() );
                lUploadDS.close();
            }
            return lId;
        }

        return -1;
    }

    /**
     * List complements with a positive subType store the list id plus a companion value: valString
     * when the subType is the string type and vString is non-empty, otherwise valFloat when given.
     * Other complements, and a null one, go to the three-argument overload. A vText that is not a
     * number drops both the list id and the companion value.
     */
    public long insertOrUpdateComplementPlanningAs(@NonNull ClassComplement vComplement, String vClePPAE, @Nullable String vText,Float floatValue,  String vString  ) {
        if( vComplement == null || vComplement.getType() != ClassComplement.TYPE_LISTE || vComplement.getSubType() <= 0 ) {
            return insertOrUpdateComplementPlanningAs(vComplement, vClePPAE,vText);
        }

        if ( ! TextUtils.isEmpty(vClePPAE) && !TextUtils.isEmpty(vText) ) {
            ContentValues lArgs = new ContentValues();
            lArgs.put("complementId", vComplement.getId());
            lArgs.put("planningClePlanningAppliExt", vClePPAE);

            // Test de la valeur de l'id de la liste / string/float
            ClassComplementPlanningAs lComplementPlanningAs = new ClassComplementPlanningAs();
            lComplementPlanningAs.setComplementType(vComplement.getType());
            try{
                Long vListId = Long.valueOf(vText);
                lArgs.put("complementListeId", vListId);
                lComplementPlanningAs.setComplementListeId( vListId );
                if (vComplement.getSubType() == ClassComplement.TYPE_CHAINE && ! TextUtils.isEmpty( vString ) ) {
                    lComplementPlanningAs.setValString( vString );
                    lArgs.put("valString" , vString);
                } else if( floatValue != null ) {
                    lComplementPlanningAs.setValFloat( floatValue  );
                    lArgs.put("valFloat" , floatValue);
                }
            } catch (NumberFormatException e ) {
            }

            lArgs.putNull("signaturePath" );

            // insert new complementPlanning
            // or replace values if already exist
            long lId;
            try{
                lId = database.insertOrThrow("complementPlanningAs", null, lArgs);
            } catch ( Exception e) {

                String lWhere = "complementId = ? AND planningClePlanningAppliExt = ?";
                String[] larg = new String[]{String.valueOf(vComplement.getId()), vClePPAE};
                database.update("complementPlanningAs", lArgs, lWhere, larg);
                lId = getComplementPlanningIdAsByPlanningKeyAndComplementKey (vComplement.getId(), vClePPAE);
                Log.v("etchetag", " as exists, update success :" +  (lId > 0)  );
            }
            if ( lId > 0) {

                lComplementPlanningAs.setId( lId );

                lComplementPlanningAs.setPlanningClePlanPlanningAppliExt(  vClePPAE );
                lComplementPlanningAs.setComplementId( vComplement.getId() );
                ClassUploadDataSource lUploadDS = new ClassUploadDataSource();
                lUploadDS.open();
                lUploadDS.add( lComplementPlanningAs.getClassUpload() );
                lUploadDS.close();
            }
            return lId;
        }

        return -1;
    }
    /**
     * Returns the row id for a complement/planning pair, or -1 when none exists; the upsert
     * methods call it after updating when insertOrThrow failed.
     */
    public long getComplementPlanningIdAsByPlanningKeyAndComplementKey( long vComplementId , @NonNull String vClePlanning ) {

        long lId = -1;
        String lSelection = "complementId = ? AND planningClePlanningAppliExt = ? ";

        String[] lArgs = new String[]{String.valueOf(vComplementId), vClePlanning };

        Cursor lCursor = database.query( "complementPlanningAs",
                new String[]{ "id" },
                lSelection, lArgs, null, null, null
        );
        if( lCursor.moveToFirst() ) {
            lId = lCursor.getLong( lCursor.getColumnIndex( "id" ) );
        }
        lCursor.close();
        return lId;
    }

    /**
     * Reads the row for a complement/planning pair with its complement type and the label of its
     * actual list id only; returns null for a negative id or when no row matches.
     */
    @Nullable
    public ClassComplementPlanningAs getComplementPlanningAsByPlanningKeyAndComplementKey(long vComplementId, @NonNull String vClePlanning) {

            if ( vComplementId < 0 ) {
                return null;
            }

            ClassComplementPlanningAs lComplementPlanningAs = null;

            String table = "complement c  JOIN complementPlanningAs cps  ON ( cps.complementId  = c.id)"
            +" LEFT JOIN complementListe cl ON ( cps.complementListeId = cl.id)";

            String selection = "cps.complementId  =? AND planningClePlanningAppliExt = ? ";

            String [] selectionArgs = new String[] {
                    String.valueOf(vComplementId),
                    vClePlanning };
            List<String> columnsArray = new ArrayList<>();
            for (String colName: Table_Complement_Planning_As.ALL_COLUMNS) {
                columnsArray.add("cps."+colName+" as "+colName);
            }
            columnsArray.add("c.type as "+PSEUDO_COLUMN_TYPE_COMPLEMENT);
            columnsArray.add("cl.libelle as "+PSEUDO_COLUMN_LISTE_LIBELLE);

            String[] columns = columnsArray.toArray(new String[columnsArray.size()]);

                Cursor lCursor = database.query( table,  columns, selection,selectionArgs,  null, null, null );
            if ( lCursor.moveToFirst() ) {
                    lComplementPlanningAs = cursorToComplementPlanningAs( lCursor );
                }
                lCursor.close();
            return lComplementPlanningAs;
    }

    /**
     * Sums, for one planning, each non-deleted complement counted in totals whose type is 1, or
     * type 3 with subType 1, taking the actual valFloat and falling back to valFloatPrevi. An
     * actual 12 with predicted 10 plus a row with only predicted 8 totals 20. The aggregate yields
     * one row, so the loop reads it once and breaks.
     */
    public double getTotalKmFromClePlanningAppliExt(@NonNull String clePlanningAppliExt){

        double totalKm = 0.0;
        if ( TextUtils.isEmpty(clePlanningAppliExt) ) {
            return 0.0;
        }

        String table = "complementPlanningAs cpa  JOIN complement c ON (cpa.complementId = c.id)";

        String[] columns = new String[]{ "sum( IFNULL(cpa.valFloat, cpa.valFloatPrevi)) as total"};
        String selection = "cpa.planningClePlanningAppliExt = ? "
                + "AND c.estSupprime != '1' "
                + " AND c.inTotal = '1'"
                + " AND ( c.type = 1 OR ( c.type = 3 AND c.subType = 1 ) )"
                ;
        String[] selectionArgs = { clePlanningAppliExt };
        Cursor cursor = database.query(table, columns, selection, selectionArgs , null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int idSum = cursor.getColumnIndex( "total" );
            if( idSum >= 0  ) {
                totalKm =  cursor.getFloat(idSum);
            }
            break;
        }
        cursor.close();
        return totalKm;
    }

    /**
     * Same sum as getTotalKmFromClePlanningAppliExt, for type 2 or type 3 with subType 2.
     */
    public double getTotalDurationFromClePlanningAppliExt(@NonNull String clePlanningAppliExt){

        double totalTime = 0.0;
        if ( TextUtils.isEmpty(clePlanningAppliExt) ) {
            return 0.0;
        }

        String table = "complementPlanningAs cpa  JOIN complement c ON (cpa.complementId = c.id)";

        String[] columns = new String[]{ "sum(IFNULL ( cpa.valFloat, cpa.valFloatPrevi)) as total"};

        String selection = "cpa.planningClePlanningAppliExt = ? "
                + "AND c.estSupprime != '1' "
                + " AND c.inTotal = '1'"
                + " AND ( c.type = 2 OR ( c.type = 3 AND c.subType = 2 ))"
                ;

        String[] selectionArgs = { clePlanningAppliExt };
        Cursor cursor = database.query(table, columns, selection, selectionArgs , null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int idSum = cursor.getColumnIndex( "total" );
            if( idSum >= 0  ) {
                totalTime =  cursor.getFloat(idSum);
            }
            break;
        }
        cursor.close();
        return totalTime;
    }


    /**
     * Lists the complement rows of a planning ordered by complement label. Unlike the single-row
     * readers, the list label is resolved from the actual list id or, when that is NULL, the
     * predicted one. Returns an empty list, not null, when nothing matches.
     */
    @Nullable
    public List<ClassComplementPlanningAs> getComplementPlanningAsByPlanning(@NonNull String vPlanningKey) {

            List< ClassComplementPlanningAs > lListComplementPlanningAs = new ArrayList<>() ;

            String table = "complement c  JOIN complementPlanningAs cps  ON ( cps.complementId  = c.id)"
                    +" LEFT JOIN complementListe cl ON (  IFNULL( cps.complementListeId ,complementListeIdPrevi) = cl.id)";


            String selection = "cps.planningClePlanningAppliExt = ? ";

            String [] selectionArgs = new String[] {
                    vPlanningKey };
            List<String> columnsArray = new ArrayList<>();
            for (String colName: Table_Complement_Planning_As.ALL_COLUMNS) {
                columnsArray.add("cps."+colName+" as "+colName);
            }
            columnsArray.add("c.libelle as libelleComplement");
            columnsArray.add("c.type as "+PSEUDO_COLUMN_TYPE_COMPLEMENT);
            columnsArray.add("cl.libelle as "+PSEUDO_COLUMN_LISTE_LIBELLE);

            String[] columns = columnsArray.toArray(new String[columnsArray.size()]);

            String orderBy = " libelleComplement asc";

            Cursor lCursor = database.query( table,  columns, selection,selectionArgs,  null, null, orderBy );
            if ( lCursor.moveToFirst() ) {
                while ( !lCursor.isAfterLast() ) {
                    ClassComplementPlanningAs iComplementPlanningAs = cursorToComplementPlanningAs( lCursor );
                    if( iComplementPlanningAs != null ) {
                        lListComplementPlanningAs.add( iComplementPlanningAs );
                    }
                    lCursor.moveToNext();
                }
            }
            lCursor.close();
            return  lListComplementPlanningAs;
    }

    /**
     * Reads one complementPlanningAs row by id with its complement type and actual list label;
     * null for a negative id or no row. updateComplementPlanningAsSignature uses it to rebuild the
     * upload record.
     */
    @Nullable
    public ClassComplementPlanningAs getComplementPlanningAsById( long vKey ) {

        if ( vKey < 0 ) {
            return null;
        }

        ClassComplementPlanningAs complementPlanningAs = null;

        String table = "complement c  JOIN complementPlanningAs cps  ON ( cps.complementId  = c.id)"
                +" LEFT JOIN complementListe cl ON ( cps.complementListeId = cl.id)";


        String selection = "cps.id  =?";

        String[] selectionArgs = new String[]{
                String.valueOf(vKey)
        };

        List<String> columnsArray = new ArrayList<>();
        for (String colName : Table_Complement_Planning_As.ALL_COLUMNS) {
            columnsArray.add("cps." + colName + " as " + colName);
        }
        columnsArray.add("c.type as " + PSEUDO_COLUMN_TYPE_COMPLEMENT);
        columnsArray.add("cl.libelle as " + PSEUDO_COLUMN_LISTE_LIBELLE);

        String[] columns = columnsArray.toArray(new String[columnsArray.size()]);

        Cursor lCursor = database.query(table, columns, selection, selectionArgs, null, null, null);
        if (lCursor.moveToFirst()) {
            complementPlanningAs = cursorToComplementPlanningAs(lCursor);
        }
        lCursor.close();
        return complementPlanningAs;
    }


    /**
     * Deletes complementPlanningAs rows whose planning key matches no planning row, such as those
     * left after purgePlanning, and returns how many were removed.
     */
    public int purgeComplementPlanningAs() {

        // Delete complementPlanningAs without the corresponding planning
        String subTable = "complementPlanningAs cpa"
                +" LEFT JOIN planning p"
                +" on cpa.planningClePlanningAppliExt = p.ClePlanPlanningAppliExt";
        String where = "p.ClePlanPlanningAppliExt is null";

        String subQuery = " (SELECT cpa.id "
                + " FROM " + subTable
                + " WHERE " + where
                + ")";

        int nbReturn = database.delete("complementPlanningAs", "id IN "+subQuery, null );

        return nbReturn;
    }


    /**
     * Copies each non-NULL column into a new ClassComplementPlanningAs, leaving the object's
     * defaults for NULL columns. A NULL id returns an empty object rather than null. A non-NULL
     * valFloatPrevi also sets the predefined-value flag.
     */
    @Nullable
    private ClassComplementPlanningAs cursorToComplementPlanningAs( Cursor vCursor) {

        ClassComplementPlanningAs lComplementPlanningAs = new ClassComplementPlanningAs();

        int iIndexColumn = vCursor.getColumnIndex("id" );
        if( vCursor.isNull(iIndexColumn)) {
            return lComplementPlanningAs;
        } else {
            lComplementPlanningAs = new ClassComplementPlanningAs();
            lComplementPlanningAs.setId(vCursor.getLong(iIndexColumn));

            iIndexColumn = vCursor.getColumnIndex( PSEUDO_COLUMN_TYPE_COMPLEMENT );
            if( vCursor.isNull(iIndexColumn)) { } else {
                lComplementPlanningAs.setComplementType( vCursor.getInt(iIndexColumn));
            }
            iIndexColumn = vCursor.getColumnIndex( PSEUDO_COLUMN_LISTE_LIBELLE );
            if( vCursor.isNull(iIndexColumn)) { } else {
                lComplementPlanningAs.setComplementListLibelle( vCursor.getString(iIndexColumn));
            }

            iIndexColumn = vCursor.getColumnIndex( "planningClePlanningAppliExt" );
            if( vCursor.isNull(iIndexColumn)) { } else {
                lComplementPlanningAs.setPlanningClePlanPlanningAppliExt( vCursor.getString(iIndexColumn));
            }

            iIndexColumn = vCursor.getColumnIndex( "complementId" );
            if( vCursor.isNull(iIndexColumn)) { } else {
                lComplementPlanningAs.setComplementId(  vCursor.getLong(iIndexColumn)  );
            }

            iIndexColumn = vCursor.getColumnIndex( "valFloat" );
            if( vCursor.isNull(iIndexColumn)) { } else {
                lComplementPlanningAs.setValFloat( vCursor.getFloat(iIndexColumn));
            }

            iIndexColumn = vCursor.getColumnIndex( "valString" );
            if( vCursor.isNull(iIndexColumn)) { } else {
                lComplementPlanningAs.setValString( vCursor.getString(iIndexColumn));
            }

            iIndexColumn = vCursor.getColumnIndex( "complementListeId" );
            if( vCursor.isNull(iIndexColumn)) { } else {
                lComplementPlanningAs.setComplementListeId( vCursor.getLong(iIndexColumn));
            }

            iIndexColumn = vCursor.getColumnIndex( "valFloatPrevi" );
            if( vCursor.isNull(iIndexColumn)) { } else {
                lComplementPlanningAs.setHasPredefinedValue( true );
                lComplementPlanningAs.setValFloatPrevi( vCursor.getFloat(iIndexColumn));
            }

            iIndexColumn = vCursor.getColumnIndex( "valStringPrevi" );
            if( vCursor.isNull(iIndexColumn)) { } else {
                lComplementPlanningAs.setValStringPrevi( vCursor.getString(iIndexColumn));
            }

            iIndexColumn = vCursor.getColumnIndex( "complementListeIdPrevi" );
            if( vCursor.isNull(iIndexColumn)) { } else {
                lComplementPlanningAs.setComplementListeIdPrevi( vCursor.getLong(iIndexColumn));
            }
            iIndexColumn = vCursor.getColumnIndex( "signaturePath" );
            if( vCursor.isNull(iIndexColumn)) { } else {
                lComplementPlanningAs.setSignaturePath( vCursor.getString(iIndexColumn));
            }
        }


        return lComplementPlanningAs;
    }

    /**
     * Tells whether a complement's planned value must stay fixed. All of these must hold: the
     * complement forbids changing planned values, the planning comes from a planprevi, a row
     * exists for the pair, and the row holds a planned value of the kind its type uses (list id
     * above 0, planned float, or non-empty planned string). Types outside the switch need only the
     * first three.
     */
    public boolean isPredefinedNotPossibleToModify( ClassComplement complement, ClassPlanning vPlanning ) {
        boolean result;
        boolean ismInterdireModifPrevi = complement.ismInterdireModifPrevi();
        if ( ! ismInterdireModifPrevi ) {
            return false;
        }
        if (vPlanning.getClePlanPrevi() <=0 ) {
            return false;
        }
        ClassComplementPlanningAs lComplementPlanningAs = getComplementPlanningAsByPlanningKeyAndComplementKey(complement.getId(), vPlanning.getClePlanPlanningAppliExt());
        if ( lComplementPlanningAs == null  ) {
            return false;
        }

        result = true;
        switch (complement.getType()) {
            case ClassComplement.TYPE_LISTE :
                result = result & (lComplementPlanningAs.getComplementListeIdPrevi() > 0 );
                break;
            case ClassComplement.TYPE_KM:
            case ClassComplement.TYPE_DUREE:
            case ClassComplement.TYPE_DECIMAL:
            case ClassComplement.TYPE_ENTIER:
            case ClassComplement.TYPE_MONTANT:
            case ClassComplement.TYPE_NOMBRE_REPAS:
                result = result & ( lComplementPlanningAs.hasPredefinedFloatValue() );
                break;
            case ClassComplement.TYPE_CHAINE :
                result = result & !TextUtils.isEmpty( lComplementPlanningAs.getValStringPrevi() );
                break;
            default:
                break;
        }
        return result;
    }


    /**
     * changement d'identifiant, massif, peu d'enregistrement donc on tente en ignorant les erreurs.
     * @param oldCle
     * @param newCle
     */
    public  void changeIdentifier( String oldCle, String newCle ){
        // Moves the plannings of oldCle to newCle in CleSalarie without checking the update
        // result; other tables holding the employee key are not changed here. An empty key on
        // either side does nothing.
        if( TextUtils.isEmpty(oldCle) || TextUtils.isEmpty( newCle ) ) return;

        ContentValues args = new ContentValues();
        args.put("CleSalarie", newCle);

        database.update("planning", args, "CleSalarie = ? ", new String[] { oldCle });


    }
}
