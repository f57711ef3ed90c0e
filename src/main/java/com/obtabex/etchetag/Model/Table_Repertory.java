/*
 * Defines the SQLite table repertory: a required nom and telephone_1, an optional prenom and
 * telephone_2, and an is_urgence integer, each as name and type constants. onCreate runs the
 * prebuilt create statement. onUpgrade creates the table for databases older than version 3, or
 * adds is_urgence for those from 3 up to 38. The two branches never both run, because the create
 * statement already contains is_urgence.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_Repertory {
    public static final String TABLE_NAME = "repertory";

    /*
    * Columns name
    **/
    public static final String COLUMN_ID = "id_repertory";
    /**
     * The primary key column is named id_repertory, not id as in the other tables.
     */
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

    public static final String COLUMN_NOM = "nom";
    public static final String COLUMN_NOM_TYPE = "text not null";

    public static final String COLUMN_PRENOM = "prenom";
    public static final String COLUMN_PRENOM_TYPE = "text ";

    public static final String COLUMN_TELEPHONE_1 = "telephone_1";
    public static final String COLUMN_TELEPHONE_1_TYPE = "text not null";

    public static final String COLUMN_TELEPHONE_2 = "telephone_2";
    public static final String COLUMN_TELEPHONE_2_TYPE = "text ";

    public static final String COLUMN_IS_URGENCE = "is_urgence";
    /**
     * No default, so rows that exist before this column is added read NULL, not 0.
     */
    public static final String COLUMN_IS_URGENCE_TYPE = "integer ";


    /**
     * Matches the oldVersion < 3 test in onUpgrade.
     */
    public static final int VERSION_WHEN_CREATED = 3;




    /*
    COLUMN_NAME
    */
    public static final String[] ALL_COLUMNS = new String[] {
            COLUMN_ID,
            COLUMN_NOM,
            COLUMN_PRENOM,
            COLUMN_TELEPHONE_1,
            COLUMN_TELEPHONE_2,
            COLUMN_IS_URGENCE
    };


    /*
    * Database creation sql statement
    **/
    static String DATABASE_REPERTORY_CREATE =
            "create table " +
                    TABLE_NAME+
                    "(" +
                    COLUMN_ID+" "+COLUMN_ID_TYPE +", "+
                    COLUMN_NOM+" "+COLUMN_NOM_TYPE+", "+
                    COLUMN_PRENOM+" "+COLUMN_PRENOM_TYPE+", "+
                    COLUMN_TELEPHONE_1+" "+COLUMN_TELEPHONE_1_TYPE+", "+
                    COLUMN_TELEPHONE_2+" "+COLUMN_TELEPHONE_2_TYPE+", "+
                    COLUMN_IS_URGENCE+" "+COLUMN_IS_URGENCE_TYPE+
                    ");";



    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_REPERTORY_CREATE);
    }

    /*
    * Upgrade gestion
    **/
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For example, oldVersion 2 creates the whole table with is_urgence included; oldVersion
        // 10 only adds is_urgence; oldVersion 40 changes nothing.
        if (oldVersion < 3) {
            onCreate(db);
        } else {
            if (oldVersion < 39) {
                // A failure to add the column, for example because it already exists, is logged
                // and the upgrade returns normally; only SQLException is caught.
                try {
                    String addColumn = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_IS_URGENCE + " " + COLUMN_IS_URGENCE_TYPE;
                    db.execSQL(addColumn);
                } catch (SQLException e) {
                    Log.e("etchetag", "Can't add column " + COLUMN_IS_URGENCE);
                }
            }
        }
    }
}
