package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

/**
 * Schema and create/upgrade steps for fiche_mission_nature_aide_planning_assn, pairing a cleNature
 * with a clePlanningAppliExt.
 */
public class Table_Nature_Planning_Assn {


    // Table et champs
    public static final String TABLE_NAME = "fiche_mission_nature_aide_planning_assn";

    //Champs de la table
    // ID
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

    //cleNature
    public static final String COLUMN_CLE_NATURE = "cleNature";
    public static final String COLUMN_CLE_NATURE_TYPE = "integer";

    //clePlanningAppliExt
    public static final String COLUMN_CLE_PLANNING_APPLIEXT = "clePlanningAppliExt";
    public static final String COLUMN_CLE_PLANNING_APPLIEXT_TYPE = "text";

    // Version de la base lors de la création de la table
    public static final int VERSION_WHEN_CREATED = 41;

    // Database creation SQL statement
    private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_ID + " " + COLUMN_ID_TYPE + " ," +
            COLUMN_CLE_NATURE + " " + COLUMN_CLE_NATURE_TYPE + " , " +
            COLUMN_CLE_PLANNING_APPLIEXT+ " " + COLUMN_CLE_PLANNING_APPLIEXT_TYPE + ", " +
            " unique (" + COLUMN_CLE_NATURE + "," + COLUMN_CLE_PLANNING_APPLIEXT + ")); ";


    // Method to run when the table is created
    public static void onCreate(SQLiteDatabase database) {
        // Each (cleNature, clePlanningAppliExt) pair may be stored once. A plain insert of a
        // repeated pair fails with a constraint error.
        database.execSQL(TABLE_CREATE);
    }

    // Method to run when the table is upgraded
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion ) {
        // The table is created only when upgrading from before version 41. No other migration
        // exists for it.
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(database);
        }

    }

}
