/*
 * Defines the planDeSoin table, which stores an HTML value per user, and creates or rebuilds it
 * during upgrades. cleUsager and idUsagerServeur are both unique and not null, so each user key
 * and each server user id can own at most one row.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_PlanDeSoin {
	public static final String TABLE_NAME = "planDeSoin";
	public static final int VERSION_WHEN_CREATED = 18;
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
	public static final String COLUMN_DATE_MODIFICATION = "dateCreation";
	public static final String COLUMN_DATE_MODIFICATION_TYPE = "integer";
	public static final String COLUMN_CLE_USAGER = "cleUsager";
	public static final String COLUMN_CLE_USAGER_TYPE = "text unique not null";
	public static final String COLUMN_ID_USAGER_SERVEUR = "idUsagerServeur";
	public static final String COLUMN_ID_USAGER_SERVEUR_TYPE = "integer unique not null";
	public static final String COLUMN_VALUE = "htmlValue";
	public static final String COLUMN_VALUE_TYPE = "text not null";

	// Database creation sql statement
	static String DATABASE_PLAN_DE_SOIN_CREATE =
			"create table "
			+ TABLE_NAME + "("
			+ COLUMN_ID + " " + COLUMN_ID_TYPE + ", "
			+ COLUMN_DATE_MODIFICATION + " " + COLUMN_DATE_MODIFICATION_TYPE + ", "
			+ COLUMN_CLE_USAGER + " " + COLUMN_CLE_USAGER_TYPE + ", "
			+ COLUMN_VALUE + " " + COLUMN_VALUE_TYPE + ", "
			+ COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_USAGER_SERVEUR_TYPE + ");";

	public static final String[] ALL_COLUMNS = {COLUMN_ID,COLUMN_DATE_MODIFICATION,COLUMN_CLE_USAGER,COLUMN_VALUE,COLUMN_ID_USAGER_SERVEUR};
	
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_PLAN_DE_SOIN_CREATE);
	}

	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// create table when upgrading from a version before 18
		if (oldVersion < 18) {
			// Below 18 the table did not exist, so it is created with the current schema, and the
			// return skips the rebuild step.
			Table_PlanDeSoin.onCreate(db);
			return;
		}
		// mise a jour de la table plan de soin : dropper la table et la recreer
		if (oldVersion < 44) {
			// For old versions 18 to 43 the table is dropped and recreated empty, losing every
			// stored row; from 44 on nothing changes. Example: 30 rebuilds, 10 only creates.
			String DROP_PLAN_DE_SOIN_TABLE = "DROP TABLE " + TABLE_NAME;
			db.execSQL(DROP_PLAN_DE_SOIN_TABLE);
			Table_PlanDeSoin.onCreate(db);
		}
	}
}
