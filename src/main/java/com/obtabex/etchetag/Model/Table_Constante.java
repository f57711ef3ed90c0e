/*
 * Defines the constante table, with libelle, unite and ordre columns, and creates it on a new
 * database or when upgrading from a version before 25.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_Constante {


    public static final String TABLE_NAME = "constante";
    /**
     * Private, unlike the matching constant in the other table classes; only onUpgrade compares
     * against it.
     */
    private static final int VERSION_WHEN_CREATED = 25;

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_LIBELLE = "libelle";
    public static final String COLUMN_LIBELLE_TYPE = "text";
    public static final String COLUMN_UNITE = "unite";
    public static final String COLUMN_UNITE_TYPE = "text";
    public static final String COLUMN_ORDRE = "ordre";
    public static final String COLUMN_ORDRE_TYPE = "integer";

    private static final String TABLE_CONSTANTE_CREATE = "CREATE TABLE "+TABLE_NAME+" ( " +
            COLUMN_ID + " " +COLUMN_ID_TYPE+ "," +
            COLUMN_LIBELLE +" "+ COLUMN_LIBELLE_TYPE + "," +
            COLUMN_UNITE + " "+ COLUMN_UNITE_TYPE+ "," +
             COLUMN_ORDRE +" "+COLUMN_ORDRE_TYPE +
            ");";

    public static final String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_LIBELLE,
            COLUMN_UNITE,
            COLUMN_ORDRE
    };

    public static void onCreate(SQLiteDatabase database) {
        // No try/catch: a failure, such as the table already existing, propagates to the caller.
        database.execSQL(TABLE_CONSTANTE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // From version 25 on the table already exists, and no later columns are defined, so
        // nothing else runs.
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(database);
        }
    }
}
