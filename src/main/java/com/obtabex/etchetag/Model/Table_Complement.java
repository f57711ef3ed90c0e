/*
 * Defines the complement table schema, creates it together with an index on typePlanning, and
 * migrates older databases to it. onCreate builds the create statement inline, logs rather than
 * throws if it fails, and then forces the index by passing version 0 to createIndex. onUpgrade
 * creates the whole table when the installed version predates 22; otherwise it adds each later
 * version's columns one ALTER at a time, each guarded so a failure is logged and the next step
 * still runs. Both paths end in createIndex, which acts only for versions before 25.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_Complement {


        /**
         * Used by the ALTER statements and the index; the create statement spells out the same
         * name as a literal.
         */
        public static final String TABLE_NAME = "complement";
        public static final int VERSION_WHEN_CREATED = 22;

        /**
         * Name and type pairs; several type strings carry extra spaces, which only add whitespace
         * to the generated SQL.
         */
        public static final String COLUMN_ID = "id", COLUMN_ID_TYPE = "integer primary key autoincrement";
        public static final String COLUMN_TYPE = "type", COLUMN_TYPE_TYPE = "integer ";
        public static final String COLUMN_TYPE_PLANNING = "typePlanning", COLUMN_TYPE_PLANNING_TYPE = "integer";
        public static final String COLUMN_LIBELLE = "libelle", COLUMN_LIBELLE_TYPE = "text ";
        public static final String COLUMN_MIN_VAL = "minVal", COLUMN_MIN_VAL_TYPE = "integer";
        public static final String COLUMN_MAX_VAL = "maxVal", COLUMN_MAX_VAL_TYPE = "integer";
        public static final String COLUMN_UNITE = "unite", COLUMN_UNITE_TYPE = "text";
        public static final String COLUMN_IN_TOTAL = "inTotal", COLUMN_IN_TOTAL_TYPE = "integer";
        public static final String COLUMN_EST_SUPPRIME = "estSupprime", COLUMN_EST_SUPRRIME_TYPE = "integer";
        public static final String COLUMN_CODE_ACTE = "codeActe", COLUMN_CODE_ACTE_TYPE = "text";
        /**
         * optUsager carries default 1 in its type, so both a fresh table and rows upgraded from
         * before version 23 read 1 when no value was written.
         */
        public static final String COLUMN_OPT_USAGER = "optUsager", COLUMN_OPT_USAGER_TYPE = "integer default 1";
        /**
         * optSignature's type has no default; only onCreate appends default 1, so rows present
         * when the version-23 ALTER adds the column read NULL until written.
         */
        public static final String COLUMN_OPT_SIGNATURE = "optSignature", COLUMN_OPT_SIGNATURE_TYPE = "integer";
        public static final String COLUMN_SUB_TYPE = "subType", COLUMN_SUB_TYPE_TYPE = " integer ";
        public static final String COLUMN_DUREE_MODIF = "dureeModif", COLUMN_DUREE_MODIF_TYPE = " integer ";
        public static final String COLUMN_CLE_PRESTAT = "clePrestat", COLUMN_CLE_PRESTAT_TYPE  = "integer";
        public static final String COLUMN_INTERDIRE_MODIF_PREVI = "interdireModifPrevi", COLUMN_INTERDIRE_MODIF_PREVI_TYPE ="integer";


        /**
         * Index on typePlanning, built by createIndex with IF NOT EXISTS so a repeated build does
         * nothing.
         */
        public static final String INDEX_TYPE_PLANNING = "index_complement_typeplanning";

        /**
         * All 16 columns in create-statement order; the upgrade blocks append optUsager through
         * interdireModifPrevi in this same order.
         */
        public static final String[] ALL_COLUMNS = {
        COLUMN_ID,
        COLUMN_TYPE,
        COLUMN_TYPE_PLANNING,
        COLUMN_LIBELLE,
        COLUMN_MIN_VAL,
        COLUMN_MAX_VAL,
        COLUMN_UNITE,
        COLUMN_IN_TOTAL,
        COLUMN_EST_SUPPRIME,
        COLUMN_CODE_ACTE,
        COLUMN_OPT_USAGER,
        COLUMN_OPT_SIGNATURE,
        COLUMN_SUB_TYPE,
        COLUMN_DUREE_MODIF,
        COLUMN_CLE_PRESTAT,
        COLUMN_INTERDIRE_MODIF_PREVI
};

        public static void onCreate(SQLiteDatabase vDatabase) {
            // à la création, optSignature prend la valeur 1 par défaut
            String TABLE_COMPLEMENT_CREATE = "create table complement (id " + COLUMN_ID_TYPE+ ", "+
                        COLUMN_TYPE + " " + COLUMN_TYPE_TYPE + ", "+
                        COLUMN_TYPE_PLANNING + " " + COLUMN_TYPE_PLANNING_TYPE + ", "+
                        COLUMN_LIBELLE + " " + COLUMN_LIBELLE_TYPE + ", "+
                        COLUMN_MIN_VAL + " " + COLUMN_MIN_VAL_TYPE + ", "+
                        COLUMN_MAX_VAL + " " + COLUMN_MAX_VAL_TYPE + ", "+
                        COLUMN_UNITE+ " " + COLUMN_UNITE_TYPE + ", "+
                        COLUMN_IN_TOTAL + " " + COLUMN_IN_TOTAL_TYPE + ", "+
                        COLUMN_EST_SUPPRIME + " " + COLUMN_EST_SUPRRIME_TYPE + ","+
                        COLUMN_CODE_ACTE + " " + COLUMN_CODE_ACTE_TYPE +", "+
                        COLUMN_OPT_USAGER + " " + COLUMN_OPT_USAGER_TYPE + ", "+
                        COLUMN_OPT_SIGNATURE + " " + COLUMN_OPT_SIGNATURE_TYPE + " default 1, "+
                        COLUMN_SUB_TYPE + " " + COLUMN_SUB_TYPE_TYPE + ", "+
                        COLUMN_DUREE_MODIF + " " + COLUMN_DUREE_MODIF_TYPE + ", "+
                        COLUMN_CLE_PRESTAT + " " + COLUMN_CLE_PRESTAT_TYPE + ", "+
                        COLUMN_INTERDIRE_MODIF_PREVI + " " + COLUMN_INTERDIRE_MODIF_PREVI_TYPE +
                        " );";
            // A failed create is logged and swallowed; createIndex still runs and logs its own
            // failure if the table is absent.
            try{
                vDatabase.execSQL(TABLE_COMPLEMENT_CREATE);
            }catch (SQLException e) {
                Log.e("etchetag", " can't create table complement");
            }
            // Passing 0 makes the version test in createIndex true, so a fresh table always gets
            // its index.
            createIndex(vDatabase, 0);
        }

        public static void onUpgrade(SQLiteDatabase vDb, int vOldVersion, int vNewVersion) {

            // Before version 22 the table does not exist; onCreate builds it with every column,
            // and the ALTER blocks in the else branch are skipped.
            if (vOldVersion < VERSION_WHEN_CREATED) {
                onCreate(vDb);
            }else {
                // Blocks run cumulatively: from version 24, for instance, the 26, 34 and 38 blocks
                // add subType, dureeModif, clePrestat and interdireModifPrevi, then createIndex
                // adds the index since 24 is below 25.
                if (vOldVersion < 23) {
                    String lQuery = "ALTER TABLE " + TABLE_NAME+" ADD COLUMN "
                            + COLUMN_OPT_USAGER +" " + COLUMN_OPT_USAGER_TYPE;
                    // Each ALTER has its own try, so a column that already exists is logged and
                    // the remaining columns are still added.
                    try{
                        vDb.execSQL(lQuery);
                    }catch (SQLException e) {
                        Log.e("etchetag", "Can't add column " + COLUMN_OPT_USAGER);
                    }

                    lQuery = "ALTER TABLE " + TABLE_NAME+" ADD COLUMN "
                            + COLUMN_OPT_SIGNATURE +" " + COLUMN_OPT_SIGNATURE_TYPE;
                    try{
                        vDb.execSQL(lQuery);
                    }catch (SQLException e) {
                        Log.e("etchetag", "Can't add column " + COLUMN_OPT_SIGNATURE);
                    }
                }
                if (vOldVersion < 26) {
                    String lQuery = "ALTER TABLE " + TABLE_NAME+" ADD COLUMN "
                            + COLUMN_SUB_TYPE +" " + COLUMN_SUB_TYPE_TYPE;
                    try{
                        vDb.execSQL(lQuery);
                    }catch (SQLException e) {
                        Log.e("etchetag", "Can't add column " + COLUMN_SUB_TYPE);
                    }

                    String lQurey2 = "ALTER TABLE " + TABLE_NAME +" ADD COLUMN "
                            + COLUMN_DUREE_MODIF + " " + COLUMN_DUREE_MODIF_TYPE;
                    try{
                        vDb.execSQL(lQurey2);
                    }catch (SQLException e) {
                        Log.e("etchtag", " Can't add column " + COLUMN_DUREE_MODIF);
                    }
                }

                if (vOldVersion < 34){
                    String lQuery = "ALTER TABLE " + TABLE_NAME+" ADD COLUMN "
                            + COLUMN_CLE_PRESTAT + " " + COLUMN_CLE_PRESTAT_TYPE;
                    try{
                        vDb.execSQL(lQuery);
                    }catch (SQLException e) {
                        Log.e("etchetag", TABLE_NAME + " Can't add column " + COLUMN_CLE_PRESTAT);
                    }

                }

                if (vOldVersion < 38){
                    String lQuery = "ALTER TABLE " + TABLE_NAME+" ADD COLUMN "
                            + COLUMN_INTERDIRE_MODIF_PREVI + " " + COLUMN_INTERDIRE_MODIF_PREVI_TYPE;
                    try{
                        vDb.execSQL(lQuery);
                    }catch (SQLException e) {
                        Log.e("etchetag", TABLE_NAME + " Can't add column " + COLUMN_INTERDIRE_MODIF_PREVI);
                    }

                }
            }
            // Runs after both branches; below version 22 onCreate has already made the index, and
            // IF NOT EXISTS makes this second call do nothing.
            createIndex(vDb, vOldVersion);
        }

        private static void createIndex(SQLiteDatabase db, int vOldVersion){
            // Only databases older than version 25 lack the index; from 25 on the statement is
            // skipped.
            if (vOldVersion < 25){
                try{
                    String lQuery = "CREATE INDEX  IF NOT EXISTS "+INDEX_TYPE_PLANNING+" ON "+TABLE_NAME+"("+COLUMN_TYPE_PLANNING+")";
                    db.execSQL(lQuery);
                }catch (SQLException e) {
                    Log.e("etchetag", " Can't create index "+INDEX_TYPE_PLANNING);
                }
            }
        }
    }
