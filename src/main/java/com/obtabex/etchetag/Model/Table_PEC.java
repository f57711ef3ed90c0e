/*
 * Defines the SQLite table pec as column-name and column-type constants, joins them into a create
 * statement, and offers static onCreate and onUpgrade hooks. onCreate always builds every current
 * column. onUpgrade creates the whole table for databases older than version 15. For newer ones it
 * runs three steps in a fixed order, each gated by its own version threshold: add nomOrganisme,
 * empty the table, add idActivite. Each step catches and logs its own SQLException, so one failed
 * step does not stop the ones after it.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_PEC {


    // Table et champs
    public static final String TABLE_NAME = "pec";

    //Champs de la table
    // ID
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";

    //Clé séquentiel de la fiche PEC
    public static final String COLUMN_CLE_PEC = "clePEC";
    /**
     * The UNIQUE and NOT NULL constraints make an insert fail when clePEC repeats or is missing.
     */
    public static final String COLUMN_CLE_PEC_TYPE = "integer unique not null";

    // Clé étrangère sur le dossier donné en soin
    public static final String COLUMN_ID_USAGER = "idUsager";
    /**
     * An insert without idUsager breaks the NOT NULL constraint.
     */
    public static final String COLUMN_ID_USAGER_TYPE = "integer not null";

    // Clé étrangère vers l'organisme
    public static final String COLUMN_CLE_ORGANISME = "cleOrganisme";
    public static final String COLUMN_CLE_ORGANISME_TYPE = "text";

    // Date de début
    public static final String COLUMN_DATE_DEBUT = "dateDebut";
    public static final String COLUMN_DATE_DEBUT_TYPE = "text";

    // Date de sortie
    public static final String COLUMN_DATE_FIN = "dateFin";
    public static final String COLUMN_DATE_FIN_TYPE = "text";

    // Nombre d'heures par mois
    public static final String COLUMN_NBRE_HEURES_MOIS = "nbreHeuresMois";
    /**
     * Stored as real, so fractional hours are kept.
     */
    public static final String COLUMN_NBRE_HEURES_MOIS_TYPE = "real";

    // Nombre d'heures de la PEC
    public static final String COLUMN_NBRE_HEURES_GLOBAL = "nbreHeuresGlobal";
    public static final String COLUMN_NBRE_HEURES_GLOBAL_TYPE = "real";

    // Indicateur de fermeture
    public static final String COLUMN_INACTIF = "inactif";
    public static final String COLUMN_INACTIF_TYPE = "integer";

    // Activité
    public static final String COLUMN_ACTIVITE = "activite";
    public static final String COLUMN_ACTIVITE_TYPE = "text";

    //L'aidant principal
    public static final String COLUMN_AIDANT_PRINCIPAL = "aidantPrincipal";
    public static final String COLUMN_AIDANT_PRINCIPAL_TYPE = "text";

    //Provenance
    public static final String COLUMN_PROVENANCE = "provenance";
    public static final String COLUMN_PROVENANCE_TYPE = "text";

    //L'objectif de PEC
    public static final String COLUMN_OBJECTIF_PEC = "objectifPEC";
    public static final String COLUMN_OBJECTIF_PEC_TYPE = "text";

    //L'indicateur financeur TG
    public static final String COLUMN_UTIL_TG_FINANCEUR = "utilTgFinanceur";
    public static final String COLUMN_UTIL_TG_FINANCEUR_TYPE = "integer";

    // Le nom de l'organisme
    public static final String COLUMN_NOM_ORGANISEME = "nomOrganisme";
    /**
     * Absent from tables built before version 29; the upgrade adds it.
     */
    public static final String COLUMN_NOM_ORGANISEME_TYPE = "text";

    // L'id de l'activite
    public static final String COLUMN_ID_ACTIVITE = "idActivite";
    /**
     * Absent from tables built before version 34; the upgrade adds it.
     */
    public static final String COLUMN_ID_ACTIVITE_TYPE = "integer";


    // Version de la base lors de la création de la table
    public static final int VERSION_WHEN_CREATED = 15;

    //Array of all columns
    public static final String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_ID_USAGER
            , COLUMN_CLE_PEC, COLUMN_CLE_ORGANISME, COLUMN_DATE_DEBUT, COLUMN_DATE_FIN, COLUMN_NBRE_HEURES_MOIS
            , COLUMN_NBRE_HEURES_GLOBAL, COLUMN_INACTIF, COLUMN_ACTIVITE, COLUMN_AIDANT_PRINCIPAL, COLUMN_PROVENANCE
            , COLUMN_OBJECTIF_PEC, COLUMN_UTIL_TG_FINANCEUR, COLUMN_NOM_ORGANISEME, COLUMN_ID_ACTIVITE
    };

    // Database creation SQL statement
    static String  DATABASE_PEC_CREATE = "create table "
            + TABLE_NAME + "(" + COLUMN_ID + " " + COLUMN_ID_TYPE + ", "
            + COLUMN_ID_USAGER + " " + COLUMN_ID_USAGER_TYPE + ", "
            + COLUMN_CLE_PEC + " " + COLUMN_CLE_PEC_TYPE + ", "
            + COLUMN_CLE_ORGANISME + " " + COLUMN_CLE_ORGANISME_TYPE + ", "
            + COLUMN_DATE_DEBUT + " " + COLUMN_DATE_DEBUT_TYPE + ", "
            + COLUMN_DATE_FIN + " " + COLUMN_DATE_FIN_TYPE + ", "
            + COLUMN_NBRE_HEURES_MOIS + " " + COLUMN_NBRE_HEURES_MOIS_TYPE + ", "
            + COLUMN_NBRE_HEURES_GLOBAL + " " + COLUMN_NBRE_HEURES_GLOBAL_TYPE + ", "
            + COLUMN_INACTIF + " " + COLUMN_INACTIF_TYPE + ", "
            + COLUMN_ACTIVITE + " " + COLUMN_ACTIVITE_TYPE + ", "
            + COLUMN_AIDANT_PRINCIPAL + " " + COLUMN_AIDANT_PRINCIPAL_TYPE + ", "
            + COLUMN_PROVENANCE + " " + COLUMN_PROVENANCE_TYPE + ", "
            + COLUMN_OBJECTIF_PEC + " " + COLUMN_OBJECTIF_PEC_TYPE + ", "
            + COLUMN_UTIL_TG_FINANCEUR + " " + COLUMN_UTIL_TG_FINANCEUR_TYPE + ", "
            + COLUMN_NOM_ORGANISEME + " " + COLUMN_NOM_ORGANISEME_TYPE + ", "
            + COLUMN_ID_ACTIVITE + " " + COLUMN_ID_ACTIVITE_TYPE
            + " );";


    // Method to run when the table is created
    static public void onCreate(SQLiteDatabase database) {
        // The statement already holds nomOrganisme and idActivite, so a table created here needs
        // none of the later ALTER steps.
        database.execSQL(DATABASE_PEC_CREATE);
    }

    // Method to run when the table is upgraded
    static public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // The else branch keeps the ALTER steps away from a table created just now. Those steps
        // would try to add columns it already has.
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(database);
        } else {
            // The three checks are separate ifs, not else-ifs. An old version of 20 runs all three
            // in order, while an old version of 32 runs only the last one.
            if (oldVersion < 29) {
                try {
                    // Rows that already exist get null in the new column.
                    database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NOM_ORGANISEME + " " + COLUMN_NOM_ORGANISEME_TYPE);
                } catch (SQLException e) {
                    // On failure the table stays without nomOrganisme and the upgrade goes on.
                    Log.e("etchetag", " Can't add column " + COLUMN_NOM_ORGANISEME + " " + e);
                }
            }
            if (oldVersion < 31) {
                try {
                    // Deletes every row but keeps the table and its columns. Because the id column
                    // uses AUTOINCREMENT, new ids keep counting up from the last one used rather
                    // than starting over.
                    database.execSQL("delete from " + TABLE_NAME);
                } catch (SQLException e) {
                    // If the delete fails, the old rows stay and the next step still runs.
                    Log.e("etchetag"," Can't delete "+ TABLE_NAME + " :" + e);
                }
            }
            if (oldVersion < 34) {
                try {
                    // Existing rows get null idActivite. When the old version is 30 or lower, the
                    // table was emptied just above, so no rows remain.
                    database.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ID_ACTIVITE + " " + COLUMN_ID_ACTIVITE_TYPE);
                } catch (SQLException e) {
                    // The failure is only logged, so the table can end up without idActivite.
                    Log.e("etchetag",  " Can't add column :" + e);
                }
            }
        }
    }
}
