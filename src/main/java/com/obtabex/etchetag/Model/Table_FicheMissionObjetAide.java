/*
 * Describes the SQLite table of aid objects and creates or migrates it for the database helper;
 * each row is a required label tied to a mission record through IdFicheMission. Creation and
 * upgrade both go through createIndex, which adds the IdFicheMission index only when the old
 * version passed in is below 25, which is why onCreate passes 0.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_FicheMissionObjetAide {
    public static final String TABLE_NAME = "fiche_mission_objet_aide";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_LIBELLE = "Libelle";
    public static final String COLUMN_LIBELLE_TYPE = "text not null";
    public static final String COLUMN_ID_FICHE_MISSION = "IdFicheMission";
    public static final String COLUMN_ID_FICHE_MISSION_TYPE = "int not null";
    public static final int VERSION_WHEN_CREATED = 15;
    public static final String INDEX_ID_FICHE_MISSION = "index_fiche_mission_objet_aide_idfichemission";
    public static final String[] ALL_COLUMNS = {COLUMN_ID, COLUMN_LIBELLE, COLUMN_ID_FICHE_MISSION};

    static String DATABASE_FICHE_MISSION_OBJET_AIDE_CREATE =
            "create table " + TABLE_NAME + "("
                    +COLUMN_ID +" "+ COLUMN_ID_TYPE+", "
                    +COLUMN_LIBELLE+" "+COLUMN_LIBELLE_TYPE+", "
                    +COLUMN_ID_FICHE_MISSION+" "+COLUMN_ID_FICHE_MISSION_TYPE+" "
                    +");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_FICHE_MISSION_OBJET_AIDE_CREATE);
        createIndex(database, 0);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Below version 15 the table does not exist, so it is created with its index; from 15 to
        // 24 only the index is added, and from 25 on nothing changes.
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
                String lQuery = "CREATE INDEX  IF NOT EXISTS " + INDEX_ID_FICHE_MISSION + " ON " + TABLE_NAME + "(" + COLUMN_ID_FICHE_MISSION + ")";
                db.execSQL(lQuery);
            } catch (SQLException e) {
                Log.e("etchetag", " Can't create index " + INDEX_ID_FICHE_MISSION);
            }
        }
    }
}
