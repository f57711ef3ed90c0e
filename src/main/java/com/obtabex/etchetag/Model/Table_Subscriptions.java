/*
 * Defines and creates the subscriptions table, storing one row per MQTT topic subscription with
 * its client handle and QoS level. The CREATE statement is assembled from the type and separator
 * constants. onUpgrade creates the table when coming from a version below 35.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_Subscriptions {
	
	// Database table MQTT
    public static final String TABLE_SUBSCRIPTIONS = "subscriptions";
    public static final String SUBSCRIPTIONS_COLUMN_ID = "id";
    public static final String SUBSCRIPTIONS_COLUMN_TOPIC = "topic";
    public static final String SUBSCRIPTIONS_COLUMN_CLIENT_HANDLE = "clientHandle";
    public static final String SUBSCRIPTIONS_COLUMN_QOS = "qos";

    public static final String[] ALL_COLUMNS = { SUBSCRIPTIONS_COLUMN_ID, SUBSCRIPTIONS_COLUMN_TOPIC,
            SUBSCRIPTIONS_COLUMN_CLIENT_HANDLE, SUBSCRIPTIONS_COLUMN_QOS };
    
    public static final int VERSION_WHEN_CREATED = 35;
    
    /* SQL operations */

    public static final String COMMA_SEP = ",";
    /**
     * The type constants start with a space so they can be appended straight after a column name.
     */
    public static final String TEXT_TYPE = " TEXT";
    public static final String INT_TYPE = " INTEGER";

    /* SQL statement to create table 
     * - SUBSCRIPTIONS_COLUMN_ID
     * - SUBSCRIPTIONS_COLUMN_TOPIC
     * - SUBSCRIPTIONS_COLUMN_CLIENT_HANDLE
     * - SUBSCRIPTIONS_COLUMN_QOS
     */
    public static final String SQL_CREATE_SUBSCRIPTION_ENTRIES =
            "CREATE TABLE "
                    + TABLE_SUBSCRIPTIONS
                    + " ("
                    + SUBSCRIPTIONS_COLUMN_ID + INT_TYPE 					// SUBSCRIPTIONS_COLUMN_ID
                    + " PRIMARY KEY" + COMMA_SEP							// SUBSCRIPTIONS_COLUMN_ID
                    + SUBSCRIPTIONS_COLUMN_CLIENT_HANDLE + TEXT_TYPE + COMMA_SEP 	// SUBSCRIPTIONS_COLUMN_CLIENT_HANDLE
                    + SUBSCRIPTIONS_COLUMN_TOPIC + TEXT_TYPE + COMMA_SEP 			// SUBSCRIPTIONS_COLUMN_TOPIC
                    + SUBSCRIPTIONS_COLUMN_QOS + INT_TYPE 							// SUBSCRIPTIONS_COLUMN_QOS
                    + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(SQL_CREATE_SUBSCRIPTION_ENTRIES);
    }


    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(database);
        }
    }
}
