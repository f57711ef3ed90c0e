package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema constants and create/upgrade steps for the miniFormZoneListItemInput table.
 */
public class Table_MiniFormZoneListItemInput {

    public static final int VERSION_WHEN_CREATED = 28;

    // Table et champs
    public static final String TABLE_NAME = "miniFormZoneListItemInput";

    //Champs de la table
    // ID
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

    // ID ZONE
    public static final String COLUMN_ID_ZONE_INPUT = "idZoneInput";
    public static final String COLUMN_ID_ZONE_INPUT_TYPE = "integer";

    // Le label
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_LABEL_TYPE = "text";

    // L'indicateur de sélection
    public static final String COLUMN_SELECTED = "selected";
    public static final String COLUMN_SELECTED_TYPE = "integer";

    /**
     * As a query projection this puts selected before label, the same order as the CREATE
     * statement. Cursor indexes depend on this order.
     */
    public static final String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_ID_ZONE_INPUT, COLUMN_SELECTED, COLUMN_LABEL };

    // Database creation SQL statement
    private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_ID + " " + COLUMN_ID_TYPE + ", " +
            COLUMN_ID_ZONE_INPUT + " " + COLUMN_ID_ZONE_INPUT_TYPE + ", " +
            COLUMN_SELECTED + " " + COLUMN_SELECTED_TYPE + ", " +
            COLUMN_LABEL + " " + COLUMN_LABEL_TYPE +
            " ); ";

    // Method to run when the table is created
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    // Method to run when the table is upgraded
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion ) {
        // The table is created only for databases older than version 28. Newer ones already have
        // it, and nothing else changes here.
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(database);
        }


    }

}
