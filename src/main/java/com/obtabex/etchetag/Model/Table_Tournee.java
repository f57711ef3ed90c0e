/*
 * Defines the tournee table, whose rows carry unique cleTournee and idServer keys plus further
 * integer and text fields, and migrates it across database versions. onCreate builds the table
 * with every column in ALL_COLUMNS and then the cleTournee index. onUpgrade creates the table
 * outright for versions before 8. Otherwise it adds the columns tied to versions 40 and 44 when
 * the stored version is older, then passes the old version to createIndex, which builds the index
 * only for versions before 25.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_Tournee {
    public static final String TABLE_NAME = "tournee";

    public static final int VERSION_WHEN_CREATED = 8;

    public static final String COLUMN_ID_SERVER = "idServer";
    /**
     * Both idServer and cleTournee are unique and not null, and the table declares no explicit
     * primary key.
     */
    public static final String COLUMN_ID_SERVER_TYPE = "int unique not null";

    public static final String COLUMN_CLE_TOURNEE = "cleTournee";
    public static final String COLUMN_CLE_TOURNEE_TYPE = "int unique not null";

    public static final String COLUMN_CLE_SALARIE = "cleSalarie";
    public static final String COLUMN_CLE_SALARIE_TYPE = "int";

    public static final String COLUMN_ID_SALARIE_SERVEUR = "idSalarieServeur";
    public static final String COLUMN_ID_SALARIE_SERVEUR_TYPE = "int";

    public static final String COLUMN_TYPE_TOURNEE = "typeTournee";
    public static final String COLUMN_TYPE_TOURNEE_TYPE = "int";

    public static final String COLUMN_EST_SUPPRIME = "estSupprime";
    public static final String COLUMN_EST_SUPPRIME_TYPE = "int";

    public static final String COLUMN_CODE = "code";
    public static final String COLUMN_CODE_TYPE = "text";

    public static final String COLUMN_COULEUR = "couleur";
    public static final String COLUMN_COULEUR_TYPE = "text";

    public static final String COLUMN_LIBELLE = "libelle";
    public static final String COLUMN_LIBELLE_TYPE = "text";

    public static final String COLUMN_DATE_DEBUT_TOURNEE  = "dateDebut";
    public static final String COLUMN_DATE_DEBUT_TOURNEE_TYPE  = "text";

    public static final String COLUMN_CODE_SERVICE  = "codeService";
    public static final String COLUMN_CODE_SERVICE_TYPE  = "text";

    public static final String COLUMN_DATE_FIN_TOURNEE  = "dateFin";
    public static final String COLUMN_DATE_FIN_TOURNEE_TYPE  = "text";

    public static final String COLUMN_DEBUT_THEORIQUE  = "debutTheorique";
    public static final String COLUMN_DEBUT_THEORIQUE_TYPE  = "int";

    public static final String COLUMN_DUREE_THEORIQUE  = "dureeTheorique";
    public static final String COLUMN_DUREE_THEORIQUE_TYPE  = "text";

    public static final String [] ALL_COLUMNS = {
            COLUMN_CLE_TOURNEE, COLUMN_CLE_SALARIE, COLUMN_CODE, COLUMN_LIBELLE,
            COLUMN_DEBUT_THEORIQUE, COLUMN_DUREE_THEORIQUE,
            COLUMN_COULEUR,COLUMN_EST_SUPPRIME,
            COLUMN_DATE_DEBUT_TOURNEE, COLUMN_DATE_FIN_TOURNEE,
            COLUMN_ID_SERVER, COLUMN_CODE_SERVICE,
            COLUMN_TYPE_TOURNEE, COLUMN_ID_SALARIE_SERVEUR
    };

    /**
     * The columns appear in the same order as in ALL_COLUMNS, including the two that later
     * upgrades add, so a freshly created table needs none of the ALTER steps.
     */
    static String DATABASE_TOURNEE_CREATE =
            "create table " + TABLE_NAME + "(" +
                    COLUMN_CLE_TOURNEE + " " + COLUMN_CLE_TOURNEE_TYPE +
                    ", " + COLUMN_CLE_SALARIE + " " + COLUMN_CLE_SALARIE_TYPE +
                    ", " + COLUMN_CODE + " " + COLUMN_CODE_TYPE +
                    ", " + COLUMN_LIBELLE + " " + COLUMN_LIBELLE_TYPE +
                    ", " + COLUMN_DEBUT_THEORIQUE + " " + COLUMN_DEBUT_THEORIQUE_TYPE +
                    ", " + COLUMN_DUREE_THEORIQUE + " " + COLUMN_DUREE_THEORIQUE_TYPE +
                    ", " + COLUMN_COULEUR + " " + COLUMN_COULEUR_TYPE +
                    ", " + COLUMN_EST_SUPPRIME + " " + COLUMN_EST_SUPPRIME_TYPE +
                    ", " + COLUMN_DATE_DEBUT_TOURNEE + " " + COLUMN_DATE_DEBUT_TOURNEE_TYPE +
                    ", " + COLUMN_DATE_FIN_TOURNEE + " " + COLUMN_DATE_FIN_TOURNEE_TYPE +
                    ", " + COLUMN_ID_SERVER + " " + COLUMN_ID_SERVER_TYPE +
                    ", " + COLUMN_CODE_SERVICE + " " + COLUMN_CODE_SERVICE_TYPE +
                    ", " + COLUMN_TYPE_TOURNEE + " " + COLUMN_TYPE_TOURNEE_TYPE +
                    ", " + COLUMN_ID_SALARIE_SERVEUR + " " + COLUMN_ID_SALARIE_SERVEUR_TYPE +
                    ");";


    // Key pour sqlite
    public static final String INDEX_CLE_TOURNEE = "index_tournee_cletournee";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_TOURNEE_CREATE);
        createIndex(database, 0);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(db);
            // Returning here matters: the new table already contains typeTournee and
            // idSalarieServeur, and running the ALTER steps on it would try to add them twice.
            return;
        }

        // The version checks are not exclusive: oldVersion 20 adds typeTournee, then
        // idSalarieServeur, then the index; oldVersion 42 adds only idSalarieServeur and skips the
        // index.
        if (oldVersion< 40){
            String lQuery = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_TYPE_TOURNEE+" "+COLUMN_TYPE_TOURNEE_TYPE;
            try{
                db.execSQL(lQuery);
            }catch (SQLException e){
                // A failed add, such as for a column already present, is only logged; the upgrade
                // carries on to the next step.
                Log.e("etchetag", TABLE_NAME+" Can't add column "+COLUMN_TYPE_TOURNEE);
            }
        }

        if (oldVersion< 44){
            String lQuery = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_ID_SALARIE_SERVEUR+" "+COLUMN_ID_SALARIE_SERVEUR_TYPE;
            try{
                db.execSQL(lQuery);
            }catch (SQLException e){
                Log.e("etchetag", TABLE_NAME+" Can't add column "+COLUMN_ID_SALARIE_SERVEUR);
            }
        }

        createIndex(db, oldVersion);
    }

    private static void createIndex(SQLiteDatabase db, int oldVersion) {
        // The index is built only for oldVersion below 25, or for 0 when called from onCreate; IF
        // NOT EXISTS keeps a repeat from failing.
        if (oldVersion < 25) {
            try{
                String lQuery = "CREATE INDEX  IF NOT EXISTS "+INDEX_CLE_TOURNEE +
                        " ON "+ TABLE_NAME +"(" +COLUMN_CLE_TOURNEE +")";
                db.execSQL(lQuery);
            }catch (SQLException e){
                Log.e("etchetag", " Can't create index "+INDEX_CLE_TOURNEE);
            }
        }
    }
}
