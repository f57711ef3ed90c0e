/*
 * Defines the zip table, which records each zip file name with a download status, a last-update
 * text and a type. It creates the table in SQLite and upgrades it.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_Zip {
	public static final String TABLE_NAME = "zip";

	public static final String COLUMN_ID = "id_zip";
	public static final String COLUMN_DATE_UPDATE = "date_update";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_FILENAME = "filename";
	public static final String COLUMN_TYPE = "type";

	/**
	 * Status values 0 to 3 track a zip from not downloaded, to download started, to downloaded, to
	 * acknowledged.
	 */
	public static final int ZIP_STATUS_NOT_DOWNLOADED = 0;
	public static final int ZIP_STATUS_DOWNLOAD_STARTED = 1;
	public static final int ZIP_STATUS_DOWNLOADED = 2;
	public static final int ZIP_STATUS_ACK_OK = 3;

	public static void onCreate(SQLiteDatabase database) {

		// filename is unique, so inserting a second row with the same name fails with a constraint
		// error.
		String TABLE_ZIP_CREATE = "create table " +
				TABLE_NAME + "(" +
				COLUMN_ID + " integer primary key autoincrement, " +
				COLUMN_FILENAME + " text unique not null, " +
				COLUMN_STATUS + " integer, " +
				COLUMN_DATE_UPDATE + " text not null, " +
				COLUMN_TYPE + " integer);";

		database.execSQL(TABLE_ZIP_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Databases older than version 7 gain the type column, and existing rows get NULL in it.
		if (oldVersion < 7) {
			db.execSQL("ALTER TABLE " + TABLE_NAME
					+ " ADD COLUMN " + COLUMN_TYPE + " integer");
		}
	}
}
