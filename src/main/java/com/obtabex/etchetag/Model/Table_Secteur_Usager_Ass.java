/*
 * Defines the secteur_usager_assn table, which links usager ids to secteur ids with one pair per
 * row. The table is created on a new database or on an upgrade from below version 47. No unique
 * constraint covers the pair, so the same link can be stored more than once.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_Secteur_Usager_Ass {
    // table secteur_usager_assn
    public static final String TABLE_NAME = "secteur_usager_assn";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_ID_USAGER = "idUsager";
    public static final String COLUMN_ID_USAGER_TYPE = "integer not null";
    public static final String COLUMN_ID_SECTEUR = "idSecteur";
    public static final String COLUMN_ID_SECTEUR_TYPE = "integer not null";

    /**
     * Both ids are required, and each row also gets its own autoincrement id.
     */
    private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME
            + "(" + COLUMN_ID + " " + COLUMN_ID_TYPE + " ,"
            + COLUMN_ID_USAGER + " " + COLUMN_ID_USAGER_TYPE + " , "
            + COLUMN_ID_SECTEUR + " " + COLUMN_ID_SECTEUR_TYPE
            + "); ";

    public static final int VERSION_WHEN_CREATED = 47;


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(database);
        }
    }
}
