/*
 * Defines the SQLite table of act history per user, keyed by clePrestat, act code and user key,
 * with planned and done flags, a date, a period, a name and a server-side user id. onCreate builds
 * the full table and its indexes. onUpgrade either creates it fresh, or rebuilds it from scratch
 * for versions before 34 and then adds the later columns. Every path ends in createIndex, where IF
 * NOT EXISTS makes repeated index creation harmless.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_ActesHistoriques {
	
	public static final String TABLE_NAME = "actesHistoriques";
		
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
	
	public static final String COLUMN_CLE_PRESTAT = "clePrestat";
	public static final String COLUMN_CLE_PRESTAT_TYPE = "integer not null";
	
	public static final String COLUMN_CODE_ACTES = "codeActe";	
	public static final String COLUMN_CODE_ACTES_TYPE = "text not null"; 
	
	public static final String COLUMN_CLE_USAGER = "cleUsager";
	public static final String COLUMN_CLE_USAGER_TYPE = "text not null";
			
	public static final String COLUMN_EST_PREVU = "estPrevu";
	/**
	 * New rows that omit estPrevu store 0.
	 */
	public static final String COLUMN_EST_PREVU_TYPE = " integer default 0 ";
	
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_DATE_TYPE = "interger";
	
	public static final String COLUMN_EST_REALISE = "estRealise";
	public static final String COLUMN_EST_REALISE_TYPE = "integer";
	
	public static final String COLUMN_PERIODE_ACTES = "periode";
	public static final String COLUMN_PERIODE_ACTES_TYPE = "text";
	public static final String COLUMN_NOM_ACTES = "nom";
	public static final String COLUMN_NOM_ACTES_TYPE = "text";
	
	public static final String COLUMN_ID_USAGER_SERVEUR = "idUsagerServeur";
	public static final String COLUMN_ID_USAGER_SERVEUR_TYPE = "integer";

	/**
	 * Schema version that introduced this table.
	 */
	public static final int VERSION_WHEN_CREATED = 27;

	public static final String[] ALL_COLUMNS = { COLUMN_ID,
		COLUMN_CLE_PRESTAT,
		COLUMN_CODE_ACTES,
		COLUMN_CLE_USAGER,
		COLUMN_EST_PREVU, 
		COLUMN_DATE,
		COLUMN_EST_REALISE,
		COLUMN_PERIODE_ACTES,
		COLUMN_NOM_ACTES,
		COLUMN_ID_USAGER_SERVEUR
		};
		
	/**
	 * Already holds periode, nom and idUsagerServeur, so a table made here needs none of the later
	 * ALTER steps. The date column comes last in the table even though it sits in the middle of
	 * ALL_COLUMNS.
	 */
	public static final String DATABASE_ACTES_HISTORIQUES_CREATE = " create table " + TABLE_NAME + " ("
		+ COLUMN_ID + " " + COLUMN_ID_TYPE + " ,"
		+ COLUMN_CLE_PRESTAT + " " + COLUMN_CLE_PRESTAT_TYPE + " ,"
		+ COLUMN_CODE_ACTES + " " + COLUMN_CODE_ACTES_TYPE + " ,"
		+ COLUMN_CLE_USAGER + " " + COLUMN_CLE_USAGER_TYPE + " ,"
		+ COLUMN_EST_PREVU + " " + COLUMN_EST_PREVU_TYPE + " ,"
		+ COLUMN_EST_REALISE + " " + COLUMN_EST_REALISE_TYPE + " ,"
		+ COLUMN_PERIODE_ACTES + " " + COLUMN_PERIODE_ACTES_TYPE + " ,"
		+ COLUMN_NOM_ACTES + " " + COLUMN_NOM_ACTES_TYPE + " ,"
		+ COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_USAGER_SERVEUR_TYPE + " ,"
		+ COLUMN_DATE + " " + COLUMN_DATE_TYPE + " );";
	
	private static final String INDEX_CLE_USAGER_ACTES_HISTORIQUES = "index_cle_usager_actes_historique";
	private static final String INDEX_CLE_CODE_ACTES_HISTORIQUES = "index_code_actes_historique";
	private static final String INDEX_CLE_PRESTAT_ACTES_HISTORIQUES = "index_cle_prestat_actes_historique";
	
	/**
	 * Passing 0 makes createIndex build all three indexes, including the clePrestat one.
	 */
	public static void onCreate(SQLiteDatabase database) {
		database.execSQL(DATABASE_ACTES_HISTORIQUES_CREATE);
		createIndex(database, 0);
	}

	/**
	 * Worked cases: oldVersion 20 creates the table and returns. oldVersion 30 drops and recreates
	 * it, and the ALTERs below then fail on columns that already exist; those failures are caught
	 * and logged. oldVersion 40 keeps its rows, adds idUsagerServeur, periode and nom, and gets
	 * the clePrestat index from createIndex.
	 */
	public static void onUpgrade(SQLiteDatabase vDb, int vOldVersion, int vNewVersion) {
		if(vOldVersion < VERSION_WHEN_CREATED) {
			onCreate(vDb);
			return;
		}
		
		if(vOldVersion < 34) {
            // Dropping the table deletes every stored history row. onCreate then rebuilds the
            // table and its indexes with the current columns.
            String vDropQuery = "DROP TABLE " + TABLE_NAME ;
            vDb.execSQL(vDropQuery);
            onCreate(vDb);
		}
		
		if(vOldVersion < 44) {
			try{ vDb.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_USAGER_SERVEUR_TYPE);
			} catch (Exception e){Log.e("etchetag", "actesHistoriques onUpgrade " + e.getMessage());}
		}
		
		// Each column has its own try, so a failure on periode still lets nom be added.
		if(vOldVersion < 50) {
			try{ vDb.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_PERIODE_ACTES + " " + COLUMN_PERIODE_ACTES_TYPE);
			} catch (Exception e){Log.e("etchetag", "actesHistoriques onUpgrade " + e.getMessage());}
			
			try{ vDb.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NOM_ACTES + " " + COLUMN_NOM_ACTES_TYPE);
			} catch (Exception e){Log.e("etchetag", "actesHistoriques onUpgrade " + e.getMessage());}
		}

		createIndex(vDb, vOldVersion);		
	}
	
	/**
	 * The user-key and act-code indexes are attempted on every call. Errors are logged and never
	 * thrown, so index creation cannot abort an upgrade.
	 */
	private static void createIndex(SQLiteDatabase database, int oldVersion) {
				
		try{
			String query = "create index if not exists " + INDEX_CLE_USAGER_ACTES_HISTORIQUES + " on " + TABLE_NAME + " (" + COLUMN_CLE_USAGER + ");"; 
			database.execSQL(query);
		} catch (SQLException e){
			Log.e("etchetag", "Can't create index " + INDEX_CLE_USAGER_ACTES_HISTORIQUES);
		}
		
		try{
			String query = "create index if not exists " + INDEX_CLE_CODE_ACTES_HISTORIQUES + " on " + TABLE_NAME + " (" + COLUMN_CODE_ACTES + ");"; 
			database.execSQL(query);
		} catch (SQLException e){
			Log.e("etchetag", "Can't create index " + INDEX_CLE_CODE_ACTES_HISTORIQUES);
		}
		
		// The clePrestat index is attempted from onCreate, which passes 0, and when upgrading
		// from version 34 or later; older upgrades reach it through onCreate.
		if (oldVersion == 0 || oldVersion >= 34){
			try{
				String query = "create index if not exists " + INDEX_CLE_PRESTAT_ACTES_HISTORIQUES + " on " + TABLE_NAME + " ( " + COLUMN_CLE_PRESTAT + " );"; 
				database.execSQL(query);
			} catch (SQLException e){
				Log.e("etchetag", "Can't create index " + INDEX_CLE_PRESTAT_ACTES_HISTORIQUES);
			}
		}
	}
}
