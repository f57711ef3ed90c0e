/*
 * Keeps string settings as key/value rows (cle, valeur) in the "listeParametre" table of the
 * database handed out by DatabaseManager; open() must run first. insertOrUpdate writes with
 * replace-on-conflict, getValeurByCle reads one value and falls back to the defaults held by a
 * Parameters object when no row matches, and getAll lists every pair sorted by key.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ClassListeParametreDataSource {

    // Database fields
    private SQLiteDatabase database;


    public void open() throws SQLException
    {
        database = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Gives callers the same handle the methods here use; it is null until open() has run.
     */
    public SQLiteDatabase getDatabase()
    {
        return database;
    }

    public void close()
    {
        DatabaseManager.getInstance().closeDatabase();
    }

    public long insertOrUpdate(String cle, String valeur )
    {
        ContentValues args = new ContentValues();

        args.put("cle", cle);

        args.put("valeur", valeur);

        // CONFLICT_REPLACE removes the row an insert conflicts with and writes the new one; the
        // new row id is returned, or -1 on failure.
        return this.database.insertWithOnConflict("listeParametre", null, args, SQLiteDatabase.CONFLICT_REPLACE);
    }
    /**
     * Only the first matching row is used. The default is taken only when no row exists: a row
     * whose stored valeur is null returns null, not the default.
     */
    public String getValeurByCle( String cle, Parameters vParameters )
    {
        Cursor cursor = database.query( "listeParametre",
                Table_ListeParametre.ALL_COLUMNS, "cle= ? ",
                new String[]{String.valueOf(cle)}, null, null, null);

       ClassListeParametre param = null;
        String valeur = null;

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            param = cursorToParamtre(cursor);
            valeur = param.getValeur();
        }

        if (param == null){
            valeur = vParameters.HASHMAP_CLE_DEFAULT.get(cle);
        }
        cursor.close();
        return valeur;
    }

    public List<ClassListeParametre> getAll() {
        List<ClassListeParametre> params = new ArrayList<>();

        // Sorted by cle.
        Cursor cursor = this.database.query("listeParametre",
                Table_ListeParametre.ALL_COLUMNS, null, null, null, null, "cle");


        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ClassListeParametre s = cursorToParamtre(cursor);
            params.add(s);
            cursor.moveToNext();
        }

        cursor.close();
        return params;
    }

    public void deleteAll(){
        this.database.delete("listeParametre",null, null);
    }

    /**
     * Reads by position, so it relies on Table_ListeParametre.ALL_COLUMNS listing cle first and
     * valeur second.
     */
    private ClassListeParametre cursorToParamtre(Cursor cursor) {
        ClassListeParametre param = new ClassListeParametre();

        param.setCle(cursor.getString(0));
        param.setValeur(cursor.getString(1));
        return param;
    }

}
