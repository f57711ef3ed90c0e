/*
 * Defines the familleUsager table, with twenty columns, as constants and a CREATE statement, plus
 * an index on cleUsager. onCreate builds the table and then the index. onUpgrade builds both when
 * the old version is below 27. Otherwise it adds showNotif for versions below 32 and
 * idUsagerServeur for versions below 44, then calls createIndex, which acts only for versions
 * below 27.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_FamilleUsager {

    public static final String TABLE_NAME = "familleUsager";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_CLE_FAMILLE = "cleFamille";
    /**
     * Every row needs a cleFamille that is present and distinct; a duplicate or missing value
     * makes the insert fail.
     */
    public static final String COLUMN_CLE_FAMILLE_TYPE = "integer unique not null";
    public static final String COLUMN_CLE_USAGER = "cleUsager";
    public static final String COLUMN_CLE_USAGER_TYPE = "text";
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
    public static final String COLUMN_DATE_DECES = "dateDeces";
    public static final String COLUMN_DATE_DECES_TYPE = " integer ";
    public static final String COLUMN_DATE_NAISSANCE = "dateNaissance";
    public static final String COLUMN_DATE_NAISSANCE_TYPE = " integer";
    public static final String COLUMN_EST_INACTIF = "estInactif";
    public static final String COLUMN_EST_INACTIF_TYPE = "integer ";
    public static final String COLUMN_LIEN_USAGER = "lienUsager";
    public static final String COLUMN_LIEN_USAGER_TYPE = "text";
    public static final String COLUMN_MAIL = "mail";
    public static final String COLUMN_MAIL_TYPE = "text";
    public static final String COLUMN_REPRESENTANT_LEGAL = "representantLegal";
    public static final String COLUMN_REPRESENTANT_LEGAL_TYPE = "integer";
    public static final String COLUMN_TEL_DOMICILE = "telDomicile";
    public static final String COLUMN_TEL_DOMICILE_TYPE = "text";
    public static final String COLUMN_TEL_PORTABLE = "telPortable";
    public static final String COLUMN_TEL_PORTABLE_TYPE = "text";
    public static final String COLUMN_TEL_TRAVAIL = "telTravail";
    public static final String COLUMN_TEL_TRAVAIL_TYPE = "text";
    public static final String COLUMN_VILLE = "ville";
    public static final String COLUMN_VILLE_TYPE = "text";
    public static final String COLUMN_SHOW_NOTIF = "showNotif";
    /**
     * Rows inserted without showNotif get 0.
     */
    public static final String COLUMN_SHOW_NOTIF_TYPE = "integer default 0";

    public static final String COLUMN_ID_USAGER_SERVEUR = "idUsagerServeur";
    public static final String COLUMN_ID_USAGER_SERVEUR_TYPE = "integer";

    public static final String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_CLE_FAMILLE,
            COLUMN_CLE_USAGER,
            COLUMN_NOM,
            COLUMN_PRENOM,
            COLUMN_ADRESSE1,
            COLUMN_ADRESSE2,
            COLUMN_CODE_POSTAL,
            COLUMN_DATE_DECES,
            COLUMN_DATE_NAISSANCE,
            COLUMN_EST_INACTIF,
            COLUMN_LIEN_USAGER,
            COLUMN_MAIL,
            COLUMN_REPRESENTANT_LEGAL,
            COLUMN_TEL_DOMICILE,
            COLUMN_TEL_PORTABLE,
            COLUMN_TEL_TRAVAIL,
            COLUMN_VILLE,
            COLUMN_SHOW_NOTIF,
            COLUMN_ID_USAGER_SERVEUR
    };


    /**
     * The index name is fixed so that "if not exists" in createIndex can recognise an index that
     * is already there.
     */
    public static final String INDEX_CLE_USAGER = "index_fu_cle_usager";

    /**
     * The commas sit at the start of each piece after the first, which yields text such as "id
     * integer primary key autoincrement ,cleFamille integer unique not null"; SQLite accepts the
     * extra spaces.
     */
    private static final String DATABASE_FAMILLE_USAGER_CREATE =
            " create table " + TABLE_NAME +
            " (" +
                    COLUMN_ID + " " + COLUMN_ID_TYPE + " " +
                    "," + COLUMN_CLE_FAMILLE + " " + COLUMN_CLE_FAMILLE_TYPE +
                    " ," + COLUMN_CLE_USAGER + " " + COLUMN_CLE_USAGER_TYPE +
                    " ," + COLUMN_NOM + " " + COLUMN_NOM_TYPE +
                    " ," + COLUMN_PRENOM + " " + COLUMN_PRENOM_TYPE +
                    " ," + COLUMN_ADRESSE1 + " " + COLUMN_ADRESSE1_TYPE +
                    " ," + COLUMN_ADRESSE2 + " " + COLUMN_ADRESSE2_TYPE +
                    " ," + COLUMN_CODE_POSTAL + " " + COLUMN_CODE_POSTAL_TYPE +
                    " ," + COLUMN_DATE_DECES + " " + COLUMN_DATE_DECES_TYPE +
                    " ," + COLUMN_DATE_NAISSANCE + " " + COLUMN_DATE_NAISSANCE_TYPE +
                    " ," + COLUMN_EST_INACTIF + " " + COLUMN_EST_INACTIF_TYPE +
                    " ," + COLUMN_LIEN_USAGER + " " + COLUMN_LIEN_USAGER_TYPE +
                    " ," + COLUMN_MAIL + " " + COLUMN_MAIL_TYPE +
                    " ," + COLUMN_REPRESENTANT_LEGAL + " " + COLUMN_REPRESENTANT_LEGAL_TYPE +
                    " ," + COLUMN_TEL_DOMICILE + " " + COLUMN_TEL_DOMICILE_TYPE +
                    " ," + COLUMN_TEL_PORTABLE + " " + COLUMN_TEL_PORTABLE_TYPE +
                    " ," + COLUMN_TEL_TRAVAIL + " " + COLUMN_TEL_TRAVAIL_TYPE +
                    " ," + COLUMN_VILLE + " " + COLUMN_VILLE_TYPE +
                    " ," + COLUMN_SHOW_NOTIF + " " + COLUMN_SHOW_NOTIF_TYPE +
                    ", " + COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_USAGER_SERVEUR_TYPE +
            " );";


    /**
     * Worked example: an old version of 26 or lower means the table is missing, so onUpgrade calls
     * onCreate and returns.
     */
    private static final int VERSION_WHEN_CREATED = 27;

    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_FAMILLE_USAGER_CREATE);

        // Passing 0 meets createIndex's "below 27" test, so a freshly created table always gets
        // its index.
        createIndex(database, 0);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(database);
            // Returning here keeps the ALTER steps below from adding showNotif and idUsagerServeur
            // again, since the CREATE already contains them.
            return;
        }

        // These ALTER statements are not wrapped in try blocks, so an SQLException leaves
        // onUpgrade and the later steps are skipped. Worked example: an old version of 30 runs
        // both steps; 40 runs only the idUsagerServeur step.
        if (oldVersion < 32) {
            String lQuery = "ALTER TABLE " + TABLE_NAME +  " ADD COLUMN " + COLUMN_SHOW_NOTIF + " integer default 0";
            database.execSQL(lQuery);
        }
        if (oldVersion < 44) {
            String lQuery = "ALTER TABLE " + TABLE_NAME +  " ADD COLUMN " + COLUMN_ID_USAGER_SERVEUR + " integer";
            database.execSQL(lQuery);
        }

        createIndex(database, oldVersion);
    }

    /**
     * Acts only when oldVersion is below 27. "if not exists" lets a repeated call succeed when the
     * index is already present.
     */
    private static void createIndex(SQLiteDatabase db, int oldVersion) {
        if (oldVersion < 27) {
            try {
                String lQuery = "create index if not exists " + INDEX_CLE_USAGER + " on " + Table_FamilleUsager.TABLE_NAME + " (" + Table_FamilleUsager.COLUMN_CLE_USAGER + ")";
                db.execSQL(lQuery);
            } catch (SQLException e) {
                Log.e("etchetag", "Can't create index " + INDEX_CLE_USAGER);
            }
        }
    }

}
