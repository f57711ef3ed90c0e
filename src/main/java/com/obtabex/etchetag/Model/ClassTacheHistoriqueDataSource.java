/*
 * Reads and writes task history rows in the tachesHistoriques table of the main database. Call
 * open before any other method, since every query uses the database field it sets, and call close
 * afterwards to release the shared DatabaseManager handle. Rows are written one at a time with
 * replace-on-conflict. They are read back per server user, joined to fiche_mission_nature_aide to
 * pick up a label. They are removed per user, all at once, or when older than a fixed age.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class ClassTacheHistoriqueDataSource {

    /**
     * Name of the label column read from the joined fiche_mission_nature_aide table. It is used in
     * the select list, in the sort order and when reading the cursor, so all three must stay in
     * step.
     */
    private static final String PSUDO_LIBELLE = "Nature";

    private SQLiteDatabase database;

    /**
     * open this datasource on the main database
     * @throws SQLException
     */
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public SQLiteDatabase getDatabase(){
        return database;
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Writes the user key, task key, date, both flags and the server user id; the label is not
     * stored. With CONFLICT_REPLACE, a row that clashes with an existing one on a unique
     * constraint replaces it instead of failing. The returned row id, or -1 if the insert fails,
     * is also copied into the object.
     */
    public long insertOrReplace(ClassTacheHistorique tacheHistorique) {
        ContentValues args = new ContentValues();
        args.put("cleUsager", tacheHistorique.getCleUsager());
        args.put("cleTache", tacheHistorique.getCleTache());
        args.put("date", tacheHistorique.getDate());
        args.put("estRealise", tacheHistorique.isRealise());
        args.put("estPrevu", tacheHistorique.isPrevu());
        args.put("idUsagerServeur", tacheHistorique.getIdUsagerServeur());

        long idAbsence = database.insertWithOnConflict("tachesHistoriques", null, args, SQLiteDatabase.CONFLICT_REPLACE);

        tacheHistorique.setId(idAbsence);

        return idAbsence;
    }

    public List<ClassTacheHistorique> getTacheListForUsager (Long idUsagerServeur){

        List<ClassTacheHistorique> result = new ArrayList<>();

        // A null, zero or negative id yields an empty list without touching the database.
        if (idUsagerServeur == null || idUsagerServeur <= 0 )return result;

        Cursor cursor;
        String table =  "tachesHistoriques"
                + " INNER JOIN " +  "fiche_mission_nature_aide" + " ON "
                + "tachesHistoriques.cleTache" + " = " + "fiche_mission_nature_aide.cleNature";

        // The select list holds the table's own columns, prefixed with the table name so they stay
        // distinct from same-named columns in the joined table, plus one extra slot for the label.
        // With n table columns the array has n + 1 entries, and the label sits at index n.
        String[] paramsColumns = new String [Table_TachesHistoriques.ALL_COLUMNS.length + 1 ];

        System.arraycopy(StringUtility.prefixDatabaseColumns(Table_TachesHistoriques.ALL_COLUMNS, "tachesHistoriques"), 0, paramsColumns, 0 , Table_TachesHistoriques.ALL_COLUMNS.length);  // on ajoute les colonnes de la table Tache Historique
        // on ajoute la colonne de la nature de l'aide
        paramsColumns[Table_TachesHistoriques.ALL_COLUMNS.length] = PSUDO_LIBELLE;

        String whereClause = "idUsagerServeur = ? AND estSupprime = 0" ;
        String[] whereArgs = new String[]{idUsagerServeur.toString()};
        // Newest date first. On equal dates, done entries come before not-done ones, then
        // not-planned before planned, then the label in alphabetical order.
        String orderBy = "date DESC ,estRealise DESC , estPrevu , " + PSUDO_LIBELLE;

        cursor = database.query(table,paramsColumns,whereClause,whereArgs,null,null,orderBy);

        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ClassTacheHistorique tacheHistorique = cursorToTacheHistorique(cursor);
                result.add(tacheHistorique);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return result;

    }

    public void deleteForUsager(Long idUsagerServeur) {

        // Uses the same guard as the read, so a null or non-positive id deletes nothing. Unlike
        // getTacheListForUsager, this removes rows whatever their estSupprime value.
        if (idUsagerServeur == null || idUsagerServeur <= 0 )return;

        String whereClause = "idUsagerServeur = ? " ;
        String[] whereArgs = new String[]{idUsagerServeur.toString()};

        database.delete("tachesHistoriques", whereClause, whereArgs);

    }

    public void deleteAll() {
        database.delete("tachesHistoriques", null, null);
    }

    /**
     * Looks each column up by name and sets a field only when that column exists, so a missing
     * column leaves the default of 0, false or null. The flags are true only when stored as
     * exactly 1.
     */
    private ClassTacheHistorique cursorToTacheHistorique(Cursor cursor){

        int indexId = cursor.getColumnIndex("id");
        int indexCodeTache = cursor.getColumnIndex("cleTache");
        int indexCleUsager = cursor.getColumnIndex("cleUsager");
        int indexEstRealise = cursor.getColumnIndex("estRealise");
        int indexEstPrevu = cursor.getColumnIndex("estPrevu");
        int indexDate = cursor.getColumnIndex("date");
        int indexLibelle = cursor.getColumnIndex(PSUDO_LIBELLE);
        int indexIdUsagerServeur = cursor.getColumnIndex("idUsagerServeur");

        ClassTacheHistorique obj = new ClassTacheHistorique();

        if (indexId >=0){
            obj.setId(cursor.getLong(indexId));
        }

        if (indexCodeTache >=0){
            obj.setCleTache(cursor.getString(indexCodeTache));
        }

        if (indexCleUsager >=0){
            obj.setCleUsager(cursor.getString(indexCleUsager));
        }

        if (indexEstRealise >=0){
            obj.setRealise(cursor.getInt(indexEstRealise)==1);
        }

        if (indexEstPrevu >=0){
            obj.setPrevu(cursor.getInt(indexEstPrevu)==1);
        }

        if (indexDate >=0){
            obj.setDate(cursor.getLong(indexDate));
        }

        if (indexLibelle >=0){
            obj.setLibelle(cursor.getString(indexLibelle));
        }

        if (indexIdUsagerServeur >=0){
            obj.setIdUsagerServeur(cursor.getLong(indexIdUsagerServeur));
        }

        return obj;
    }

    /**
     * Deletes rows whose date is more than 604800 units before now, in the same unit as
     * getNowTimestamp, and returns how many were deleted. Example: now at 1,000,000 gives a cutoff
     * of 395,200, so a row dated 395,199 is removed and one dated 395,200 stays.
     */
    public int purgeTachesHistoriques(){

        long currentTimestamp = DateUtility.getNowTimestamp();
        String where = "date < ? ";
        int timeStampSeconds = 604800; // 7 jours * 24 * 60 * 60
        String[] whereArgs = {String.valueOf(currentTimestamp - timeStampSeconds)};

        return database.delete("tachesHistoriques", where, whereArgs);
    }
}
