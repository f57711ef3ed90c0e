/*
 * Defines the salarieContrat table and creates it. Each row carries a local autoincrement id plus
 * idServer and cleContratSal. Both are declared unique and not null, so inserting a second row
 * with an existing value of either one fails. dateDeb, inactif, libFonction, idActivite and
 * estSupprime are also required; only dateFin may be null. onUpgrade creates the table when coming
 * from a version below 34 and otherwise leaves it as it is.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_Salarie_Contrat {
    // table salarieContrat
    public static final String TABLE_NAME = "salarieContrat";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

    public static final String COLUMN_ID_SERVER = "idServer";
    public static final String COLUMN_ID_SERVER_TYPE = "integer unique not null";

    public static final String COLUMN_CLE_CONTRAT_SAL = "cleContratSal";
    public static final String COLUMN_CLE_CONTRAT_SAL_TYPE = "integer unique not null";

    public static final String COLUMN_DATE_DEB = "dateDeb";
    /**
     * Contract dates are stored as integers, not as text.
     */
    public static final String COLUMN_DATE_DEB_TYPE = "integer not null";

    public static final String COLUMN_DATE_FIN = "dateFin";
    public static final String COLUMN_DATE_FIN_TYPE = "integer";

    public static final String COLUMN_INACTIF = "inactif";
    public static final String COLUMN_INACTIF_TYPE = "integer not null";

    public static final String COLUMN_LIB_FONCTION = "libFonction";
    public static final String COLUMN_LIB_FONCTION_TYPE = "text not null";

    public static final String COLUMN_ID_ACTIVITE = "idActivite";
    public static final String COLUMN_ID_ACTIVITE_TYPE = "integer not null";
    
    public static final String COLUMN_EST_SUPPRIME = "estSupprime";
    public static final String COLUMN_EST_SUPPRIME_TYPE = "integer not null";

    public static final String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_ID_SERVER, COLUMN_CLE_CONTRAT_SAL,
            COLUMN_DATE_DEB,COLUMN_DATE_FIN, COLUMN_INACTIF, COLUMN_LIB_FONCTION, COLUMN_ID_ACTIVITE, COLUMN_EST_SUPPRIME };

    private static final String TABLE_SALARIE_CONTRAT_CREATE = "CREATE TABLE "
            + TABLE_NAME
            + "("
            + COLUMN_ID + " " + COLUMN_ID_TYPE + ", "
            + COLUMN_ID_SERVER + " " + COLUMN_ID_SERVER_TYPE + ", "
            + COLUMN_CLE_CONTRAT_SAL + " " + COLUMN_CLE_CONTRAT_SAL_TYPE + ", "
            + COLUMN_DATE_DEB + " " + COLUMN_DATE_DEB_TYPE + ", "
            + COLUMN_DATE_FIN + " " + COLUMN_DATE_FIN_TYPE + ", "
            + COLUMN_INACTIF + " " + COLUMN_INACTIF_TYPE + ", "
            + COLUMN_LIB_FONCTION + " " + COLUMN_LIB_FONCTION_TYPE + ", "
            + COLUMN_ID_ACTIVITE + " " + COLUMN_ID_ACTIVITE_TYPE + ", "
            + COLUMN_EST_SUPPRIME + " " + COLUMN_EST_SUPPRIME_TYPE
            + " ); ";

    /**
     * Upgrades from 33 or lower create the table. From 34 onward nothing is done, so a column
     * added later needs its own ALTER step in onUpgrade.
     */
    public static final int VERSION_WHEN_CREATED = 34;


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_SALARIE_CONTRAT_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(database);
        }
    }
}
