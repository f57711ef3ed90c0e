package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obtabex.etchetag.Utils.DateUtility;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Accesseur pour la table "Absence" de la base de donnée
 */
public class ClassAbsenceDataSource {

    /**
     * Floor in months for purgeAbsences: a smaller request is raised to this value.
     */
    private static final int MIN_ABSENCE_CONSERVATION = 6;

    // database variables
    private SQLiteDatabase database;

    /**
     * open the database
     *
     * @throws SQLException
     */
    public void open() throws SQLException {

        // The handle is shared through DatabaseManager; each open() should be matched by exactly
        // one close(), which also goes through the manager.
        database = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * close the database
     */
    public void close() {

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Insert a new item in the db, replacing any conflicting one
     * The new item has to be created from a classAbsence
     *
     * @param classAbsence the absence to insert
     * @return the id of the new item ( -1 if the creation failed )
     */
    public long insertOrUpdate(ClassAbsence classAbsence) {

        // the content of the line to insert
        ContentValues values = new ContentValues();

        // Same columns as update(); keep both lists in step.
        values.put("CleAbsence", classAbsence.getCleAbsence());
        values.put("CleSalarie", classAbsence.getCleSalarie());
        values.put("CodeAbsence", classAbsence.getCodeAbsence());
        values.put("DateDeb", classAbsence.getDateDebutDBString());
        values.put("DateFin", classAbsence.getDateFinDBString());
        // The boolean is stored as 1 or 0, which cursorToAbsence reads back with getInt.
        values.put("EstSupprime", classAbsence.getEstSupprime());
        values.put("Libelle", classAbsence.getLibelle());
        values.put("idSalarieServeur", classAbsence.getIdSalarieServeur());

        // insert the new item in the table and recover the id of the new item
        long insertId = database.insertWithOnConflict(
                "absence",
                null,
                values,
                SQLiteDatabase.CONFLICT_REPLACE);

        // The id is written back even on failure, so the object then carries -1.
        classAbsence.setId(insertId);

        // return the id of the new item
        return insertId;
    }


    /**
     * update the item
     *
     * @param absence the new item update
     * @return the number of rows updated
     */
    public int update(ClassAbsence absence) {

        // the content of the line to update
        ContentValues values = new ContentValues();

        values.put("CleAbsence", absence.getCleAbsence());
        values.put("CleSalarie", absence.getCleSalarie());
        values.put("CodeAbsence", absence.getCodeAbsence());
        values.put("DateDeb", absence.getDateDebutDBString());
        values.put("DateFin", absence.getDateFinDBString());
        values.put("EstSupprime", absence.getEstSupprime());
        values.put("Libelle", absence.getLibelle());
        values.put("idSalarieServeur", absence.getIdSalarieServeur());


        // Matches on CleAbsence, not the local id. If no row has this key nothing is inserted and
        // 0 is returned.
        String whereClause = "CleAbsence = ? ";
        String[] whereArgs = new String[]{Long.toString(absence.getCleAbsence())};

        return database.update("absence",
                values,
                whereClause,
                whereArgs);

    }


    /**
     * Retrieve a classAbsence from the database using the id
     *
     * @param id index of the current classAbsence
     * @return the first classAbsence found in the db
     */
    public ClassAbsence getAbsenceFromId(long id) {

        // the retrieved classAbsence
        ClassAbsence absence = null;

        // sql query
        Cursor cursor = database.query(
                "absence",
                Table_Absence.ALL_COLUMNS,
                "id = ? ",
                new String[]{Long.toString(id)},
                null,
                null,
                null);

        // On an empty cursor moveToFirst fails and isAfterLast is true, so the method returns null
        // when no row matches.
        cursor.moveToFirst();

        if (!cursor.isAfterLast()) {
            absence = cursorToAbsence(cursor);
        }

        // Make sure to close the cursor
        cursor.close();

        return absence;
    }

    /**
     * Delete all the items in the table
     *
     * @return true if rows were deleted, false otherwise
     */
    public boolean deleteAll() {

        // An already empty table gives false.
        return database.delete("absence", null, null) > 0;
    }

    /**
     * Purge old items in the table
     * Delete items whose dateDebut is older than nbMonthToKeep
     *
     * @param nbMonthToKeep nb of month to keep in the db
     * @return the number of rows deleted
     */
    public int purgeAbsences(int nbMonthToKeep) {

        int result;

        // first date to keep
        GregorianCalendar dateDebutMin = new GregorianCalendar();
        // The zone is set before the month shift so the cutoff is computed and formatted in
        // DateUtility's zone.
        dateDebutMin.setTimeZone(DateUtility.getTimeZone());
        //We can't keep absence older than minimum value
        int nbMonthToKeepFinal = Math.max(nbMonthToKeep, MIN_ABSENCE_CONSERVATION);
        // Example: a request for 3 months goes back 6 months; a request for 12 goes back 12.
        // Calendar clamps the day to the length of the target month.
        dateDebutMin.add(Calendar.MONTH, -nbMonthToKeepFinal);
        String dateDebutMinStr = DateUtility.getStringFromGregorianCalendar(dateDebutMin);

        // delete the old items
        String where = "DateDeb < ? ";
        // DateDeb is compared as text, which is why its stored format must sort in date order.
        String[] whereArgs = new String[]{dateDebutMinStr};
        result = database.delete("absence", where, whereArgs);

        return result;
    }

    // transform a cursor found by a query to the database into a classAbsence
    private ClassAbsence cursorToAbsence(Cursor cursor) {

        // creating new classAbsence
        ClassAbsence classAbsence = new ClassAbsence();

        // getColumnIndex returns -1 for a column absent from the cursor; that field then keeps its
        // constructor default.
        int indexId = cursor.getColumnIndex("id");
        int indexCleAbsence = cursor.getColumnIndex("CleAbsence");
        int indexDateDebut = cursor.getColumnIndex("DateDeb");
        int indexDateFin = cursor.getColumnIndex("DateFin");
        int indexCodeAbsence = cursor.getColumnIndex("CodeAbsence");
        int indexLibelle = cursor.getColumnIndex("Libelle");
        int indexCleSalarie = cursor.getColumnIndex("CleSalarie");
        int indexEstSupprime = cursor.getColumnIndex("EstSupprime");
        int indexIdSalarieServeur = cursor.getColumnIndex("idSalarieServeur");

        if (indexId >= 0)
            classAbsence.setId(cursor.getLong(indexId));
        if (indexCleAbsence >= 0)
            classAbsence.setCleAbsence(cursor.getLong(indexCleAbsence));
        if (indexDateDebut >= 0)
            classAbsence.setDateDebut(cursor.getString(indexDateDebut));
        if (indexDateFin >= 0)
            classAbsence.setDateFin(cursor.getString(indexDateFin));
        if (indexCodeAbsence >= 0)
            classAbsence.setCodeAbsence(cursor.getString(indexCodeAbsence));
        if (indexLibelle >= 0)
            classAbsence.setLibelle(cursor.getString(indexLibelle));
        if (indexCleSalarie >= 0)
            classAbsence.setCleSalarie(cursor.getString(indexCleSalarie));
        if (indexEstSupprime >= 0)
            classAbsence.setEstSupprime(cursor.getInt(indexEstSupprime));
        if (indexIdSalarieServeur >= 0)
            classAbsence.setIdSalarieServeur(cursor.getLong(indexIdSalarieServeur));

        return classAbsence;
    }
}
