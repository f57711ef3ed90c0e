/*
 * Describes the SQLite table of background jobs and creates it for devices whose stored version is
 * below 25. Each row has a type, the time of its last run, a retry count starting at 0 and delay
 * settings.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

/**
 * Liste des jobs à exécuter en background
 */
public class Table_Job {
    public static final String TABLE_NAME = "job";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_JOB_TYPE = "job_type";
    public static final String COLUMN_JOB_TYPE_TYPE = "integer not null";
    public static final String COLUMN_LAST_EXECUTION = "last_execution";
    /**
     * This column is not null and has no default, so every insert must supply a last execution
     * value or it fails.
     */
    public static final String COLUMN_LAST_EXECUTION_TYPE = "integer not null";
    public static final String COLUMN_NB_RETRY = "nb_retry";
    public static final String COLUMN_NB_RETRY_TYPE = "integer not null default 0";
    public static final String COLUMN_IS_EXPONENTIAL = "is_exponential";
    public static final String COLUMN_IS_EXPONENTIAL_TYPE = " integer ";//integer car sqlite n'a pas de boolean, convertir en 0 ou 1
    /**
     * is_exponential and initial_delay have no not null constraint, so rows may hold NULL in them
     * and readers must handle that.
     */
    public static final String COLUMN_INITIAL_DELAY = "initial_delay";
    public static final String COLUMN_INITIAL_DELAY_TYPE = " integer ";

    public static final int VERSION_WHEN_CREATED = 25;

    public static final String[] ALL_COLUMNS = {COLUMN_ID, COLUMN_JOB_TYPE, COLUMN_LAST_EXECUTION, COLUMN_NB_RETRY, COLUMN_IS_EXPONENTIAL, COLUMN_INITIAL_DELAY};

    public static void onCreate(SQLiteDatabase database) {
        String TABLE_JOB_CREATE =
                "create table " + TABLE_NAME + "("
                        + COLUMN_ID + " " + COLUMN_ID_TYPE + ","
                        + COLUMN_JOB_TYPE + " " + COLUMN_JOB_TYPE_TYPE+ ","
                        + COLUMN_LAST_EXECUTION + " " + COLUMN_LAST_EXECUTION_TYPE+ ","
                        + COLUMN_NB_RETRY + " " + COLUMN_NB_RETRY_TYPE+","
                        + COLUMN_IS_EXPONENTIAL + " " + COLUMN_IS_EXPONENTIAL_TYPE+", "
                        + COLUMN_INITIAL_DELAY + " " + COLUMN_INITIAL_DELAY_TYPE+" "
                        + ");";
        database.execSQL(TABLE_JOB_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No later column changes exist, so devices at version 25 or above leave the table as it
        // is.
        if(oldVersion < VERSION_WHEN_CREATED){
            onCreate(db);
        }
    }
}
