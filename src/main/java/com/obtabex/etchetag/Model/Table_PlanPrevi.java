/*
 * Defines the plan_previ table, its column list and three indexes, and brings older databases up
 * to the current layout. onCreate builds the full table, then calls createIndex with 0, which
 * creates every index. onUpgrade adds the columns each older version lacks and converts
 * TypePlanning values once. It then calls createIndex with the old version, so only indexes
 * introduced after that version are attempted. Every step runs for each old version below its
 * threshold, in ascending order.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_PlanPrevi {
	public static final String TABLE_NAME = "plan_previ";
	public static final int VERSION_WHEN_CREATED = 0;
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
	public static final String COLUMN_CLE_PLAN_PREVI = "ClePlanPrevi";
	/**
	 * ClePlanPrevi, CleSalarie, DateDeb and DateFin are not null, so every insert must supply
	 * them; dates are stored as text.
	 */
	public static final String COLUMN_CLE_PLAN_PREVI_TYPE = "int not null";
	public static final String COLUMN_TYPE_INTERVENTION = "TypeIntervention";
	public static final String COLUMN_TYPE_INTERVENTION_TYPE = "text";
	public static final String COLUMN_CLE_USAGER = "CleUsager";
	public static final String COLUMN_CLE_USAGER_TYPE = "text";
	public static final String COLUMN_CLE_SALARIE = "CleSalarie";
	public static final String COLUMN_CLE_SALARIE_TYPE = "text not null";
	public static final String COLUMN_DATE_DEBUT = "DateDeb";
	public static final String COLUMN_DATE_DEBUT_TYPE = "text not null";
	public static final String COLUMN_DATE_FIN = "DateFin";
	public static final String COLUMN_DATE_FIN_TYPE = "text not null";
	public static final String COLUMN_COMMENTAIRE = "Commentaire";
	public static final String COLUMN_COMMENTAIRE_TYPE = "text";
	public static final String COLUMN_EST_SUPPRIME = "EstSupprime";
	public static final String COLUMN_EST_SUPPRIME_TYPE = "text";
	public static final String COLUMN_DATE_RECUP = "DateRecup";
	public static final String COLUMN_DATE_RECUP_TYPE = "text";	
	public static final String COLUMN_CODE_INTERVENTION = "CodeIntervention";
	public static final String COLUMN_CODE_INTERVENTION_TYPE = "integer";
	public static final String COLUMN_CLE_TOURNEE = "CleTournee";
	public static final String COLUMN_CLE_TOURNEE_TYPE = "int";
	public static final String COLUMN_EST_REFUSE = "EstRefuse";
	public static final String COLUMN_EST_REFUSE_TYPE = "text";	
	public static final String COLUMN_TYPE_PLANNING = "TypePlanning";
	/**
	 * The default 0 also fills existing rows when the version 22 step adds this column, before the
	 * conversions there overwrite some of them.
	 */
	public static final String COLUMN_TYPE_PLANNING_TYPE = "int default 0";
	public static final String COLUMN_VERSION = "Version";
	public static final String COLUMN_VERSION_TYPE = "int";
	public static final String COLUMN_ID_ACTIVITE = "idActivite";
	public static final String COLUMN_ID_ACTIVITE_TYPE = "integer";
	public static final String COLUMN_ORDER = "OrderPP";
	public static final String COLUMN_ORDER_TYPE = "integer";
	public static final String COLUMN_ID_USAGER_SERVEUR = "idUsagerServeur";
	public static final String COLUMN_ID_USAGER_SERVEUR_TYPE = "integer";
	public static final String COLUMN_ID_SALARIE_SERVEUR = "idSalarieServeur";
	public static final String COLUMN_ID_SALARIE_SERVEUR_TYPE = "integer";

	/**
	 * Because createIndex uses CREATE INDEX IF NOT EXISTS with these names, calling it again does
	 * nothing for an index already present.
	 */
	private static final String INDEX_CLE_PLAN_PREVI ="index_plan_previ_cleplanprevi";
	private static final String INDEX_CLE_TOURNEE ="index_plan_previ_cletournee";
	private static final String INDEX_PLAN_PREVI_EST_SUPPRIME = "index_plan_previ_estSupprime";

    /**
     * Lists all nineteen columns, but not in create-statement order: DateDeb is third here and
     * fifth in the table. A query projecting this array returns columns in this order.
     */
    public static final String[] ALL_COLUMNS = {COLUMN_ID,COLUMN_CLE_PLAN_PREVI,COLUMN_DATE_DEBUT,COLUMN_DATE_FIN,
			COLUMN_COMMENTAIRE,COLUMN_EST_SUPPRIME,COLUMN_TYPE_INTERVENTION,COLUMN_CLE_USAGER,COLUMN_CLE_SALARIE,
			COLUMN_DATE_RECUP,COLUMN_CODE_INTERVENTION,COLUMN_CLE_TOURNEE,COLUMN_EST_REFUSE,COLUMN_TYPE_PLANNING,
			COLUMN_VERSION,COLUMN_ID_ACTIVITE,COLUMN_ORDER,COLUMN_ID_USAGER_SERVEUR,COLUMN_ID_SALARIE_SERVEUR};

	public static void onCreate(SQLiteDatabase database) {
		// Database creation sql statement
		String TABLE_PLAN_PREVI_CREATE =
				"create table "
						+ TABLE_NAME + "("
						+ COLUMN_ID + " " + COLUMN_ID_TYPE + ","
						+ COLUMN_CLE_PLAN_PREVI + " " + COLUMN_CLE_PLAN_PREVI_TYPE + ","
						+ COLUMN_CLE_USAGER + " " + COLUMN_CLE_USAGER_TYPE + ","
						+ COLUMN_CLE_SALARIE + " " + COLUMN_CLE_SALARIE_TYPE + ","
						+ COLUMN_DATE_DEBUT + " " + COLUMN_DATE_DEBUT_TYPE + ","
						+ COLUMN_DATE_FIN + " " + COLUMN_DATE_FIN_TYPE + ","
						+ COLUMN_COMMENTAIRE + " " + COLUMN_COMMENTAIRE_TYPE + ","
						+ COLUMN_EST_SUPPRIME + " " + COLUMN_EST_SUPPRIME_TYPE + ","
						+ COLUMN_TYPE_INTERVENTION + " " + COLUMN_TYPE_INTERVENTION_TYPE + ","
						+ COLUMN_DATE_RECUP + " " + COLUMN_DATE_RECUP_TYPE + ","
						+ COLUMN_CODE_INTERVENTION + " " + COLUMN_CODE_INTERVENTION_TYPE + ","
						+ COLUMN_CLE_TOURNEE + " " + COLUMN_CLE_TOURNEE_TYPE + ","
						+ COLUMN_EST_REFUSE + " " + COLUMN_EST_REFUSE_TYPE + ","
						+ COLUMN_TYPE_PLANNING + " " + COLUMN_TYPE_PLANNING_TYPE + ","
                        + COLUMN_VERSION + " " + COLUMN_VERSION_TYPE + ","
						+ COLUMN_ID_ACTIVITE + " " + COLUMN_ID_ACTIVITE_TYPE + ","
						+ COLUMN_ORDER + " " + COLUMN_ORDER_TYPE + ","
						+ COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_USAGER_SERVEUR_TYPE + ","
						+ COLUMN_ID_SALARIE_SERVEUR + " " + COLUMN_ID_SALARIE_SERVEUR_TYPE + " );";

		database.execSQL(TABLE_PLAN_PREVI_CREATE);
		// Passing 0 meets both thresholds in createIndex, so a fresh table gets all three indexes.
		createIndex(database,0);
	}

	/**
	 * Example: from version 20, the steps for 22, 23, 34, 40 and 44 run, then createIndex(20)
	 * builds all three indexes. From version 30, only the 34, 40 and 44 columns are added, and
	 * only the EstSupprime index is created. Apart from the version 23 step, a failing ALTER
	 * throws out of this method, and later steps do not run.
	 */
	public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 0) {
			Table_PlanPrevi.onCreate(db);
			return;
		}

		if (oldVersion < 3) {
			String VERSION_3 = "ALTER TABLE " + TABLE_NAME +  " ADD COLUMN " + COLUMN_DATE_RECUP + " " + COLUMN_DATE_RECUP_TYPE ;			
			db.execSQL(VERSION_3);
		}
		if (oldVersion < 5) {
			String code_intervention = "ALTER TABLE " + TABLE_NAME
					+ " ADD COLUMN " + COLUMN_CODE_INTERVENTION + " " + COLUMN_CODE_INTERVENTION_TYPE ;			
			db.execSQL(code_intervention);
		}
		if (oldVersion < 8) {
			String planning = "ALTER TABLE " + TABLE_NAME
					+ " ADD COLUMN " + COLUMN_CLE_TOURNEE + " " + COLUMN_CLE_TOURNEE_TYPE ;			
			db.execSQL(planning);
		}
		if (oldVersion < 11) {
			String refuse = "ALTER TABLE " + TABLE_NAME
					+ " ADD COLUMN " + COLUMN_EST_REFUSE + " " + COLUMN_EST_REFUSE_TYPE ;			
			db.execSQL(refuse);
		}
		if (oldVersion < 22) {
			String type_planning = "ALTER TABLE " + TABLE_NAME 
					+ " ADD COLUMN " + COLUMN_TYPE_PLANNING + " " + COLUMN_TYPE_PLANNING_TYPE ;			
			// Existing rows get the default 0 here; the three updates below then reclassify some
			// of them.
			db.execSQL(type_planning);
			// passe les interventions qui ont un code intervention en mention
			try {
				// Rows with CodeIntervention above 0 get TYPE_PLANNING_MENTION_PLANNING; a null
				// CodeIntervention compares as null and stays at 0.
				String convert_mention = "UPDATE " + TABLE_NAME 
						+ " set " + COLUMN_TYPE_PLANNING + " = " + ClassPlanPrevi.TYPE_PLANNING_MENTION_PLANNING
						+ " WHERE "+ COLUMN_CODE_INTERVENTION  + " > 0";
				db.execSQL(convert_mention);				
			} catch (Exception e) {
				Log.e("etchetag", " Table planPrevi on Upgrade error on conversion to mention planning");
			}
			// passe les interventions ou CleUsager == null ou U00000000 en temps salarie
			try {
				// The updates run in order, and a later match overwrites an earlier one: a row
				// with a positive CodeIntervention and a null CleUsager ends with
				// TYPE_PLANNING_TEMPS_SALARIE. IS NULL is needed because = never matches null.
				String convert_salarie = "UPDATE " + TABLE_NAME 
						+ " set " + COLUMN_TYPE_PLANNING + " = " + ClassPlanPrevi.TYPE_PLANNING_TEMPS_SALARIE
						+ " WHERE "+ COLUMN_CLE_USAGER  + " IS NULL " + " OR " + COLUMN_CLE_USAGER + " = " + "'U00000000'";
				db.execSQL(convert_salarie);				
			} catch (Exception e) {
				Log.e("etchetag", " Table planPrevi on Upgrade error on conversion to temps salarié");
			}
			//passe les interventions en intervacation
			try {
				// Matches the exact TypeIntervention text and runs last, so it wins over both
				// earlier conversions. Each conversion has its own try, so one failure is logged
				// and the others still run.
				String convert_planning = "UPDATE " + TABLE_NAME 
						+ " set " + COLUMN_TYPE_PLANNING + " = " + ClassPlanPrevi.TYPE_PLANNING_INTERVACATION
						+ " WHERE "+ COLUMN_TYPE_INTERVENTION  + " = " + "'Temps de déplacement'";
				db.execSQL(convert_planning);				
			} catch (Exception e) {
				Log.e("etchetag", " Table planPrevi on Upgrade error on conversion to intervacation");
			}
		}
        if (oldVersion < 23) {
			// A failure adding Version is logged, and the upgrade continues with the later steps.
			try {
			String version = "ALTER TABLE " + TABLE_NAME 
					+ " ADD COLUMN " + COLUMN_VERSION + " " + COLUMN_VERSION_TYPE ;			
			db.execSQL(version);

			} catch (SQLException e) {
				Log.e("etchetag", " Can't add columns Version");
        }
		}
		if (oldVersion < 34) {
			String idActiviteservecas = "ALTER TABLE " + TABLE_NAME 
					+ " ADD COLUMN " + COLUMN_ID_ACTIVITE + " " + COLUMN_ID_ACTIVITE_TYPE ;
			db.execSQL(idActiviteservecas);
		}
		if (oldVersion < 40) {
			String ppOrder = "ALTER TABLE " + TABLE_NAME 
					+ " ADD COLUMN " + COLUMN_ORDER + " " + COLUMN_ORDER_TYPE ;
			db.execSQL(ppOrder);
		}
		if (oldVersion < 44) {
			String planPreviUsagerServeurId = "ALTER TABLE " + TABLE_NAME 
					+ " ADD COLUMN " + COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_USAGER_SERVEUR_TYPE ;
			// Both server id columns are added in this step; if the first ALTER throws, the second
			// is not attempted.
			db.execSQL(planPreviUsagerServeurId);
			String planPreviSalarieServeurId = "ALTER TABLE " + TABLE_NAME 
					+ " ADD COLUMN " + COLUMN_ID_SALARIE_SERVEUR + " " + COLUMN_ID_SALARIE_SERVEUR_TYPE ;
			db.execSQL(planPreviSalarieServeurId);
		}

		// Runs after all column steps and uses the old version to skip indexes that an earlier
		// schema already had.
		createIndex(db,oldVersion);
	}
	/**
	 * Creates the ClePlanPrevi and CleTournee indexes when oldVersion is below 25, and the
	 * EstSupprime index when it is below 38. Each index has its own try, so an existing index or
	 * one failure does not stop the rest; failures are only logged.
	 */
	private static void createIndex(SQLiteDatabase db, int oldVersion){
		if (oldVersion < 25) {
			try {
				String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_CLE_PLAN_PREVI
						+ " ON " + TABLE_NAME + "(" +COLUMN_CLE_PLAN_PREVI + ")";
				db.execSQL(lQuery);
			} catch (SQLException e) {
				Log.e("etchetag", " Can't create index " + INDEX_CLE_PLAN_PREVI);
			}
			//ajout d'un index sur la clé de tournee
			try {
				String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_CLE_TOURNEE
						+ " ON " + TABLE_NAME + "(" +COLUMN_CLE_TOURNEE + ")";
				db.execSQL(lQuery);
			} catch (SQLException e) {
				Log.e("etchetag", " Can't create index " + INDEX_CLE_TOURNEE);
			}
		}
		// ajout d'un index sur la supression
		if (oldVersion < 38) {
			try {
				db.execSQL("CREATE INDEX IF NOT EXISTS " + INDEX_PLAN_PREVI_EST_SUPPRIME + " ON " + TABLE_NAME + " ( " + COLUMN_EST_SUPPRIME + " )");
			} catch (SQLException e) {
				Log.e("etchetag", " Can't create index  " + INDEX_PLAN_PREVI_EST_SUPPRIME);
			}
		}
	}
}
