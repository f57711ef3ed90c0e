package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema constants and create/upgrade steps for the miniFormZoneListItem table, whose rows hold an
 * idZone and a label.
 */
public class Table_MiniFormZoneListItem {

    public static final int VERSION_WHEN_CREATED = 28;

    // Table et champs
    public static final String TABLE_NAME = "miniFormZoneListItem";

    //Champs de la table
    // ID
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

    // ID ZONE
    public static final String COLUMN_ID_ZONE = "idZone";
    public static final String COLUMN_ID_ZONE_TYPE = "integer";

    // Le label
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_LABEL_TYPE = "text";

    public static final String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_ID_ZONE, COLUMN_LABEL };

    // Database creation SQL statement
    private static final String TABLE_MESSAGE_CREATE = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_ID + " " + COLUMN_ID_TYPE + ", " +
            COLUMN_ID_ZONE + " " + COLUMN_ID_ZONE_TYPE + ", " +
            COLUMN_LABEL + " " + COLUMN_LABEL_TYPE +
            " ); ";

    // Method to run when the table is created
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_MESSAGE_CREATE);
    }

    // Method to run when the table is upgraded
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion ) {
        // Only databases older than version 28 lack this table. No later migration exists here, so
        // newer databases are left as they are.
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(database);
        }


    }

}
