/*
 * Declares the feedback table, with an autoincrement id, a REAL rating and an integer date, and
 * creates it on a fresh database or when upgrading from a version below 47.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_Feedback {

    public static final String TABLE_NAME = "feedback";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "INTEGER PRIMARY KEY AUTOINCREMENT";

    public static final String COLUMN_RATING = "rating";
    public static final String COLUMN_RATING_TYPE = "REAL";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DATE_TYPE = "integer";

    /**
     * Lists the three columns in table order, for use as a query projection.
     */
    public static String[] ALL_COLUMNS ={
            COLUMN_ID,
            COLUMN_RATING,
            COLUMN_DATE
    };


    /**
     * The statement has no trailing semicolon; SQLite runs a single statement the same way with or
     * without one.
     */
    private static final String DATABASE_FEEDBACK_CREATE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_ID + " " + COLUMN_ID_TYPE + "," +
                    COLUMN_RATING +" " + COLUMN_RATING_TYPE +  ", " +
                    COLUMN_DATE + " " + COLUMN_DATE_TYPE +
                    " )";

    private static final int VERSION_WHEN_CREATED = 47;


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_FEEDBACK_CREATE);
    }


    /**
     * Worked example: an old version of 46 creates the table; 47 or later leaves it as it is.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(db);
        }

    }

}
