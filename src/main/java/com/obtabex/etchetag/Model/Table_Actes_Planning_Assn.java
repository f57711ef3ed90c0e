/*
 * Defines the SQLite table linking act ids to planning entries by clePlanPlanningAppliExt, with a
 * later clePrestat column and an index on each key. onCreate builds the table and calls
 * createIndex with 0, so both indexes are made. onUpgrade creates the table for very old schemas,
 * otherwise adds clePrestat before 34. It then lets createIndex build whichever indexes the old
 * version lacked.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_Actes_Planning_Assn {
	
	public static final String TABLE_NAME = "actes_planning_assn";
		
	public static final String COLUMN_ID = "id";
	
	public static final String COLUMN_ID_ACTES = "id_actes";
	public static final String COLUMN_ID_ACTES_TYPE = "text not null";
	
	public static final String COLUMN_CLE_PRESTAT = "clePrestat";
	public static final String COLUMN_CLE_PRESTAT_TYPE = "integer";

	public static final String COLUMN_CLEPLANPLANNINGAPPLIEXT = "clePlanPlanningAppliExt";
	public static final String COLUMN_CLEPLANPLANNINGAPPLIEXT_TYPE = "text not null";
	
	/**
	 * Schema version that introduced this table. A table created by onUpgrade already has every
	 * column.
	 */
	public static final int VERSION_WHEN_CREATED = 4;

	static String DATABASE_ACTES_PLANNING_ASSN_CREATE = "create table " + TABLE_NAME + "("
		+ COLUMN_ID + " integer primary key autoincrement, "
		+ COLUMN_ID_ACTES + " " + COLUMN_ID_ACTES_TYPE + ", "
		+ COLUMN_CLE_PRESTAT + " " + COLUMN_CLE_PRESTAT_TYPE + ", "
		+ COLUMN_CLEPLANPLANNINGAPPLIEXT + " " + COLUMN_CLEPLANPLANNINGAPPLIEXT_TYPE + " );";
	
	public static final String INDEX_CLEPLANPLANNINGAPPLIEXT = "index_actes_planning_assn_cleplanplanningappliext";	
	public static final String INDEX_CLE_PRESTAT_ACTES_PLANNING_ASSN = "index_actes_planning_assn_cleprestat";	
	
	/**
	 * Passing 0 meets both version thresholds in createIndex.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_ACTES_PLANNING_ASSN_CREATE);
		createIndex(database, 0);
	}

	/**
	 * Worked cases: oldVersion 2 creates the table and returns. oldVersion 20 adds clePrestat and
	 * both indexes. oldVersion 30 adds clePrestat and only its index. oldVersion 34 or later
	 * changes nothing.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.v("etchetag", "onupgrade/ actes /" + oldVersion);
		if(oldVersion < VERSION_WHEN_CREATED) {
			onCreate(db);
			return;
		}
		
		if(oldVersion < 34) {
            String lQuery = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CLE_PRESTAT + " " + COLUMN_CLE_PRESTAT_TYPE;
            // A failed ALTER is logged with the table name and does not stop index creation.
            try{ db.execSQL(lQuery); } 
            catch (SQLException e){Log.e("etchetag", TABLE_NAME + " Can't add column " + COLUMN_CLE_PRESTAT);}
		}
		
		createIndex(db, oldVersion);
	}
	
	/**
	 * Each index is gated on the version that introduced it. IF NOT EXISTS and the catch blocks
	 * make repeated or failing runs leave the upgrade going.
	 */
	private static void createIndex(SQLiteDatabase db, int oldVersion) {
		if(oldVersion < 25) {
			try{
				String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_CLEPLANPLANNINGAPPLIEXT + " ON " + TABLE_NAME
					+ "(" + COLUMN_CLEPLANPLANNINGAPPLIEXT + ")";
				db.execSQL(lQuery);
			} catch (SQLException e){
				Log.e("etchetag", " Can't create index " +  INDEX_CLEPLANPLANNINGAPPLIEXT );
			}
		}
		
		if(oldVersion < 34) {
			try{
				String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_CLE_PRESTAT_ACTES_PLANNING_ASSN + " ON " + TABLE_NAME
					+ " (" + COLUMN_CLE_PRESTAT + " );";
				db.execSQL(lQuery);
			} catch (SQLException e){
				Log.e("etchetag", " Can't create index " +  INDEX_CLE_PRESTAT_ACTES_PLANNING_ASSN );
			}
		}
	}
	
}
