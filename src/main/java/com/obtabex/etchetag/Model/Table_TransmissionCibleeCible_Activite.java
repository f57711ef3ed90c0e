/*
 * Defines the transmissionCibleeCible_Activite table, which pairs an idCibleServer text value with
 * an idActiviteServer integer under an autoincrement id, together with two lookup indexes.
 * onCreate builds the table and then calls createIndex with 0. onUpgrade creates everything for
 * databases older than 34 and otherwise passes the old version to createIndex, which acts only
 * below 37.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_TransmissionCibleeCible_Activite {

    public static final int VERSION_WHEN_CREATED = 34;

    public static final String TABLE_NAME = "transmissionCibleeCible_Activite";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

    /**
     * The constant is named for cleCible, but the column it names is idCibleServer, which is the
     * name that appears in SQL.
     */
    public static final String COLUMN_CLE_CIBLE = "idCibleServer";
    public static final String COLUMN_CLE_CIBLE_TYPE = "text not null";

    public static final String COLUMN_ID_ACTIVITE_SERVER = "idActiviteServer";
    public static final String COLUMN_ID_ACTIVITE_SERVER_TYPE = "integer not null";

    public static final String[] ALL_COLUMNS = {
            COLUMN_ID, COLUMN_CLE_CIBLE, COLUMN_ID_ACTIVITE_SERVER
    };

    private static final String TABLE_TC_CIBLE_ACTIVITE_CREATE =
            "CREATE TABLE "+TABLE_NAME+"("+
                    COLUMN_ID+" "+COLUMN_ID_TYPE+", "+
                    COLUMN_CLE_CIBLE+" "+COLUMN_CLE_CIBLE_TYPE+", "+
                    COLUMN_ID_ACTIVITE_SERVER+" "+COLUMN_ID_ACTIVITE_SERVER_TYPE+
                    " ); ";

    private static final String INDEX_ID_ACTIVITE_SERVER = "index_tcca_idActiviteServer";
    private static final String INDEX_ID_CIBLE_SERVER = "index_tcca_idCibleServer";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_TC_CIBLE_ACTIVITE_CREATE);

        createIndex(database, 0);
    }

    private static void createIndex(SQLiteDatabase database, int oldVersion){
        // Example: oldVersion 35 builds both indexes, 37 or later builds none, and onCreate's 0
        // builds both; each index has its own try, so one failure does not block the other.
        if (oldVersion< 37){
            try{
                String lQuery = "CREATE INDEX IF NOT EXISTS "+INDEX_ID_ACTIVITE_SERVER+
                        " ON "+TABLE_NAME+" ("+COLUMN_ID_ACTIVITE_SERVER+")";
                database.execSQL(lQuery);
            }catch (SQLException e){
                Log.e("etchetag", "Can't create index "+INDEX_ID_ACTIVITE_SERVER);
            }
            try{
                String lQuery = "CREATE INDEX IF NOT EXISTS "+INDEX_ID_CIBLE_SERVER+
                        " ON "+TABLE_NAME+" ("+COLUMN_CLE_CIBLE+")";
                database.execSQL(lQuery);
            }catch (SQLException e){
                Log.e("etchetag", "Can't create index "+INDEX_ID_CIBLE_SERVER);
            }
        }
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < VERSION_WHEN_CREATED){
            onCreate(db);
            // Returning avoids calling createIndex a second time, since onCreate has already built
            // the indexes.
            return;
        }

        createIndex(db, oldVersion);

    }
}
