/*
 * Holds column names and types for task rows, keyed by cleTache with a libelle and a required
 * activiteId. The table is created when coming from a version below 41. The CREATE statement takes
 * its table name from COLUMN_ and then lists id, cleTache, libelle and activiteId.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_Tache {
	
	
    public static final String TABLE_NAME = "";
    public static final String COLUMN_ = "";
    public static final String COLUMN__TYPE = "";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

    public static final String COLUMN_CLE_TACHE = "cleTache";
    public static final String COLUMN_CLE_TACHE_TYPE = "integer not null";

    public static final String COLUMN_NOM = "libelle";
    public static final String COLUMN_NOM_TYPE = "text";
    
    public static final String COLUMN_ACTIVITE_ID = "activiteId";
    public static final String COLUMN_ACTIVITE_ID_TYPE = "integer not null";
    
    public static final String COLUMN_EST_SUPPRIME = "estSupprime";
    public static final String COLUMN_EST_SUPPRIME_TYPE = "integer default 0";
    

    private static final String TABLE_CREATE = "CREATE TABLE "
            + COLUMN_
            + " ("
            + COLUMN_ID + " " + COLUMN_ID_TYPE + ", "
            + COLUMN_CLE_TACHE + " " + COLUMN_CLE_TACHE_TYPE + ", "
            + COLUMN_NOM + " " + COLUMN_NOM_TYPE + ", "
            + COLUMN_ACTIVITE_ID + " " + COLUMN_ACTIVITE_ID_TYPE     
            + ");";

    /**
     * Upgrades from 40 or lower create the table; upgrades from 41 on change nothing.
     */
    public static final int VERSION_WHEN_CREATED = 41;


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
