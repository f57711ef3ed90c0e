package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the constante table. open must be called before any query, because database
 * stays null until then.
 */
public class ClassConstanteDataSource {
    /**
     * Gestion de la base de données
     */
    private SQLiteDatabase database;

    /**
     * Ouverture de la base de données
     *
     * @throws SQLException
     */
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    public long insertOrReplace(ClassConstante obj) {

        ContentValues cv = new ContentValues();
        cv.put("id", obj.getId());
        cv.put("libelle", obj.getLibelle());
        cv.put("unite", obj.getUnite());
        cv.put("ordre", obj.getOrdre());

        // With CONFLICT_REPLACE, a row that conflicts on a unique column is deleted and this one
        // is inserted instead. Returns the new row id, or -1 on error.
        return database.insertWithOnConflict("constante", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Retour d'un objet de la base à partir de son Id
     *
     * @param id l'Id de cet objet
     * @return la constante, ou null si elle n'existe pas
     */
    public ClassConstante getConstanteFromId(long id) {
        ClassConstante obj = null;
        String table = "constante";
        String[] champs = Table_Constante.ALL_COLUMNS;
        String whereClause = "id = ? ";
        String[] whereArgs = new String[]{Long.toString(id)};
        Cursor cursor = database.query(table, champs, whereClause, whereArgs, null, null, null);
        cursor.moveToFirst();

        // Si on a pas de résultat on renvoie null
        if (!cursor.isAfterLast()) {
            obj = cursorToConstante(cursor);
        }

        cursor.close();
        return obj;
    }

    public List<ClassConstante> getAllConstante() {
        List<ClassConstante> resultArray = new ArrayList<>();
        String table = "constante";
        String[] champs = Table_Constante.ALL_COLUMNS;

        // Sorted by ascending ordre, so callers get the constants in that order.
        Cursor cursor = database.query(table, champs, null, null, null, null, "ordre");

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ClassConstante obj = cursorToConstante(cursor);
            resultArray.add(obj);
            cursor.moveToNext();
        }

        cursor.close();
        return resultArray;
    }

    /**
     * Suppression de toutes les entrées de la table
     */
    public boolean deleteAll() {
        // Returns false for an already empty table as well as when nothing matched.
        return database.delete("constante", null, null) > 0;
    }

    /**
     * Transforme un objet cursor en premier ClassConstante
     *
     * @param cursor Un cursor contenant les résultats de la requête BDD
     * @return La constante du premier élément du cursor
     */
    private ClassConstante cursorToConstante(Cursor cursor) {
        ClassConstante obj = new ClassConstante();
        int idId = cursor.getColumnIndex("id");
        int idLibelle = cursor.getColumnIndex("libelle");
        int idUnite= cursor.getColumnIndex("unite");
        int idOrdre= cursor.getColumnIndex("ordre");

        // A column absent from the cursor leaves its field at the default, so a partial projection
        // yields id -1 or null strings.
        if (idId >= 0) {
            obj.setId(cursor.getLong(idId));
        }

        if (idLibelle >= 0) {
            obj.setLibelle(cursor.getString(idLibelle));
        }

        if (idUnite >= 0) {
            obj.setUnite(cursor.getString(idUnite));
        }

        // A NULL ordre keeps the default 0 instead of whatever getInt would return for NULL.
        if (idOrdre >= 0 && !cursor.isNull(idOrdre)) {
            obj.setOrdre(cursor.getInt(idOrdre));
        }

        return obj;
    }

}
