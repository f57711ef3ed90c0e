/*
 * Describes the SQLite table of recorded positions and creates or migrates it for the database
 * helper. Longitude, latitude and status are required; mode, accuracy, message and a planning key
 * stored as text are optional. onUpgrade creates the table for devices below version 8 and adds
 * clePlanningAppliExt for devices from 8 to 15.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_Location {
    public static final String TABLE_NAME = "location";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_LONGITUDE = "longitude";
    public static final String COLUMN_LONGITUDE_TYPE= "real not null";
    public static final String COLUMN_LATITUDE = "latitude";
    public static final String COLUMN_LATITUDE_TYPE= "real not null";
    public static final String COLUMN_MODE = "mode";
    public static final String COLUMN_MODE_TYPE= "integer";
    public static final String COLUMN_ACCURACY = "accuracy";
    public static final String COLUMN_ACCURACY_TYPE= "real";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_STATUS_TYPE= "int not null";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_MESSAGE_TYPE= "text";
    public static final String COLUMN_CLE_PLANNING_APPLI_EXT = "clePlanningAppliExt";
    public static final String COLUMN_CLE_PLANNING_APPLI_EXT_TYPE = "text";

    private static final String COLUMN_CLE_PLAN_PREVI = "clePlanPrevi";
    private static final String COLUMN_CLE_PLAN_PREVI_TYPE = "int";
    public static final int VERSION_WHEN_CREATED = 8;
    /**
     * The projection follows the CREATE order, so index 7 in a cursor built from it is
     * clePlanningAppliExt.
     */
    public static final String[] ALL_COLUMNS = {COLUMN_ID, COLUMN_LONGITUDE, COLUMN_LATITUDE, COLUMN_MODE, COLUMN_ACCURACY, COLUMN_STATUS, COLUMN_MESSAGE, COLUMN_CLE_PLANNING_APPLI_EXT};

    /**
     * The CREATE text already has clePlanningAppliExt, so a fresh or pre-8 install never needs the
     * ALTER in onUpgrade.
     */
    static String DATABASE_LOCATION_CREATE =
            "create table " + TABLE_NAME + "("
                    +COLUMN_ID +" "+ COLUMN_ID_TYPE+", "
                    +COLUMN_LONGITUDE+" "+COLUMN_LONGITUDE_TYPE+", "
                    +COLUMN_LATITUDE +" "+COLUMN_LATITUDE_TYPE+", "
                    +COLUMN_MODE+" "+COLUMN_MODE_TYPE+", "
                    +COLUMN_ACCURACY+" "+COLUMN_ACCURACY_TYPE+", "
                    +COLUMN_STATUS+" "+COLUMN_STATUS_TYPE+", "
                    + COLUMN_MESSAGE+" "+COLUMN_MESSAGE_TYPE+", "
                    +COLUMN_CLE_PLANNING_APPLI_EXT+" "+COLUMN_CLE_PLANNING_APPLI_EXT_TYPE
                    +");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_LOCATION_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < VERSION_WHEN_CREATED){
            onCreate(db);
        }
        else {
            // A device at version 12 gets the new column, and rows already stored hold NULL in it
            // because the column has no default.
            if (oldVersion < 16) {
                // A failing ALTER is ignored, so the rest of the helper's upgrade still runs.
                try {
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CLE_PLANNING_APPLI_EXT + " " + COLUMN_CLE_PLANNING_APPLI_EXT_TYPE);
                } catch (Exception e) {
                    // column already present
                }
            }
        }
    }
}
