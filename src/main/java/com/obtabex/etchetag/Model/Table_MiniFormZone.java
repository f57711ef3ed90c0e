/*
 * Defines the miniFormZone table's columns, creates it, and upgrades older databases. Databases
 * below version 28 get the whole table, and those at version 28 or 29 gain the range column.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_MiniFormZone {

    public static final String TABLE_NAME = "miniFormZone";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_MODEL = "idModel";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_OPTIONAL = "optional";
    /**
     * The stored column name is zoneOrder, so raw SQL has to use this constant's value rather than
     * its suffix.
     */
    public static final String COLUMN_ORDER = "zoneOrder";
    public static final String COLUMN_RANGE = "range";

    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_ID_MODEL_TYPE = "integer";
    public static final String COLUMN_LABEL_TYPE = "text";
    public static final String COLUMN_TYPE_TYPE = "integer";
    public static final String COLUMN_OPTIONAL_TYPE = "integer";
    public static final String COLUMN_ORDER_TYPE = "integer";
    public static final String COLUMN_RANGE_TYPE = "integer";


    /**
     * Databases below this version have no table, so onUpgrade creates it instead of altering it.
     */
    public static final int VERSION_WHEN_CREATED = 28;

    public static final String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_ID_MODEL,
            COLUMN_LABEL,
            COLUMN_TYPE,
            COLUMN_OPTIONAL,
            COLUMN_ORDER,
            COLUMN_RANGE,
    };

    private static final String TABLE_MESSAGE_CREATE = "CREATE TABLE " + TABLE_NAME + "(" +
        COLUMN_ID + " " + COLUMN_ID_TYPE +
        ", " + COLUMN_ID_MODEL + " " + COLUMN_ID_MODEL_TYPE +
        ", " + COLUMN_LABEL + " " + COLUMN_LABEL_TYPE +
        ", " + COLUMN_TYPE + " " + COLUMN_TYPE_TYPE +
        ", " + COLUMN_OPTIONAL + " " + COLUMN_OPTIONAL_TYPE +
        ", " + COLUMN_ORDER + " " + COLUMN_ORDER_TYPE +
        ", " + COLUMN_RANGE + " " + COLUMN_RANGE_TYPE +
        " ); ";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_MESSAGE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The CREATE statement already contains range, so returning here avoids adding that column
        // a second time.
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(db);
            return;
        }

        // Any exception is caught and its message logged, so the upgrade continues. Existing rows
        // get NULL for range because no default is given.
        if (oldVersion < 30) {
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_RANGE + " " + COLUMN_RANGE_TYPE);
            } catch (Exception e) {
                Log.e("etchetag", "miniFormZone onUpgrade: "+e.getMessage() );
            }
        }


    }

}
