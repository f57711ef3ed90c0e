/*
 * Defines the complementPlanningAs table, which holds at most one row of complement values for
 * each pair of complement id and planning key, and creates or migrates it. Each value has a plain
 * and a Previ column in float, string or list-entry form, plus a signature path. onCreate builds
 * the table with a unique constraint on the pair and then forces both indexes. onUpgrade creates
 * the table before version 22, adds signaturePath before 23, and ends with createIndex, which acts
 * only below version 25.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

/**
 * Valeurs des compléments associées à chaque planning
 */

public class Table_Complement_Planning_As {


    public static final String TABLE_NAME = "complementPlanningAs";
    public static final int VERSION_WHEN_CREATED = 22;

    public static final String COLUMN_ID = "id", COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_PLANNING_CLEPLANPLANNINGAPPLIEXT = "planningClePlanningAppliExt",
                            COLUMN_PLANNING_CLEPLANPLANNINGAPPLIEXT_TYPE  = "text not null"; // équivalent à clé planning planifié appli du modèle métier
    /**
     * complementId is required, like the planning key, since together they form the unique pair.
     */
    public static final String COLUMN_COMPLEMENT_ID = "complementId", COLUMN_COMPLEMENT_ID_TYPE = "integer not null";
    public static final String COLUMN_VAL_FLOAT= "valFloat", COLUMN_VAL_FLOAT_TYPE = "real";
    public static final String COLUMN_VAL_STRING = "valString", COLUMN_VAL_STRING_TYPE = "text";
    public static final String COLUMN_COMPLEMENT_LISTE_ID = "complementListeId", COLUMN_COMPLEMENT_LISTE_ID_TYPE = "integer";
    public static final String COLUMN_VAL_FLOAT_PREVI= "valFloatPrevi", COLUMN_VAL_FLOAT_PREVI_TYPE = "real";
    public static final String COLUMN_VAL_STRING_PREVI = "valStringPrevi", COLUMN_VAL_STRING_PREVI_TYPE = "text";
    public static final String COLUMN_COMPLEMENT_LISTE_ID_PREVI = "complementListeIdPrevi", COLUMN_COMPLEMENT_LISTE_ID_PREVI_TYPE = "integer";
    public static final String COLUMN_SIGNATURE_PATH = "signaturePath", COLUMN_SIGNATURE_PATH_TYPE = "text ";

    //Index sur le type de complément
    public static final String INDEX_COMPLEMENT_ID = "index_complementPlanningas_complementid";
    public static final String INDEX_PLANNING_CLEPLANPLANNINGAPPLIEXT = "index_complementPlanningas_planningcleplanningappliext";

    /**
     * Ten columns; complementId precedes the planning key here as in the create statement,
     * although the constants are declared the other way round.
     */
    public static final String[] ALL_COLUMNS = {
    		COLUMN_ID,
            COLUMN_COMPLEMENT_ID,
            COLUMN_PLANNING_CLEPLANPLANNINGAPPLIEXT,
            COLUMN_VAL_FLOAT,
            COLUMN_VAL_STRING,
            COLUMN_COMPLEMENT_LISTE_ID ,
            COLUMN_VAL_FLOAT_PREVI,
            COLUMN_VAL_STRING_PREVI,
            COLUMN_COMPLEMENT_LISTE_ID_PREVI,
            COLUMN_SIGNATURE_PATH};

    public static void onCreate(SQLiteDatabase vDatabase) {
        // The trailing unique clause allows one row per complementId and planning key; a second
        // insert with the same pair aborts that statement with a constraint error, unless the
        // insert names its own conflict algorithm, which SQLite then applies instead.
        String TABLE_COMPLEMENT_PLANNING_AS_CREATE = "create table "+ TABLE_NAME+" "+
        " ("+
                COLUMN_ID + " " + COLUMN_ID_TYPE + " ,"+
                COLUMN_COMPLEMENT_ID + " " + COLUMN_COMPLEMENT_ID_TYPE + " ,"+
                COLUMN_PLANNING_CLEPLANPLANNINGAPPLIEXT + " " + COLUMN_PLANNING_CLEPLANPLANNINGAPPLIEXT_TYPE + " ,"+
                COLUMN_VAL_FLOAT + " " + COLUMN_VAL_FLOAT_TYPE + " ,"+
                COLUMN_VAL_STRING + " " + COLUMN_VAL_STRING_TYPE + " ,"+
                COLUMN_COMPLEMENT_LISTE_ID + " " + COLUMN_COMPLEMENT_LISTE_ID_TYPE + " ,"+
                COLUMN_VAL_FLOAT_PREVI + " " + COLUMN_VAL_FLOAT_PREVI_TYPE + " , "+
                COLUMN_VAL_STRING_PREVI + " " + COLUMN_VAL_STRING_PREVI_TYPE + " ,"+
                COLUMN_COMPLEMENT_LISTE_ID_PREVI + " " + COLUMN_COMPLEMENT_LISTE_ID_PREVI_TYPE + " ,"+
                COLUMN_SIGNATURE_PATH + " " + COLUMN_SIGNATURE_PATH_TYPE + ", "+
                "unique  ("+COLUMN_COMPLEMENT_ID+" , "+ COLUMN_PLANNING_CLEPLANPLANNINGAPPLIEXT+" ) on conflict ABORT"+
            ");";
        // Failure is logged and swallowed; createIndex runs regardless.
        try{
            vDatabase.execSQL(TABLE_COMPLEMENT_PLANNING_AS_CREATE);
        }catch (SQLiteException e) {
            Log.e("etchetag", "can't create table complementPlanningAs");
        }
        // 0 is below 25, so both indexes are built for a fresh table.
        createIndex(vDatabase, 0);
    }

    public static void onUpgrade(SQLiteDatabase vDb, int vOldVersion, int vNewVersion) {

        if (vOldVersion < VERSION_WHEN_CREATED) {
            onCreate(vDb);
        }else {

            // signaturePath has no default, so rows existing before version 23 read NULL in it.
            if (vOldVersion< 23){
                String lQuery = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+
                        COLUMN_SIGNATURE_PATH+" "+COLUMN_SIGNATURE_PATH_TYPE;
                try{
                    vDb.execSQL(lQuery);
                }catch (SQLException e) {
                    Log.e("etchetag", "Can't add column "+COLUMN_SIGNATURE_PATH);
                }
            }
        }
        // Below version 22 the indexes already exist from onCreate, and IF NOT EXISTS makes this
        // call a no-op.
        createIndex(vDb, vOldVersion);
    }

    private static void createIndex(SQLiteDatabase db, int vOldVersion){
        if (vOldVersion < 25){
            // Each index has its own try, so failing to build the first does not prevent the
            // second.
            try{
                String lQuery = "CREATE INDEX  IF NOT EXISTS "+INDEX_COMPLEMENT_ID+" ON "+TABLE_NAME+"("+COLUMN_COMPLEMENT_ID+")";
                db.execSQL(lQuery);
            }catch (SQLException e) {
                Log.e("etchetag", " Can't create index "+INDEX_COMPLEMENT_ID);
            }
            try{
                String lQuery = "CREATE INDEX  IF NOT EXISTS "+INDEX_PLANNING_CLEPLANPLANNINGAPPLIEXT+" ON "+TABLE_NAME+"("+COLUMN_PLANNING_CLEPLANPLANNINGAPPLIEXT+")";
                db.execSQL(lQuery);
            }catch (SQLException e) {
                Log.e("etchetag", " Can't create index "+INDEX_PLANNING_CLEPLANPLANNINGAPPLIEXT);
            }
        }
    }
}
