/*
 * Defines the transmissionCiblee table and carries it through a long chain of schema upgrades.
 * onCreate builds the table from the column constants and then calls createIndex with version 0,
 * which builds all six indexes. onUpgrade runs its version checks in order, and each check whose
 * bound exceeds the stored version runs. A check that drops and recreates the table returns at
 * once, so later steps are skipped. Every stored version below 44 ends with the table made anew,
 * by onCreate alone below 5 or by a drop and recreate from 5 to 43.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_TransmissionCiblee {

    public static final String TABLE_NAME = "transmissionCiblee";

    public static final int VERSION_WHEN_CREATED = 5;

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

    public static final String COLUMN_ID_SERVER = "idServer";
    /**
     * Unique without not null: SQLite lets several rows hold NULL here, while two equal non-null
     * values conflict.
     */
    public static final String COLUMN_ID_SERVER_TYPE = "integer unique";

    public static final String COLUMN_CLE_USAGER = "cleUsager";
    public static final String COLUMN_CLE_USAGER_TYPE = "text";

    public static final String COLUMN_ID_USAGER_SERVEUR ="idUsagerServeur";
    /**
     * No ALTER adds this not-null column; earlier tables get it only when a drop and recreate runs
     * onCreate.
     */
    public static final String COLUMN_ID_USAGER_SERVEUR_TYPE  ="text not null";

    public static final String COLUMN_CLE_CIBLE = "cleCible";
    public static final String COLUMN_CLE_CIBLE_TYPE = "text not null";

    public static final String COLUMN_EST_CLOTURE = "estCloture";
    public static final String COLUMN_EST_CLOTURE_TYPE = "integer";

    public static final String COLUMN_EST_SUPPRIME = "estSupprime";
    public static final String COLUMN_EST_SUPPRIME_TYPE = "integer";

    public static final String COLUMN_DATE_CLOTURE = "dateCloture";
    public static final String COLUMN_DATE_CLOTURE_TYPE = "integer";

    public static final String COLUMN_CLOTURE_VU = "clotureVu";
    public static final String COLUMN_CLOTURE_VU_TYPE = "integer";

    public static final String COLUMN_NOM_CLOTURE = "nomSalarieCloture";
    public static final String COLUMN_NOM_CLOTURE_TYPE = "text";

    public static final String COLUMN_PRENOM_CLOTURE = "prenomSalariCloture";
    public static final String COLUMN_PRENOM_CLOTURE_TYPE = "text";

    public static final String COLUMN_ACTIVITE_ID_SERVER = "activiteIdServer";
    public static final String COLUMN_ACTIVITE_ID_SERVER_TYPE = "integer";


    /**
     * Lists all twelve columns in the same order as the create statement in onCreate.
     */
    public static String [] ALL_COLUMNS = {
            COLUMN_ID, COLUMN_ID_SERVER, COLUMN_CLE_USAGER, COLUMN_CLE_CIBLE,
            COLUMN_EST_CLOTURE, COLUMN_EST_SUPPRIME, COLUMN_DATE_CLOTURE,
            COLUMN_CLOTURE_VU, COLUMN_NOM_CLOTURE, COLUMN_PRENOM_CLOTURE,
            COLUMN_ACTIVITE_ID_SERVER,COLUMN_ID_USAGER_SERVEUR };

    public static void onCreate(SQLiteDatabase database) {

        // The statement is assembled on each call from the name and type constants, so changing a
        // _TYPE constant affects newly created tables but not ones already on disk.
        String TABLE_TRANSMISSION_CIBLEE_CREATE =
                "create table " + TABLE_NAME + "(" +
                        COLUMN_ID + " " + COLUMN_ID_TYPE +
                        ", " + COLUMN_ID_SERVER +" " + COLUMN_ID_SERVER_TYPE+
                        ", " + COLUMN_CLE_USAGER +" " + COLUMN_CLE_USAGER_TYPE+
                        ", " + COLUMN_CLE_CIBLE +" " + COLUMN_CLE_CIBLE_TYPE +
                        ", " + COLUMN_EST_CLOTURE +" " + COLUMN_EST_CLOTURE_TYPE+
                        ", " + COLUMN_EST_SUPPRIME +" " + COLUMN_EST_SUPPRIME_TYPE+
                        ", " + COLUMN_DATE_CLOTURE +" " + COLUMN_DATE_CLOTURE_TYPE+
                        ", " + COLUMN_CLOTURE_VU +" " + COLUMN_CLOTURE_VU_TYPE+
                        ", " + COLUMN_NOM_CLOTURE +" " + COLUMN_NOM_CLOTURE_TYPE+
                        ", " + COLUMN_PRENOM_CLOTURE +" " + COLUMN_PRENOM_CLOTURE_TYPE+
                        ", " + COLUMN_ACTIVITE_ID_SERVER +" " + COLUMN_ACTIVITE_ID_SERVER_TYPE+
                        ", " + COLUMN_ID_USAGER_SERVEUR +" " + COLUMN_ID_USAGER_SERVEUR_TYPE+
                        ");";

        database.execSQL(TABLE_TRANSMISSION_CIBLEE_CREATE);

        // Passing 0 makes every version check in createIndex true, so all indexes are built for a
        // new table.
        createIndex(database, 0);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Uses the literal 5, the same value as VERSION_WHEN_CREATED.
        if (oldVersion<5){
            onCreate(db);
            return;
        }

        if (oldVersion < 27){
            // These four adds have no try, so an SQLException here propagates out of onUpgrade
            // instead of being logged.
            db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_DATE_CLOTURE+" "+COLUMN_DATE_CLOTURE_TYPE);
            db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_CLOTURE_VU+" "+COLUMN_CLOTURE_VU_TYPE);
            db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_NOM_CLOTURE+" "+COLUMN_NOM_CLOTURE_TYPE);
            db.execSQL("ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_PRENOM_CLOTURE+" "+COLUMN_PRENOM_CLOTURE_TYPE);

            // Sets clotureVu to 1 on every existing row, closed or not.
            db.execSQL("update "+TABLE_NAME+" set "+COLUMN_CLOTURE_VU+" = 1 ;");
        }

        if (oldVersion< 31){
            // Marks as seen only rows whose estCloture is 1; an error is logged at verbose level
            // and the upgrade continues.
            String setAllCloesedTcRead = "update transmissionCiblee set clotureVu = 1 where estCloture = 1 ";
            try{
                db.execSQL(setAllCloesedTcRead);
            }catch (SQLException e ){
                Log.v("etchetag", " Set all closed tc read error "+e) ;
            }
        }
        
        // Example: oldVersion 20 runs the column adds and both updates, then is dropped and
        // recreated here, so the rows those steps touched are discarded and the method returns
        // before any later check.
        if (oldVersion< 34){
            // drop table
            String dropTable = "DROP TABLE "+TABLE_NAME;
            db.execSQL(dropTable);

            // then recreate the table so id_server will be index and unique
            onCreate(db);
            // Returning skips the later adds and createIndex, which onCreate has already covered.
            return;
        }
        
        if (oldVersion< 38){
            try{
                // Uses a literal integer type, which equals COLUMN_ACTIVITE_ID_SERVER_TYPE.
                String addColumnActiviteId = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_ACTIVITE_ID_SERVER+" integer";
                db.execSQL(addColumnActiviteId);
            }catch (SQLException e){
                Log.e("etchetag", " Can't add column "+COLUMN_ACTIVITE_ID_SERVER);
            }
        }

        // Versions 34 to 43 reach this point, after the activiteIdServer add for those below 38,
        // and the table is then dropped and rebuilt with all twelve columns.
        if (oldVersion< 44){
            // drop table
            String dropTable = "DROP TABLE "+TABLE_NAME;
            db.execSQL(dropTable);

            // then recreate the table
            onCreate(db);

            return;
        }

        createIndex(db, oldVersion);

    }
    // Key pour sqlite
    private static final String INDEX_CLE_USAGER = "index_"+TABLE_NAME+"_cleUsager";
    /**
     * This name and the one above concatenate TABLE_NAME, giving
     * index_transmissionCiblee_idUsagerServer and index_transmissionCiblee_cleUsager; as constant
     * expressions they are usable by methods declared earlier in the class.
     */
    private static final String INDEX_ID_USAGER = "index_"+TABLE_NAME+"_idUsagerServer";
    private static final String INDEX_ID_SERVER = "index_tc_id_server";
    private static final String INDEX_CLOTURE_VU = "index_tc_clotureVu";
    private static final String INDEX_EST_CLOTURE = "index_tc_cloture";
    private static final String INDEX_ACTIVITE_ID_SERVER = "index_tc_activite_id_server";

    private static void createIndex(SQLiteDatabase db, int oldVersion){
        // The checks are independent rather than cumulative: oldVersion 0 runs all five blocks,
        // while oldVersion 36 runs only the blocks for 37, 38 and 44.
        if (oldVersion < 25) {
            String lQuery = "CREATE INDEX IF NOT EXISTS "+INDEX_CLE_USAGER +
                    " ON "+ TABLE_NAME +"(" +COLUMN_CLE_USAGER +")";
            try {
                db.execSQL(lQuery);
            }catch (SQLException e){
                Log.e("etchetag", " Can't create index "+INDEX_CLE_USAGER);
            }
        }
        
        // The unique constraint on idServer already gives SQLite an automatic index; this adds a
        // separately named one.
        if (oldVersion< 34){
            try{
                String lQuery = "CREATE INDEX IF NOT EXISTS "+INDEX_ID_SERVER +
                        " ON "+ TABLE_NAME +"(" +COLUMN_ID_SERVER +")";
                db.execSQL(lQuery);
            }catch (SQLException e){
                Log.e("etchetag", "Can't create index "+INDEX_ID_SERVER);
            }
        }


        // Requests the cleUsager index again under the same name; when the block for 25 has
        // already built it, IF NOT EXISTS makes this a no-op.
        if (oldVersion< 37){
            try{
                String lQuery = "CREATE INDEX IF NOT EXISTS "+INDEX_CLE_USAGER +
                        " ON "+ TABLE_NAME +"(" +COLUMN_CLE_USAGER +")";
                db.execSQL(lQuery);
            }catch (SQLException e){
                Log.e("etchetag", "Can't create index "+ INDEX_CLE_USAGER);
            }


            // Each index sits in its own try, so one failure is logged and the remaining indexes
            // are still tried.
            try{
                String lQuery = "CREATE INDEX IF NOT EXISTS "+INDEX_CLOTURE_VU +
                        " ON "+ TABLE_NAME +"(" +COLUMN_CLOTURE_VU +")";
                db.execSQL(lQuery);
            }catch (SQLException e){
                Log.e("etchetag", "Can't create index "+INDEX_CLOTURE_VU);
            }


            try{
                String lQuery = "CREATE INDEX IF NOT EXISTS "+INDEX_EST_CLOTURE +
                        " ON " +TABLE_NAME +" ("+COLUMN_EST_CLOTURE+")";
                db.execSQL(lQuery);
            }catch (SQLException e){
                Log.e("etchetag", "Can't create index "+INDEX_EST_CLOTURE);
            }
        }

        if (oldVersion< 38){
            try{
                String lQuery = "CREATE INDEX IF NOT EXISTS "+INDEX_ACTIVITE_ID_SERVER +
                        " ON " +TABLE_NAME +" ("+COLUMN_ACTIVITE_ID_SERVER+")";
                db.execSQL(lQuery);
            }catch (SQLException e){
                Log.e("etchetag", "Can't create index "+INDEX_ACTIVITE_ID_SERVER);
            }
        }
        
        if (oldVersion< 44){
            try{
                String lQuery = "CREATE INDEX IF NOT EXISTS "+INDEX_ID_USAGER +
                        " ON " +TABLE_NAME +" ("+COLUMN_ID_USAGER_SERVEUR+")";
                db.execSQL(lQuery);
            }catch (SQLException e){
                Log.e("etchetag", "Can't create index "+INDEX_ID_USAGER);
            }
        }
    }
}
