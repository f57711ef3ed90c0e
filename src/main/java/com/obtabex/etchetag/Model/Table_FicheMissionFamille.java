/*
 * Describes the SQLite table of family members tied to a mission record through IdFicheMission,
 * and creates or migrates it when the database helper calls onCreate or onUpgrade. Both paths end
 * in createIndex, which adds an index on IdFicheMission only when the old version passed in is
 * below 25. Other code reads the column constants and ALL_COLUMNS, so they must match the CREATE
 * text.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_FicheMissionFamille {
    public static final String TABLE_NAME = "fiche_mission_famille";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_NOM_PRENOM = "NomPrenom";
    public static final String COLUMN_NOM_PRENOM_TYPE= "text not null";
    public static final String COLUMN_LIEN = "Lien";
    public static final String COLUMN_LIEN_TYPE = "text ";
    public static final String COLUMN_DATE_NAISSANCE = "DateNaissance";
    public static final String COLUMN_DATE_NAISSANCE_TYPE = "text";
    public static final String COLUMN_ID_FICHE_MISSION = "IdFicheMission";
    public static final String COLUMN_ID_FICHE_MISSION_TYPE = "int not null";
    public static final int VERSION_WHEN_CREATED = 15;
    public static final String INDEX_ID_FICHE_MISSION = "index_fiche_mission_famille_idfichemission";
    public static final String[] ALL_COLUMNS = {COLUMN_ID,COLUMN_NOM_PRENOM, COLUMN_LIEN, COLUMN_DATE_NAISSANCE, COLUMN_ID_FICHE_MISSION};

    static String DATABASE_FICHE_MISSION_FAMILLE_CREATE =
            "create table " + TABLE_NAME + "("
                    +COLUMN_ID +" "+ COLUMN_ID_TYPE+", "
                    +COLUMN_NOM_PRENOM+" "+COLUMN_NOM_PRENOM_TYPE+", "
                    +COLUMN_LIEN+" "+COLUMN_LIEN_TYPE+", "
                    +COLUMN_DATE_NAISSANCE+" "+COLUMN_DATE_NAISSANCE_TYPE+", "
                    +COLUMN_ID_FICHE_MISSION+" "+COLUMN_ID_FICHE_MISSION_TYPE+" "
                    +");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_FICHE_MISSION_FAMILLE_CREATE);
        // Passing 0 makes the version check in createIndex pass, so a new table always gets its
        // index.
        createIndex(database, 0);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A device at version 10 has no table and gets the full create; one at 20 keeps its rows
        // and only gets the index, since 20 is below 25.
        if(oldVersion < VERSION_WHEN_CREATED){
            onCreate(db);
        }
        else{
            createIndex(db, oldVersion);
        }
    }


    private static void createIndex(SQLiteDatabase db, int oldVersion) {
        if(oldVersion < 25) {
            try {
                String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_ID_FICHE_MISSION + " ON " + TABLE_NAME + "(" + COLUMN_ID_FICHE_MISSION + ")";
                db.execSQL(lQuery);
            } catch (SQLException e) {
                Log.e("etchetag", " Can't create index " + INDEX_ID_FICHE_MISSION);
            }
        }
    }

}
