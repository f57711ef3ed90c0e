/*
 * Reads and writes rows of the transmissionCibleeDar SQLite table and maps them to
 * ClassTransmissionCibleeDar objects, using a handle taken from the shared DatabaseManager in
 * open(). open() must therefore run before any query, and close() after. Lookups, inserts and
 * updates convert between objects and ContentValues, with dateDAR stored as whole seconds, and
 * cursorToDar is the common path from a cursor row back to an object. insertWithTcId wraps a DAR
 * insert and the queueing of an upload entry in one transaction. Other methods clear the new flag,
 * relink DARs to their parent transmissionCiblee, purge old or orphan rows, and build grouped
 * TransmissionCibleeResume summaries by joining the parent, its cible and the usager.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtabex.etchetag.Model.ClassTransmissionCiblee.ModeAffichage;
import com.obtabex.etchetag.Utils.DateUtility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Classe DataSource de la Classe DAR
 */

public class ClassTransmissionCibleeDarDataSource {

    /**
     * Tag prefixed to the error messages logged by the query methods.
     */
    private static final String LOG_TAG = ClassTransmissionCibleeDarDataSource.class.getSimpleName();

    // Database fields
    private SQLiteDatabase database;

    /**
     * Takes the handle from the shared DatabaseManager and keeps it in the database field. Every
     * other method uses that field, so this must run first or they throw on a null handle.
     */
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Exposes the handle stored by open(), so callers can run their own statements or transactions
     * on the same connection object. It is null before open().
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Releases through DatabaseManager instead of closing the handle directly. The database field
     * keeps its old reference afterwards, so call open() again before reusing this object.
     */
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Permet de récupérer une instance de TransmissionCibleeDar depuis son idServer
     * @param idServer Id serveur recherché
     * @return L'instance trouvée, ou null
     */
    public ClassTransmissionCibleeDar getTransmissionCibleeDarByServerId(long idServer) {
        // Matches the server id through a bound argument. If several rows share that idServer,
        // only the first one returned is mapped.
        Cursor c = database.query("transmissionCibleeDar",
                                Table_TransmissionCibleeDar.ALL_COLUMNS,
                                "idServer =  ? ",
                                new String[]{Long.toString(idServer)},
                                null, null, null);
        c.moveToFirst();

        ClassTransmissionCibleeDar tcp = null;
        // On an empty result the cursor is already past the end after moveToFirst, and this check
        // detects that.
        if (!c.isAfterLast()) {
            tcp = cursorToDar(c);
        }
        c.close();
        return tcp;
    }

    /**
     * Looks up a row by its local primary key and returns null when none matches, using the same
     * cursor pattern as the server-id lookup.
     */
    public ClassTransmissionCibleeDar getDarById(long id) {
        Cursor c = database.query("transmissionCibleeDar",
                Table_TransmissionCibleeDar.ALL_COLUMNS,
                "id = ? ",
                new String[]{String.valueOf(id)},
                null, null, null);
        c.moveToFirst();

        ClassTransmissionCibleeDar tcp = null;
        if (!c.isAfterLast()) {
            tcp = cursorToDar(c);
        }
        c.close();
        return tcp;
    }

    /**
     * Writes every mapped column, including idTc and signaturePath. dateDAR goes from the
     * Calendar's milliseconds to whole seconds, e.g. 90,500 ms is stored as 90. The result is the
     * new row id from SQLiteDatabase.insert, or -1 when the insert fails.
     */
    public long insertDAR(ClassTransmissionCibleeDar dar) {
        ContentValues args = new ContentValues();
        args.put("idServer", dar.getIdServer());
        args.put("idTc", dar.getIdTc());
        args.put("idTcServer", dar.getIdTcServer());
        args.put("dateDAR", dar.getDateDAR().getTimeInMillis() / 1000);
        args.put("typeTrans", dar.getTypeTrans());
        args.put("cleSalarie", dar.getCleSalarie());
        args.put("info", dar.getInfo());
        args.put("estNouveau", dar.getEstNouveauInt());
        args.put("estSupprime", dar.getEstSupprimeInt());
        args.put("nom", dar.getNomSalarie());
        args.put("prenom", dar.getPrenomSalarie());
        args.put("signaturePath", dar.getSignaturePath());
        args.put("idSalarieServeur", dar.getIdSalarieServeur());
        return database.insert("transmissionCibleeDar", null, args);
    }

