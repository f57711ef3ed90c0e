/*
 * Defines the sms table of messages, with date, number, text and a read flag, and creates or
 * migrates it. An upgrade from below 4 builds the whole table, including lu. An upgrade from 4, 5
 * or 6 only adds the lu column, and from 7 on nothing changes.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_Sms {

    // Table sms
    public static final String TABLE_NAME = "sms";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DATE_TYPE = "text not null";
    public static final String COLUMN_NUM = "num";
    public static final String COLUMN_NUM_TYPE = "text not null";
    public static final String COLUMN_TEXTE = "texte";
    public static final String COLUMN_TEXTE_TYPE = "text not null";
    public static final String COLUMN_LU = "lu";
    /**
     * The read flag is text with '0' as its default, so comparisons must use the string form.
     */
    public static final String COLUMN_LU_TYPE = "text not null default '0'";
    public static final String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_DATE,
                                                 COLUMN_NUM, COLUMN_TEXTE, COLUMN_LU };

    static String DATABASE_ACTES_CREATE = "create table sms(id integer primary key autoincrement, date text not null, num text not null, texte text not null, lu text not null default '0' );";

    public static final int VERSION_WHEN_CREATED = 4;

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_ACTES_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if(oldVersion < 4) {
            onCreate(database);
        } else if (oldVersion < 7) {
            database.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_LU + " " + COLUMN_LU_TYPE);
        }
    }
    
}
