/*
 * Defines the tag table, which holds a uid string with an idUsagerServeur value under an
 * autoincrement id, and builds its two indexes. onCreate creates the table and then asks
 * createIndex for the indexes by passing version 0. onUpgrade recreates the table for any database
 * older than version 48 and otherwise hands the old version to createIndex.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_Tag {
    /**
     * It can refer to the constants declared below it because they are compile-time constants.
     */
    public static String[] ALL_COLMNS = {Table_Tag.COLUMN_ID,Table_Tag.COLUMN_UID,Table_Tag.COLUMN_ID_USAGER_SERVEUR } ;
    public static final String Table_Name = "tag";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_ID_USAGER_SERVEUR = "idUsagerServeur";
    public static final String COLUMN_ID = "id";

    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    /**
     * NOCASE makes the uniqueness check ignore ASCII case, so inserting "ABC" after "abc" fails
     * with a constraint error.
     */
    public static final String COLUMN_UID_TYPE = "text unique not null COLLATE NOCASE";
    public static final String COLUMN_ID_USAGER_SERVEUR_TYPE = "integer not null";

    private static final int VERSION_WHEN_CREATED = 48;

    private static final String DATABASE_CREATE_TAG =
            "CREATE TABLE "+ Table_Name + "(" +
                    COLUMN_ID+" "+COLUMN_ID_TYPE +", " +
                    COLUMN_UID+" "+COLUMN_UID_TYPE +", " +
                    COLUMN_ID_USAGER_SERVEUR+" "+COLUMN_ID_USAGER_SERVEUR_TYPE+
                    ");";

    private static final String INDEX_UID =  "index_uid";
    private static final String INDEX_ID_USAGER =  "index_tag_id_usager_serveur";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_CREATE_TAG);
        createIndex(database, 0);
    }
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(db);
            return;
        }

        createIndex(db, oldVersion);
    }

    private static void createIndex(SQLiteDatabase db, int oldVersion) {

        // Indexes are built only when oldVersion is below 48; onCreate passes 0 to take this
        // branch.
        if (oldVersion< 48){
            String lQuery = "CREATE INDEX IF NOT EXISTS "+
                    INDEX_ID_USAGER +
                    " ON "+Table_Name+"( " +COLUMN_ID_USAGER_SERVEUR +");";

            try{
                db.execSQL(lQuery);
            }catch (SQLException e)
            {
                // Each index has its own try, so a failure is logged with the exception and the
                // next index is still attempted.
                Log.e("etchetag", "Can't create index "+INDEX_ID_USAGER+" "+e);
            }

            lQuery = "CREATE INDEX IF NOT EXISTS "+INDEX_UID +
                    " ON "+Table_Name+"( " +COLUMN_UID +");" ;
            try{
                db.execSQL(lQuery);
            }catch (SQLException e)
            {
                Log.e("etchetag", "Can't create index "+INDEX_UID+" "+e);
            }

        }
    }
}
