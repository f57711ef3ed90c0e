/*
 * Reads and writes rows of the SQLite table "activite" and maps each one to a ClassActivite.
 * open() takes the shared database handle from DatabaseManager and stores it in the field that
 * every other method uses, so it must be called first; close() hands it back. Each read builds its
 * query, walks the cursor from first to last row, turns each row into an object with
 * cursorToObject, and closes the cursor. Every read except get(long) leaves out rows flagged
 * estSupprime. Two of the list queries join the link table transmissionCibleeCible_Activite or the
 * salarieContrat table.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.LongSparseArray;

import androidx.annotation.NonNull;

import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class ClassActiviteDataSource implements ModelDataSource<ClassActivite> {

    /**
     * Stays null until open() runs, so calling any query or write method first ends in a
     * NullPointerException.
     */
    private SQLiteDatabase database;

    /**
     * Open a connection
     * @throws SQLException
     */
    @Override
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Close the connection
     */
    @Override
    public void close() {
        // The field is not cleared here, so it still refers to the handle after close.
        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    public long insertOrReplace(ClassActivite classActivite) {
        ContentValues values = new ContentValues();
        values.put("idServer", classActivite.getIdServer());
        values.put("cleActivite", classActivite.getCleActivite());
        values.put("libelle", classActivite.getLibelle());
        values.put("cleAssActivite", classActivite.getCleAssActivite());
        values.put("codeTypeActivite", classActivite.getCodeTypeActivite());
        values.put("estSupprime", classActivite.getEstSupprime());
        // With CONFLICT_REPLACE, a row that clashes on a unique or primary key is deleted and the
        // new one is inserted. The call returns the new row id, or -1 on error. "id" is not put in
        // the values, so the row is matched only through the other columns' constraints.
        return database.insertWithOnConflict("activite", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Update an Activite
     * @return true if the update succeeded
     */
    @Override
    public boolean update(ClassActivite classActivite) {
        ContentValues values = new ContentValues();
        values.put("idServer", classActivite.getIdServer());
        values.put("cleActivite", classActivite.getCleActivite());
        values.put("libelle", classActivite.getLibelle());
        values.put("cleAssActivite", classActivite.getCleAssActivite());
        values.put("codeTypeActivite", classActivite.getCodeTypeActivite());
        values.put("estSupprime", classActivite.getEstSupprime());

        // Rows are matched on the local id. The method returns true only when exactly one row
        // changed, so an unknown id (0 rows) gives false.
        return  database.update("activite", values,
                "id" + " = ? ",
                new String[]{String.valueOf(classActivite.getId())}
        ) == 1;
    }

    /**
     *
     * @param id local id
     * @return the object from the local database
     */
    @Override
    public ClassActivite get(long id) {
        ClassActivite classActivite = null;
        Cursor cursor = database.query("activite",
                Table_Activite.ALL_COLUMNS, "id" + " = ? ",
                new String[] { String.valueOf(id) }, null, null, null);
        // On an empty result moveToFirst leaves the cursor after the last row, so null is
        // returned. Unlike the other reads, this lookup does not skip deleted rows.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            classActivite = cursorToObject(cursor);
        }
        cursor.close();
        return classActivite;
    }

    /**
     *
     * @param id server id
     * @return the object which the server id if it exists in the local database
     */
    public ClassActivite getByIdServer(long id) {
        // Zero or negative server ids return null without running a query.
        if (id <= 0) return null;
        ClassActivite classActivite = null;
        // In SQL, estSupprime != 1 is NULL when the column is NULL, so rows with a NULL flag are
        // skipped along with those flagged 1.
        Cursor cursor = database.query("activite",
                Table_Activite.ALL_COLUMNS,
                "idServer" + " = ? and " + "estSupprime" + " != 1 ",
                new String[] { String.valueOf(id) }, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            classActivite = cursorToObject(cursor);
        }
        cursor.close();
        return classActivite;
    }

    /**
     *
     * @return a fully indexed array of object where key is the server id
     */
    @NonNull
    public LongSparseArray<ClassActivite> getFullIndexedArray() {
        LongSparseArray<ClassActivite> classActiviteSparseArray = new LongSparseArray<>();
        Cursor cursor = database.query("activite",
                Table_Activite.ALL_COLUMNS,
                "estSupprime" + " != 1",
                null, null, null, null);
        cursor.moveToFirst();

        while(!cursor.isAfterLast()) {
            ClassActivite classActivite = cursorToObject(cursor);
            // The sparse array is keyed by server id. If two rows share one, for example idServer
            // 5 twice, the later row replaces the earlier one.
            classActiviteSparseArray.append(classActivite.getIdServer(), classActivite);
            cursor.moveToNext();
        }
        cursor.close();
        return classActiviteSparseArray;
    }


    /**
     *
     * @param cleCible as the server id of the Cible
     * @return a list Acitivite linked to the Cible
     */
    @NonNull
    public List<ClassActivite> getActivityListForTcCible(@NonNull String cleCible) {

        List<ClassActivite> listActivite = new ArrayList<>();

        // Inner join, so only activities whose server id appears in a link row for the requested
        // cible are returned.
        final String table = "activite" + " a JOIN "
                + "transmissionCibleeCible_Activite" + "  tca  on ( a." + "idServer" + " = tca."
                + "idActiviteServer" + ")";
        // Columns are qualified with the alias "a" used in the table string, since the joined
        // table is also read.
        final String[] columns = StringUtility.prefixDatabaseColumns(Table_Activite.ALL_COLUMNS, "a");
        // The cible key is bound as a string parameter and compared with tca.idCibleServer. The
        // result is sorted by libelle.
        final String where = "tca." + "idCibleServer" + " = ?  AND a." + "estSupprime" + " != 1";
        final String[] selectionArgs = new String[] { cleCible };
        final String groupBy = null;
        final String having = null;
        final String sort = "a." + "libelle" + " ASC ";
        Cursor cursor = database.query(table, columns, where, selectionArgs, groupBy, having, sort);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ClassActivite classActivite = cursorToObject(cursor);
            listActivite.add(classActivite);
            cursor.moveToNext();
        }

        cursor.close();
        return listActivite;
    }


    @NonNull
    private List<ClassActivite> getSalarieActiviteList() {

        List<ClassActivite> listActivite = new ArrayList<>();
        // One "now" value is taken once and bound to both placeholders, so the start and end
        // checks use the same instant.
        Long currentTimestamp = DateUtility.getNowTimestamp();

        final String table = "salarieContrat" + " sc JOIN " + "activite" + " a " + " ON ( sc." + "idActivite" + " = a." + "idServer" + ")";
        final String[] columns = StringUtility.prefixDatabaseColumns(Table_Activite.ALL_COLUMNS, "a");
        // A contract counts when it started at or before now and either has no end or ends at or
        // after now. With dateDeb 100, dateFin 200 and now 150 the row is kept; with now 250 it is
        // dropped. The activity flag must be exactly 0, so a NULL flag also drops the row.
        final String where = "sc." + "dateDeb" + " <= ?  AND sc." + "inactif" + " = 0 "
                + " AND sc." + "estSupprime" + " != 1 "
                + " AND a." + "estSupprime" + " = 0 "
                + " AND (sc." + "dateFin" + " IS NULL "
                + " OR sc." + "dateFin" + " >= ?  ) " ;
        final String[] selectionArgs = new String[] { currentTimestamp.toString(), currentTimestamp.toString() };
        // An activity linked to several current contracts would appear once per contract. Grouping
        // by a.idServer collapses these into one row.
        final String groupBy = "a." + "idServer";
        final String having = null;
        final String sort = "a." + "libelle" + " ASC ";

        Cursor cursor = database.query(table, columns, where, selectionArgs, groupBy, having, sort);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ClassActivite classActivite = cursorToObject(cursor);
            listActivite.add(classActivite);
            cursor.moveToNext();
        }
        cursor.close();
        return listActivite;
    }

    /**
     * Get a list of all SalarieActivities filtered with the non displayable ones
     * @return a list of ClassActivite
     */
    @NonNull
    public List<ClassActivite> getDisplayableSalarieActiviteList() {
        // get All activites linked to salaries
        List<ClassActivite> listActivite = getSalarieActiviteList();

        List<ClassActivite> listActiviteFiltered = new ArrayList<>();
        for (ClassActivite iActivite: listActivite) {
            // filter non displayable activity
            if (!TextUtils.isEmpty(iActivite.getLibelle())) {
                listActiviteFiltered.add(iActivite);
            }
        }
        return listActiviteFiltered;
    }

    public List<ClassActivite> getAllActivities() {
        List<ClassActivite> listActivite = new ArrayList<>();

        // ifnull counts a NULL flag as 0, so unlike the other reads this one keeps rows whose
        // estSupprime is NULL. No sort order is given.
        String where = " ifnull (" + "estSupprime" + ", 0) = 0 ";

        Cursor cursor = database.query("activite", Table_Activite.ALL_COLUMNS,
                where,
                null, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ClassActivite iActivity = cursorToObject(cursor);
            listActivite.add(iActivity);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();

        return listActivite;
    }

    /**
     * Delete all local database entries
     */
    @Override
    public void deleteAll() {
        // A null where clause removes every row of the table.
        database.delete("activite", null, null);
    }

    /**
     *
     * @param cursor
     * @return a local object from the cursor
     */
    @Override
    public ClassActivite cursorToObject(Cursor cursor) {

        // getColumnIndex returns -1 for a column missing from the cursor. Each setter below is
        // guarded by that index, so partial projections leave the missing fields untouched.
        final int indexId                   = cursor.getColumnIndex("id");
        final int indexIdServer             = cursor.getColumnIndex("idServer");
        final int indexCleActivite          = cursor.getColumnIndex("cleActivite");
        final int indexLibelle              = cursor.getColumnIndex("libelle");
        final int indexCleAssActivite       = cursor.getColumnIndex("cleAssActivite");
        final int indexCodeTypeActivite     = cursor.getColumnIndex("codeTypeActivite");
        final int indexEstSupprime          = cursor.getColumnIndex("estSupprime");

        ClassActivite classActivite = new ClassActivite();
        if (indexId >= 0) classActivite.setId(cursor.getLong(indexId));
        if (indexIdServer >= 0) classActivite.setIdServer(cursor.getLong(indexIdServer));
        if (indexCleActivite >= 0) classActivite.setCleActivite(cursor.getLong(indexCleActivite));
        if (indexLibelle >= 0) classActivite.setLibelle(cursor.getString(indexLibelle));
        // The isNull checks stop a NULL key or type code from being read as 0 by getLong, and the
        // setter is skipped instead.
        if (indexCleAssActivite >= 0 && !cursor.isNull(indexCleAssActivite)) classActivite.setCleAssActivite(cursor.getLong(indexCleAssActivite));
        if (indexCodeTypeActivite >= 0 && !cursor.isNull(indexCodeTypeActivite)) classActivite.setCodeTypeActivite(cursor.getLong(indexCodeTypeActivite));
        if (indexEstSupprime >= 0) classActivite.setEstSupprime(cursor.getInt(indexEstSupprime));

        return classActivite;
    }

}
