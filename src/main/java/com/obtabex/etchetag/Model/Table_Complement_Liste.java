/*
 * Defines the complementListe table, creates it with an index on complementId, and upgrades older
 * schemas to the current column set. onUpgrade creates the table outright before version 22,
 * otherwise adds clePrestat before version 34, and in both cases ends with createIndex, which
 * builds the index only for versions below 25.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

public class Table_Complement_Liste {


        public static final String TABLE_NAME = "complementListe";
        public static final int VERSION_WHEN_CREATED = 22;

        public static final String COLUMN_ID = "id", COLUMN_ID_TYPE = "integer primary key autoincrement";
        public static final String COLUMN_LIBELLE = "libelle", COLUMN_LIBELLE_TYPE = "text";
        public static final String COLUMN_EST_SUPPRIME = "estSupprime", COLUMN_EST_SUPPRIME_TYPE = "integer";
        public static final String COLUMN_COMPLEMENT_ID = "complementId", COLUMN_COMPLEMENT_ID_TYPE = "integer";
        public static final String COLUMN_CODE_ACTE = "codeActe", COLUMN_CODE_ACTE_TYPE = "text";
        public static final String COLUMN_CLE_PRESTAT = "clePrestat", COLUMN_CLE_PRESTAT_TYPE  = "integer";

        public static final String INDEX_COMPLEMENT_ID = "index_complementliste_complementid";

        /**
         * Six columns in the same order as the create statement.
         */
        public static final String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_LIBELLE,
            COLUMN_EST_SUPPRIME,
            COLUMN_COMPLEMENT_ID,
            COLUMN_CODE_ACTE,
            COLUMN_CLE_PRESTAT
        };

        public static void onCreate(SQLiteDatabase vDatabase) {
            // Built at call time from the name and type constants; the catch below takes
            // SQLiteException, the SQLite-specific subclass of the SQLException caught in the
            // upgrade.
            String TABLE_COMLEMENT_LISTE_CREATE = "create table "+ TABLE_NAME+ " ("+
                    COLUMN_ID+ " " +COLUMN_ID_TYPE + " , "+
                    COLUMN_LIBELLE + " " +COLUMN_LIBELLE_TYPE + " , "+
                    COLUMN_EST_SUPPRIME+ " " +COLUMN_EST_SUPPRIME_TYPE +" , "+
                    COLUMN_COMPLEMENT_ID +"  " +COLUMN_COMPLEMENT_ID_TYPE+ " , "+
                    COLUMN_CODE_ACTE+" " + COLUMN_CODE_ACTE_TYPE + ", "+
                    COLUMN_CLE_PRESTAT+" " + COLUMN_CLE_PRESTAT_TYPE +
                    " );";
            try{
                vDatabase.execSQL(TABLE_COMLEMENT_LISTE_CREATE);
            }catch (SQLiteException e) {
                Log.e("etchetag", "can't create table complementListe");
            }
            // Version 0 passes the below-25 test, so a new table always gets its index.
            createIndex(vDatabase, 0);
        }

        public static void onUpgrade(SQLiteDatabase vDb, int vOldVersion, int vNewVersion) {

            if (vOldVersion < VERSION_WHEN_CREATED) {
                onCreate(vDb);
            }else {
                if (vOldVersion < 34) {
                    // clePrestat has no default, so rows present before version 34 read NULL in
                    // it.
                    String lQuery = "ALTER TABLE " + TABLE_NAME+" ADD COLUMN "
                            + COLUMN_CLE_PRESTAT + " " +COLUMN_CLE_PRESTAT_TYPE;
                    try{
                        vDb.execSQL(lQuery);
                    }catch (SQLException e) {
                        Log.e("etchetag", TABLE_NAME + " Can't add column " + COLUMN_CLE_PRESTAT);
                    }
                }
            }
            // From version 22 to 24 this adds the missing index; for older versions onCreate
            // already made it and IF NOT EXISTS turns this into a no-op.
            createIndex(vDb, vOldVersion);
        }

        private static void createIndex(SQLiteDatabase vDb, int vOldVersion){
            if (vOldVersion< 25){
                try {
                    String lQuery = "CREATE INDEX  IF NOT EXISTS " + INDEX_COMPLEMENT_ID + " ON " + TABLE_NAME + "(" + COLUMN_COMPLEMENT_ID + ")";
                    vDb.execSQL(lQuery);
                } catch (SQLException e) {
                    Log.e("etchetag", " Can't create index " + INDEX_COMPLEMENT_ID);
                }
            }
        }
    }
