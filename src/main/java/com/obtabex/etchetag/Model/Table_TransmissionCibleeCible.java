/*
 * Defines the transmissionCibleeCible table, keyed by cleCible, and creates it for databases
 * before version 5. From 5 to 22 the upgrade adds the estSupprime column, and later versions leave
 * the table as it is; no indexes are built.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_TransmissionCibleeCible {

    public static final int VERSION_WHEN_CREATED = 5;

    public static final String TABLE_NAME = "transmissionCibleeCible";

    public static final String COLUMN_CLE_CIBLE = "cleCible";
    /**
     * A text primary key is not a rowid alias, so SQLite keeps a separate unique index for it and
     * a duplicate cleCible fails on insert.
     */
    public static final String COLUMN_CLE_CIBLE_TYPE = "text primary key";

    public static final String COLUMN_LIBELLE = "libelle";
    public static final String COLUMN_LIBELLE_TYPE = "text not null";

    public static final String COLUMN_ORDRE = "ordre";
    public static final String COLUMN_ORDRE_TYPE = "integer";

    public static final String COLUMN_EST_SUPPRIME = "estSupprime";
    /**
     * The default 0 also fills existing rows when the column is added by ALTER TABLE during
     * upgrade.
     */
    public static final String COLUMN_EST_SUPPRIME_TYPE = " integer default 0";

    // Noms des colonnes
    public static String[] ALL_COLUMNS = {
            COLUMN_CLE_CIBLE,
            COLUMN_LIBELLE,
            COLUMN_ORDRE,
            COLUMN_EST_SUPPRIME};

    public static void onCreate(SQLiteDatabase database) {

        String TABLE_TRANSMISSION_CIBLEE_CIBLE_CREATE =
                "create table " + TABLE_NAME + "("+
                        COLUMN_CLE_CIBLE + " " + COLUMN_CLE_CIBLE_TYPE + ", " +
                        COLUMN_LIBELLE +" " +COLUMN_LIBELLE_TYPE + ", " +
                        COLUMN_ORDRE +" "+COLUMN_ORDRE_TYPE + ", " +
                        COLUMN_EST_SUPPRIME +" "+COLUMN_EST_SUPPRIME_TYPE +
                        " );";

        database.execSQL(TABLE_TRANSMISSION_CIBLEE_CIBLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion<5){
            onCreate(db);
            return;
        }

        if (oldVersion< 23){
            String lQuery = "ALTER TABLE "+TABLE_NAME+" ADD COLUMN "+COLUMN_EST_SUPPRIME+" "+COLUMN_EST_SUPPRIME_TYPE;

            try{
                db.execSQL(lQuery);
            }catch (SQLException e )
            {
                // A failed add is logged at verbose level and not rethrown, so onUpgrade returns
                // normally.
                Log.v("etchetag", "Can't add column "+COLUMN_EST_SUPPRIME);
            }
        }
    }
}
