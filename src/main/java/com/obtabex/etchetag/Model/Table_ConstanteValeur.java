/*
 * Defines the schema of the SQLite table constante_valeur as column-name and column-type
 * constants, and keeps that table current across database versions. onCreate runs one CREATE
 * statement built from the constants. onUpgrade either builds the whole table when the old version
 * predates it, or adds the idUsagerServeur column to an existing table. ALL_COLUMNS uses the same
 * constants, so it lists the same twelve columns, in the same order, as the CREATE statement.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_ConstanteValeur {

    public static final String TABLE_NAME = "constante_valeur";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_ID_VALEUR = "idValeur";
    /**
     * Each row's idValeur must be distinct, so inserting a second row with an existing idValeur
     * fails with a constraint error; SQLite does not count NULL values as duplicates.
     */
    public static final String COLUMN_ID_VALEUR_TYPE = "integer unique";
    public static final String COLUMN_ID_CONSTANTE = "idConstante";
    public static final String COLUMN_ID_CONSTANTE_TYPE = "integer";
    public static final String COLUMN_VALEUR = "valeur";
    public static final String COLUMN_VALEUR_TYPE = "text";
    public static final String COLUMN_VALEUR2 = "valeur2";
    public static final String COLUMN_VALEUR2_TYPE = "text";
    public static final String COLUMN_DATE_CREATION = "dateCreation";
    /**
     * There is no default here, so every insert must supply dateCreation; the same holds for
     * dateReception below.
     */
    public static final String COLUMN_DATE_CREATION_TYPE = "integer not null";
    public static final String COLUMN_COMMENTAIRE = "commentaire";
    public static final String COLUMN_COMMENTAIRE_TYPE = "text";
    public static final String COLUMN_CLE_USAGER = "cleUsager";
    public static final String COLUMN_CLE_USAGER_TYPE = "text";

    public static final String COLUMN_AUTEUR = "auteur";
    public static final String COLUMN_AUTEUR_TYPE = "text";

    public static final String COLUMN_DATE_RECEPTION = "dateReception";
    public static final String COLUMN_DATE_RECEPTION_TYPE = "integer not null";
    public static final String COLUMN_NB_SEND = "nbSend";
    /**
     * The leading space does no harm, because the CREATE string already puts a space between the
     * name and the type.
     */
    public static final String COLUMN_NB_SEND_TYPE = " integer default 0";

    public static final String COLUMN_ID_USAGER_SERVEUR = "idUsagerServeur";
    public static final String COLUMN_ID_USAGER_SERVEUR_TYPE = "integer";

    /**
     * The names follow the table's column order, so this array can be passed as the projection of
     * a query.
     */
    public static final String[] ALL_COLUMNS = {
                COLUMN_ID,
                COLUMN_ID_VALEUR,
                COLUMN_ID_CONSTANTE,
                COLUMN_VALEUR,
                COLUMN_VALEUR2,
                COLUMN_DATE_CREATION,
                COLUMN_COMMENTAIRE,
                COLUMN_CLE_USAGER,
                COLUMN_AUTEUR,
                COLUMN_DATE_RECEPTION,
                COLUMN_NB_SEND,
                COLUMN_ID_USAGER_SERVEUR
        };

    /**
     * Each column is written as its name, a space and its type, for example "idValeur integer
     * unique"; the columns are separated by commas.
     */
    private static final String TABLE_CONSTANTE_VALEUR_CREATE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
                    COLUMN_ID + " " + COLUMN_ID_TYPE + "," +
                    COLUMN_ID_VALEUR + " " + COLUMN_ID_VALEUR_TYPE + "," +
                    COLUMN_ID_CONSTANTE + " " + COLUMN_ID_CONSTANTE_TYPE + "," +
                    COLUMN_VALEUR + " " + COLUMN_VALEUR_TYPE + "," +
                    COLUMN_VALEUR2 + " " + COLUMN_VALEUR2_TYPE + "," +
                    COLUMN_DATE_CREATION + " " + COLUMN_DATE_CREATION_TYPE + "," +
                    COLUMN_COMMENTAIRE + " " + COLUMN_COMMENTAIRE_TYPE + "," +
                    COLUMN_CLE_USAGER + " " + COLUMN_CLE_USAGER_TYPE + "," +
                    COLUMN_AUTEUR + " " + COLUMN_AUTEUR_TYPE + "," +
                    COLUMN_DATE_RECEPTION + " " + COLUMN_DATE_RECEPTION_TYPE + "," +
                    COLUMN_NB_SEND + " " + COLUMN_NB_SEND_TYPE + ", " +
                    COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_USAGER_SERVEUR_TYPE +
            ");";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CONSTANTE_VALEUR_CREATE);
    }

    /**
     * The early return matters because the CREATE statement already includes idUsagerServeur.
     * Going on to the ALTER step after building the table would try to add a column that already
     * exists.
     */
    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The table did not exist before VERSION_WHEN_CREATED
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(database);
            return;
        }

        // Worked example: an old version of 30 is at least 25 but below 44, so the column is
        // added. An old version of 44 or more skips this step.
        if (oldVersion < 44 ) {
            String lQuery = "ALTER TABLE constante_valeur ADD COLUMN idUsagerServeur integer";

            // A failure is logged and swallowed, for example when the column is already there, so
            // the upgrade does not stop.
            try {
                database.execSQL(lQuery);
            }
            catch (Exception e) {
                Log.e("etchetag", " Can't add column idUsagerServeur");
            }
        }

    }

    /**
     * Worked example: an old version of 20 is below this value, so onUpgrade builds the full table
     * and returns.
     */
    private static final int VERSION_WHEN_CREATED = 25;
}
