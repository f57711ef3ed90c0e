/*
 * Defines the SQLite table miniFormZoneInput as pairs of column-name and column-type constants,
 * joins them into one CREATE TABLE statement, and offers static create and upgrade hooks that take
 * the database to run against. onCreate builds the full current table, range column included.
 * onUpgrade picks between two paths from the old version number: create the whole table when it
 * did not exist yet, or add only the range column when the table exists but lacks it.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_MiniFormZoneInput {

    /**
     * Any database whose old version is below 28 has no such table, so onUpgrade creates it whole
     * instead of altering it.
     */
    public static final int VERSION_WHEN_CREATED = 28;

    // Table et champs
    public static final String TABLE_NAME = "miniFormZoneInput";

    //Champs de la table
    // ID
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

    // ID
    public static final String COLUMN_ID_MODEL_INPUT = "idModelInput";
    public static final String COLUMN_ID_MODEL_TYPE = "integer ";

    // Le label
    public static final String COLUMN_ZONE_LABEL = "zoneLabel";
    public static final String COLUMN_ZONE_LABEL_TYPE = "text";

    //L'indicateur optionnel
    public static final String COLUMN_OPTIONAL = "optional";
    public static final String COLUMN_OPTIONAL_TYPE = "integer";

    // Le type de zone
    public static final String COLUMN_ZONE_TYPE = "type";
    public static final String COLUMN_ZONE_TYPE_TYPE = "text";

    //L'order
    public static final String COLUMN_ORDER = "zoneOrder";
    public static final String COLUMN_ORDER_TYPE = "integer";

    //La valeur de la zone
    public static final String COLUMN_VALUE = "value";
    public static final String COLUMN_VALUE_TYPE = "text ";

    //Le seuil
    public static final String COLUMN_RANGE = "range";
    public static final String COLUMN_RANGE_TYPE = "integer";

    /**
     * The order here differs from the create statement, where optional comes before type. A cursor
     * built from this projection numbers its columns in this order, so code that reads by index
     * must follow it.
     */
    public static final String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_ID_MODEL_INPUT, COLUMN_ZONE_LABEL, COLUMN_ZONE_TYPE, COLUMN_OPTIONAL, COLUMN_ORDER,
            COLUMN_VALUE, COLUMN_RANGE };

    // Database creation SQL statement
    private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_ID + " " + COLUMN_ID_TYPE + ", " +
            COLUMN_ID_MODEL_INPUT + " " + COLUMN_ID_MODEL_TYPE + ", " +
            COLUMN_ZONE_LABEL + " " + COLUMN_ZONE_LABEL_TYPE + ", " +
            COLUMN_OPTIONAL + " " + COLUMN_OPTIONAL_TYPE + ", " +
            COLUMN_ZONE_TYPE + " " + COLUMN_ZONE_TYPE_TYPE + ", " +
            COLUMN_ORDER + " " + COLUMN_ORDER_TYPE + ", " +
            COLUMN_VALUE + " " + COLUMN_VALUE_TYPE + ", " +
            COLUMN_RANGE + " " + COLUMN_RANGE_TYPE +
            "); ";

    // Method to run when the table is created
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    // Method to run when the table is upgraded
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion ) {
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(database);
            // Returning here matters because a table created just now already has range. Falling
            // through to the next step would try to add the column a second time, and that would
            // fail.
            return;
        }

        // For example, an old version of 29 skips the creation above (29 is not below 28) and gets
        // range added here. An old version of 30 or higher changes nothing.
        if (oldVersion < 30) {
            try {
                database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_RANGE +
                        " " + COLUMN_RANGE_TYPE);
            } catch (Exception e) {
                // A failure is only logged. The upgrade then goes on without range, and later
                // reads of that column would fail.
                Log.e("etchetag", TABLE_NAME + " onUpgrade: " + e.getMessage() );
            }
        }

    }

}
