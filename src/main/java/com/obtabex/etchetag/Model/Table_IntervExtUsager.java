/*
 * Describes the SQLite table of users linked to an external provider and creates or migrates it
 * for the database helper. Each row holds contact details, an inactive flag, a notification flag
 * and the user's id on the server. onCreate runs the CREATE text, which already contains every
 * column, and then builds the index on cleUsager by passing 0 to createIndex. onUpgrade creates
 * the table for devices below version 27. Newer devices instead get the later columns through
 * ALTER TABLE: showNotif for versions below 32 and idUsagerServeur for versions below 44.
 * ALL_COLUMNS follows the CREATE order, so cursors built from it can be read by position.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_IntervExtUsager {
    public static final String TABLE_NAME = "intervExtUsager";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_CLE_INTERV_EXTERNE = "cleIntervExterne";
    public static final String COLUMN_CLE_INTERV_EXTERNE_TYPE = "integer";
    public static final String COLUMN_CLE_USAGER = "cleUsager";

    public static final String COLUMN_CLE_USAGER_TYPE = "text";
    public static final String COLUMN_CIVILITE = "civilite";
    public static final String COLUMN_CIVILITE_TYPE = "text";
    public static final String COLUMN_NOM = "nom";
    public static final String COLUMN_NOM_TYPE = "text";
    public static final String COLUMN_PRENOM = "prenom";
    public static final String COLUMN_PRENOM_TYPE = "text";
    public static final String COLUMN_ADRESSE1 = "adresse1";
    public static final String COLUMN_ADRESSE1_TYPE = "text";
    public static final String COLUMN_ADRESSE2 = "adresse2";
    public static final String COLUMN_ADRESSE2_TYPE = "text";
    public static final String COLUMN_CODE_POSTAL = "codePostal";
    public static final String COLUMN_CODE_POSTAL_TYPE = "text";
    public static final String COLUMN_EST_INACTIF = "estInactif";
    public static final String COLUMN_EST_INACTIF_TYPE = "integer ";
    public static final String COLUMN_FAX = "fax";
    public static final String COLUMN_FAX_TYPE = "text";
    public static final String COLUMN_MAIL = "mail";
    public static final String COLUMN_MAIL_TYPE = "text";
    public static final String COLUMN_PROFESSION = "profession";
    public static final String COLUMN_PROFESSION_TYPE = "text";
    public static final String COLUMN_TEL_DOMICILE = "telDomicile";
    public static final String COLUMN_TEL_DOMICILE_TYPE = "text";
    public static final String COLUMN_TEL_PORTABLE = "telPortable";
    public static final String COLUMN_TEL_PORTABLE_TYPE = "text";
    public static final String COLUMN_TEL_TRAVAIL = "telTravail";
    public static final String COLUMN_TEL_TRAVAIL_TYPE= "text";
    public static final String COLUMN_VILLE = "ville";
    public static final String COLUMN_VILLE_TYPE= "text";
    public static final String COLUMN_SHOW_NOTIF = "showNotif";
    /**
     * The default 0 also fills rows that already exist when the column is added by ALTER TABLE.
     */
    public static final String COLUMN_SHOW_NOTIF_TYPE= "integer default 0";
    public static final String COLUMN_ID_USAGER_SERVEUR = "idUsagerServeur";
    /**
     * This column has no default, so rows present before version 44 hold NULL until the server id
     * is set.
     */
    public static final String COLUMN_ID_USAGER_SERVEUR_TYPE= "integer";
    public static final int VERSION_WHEN_CREATED = 27;
    public static final String INDEX_CLE_USAGER = "index_ieu_cle_usager";
    public static final String[] ALL_COLUMNS = {COLUMN_ID,COLUMN_CLE_INTERV_EXTERNE, COLUMN_CLE_USAGER, COLUMN_CIVILITE, COLUMN_NOM,COLUMN_PRENOM ,
            COLUMN_ADRESSE1, COLUMN_ADRESSE2, COLUMN_CODE_POSTAL,COLUMN_EST_INACTIF ,COLUMN_FAX ,COLUMN_MAIL ,COLUMN_PROFESSION ,
            COLUMN_TEL_DOMICILE ,COLUMN_TEL_PORTABLE ,COLUMN_TEL_TRAVAIL ,COLUMN_VILLE ,COLUMN_SHOW_NOTIF, COLUMN_ID_USAGER_SERVEUR};

    /**
     * Each column line starts with its comma, so a new column goes in as another line of the same
     * form before the closing parenthesis, along with an ALTER in onUpgrade and an entry in
     * ALL_COLUMNS.
     */
    private static final String DATABASE_INTERV_EXT_USAGER_CREATE =
            "create table " + TABLE_NAME + " ("
                    +COLUMN_ID +" "+ COLUMN_ID_TYPE
                    +" ," + COLUMN_CLE_INTERV_EXTERNE +" "+ COLUMN_CLE_INTERV_EXTERNE_TYPE
                    +" ," + COLUMN_CLE_USAGER +" "+ COLUMN_CLE_USAGER_TYPE
                    +" ," + COLUMN_CIVILITE +" "+ COLUMN_CIVILITE_TYPE
                    +" ," + COLUMN_NOM +" "+ COLUMN_NOM_TYPE
                    +" ," + COLUMN_PRENOM +" "+ COLUMN_PRENOM_TYPE
                    +" ," + COLUMN_ADRESSE1 +" "+ COLUMN_ADRESSE1_TYPE
                    +" ," + COLUMN_ADRESSE2 +" "+ COLUMN_ADRESSE2_TYPE
                    +" ," + COLUMN_CODE_POSTAL +" "+ COLUMN_CODE_POSTAL_TYPE
                    +" ," + COLUMN_EST_INACTIF +" "+ COLUMN_EST_INACTIF_TYPE
                    +" ," + COLUMN_FAX +" "+ COLUMN_FAX_TYPE
                    +" ," + COLUMN_MAIL +" "+ COLUMN_MAIL_TYPE
                    +" ," + COLUMN_PROFESSION +" "+ COLUMN_PROFESSION_TYPE
                    +" ," + COLUMN_TEL_DOMICILE +" "+ COLUMN_TEL_DOMICILE_TYPE
                    +" ," + COLUMN_TEL_PORTABLE +" "+ COLUMN_TEL_PORTABLE_TYPE
                    +" ," + COLUMN_TEL_TRAVAIL +" "+ COLUMN_TEL_TRAVAIL_TYPE
                    +" ," + COLUMN_VILLE +" "+ COLUMN_VILLE_TYPE
                    +" ," + COLUMN_SHOW_NOTIF +" "+ COLUMN_SHOW_NOTIF_TYPE
                    +", " + COLUMN_ID_USAGER_SERVEUR +" "+ COLUMN_ID_USAGER_SERVEUR_TYPE
                    +" );";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_INTERV_EXT_USAGER_CREATE);
        createIndex(database, 0);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {

        if(oldVersion < VERSION_WHEN_CREATED){
            onCreate(database);
        }
        else {
            // A device at version 30 runs both ALTER statements below, and one at 40 runs only the
            // second. Neither is wrapped in a try, so an SQLException from either leaves
            // onUpgrade.
            if(oldVersion < 32) {
                database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                        COLUMN_SHOW_NOTIF + " " + COLUMN_SHOW_NOTIF_TYPE);
            }
            if(oldVersion < 44){
                //lier les cle user en local à celle du serveur
                database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " +
                        COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_USAGER_SERVEUR_TYPE);
            }
            createIndex(database, oldVersion);
        }
    }

    private static void createIndex(SQLiteDatabase db, int oldVersion) {
        // onCreate passes 0, so this test holds for every new table.
        if(oldVersion < 27) {
            try
            {
                // The table and column names are written out here rather than taken from
                // TABLE_NAME and COLUMN_CLE_USAGER, so renaming either constant means changing
                // this text too.
                String query = "create index if not exists " + INDEX_CLE_USAGER + " on intervExtUsager (cleUsager)";
                db.execSQL(query);
            }
            catch(SQLException e)
            {
                // The failure is only logged; lookups by cleUsager then run without the index.
                Log.e("etchetag", "Can't create index " + INDEX_CLE_USAGER);
            }
        }
    }
}
