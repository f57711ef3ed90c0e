/*
 * Defines the SQLite table that holds the app's APK download and install state: column names,
 * their SQL types, integer status codes and a full-column projection. onCreate builds the table
 * and seeds it with one default row, and onUpgrade runs the same creation when the stored schema
 * version predates the table. Both methods take a database handle from the caller and only issue
 * SQL on it. They keep no state of their own.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_APK_Status { 
	
	public static final String TABLE_NAME = "apk_status";
	
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

	public static final String COLUMN_VERSION_TO_DOWNLOAD = "version_to_download";
	public static final String COLUMN_VERSION_TO_DOWNLOAD_TYPE = "integer";
	
	public static final String COLUMN_PERCENT_DOWNLOADED = "percent_downloaded";
	public static final String COLUMN_PERCENT_DOWNLOADED_TYPE = "real";
	
	public static final String COLUMN_DOWNLOAD_ID = "download_id";
	public static final String COLUMN_DOWNLOAD_ID_TYPE = "integer";
	
	public static final String COLUMN_DOWNLOAD_RETRY = "download_retry";
	public static final String COLUMN_DOWNLOAD_RETRY_TYPE = "integer";
	
	public static final String COLUMN_DOWNLOADING_STATUS = "downloading_status";
	public static final String COLUMN_DOWNLOADING_STATUS_TYPE = "integer";
	
	public static final String COLUMN_VERSION_CHANGE_LOG  = "version_change_log";
	public static final String COLUMN_VERSION_CHANGE_LOG_TYPE  = "text";
	
	public static final String COLUMN_INSTALL_RETRY = "install_retry";
	public static final String COLUMN_INSTALL_RETRY_TYPE = "integer";
	
	public static final String COLUMN_INSTALL_POPUP_TIMESTAMP = "install_popup_timestamp";
	public static final String COLUMN_INSTALL_POPUP_TIMESTAMP_TYPE = "integer";
	
	/**
	 * Codes stored in the downloading_status integer column. They run from 0 to 6, and the seeded
	 * row starts at STATUS_DOWNLOADED.
	 */
	public static final int STATUS_WAITING = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_PAUSED = 2;
	public static final int STATUS_FAILED = 3;
	public static final int STATUS_DOWNLOADED = 4;
	public static final int STATUS_INSTALLED = 5;
	public static final int STATUS_ERROR = 6;
	
	/**
	 * Schema version that introduced this table. onUpgrade creates the table only when the old
	 * version is below it.
	 */
	public static final int VERSION_WHEN_CREATED = 5;
	
	/**
	 * Projection in the same order as the columns in the create statement, so cursor column
	 * positions match that order.
	 */
	public static final String[] ALL_COLUMNS = { COLUMN_ID,
		COLUMN_VERSION_TO_DOWNLOAD,
		COLUMN_DOWNLOADING_STATUS,
		COLUMN_PERCENT_DOWNLOADED,
		COLUMN_DOWNLOAD_ID,
		COLUMN_DOWNLOAD_RETRY,
		COLUMN_INSTALL_RETRY,
		COLUMN_VERSION_CHANGE_LOG,
		COLUMN_INSTALL_POPUP_TIMESTAMP
	};	
		
	   // Database creation SQL statement
	  private static final String TABLE_APK_STATUS_CREATE = "CREATE TABLE "
			+ TABLE_NAME + "(" + COLUMN_ID + " " + COLUMN_ID_TYPE + ","
			+ COLUMN_VERSION_TO_DOWNLOAD + " " + COLUMN_VERSION_TO_DOWNLOAD_TYPE + ","
			+ COLUMN_DOWNLOADING_STATUS + " " + COLUMN_DOWNLOADING_STATUS_TYPE + ","
			+ COLUMN_PERCENT_DOWNLOADED + " " + COLUMN_PERCENT_DOWNLOADED_TYPE + ","
			+ COLUMN_DOWNLOAD_ID + " " + COLUMN_DOWNLOAD_ID_TYPE + ","
			+ COLUMN_DOWNLOAD_RETRY + " " + COLUMN_DOWNLOAD_RETRY_TYPE + ","
			+ COLUMN_INSTALL_RETRY + " " + COLUMN_INSTALL_RETRY_TYPE + ","
			+ COLUMN_VERSION_CHANGE_LOG + " " + COLUMN_VERSION_CHANGE_LOG_TYPE + ","
			+ COLUMN_INSTALL_POPUP_TIMESTAMP + " " + COLUMN_INSTALL_POPUP_TIMESTAMP_TYPE 
			+ ");";
	  
	  /**
	   * The column list here is ordered differently from the create statement, so the values map
	   * by position: version_to_download=0, percent_downloaded=0,
	   * downloading_status=STATUS_DOWNLOADED (4), and every other column 0. The id is left to
	   * autoincrement, so the seeded row in the new, empty table gets id 1.
	   */
	  private static final String TABLE_APK_STATUS_INSERT_DEFAULT = " INSERT INTO " + TABLE_NAME + "( "
			+ COLUMN_VERSION_TO_DOWNLOAD + ","
			+ COLUMN_PERCENT_DOWNLOADED + ","
			+ COLUMN_DOWNLOADING_STATUS + ","
			+ COLUMN_DOWNLOAD_ID + ","
			+ COLUMN_DOWNLOAD_RETRY + ","
			+ COLUMN_INSTALL_RETRY + ","
			+ COLUMN_VERSION_CHANGE_LOG + ","
			+ COLUMN_INSTALL_POPUP_TIMESTAMP 
			+ " ) VALUES ("
			+ " 0, 0, " + STATUS_DOWNLOADED + ", 0, 0, 0, 0, 0);";

	  /**
	   * The table must exist before the default row can be inserted, so the create statement runs
	   * first.
	   */
	  public static void onCreate(SQLiteDatabase database) {
		    database.execSQL(TABLE_APK_STATUS_CREATE);
		    database.execSQL(TABLE_APK_STATUS_INSERT_DEFAULT);
		}

	  /**
	   * For example, oldVersion 3 is below 5, so the table is created and seeded. Any oldVersion
	   * of 5 or more leaves the table and its rows unchanged.
	   */
	  public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		    if(oldVersion < VERSION_WHEN_CREATED) {
		    	onCreate(db);
		    }
		}

}
