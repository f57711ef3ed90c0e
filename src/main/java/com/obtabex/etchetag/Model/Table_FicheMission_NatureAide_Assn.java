/*
 * Describes the SQLite link table between mission records and aid natures, with an optional
 * comment and a soft-delete flag estSupprime that defaults to 0. Each pair of fiche_mission_id and
 * nature_aide_id may appear only once. onCreate builds the full table; onUpgrade creates it for
 * devices below version 41 and then adds the Commentaire column for devices below 43.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_FicheMission_NatureAide_Assn {
    public static final String TABLE_NAME = "fiche_mission_nature_aide_assn";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_ = "";
    public static final String COLUMN__TYPE= "";
    public static final String COLUMN_FICHE_MISSION_ID = "fiche_mission_id";
    public static final String COLUMN_FICHE_MISSION_ID_TYPE= "integer ";
    public static final String COLUMN_EST_SUPPRIME = "estSupprime";
    public static final String COLUMN_EST_SUPPRIME_TYPE = "integer default 0";
    public static final String COLUMN_NATURE_AIDE_ID = "nature_aide_id";
    public static final String COLUMN_NATURE_AIDE_ID_TYPE = "integer ";
    public static final String COLUMN_COMMENTAIRE = "Commentaire";
    public static final String COLUMN_COMMENTAIRE_TYPE = "text ";
    public static final int VERSION_WHEN_CREATED = 41;

    /**
     * The unique clause on fiche_mission_id and nature_aide_id makes a second insert of the same
     * pair fail unless the caller picks a conflict rule; Commentaire is already part of this text.
     */
    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " ("
            		+COLUMN_ID +" "+ COLUMN_ID_TYPE+", "
                    +COLUMN_FICHE_MISSION_ID+" "+COLUMN_FICHE_MISSION_ID_TYPE+", "
                    +COLUMN_NATURE_AIDE_ID+" "+COLUMN_NATURE_AIDE_ID_TYPE+", "
            		+COLUMN_COMMENTAIRE+" "+COLUMN_COMMENTAIRE_TYPE+", "
                    +COLUMN_EST_SUPPRIME+" "+COLUMN_EST_SUPPRIME_TYPE+", "
                    + " unique( " + COLUMN_FICHE_MISSION_ID + ", " + COLUMN_NATURE_AIDE_ID
    				+ ")" + ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if(oldVersion < VERSION_WHEN_CREATED){
            onCreate(db);
        }
        // This check also runs right after onCreate: from version 30 the new table already has
        // Commentaire, so the ALTER fails and the catch logs it; from 41 or 42 it adds the column.
        if(oldVersion < 43) {
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_COMMENTAIRE + " " + COLUMN_COMMENTAIRE_TYPE);
            } catch (Exception e) {
                Log.e("etchetag", TABLE_NAME + " onUpgrade " + e.getMessage());
            }
        }
    }

}
