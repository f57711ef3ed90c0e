/*
 * Keeps schema constants for one table and executes its create statement on a new database, or
 * during an upgrade from any version below 41; from 41 on the upgrade does nothing.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_Tache_Planprevi_Assn {
    public static final String TABLE_NAME="";
    public static final String COLUMN_="";
    public static final String COLUMN__TYPE="";
    public static final int VERSION_WHEN_CREATED = 41;

    private static final String TABLE_CREATE=
            "CREATE TABLE (); ";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(db);
        }
    }
}
