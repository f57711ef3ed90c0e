/*
 * Describes a key and value settings table and creates it for devices whose stored version is
 * below 8.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

/**
 * Table des parametres généraux
 */
public class Table_ListeParametre {
    public static final String TABLE_NAME = "listeParametre";
    public static final String COLUMN_CLE = "cle";
    public static final String COLUMN_CLE_TYPE = "text not null";
    public static final String COLUMN_VALEUR = "valeur";
    /**
     * valeur may be NULL, so a setting can exist with no value.
     */
    public static final String COLUMN_VALEUR_TYPE = "text ";
    public static final int VERSION_WHEN_CREATED = 8;
    public static final String[] ALL_COLUMNS = {COLUMN_CLE, COLUMN_VALEUR};


    /**
     * cle is the primary key, so each setting has one row, and inserting an existing key fails
     * unless a conflict rule replaces it.
     */
    static String DATABASE_CREATE =
            "create table " + TABLE_NAME + "("
                    + COLUMN_CLE + " " + COLUMN_CLE_TYPE + " primary key, "
                    + COLUMN_VALEUR + " " + COLUMN_VALEUR_TYPE + " "
                    + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(database);
        }
    }
}
