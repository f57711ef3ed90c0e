/*
 * Reads and writes the transmissionCibleeDico SQLite table for ClassTransmissionCibleeDico
 * objects. open must run first, because every query, insert and delete goes through the database
 * handle it gets from the shared DatabaseManager, and close hands that handle back to the manager.
 * Lookups filter rows by target key and by a type letter, D, R or A, and cursorTo turns each
 * matching row into an object.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ClassTransmissionCibleeDicoDataSource {
    private SQLiteDatabase database;

    public ClassTransmissionCibleeDicoDataSource() {
    }

    public void open() throws SQLException {
        this.database = DatabaseManager.getInstance().openDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return this.database;
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    public List<ClassTransmissionCibleeDico> getListDicosDonneesByCible(String cleCiblee) {
        return getListDicosByCibleAndTypeDAR(cleCiblee, "D");
    }

    public List<ClassTransmissionCibleeDico> getListDicosResultatsByCible(String cleCiblee) {
        return getListDicosByCibleAndTypeDAR(cleCiblee, "R");
    }

    public List<ClassTransmissionCibleeDico> getListDicosActionsByCible(String cleCiblee) {
        return getListDicosByCibleAndTypeDAR(cleCiblee, "A");
    }

    /**
     * Null arguments, or a failing query, give an empty list instead of an exception, and the
     * failure is only logged. For an empty result, moveToFirst leaves the cursor after the last
     * row, so the loop adds nothing.
     */
    public List<ClassTransmissionCibleeDico> getListDicosByCibleAndTypeDAR(String cleCiblee, String typeDAR) {
        Cursor cursor;
        List<ClassTransmissionCibleeDico> listeTcDico = new ArrayList<>();

        if (cleCiblee == null || typeDAR == null)
            return listeTcDico;
        try {
            cursor = this.database.query("transmissionCibleeDico", Table_TransmissionCibleeDico.ALL_COLUMNS, "cleCible = ?  AND typeTrans = ? ", new String[]{cleCiblee, typeDAR}, null, null, null);
        } catch (Exception e) {
            Log.v("etchetag", e.getMessage());
            return listeTcDico;
        }

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ClassTransmissionCibleeDico tcp = cursorTo(cursor);
            listeTcDico.add(tcp);
            cursor.moveToNext();
        }
        // Make sure to close the cursor
        cursor.close();
        return listeTcDico;
    }


    /**
     * With CONFLICT_REPLACE, a row that clashes with a unique or key constraint is removed and
     * replaced by this one. The call returns the new row id, or -1 on error.
     */
    public long insertOrUpdate(ClassTransmissionCibleeDico tcDico) {
        ContentValues args = new ContentValues();
        args.put("cleCible", tcDico.getCleParamCiblee());
        args.put("id", tcDico.getId());
        args.put("libelle", tcDico.getLibelle());
        args.put("typeTrans", tcDico.getTypeDAR());

        return this.database.insertWithOnConflict("transmissionCibleeDico", null, args, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Columns are looked up by name, so they must be among
     * Table_TransmissionCibleeDico.ALL_COLUMNS. The id column is not read, so objects built here
     * keep id 0.
     */
    private ClassTransmissionCibleeDico cursorTo(Cursor cursor) {
        ClassTransmissionCibleeDico tcDico = new ClassTransmissionCibleeDico();
        tcDico.setCleParamCiblee(cursor.getString(cursor.getColumnIndex("cleCible")));
        tcDico.setLibelle(cursor.getString(cursor.getColumnIndex("libelle")));
        tcDico.setTypeDAR(cursor.getString(cursor.getColumnIndex("typeTrans")));
        return tcDico;
    }

    /**
     * A null where clause removes every row of the table.
     */
    public void deleteAll() {
        this.database.delete("transmissionCibleeDico", null, null);
    }
}