    /**
     * Rewrites the row whose local id equals dar.getId(). idTc and signaturePath are not in the
     * values, so they keep what is stored. Returns the number of rows changed, which is 0 when no
     * row has that id.
     */
    public int updateDarById(ClassTransmissionCibleeDar dar){

        ContentValues cv = new ContentValues();

        cv.put("idServer", dar.getIdServer());
        cv.put("idTcServer", dar.getIdTcServer());
        cv.put("dateDAR", dar.getDateDAR().getTimeInMillis() / 1000);
        cv.put("typeTrans", dar.getTypeTrans());
        cv.put("cleSalarie", dar.getCleSalarie());
        cv.put("info", dar.getInfo());
        cv.put("estNouveau", dar.getEstNouveauInt());
        cv.put("estSupprime", dar.getEstSupprimeInt());
        cv.put("nom", dar.getNomSalarie());
        cv.put("prenom", dar.getPrenomSalarie());
        cv.put("idSalarieServeur", dar.getIdSalarieServeur());

        String selection ="id = ? ";
        String[] selectionArgs = {String.valueOf(dar.getId())};

        return database.update("transmissionCibleeDar", cv, selection, selectionArgs);
    }

    /**
     * Updates by idServer instead of the local id and writes fewer columns. idServer, idTc,
     * estNouveau and signaturePath keep their stored values, so the stored read flag survives this
     * update. Returns the count of rows changed.
     */
    public int updateDarByServerId(ClassTransmissionCibleeDar dar) {
        ContentValues args = new ContentValues();
        args.put("idTcServer", dar.getIdTcServer());
        args.put("dateDAR", dar.getDateDAR().getTimeInMillis() / 1000);
        args.put("typeTrans", dar.getTypeTrans());
        args.put("cleSalarie", dar.getCleSalarie());
        args.put("info", dar.getInfo());
        args.put("estSupprime", dar.getEstSupprimeInt());
        args.put("nom", dar.getNomSalarie());
        args.put("prenom", dar.getPrenomSalarie());
        args.put("idSalarieServeur", dar.getIdSalarieServeur());
        return database.update("transmissionCibleeDar", args, "idServer = ?", new String[]{String.valueOf(dar.getIdServer())});
    }

    /**
     * Permet d'insérer un nouveau dar dans la DB
     * @param typeTrans Type d'information pour le DAR
     * @param cleSalarie Info salarié
     * @param idSalarieServeur Id serveur du salarié
     * @param nomSalarie Nom
     * @param prenomSalarie Prénom
     * @param idTc id de la transmissionCiblée parente
     * @param info Infos supplémentaires
     * @param timestamp timestamp
     * @param signaturePath Chemin de la signature de ce dar
     * @return l'id du DAR inséré, ou -1 en cas d'échec
     */
    public long insertWithTcId(String typeTrans, String cleSalarie,Long idSalarieServeur,String nomSalarie, String prenomSalarie, long idTc, String info, long timestamp, String signaturePath) {
        // Database transaction
        database.beginTransaction();

        // The object is built in memory first, and its local id is only known once insertDAR
        // succeeds. estNouveau is set false, so this locally created DAR does not start out
        // flagged as new.
        ClassTransmissionCibleeDar dar = new ClassTransmissionCibleeDar();

        dar.setIdTc(idTc);
        dar.setDateDAR(timestamp);
        dar.setTypeTrans(typeTrans);
        dar.setCleSalarie(cleSalarie);
        dar.setNomSalarie(nomSalarie);
        dar.setPrenomSalarie(prenomSalarie);
        dar.setInfo(info);
        dar.setEstNouveau(false);
        dar.setEstSupprime(false);
        dar.setSignaturePath(signaturePath);
        dar.setIdSalarieServeur(idSalarieServeur);

        // A negative id means the insert failed. The transaction is then ended without being
        // marked successful, so nothing done inside it is committed.
        long id = insertDAR(dar);
        //id est >= 0 que si l'insert s'est bien passé
        if (id >= 0) {
            dar.setId(id);

            // Ajoute l'entrée dans la table UPLOAD
            ClassUploadDataSource uploadDataSource = new ClassUploadDataSource();
            // The upload row is added while this transaction is still open, before it is marked
            // successful.
            uploadDataSource.open();
            uploadDataSource.add(dar.getClassUpload());
            uploadDataSource.close();

            // Enregistre la transaction pour la BDD
            database.setTransactionSuccessful();
        }

        // Ferme la transaction
        database.endTransaction();

        return id;
    }

