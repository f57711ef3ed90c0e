/*
 * Holds the column names and SQL types of the salarie table, and creates or migrates it. onCreate
 * builds the full table with every column, plus the index on idSalarieServeur. onUpgrade instead
 * runs ALTER TABLE for each column introduced after the stored oldVersion, then creates the index
 * if the old version predates it. Every block tests oldVersion on its own, so an upgrade from an
 * old version runs each later block in order. For example, from version 14 it adds IdentityImage,
 * IdentityImageHash, profession, idSalarieServeur, idSecteurServeur, idArcadFiche and idDome. The
 * create statement and the migrations must stay in step so a fresh table and an upgraded one end
 * up with the same columns.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_Salarie {

    // table salarie
    public static final String TABLE_NAME = "salarie";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

    public static final String COLUMN_CLE_SALARIE = "CleSalarie";
    public static final String COLUMN_CLE_SALARIE_TYPE = "text not null";

    public static final String COLUMN_CIVILITE = "Civilite";
    public static final String COLUMN_CIVILITE_TYPE = "text not null";

    public static final String COLUMN_NOM = "Nom";
    public static final String COLUMN_NOM_TYPE = "text not null";

    public static final String COLUMN_PRENOM = "Prenom";
    public static final String COLUMN_PRENOM_TYPE = "text not null";

    public static final String COLUMN_ADRESSE1 = "Adresse1";
    public static final String COLUMN_ADRESSE1_TYPE = "text";

    public static final String COLUMN_ADRESSE2 = "Adresse2";
    public static final String COLUMN_ADRESSE2_TYPE = "text";

    public static final String COLUMN_ADRESSE3 = "Adresse3";
    public static final String COLUMN_ADRESSE3_TYPE = "text";

    public static final String COLUMN_CODE_POSTAL = "CodePostal";
    public static final String COLUMN_CODE_POSTAL_TYPE = "text";

    public static final String COLUMN_VILLE = "Ville";
    public static final String COLUMN_VILLE_TYPE = "text";

    public static final String COLUMN_TEL_DOMICILE = "TelDomicile";
    public static final String COLUMN_TEL_DOMICILE_TYPE = "text";

    public static final String COLUMN_TEL_MOBILE = "TelMobile";
    public static final String COLUMN_TEL_MOBILE_TYPE = "text";

    public static final String COLUMN_TEL_MOBILE_PRO = "TelMobilePro";
    public static final String COLUMN_TEL_MOBILE_PRO_TYPE = "text";

    public static final String COLUMN_LONGITUDE = "Longitude";
    public static final String COLUMN_LONGITUDE_TYPE = "real";

    public static final String COLUMN_LATITUDE = "Latitude";
    public static final String COLUMN_LATITUDE_TYPE = "real";

    public static final String COLUMN_INACTIF = "Inactif";
    public static final String COLUMN_INACTIF_TYPE = "real";

    public static final String COLUMN_ID_AGENCE = "IdAgence";
    public static final String COLUMN_ID_AGENCE_TYPE = "int";

    public static final String COLUMN_IDENTITY_IMAGE = "IdentityImage";
    public static final String COLUMN_IDENTITY_IMAGE_TYPE = "text";

    public static final String COLUMN_IDENTITY_IMAGE_HASH = "IdentityImageHash";
    public static final String COLUMN_IDENTITY_IMAGE_HASH_TYPE = "text";

    public static final String COLUMN_PROFESSION = "profession";
    public static final String COLUMN_PROFESSION_TYPE = "text";

    public static final String COLUMN_ID_SALARIE_SERVEUR = "idSalarieServeur";
    public static final String COLUMN_ID_SALARIE_SERVEUR_TYPE = "integer";

    public static final String COLUMN_ID_SECTEUR_SERVEUR = "idSecteurServeur";
    public static final String COLUMN_ID_SECTEUR_SERVEUR_TYPE = "integer";


    public static final String COLUMN_ID_ARCAD_FICHE = "idArcadFiche";
    public static final String COLUMN_ID_ARCAD_FICHE_TYPE = "text";

    public static final String COLUMN_ID_DOME = "idDome";
    public static final String COLUMN_ID_DOME_TYPE = "integer";


    /**
     * Lists every column in the same order as the create statement, for use as a query projection.
     */
    public static String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_CLE_SALARIE,
            COLUMN_CIVILITE,
            COLUMN_NOM,
            COLUMN_PRENOM,
            COLUMN_ADRESSE1,
            COLUMN_ADRESSE2,
            COLUMN_ADRESSE3,
            COLUMN_CODE_POSTAL,
            COLUMN_VILLE,
            COLUMN_TEL_DOMICILE,
            COLUMN_TEL_MOBILE,
            COLUMN_TEL_MOBILE_PRO,
            COLUMN_LONGITUDE,
            COLUMN_LATITUDE,
            COLUMN_INACTIF,
            COLUMN_ID_AGENCE,
            COLUMN_IDENTITY_IMAGE,
            COLUMN_IDENTITY_IMAGE_HASH,
            COLUMN_PROFESSION,
            COLUMN_ID_SALARIE_SERVEUR,
            COLUMN_ID_SECTEUR_SERVEUR,
            COLUMN_ID_ARCAD_FICHE,
            COLUMN_ID_DOME
    };

    /**
     * Full schema for a fresh install. NOT NULL applies only to CleSalarie, Civilite, Nom and
     * Prenom, so inserts must supply those four.
     */
    private static final String TABLE_SALARIE_CREATE = "create table salarie(" +
            COLUMN_ID + " " + COLUMN_ID_TYPE + ", " +
            COLUMN_CLE_SALARIE 		+ " " + COLUMN_CLE_SALARIE_TYPE + ", " +
            COLUMN_CIVILITE 		+ " " + COLUMN_CIVILITE_TYPE + ", " +
            COLUMN_NOM 				+ " " + COLUMN_NOM_TYPE + ", " +
            COLUMN_PRENOM 			+ " " + COLUMN_PRENOM_TYPE + ", " +
            COLUMN_ADRESSE1 		+ " " + COLUMN_ADRESSE1_TYPE + ", " +
            COLUMN_ADRESSE2 		+ " " + COLUMN_ADRESSE2_TYPE + ", " +
            COLUMN_ADRESSE3 		+ " " + COLUMN_ADRESSE3_TYPE + ", " +
            COLUMN_CODE_POSTAL 		+ " " + COLUMN_CODE_POSTAL_TYPE + ", " +
            COLUMN_VILLE 			+ " " + COLUMN_VILLE_TYPE + ", " +
            COLUMN_TEL_DOMICILE 	+ " " + COLUMN_TEL_DOMICILE_TYPE + ", " +
            COLUMN_TEL_MOBILE 		+ " " + COLUMN_TEL_MOBILE_TYPE + ", " +
            COLUMN_TEL_MOBILE_PRO   + " " + COLUMN_TEL_MOBILE_PRO_TYPE + ", " +
            COLUMN_LONGITUDE 		+ " " + COLUMN_LONGITUDE_TYPE + ", " +
            COLUMN_LATITUDE 		+ " " + COLUMN_LATITUDE_TYPE + ", " +
            COLUMN_INACTIF 			+ " " + COLUMN_INACTIF_TYPE + ", " +
            COLUMN_ID_AGENCE  		+ " " + COLUMN_ID_AGENCE_TYPE + ", " +
            COLUMN_IDENTITY_IMAGE 	+ " " + COLUMN_IDENTITY_IMAGE_TYPE + ", " +
            COLUMN_IDENTITY_IMAGE_HASH 	+ " " + COLUMN_IDENTITY_IMAGE_HASH_TYPE + ", " +
            COLUMN_PROFESSION 	+ " " + COLUMN_PROFESSION_TYPE + ", " +
            COLUMN_ID_SALARIE_SERVEUR + " " + COLUMN_ID_SALARIE_SERVEUR_TYPE + ", " +
            COLUMN_ID_SECTEUR_SERVEUR + " " + COLUMN_ID_SECTEUR_SERVEUR_TYPE + ", " +
            COLUMN_ID_ARCAD_FICHE + " " + COLUMN_ID_ARCAD_FICHE_TYPE + ", " +
            COLUMN_ID_DOME + " " + COLUMN_ID_DOME_TYPE +
            " );";

    /**
     * With the value 0, the create branch of onUpgrade runs only for a negative oldVersion.
     * onCreate passes this value to createIndex, so the below-44 index check always passes on a
     * fresh table.
     */
    public static final int VERSION_WHEN_CREATED = 0;

    /**
     * Name of the index on idSalarieServeur. createIndex uses it with IF NOT EXISTS.
     */
    public static final String INDEX_SALARIE_IDSERVER = "index_salarie_idServer";

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_SALARIE_CREATE);
        createIndex(database, VERSION_WHEN_CREATED);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(database);
            // Returning right after creating keeps the ALTER blocks below from adding columns the
            // fresh table already has.
            return;
        }
        if(oldVersion < 5) {
            // None of the added columns declares a default, so existing rows get NULL in each new
            // column.
            database.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ID_AGENCE + " " + COLUMN_ID_AGENCE_TYPE );
        }

        if (oldVersion < 15) {
            database.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_IDENTITY_IMAGE + " " + COLUMN_IDENTITY_IMAGE_TYPE );
            database.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_IDENTITY_IMAGE_HASH + " " + COLUMN_IDENTITY_IMAGE_HASH_TYPE );
        }
        if(oldVersion < 41) {
            database.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_PROFESSION + " " + COLUMN_PROFESSION_TYPE);
        }


        if(oldVersion < 44) {
            // From this block on, each ALTER is wrapped so that an SQLException, such as the
            // column already existing, is logged at verbose level and the upgrade goes on.
            try {
                database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ID_SALARIE_SERVEUR + " " + COLUMN_ID_SALARIE_SERVEUR_TYPE);
            } catch (SQLException e) {
                Log.v("etchetag", " Can't add column " + COLUMN_ID_SALARIE_SERVEUR);
            }
        }

        if(oldVersion < 47) {
            try{
                database.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ID_SECTEUR_SERVEUR + " " + COLUMN_ID_SECTEUR_SERVEUR_TYPE);
            } catch (SQLException e) {
                Log.v("etchetag", " Can't add column " + COLUMN_ID_SECTEUR_SERVEUR);
            }
        }

        if (oldVersion < 53) {
            // Both columns share one try. If the first ALTER throws, the second is not run, and
            // both log lines are written whichever statement failed.
            try{
                database.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ID_ARCAD_FICHE + " " + COLUMN_ID_ARCAD_FICHE_TYPE);
                database.execSQL( "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ID_DOME + " " + COLUMN_ID_DOME_TYPE);
            } catch (SQLException e) {
                Log.v("etchetag", " Can't add column " + COLUMN_ID_ARCAD_FICHE);
                Log.v("etchetag", " Can't add column " + COLUMN_ID_DOME);
            }
        }

        // Passing oldVersion means the index is built only on upgrades from below 44, the version
        // that added its column; upgrades from 44 or later skip it.
        createIndex(database, oldVersion);

    }
    
    /**
     * Creates the idSalarieServeur index when the given version is below 44. IF NOT EXISTS makes a
     * repeat harmless, and any SQLException is logged as an error rather than aborting the create
     * or upgrade.
     */
    private static void createIndex(SQLiteDatabase database, int oldVersion) {
        if(oldVersion < 44) {
            try {
                String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_SALARIE_IDSERVER
                        + " ON " + TABLE_NAME + "(" + COLUMN_ID_SALARIE_SERVEUR + ")";
                database.execSQL(lQuery);
            } catch (SQLException e) {
                Log.e("etchetag", " Can't create index " + INDEX_SALARIE_IDSERVER);
            }

        }
    }
}
