package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

/**
 * open() must be called before any other method, since database is assigned only there.
 */
public class ClassSalarieContratDataSource implements ModelDataSource<ClassSalarieContrat> {

    /** Base de donnée SQLite. **/
    private SQLiteDatabase database;

    /**
     * Ouverture de la base de données.
     * @throws SQLException En cas d'erreur de connexion.
     */
    @Override
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Fermeture de la base de données.
     */
    @Override
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Insertion ou mise à jour d'un objet ClassSalarieContrat dans la base de données.
     * @param item L'objet ClassSalarieContrat à enregistrer dans la base de donnée.
     * @return L'identifiant local.
     */
    @Override
    public long insertOrReplace(ClassSalarieContrat item) {
        // The local id is not written. The returned value is the row id from the insert, or -1
        // when the insert fails.
        ContentValues values = new ContentValues();
        values.put("idServer", item.getIdServer());
        values.put("cleContratSal", item.getCleContratSalarie());
        values.put("dateDeb", item.getDateDeb());
        // A null end date is stored as NULL.
        values.put("dateFin", item.getDateFin());
        values.put("inactif", item.getInactifInt());
        values.put("libFonction", item.getLibFonction());
        values.put("idActivite", item.getIdActivite());
        // The boolean is stored as 1 or 0, which setEstSupprime(int) reads back.
        values.put("estSupprime", item.getEstSupprime());

        // With CONFLICT_REPLACE, a row that breaks a unique constraint of the table is deleted and
        // replaced by this one.
        return database.insertWithOnConflict(
            "salarieContrat",
            null,
            values,
            SQLiteDatabase.CONFLICT_REPLACE
        );
    }

    /**
     * Mise à jour d'un objet ClassSalarieContrat dans la base de données.
     * @param item L'objet ClassSalarieContrat à mettre à jour dans la base de donnée.
     * @return true si exactement une ligne a été mise à jour.
     */
    @Override
    public boolean update(ClassSalarieContrat item) {
        ContentValues values = new ContentValues();
        values.put("idServer", item.getIdServer());
        values.put("cleContratSal", item.getCleContratSalarie());
        values.put("dateDeb", item.getDateDeb());
        values.put("dateFin", item.getDateFin());
        values.put("inactif", item.getInactifInt());
        values.put("libFonction", item.getLibFonction());
        values.put("idActivite", item.getIdActivite());
        values.put("estSupprime", item.getEstSupprime());

        // The match is on the local id, not idServer, so the item must come from the database or
        // have had its id set.
        int nbUpdated = database.update(
            "salarieContrat",
            values,
            "id = ? ",
            new String[]{String.valueOf(item.getId())}
        );

        // Returns false when no row has that id.
        return nbUpdated == 1;
    }

    /**
     * Récupération d'un objet ClassSalarieContrat depuis la base de donnée.
     * @param id L'identintifiant local.
     * @return L'objet ClassSalarieContrat ou null s'il n'a pas été trouvé.
     */
    @Override
    public ClassSalarieContrat get(long id) {
        ClassSalarieContrat classSalarieContrat = null;
        Cursor cursor = database.query(
            "salarieContrat",
            Table_Salarie_Contrat.ALL_COLUMNS,
            "id = ? ",
            new String[]{String.valueOf(id)},
            null,
            null,
            null
        );
        // On an empty result moveToFirst leaves the cursor after the last row, so null is
        // returned.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            classSalarieContrat = cursorToObject(cursor);
        }
        cursor.close();
        return classSalarieContrat;
    }

    /**
     * Supprime tous les contrats salariés de la base de donnée.
     */
    @Override
    public void deleteAll() {
        // Removes every row, whatever its estSupprime value.
        database.delete("salarieContrat", null, null);
    }

    /**
     * Convertir le curseur SQLite en un objet ClassSalarieContrat.
     * @param cursor Le curseur SQLite permettant de d'extraire les informations.
     * @return L'objet ClassSalarieContrat.
     */
    @Override
    public ClassSalarieContrat cursorToObject(Cursor cursor) {
        // getColumnIndex returns -1 for a column absent from the cursor. Such fields keep their
        // defaults, so a query with fewer columns still maps.
        int idIndex = cursor.getColumnIndex("id");
        int idServerIndex = cursor.getColumnIndex("idServer");
        int cleContratSalIndex = cursor.getColumnIndex("cleContratSal");
        int dateDebIndex = cursor.getColumnIndex("dateDeb");
        int dateFinIndex = cursor.getColumnIndex("dateFin");
        int inactifIndex = cursor.getColumnIndex("inactif");
        int libFonctionIndex = cursor.getColumnIndex("libFonction");
        int idActiviteIndex = cursor.getColumnIndex("idActivite");
        int estSupprimeIndex = cursor.getColumnIndex("estSupprime");

        ClassSalarieContrat item = new ClassSalarieContrat();

        if (idIndex >= 0) {
            item.setId(cursor.getLong(idIndex));
        }

        if (idServerIndex >= 0) {
            item.setIdServer(cursor.getLong(idServerIndex));
        }

        if (cleContratSalIndex >= 0) {
            item.setCleContratSalarie(cursor.getLong(cleContratSalIndex));
        }

        if (dateDebIndex >= 0) {
            item.setDateDeb(cursor.getLong(dateDebIndex));
        }

        if (dateFinIndex >= 0 && !cursor.isNull(dateFinIndex)) {
            item.setDateFin(cursor.getLong(dateFinIndex));
        }

        if (inactifIndex >= 0) {
            item.setInactifInt(cursor.getInt(inactifIndex));
        }

        if (libFonctionIndex >= 0) {
            item.setLibFonction(cursor.getString(libFonctionIndex));
        }

        if (idActiviteIndex >= 0) {
            item.setIdActivite(cursor.getLong(idActiviteIndex));
        }

        if (estSupprimeIndex >= 0) {
            item.setEstSupprime(cursor.getInt(estSupprimeIndex));
        }

        return item;
    }
}
