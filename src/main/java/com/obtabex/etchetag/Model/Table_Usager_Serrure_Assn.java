/*
 * Holds the schema of the usager_serrure_assn table, which pairs a usager id with a serrure id. It
 * creates the table in SQLite on a new database, or on upgrade from a version before 41. Creation
 * on a fresh database also builds one index on each id column.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_Usager_Serrure_Assn {
	public static final String TABLE_NAME = "usager_serrure_assn";
	
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ID_USAGER = "idUsager";
	/**
	 * Type clause appended after the column name in the create statement; it makes the id
	 * required.
	 */
	public static final String COLUMN_ID_USAGER_TYPE = "integer not null";
	public static final String COLUMN_ID_SERRURE = "idSerrure";
	public static final String COLUMN_ID_SERRURE_TYPE = "integer not null";
	
	
	public static final int VERSION_WHEN_CREATED = 41;

	public static final String[] ALL_COLUMNS = { COLUMN_ID,
											 COLUMN_ID_USAGER,
											 COLUMN_ID_SERRURE};
	
	/**
	 * Expands to: create table usager_serrure_assn(id integer primary key autoincrement, idUsager
	 * integer not null, idSerrure integer not null );
	 */
	static String DATABASE_USAGER_SERRURE_ASSN_CREATE = "create table " +
			TABLE_NAME + "(" +
			COLUMN_ID + " integer primary key autoincrement, " +
			COLUMN_ID_USAGER + " " + COLUMN_ID_USAGER_TYPE + ", " +
			COLUMN_ID_SERRURE + " " + COLUMN_ID_SERRURE_TYPE +
			" );";
	
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_USAGER_SERRURE_ASSN_CREATE);
		// Passing 0 as the old version makes createIndex pass its check, since 0 is below 41.
		createIndex(database, 0);
	}
	
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade from 40 creates the table, while one from 41 or later leaves it as is; this
		// path builds no index.
		if (oldVersion < VERSION_WHEN_CREATED) {
			db.execSQL(DATABASE_USAGER_SERRURE_ASSN_CREATE);
		}

	}

	private static final String INDEX_ID_USAGER = "index_usager_serrure_assn_idusager";
	private static final String INDEX_ID_SERRURE = "index_usager_serrure_assn_idserrure";

	private static void createIndex(SQLiteDatabase db, int oldVersion ){
		if(oldVersion<VERSION_WHEN_CREATED){
			// Each index has its own try, so a failure on the first is logged and the second is
			// still attempted. IF NOT EXISTS makes a repeat call harmless.
			try {
				String lQuery =
						"CREATE INDEX IF NOT EXISTS " + INDEX_ID_USAGER +
								" ON usager_serrure_assn (" +
								COLUMN_ID_USAGER +
								" );";
				db.execSQL(lQuery);
			}catch (SQLException e){
				Log.e("etchetag", " Can't create index " + INDEX_ID_USAGER);
			}
			try {
				String lQuery =
						"CREATE INDEX IF NOT EXISTS " + INDEX_ID_SERRURE +
								" ON usager_serrure_assn(" +
								COLUMN_ID_SERRURE +
								")";
				db.execSQL(lQuery);
			}catch (SQLException e){
				Log.e("etchetag", " Can't create index " + INDEX_ID_SERRURE);
			}

		}
	}
	
}
