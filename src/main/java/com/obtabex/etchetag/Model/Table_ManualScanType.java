/*
 * Defines the SQLite schema of the manual_scan_type table as column-name and column-type
 * constants, then creates or migrates that table. The CREATE statement and ALL_COLUMNS are both
 * assembled from these constants, so a new column needs its constants, an entry in the CREATE
 * string and in ALL_COLUMNS, and an ALTER step in onUpgrade for installed databases. onUpgrade
 * either builds the whole table for databases older than VERSION_WHEN_CREATED or adds only the
 * columns introduced after it.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_ManualScanType {
    public static final String TABLE_NAME = "manual_scan_type";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_LIBELLE = "libelle";
    public static final String COLUMN_SIGNATURE = "signature";
    public static final String COLUMN_SIGNATURE_OBLIGATOIRE = "signatureObligatoire";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_EXCEPTION = "exception";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_VISIBLE = "visible";
    public static final String COLUMN_PORTE_CLOSE = "porte_close";
    public static final String COLUMN_PORTE_CLOSE_MODE = "porte_close_mode";
    public static final String COLUMN_OPTION_NUMBER = "option_number";
    public static final String COLUMN_SEND_POSITION = "send_position";

    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_LIBELLE_TYPE = "text";
    public static final String COLUMN_SIGNATURE_TYPE = "integer";
    public static final String COLUMN_SIGNATURE_OBLIGATOIRE_TYPE = "integer";
    public static final String COLUMN_MESSAGE_TYPE = "integer";
    public static final String COLUMN_EXCEPTION_TYPE = "integer";
    public static final String COLUMN_TYPE_TYPE = "integer";
    public static final String COLUMN_VISIBLE_TYPE = "integer";
    public static final String COLUMN_PORTE_CLOSE_TYPE = "int";
    public static final String COLUMN_PORTE_CLOSE_MODE_TYPE = "int";
    /**
     * When this column is added by ALTER TABLE, SQLite gives rows already in the table the default
     * 0 rather than NULL.
     */
    public static final String COLUMN_SEND_POSITION_TYPE = "int default 0";
    public static final String COLUMN_OPTION_NUMBER_TYPE = "integer";

    /**
     * Column order here is the physical order of a freshly created table, and ALL_COLUMNS lists
     * the same columns in the same order.
     */
    private static final String TABLE_MANUAL_SCAN_CREATE = "create table " + TABLE_NAME + " ("
            + COLUMN_ID + " " + COLUMN_ID_TYPE
            + ", " + COLUMN_LIBELLE + " " + COLUMN_LIBELLE_TYPE
            + ", " + COLUMN_SIGNATURE + " " + COLUMN_SIGNATURE_TYPE
            + ", " + COLUMN_SIGNATURE_OBLIGATOIRE + " " + COLUMN_SIGNATURE_OBLIGATOIRE_TYPE
            + ", " + COLUMN_MESSAGE + " " + COLUMN_MESSAGE_TYPE
            + ", " + COLUMN_EXCEPTION + " " + COLUMN_EXCEPTION_TYPE
            + ", " + COLUMN_TYPE + " " + COLUMN_TYPE_TYPE
            + ", " + COLUMN_OPTION_NUMBER + " " + COLUMN_OPTION_NUMBER_TYPE
            + ", " + COLUMN_VISIBLE + " " + COLUMN_VISIBLE_TYPE
            + ", " + COLUMN_PORTE_CLOSE + " " + COLUMN_PORTE_CLOSE_TYPE
            + ", " + COLUMN_SEND_POSITION + " " + COLUMN_SEND_POSITION_TYPE
            + ", " + COLUMN_PORTE_CLOSE_MODE + " " + COLUMN_PORTE_CLOSE_MODE_TYPE
            + ");";

    public static final String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_LIBELLE,
            COLUMN_SIGNATURE,
            COLUMN_SIGNATURE_OBLIGATOIRE,
            COLUMN_MESSAGE,
            COLUMN_EXCEPTION,
            COLUMN_TYPE,
            COLUMN_OPTION_NUMBER,
            COLUMN_VISIBLE,
            COLUMN_PORTE_CLOSE,
            COLUMN_SEND_POSITION,
            COLUMN_PORTE_CLOSE_MODE,
    };

    /**
     * Databases below this schema version have no table yet, so onUpgrade creates it rather than
     * altering it.
     */
    public static final int VERSION_WHEN_CREATED = 8;

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_MANUAL_SCAN_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The CREATE statement already holds every current column, so returning here keeps the
        // ALTER steps below from adding columns that exist, which SQLite would reject. For
        // example, oldVersion 5 creates the table and stops.
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(db);
            return;
        }

        // The checks are independent ifs, not else-ifs, so one call runs every step above the old
        // version: oldVersion 10 adds send_position then porte_close_mode, oldVersion 20 adds only
        // porte_close_mode, and oldVersion 25 adds neither. Neither ALTER is wrapped in a try, so
        // a failure here propagates to the caller.
        if (oldVersion < 14) {
            String sql =  "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_SEND_POSITION + " " + COLUMN_SEND_POSITION_TYPE;
            db.execSQL(sql);
        }

        if (oldVersion < 25) {
            String sql =  "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_PORTE_CLOSE_MODE + " " + COLUMN_PORTE_CLOSE_MODE_TYPE;
            db.execSQL(sql);
        }
    }

}
