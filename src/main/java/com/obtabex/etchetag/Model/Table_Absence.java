/*
 * Defines the SQLite table of employee absences, each keyed by a unique CleAbsence, and the index
 * on that key. onCreate builds the table and then calls createIndex with version 0 so the index is
 * always made. onUpgrade either creates the table from scratch and stops, or adds the later column
 * and passes the old version to createIndex, which builds the index only for versions that predate
 * it.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_Absence {
	public static final String TABLE_NAME = "absence";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

	public static final String COLUMN_CLE_ABSENCE = "CleAbsence";
	/**
	 * The unique constraint makes an insert with an already stored CleAbsence fail with a
	 * constraint error.
	 */
	public static final String COLUMN_CLE_ABSENCE_TYPE = "int unique not null";

	public static final String COLUMN_DATE_DEBUT = "DateDeb";
	public static final String COLUMN_DATE_DEBUT_TYPE = "text not null";
	public static final String COLUMN_DATE_FIN = "DateFin";
	public static final String COLUMN_DATE_FIN_TYPE = "text not null";

	public static final String COLUMN_CODE_ABSENCE = "CodeAbsence";
	public static final String COLUMN_CODE_ABSENCE_TYPE = "text";
	public static final String COLUMN_LIBELLE_ABSENCE = "Libelle";
	public static final String COLUMN_LIBELLE_ABSENCE_TYPE = "text";

	public static final String COLUMN_CLE_SALARIE = "CleSalarie";
	public static final String COLUMN_CLE_SALARIE_TYPE = "text not null";
	
	public static final String COLUMN_EST_SUPPRIME = "EstSupprime";
	public static final String COLUMN_EST_SUPPRIME_TYPE = "text";
	
	public static final String COLUMN_ID_SALARIE_SERVEUR = "idSalarieServeur";
	public static final String COLUMN_ID_SALARIE_SERVEUR_TYPE = "integer";
	
	/**
	 * Schema version that introduced this table. Older databases get the full create, which
	 * already holds every column.
	 */
	public static final int VERSION_WHEN_CREATED = 15;

	public static final String[] ALL_COLUMNS = { COLUMN_ID,
		COLUMN_CLE_ABSENCE,
		COLUMN_DATE_DEBUT,
		COLUMN_DATE_FIN,
		COLUMN_CODE_ABSENCE,
		COLUMN_LIBELLE_ABSENCE,
		COLUMN_CLE_SALARIE,
		COLUMN_EST_SUPPRIME,
		COLUMN_ID_SALARIE_SERVEUR		
		};

	static String DATABASE_ABSENCE_CREATE = "create table " + TABLE_NAME + "("
	+ COLUMN_ID + " " + COLUMN_ID_TYPE + ", "
	+ COLUMN_CLE_ABSENCE +" " + COLUMN_CLE_ABSENCE_TYPE + ", "
	+ COLUMN_DATE_DEBUT + " " + COLUMN_DATE_DEBUT_TYPE + ", "
	+ COLUMN_DATE_FIN + " " + COLUMN_DATE_FIN_TYPE + ", "
	+ COLUMN_CODE_ABSENCE + " " + COLUMN_CODE_ABSENCE_TYPE + ", "
	+ COLUMN_LIBELLE_ABSENCE + " " + COLUMN_LIBELLE_ABSENCE_TYPE + ", "
	+ COLUMN_CLE_SALARIE + " " + COLUMN_CLE_SALARIE_TYPE + ", "
	+ COLUMN_EST_SUPPRIME + " " + COLUMN_EST_SUPPRIME_TYPE + ", "
	+ COLUMN_ID_SALARIE_SERVEUR + " " + COLUMN_ID_SALARIE_SERVEUR_TYPE + ");";
	
	/**
	 * Index on CleAbsence, created by createIndex.
	 */
	public static final String INDEX_CLE_ABSENCE = "index_absence_cleabsence";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_ABSENCE_CREATE);
		// Passing 0 satisfies the below-25 test in createIndex, so a fresh table always gets its
		// index.
		createIndex(database, 0);
	}

	/**
	 * Worked cases: oldVersion 10 creates the table and returns. oldVersion 20 adds
	 * idSalarieServeur and builds the index. oldVersion 30 adds the column but skips the index,
	 * since 30 is not below 25.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion < VERSION_WHEN_CREATED) {
			onCreate(db);
			return;
		}
		
		if(oldVersion < 44) {
			// Any failure, for instance a column that already exists, is logged and swallowed, so
			// the upgrade goes on to createIndex.
			try{ db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ID_SALARIE_SERVEUR + " " + COLUMN_ID_SALARIE_SERVEUR_TYPE);
			} catch (Exception e){Log.e("etchetag", "absence onUpgrade " + e.getMessage());}
		}
		createIndex(db, oldVersion);
	}
	
	/**
	 * Builds the CleAbsence index only when oldVersion is below 25. IF NOT EXISTS makes a repeated
	 * run a no-op, and SQL errors are logged instead of thrown.
	 */
	private static void createIndex(SQLiteDatabase db, int oldVersion) {
		if(oldVersion < 25) {
			try{
				String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_CLE_ABSENCE + " ON " + TABLE_NAME
					+ "(" + COLUMN_CLE_ABSENCE + ")";
				db.execSQL(lQuery);
			} catch (SQLException e){
				Log.e("etchetag", " Can't create index " +  INDEX_CLE_ABSENCE );
			}
		}
	}
}
