/*
 * Defines the SQLite table linking act ids to forecast plan entries (cleplanprevi), with a
 * free-text value and a later clePrestat column. onCreate builds the table and both indexes by
 * calling createIndex with 0. onUpgrade adds the value and clePrestat columns according to the old
 * version, then calls createIndex. That method builds only the indexes the old version lacked.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class Table_Actes_Planprevi_Assn {
	
	public static final String TABLE_NAME = "actes_planprevi_assn";
		
	public static final String COLUMN_ID = "id";
	
	public static final String COLUMN_ID_ACTES = "id_actes";
	public static final String COLUMN_ID_ACTES_TYPE = "text not null";
	
	public static final String COLUMN_CLE_PRESTAT = "clePrestat";
	public static final String COLUMN_CLE_PRESTAT_TYPE = "integer";

	public static final String COLUMN_CLEPLANPREVI = "cleplanprevi";
	public static final String COLUMN_CLEPLANPREVI_TYPE = "text not null";
	
	public static final String COLUMN_VALUE = "value";
	public static final String COLUMN_VALUE_TYPE = "text";
	
	/**
	 * Projection in the same order as the create statement's columns.
	 */
	public static final String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_ID_ACTES, COLUMN_CLE_PRESTAT, COLUMN_CLEPLANPREVI, COLUMN_VALUE};

	static String DATABASE_ACTES_PLANPREVI_ASSN_CREATE = "create table " + TABLE_NAME + "("
		+ COLUMN_ID + " integer primary key autoincrement, "
		+ COLUMN_ID_ACTES + " " + COLUMN_ID_ACTES_TYPE + ", "
		+ COLUMN_CLE_PRESTAT + " " + COLUMN_CLE_PRESTAT_TYPE + ", "
		+ COLUMN_CLEPLANPREVI + "  " + COLUMN_CLEPLANPREVI_TYPE + ", "
		+ COLUMN_VALUE + " " + COLUMN_VALUE_TYPE + " );";
	
	private static final String INDEX_CLEPLANPREVI = "index_actes_planprevi_assn_cleplanprevi";	
	private static final String INDEX_CLE_PRESTAT_ACTES_PLANPREVI_ASSN = "index_actes_planprevi_assn_cleprestat";	

	/**
	 * Passing 0 meets both version thresholds in createIndex.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_ACTES_PLANPREVI_ASSN_CREATE);
		createIndex(database, 0);
	}

	/**
	 * oldVersion 3 runs only the create statement and returns, so it also skips createIndex.
	 * oldVersion 10 adds value and clePrestat and both indexes. oldVersion 24 adds clePrestat and
	 * both indexes. oldVersion 30 adds clePrestat and its index only.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,	int newVersion) {
		if(oldVersion < 4) {
			db.execSQL(DATABASE_ACTES_PLANPREVI_ASSN_CREATE);
			return;
		}
		if(oldVersion < 22) {
            String lQuery = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_VALUE + " " + COLUMN_VALUE_TYPE ;
            // SQLiteException is a subclass of android.database.SQLException, so this catch covers
            // only SQLite errors. The failure is logged verbosely and the upgrade continues.
            try{ db.execSQL(lQuery); } 
            catch (SQLiteException e){Log.v("etchetag", "Can't add column " + COLUMN_VALUE);}
		}

		if(oldVersion < 34) {
            String lQuery = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CLE_PRESTAT + " " + COLUMN_CLE_PRESTAT_TYPE;
            try{ db.execSQL(lQuery); } 
            catch (SQLException e){Log.e("etchetag", TABLE_NAME + " Can't add column " + COLUMN_CLE_PRESTAT );}
		}
				
		createIndex(db, oldVersion);
	}
	
	/**
	 * Thresholds 25 and 34 gate the cleplanprevi and clePrestat indexes. IF NOT EXISTS turns a
	 * repeated call into a no-op.
	 */
	private static void createIndex(SQLiteDatabase db, int oldVersion) {
		if(oldVersion < 25) {
			try{
				String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_CLEPLANPREVI + " ON " + TABLE_NAME
					+ "(" + COLUMN_CLEPLANPREVI + ")";
				db.execSQL(lQuery);
			} catch (SQLException e){
				Log.e("etchetag", " Can't create index " +  INDEX_CLEPLANPREVI );
			}
		}		
		if(oldVersion < 34) {
			try{
				String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_CLE_PRESTAT_ACTES_PLANPREVI_ASSN + " ON " + TABLE_NAME
					+ " (" + COLUMN_CLE_PRESTAT + " );";
				db.execSQL(lQuery);
			} catch (SQLException e){
				Log.e("etchetag", " Can't create index " +  INDEX_CLE_PRESTAT_ACTES_PLANPREVI_ASSN );
			}
		}
	}
}
