/*
 * Defines the SQLite table plan_previ_log as column-name and column-type constants, creates it in
 * one statement, and brings older databases up to date by adding columns. onUpgrade checks
 * oldVersion against its thresholds in ascending order. The oldest block issues bare ALTER
 * statements. The later blocks go through addColumn, which catches and logs an SQLException so the
 * remaining columns are still tried. ALL_COLUMNS lists the same 22 columns as the create
 * statement, in its own order.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_PlanpreviLog {

	public static final String TABLE_NAME = "plan_previ_log";

	/*
	* Columns name
	**/
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

	public static final String COLUMN_CLE_PLAN_PREVI = "ClePlanPrevi";
	/**
	 * Not null here, so every log row must carry a ClePlanPrevi; CleSalarie, DateDeb and DateFin
	 * are the other not-null columns.
	 */
	public static final String COLUMN_CLE_PLAN_PREVI_TYPE = "int not null";

	public static final String COLUMN_CLE_USAGER = "CleUsager";
	public static final String COLUMN_CLE_USAGER_TYPE = "text";

	public static final String COLUMN_CLE_SALARIE = "CleSalarie";
	public static final String COLUMN_CLE_SALARIE_TYPE = "text not null";

	public static final String COLUMN_DATE_DEBUT = "DateDeb";
	public static final String COLUMN_DATE_DEBUT_TYPE = "text not null";

	public static final String COLUMN_INTERVAL = "Interval";
	public static final String COLUMN_INTERVAL_TYPE = " int ";

	public static final String COLUMN_DATE_FIN = "DateFin";
	public static final String COLUMN_DATE_FIN_TYPE = "text not null";

	public static final String COLUMN_DATE = "Date";
	/**
	 * When this column is added at version 24, existing rows get NULL, which the explicit default
	 * also gives.
	 */
	public static final String COLUMN_DATE_TYPE = " text default null";

	public static final String COLUMN_COMMENTAIRE = "Commentaire";
	public static final String COLUMN_COMMENTAIRE_TYPE = "text";

	public static final String COLUMN_TYPE_INTERVENTION = "TypeIntervention";
	public static final String COLUMN_TYPE_INTERVENTION_TYPE = "text";

	public static final String COLUMN_CODE_INTERVENTION = "CodeIntervention";
	public static final String COLUMN_CODE_INTERVENTION_TYPE = "integer";

	public static final String COLUMN_EST_SUPPRIME = "EstSupprime";
	public static final String COLUMN_EST_SUPPRIME_TYPE = "text";

	public static final String COLUMN_LIBELLE = "Libelle";
	public static final String COLUMN_LIBELLE_TYPE = "text";

	public static final String COLUMN_ETAT = "Etat";
	public static final String COLUMN_ETAT_TYPE = "text";

	public static final String COLUMN_NOUVEAU = "Nouveau";
	public static final String COLUMN_NOUVEAU_TYPE = "text";

	/**
	 * The stored name is Checkok; CHECK is an SQL keyword, so it could not appear unquoted as a
	 * column name in these statements.
	 */
	public static final String COLUMN_CHECK = "Checkok";
	public static final String COLUMN_CHECK_TYPE = "text";

	public static final String COLUMN_ACQUITE = "Acquite";
	public static final String COLUMN_ACQUITE_TYPE = "text";

	public static final String COLUMN_VISIBLE = "Visible";
	/**
	 * Rows present before version 24 receive 1 when addColumn adds this column, so they read 1
	 * rather than NULL.
	 */
	public static final String COLUMN_VISIBLE_TYPE = " int default 1";

	public static final String COLUMN_TYPE_RECEPTION = "TypeReception";
	public static final String COLUMN_TYPE_RECEPTION_TYPE = "int ";

	public static final String COLUMN_VERSION = "Version";
	public static final String COLUMN_VERSION_TYPE = "int";

	public static final String COLUMN_ID_USAGER_SERVEUR = "idUsagerServeur";
	public static final String COLUMN_ID_USAGER_SERVEUR_TYPE = "integer";

	public static final String COLUMN_ID_SALARIE_SERVEUR = "idSalarieServeur";
	public static final String COLUMN_ID_SALARIE_SERVEUR_TYPE = "integer";

	/**
	 * Holds 0, the same number the first onUpgrade test compares oldVersion against.
	 */
	public static final int VERSION_WHEN_CREATED = 0;


	/*
COLUMN_NAME
	*/
	public static final String[] ALL_COLUMNS = new String[] {
			COLUMN_ID,
			COLUMN_CLE_PLAN_PREVI,
			COLUMN_DATE_DEBUT,
			COLUMN_DATE_FIN,
			COLUMN_COMMENTAIRE,
			COLUMN_EST_SUPPRIME,
			COLUMN_TYPE_INTERVENTION,
			COLUMN_CLE_USAGER,
			COLUMN_CLE_SALARIE,
			COLUMN_ETAT,
			COLUMN_NOUVEAU,
			COLUMN_ACQUITE,
			COLUMN_CHECK,
			COLUMN_LIBELLE,
			COLUMN_CODE_INTERVENTION,
			COLUMN_TYPE_RECEPTION,
			COLUMN_INTERVAL,
			COLUMN_VERSION,
			COLUMN_VISIBLE,
			COLUMN_DATE,
			COLUMN_ID_USAGER_SERVEUR,
			COLUMN_ID_SALARIE_SERVEUR
	};



	/**
	 * Creates the table with every column, including the ones onUpgrade adds, so a newly created
	 * database needs no upgrade block.
	 */
	public static void onCreate(SQLiteDatabase database) {
		/*
		* Database creation sql statement
		**/
		String TABLE_PLAN_PREVI_CREATE =
				"create table " +
						TABLE_NAME+
						"(" +
						COLUMN_ID+" "+COLUMN_ID_TYPE+","+
						COLUMN_CLE_PLAN_PREVI+" "+COLUMN_CLE_PLAN_PREVI_TYPE+","+
						COLUMN_CLE_USAGER+" "+COLUMN_CLE_USAGER_TYPE+","+
						COLUMN_CLE_SALARIE+" "+COLUMN_CLE_SALARIE_TYPE+","+
						COLUMN_DATE_DEBUT+" "+COLUMN_DATE_DEBUT_TYPE+","+
						COLUMN_DATE_FIN+" "+COLUMN_DATE_FIN_TYPE+","+
						COLUMN_COMMENTAIRE+" "+COLUMN_COMMENTAIRE_TYPE+","+
						COLUMN_EST_SUPPRIME+" "+COLUMN_EST_SUPPRIME_TYPE+","+
						COLUMN_TYPE_INTERVENTION+" "+COLUMN_TYPE_INTERVENTION_TYPE+","+
						COLUMN_CODE_INTERVENTION+" "+COLUMN_CODE_INTERVENTION_TYPE+","+
						COLUMN_ETAT+" "+COLUMN_ETAT_TYPE+","+
						COLUMN_NOUVEAU+" "+COLUMN_NOUVEAU_TYPE+","+
						COLUMN_ACQUITE+" "+COLUMN_ACQUITE_TYPE+","+
						COLUMN_CHECK+" "+COLUMN_CHECK_TYPE+","+
						COLUMN_LIBELLE+" "+COLUMN_LIBELLE_TYPE+", "+
						COLUMN_TYPE_RECEPTION+" "+COLUMN_TYPE_RECEPTION_TYPE+", "+
						COLUMN_INTERVAL+" "+COLUMN_INTERVAL_TYPE+", "+
						COLUMN_VERSION+" "+COLUMN_VERSION_TYPE+", "+
						COLUMN_VISIBLE+" "+COLUMN_VISIBLE_TYPE+", "+
						COLUMN_DATE+" "+COLUMN_DATE_TYPE+", "+
						COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_USAGER_SERVEUR_TYPE + ", " +
						COLUMN_ID_SALARIE_SERVEUR + " " + COLUMN_ID_SALARIE_SERVEUR_TYPE + " " +
						");";
		database.execSQL(TABLE_PLAN_PREVI_CREATE);
	}

	/*
	* Upgrade gestion
	**/
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only a negative oldVersion creates the table from scratch; the return then skips the
		// ALTER blocks, whose columns the create statement already contains.
		if (oldVersion < 0) {
			onCreate(db);
			return;
		}
		// No try here: if one of these three ALTERs fails, the exception leaves onUpgrade and the
		// later blocks do not run.
		if (oldVersion < 5) {
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_CHECK+" "+COLUMN_CHECK_TYPE);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_LIBELLE+" "+COLUMN_LIBELLE_TYPE);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_CODE_INTERVENTION+" "+COLUMN_CODE_INTERVENTION_TYPE);
		}
		if (oldVersion < 24) {
			// Each of the five ALTER statements has its own try. A failure, such as a column that
			// already exists, skips only that column, and the error is only logged.
			addColumn(db, COLUMN_TYPE_RECEPTION, COLUMN_TYPE_RECEPTION_TYPE, 24);
			addColumn(db, COLUMN_INTERVAL, COLUMN_INTERVAL_TYPE, 24);
			addColumn(db, COLUMN_VERSION, COLUMN_VERSION_TYPE, 24);
			addColumn(db, COLUMN_VISIBLE, COLUMN_VISIBLE_TYPE, 24);
			addColumn(db, COLUMN_DATE, COLUMN_DATE_TYPE, 24);
		}

		if (oldVersion < 44) {
			// Each ALTER has its own try, so a failure on idUsagerServeur still lets idSalarieServeur be added.
			addColumn(db, COLUMN_ID_USAGER_SERVEUR, COLUMN_ID_USAGER_SERVEUR_TYPE, 44);
			addColumn(db, COLUMN_ID_SALARIE_SERVEUR, COLUMN_ID_SALARIE_SERVEUR_TYPE, 44);
		}
	}

	// Adds one column; a failure is logged under the given version and does not stop the caller.
	private static void addColumn(SQLiteDatabase db, String column, String type, int version) {
		try {
			// For example, addColumn(db, COLUMN_VISIBLE, COLUMN_VISIBLE_TYPE, 24) runs ALTER TABLE
			// plan_previ_log ADD COLUMN Visible  int default 1.
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+column+" "+type);
		} catch (SQLException e) {
			Log.e("etchetag", "Can't add columns for version " + version + ".");
		}
	}
}
