/*
 * Declares the upload table and its create and upgrade hooks; onCreate builds every column at
 * once, while onUpgrade either creates the table for very old databases or adds the emit_time and
 * send_retry_total columns one at a time.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class Table_Upload {
    public static final String TABLE_NAME = "upload";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DATATYPE = "datatype";
    public static final String COLUMN_DATA_KEY = "data_key";
    public static final String COLUMN_DATE_MAJ = "date_maj";
    public static final String COLUMN_SEND_RETRY = "send_retry";
    public static final String COLUMN_EMIT_TIME = "emit_time";
    public static final String COLUMN_SEND_RETRY_TOTAL = "send_retry_total";

    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_DATATYPE_TYPE = "integer not null";
    public static final String COLUMN_DATA_KEY_TYPE = "text not null";
    /**
     * SQLite fills date_maj at insert with the current UTC time formatted as year, month and day
     * digits, a space, then hours, minutes and seconds.
     */
    public static final String COLUMN_DATE_MAJ_TYPE = "text not null default (strftime('%Y%m%d %H:%M:%S','now'))";
    public static final String COLUMN_SEND_RETRY_TYPE = "integer default 0";
    /**
     * emit_time is null until an update or insert supplies a value.
     */
    public static final String COLUMN_DATE_EMIS_TYPE = "text default null";
    public static final String COLUMN_SEND_RETRY_TOTAL_TYPE= " integer default 0";

    public static final int VERSION_WHEN_CREATED = 5;

    public static final String[] ALL_COLUMNS = new String[]{
            COLUMN_ID, COLUMN_DATATYPE, COLUMN_DATA_KEY, COLUMN_DATE_MAJ, COLUMN_SEND_RETRY
            ,COLUMN_EMIT_TIME, COLUMN_SEND_RETRY_TOTAL
    };

    public static void onCreate(SQLiteDatabase database) {
        String TABLE_UPLOAD_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_ID +" " + COLUMN_ID_TYPE + "," + COLUMN_DATATYPE +" " + COLUMN_DATATYPE_TYPE
                + "," + COLUMN_DATA_KEY +" " + COLUMN_DATA_KEY_TYPE + "," + COLUMN_DATE_MAJ+" " +  COLUMN_DATE_MAJ_TYPE + ","
                + COLUMN_SEND_RETRY+" " + COLUMN_SEND_RETRY_TYPE+","+COLUMN_EMIT_TIME+" "+COLUMN_DATE_EMIS_TYPE
                + ","+COLUMN_SEND_RETRY_TOTAL+" "+COLUMN_SEND_RETRY_TOTAL_TYPE + ");";
        database.execSQL(TABLE_UPLOAD_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Below version 5 the fresh table already has every column, and the return stops the ALTER
        // steps from adding them a second time.
        if(oldVersion < 5){
            onCreate(db);
            return;
        }
        // Steps are cumulative: oldVersion 15 adds emit_time here and then send_retry_total below.
        // Each ALTER has its own try, so a column that already exists only logs an error and the
        // next step still runs.
        if(oldVersion < 20) {
            try {
                db.execSQL("ALTER TABLE upload ADD COLUMN "+COLUMN_EMIT_TIME+" "+COLUMN_DATE_EMIS_TYPE);
            } catch (SQLiteException exception){
                Log.e("SQLiteException", "Can't add column "+COLUMN_EMIT_TIME);
            }
        }
        if(oldVersion < 23) {
                try {
                    db.execSQL("ALTER TABLE upload ADD COLUMN "+COLUMN_SEND_RETRY_TOTAL+" "+COLUMN_SEND_RETRY_TOTAL_TYPE);
                } catch (SQLiteException exception){
                    Log.e("etchetag", "Can't add column "+COLUMN_SEND_RETRY_TOTAL);
                }
            }
    }
}
