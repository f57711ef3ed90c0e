/*
 * Defines the miniFormModel table's columns, creates the table, and upgrades older databases.
 * onUpgrade builds the whole table for a database older than VERSION_WHEN_CREATED and stops there;
 * otherwise it adds the signature column to databases older than version 39.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_MiniFormModel {

    public static final String TABLE_NAME = "miniFormModel";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_CATEGORY = "idCategory";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_MODEL_NUMBER = "modelNumber";
    /**
     * The stored column is named estSupprime and has no default, so a row inserted without it
     * holds NULL.
     */
    public static final String COLUMN_EST_SUPPRIMER = "estSupprime";
    public static final String COLUMN_SIGNATURE = "signature";

    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_ID_CATEGORY_TYPE = "integer ";
    public static final String COLUMN_LABEL_TYPE = "text ";
    public static final String COLUMN_MODEL_NUMBER_TYPE = "integer ";
    public static final String COLUMN_EST_SUPPRIMER_TYPE = "integer";
    public static final String COLUMN_SIGNATURE_TYPE = "integer";

    public static final String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_ID_CATEGORY,
            COLUMN_LABEL,
            COLUMN_MODEL_NUMBER,
            COLUMN_EST_SUPPRIMER,
            COLUMN_SIGNATURE
    };

    public static final int VERSION_WHEN_CREATED = 28;

    private static final String TABLE_MESSAGE_CREATE = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_ID + " " + COLUMN_ID_TYPE +
            ", " + COLUMN_ID_CATEGORY + " " + COLUMN_ID_CATEGORY_TYPE +
            ", " + COLUMN_LABEL + " " + COLUMN_LABEL_TYPE +
            ", " + COLUMN_MODEL_NUMBER + " " + COLUMN_MODEL_NUMBER_TYPE +
            ", " + COLUMN_EST_SUPPRIMER + " " + COLUMN_EST_SUPPRIMER_TYPE +
            ", " + COLUMN_SIGNATURE + " " + COLUMN_SIGNATURE_TYPE +
            "); ";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_MESSAGE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The CREATE statement already includes signature, so returning here prevents a
        // duplicate-column ALTER.
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(db);
            return;
        }

        // For example, oldVersion 30 adds signature and oldVersion 39 or later skips this step.
        // Existing rows get NULL because the type has no default. An SQLException is logged and
        // not rethrown.
        if (oldVersion < 39) {
            String query = " ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_SIGNATURE + " " + COLUMN_SIGNATURE_TYPE;
            try {
                db.execSQL(query);
            } catch (SQLException exception) {
                Log.e("etchetag", " Can't add column signature");
            }
        }
    }

}
