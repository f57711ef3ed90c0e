/*
 * Declares the dati_message table, an autoincrement id plus a required message text, and creates
 * it on a fresh database or when upgrading from a version below 8.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_DatiMessage {

    public static final String TABLE_NAME = "dati_message";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_MESSAGE = "message";
    public static final String COLUMN_MESSAGE_TYPE = "text not null";

    public static final String[] ALL_COLUMNS = {
        COLUMN_ID,
        COLUMN_MESSAGE
        };

    static String DATABASE_DATI_MESSAGE_CREATE = "create table " + TABLE_NAME + "(" +
            COLUMN_ID + " " + COLUMN_ID_TYPE + ", " + COLUMN_MESSAGE + " " + COLUMN_MESSAGE_TYPE + ");";

    public static final int VERSION_WHEN_CREATED = 8;

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_DATI_MESSAGE_CREATE);
    }

    /**
     * An old version of 7 or less creates the table. From 8 on, nothing changes, since the table
     * already exists with both columns.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(db);
        }
    }

}
