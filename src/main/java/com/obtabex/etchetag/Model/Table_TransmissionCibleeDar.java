/*
 * Describes the transmissionCibleeDar SQLite table as pairs of column-name and column-type
 * constants, and provides static create and upgrade hooks for it. onCreate joins each name with
 * its type into one CREATE TABLE statement, runs it, then builds the table's four indexes through
 * createIndex. onUpgrade picks one path from the stored version: create the table, drop and
 * rebuild it, or pass the old version to createIndex. ALL_COLUMNS lists every column for use as a
 * query projection.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_TransmissionCibleeDar {
    public static final String TABLE_NAME = "transmissionCibleeDar";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_SERVER = "idServer";
    public static final String COLUMN_ID_TC = "idTc";
    public static final String COLUMN_ID_TC_SERVER = "idTcServer";
    public static final String COLUMN_TYPE_TRANS = "typeTrans";
    public static final String COLUMN_CLE_SALARIE = "cleSalarie";
    public static final String COLUMN_NOM_SALARIE = "nom";
    public static final String COLUMN_PRENOM_SALARIE = "prenom";
    public static final String COLUMN_ID_SALARIE_SERVEUR = "idSalarieServeur";
    public static final String COLUMN_SIGNATURE_PATH = "signaturePath";
    public static final String COLUMN_DATE_DAR = "dateDAR";
    public static final String COLUMN_INFO = "info";
    public static final String COLUMN_EST_SUPPRIME = "estSupprime";
    public static final String COLUMN_EST_NOUVEAU = "estNouveau";

    /**
     * Each *_TYPE string is appended after its column name and a space in onCreate, so it carries
     * the SQL type plus any constraint, for example producing "id integer primary key
     * autoincrement".
     */
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    /**
     * The unique constraint makes an insert fail when its idServer value is already present;
     * SQLite still allows several rows with a null idServer.
     */
    public static final String COLUMN_ID_SERVER_TYPE = "integer unique";
    public static final String COLUMN_ID_TC_TYPE = "integer ";
    public static final String COLUMN_ID_TC_SERVER_TYPE = "integer";
    public static final String COLUMN_NOM_SALARIE_TYPE = "text";
    public static final String COLUMN_PRENOM_SALARIE_TYPE = "text";
    public static final String COLUMN_ID_SALARIE_SERVEUR_TYPE = "integer";
    public static final String COLUMN_TYPE_TRANS_TYPE = "text not null";
    public static final String COLUMN_CLE_SALARIE_TYPE = "text";
    public static final String COLUMN_DATE_DAR_TYPE = "integer not null";
    public static final String COLUMN_INFO_TYPE = "text not null";
    public static final String COLUMN_EST_SUPPRIME_TYPE = "integer";
    public static final String COLUMN_EST_NOUVEAU_TYPE = "integer default 1";
    public static final String COLUMN_SIGNATURE_PATH_TYPE = "text";

    /**
     * Matches the first threshold in onUpgrade: a database whose stored version is below 5 gets
     * this table created rather than rebuilt.
     */
    public static final int VERSION_WHEN_CREATED = 5;

    private static final String INDEX_ID_SERVER = "index_dar_id_server";
    private static final String INDEX_ID_TC_SERVER = "index_dar_id_tc_server";
    private static final String INDEX_IDTC = "index_dar_idTc";
    private static final String INDEX_EST_NOUSVEAU = "index_dar_estNouveau";

    /**
     * Same order as the columns in the CREATE statement, so when this array is the projection,
     * cursor index i is the column ALL_COLUMNS[i].
     */
    public static String[] ALL_COLUMNS = new String[]{
            COLUMN_ID, COLUMN_ID_SERVER, COLUMN_ID_TC, COLUMN_ID_TC_SERVER, COLUMN_TYPE_TRANS,
            COLUMN_CLE_SALARIE, COLUMN_DATE_DAR, COLUMN_INFO, COLUMN_EST_SUPPRIME,
            COLUMN_EST_NOUVEAU, COLUMN_NOM_SALARIE, COLUMN_PRENOM_SALARIE, COLUMN_SIGNATURE_PATH,
            COLUMN_ID_SALARIE_SERVEUR
    };


    public static void onCreate(SQLiteDatabase database) {
        String TABLE_TRANSMISSION_CIBLEE_DAR_CREATE = "create table "
                + TABLE_NAME + "("
                + COLUMN_ID + " " + COLUMN_ID_TYPE + ", "
                + COLUMN_ID_SERVER + " " + COLUMN_ID_SERVER_TYPE + ", "
                + COLUMN_ID_TC + " " + COLUMN_ID_TC_TYPE + ", "
                + COLUMN_ID_TC_SERVER + " " + COLUMN_ID_TC_SERVER_TYPE + ", "
                + COLUMN_TYPE_TRANS + " " + COLUMN_TYPE_TRANS_TYPE + ", "
                + COLUMN_CLE_SALARIE + " " + COLUMN_CLE_SALARIE_TYPE + ", "
                + COLUMN_DATE_DAR + " " + COLUMN_DATE_DAR_TYPE + ", "
                + COLUMN_INFO + " " + COLUMN_INFO_TYPE + ", "
                + COLUMN_EST_SUPPRIME + " " + COLUMN_EST_SUPPRIME_TYPE + ", "
                + COLUMN_EST_NOUVEAU + " " + COLUMN_EST_NOUVEAU_TYPE + ", "
                + COLUMN_NOM_SALARIE + " " + COLUMN_NOM_SALARIE_TYPE + ", "
                + COLUMN_PRENOM_SALARIE + " " + COLUMN_PRENOM_SALARIE_TYPE + ", "
                + COLUMN_SIGNATURE_PATH + " " + COLUMN_SIGNATURE_PATH_TYPE + ","
                + COLUMN_ID_SALARIE_SERVEUR + " " + COLUMN_ID_SALARIE_SERVEUR_TYPE + ");";
        database.execSQL(TABLE_TRANSMISSION_CIBLEE_DAR_CREATE);
        // Passing 0 makes both version tests in createIndex true, so a new table gets all four
        // indexes.
        createIndex(database, 0);
    }


    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 5) {
            onCreate(db);
            return;
        }

        // A stored version from 5 to 33 drops and recreates the table, losing its rows; oldVersion
        // 20 fails the first test, passes this one and returns right after onCreate, so no later
        // branch runs against the new table.
        if (oldVersion < 34) {
            // DROP TABLE without IF EXISTS throws SQLException when the table is absent, and
            // nothing in this method catches it.
            db.execSQL("DROP TABLE "+TABLE_NAME);
            onCreate(db);
            return;
        }

        // Versions 34 to 43 take the same drop-and-recreate path, so their rows are discarded and
        // the table and indexes are rebuilt from the current schema.
        if (oldVersion < 44) {
            String lQuery = "DROP TABLE "+TABLE_NAME;
            db.execSQL(lQuery);
            onCreate(db);
            return;
        }
        createIndex(db,oldVersion);
    }

    /**
     * Adds the indexes introduced after oldVersion: below 34 the idServer and idTcServer indexes,
     * below 37 the idTc and estNouveau ones, so version 35, for example, gets only the last two.
     * Each statement has its own try, so one failure, logged only at verbose level, does not stop
     * the others, and IF NOT EXISTS makes repeating an index harmless.
     */
    private static void createIndex(SQLiteDatabase db,int oldVersion){
        if (oldVersion < 34) {
            try {
                String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_ID_SERVER + " ON " + TABLE_NAME + "(" + COLUMN_ID_SERVER + ")";
                db.execSQL(lQuery);
            } catch (SQLException exception) {
                Log.v("etchetag", " Can't create index " + INDEX_ID_SERVER);
            }


            try {
                String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_ID_TC_SERVER + " ON " + TABLE_NAME + "(" + COLUMN_ID_TC_SERVER + ")";
                db.execSQL(lQuery);
            } catch (SQLException exception) {
                Log.v("etchetag", " Can't create index " + INDEX_ID_TC_SERVER);
            }
        }

        if (oldVersion < 37) {
            try {
                String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_IDTC + " ON " + TABLE_NAME + "(" + COLUMN_ID_TC + ")";
                db.execSQL(lQuery);
            } catch (SQLException exception) {
                Log.v("etchetag", " Can't create index " + INDEX_IDTC);
            }


            try {
                String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_EST_NOUSVEAU + " ON " + TABLE_NAME + "(" + COLUMN_EST_NOUVEAU + ")";
                db.execSQL(lQuery);
            } catch (SQLException exception) {
                Log.v("etchetag", " Can't create index " + INDEX_EST_NOUSVEAU);
            }
        }
    }

}
