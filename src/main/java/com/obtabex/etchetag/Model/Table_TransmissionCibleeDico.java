/*
 * Declares the transmissionCibleeDico table, with an autoincrement id and three required text
 * columns, and creates it from a statement built once when the class loads.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_TransmissionCibleeDico {

    public static final String TABLE_NAME = "transmissionCibleeDico";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_LIBELLE = "libelle";
    public static final String COLUMN_CLE_CIBLE = "cleCible";
    /**
     * The constant's name says TYPE_DAR but the SQL column is typeTrans, the same column name used
     * in transmissionCibleeDar.
     */
    public static final String COLUMN_TYPE_DAR = "typeTrans";


    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_LIBELLE_TYPE = "text not null";
    public static final String COLUMN_CLE_CIBLE_TYPE = "text not null";
    public static final String COLUMN_TYPE_DAR_TYPE = "text not null";

    public static final int VERSION_WHEN_CREATED = 5;

    /**
     * The order differs from the CREATE statement (id, typeTrans, cleCible, libelle), so cursor
     * positions follow this array, not the table layout.
     */
    public static String[] ALL_COLUMNS = new String[]{
            COLUMN_ID, COLUMN_CLE_CIBLE, COLUMN_LIBELLE, COLUMN_TYPE_DAR
    };

    private static final String TABLE_TRANSMISSION_CIBLEE_DICO_CREATE = "create table "
            + TABLE_NAME + "("
            + COLUMN_ID +" " + COLUMN_ID_TYPE + ", "
            + COLUMN_TYPE_DAR +" " + COLUMN_TYPE_DAR_TYPE + ", "
            + COLUMN_CLE_CIBLE +" " + COLUMN_CLE_CIBLE_TYPE + ", "
            + COLUMN_LIBELLE +" " + COLUMN_LIBELLE_TYPE
            +");";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_TRANSMISSION_CIBLEE_DICO_CREATE);
    }

    /**
     * Only a stored version below 5 triggers creation; every later version leaves the table
     * unchanged.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < 5) {
            onCreate(db);
        }
    }
}