    /**
     * Returns the typeTrans of the DAR with the latest dateDAR for the given parent: rows are
     * sorted ascending and the cursor jumps to the last one. An id of 0 or below returns null
     * without querying. A parent with no DAR, or any query exception (which is logged), also gives
     * null.
     */
    @Nullable
    public String getFirstDarTypeForId(long idTc){

        String lRes = null;

        if(idTc <= 0){
            return lRes;
        }

        String lSele = "idTc = ? ";
        String[] lArgs = {String.valueOf(idTc)};
        String[] lColumns = {"typeTrans", "dateDAR"};
        String lOrderBy = "dateDAR ASC";

        Cursor lCursor = null;

        try{
            lCursor = database.query("transmissionCibleeDar", lColumns,
                    lSele,lArgs ,null,
                    null, lOrderBy);

            // getCount guards moveToLast, which cannot land on a row in an empty cursor.
            if(lCursor.getCount() >0) {
                lCursor.moveToLast();
                lRes = lCursor.getString(lCursor.getColumnIndex("typeTrans"));
            }

        }catch (Exception e){
            Log.e("etchetag", LOG_TAG+" / getDARListForCleAppliExt : Exception "+ e.getMessage());
            lCursor = null;
        }finally {
            if (lCursor != null) {
                lCursor.close();
            }
        }

        return lRes;
    }

