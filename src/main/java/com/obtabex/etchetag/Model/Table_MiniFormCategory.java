/*
 * Describes the miniFormCategory table through its column constants, creates it, and upgrades
 * older databases. Databases below version 28 get the whole table, while those from 28 to 32 only
 * gain the estSupprime column.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_MiniFormCategory {

    public static final String TABLE_NAME = "miniFormCategory";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_USAGER = "usager";
    public static final String COLUMN_EST_SUPPRIME = "estSupprime";

    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_LABEL_TYPE = "text";
    public static final String COLUMN_USAGER_TYPE = "integer ";
    public static final String COLUMN_EST_SUPPRIME_TYPE = "integer default 0";

    public static final String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_LABEL,
            COLUMN_USAGER,
            COLUMN_EST_SUPPRIME
    };

    /**
     * Databases below this version have no such table, so onUpgrade creates it instead of altering
     * it.
     */
    public static final int VERSION_WHEN_CREATED = 28;

    private static final String TABLE_MESSAGE_CREATE = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_ID + " " + COLUMN_ID_TYPE +
            ", " + COLUMN_LABEL + " " + COLUMN_LABEL_TYPE +
            ", " + COLUMN_USAGER + " " + COLUMN_USAGER_TYPE +
            ", " + COLUMN_EST_SUPPRIME + " " + COLUMN_EST_SUPPRIME_TYPE +
            " ); ";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_MESSAGE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Returning after onCreate keeps the estSupprime ALTER from running on a table that
        // already has that column.
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(db);
            return;
        }

        // Existing rows take the column default 0. Any failure is logged with its message and the
        // upgrade carries on.
        if (oldVersion < 33) {
            try {
                String query = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_EST_SUPPRIME + " " + COLUMN_EST_SUPPRIME_TYPE;
                db.execSQL(query);
            } catch (Exception ex) {
                Log.e("etchetag", "miniFormCategory onUpgrade " + ex.getMessage());
            }
        }
    }
}
