/*
 * Defines the tachesHistoriques table and keeps it current across database versions. onCreate runs
 * the create statement and then adds two lookup indexes, on cleUsager and on cleTache. onUpgrade
 * either builds the table from scratch for versions before 41, or adds the idUsagerServeur column
 * for versions 41 to 43, and then makes sure both indexes exist. ALL_COLUMNS lists the same seven
 * column names that the create statement declares.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_TachesHistoriques {
    public static final String TABLE_NAME = "tachesHistoriques";

    public static final int VERSION_WHEN_CREATED = 41;

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

    public static final String COLUMN_CLE_TACHES = "cleTache";
    public static final String COLUMN_CLE_TACHES_TYPE = "text not null";

    public static final String COLUMN_CLE_USAGER = "cleUsager";
    public static final String COLUMN_CLE_USAGER_TYPE = "text not null";

    public static final String COLUMN_EST_REALISE = "estRealise";
    public static final String COLUMN_EST_REALISE_TYPE = "integer";

    public static final String COLUMN_EST_PREVU = "estPrevu";
    public static final String COLUMN_EST_PREVU_TYPE = " integer default 0 ";

    public static final String COLUMN_ID_USAGER_SERVEUR = "idUsagerServeur";
    public static final String COLUMN_ID_USAGER_SERVEUR_TYPE = "integer";

    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DATE_TYPE = "interger";

    public static final String[] ALL_COLUMNS = {
            COLUMN_ID, COLUMN_CLE_TACHES, COLUMN_CLE_USAGER, COLUMN_DATE, COLUMN_EST_REALISE, COLUMN_EST_PREVU, COLUMN_ID_USAGER_SERVEUR
    };

    /**
     * The names and types here are written out literally instead of being built from the constants
     * above, so renaming a column or changing a type means editing both places.
     */
    public static final String DATABASE_TACHES_HISTORIQUES_CREATE =
                        " create table "+TABLE_NAME+
                        " (id integer primary key autoincrement "+
                        ",cleTache text not null "+
                        ",cleUsager text not null "+
                        ",estRealise integer "+
                        ",estPrevu  integer default 0  "+
                        ",idUsagerServeur integer "+
                        ",date interger "+
                        ");";


    private static final String INDEX_CLE_USAGER_TACHES_HISTORIQUES = "index_cle_usager_taches_historique";
    private static final String INDEX_CLE_CODE_TACHES_HISTORIQUES = "index_code_taches_historique";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_TACHES_HISTORIQUES_CREATE);
        createIndex(database, 0);
    }

    public static void onUpgrade(SQLiteDatabase vDb, int vOldVersion, int vNewVersion) {
        if (vOldVersion < VERSION_WHEN_CREATED) {
            onCreate(vDb);
            // A table made by onCreate already has idUsagerServeur, so returning here skips a
            // column add that would otherwise try to add it a second time.
            return;
        }

        // Example: oldVersion 42 adds the column and then reaches createIndex; oldVersion 45 skips
        // the add and only ensures the indexes.
        if (vOldVersion < 44) {

            String lQuery = "ALTER TABLE "+TABLE_NAME+ " ADD COLUMN "+
                    COLUMN_ID_USAGER_SERVEUR+" "+
                    COLUMN_ID_USAGER_SERVEUR_TYPE;

            try{
                vDb.execSQL(lQuery);
            }catch (SQLException e){
                Log.e("etchetag", TABLE_NAME+" Can't add column "+COLUMN_ID_USAGER_SERVEUR);
            }
        }


        createIndex(vDb, vOldVersion);
    }

    private static void createIndex(SQLiteDatabase database, int oldVersion){
        // Both indexes are requested on every call whatever oldVersion is; IF NOT EXISTS turns a
        // repeat into a no-op, and each statement has its own try so one failure does not stop the
        // other.
        try{
            String lQuery = "create index if not exists " + INDEX_CLE_USAGER_TACHES_HISTORIQUES
                    + " on " +TABLE_NAME + " (cleUsager);";
            database.execSQL(lQuery);
        }catch (SQLException e){
            Log.e("etchetag", "Can't create index " + INDEX_CLE_USAGER_TACHES_HISTORIQUES);
        }

        try{
            String lQuery = "create index if not exists " + INDEX_CLE_CODE_TACHES_HISTORIQUES
                    + " on " + TABLE_NAME + " (cleTache);";
            database.execSQL(lQuery);
        }catch (SQLException e){
            Log.e("etchetag", "Can't create index " + INDEX_CLE_CODE_TACHES_HISTORIQUES);
        }
    }
}
