/*
 * Describes the SQLite table of people to contact for a mission record and creates or migrates it
 * for the database helper. Each row holds a required name, a relation, a phone number and the
 * owning IdFicheMission. onCreate builds the table and then calls createIndex with 0 so the
 * IdFicheMission index is always made. onUpgrade creates everything for devices below version 15
 * and otherwise only adds the index, which createIndex does for old versions below 25.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

/**
 * Table id INTEGER PRIMARY, NomPrn Text,
 Lien Text,
 Telephone Text,
 IdFicheMission INT
 */
public class Table_FicheMissionPersContacter {
    public static final String TABLE_NAME = "fiche_mission_persContacter";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_NOMPRN = "NomPrn";
    public static final String COLUMN_NOMPRN_TYPE= "text not null";
    public static final String COLUMN_LIEN = "Lien";
    public static final String COLUMN_LIEN_TYPE = "text ";
    public static final String COLUMN_TELEPHONE = "Telephone";
    public static final String COLUMN_TELEPHONE_TYPE = "text";
    public static final String COLUMN_ID_FICHE_MISSION = "IdFicheMission";
    public static final String COLUMN_ID_FICHE_MISSION_TYPE = "int not null";
    public static final int VERSION_WHEN_CREATED = 15;
    public static final String INDEX_ID_FICHE_MISSION = "index_fiche_mission_persContacter_idfichemission";
    /**
     * Same order as the CREATE statement, so position 3 in a cursor built from this projection is
     * Telephone.
     */
    public static final String[] ALL_COLUMNS = {COLUMN_ID, COLUMN_NOMPRN, COLUMN_LIEN, COLUMN_TELEPHONE, COLUMN_ID_FICHE_MISSION};

    static String DATABASE_FICHE_MISSION_PERS_CONTACTER_CREATE =
            "create table " + TABLE_NAME + "("
                    +COLUMN_ID +" "+ COLUMN_ID_TYPE+", "
                    +COLUMN_NOMPRN+" "+COLUMN_NOMPRN_TYPE+", "
                    +COLUMN_LIEN+" "+COLUMN_LIEN_TYPE+", "
                    +COLUMN_TELEPHONE+" "+COLUMN_TELEPHONE_TYPE+", "
                    +COLUMN_ID_FICHE_MISSION+" "+COLUMN_ID_FICHE_MISSION_TYPE+" "
                    +");";
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_FICHE_MISSION_PERS_CONTACTER_CREATE);
        createIndex(database, 0);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < VERSION_WHEN_CREATED){
            // Upgrading from 12 runs the full create, while upgrading from 18 keeps existing rows
            // and adds the index.
            onCreate(db);
        }
        else{
            createIndex(db, oldVersion);
        }
    }


    private static void createIndex(SQLiteDatabase db, int oldVersion) {
        if(oldVersion < 25) {
            try {
                // IF NOT EXISTS lets this run again without error on a database that already has
                // the index.
                String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_ID_FICHE_MISSION + " ON " + TABLE_NAME + "(" + COLUMN_ID_FICHE_MISSION + ")";
                db.execSQL(lQuery);
            } catch (SQLException e) {
                Log.e("etchetag", " Can't create index " + INDEX_ID_FICHE_MISSION);
            }
        }
    }

}
