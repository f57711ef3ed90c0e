/*
 * Describes the SQLite table of aid natures and creates or rebuilds it for the database helper.
 * Each row has an optional cleNature key, a server activity id and a soft-delete flag estSupprime
 * that defaults to 0. onCreate runs the CREATE text and then builds two indexes, one on cleNature
 * and one on idActiviteServer. onUpgrade drops and recreates the table for any device below
 * version 41, so rows stored before that version are lost and must be loaded again.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_FicheMissionNatureAide {
    public static final String TABLE_NAME = "fiche_mission_nature_aide";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_CLE_NATURE = "cleNature";
    public static final String COLUMN_CLE_NATURE_TYPE = "integer ";
    public static final String COLUMN_NATURE = "Nature";
    public static final String COLUMN_NATURE_TYPE = "text not null";
    public static final String COLUMN_EST_SUPPRIME = "estSupprime";
    public static final String COLUMN_EST_SUPPRIME_TYPE = "integer default 0";
    public static final String COLUMN_COMMENTAIRE = "Commentaire";
    public static final String COLUMN_COMMENTAIRE_TYPE = "text";
    public static final String COLUMN_ACTIVITE = "idActiviteServer";
    public static final String COLUMN_ACTIVITE_TYPE = "integer";
    public static final int VERSION_WHEN_CREATED = 15;
    public static final int VERSION_WHEN_RECREATED = 41;
    public static final String INDEX_CLE_NATURE = "index_fiche_mission_nature_aide_cle_nature";
    public static final String INDEX_ACTIVITE = "index_fiche_mission_nature_aide_activete";

    /**
     * The projection order differs from the CREATE order: idActiviteServer sits third here, so
     * cursors built from this projection must be read in this order, not the table's.
     */
    public static final String[] ALL_COLUMNS = {COLUMN_ID, COLUMN_CLE_NATURE, COLUMN_ACTIVITE, COLUMN_NATURE, COLUMN_COMMENTAIRE,COLUMN_EST_SUPPRIME};

    static String DATABASE_FICHE_MISSION_NATURE_AIDE_CREATE =
            "create table " + TABLE_NAME + "("
                    +COLUMN_ID +" "+ COLUMN_ID_TYPE+", "
                    +COLUMN_CLE_NATURE+" "+COLUMN_CLE_NATURE_TYPE+", "
                    +COLUMN_NATURE+" "+COLUMN_NATURE_TYPE+", "
                    +COLUMN_EST_SUPPRIME+" "+COLUMN_EST_SUPPRIME_TYPE+", "
                    +COLUMN_COMMENTAIRE+" "+COLUMN_COMMENTAIRE_TYPE+", "
                    +COLUMN_ACTIVITE+" "+COLUMN_ACTIVITE_TYPE
                    +");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_FICHE_MISSION_NATURE_AIDE_CREATE);
        createIndex(database, 0);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A device at version 30 takes this branch: the drop removes the old table and its
        // indexes, then onCreate builds the new layout with both indexes.
        if(oldVersion < VERSION_WHEN_RECREATED){
            // the table does not exist yet when upgrading from before VERSION_WHEN_CREATED
            String lQuery = "DROP TABLE IF EXISTS "+TABLE_NAME;
            db.execSQL(lQuery);
            onCreate(db);
        }
        else{
            createIndex(db, oldVersion);
        }
    }


    private static void createIndex(SQLiteDatabase db, int oldVersion) {
        if(oldVersion < VERSION_WHEN_RECREATED){
            // Each index has its own try block, so failing to build the first does not stop the
            // second.
            try
            {
                String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_CLE_NATURE + " ON " + TABLE_NAME + "(" + COLUMN_CLE_NATURE + ")";
                db.execSQL(lQuery);
            }
            catch(SQLException e)
            {
                // The error is logged and swallowed; the table stays usable, and only lookups on
                // cleNature lose the index.
                Log.e("etchetag", " Can't create index " + INDEX_CLE_NATURE);
            }

            try
            {
                String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_ACTIVITE + " ON " + TABLE_NAME + "(" + COLUMN_ACTIVITE + ")";
                db.execSQL(lQuery);
            }
            catch(SQLException e)
            {
                Log.e("etchetag", " Can't create index " + INDEX_ACTIVITE);
            }
        }
    }
}
