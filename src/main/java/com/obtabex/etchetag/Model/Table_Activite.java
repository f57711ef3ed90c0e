/*
 * Defines the SQLite activity table, in which each row has a unique server id and a unique
 * activity key, plus a label, association and type codes, and a deletion flag. onCreate runs the
 * create statement. onUpgrade runs it only for schemas older than the version that introduced the
 * table.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_Activite {
	public static final String TABLE_NAME = "activite";

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

	public static final String COLUMN_ID_SERVER = "idServer";
	/**
	 * Both unique constraints make an insert that repeats an idServer or a cleActivite fail with a
	 * constraint error.
	 */
	public static final String COLUMN_ID_SERVER_TYPE = "integer unique not null";

	public static final String COLUMN_CLE_ACTIVITE = "cleActivite";
	public static final String COLUMN_CLE_ACTIVITE_TYPE = "integer unique not null";

	public static final String COLUMN_LIBELLE = "libelle";
	public static final String COLUMN_LIBELLE_TYPE = "text";

	public static final String COLUMN_CLE_ASS_ACTIVITE = "cleAssActivite";
	public static final String COLUMN_CLE_ASS_ACTIVITE_TYPE = "integer";
	
	public static final String COLUMN_CODE_TYPE_ACTIVITE = "codeTypeActivite";
	public static final String COLUMN_CODE_TYPE_ACTIVITE_TYPE = "integer";

	public static final String COLUMN_EST_SUPPRIME = "estSupprime";
	/**
	 * Has no default, so every insert must supply estSupprime.
	 */
	public static final String COLUMN_EST_SUPPRIME_TYPE = "integer not null";

	public static final int VERSION_WHEN_CREATED = 34;

	public static final String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_ID_SERVER, COLUMN_CLE_ACTIVITE, COLUMN_LIBELLE,
			COLUMN_CLE_ASS_ACTIVITE, COLUMN_CODE_TYPE_ACTIVITE, COLUMN_EST_SUPPRIME };

	private static final String TABLE_ACTIVITE_CREATE = "CREATE TABLE " + TABLE_NAME + "(" + COLUMN_ID + " "
			+ COLUMN_ID_TYPE + ", " + COLUMN_ID_SERVER + " " + COLUMN_ID_SERVER_TYPE + ", " + COLUMN_CLE_ACTIVITE + " "
			+ COLUMN_CLE_ACTIVITE_TYPE + ", " + COLUMN_LIBELLE + " " + COLUMN_LIBELLE_TYPE + ", " + COLUMN_CLE_ASS_ACTIVITE
			+ " " + COLUMN_CLE_ASS_ACTIVITE_TYPE + ", " + COLUMN_CODE_TYPE_ACTIVITE + " "
			+ COLUMN_CODE_TYPE_ACTIVITE_TYPE
			+ ", " + COLUMN_EST_SUPPRIME + " " + COLUMN_EST_SUPPRIME_TYPE + " ); ";

	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(TABLE_ACTIVITE_CREATE);
	}

	/**
	 * For example, oldVersion 30 creates the table. Any oldVersion of 34 or more leaves the table
	 * and its rows unchanged.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		if (oldVersion < VERSION_WHEN_CREATED) {
			onCreate(db);
		}

	}
}
