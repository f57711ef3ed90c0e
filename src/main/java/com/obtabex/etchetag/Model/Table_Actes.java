/*
 * Defines the SQLite table of acts: code, label, type, a deletion flag, an activity id and a
 * clePrestat key, plus indexes on code and clePrestat. onCreate builds the table with every column
 * and calls createIndex with 0, which makes both indexes. onUpgrade adds columns step by step
 * according to the old version and then calls createIndex. That method builds only the indexes the
 * old schema did not already have.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_Actes {
	public static final String TABLE_NAME = "actes";

	public static final String COLUMN_ID = "id";
	/**
	 * Its SQL type is COLUMN_CLE_PRESTAT_TYPE, declared further down.
	 */
	public static final String COLUMN_CLE_PRESTAT = "clePrestat";
	public static final String COLUMN_CODE = "code";
	public static final String COLUMN_CODE_TYPE = "text not null";
	public static final String COLUMN_LIBELLE = "libelle";
	public static final String COLUMN_LIBELLE_TYPE = "text not null";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_TYPE_TYPE = "text not null";

	public static final String COLUMN_EST_SUPPRIME = "estSupprime";
	public static final String COLUMN_EST_SUPPRIME_TYPE = "integer default 0";
	
	public static final String COLUMN_ACTIVITE_ID = "activiteId";
	public static final String COLUMN_ACTIVITE_ID_TYPE = "integer";
	public static final String COLUMN_CLE_PRESTAT_TYPE = "integer";

	/**
	 * Projection in the same order as the create statement's columns.
	 */
	public static String[] ALL_COLUMNS = { Table_Actes.COLUMN_ID,
			Table_Actes.COLUMN_CLE_PRESTAT, Table_Actes.COLUMN_CODE,
			Table_Actes.COLUMN_LIBELLE, Table_Actes.COLUMN_TYPE, Table_Actes.COLUMN_EST_SUPPRIME,
			Table_Actes.COLUMN_ACTIVITE_ID };

	// Database creation SQL statement
	static String DATABASE_ACTES_CREATE = "create table " + Table_Actes.TABLE_NAME + "("
			+ Table_Actes.COLUMN_ID + " integer primary key autoincrement, "
			+ Table_Actes.COLUMN_CLE_PRESTAT + " " + Table_Actes.COLUMN_CLE_PRESTAT_TYPE + ", "
			+ Table_Actes.COLUMN_CODE + " " + Table_Actes.COLUMN_CODE_TYPE + ", "
			+ Table_Actes.COLUMN_LIBELLE + " " + Table_Actes.COLUMN_LIBELLE_TYPE + ", "
			+ Table_Actes.COLUMN_TYPE + " " + Table_Actes.COLUMN_TYPE_TYPE + ", "
			+ Table_Actes.COLUMN_EST_SUPPRIME + " " + Table_Actes.COLUMN_EST_SUPPRIME_TYPE + ", "
			+ Table_Actes.COLUMN_ACTIVITE_ID + " " + Table_Actes.COLUMN_ACTIVITE_ID_TYPE + " );";

	public static final String INDEX_CODE = "index_actes_code"; 
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_ACTES_CREATE);
		createIndex(database, 0);
	}

	/**
	 * Steps run in rising version order, and each applies to every older version. oldVersion 3
	 * only runs the create statement and returns, so it skips the column additions and
	 * createIndex. oldVersion 20 adds estSupprime, activiteId and clePrestat and builds both
	 * indexes.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		if (oldVersion < 4) {
			db.execSQL(DATABASE_ACTES_CREATE);
			return;
		}
		if(oldVersion < 23) {
			// Because the column has a default of 0, rows that already exist read estSupprime as 0
			// after it is added.
			String lQuery = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_EST_SUPPRIME + " " + COLUMN_EST_SUPPRIME_TYPE;
			// A failed ALTER, such as on a column that already exists, is only logged verbosely,
			// so the later steps still run.
			try{ db.execSQL(lQuery); } 
			catch (SQLException e){Log.v("etchetag", "Can't add column " + COLUMN_EST_SUPPRIME );}
		}
		
		if(oldVersion < 34) {
			String lQuery = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ACTIVITE_ID + " " + COLUMN_ACTIVITE_ID_TYPE ;
			try{ db.execSQL(lQuery); } 
			catch (SQLException e){Log.v("etchetag", "Can't add column " + COLUMN_ACTIVITE_ID );}
			
			// Uses the same lQuery variable; each add has its own try, so one failing does not
			// block the other.
			lQuery = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CLE_PRESTAT + " " + COLUMN_CLE_PRESTAT_TYPE;
			try{ db.execSQL(lQuery); }
			catch (SQLException e){Log.v("etchetag", "Can't add column " + COLUMN_CLE_PRESTAT );}
		}
		
		createIndex(db, oldVersion);
	}
	
	private static final String INDEX_CLE_PRESTAT = "index_actes_cle_prestat";
	/**
	 * Thresholds match the versions that introduced each index. For example, oldVersion 30 builds
	 * only the clePrestat index, and oldVersion 34 or later builds neither. onCreate passes 0 and
	 * gets both.
	 */
	private static void createIndex(SQLiteDatabase db, int oldVersion) {
		if(oldVersion < 25) {
			try{
				String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_CODE + " ON " + TABLE_NAME
					+ "(" + COLUMN_CODE + ")";
				db.execSQL(lQuery);
			} catch (SQLException e){
				Log.e("etchetag", " Can't create index " + INDEX_CODE );
			}
		}	
		
		if(oldVersion < 34) {
			try{
				String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_CLE_PRESTAT + " ON " + TABLE_NAME
					+ "(" + COLUMN_CLE_PRESTAT + ")";
				db.execSQL(lQuery);
			} catch (SQLException e){
				Log.e("etchetag", " Can't create index " + INDEX_CLE_PRESTAT );
			}
		}	
	}
}