    /**
     * Permet de récupérer la liste trié des DAR correspondants au id de la TC
     * @param idTc
     * @return La liste des DAR : liste VIDE en cas d'exception ou si aucun DAR trouvé
     */
    public List<ClassTransmissionCibleeDar> getDarListForTcId(long idTc){

        // The returned list is never null. A negative id returns it empty, while 0 is still
        // queried, unlike getFirstDarTypeForId, which rejects 0.
        List<ClassTransmissionCibleeDar> darList = new ArrayList<>();

        if(idTc < 0 ){
            return darList;
        }

        String selection = "idTc = ?";
        String[] selectionArgs = { String.valueOf(idTc)};
        String orderBy = "dateDAR ASC ";

        Cursor cursor = null;
        // A query exception is logged and leaves cursor null, so the method falls through to
        // return the empty list.
        try{
            cursor = database.query(
                    "transmissionCibleeDar", Table_TransmissionCibleeDar.ALL_COLUMNS,
                    selection, selectionArgs, null, null, orderBy);
        }catch (Exception e){
            Log.e("etchetag", LOG_TAG+" / getDarListForTcId : Exception "+ e.getMessage());
        }

        if(cursor != null){

            // Rows arrive in ascending dateDAR order, so the list runs from oldest to newest DAR.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ClassTransmissionCibleeDar dar = cursorToDar(cursor);
                darList.add(dar);
                cursor.moveToNext();
            }
            // assurez-vous de fermer le curseur
            cursor.close();
        }
        return darList;
    }

    /**
     * Met à jour l'idTcServer des DAR dont l'idTc correspond à l'id de la
     * transmissionCiblee passée en paramètre
     *
     * @param tc la transmissionCiblee dont l'idServer est reporté dans ses DAR
     */
    public void updateTransmissionCibleeServerId(ClassTransmissionCiblee tc){

        // Nothing changes while the transmissionCiblee has no server id yet. Otherwise every DAR
        // linked by local idTc receives the parent's idServer as idTcServer, and the count of rows
        // changed is only logged.
        if(tc == null || tc.getIdServer() == null){
            return;
        }

        String selection = "idTc = ?";
        String[] selectionArgs = { String.valueOf(tc.getId())};

        ContentValues cv = new ContentValues();
        cv.put("idTcServer", String.valueOf(tc.getIdServer()));

        int result = database.update("transmissionCibleeDar",cv, selection, selectionArgs);
        Log.v("etchetag", "updateTransmissionCibleeServerId : "+result+" dars ");
    }

    /**
     * Clears estNouveau on DARs whose dateDAR lies strictly between the start and end of today,
     * both converted from milliseconds to seconds to match the stored unit. A DAR exactly on
     * either bound is left unchanged. Returns the number of rows updated.
     */
    public int setAllReadForToday(){

        ContentValues values = new ContentValues();
        values.put("estNouveau", 0);

        String selection = "dateDAR > ? and dateDAR < ?";
        String[] selArg = {
                String.valueOf(DateUtility.getTimestampBeginOfToday()/1000),
                String.valueOf(DateUtility.getTimestampEndOfToday()/1000)
        };


        return database.update("transmissionCibleeDar", values, selection, selArg);
    }

    /**
     * Clears the new flag on every DAR of one parent, whatever its date, and returns the number of
     * rows updated.
     */
    public int setAllReadForIdTransCiblee(long idTc){
        ContentValues values = new ContentValues();
        values.put("estNouveau", 0);

        return database.update("transmissionCibleeDar", values, "idTc = ? ", new String[]{String.valueOf(idTc)});
    }

    /**
     * Upserts keyed on the server id. With no local row it inserts and returns the new id, or -1
     * on failure. Otherwise it updates by idServer and returns the existing local id, or -1 when
     * the update changed no row.
     */
    public long insertOrUpdateDarByServerId(ClassTransmissionCibleeDar tcDar){

        ClassTransmissionCibleeDar dar = getTransmissionCibleeDarByServerId(tcDar.getIdServer());
        long id = -1;
        // Update ou insert le Dar
        if(dar == null){ // Inserer le dar

            id = insertDAR(tcDar);
        }
        else{ // Updater le dar

            if(updateDarByServerId(tcDar) > 0){
                id = dar.getId();
            }
        }
        return id;
    }

    public void updateDarIdTc(){

        try {
            // Fills idTc only where it is still null, taking the local id of the
            // transmissionCiblee whose idServer equals the DAR's idTcServer. When no parent
            // matches, the subquery yields NULL and the row stays unlinked. Parents must already
            // be stored locally for the lookup to find them.
            database.execSQL("update transmissionCibleeDar set idTc = (select id from transmissionCiblee where idServer = transmissionCibleeDar.idTcServer)" +
                    "where idTc is null;");
        }catch ( SQLException e){
            Log.v("etchetag", " update dar id tc error "+e);
        }
    }

    /**
     * Returns four display strings in the order name, date, type, title, or an empty list when no
     * row matches. The tests on c.estSupprime and cc.estSupprime are not true for NULL, so a DAR
     * without a matching parent or cible is excluded despite the left joins. Deleted DARs, parents
     * and cibles are excluded too.
     */
    @NonNull
    public List<String> getNomUsagerDateTypeTitreFromId(long vId){
        //Retourne la liste des valeurs (4) en fonction de l'Id de l'objet traité
        List<String> lResult = new ArrayList<>();
        String lTable = "transmissionCibleeDar d left join "
                +"transmissionCiblee c on d.idTc= c.id"
                +" left join transmissionCibleeCible cc on c.cleCible =cc.cleCible"
                +" left join usager u on c.idUsagerServeur = u.idUsagerServeur";
        String[] columns = {"u.Nom as nom",
                "u.Prenom as prenom",
                "d.dateDAR as date",
                "d.typeTrans as type",
                "cc.libelle as titre"};

        String selection = " d.id = ? and d.estSupprime = 0 "
                +"AND c.estSupprime = 0 and cc.estSupprime = 0";
        String[] selectionArgs = {String.valueOf(vId)};

        Cursor lCursor = database.query(lTable, columns, selection, selectionArgs, null, null, null);

        if (lCursor.moveToFirst()) {

            //Get Values from query
            if(lCursor.isNull(lCursor.getColumnIndex("nom")) || TextUtils.isEmpty(lCursor.getString(lCursor.getColumnIndex("prenom")))){
                lResult.add("Inconnu");
            }else {
                // The name is the upper-cased nom plus prenom with only its first letter
                // upper-cased, e.g. nom abc and prenom xyz give ABC Xyz. A null nom or an empty
                // prenom gives Inconnu instead.
                lResult.add(lCursor.getString(lCursor.getColumnIndex("nom")).toUpperCase()+" "
                        +lCursor.getString(lCursor.getColumnIndex("prenom")).substring(0,1).toUpperCase()
                        +lCursor.getString(lCursor.getColumnIndex("prenom")).substring(1));
            }

            if(lCursor.isNull(lCursor.getColumnIndex("date"))){
                lResult.add("");
            } else {
                // dateDAR is stored in seconds and multiplied by 1000 because the formatter takes
                // milliseconds.
                lResult.add(DateUtility.getReadableDatetimeFormatFromTimestamp(lCursor.getLong(lCursor.getColumnIndex("date"))*1000));
            }

            if(lCursor.isNull(lCursor.getColumnIndex("type"))){
                lResult.add("Type inconnu");
            } else {
                lResult.add(lCursor.getString(lCursor.getColumnIndex("type")));
            }

            if(lCursor.isNull(lCursor.getColumnIndex("titre"))){
                lResult.add("Titre inconnu");
            } else {
                lResult.add(lCursor.getString(lCursor.getColumnIndex("titre")));
            }

        }

        lCursor.close();
        return lResult;
    }

    // Remove all the data
    public void deleteAll() {
        // A null where clause makes the delete remove every row of the table.
        database.delete("transmissionCibleeDar",
                null,
                null);
    }

    /**
     * Each column is read only when the cursor contains it, so cursors built from a partial column
     * list still map. idServer, idTc and idTcServer are set only when non-NULL, leaving the
     * object's own defaults otherwise. A NULL idSalarieServeur is passed on as null rather than 0.
     */
    private ClassTransmissionCibleeDar cursorToDar(Cursor cursor) {

        ClassTransmissionCibleeDar tcp = new ClassTransmissionCibleeDar();

        int idId = cursor.getColumnIndex("id");
        if (idId >= 0) {
            tcp.setId(cursor.getLong(idId));
        }
        int idServerId = cursor.getColumnIndex("idServer");
        if (idServerId >= 0 && !cursor.isNull(idServerId)) {
            tcp.setIdServer(cursor.getLong(idServerId));
        }
        int idTcId = cursor.getColumnIndex("idTc");
        if (idTcId >= 0 && !cursor.isNull(idTcId)) {
            tcp.setIdTc(cursor.getLong(idTcId));
        }
        int idTcServerId = cursor.getColumnIndex("idTcServer");
        if (idTcServerId >= 0 && !cursor.isNull(idTcServerId)) {
            tcp.setIdTcServer(cursor.getLong(idTcServerId));
        }
        int idTypeTrans = cursor.getColumnIndex("typeTrans");
        if (idTypeTrans >= 0) {
            tcp.setTypeTrans(cursor.getString(idTypeTrans));
        }
        int idCleSalarie = cursor.getColumnIndex("cleSalarie");
        if (idCleSalarie >= 0) {
            tcp.setCleSalarie(cursor.getString(idCleSalarie));
        }
        // dateDAR is handed to the object in seconds, as stored.
        int idDateDAR = cursor.getColumnIndex("dateDAR");
        if (idDateDAR >= 0) {
            tcp.setDateDAR(cursor.getLong(idDateDAR));
        }
        int idInfo = cursor.getColumnIndex("info");
        if (idInfo >= 0) {
            tcp.setInfo(cursor.getString(idInfo));
        }
        int idEstSupprime = cursor.getColumnIndex("estSupprime");
        if (idEstSupprime >= 0) {
            tcp.setEstSupprime(cursor.getInt(idEstSupprime));
        }
        int idEstNouveau = cursor.getColumnIndex("estNouveau");
        if (idEstNouveau >= 0) {
            tcp.setEstNouveau(cursor.getInt(idEstNouveau));
        }
        int idNom = cursor.getColumnIndex("nom");
        if (idNom >= 0) {
            tcp.setNomSalarie(cursor.getString(idNom));
        }
        int idPrenom = cursor.getColumnIndex("prenom");
        if (idPrenom >= 0) {
            tcp.setPrenomSalarie(cursor.getString(idPrenom));
        }
        int idSignature = cursor.getColumnIndex("signaturePath");
        if (idSignature >= 0) {
            tcp.setSignaturePath(cursor.getString(idSignature));
        }
        int idIdSalarieServeur = cursor.getColumnIndex("idSalarieServeur");
        if (idIdSalarieServeur >= 0) {
            tcp.setIdSalarieServeur(cursor.isNull(idIdSalarieServeur) ? null : cursor.getLong(idIdSalarieServeur));
        }
        return tcp;
    }

    /**
     * Permet de récupérer la liste des TC contenant un ou plusieurs DAR correspondants au critères
     *
     * @param search mot clef recherché dans le nom ou prénom du salarié ou de l'usager
     * @param day nombre de jour depuis aujourd'hui pour filtrer les resultat
     * @param modeAffichage Le mode affichage pour limiter les resultat au mode ( salarie )
     * @return liste de resume avec les données nécessaires pour l'affichage
     */
    public List<TransmissionCibleeResume> getTcResumeForDateWithSearchKeyword(String search, int day, ModeAffichage modeAffichage) {



        Calendar cal = Calendar.getInstance();

        // Truncates the current time to local midnight before shifting it.
        cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        // Moves back day - 1 days. Day 1 starts at midnight today, and day 7 at midnight six days
        // ago, so the window covers seven calendar days including today. Both bounds are compared
        // strictly and in seconds.
        cal.add(Calendar.DAY_OF_YEAR, 1 - day);

        long dayTimestamp = cal.getTimeInMillis() / 1000;

        long endOfToday = DateUtility.getTimestampEndOfToday() / 1000;

        String[] coloum = {
                "tcc.libelle",
                "tc.id",
                "tc.cleUsager",
                "tc.estCloture",
                "dar.idTc",
                "dar.cleSalarie",
                "dar.dateDAR",
                "dar.info",
                "dar.typeTrans",
                "dar.nom",
                "dar.prenom",
                "u.Nom",
                "u.Prenom"};

        // The inner joins drop any DAR whose parent, cible or usager row is missing.
        String table = "transmissionCibleeDar dar " +
                "inner join transmissionCiblee tc " +
                " on dar.idTc = tc.id" +
                " inner join transmissionCibleeCible tcc " +
                " on tc.cleCible = tcc.cleCible" +
                " inner join usager u on tc.idUsagerServeur = u.idUsagerServeur";


        // The same keyword is matched as a substring against four name columns. ifnull treats a
        // NULL estSupprime as not deleted on the DAR, the parent and the cible.
        String selection = "(dar.nom like ? or dar.prenom like ? or u.Nom like ? or " +
                " u.Prenom like ? )" +
                " AND ( dar.dateDAR > ? AND dar."
                + "dateDAR < ? AND " + "ifnull (dar.estSupprime, 0 ) = 0 " +
                "AND ifnull( tc.estSupprime,0) = 0 AND ifnull( tcc.estSupprime ,0) = 0 )";

        // In salarié mode, results are limited to the cible keys listed by the cible data source,
        // given as escaped SQL literals.
        if (modeAffichage == ModeAffichage.MODE_TC_SALARIE) {
            ClassTransmissionCibleeCibleDataSource cibleeCibleDataSource = new ClassTransmissionCibleeCibleDataSource();
            cibleeCibleDataSource.open();

            // The fragment is appended right after the closing parenthesis, so it must bring its
            // own leading space and connector.
            selection += cibleeCibleDataSource.getCibleSelectionQuery(modeAffichage);
            cibleeCibleDataSource.close();

            Log.v("etchetag", " getTcResumeForDateWithSearchKeyword " + selection);
        }

        // Sorting by date, then idTc, then cleSalarie puts rows of one group next to each other,
        // which the grouping loop below depends on.
        String orderBy = "dar.dateDAR DESC " +
                ", dar.idTc , dar.cleSalarie";


        // The keyword is wrapped in % wildcards, e.g. search ab becomes %ab% and matches any name
        // containing ab. An empty search keeps any row with at least one non-null name.
        String selArgs[] = {"%" + search + "%", "%" + search + "%", "%" + search + "%",
                "%" + search + "%", String.valueOf(dayTimestamp), String.valueOf(endOfToday)};

        Cursor cursor = database.query(table, coloum,
                selection, selArgs, null, null,
                orderBy);

        //variable pour reconnaitre les elements du même groupes
        String iCleUsager = "";
        // Keys of the group being built. The starting values act as sentinels so that the first
        // row opens the first group, which the null check on iTcResume relies on.
        long iDateTimestamp = 0;
        String iCleSalarie = "";
        long iIdTc = -1;

        // Column indexes are resolved by name once before the loop instead of on every row.
        int indexLibelle = cursor.getColumnIndex("libelle");
        int indexCleUsager = cursor.getColumnIndex("cleUsager");
        int indexCloture = cursor.getColumnIndex("estCloture");
        int indexIdTc = cursor.getColumnIndex("idTc");
        int indexCleSalarie = cursor.getColumnIndex("cleSalarie");
        int indexDate = cursor.getColumnIndex("dateDAR");
        int indexInfo = cursor.getColumnIndex("info");
        int indexTypeDar = cursor.getColumnIndex("typeTrans");
        int indexNomSalarie = cursor.getColumnIndex("nom");
        int indexPrenomSalarie = cursor.getColumnIndex("prenom");
        int indexNomUsager = cursor.getColumnIndex("Nom");
        int indexPrenomUsager = cursor.getColumnIndex("Prenom");

        List<TransmissionCibleeResume> result = new ArrayList<>();

        TransmissionCibleeResume iTcResume = null;

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                // A row opens a new group when its date, cleSalarie, idTc or cleUsager differs
                // from the current group's keys. Otherwise it joins the current group.
                if (iDateTimestamp != cursor.getLong(indexDate) || !iCleSalarie.equals(cursor.getString(indexCleSalarie)) || iIdTc != cursor.getLong(indexIdTc) || !iCleUsager.equals(cursor.getString(indexCleUsager))) {

                    //Nouveau groupe
                    if (iTcResume != null) {
                        // A finished group is stored only when the next one starts. The last group
                        // is added after the loop.
                        result.add(iTcResume);
                    }

                    iCleSalarie = cursor.getString(indexCleSalarie);
                    iDateTimestamp = cursor.getLong(indexDate);
                    iCleUsager = cursor.getString(indexCleUsager);
                    iIdTc = cursor.getLong(indexIdTc);

                    String usagerStr=null;

                    // The usager label joins the non-empty values of the two name columns with a
                    // space. It uses the only one present if the other is empty, and falls back to
                    // Usager inconnu when both are empty.
                    if(!TextUtils.isEmpty(cursor.getString(indexNomUsager))){
                        usagerStr  = cursor.getString(indexNomUsager);

                    }

                    if(!TextUtils.isEmpty(cursor.getString(indexPrenomUsager))){

                        usagerStr = usagerStr == null ? cursor.getString(indexPrenomUsager) : usagerStr+ " "+cursor.getString(indexPrenomUsager);
                    }

                    if(TextUtils.isEmpty(usagerStr)){
                        usagerStr = "Usager inconnu";
                    }

                    String salarieStr=null;

                    // The salarie label is built the same way but stays null when both values are
                    // empty. It comes from the group's first row only.
                    if(!TextUtils.isEmpty(cursor.getString(indexNomSalarie))){
                        salarieStr = cursor.getString(indexNomSalarie);
                    }

                    if(!TextUtils.isEmpty(cursor.getString(indexPrenomSalarie))){
                        salarieStr = salarieStr == null ? cursor.getString(indexPrenomSalarie) : salarieStr+" "+cursor.getString(indexPrenomSalarie);
                    }

                    // isClosed is true only for an estCloture value of exactly 1.
                    iTcResume = new TransmissionCibleeResume(
                            iIdTc,
                            cursor.getString(indexLibelle),
                            cursor.getInt(indexCloture)==1,
                            usagerStr,
                            iDateTimestamp,
                            salarieStr);

                }

                // Every row, including the one that opened the group, adds its (typeTrans, info)
                // pair to the current group.
                iTcResume.darList.add(new Pair<>(cursor.getString(indexTypeDar), cursor.getString(indexInfo)));

                cursor.moveToNext();
            }

            // Adds the last group, which no following row closes.
            if (iTcResume != null) {
                result.add(iTcResume);
            }
        }

        cursor.close();

        return result;
    }

    /**
     * Retourne le nombre de nouveau DAR depuis ce matin
     */
    public long countNewDarNumberForToday(ModeAffichage modeAffichage) {

        // Counts DARs that are still flagged new, are not deleted, and have a dateDAR strictly
        // inside today, in seconds. In salarié mode, the join to transmissionCiblee as tc is added
        // before the cible fragment is appended, which also drops DARs without a parent from the
        // count.
        String table = "transmissionCibleeDar dar ";

        String selection = "dar.dateDAR > ? and dar.dateDAR< ? " +
                "and dar.estSupprime = 0 and dar.estNouveau = 1";


        if (modeAffichage == ModeAffichage.MODE_TC_SALARIE) {

            ClassTransmissionCibleeCibleDataSource cibleeCibleDataSource = new ClassTransmissionCibleeCibleDataSource();
            cibleeCibleDataSource.open();

            table += " inner join transmissionCiblee tc on(dar.idTc = tc.id)";

            selection += cibleeCibleDataSource.getCibleSelectionQuery(modeAffichage);
            cibleeCibleDataSource.close();
        }

        String[] selectionArgs = new String[]{
                String.valueOf(DateUtility.getTimestampBeginOfToday() / 1000),
                String.valueOf(DateUtility.getTimestampEndOfToday() / 1000)};

        // queryNumEntries runs a count over the table expression with the bound day limits and
        // returns it as a long.
        return DatabaseUtils.queryNumEntries(database, table, selection, selectionArgs);
    }

    /**
     * Returns the signaturePath of every row in the table, with no filter on age or deletion,
     * including null entries for rows without one. The list is empty for an empty table.
     */
    @NonNull
    public List<String> getAllSignaturesPathsToPurge() {

        List<String> lPathsList = new ArrayList<>();

        Cursor lCursor = database.rawQuery("select signaturePath from transmissionCibleeDar", null);

        if (lCursor.moveToFirst()) {
            while (!lCursor.isAfterLast()) {

                lPathsList.add(lCursor.getString(lCursor.getColumnIndex("signaturePath")));

                lCursor.moveToNext();
            }
        }

        lCursor.close();

        return lPathsList;

    }

    /**
     * 30 days in seconds: 30 × 86,400 = 2,592,000. It is compared against dateDAR, which is stored
     * in seconds.
     */
    private static final long MIN_SAVE_TIME = 30*3600L*24L; //30 jours ( en secondes )
    /**
     * 90 days in seconds: 90 × 86,400 = 7,776,000.
     */
    private static final long MAX_SAVE_TIME = 90*3600L*24L; //90 jours ( en secondes )
    /**
     * Deletes a DAR when no transmissionCiblee has its idTc as id, which includes a NULL idTc, or
     * when its dateDAR is older than now minus the retention window. Returns the number of rows
     * deleted.
     */
    public int purgeDar(){
        //Suprimer les anciennes DAR ou les DAR dont la TC n'existe pas

        Parameters parameters = Parameters.getInstance();

        String where = " NOT EXISTS (SELECT 1 FROM transmissionCiblee where transmissionCiblee.id = transmissionCibleeDar.idTc) or dateDAR < ?";

        //La tolérance s'applique si la synchro de tous les usagers est désactivée
        long duree;
        // With synchronisation of all usagers enabled, the 30-day window applies, so the cutoff is
        // now − 2,592,000. Otherwise it is now − 7,776,000.
        if(parameters.isSynchroAllUsagerEnable())         {
            duree= MIN_SAVE_TIME ;
        }else {
            duree = MAX_SAVE_TIME;
        }

        //Supprimer la DAR si sa date est inférieur à "date du jour - duree"
        String[] whereArgs = {
                String.valueOf(DateUtility.getNowTimestamp() - duree)
        };
        return database.delete("transmissionCibleeDar",where,whereArgs);
    }

    /**
     * Résumé d'une TC et des DAR regroupés pour l'affichage
     */
    public static class TransmissionCibleeResume {
        /**
         * The fields are package-private, and the summary query fills darList directly instead of
         * through the setter.
         */
        long id;
        String libelle;
        String usager;
        String salarie;
        boolean isClosed;
        long dateTimeStamp;
        /**
         * Pairs of (typeTrans, info), one per DAR row of the group, in the query's sort order.
         */
        List<Pair<String, String>> darList;

        public String getUsager() {
            return usager;
        }

        public void setUsager(String usager) {
            this.usager = usager;
        }

        public long getDateTimeStamp() {
            return dateTimeStamp;
        }

        public void setDateTimeStamp(long dateTimeStamp) {
            this.dateTimeStamp = dateTimeStamp;
        }

        public String getSalarie() {
            return salarie;
        }

        public void setSalarie(String salarie) {
            this.salarie = salarie;
        }

        public String getLibelle() {
            return libelle;
        }

        public void setLibelle(String libelle) {
            this.libelle = libelle;
        }

        public boolean isClosed() {
            return isClosed;
        }

        public void setClosed(boolean closed) {
            isClosed = closed;
        }

        /**
         * Paire contenant : TypeDAR, info
         *
         * @return la liste des paires du groupe
         */
        public List<Pair<String, String>> getDarList() {
            return darList;
        }

        public void setDarList(List<Pair<String, String>> darList) {
            this.darList = darList;
        }

        public long getId() {
            return id;
        }


        /**
         * Sets only the timestamp. darList stays null, so getDarList() returns null until
         * setDarList is called.
         */
        public TransmissionCibleeResume(long date) {
            this.dateTimeStamp = date;
        }

        /**
         * Constructeur de TransmissionCibleeResume
         *
         * @param id        ID TransmissionCiblee ( idTc )
         * @param libelleTc Libelle de la transmissionCiblée associée
         * @param isClosed  boolean true si la transmissionCibléé est cloturé
         * @param usager    Nom du  l'usagé lié par la TC
         * @param date      information temporel de la donné
         * @param salarie   Salarie associé au premier dar trié du groupe
         */
        public TransmissionCibleeResume(long id, String libelleTc, Boolean isClosed, String usager, long date, String salarie) {
            this.id = id;
            this.libelle = libelleTc;
            this.usager = usager;
            this.salarie = salarie;
            this.dateTimeStamp = date;
            this.isClosed = isClosed;
            // darList starts empty so the query loop can add pairs to a new group right away.
            this.darList = new ArrayList<>();
        }
    }


}
