package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class ClassActeHistoriqueDataSource {

    /**
     * Column taken from the joined actes table. It is used in the projection, in the ordering and
     * as the name for the cursor lookup.
     */
    private static final String PSUDO_LIBELLE = "libelle";

    // database variables
    private SQLiteDatabase database;

    /**
     * open the database
     *
     * @throws SQLException
     */
    public void open() throws SQLException {

        database = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Null until open() has been called.
     */
    public SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * close the database
     */
    public void close() {

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Insert a new item in the db, replacing any conflicting one
     * The new item has to be created from a classActeHistorique
     *
     * @param acteHistorique the ClassActeHistorique to insert
     * @return the id of the new item ( -1 if the creation failed )
     */
    public long insertOrReplace(ClassActeHistorique acteHistorique) {

        // the content of the line to insert
        ContentValues values = new ContentValues();

        // libelle is not stored here; it is joined in from actes at read time.
        values.put("cleUsager", acteHistorique.getCleUsager());
        values.put("clePrestat", acteHistorique.getClePrestat());
        values.put("codeActe", acteHistorique.getCode());
        values.put("date", acteHistorique.getDate());
        // Booleans are stored as 1 or 0 and read back with getInt == 1.
        values.put("estRealise", acteHistorique.isRealise());
        values.put("estPrevu", acteHistorique.isPrevu());
        values.put("periode", acteHistorique.getPeriode());
        values.put("nom", acteHistorique.getNom());
        values.put("idUsagerServeur", acteHistorique.getIdUsagerServeur());


        // insert the new item in the table and recover the id of the new item
        long insertId = database.insertWithOnConflict(
                "actesHistoriques",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);

        acteHistorique.setId(insertId);

        // return the id of the new item
        return insertId;
    }

    /**
     * Retrieve a list of items from the database for a specific user
     *
     * @param idUsagerServeur the id on the server of the user
     * @return List<acteHistorique> the result
     */
    public List<ClassActeHistorique> getActeListForUsager(Long idUsagerServeur) {

        List<ClassActeHistorique> annexeList = new ArrayList<>();

        // A null or non-positive id returns an empty list without querying.
        if (idUsagerServeur == null || idUsagerServeur <= 0) {
            return annexeList;
        }

        //From actesHistoriques
        String[] projection = new String[Table_ActesHistoriques.ALL_COLUMNS.length + 1];
        // The actesHistoriques columns are qualified with their table name because clePrestat
        // exists in both joined tables. The extra last slot holds the libelle from actes.
        System.arraycopy(StringUtility.prefixDatabaseColumns(Table_ActesHistoriques.ALL_COLUMNS, "actesHistoriques"),
                0, projection, 0, Table_ActesHistoriques.ALL_COLUMNS.length);
        //Plus libelle from actes
        projection[Table_ActesHistoriques.ALL_COLUMNS.length] = PSUDO_LIBELLE;

        // The inner join drops any history row whose clePrestat has no matching act.
        String table = "actesHistoriques INNER JOIN actes ON actesHistoriques.clePrestat = actes.clePrestat";
        // These column names are unqualified, so each must exist in only one of the two joined
        // tables, or SQLite rejects them as ambiguous.
        String whereCondition = "idUsagerServeur = ? AND type = 1 AND estSupprime = 0";
        String[] whereArgs = new String[]{
                idUsagerServeur.toString()
        };
        // Newest first, realised before unrealised, then by libelle. This is not the order of
        // ClassActeHistorique.compareTo, which sorts by ascending date and then by code.
        String orderBy = "date DESC ,estRealise DESC , estPrevu , " + PSUDO_LIBELLE;

        Cursor cursor = database.query(table, projection,
                whereCondition, whereArgs, null, null, orderBy);

        // return empty list on empty cursor
        if (!cursor.moveToFirst()) {
            // The cursor is closed on this early return too.
            cursor.close();
            return annexeList;
        }

        // add every element retrieved
        while (!cursor.isAfterLast()) {
            ClassActeHistorique item = cursorToActeHistorique(cursor);

            annexeList.add(item);
            cursor.moveToNext();
        }

        // make sure to close the cursor
        cursor.close();

        return annexeList;
    }

    /**
     * Delete all the items of a specific user
     *
     * @param idUsagerServeur the id on the server of the user
     */
    public void deleteForUsager(Long idUsagerServeur) {

        // A null or non-positive id deletes nothing.
        if (idUsagerServeur == null || idUsagerServeur <= 0) {
            return;
        }

        // sql query
        String whereCondition =  "idUsagerServeur = ? ";
        String[] whereArgs = new String[] {
                idUsagerServeur.toString()
        };
        database.delete("actesHistoriques", whereCondition,
                whereArgs);
    }

    public void deleteAll() {

        // sql query
        database.delete("actesHistoriques", null,
                null);
    }


    /**
     * Turn the current row of a cursor into a ClassActeHistorique
     *
     * @param cursor the restult of a database query
     * @return the ClassActeHistorique corresponding to the cursor
     */
    private ClassActeHistorique cursorToActeHistorique(Cursor cursor) {

        ClassActeHistorique acteHistorique = new ClassActeHistorique();


        // A column absent from the cursor gives -1; that field then keeps its default.
        int indexId = cursor.getColumnIndex("id");
        int indexClePrestat = cursor.getColumnIndex("clePrestat");
        int indexCodeActe = cursor.getColumnIndex("codeActe");
        int indexCleUsager = cursor.getColumnIndex("cleUsager");
        int indexEstPrevu = cursor.getColumnIndex("estPrevu");
        int indexEstRealise = cursor.getColumnIndex("estRealise");
        int indexDate = cursor.getColumnIndex("date");
        int indexNom = cursor.getColumnIndex("nom");
        int indexPeriode = cursor.getColumnIndex("periode");
        int indexLibelle = cursor.getColumnIndex(PSUDO_LIBELLE);
        int indexIdUsagerServeur = cursor.getColumnIndex("idUsagerServeur");


        if (indexId >= 0)
            acteHistorique.setId(cursor.getLong(indexId));
        if (indexClePrestat >= 0)
            acteHistorique.setClePrestat(cursor.getLong(indexClePrestat));
        if (indexCodeActe >= 0)
            acteHistorique.setCode(cursor.getString(indexCodeActe));
        if (indexCleUsager >= 0)
            acteHistorique.setCleUsager(cursor.getString(indexCleUsager));
        // Only 1 counts as true.
        if (indexEstPrevu >= 0)
            acteHistorique.setPrevu(cursor.getInt(indexEstPrevu) == 1);
        if (indexEstRealise >= 0)
            acteHistorique.setRealise(cursor.getInt(indexEstRealise) == 1);
        if (indexDate >= 0)
            acteHistorique.setDate(cursor.getLong(indexDate));
        if (indexLibelle >= 0)
            acteHistorique.setLibelle(cursor.getString(indexLibelle));
        if (indexPeriode >= 0)
            acteHistorique.setPeriode(cursor.getString(indexPeriode));
        if (indexNom >= 0)
            acteHistorique.setNom(cursor.getString(indexNom));
        if (indexIdUsagerServeur >= 0)
            acteHistorique.setIdUsagerServeur(cursor.getLong(indexIdUsagerServeur));


        return acteHistorique;
    }

    /**
     * delete all old actesHistoriques items from the database
     *
     * @return the number of old acteHistorique items purged
     */
    public int purgeActesHistoriques() {

        int result;

        long nowTimestamp = DateUtility.getNowTimestamp();
        // 7 * 24 * 60 * 60 = 604800, one week in seconds. Stored dates must use the same seconds
        // unit as getNowTimestamp, or the cutoff is off by orders of magnitude.
        long minTimestamp = nowTimestamp - (7 * 24 * 60 * 60);

        String where = "date < ? ";
        String[] whereArgs = new String[]{String.valueOf(minTimestamp)};
        result = database.delete("actesHistoriques", where, whereArgs);

        return result;
    }
}
