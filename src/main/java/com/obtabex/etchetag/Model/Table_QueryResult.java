/*
 * Defines the SQLite table query_result, whose rows hold a result text, the not-null query_id it
 * belongs to, an error message and an integer status. The create statement is built once from the
 * name and type constants. onCreate runs it, and onUpgrade runs onCreate only for databases older
 * than version 9, which matches VERSION_WHEN_CREATED.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_QueryResult {
	public static final String TABLE_NAME = "query_result";

	/*
	* Columns name
	**/
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

	public static final String COLUMN_RESULT = "result";
	public static final String COLUMN_RESULT_TYPE = "text";

	public static final String COLUMN_QUERY_ID = "query_id";
	public static final String COLUMN_QUERY_ID_TYPE = "integer not null";

	public static final String COLUMN_ERROR_MESSAGE = "message";
	public static final String COLUMN_ERROR_MESSAGE_TYPE = "text";

	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_STATUS_TYPE = "integer";

	public static final int VERSION_WHEN_CREATED = 9;


	/*
	COLUMN_NAME
	*/
	public static final String[] ALL_COLUMNS = new String[] {
			COLUMN_ID,
			COLUMN_RESULT,
			COLUMN_QUERY_ID,
			COLUMN_ERROR_MESSAGE,
			COLUMN_STATUS
	};


	/*
	* Database creation sql statement
	**/
	static String DATABASE_QUERY_RESULT_CREATE =
			"create table " +
					TABLE_NAME+
					"(" +
					COLUMN_ID+" "+COLUMN_ID_TYPE +", "+
					COLUMN_RESULT+" "+COLUMN_RESULT_TYPE+", "+
					COLUMN_QUERY_ID+" "+COLUMN_QUERY_ID_TYPE+", "+
					COLUMN_ERROR_MESSAGE+" "+COLUMN_ERROR_MESSAGE_TYPE+", "+
					COLUMN_STATUS+" "+COLUMN_STATUS_TYPE+
					");";



	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_QUERY_RESULT_CREATE);
	}

	/*
	* Upgrade gestion
	**/
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The create has no IF NOT EXISTS, so it succeeds only if the table is absent, as this
		// test assumes for oldVersion below 9; for 9 or above nothing happens.
		if (oldVersion < 9) {
			onCreate(db);
		}
	}
}
