/*
 * Defines the schema of the display-function table, whose rows are identified by a unique server
 * id, and creates or migrates it. The column type strings are joined with the column names into
 * one create statement, which onCreate runs. onUpgrade runs that full statement for databases
 * older than version 41. For versions 41 to 45 it adds only the column named type.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_Parameters_Custom_Display_Function {


    /**
     * Table Name definition
     */
    public static final String TABLE_NAME                               = "parameters_custom_display_function";


    /**
     * Columns names definition
     */
    public static final String COLUMN_ID                                = "id";
    public static final String COLUMN_SERVER_ID                         = "serverId";
    public static final String COLUMN_LIBELLE                           = "libelle";
    public static final String COLUMN_VISIBLE                           = "visible";
    public static final String COLUMN_COLOR                             = "color";
    /**
     * The column is stored as display_order. A bare "order" would clash with the SQL keyword ORDER
     * and would need quoting.
     */
    public static final String COLUMN_ORDER                             = "display_order";
    public static final String COLUMN_POSITION                          = "position";
    public static final String COLUMN_ICON                              = "icon";
    public static final String COLUMN_URL                               = "url";
    public static final String COLUMN_PACKAGE                           = "package";
    public static final String COLUMN_INACTIF                           = "inactif";
    /**
     * Stored in the column named type. This is the column that the version 46 step of onUpgrade
     * adds.
     */
    public static final String COLUMN_CUSTOM_ICON                       = "type";


    /**
     * Here the projection order matches the create statement, so cursor indexes equal table column
     * positions.
     */
    public static final String[] ALL_COLUMNS = {
            COLUMN_ID ,
            COLUMN_SERVER_ID ,
            COLUMN_LIBELLE ,
            COLUMN_VISIBLE ,
            COLUMN_COLOR ,
            COLUMN_ORDER ,
            COLUMN_POSITION,
            COLUMN_ICON ,
            COLUMN_URL ,
            COLUMN_PACKAGE ,
            COLUMN_INACTIF ,
            COLUMN_CUSTOM_ICON
    };

    /**
     * Column Type Definition
     */
    public static final String COLUMN_ID_TYPE                           = "integer primary key autoincrement";
    /**
     * Because of the unique constraint, inserting a second row with the same server id fails with
     * a constraint error.
     */
    public static final String COLUMN_SERVER_ID_TYPE                    = "integer not null unique";
    public static final String COLUMN_LIBELLE_TYPE                      = "text not null";
    public static final String COLUMN_VISIBLE_TYPE                      = "integer";
    public static final String COLUMN_COLOR_TYPE                        = "text";
    public static final String COLUMN_ORDER_TYPE                        = "integer";
    public static final String COLUMN_POSITION_TYPE                     = "integer";
    public static final String COLUMN_ICON_TYPE                         = "text";
    public static final String COLUMN_URL_TYPE                          = "text";
    public static final String COLUMN_PACKAGE_TYPE                      = "text";
    public static final String COLUMN_INACTIF_TYPE                      = "integer default 0";
    /**
     * The default of 1 fills the rows that exist when the migration adds the column. It also
     * applies to inserts that leave this column out.
     */
    public static final String COLUMN_CUSTOM_ICON_TYPE                  = "integer default 1";

    /**
     * Variables to manage the creation du table
     */
    private static final int        VERSION_WHEN_CREATED                = 41;
    /**
     * Built once, when the class loads, from the constants above. It already contains the type
     * column, so a table created from it needs no later ALTER.
     */
    private static final String TABLE_CREATE =
            "CREATE TABLE " + TABLE_NAME + " (" +
                    COLUMN_ID                   +" "+ COLUMN_ID_TYPE            +", "+
                    COLUMN_SERVER_ID            +" "+ COLUMN_SERVER_ID_TYPE     +", "+
                    COLUMN_LIBELLE              +" "+ COLUMN_LIBELLE_TYPE       +", "+
                    COLUMN_VISIBLE              +" "+ COLUMN_VISIBLE_TYPE       +", "+
                    COLUMN_COLOR                +" "+ COLUMN_COLOR_TYPE         +", "+
                    COLUMN_ORDER                +" "+ COLUMN_ORDER_TYPE         +", "+
                    COLUMN_POSITION             +" "+ COLUMN_POSITION_TYPE      +", "+
                    COLUMN_ICON                 +" "+ COLUMN_ICON_TYPE          +", "+
                    COLUMN_URL                  +" "+ COLUMN_URL_TYPE           +", "+
                    COLUMN_PACKAGE              +" "+ COLUMN_PACKAGE_TYPE       +", "+
                    COLUMN_INACTIF              +" "+ COLUMN_INACTIF_TYPE       +", "+
                    COLUMN_CUSTOM_ICON          +" "+ COLUMN_CUSTOM_ICON_TYPE   +
                    ");";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion,
                                 int newVersion) {
        // Below version 41 the table did not exist, so the full create runs. That create already
        // includes type, which is why the ALTER in the else branch must not run as well. For
        // example, a database at 40 is only created, one at 43 gets the ALTER, and one at 46 or
        // later gets nothing.
        if(oldVersion < 41){
            onCreate(db);
        }else {
            if(oldVersion<46) {
                // If the column already exists, SQLite throws SQLException for a duplicate column.
                // The exception is logged and the upgrade carries on instead of aborting.
                try {
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CUSTOM_ICON + " " + COLUMN_CUSTOM_ICON_TYPE);
                } catch (SQLException e) {
                    Log.e("etchetag", " Can't add column position " + e);
                }
            }
        }


    }


}
