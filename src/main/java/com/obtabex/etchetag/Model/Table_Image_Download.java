/*
 * Describes the SQLite table that tracks image downloads, one row per file name with an optional
 * download id and a retry count, and creates it for devices whose stored version is below 15.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_Image_Download {

    public static final String TABLE_NAME = "image_download";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_DOWNLOAD_ID = "DownloadId";
    /**
     * In SQLite, unique still lets several rows hold NULL here, so rows without a download id do
     * not clash.
     */
    public static final String COLUMN_DOWNLOAD_ID_TYPE = "integer unique";
    public static final String COLUMN_FILENAME = "Filename";
    /**
     * Unique and not null together mean each file name is stored at most once; inserting the same
     * name again fails.
     */
    public static final String COLUMN_FILENAME_TYPE= "text unique not null";
    public static final String COLUMN_RETRY = "Retry";
    public static final String COLUMN_RETRY_TYPE= "integer";
    public static final int VERSION_WHEN_CREATED = 15;

    public static final String[] ALL_COLUMNS = {COLUMN_ID, COLUMN_DOWNLOAD_ID, COLUMN_FILENAME,COLUMN_RETRY};

    static String DATABASE_IMAGE_DOWNLOAD_CREATE =
            "create table " + TABLE_NAME + "("
                    +COLUMN_ID +" "+ COLUMN_ID_TYPE+", "
                    +COLUMN_DOWNLOAD_ID+" "+COLUMN_DOWNLOAD_ID_TYPE+", "
                    +COLUMN_FILENAME+" "+COLUMN_FILENAME_TYPE+", "
                    +COLUMN_RETRY+" "+COLUMN_RETRY_TYPE
                    +");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_IMAGE_DOWNLOAD_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < VERSION_WHEN_CREATED){
            onCreate(db);
        }
    }
}
