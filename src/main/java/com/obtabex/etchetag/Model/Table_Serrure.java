/*
 * Defines and creates the serrure table, which stores one row per lock with its nukId, token,
 * bridge IP, port, name and a battery flag. onUpgrade calls onCreate only when coming from a
 * version below 41. No later migration step exists, so any column added to the statement needs its
 * own upgrade step.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_Serrure {

    public static final String TABLE_NAME = "serrure";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

    public static final String COLUMN_NUKID = "nukId";
    public static final String COLUMN_NUKID_TYPE = "integer";

    public static final String COLUMN_TOKEN = "token";
    public static final String COLUMN_TOKEN_TYPE = "text";

    public static final String COLUMN_IP_BRIDGE = "ipBridge";
    public static final String COLUMN_IP_BRIDGE_TYPE = "text";

    public static final String COLUMN_PORT = "port";
    /**
     * The port is kept as text, not as a number.
     */
    public static final String COLUMN_PORT_TYPE = "text";

    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_NAME_TYPE = "text";

    public static final String COLUMN_BATTERY_CRITICAL = "batteryCritical";
    /**
     * SQLite has no boolean type. A column declared boolean gets numeric affinity, so values come
     * back as integers such as 0 or 1.
     */
    public static final String COLUMN_BATTERY_CRITICAL_TYPE = "boolean";


    public static final String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_NUKID, COLUMN_TOKEN, COLUMN_IP_BRIDGE,
            COLUMN_PORT, COLUMN_NAME, COLUMN_BATTERY_CRITICAL };

    // CREATE TABLE serrure (
    // id integer primary key autoincrement,
    // nukId integer,
    // token text,
    // ipBridge text,
    // port text,
    // name text,
    // batteryCritical boolean
    // );
    private static final String TABLE_MESSAGE_CREATE = "CREATE TABLE "
            + TABLE_NAME
            + "("
            + COLUMN_ID + " " + COLUMN_ID_TYPE + ", "
            + COLUMN_NUKID + " " + COLUMN_NUKID_TYPE + ", "
            + COLUMN_TOKEN + " " + COLUMN_TOKEN_TYPE + ", "
            + COLUMN_IP_BRIDGE + " " + COLUMN_IP_BRIDGE_TYPE + ", "
            + COLUMN_PORT + " " + COLUMN_PORT_TYPE + ", "
            + COLUMN_NAME + " " + COLUMN_NAME_TYPE + ", "
            + COLUMN_BATTERY_CRITICAL + " " + COLUMN_BATTERY_CRITICAL_TYPE
            + "); ";

    public static final int VERSION_WHEN_CREATED = 41;

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_MESSAGE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if(oldVersion < VERSION_WHEN_CREATED) {
			onCreate(database);
		}
    }
}
