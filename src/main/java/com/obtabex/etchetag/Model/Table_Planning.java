/*
 * Defines the SQLite table planning as pairs of column-name and column-type string constants, and
 * uses them to create, migrate and index that table. onCreate joins every pair into one CREATE
 * TABLE statement, then calls createIndex with 0, so a new database always gets both indexes.
 * onUpgrade runs, in ascending order, each block of ALTER TABLE statements whose version threshold
 * is above oldVersion. It then calls createIndex with oldVersion, so the indexes are added only to
 * databases older than 25. ALL_COLUMNS names the same 39 columns as the create statement, in a
 * different order, and a query that uses it as projection returns them in that order.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_Planning {
	/**
	 * Table name used by the create, upgrade and index statements; no statement here renames an
	 * existing table, so changing it would point every ALTER at a table that installed databases
	 * do not have.
	 */
	public static final String TABLE_NAME = "planning";

	/*
	* Columns name
	**/
	public static final String COLUMN_ID = "id";
	/**
	 * Each *_TYPE constant is appended after its column name to form the column definition; with
	 * autoincrement, SQLite never reuses an id, not even that of a deleted row.
	 */
	public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

	/**
	 * Declared not null and indexed by INDEX_CLE_PLANNING_APPLI_EXT, so lookups by this key can
	 * use the index once createIndex has run.
	 */
	public static final String COLUMN_CLE_PLANNING_APPLI_EXT = "ClePlanPlanningAppliExt";
	public static final String COLUMN_CLE_PLANNING_APPLI_EXT_TYPE = " text not null ";


	/**
	 * Stored as int and indexed by INDEX_CLE_PLAN_PREVI; unlike COLUMN_CLE_PLANNING_APPLI_EXT it
	 * may hold NULL.
	 */
	public static final String COLUMN_CLE_PLAN_PREVI = "ClePlanPrevi";
	public static final String COLUMN_CLE_PLAN_PREVI_TYPE = " int ";

	public static final String COLUMN_CLE_USAGER = "CleUsager";
	public static final String COLUMN_CLE_USAGER_TYPE = " text ";

	public static final String COLUMN_CLE_SALARIE = "CleSalarie";
	/**
	 * CleSalarie and DateDeb are the only not-null columns besides ClePlanPlanningAppliExt, so an
	 * insert that leaves any of these three out fails.
	 */
	public static final String COLUMN_CLE_SALARIE_TYPE = " text not null ";

	public static final String COLUMN_UID = "Uid";
	public static final String COLUMN_UID_TYPE = " text ";

	public static final String COLUMN_DATE_DEBUT = "DateDeb";
	public static final String COLUMN_DATE_DEBUT_TYPE = " text not null ";

	public static final String COLUMN_DATE_FIN = "DateFin";
	public static final String COLUMN_DATE_FIN_TYPE = " text ";

	public static final String COLUMN_NOM_SCANNE = "NomScanne";
	public static final String COLUMN_NOM_SCANNE_TYPE = " text ";


	public static final String COLUMN_PRENOM_SCANNE = "PrenomScanne";
	public static final String COLUMN_PRENOM_SCANNE_TYPE = " text ";


	public static final String COLUMN_COMMENTAIRE = "Commentaire";
	public static final String COLUMN_COMMENTAIRE_TYPE = " text ";


	public static final String COLUMN_KM_TRAJET = "km_trajet";
	/**
	 * The three kilometre columns are real (floating point); on upgrade, both the version-4 and
	 * the version-6 blocks try to add them.
	 */
	public static final String COLUMN_KM_TRAJET_TYPE = " real ";

	public static final String COLUMN_KM_TRAJET_DEPART = "km_trajet_depart";
	public static final String COLUMN_KM_TRAJET_DEPART_TYPE = " real ";

	public static final String COLUMN_KM_TRAJET_ARRIVEE = "km_trajet_arrivee";
	public static final String COLUMN_KM_TRAJET_ARRIVEE_TYPE = " real ";

	public static final String COLUMN_MAJ = "Maj";
	public static final String COLUMN_MAJ_TYPE = " int ";


	public static final String COLUMN_SIGNATURE_END_PATH = "signature_end_path";
	public static final String COLUMN_SIGNATURE_END_PATH_TYPE = " text ";

	/**
	 * The constant is named for the start signature, but the stored column is signature_path;
	 * changing this string would not rename the column in databases that already have it.
	 */
	public static final String COLUMN_SIGNATURE_START_PATH = "signature_path";
	public static final String COLUMN_SIGNATURE_START_PATH_TYPE = " text ";



	public static final String COLUMN_EXCEPTION_START_OPTION = "exception_start_option";
	/**
	 * From here on the type strings carry no padding; every statement that uses them puts a space
	 * after the column name.
	 */
	public static final String COLUMN_EXCEPTION_START_OPTION_TYPE = "int";

	public static final String COLUMN_EXCEPTION_START_LIBELLE = "exception_start_libelle";
	public static final String COLUMN_EXCEPTION_START_LIBELLE_TYPE = "text";


	public static final String COLUMN_EXCEPTION_END_OPTION = "exception_end_option";
	public static final String COLUMN_EXCEPTION_END_OPTION_TYPE = "int";

	public static final String COLUMN_EXCEPTION_END_LIBELLE = "exception_end_libelle";
	public static final String COLUMN_EXCEPTION_END_LIBELLE_TYPE = "text";


	public static final String COLUMN_COMMENTAIRE_START = "commentaire_start";
	public static final String COLUMN_COMMENTAIRE_START_TYPE = "text";

	public static final String COLUMN_COMMENTAIRE_END = "commentaire_end";
	public static final String COLUMN_COMMENTAIRE_END_TYPE = "text";


	public static final String COLUMN_TPS_COMPLEMENTAIRE = "tps_complementaire";
	public static final String COLUMN_TPS_COMPLEMENTAIRE_TYPE = "int";

	public static final String COLUMN_COMMENTAIRE_OPERATIONNEL = "commentaire_operationnel";
	public static final String COLUMN_COMMENTAIRE_OPERATIONNEL_TYPE = "text";

	public static final String COLUMN_CLOTURE_AUTOMATIQUE = "cloture_automatique";
	/**
	 * ALTER TABLE fills rows that already exist with the default 0, so plannings from before
	 * version 12 read 0 here, not NULL.
	 */
	public static final String COLUMN_CLOTURE_AUTOMATIQUE_TYPE = "int default 0";

	public static final String COLUMN_UID_FIN = "UidFin";
	public static final String COLUMN_UID_FIN_TYPE = "text";


	public static final String COLUMN_AUTOCORRECTION_USAGER_DEBUT = "autocorrection_usager_debut";
	public static final String COLUMN_AUTOCORRECTION_USAGER_DEBUT_TYPE = "int";

	public static final String COLUMN_AUTOCORRECTION_USAGER_FIN = "autocorrection_usager_fin";
	public static final String COLUMN_AUTOCORRECTION_USAGER_FIN_TYPE = "int";

	/**
	 * Like cloture_automatique, these four flags default to 0, and existing rows receive that
	 * value when the version-19 block adds them.
	 */
	public static final String COLUMN_MERGED = "merged";
	public static final String COLUMN_MERGED_TYPE = "int default 0";

	public static final String COLUMN_AUTO_MERGE = "automerge";
	public static final String COLUMN_AUTO_MERGE_TYPE = "int default 0";

	public static final String COLUMN_AUTOMATICALLY_STARTED = "automatically_started";
	public static final String COLUMN_AUTOMATICALLY_STARTED_TYPE = "int default 0";

	public static final String COLUMN_AUTOMATICALLY_ENDED = "automatically_ended";
	public static final String COLUMN_AUTOMATICALLY_ENDED_TYPE = "int default 0";

	public static final String COLUMN_TYPE_PLANNING = "typePlanning";
	/**
	 * No default: rows that exist before the version-22 upgrade keep NULL here unless the UPDATE
	 * in that block sets them to 4.
	 */
	public static final String COLUMN_TYPE_PLANNING_TYPE = "int";

	public static final String COLUMN_LINKED_CLE_PLANNING_NEXT = "linkedClePlanningNext";
	public static final String COLUMN_LINKED_CLE_PLANNING_NEXT_TYPE = "text";

	public static final String COLUMN_LINKED_CLE_PLANNING_PREVIOUS = "linkedClePlanningPrevious";
	public static final String COLUMN_LINKED_CLE_PLANNING_PREVIOUS_TYPE = "text";

	public static final String COLUMN_ID_ACTIVITE = "idActivite";
	public static final String COLUMN_ID_ACTIVITE_TYPE = "integer";

	public static final String COLUMN_ID_USAGER_SERVEUR = "idUsagerServeur";
	/**
	 * This type constant does not follow the COLUMN_<name>_TYPE pattern of the others; it is the
	 * type given to idUsagerServeur in both onCreate and the version-44 block.
	 */
	public static final String COLUMN_ID_SERVEUR_TYPE = "integer";

	public static final String COLUMN_ID_SALARIE_SERVEUR = "idSalarieServeur";
	public static final String COLUMN_ID_SALARIE_SERVEUR_TYPE = "integer";

	/**
	 * Index names; the CREATE INDEX IF NOT EXISTS statements in createIndex make creating them a
	 * second time a no-op.
	 */
	public static final String INDEX_CLE_PLAN_PREVI = "index_planning_cleplanprevi";
	public static final String INDEX_CLE_PLANNING_APPLI_EXT = "index_planning_cleplanplanningappliext";




	/*
COLUMN_NAME
	*/
	public static final String[] ALL_COLUMNS = new String[] {
			COLUMN_ID,
			COLUMN_CLE_PLANNING_APPLI_EXT,
			COLUMN_DATE_DEBUT,
			COLUMN_DATE_FIN,
			COLUMN_COMMENTAIRE,
			COLUMN_CLE_PLAN_PREVI,
			COLUMN_CLE_USAGER,
			COLUMN_CLE_SALARIE,
			COLUMN_UID,
			COLUMN_NOM_SCANNE,
			COLUMN_PRENOM_SCANNE,
			COLUMN_KM_TRAJET_ARRIVEE,
			COLUMN_KM_TRAJET,
			COLUMN_KM_TRAJET_DEPART,
			COLUMN_MAJ,
			COLUMN_SIGNATURE_START_PATH,
			COLUMN_SIGNATURE_END_PATH,
			COLUMN_EXCEPTION_START_OPTION,
			COLUMN_EXCEPTION_END_OPTION,
			COLUMN_COMMENTAIRE_START,
			COLUMN_COMMENTAIRE_END,
			COLUMN_TPS_COMPLEMENTAIRE,
			COLUMN_COMMENTAIRE_OPERATIONNEL,
			COLUMN_CLOTURE_AUTOMATIQUE,
			COLUMN_EXCEPTION_START_LIBELLE,
			COLUMN_EXCEPTION_END_LIBELLE,
			COLUMN_UID_FIN,
			COLUMN_AUTOCORRECTION_USAGER_DEBUT,
			COLUMN_AUTOCORRECTION_USAGER_FIN,
			COLUMN_MERGED,
			COLUMN_AUTO_MERGE,
			COLUMN_AUTOMATICALLY_STARTED,
			COLUMN_AUTOMATICALLY_ENDED,
			COLUMN_TYPE_PLANNING,
			COLUMN_LINKED_CLE_PLANNING_NEXT,
			COLUMN_LINKED_CLE_PLANNING_PREVIOUS,
			COLUMN_ID_ACTIVITE,
			COLUMN_ID_USAGER_SERVEUR,
			COLUMN_ID_SALARIE_SERVEUR
	};



	/**
	 * Builds the full current schema in one statement, so a fresh install needs none of the
	 * onUpgrade blocks; a column added in onUpgrade must also be added here and to ALL_COLUMNS for
	 * new and upgraded databases to match.
	 */
	public static void onCreate(SQLiteDatabase database) {
		/*
		* Database creation sql statement
		**/
		String TABLE_PLANNING_CREATE =
				"create table " +
						TABLE_NAME+
						" (" +
						COLUMN_ID+" "+COLUMN_ID_TYPE+", "+
						COLUMN_CLE_PLANNING_APPLI_EXT+" "+COLUMN_CLE_PLANNING_APPLI_EXT_TYPE+", "+
						COLUMN_CLE_USAGER+" "+COLUMN_CLE_USAGER_TYPE+", "+
						COLUMN_CLE_SALARIE+" "+COLUMN_CLE_SALARIE_TYPE+", "+
						COLUMN_DATE_DEBUT+" "+COLUMN_DATE_DEBUT_TYPE+", "+
						COLUMN_DATE_FIN+" "+COLUMN_DATE_FIN_TYPE+", "+
						COLUMN_COMMENTAIRE+" "+COLUMN_COMMENTAIRE_TYPE+", "+
						COLUMN_NOM_SCANNE+" "+COLUMN_NOM_SCANNE_TYPE+", "+
						COLUMN_PRENOM_SCANNE+" "+COLUMN_PRENOM_SCANNE_TYPE+", "+
						COLUMN_CLE_PLAN_PREVI+" "+COLUMN_CLE_PLAN_PREVI_TYPE+", "+
						COLUMN_UID+" "+COLUMN_UID_TYPE+", "+
						COLUMN_MAJ+" "+COLUMN_MAJ_TYPE+", "+
						COLUMN_KM_TRAJET+" "+COLUMN_KM_TRAJET_TYPE+", "+
						COLUMN_KM_TRAJET_DEPART+" "+COLUMN_KM_TRAJET_DEPART_TYPE+", "+
						COLUMN_KM_TRAJET_ARRIVEE+" "+COLUMN_KM_TRAJET_ARRIVEE_TYPE+", "+
						COLUMN_SIGNATURE_START_PATH+ " "+ COLUMN_SIGNATURE_START_PATH_TYPE + ", "+
						COLUMN_SIGNATURE_END_PATH+ " "+ COLUMN_SIGNATURE_END_PATH_TYPE + ", "+
						COLUMN_EXCEPTION_START_OPTION+ " "+ COLUMN_EXCEPTION_START_OPTION_TYPE +", "+
						COLUMN_EXCEPTION_END_OPTION + " "+ COLUMN_EXCEPTION_END_OPTION_TYPE +", "+
						COLUMN_COMMENTAIRE_START+ " "+ COLUMN_COMMENTAIRE_START_TYPE + ", "+
						COLUMN_COMMENTAIRE_END + " "+ COLUMN_COMMENTAIRE_END_TYPE + ", "+
						COLUMN_COMMENTAIRE_OPERATIONNEL + " "+ COLUMN_COMMENTAIRE_OPERATIONNEL_TYPE + ", "+
						COLUMN_TPS_COMPLEMENTAIRE+ " "+ COLUMN_TPS_COMPLEMENTAIRE_TYPE + ", "+
						COLUMN_CLOTURE_AUTOMATIQUE+ " "+ COLUMN_CLOTURE_AUTOMATIQUE_TYPE + ", "+
						COLUMN_EXCEPTION_START_LIBELLE+ " "+ COLUMN_EXCEPTION_START_LIBELLE_TYPE + ", "+
						COLUMN_EXCEPTION_END_LIBELLE+ " "+ COLUMN_EXCEPTION_END_LIBELLE_TYPE + ", "+
						COLUMN_UID_FIN+ " "+ COLUMN_UID_FIN_TYPE + ", "+
						COLUMN_AUTOCORRECTION_USAGER_DEBUT+ " "+ COLUMN_AUTOCORRECTION_USAGER_DEBUT_TYPE + ", "+
						COLUMN_AUTOCORRECTION_USAGER_FIN+ " "+ COLUMN_AUTOCORRECTION_USAGER_FIN_TYPE + ", "+
						COLUMN_MERGED+ " "+ COLUMN_MERGED_TYPE + ", "+
						COLUMN_AUTO_MERGE+ " "+ COLUMN_AUTO_MERGE_TYPE + ", "+
						COLUMN_AUTOMATICALLY_STARTED+ " "+ COLUMN_AUTOMATICALLY_STARTED_TYPE + ", "+
						COLUMN_AUTOMATICALLY_ENDED+ " "+ COLUMN_AUTOMATICALLY_ENDED_TYPE + ", "+
						COLUMN_TYPE_PLANNING+ " "+ COLUMN_TYPE_PLANNING_TYPE + ", "+
						COLUMN_LINKED_CLE_PLANNING_NEXT+ " "+ COLUMN_LINKED_CLE_PLANNING_NEXT_TYPE + ", "+
						COLUMN_LINKED_CLE_PLANNING_PREVIOUS+ " " + COLUMN_LINKED_CLE_PLANNING_PREVIOUS_TYPE + ", "+
						COLUMN_ID_ACTIVITE+ " " + COLUMN_ID_ACTIVITE_TYPE + ", "+
						COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_SERVEUR_TYPE + ", " +
						COLUMN_ID_SALARIE_SERVEUR + " " + COLUMN_ID_SALARIE_SERVEUR_TYPE + " " +
						");";
		database.execSQL(TABLE_PLANNING_CREATE);
		// Passing 0 satisfies the oldVersion < 25 test inside createIndex, so both indexes are
		// built on a new database.
		createIndex(database, 0);
	}

	/*
	* Upgrade gestion
	**/
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The blocks add up: for oldVersion 20, the blocks for 22, 34 and 44 run in that order,
		// then createIndex builds both indexes because 20 is below 25.
		if (oldVersion < 4) {
			// No space is put between name and type here; the statement still parses because the
			// km type strings start with a space, giving ALTER TABLE planning ADD COLUMN
			// km_trajet_arrivee real. A failure here leaves onUpgrade, and nothing after it runs.
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_KM_TRAJET_ARRIVEE+COLUMN_KM_TRAJET_ARRIVEE_TYPE);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_KM_TRAJET_DEPART+COLUMN_KM_TRAJET_DEPART_TYPE);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_KM_TRAJET+COLUMN_KM_TRAJET_TYPE);
		}
		// Adds the same three columns again, each in its own try: for oldVersion 3 the version-4
		// block has already added them, so SQLite rejects each duplicate column and the error is
		// only logged at verbose level.
		if (oldVersion < 6) {
			try {
				db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_KM_TRAJET_ARRIVEE+" "+COLUMN_KM_TRAJET_ARRIVEE_TYPE);
			} catch (Exception e) {
				Log.v("etchetag", "Table_Planning onUpgrade: "+e.getMessage());
			}
			try {
				db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_KM_TRAJET_DEPART+" "+COLUMN_KM_TRAJET_DEPART_TYPE);
			} catch (Exception e) {
				Log.v("etchetag", "Table_Planning onUpgrade: "+e.getMessage());
			}
			try {
				db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_KM_TRAJET+" "+COLUMN_KM_TRAJET_TYPE);
			} catch (Exception e) {
				Log.v("etchetag", "Table_Planning onUpgrade: "+e.getMessage());
			}
		}
		// From here the ALTERs have no try, so an error in one, such as a column that already
		// exists, leaves onUpgrade and skips the remaining blocks and createIndex.
		if (oldVersion < 7) {
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_SIGNATURE_START_PATH+" "+COLUMN_SIGNATURE_START_PATH_TYPE);
		}
		if (oldVersion < 8) {
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_SIGNATURE_END_PATH+" "+COLUMN_SIGNATURE_END_PATH_TYPE);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_EXCEPTION_START_OPTION+" "+COLUMN_EXCEPTION_START_OPTION_TYPE);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_EXCEPTION_END_OPTION+" "+COLUMN_EXCEPTION_END_OPTION_TYPE);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_COMMENTAIRE_START+" "+COLUMN_COMMENTAIRE_START_TYPE);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_COMMENTAIRE_END+" "+COLUMN_COMMENTAIRE_END_TYPE);
		}
		if (oldVersion < 9) {
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_TPS_COMPLEMENTAIRE+" "+COLUMN_TPS_COMPLEMENTAIRE_TYPE);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_COMMENTAIRE_OPERATIONNEL+" "+COLUMN_COMMENTAIRE_OPERATIONNEL_TYPE);
		}
		if (oldVersion < 12) {
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_CLOTURE_AUTOMATIQUE+" "+COLUMN_CLOTURE_AUTOMATIQUE_TYPE);
		}
		if (oldVersion < 13) {
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_EXCEPTION_START_LIBELLE+" "+COLUMN_EXCEPTION_START_LIBELLE_TYPE);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_EXCEPTION_END_LIBELLE+" "+COLUMN_EXCEPTION_END_LIBELLE_TYPE);
		}
		if (oldVersion < 16) {
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_UID_FIN+" "+COLUMN_UID_FIN_TYPE);
		}
		if (oldVersion < 17) {
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_AUTOCORRECTION_USAGER_DEBUT+" "+COLUMN_AUTOCORRECTION_USAGER_DEBUT_TYPE);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_AUTOCORRECTION_USAGER_FIN+" "+COLUMN_AUTOCORRECTION_USAGER_FIN_TYPE);
		}
		if (oldVersion < 19) {
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_MERGED+" "+COLUMN_MERGED_TYPE);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_AUTO_MERGE+" "+COLUMN_AUTO_MERGE_TYPE);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_AUTOMATICALLY_STARTED+" "+COLUMN_AUTOMATICALLY_STARTED_TYPE);
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_AUTOMATICALLY_ENDED+" "+COLUMN_AUTOMATICALLY_ENDED_TYPE);
		}
        // typePlanning and the two link columns are added before the UPDATE below, which needs
        // typePlanning to exist.
        if (oldVersion < 22) {
            db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_TYPE_PLANNING+" "+COLUMN_TYPE_PLANNING_TYPE);
            db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_LINKED_CLE_PLANNING_NEXT+" "+COLUMN_LINKED_CLE_PLANNING_NEXT_TYPE);
            db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_LINKED_CLE_PLANNING_PREVIOUS+" "+COLUMN_LINKED_CLE_PLANNING_PREVIOUS_TYPE);
			// On met à vrai que tous les planning sans usagé associé sont considéré comme du temps salarié
			try {
				// Sets type 4 on every row whose CleUsager is NULL or equal to the literal key in
				// the WHERE; all other rows keep NULL in typePlanning.
				String update = "UPDATE "+TABLE_NAME+" set "+COLUMN_TYPE_PLANNING+" = 4 WHERE " + COLUMN_CLE_USAGER + " IS NULL  OR "+COLUMN_CLE_USAGER+" = 'U00000000'";
				db.execSQL(update);
			} catch (Exception e) {
				// A failed conversion is only logged, and the upgrade goes on to the later blocks.
				Log.e("etchetag", " Table planning on Upgrade error on conversion to temps salarié");
			}
        }
		if (oldVersion < 34) {
			db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_ID_ACTIVITE+" "+COLUMN_ID_ACTIVITE_TYPE);
		}

		if (oldVersion < 44) {
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_SERVEUR_TYPE);
			db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ID_SALARIE_SERVEUR + " " + COLUMN_ID_SALARIE_SERVEUR_TYPE);
		}
		// Runs after every column block; for oldVersion 25 or above it does nothing, so oldVersion
		// 30 gets only the version-34 and version-44 columns and no index.
		createIndex(db, oldVersion);
	}

	/**
	 * Creates the two lookup indexes only when oldVersion is below 25; each CREATE has its own
	 * try, so a failure on the first still lets the second run. Only android.database.SQLException
	 * is caught; other exceptions reach the caller.
	 */
	private static void createIndex(SQLiteDatabase db, int oldVersion) {
		if (oldVersion < 25) {
			try {
				String lQuery = "CREATE INDEX ";
				lQuery += " IF NOT EXISTS ";
				lQuery += INDEX_CLE_PLAN_PREVI;
				// The finished statement reads CREATE INDEX  IF NOT EXISTS
				// index_planning_cleplanprevi ON planning(ClePlanPrevi); SQLite accepts the
				// doubled space.
				lQuery += " ON " + TABLE_NAME + "(" + COLUMN_CLE_PLAN_PREVI + ")";
				db.execSQL(lQuery);
			} catch (SQLException e) {
				Log.e("etchetag", " Can't create index " + INDEX_CLE_PLAN_PREVI);
			}

			try {
				String lQuery = "CREATE INDEX ";
				lQuery += " IF NOT EXISTS ";
				lQuery += INDEX_CLE_PLANNING_APPLI_EXT;
				lQuery += " ON " + TABLE_NAME + "(" + COLUMN_CLE_PLANNING_APPLI_EXT + ")";
				db.execSQL(lQuery);
			} catch (SQLException e) {
				Log.e("etchetag", " Can't create index " + INDEX_CLE_PLANNING_APPLI_EXT);
			}
		}
	}
}
