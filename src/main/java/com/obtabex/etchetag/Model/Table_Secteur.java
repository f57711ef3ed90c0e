/*
 * Describes and creates the secteur table. It holds one row per sector with its key, name, code,
 * server id and two configuration flags stored as integers. onCreate runs a literal CREATE
 * statement, and onUpgrade calls it when coming from a version below 47.
 */
package com.obtabex.etchetag.Model;

import android.database.sqlite.SQLiteDatabase;

public class Table_Secteur {
    // CREATE TABLE secteur (
    // id integer primary key autoincrement,
    // CleSecteur integer,
    // NomSecteur text not null,
    // CodeSecteur text not null,
    // IdServeur integer
    // configUsagerActive integer
    // configSalarieActive integer
    // );
    public static final String TABLE_NAME = "secteur";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CLE_SECTEUR = "CleSecteur";
    public static final String COLUMN_CLE_SECTEUR_TYPE = "integer";
    public static final String COLUMN_NOM_SECTEUR = "NomSecteur";
    public static final String COLUMN_NOM_SECTEUR_TYPE = "text not null";
    public static final String COLUMN_CODE_SECTEUR = "CodeSecteur";
    public static final String COLUMN_CODE_SECTEUR_TYPE = "text not null";
    public static final String COLUMN_ID_SERVEUR = "IdServeur";
    public static final String COLUMN_ID_SERVEUR_TYPE = "integer";

    public static final String COLUMN_CONFIG_USAGER_ACTIVE = "configUsagerActive";
    public static final String COLUMN_CONFIG_USAGER_ACTIVE_TYPE = "integer";

    public static final String COLUMN_CONFIG_SALARIE_ACTIVE = "configSalarieActive";
    public static final String COLUMN_CONFIG_SALARIE_ACTIVE_TYPE = "integer";

    public static String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_CLE_SECTEUR,
            COLUMN_NOM_SECTEUR, COLUMN_CODE_SECTEUR, COLUMN_ID_SERVEUR,
            COLUMN_CONFIG_USAGER_ACTIVE, COLUMN_CONFIG_SALARIE_ACTIVE};

    /**
     * Written as a literal string rather than built from the COLUMN_ constants, so renaming a
     * constant does not change the table; the two must be edited together. Only NomSecteur and
     * CodeSecteur are NOT NULL.
     */
    static String DATABASE_SECTEUR_CREATE = "create table secteur(id integer primary key autoincrement, CleSecteur integer, NomSecteur text not null, CodeSecteur text not null, IdServeur integer, configUsagerActive integer, configSalarieActive integer);";

    /**
     * An upgrade from 46 creates the table; from 47 on it is left untouched.
     */
    public static final int VERSION_WHEN_CREATED = 47;

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_SECTEUR_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(database);
        }
    }
}
