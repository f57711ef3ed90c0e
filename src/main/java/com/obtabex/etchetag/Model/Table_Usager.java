/*
 * Declares the usager table: column-name constants, matching SQL type strings, the ALL_COLUMNS
 * projection, and a CREATE statement assembled from them when the class loads. onCreate runs that
 * statement and then builds both indexes. onUpgrade does not return early; it walks every version
 * threshold in ascending order, adding each column introduced after the stored version and
 * applying one data reset. It then passes the stored version to createIndex, so only the missing
 * indexes are built.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obtabex.etchetag.Utils.DateUtility;

public class Table_Usager {

    public static final String TABLE_NAME = "usager";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CLEUSAGER = "CleUsager";
    public static final String COLUMN_CIVILITE = "Civilite";
    public static final String COLUMN_NOM = "Nom";
    public static final String COLUMN_PRENOM = "Prenom";
    public static final String COLUMN_NOMJF = "Nomjf";
    public static final String COLUMN_SEXE = "Sexe";
    public static final String COLUMN_ADRESSE1 = "Adresse1";
    public static final String COLUMN_ADRESSE2 = "Adresse2";
    public static final String COLUMN_ADRESSE3 = "Adresse3";
    public static final String COLUMN_CODEPOSTAL = "CodePostal";
    public static final String COLUMN_VILLE = "Ville";
    public static final String COLUMN_CODEIMMEUBLE = "CodeImmeuble";
    public static final String COLUMN_TELDOMICILE = "TelDomicile";
    public static final String COLUMN_TELTRAVAIL = "TelTravail";
    public static final String COLUMN_TELMOBILE = "TelMobile";
    public static final String COLUMN_COMMENTAIREACCES = "CommentaireAcces";
    public static final String COLUMN_LONGITUDE = "Longitude";
    public static final String COLUMN_LATITUDE = "Latitude";
    public static final String COLUMN_INACTIF = "Inactif";
    public static final String COLUMN_TAGNFC = "TagNFC";
    public static final String COLUMN_COMMENTAIRE1 = "Commentaire1";
    public static final String COLUMN_COMMENTAIRE2 = "Commentaire2";
    public static final String COLUMN_INFOMEDICALESIMPORTANTES = "InfoMedicalesImportantes";
    public static final String COLUMN_FICHEDEVACATION = "FicheDeVacation";
    public static final String COLUMN_CAHIERDETRANSMISSION = "CahierDeTransmission";
    public static final String COLUMN_CLESNECESSAIRES = "ClesNecessaires";
    public static final String COLUMN_PASDETELEPHONE = "PasDeTelephone";
    public static final String COLUMN_TRANSFERT = "Transfert";
    public static final String COLUMN_PRESENCEANIMALE = "PresenceAnimale";
    public static final String COLUMN_ARGENT = "Argent";
    public static final String COLUMN_COURSES = "Courses";
    public static final String COLUMN_REPAS = "Repas";
    public static final String COLUMN_TOILETTE = "Toilette";
    public static final String COLUMN_UID = "Uid";
    public static final String COLUMN_DATEPLANNING = "DatePlanning";

    /**
     * These two columns and the two refresh-date columns after them come from the version 23 and
     * 25 upgrade steps; onCreate includes them directly.
     */
    public static final String COLUMN_USAGER_AUTH_TEMPS ="UsagerAuthTemps";
    public static final String COLUMN_USAGER_AUTH_KM = "UsagerAuthKm";
    public static final String COLUMN_CONSTANTES_REFRESH_DATE = "constantes_refresh_date";
    public static final String COLUMN_COMMENTAIRE_INFIRMIER_REFRESH_DATE = "com_inf_refresh_date";

    /**
     * INDEX_IDSERVER indexes idUsagerServeur, not a column named idserver; INDEX_CLEUSAGER indexes
     * CleUsager.
     */
    public static final String INDEX_IDSERVER = "index_usager_idserver";
    public static final String INDEX_CLEUSAGER = "index_usager_cleusager";

    public static final String COLUMN_UPDATE_TIME = "UpdateTime";

    public static final String COLUMN_MODIFIED = "modified";
    public static final String COLUMN_DATE_NAISSANCE = "dateNaissance";
    public static final String COLUMN_ID_USAGER_SERVEUR = "idUsagerServeur";
    public static final String COLUMN_ID_ARCAD_FICHE = "idArcadFiche";

    public static final String COLUMN_ID_DOME = "idDome";



    //#### types ####
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    /**
     * Leading or trailing spaces in some type strings are harmless, since the CREATE statement
     * already puts a space between name and type.
     */
    public static final String COLUMN_CLEUSAGER_TYPE = " text not null";
    public static final String COLUMN_CIVILITE_TYPE = " text";
    public static final String COLUMN_NOM_TYPE = "text not null";
    public static final String COLUMN_PRENOM_TYPE = "text not null";
    public static final String COLUMN_NOMJF_TYPE = "text";
    public static final String COLUMN_SEXE_TYPE = "int";
    public static final String COLUMN_ADRESSE1_TYPE = "text";
    public static final String COLUMN_ADRESSE2_TYPE = "text";
    public static final String COLUMN_ADRESSE3_TYPE = "text";
    public static final String COLUMN_CODEPOSTAL_TYPE = "text";
    public static final String COLUMN_VILLE_TYPE = "text";
    public static final String COLUMN_CODEIMMEUBLE_TYPE = "text";
    public static final String COLUMN_TELDOMICILE_TYPE = "text";
    public static final String COLUMN_TELTRAVAIL_TYPE = "text";
    public static final String COLUMN_TELMOBILE_TYPE = "text";
    public static final String COLUMN_COMMENTAIREACCES_TYPE = "text";
    /**
     * Longitude and Latitude use real affinity, so coordinates keep their fractional part.
     */
    public static final String COLUMN_LONGITUDE_TYPE = "real";
    public static final String COLUMN_LATITUDE_TYPE = "real";
    /**
     * Inactif is declared real, so an integer written to it is stored as a floating value such as
     * 1.0.
     */
    public static final String COLUMN_INACTIF_TYPE = "real";
    public static final String COLUMN_TAGNFC_TYPE = "text";
    public static final String COLUMN_COMMENTAIRE1_TYPE = "text";
    public static final String COLUMN_COMMENTAIRE2_TYPE = "text";
    /**
     * The columns from here to Toilette use NUMERIC affinity, so a value such as "1" written as
     * text is stored as the integer 1.
     */
    public static final String COLUMN_INFOMEDICALESIMPORTANTES_TYPE = "NUMERIC";
    public static final String COLUMN_FICHEDEVACATION_TYPE = "NUMERIC";
    public static final String COLUMN_CAHIERDETRANSMISSION_TYPE = "NUMERIC";
    public static final String COLUMN_CLESNECESSAIRES_TYPE = "NUMERIC";
    public static final String COLUMN_PASDETELEPHONE_TYPE = "NUMERIC";
    public static final String COLUMN_TRANSFERT_TYPE = "NUMERIC";
    public static final String COLUMN_PRESENCEANIMALE_TYPE = "NUMERIC";
    public static final String COLUMN_ARGENT_TYPE = "NUMERIC";
    public static final String COLUMN_COURSES_TYPE = "NUMERIC";
    public static final String COLUMN_REPAS_TYPE = "NUMERIC";
    public static final String COLUMN_TOILETTE_TYPE = "NUMERIC";
    public static final String COLUMN_UID_TYPE = "text";
    public static final String COLUMN_DATEPLANNING_TYPE = "text";
    /**
     * Rows inserted without UsagerAuthTemps or UsagerAuthKm get 0, and rows that existed before
     * the version 23 upgrade also read 0, because ALTER TABLE ADD COLUMN applies the default to
     * them.
     */
    public static final String COLUMN_USAGER_AUTH_TEMPS_TYPE = "int default 0";
    public static final String COLUMN_USAGER_AUTH_KM_TYPE = "int default 0";
    /**
     * Both refresh-date columns have no default, so rows read null until a value is written.
     */
    public static final String COLUMN_CONSTANTES_REFRESH_DATE_TYPE = "integer";
    public static final String COLUMN_COMMENTAIRE_INFIRMIER_REFRESH_DATE_TYPE = "integer";
    public static final String COLUMN_UPDATE_TIME_TYPE = " INTEGER ";
    public static final String COLUMN_MODIFIED_TYPE = "integer";
    public static final String COLUMN_DATE_NAISSANCE_TYPE = "integer";
    public static final String COLUMN_ID_USAGER_SERVEUR_TYPE = "integer";
    public static final String COLUMN_ID_ARCAD_FICHE_TYPE ="text";
    public static final String COLUMN_ID_DOME_TYPE ="integer";


    /**
     * This is not the CREATE order: ALL_COLUMNS lists TelTravail before TelMobile while the table
     * stores TelMobile first, so read cursor columns by name or by this array's index, not by
     * table position.
     */
    public static String[] ALL_COLUMNS = new String[]{
            COLUMN_ID, COLUMN_CLEUSAGER, COLUMN_CIVILITE, COLUMN_NOM, COLUMN_PRENOM, COLUMN_NOMJF
            , COLUMN_SEXE, COLUMN_ADRESSE1, COLUMN_ADRESSE2, COLUMN_ADRESSE3, COLUMN_CODEPOSTAL
            , COLUMN_VILLE, COLUMN_CODEIMMEUBLE, COLUMN_TELDOMICILE, COLUMN_TELTRAVAIL, COLUMN_TELMOBILE
            , COLUMN_COMMENTAIREACCES, COLUMN_LONGITUDE, COLUMN_LATITUDE, COLUMN_INACTIF, COLUMN_TAGNFC
            , COLUMN_COMMENTAIRE1, COLUMN_COMMENTAIRE2, COLUMN_INFOMEDICALESIMPORTANTES, COLUMN_FICHEDEVACATION
            , COLUMN_CAHIERDETRANSMISSION,COLUMN_CLESNECESSAIRES, COLUMN_PASDETELEPHONE, COLUMN_TRANSFERT
            , COLUMN_PRESENCEANIMALE, COLUMN_ARGENT, COLUMN_COURSES, COLUMN_REPAS, COLUMN_TOILETTE
            , COLUMN_UID, COLUMN_DATEPLANNING, COLUMN_USAGER_AUTH_TEMPS, COLUMN_USAGER_AUTH_KM
            , COLUMN_CONSTANTES_REFRESH_DATE, COLUMN_COMMENTAIRE_INFIRMIER_REFRESH_DATE
            , COLUMN_UPDATE_TIME,COLUMN_MODIFIED,COLUMN_DATE_NAISSANCE,COLUMN_ID_USAGER_SERVEUR,
            COLUMN_ID_ARCAD_FICHE,
            COLUMN_ID_DOME
    };

    /**
     * Built once at class initialization from the constants above; the column order here defines
     * the table layout for newly created databases.
     */
    static String DATABASE_USAGER_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_ID +" " + COLUMN_ID_TYPE + ", "
            + COLUMN_CLEUSAGER + " " + COLUMN_CLEUSAGER_TYPE +", "
            + COLUMN_CIVILITE + " " + COLUMN_CIVILITE_TYPE + ", "
            + COLUMN_NOM + " " + COLUMN_NOM_TYPE + ", "
            + COLUMN_PRENOM + " " + COLUMN_PRENOM_TYPE + ", "
            + COLUMN_NOMJF + " " + COLUMN_NOMJF_TYPE + ", "
            + COLUMN_SEXE + " " + COLUMN_SEXE_TYPE + ", "
            + COLUMN_ADRESSE1 + " " + COLUMN_ADRESSE1_TYPE + ", "
            + COLUMN_ADRESSE2 + " " + COLUMN_ADRESSE2_TYPE + ", "
            + COLUMN_ADRESSE3 + " " + COLUMN_ADRESSE3_TYPE + ", "
            + COLUMN_CODEPOSTAL + " " + COLUMN_CODEPOSTAL_TYPE + ", "
            + COLUMN_VILLE + " " + COLUMN_VILLE_TYPE + ", "
            + COLUMN_CODEIMMEUBLE + " " + COLUMN_CODEIMMEUBLE_TYPE + ", "
            + COLUMN_TELDOMICILE + " " + COLUMN_TELDOMICILE_TYPE + ", "
            + COLUMN_TELMOBILE + " " + COLUMN_TELMOBILE_TYPE + ", "
            + COLUMN_TELTRAVAIL + " " + COLUMN_TELTRAVAIL_TYPE + ", "
            + COLUMN_COMMENTAIREACCES +" " + COLUMN_COMMENTAIREACCES_TYPE + ", "
            + COLUMN_LONGITUDE +" " + COLUMN_LONGITUDE_TYPE + ", "
            + COLUMN_LATITUDE +" " + COLUMN_LATITUDE_TYPE + ", "
            + COLUMN_INACTIF +" " +  COLUMN_INACTIF_TYPE +", "
            + COLUMN_TAGNFC +" " +  COLUMN_TAGNFC_TYPE +", "
            + COLUMN_COMMENTAIRE1 +" " +  COLUMN_COMMENTAIRE1_TYPE +", "
            + COLUMN_COMMENTAIRE2 +" " +  COLUMN_COMMENTAIRE2_TYPE +", "
            + COLUMN_INFOMEDICALESIMPORTANTES +" " +  COLUMN_INFOMEDICALESIMPORTANTES_TYPE +", "
            + COLUMN_FICHEDEVACATION +" " +  COLUMN_FICHEDEVACATION_TYPE +", "
            + COLUMN_CAHIERDETRANSMISSION +" " +  COLUMN_CAHIERDETRANSMISSION_TYPE +", "
            + COLUMN_CLESNECESSAIRES +" " +  COLUMN_CLESNECESSAIRES_TYPE +", "
            + COLUMN_PASDETELEPHONE +" " +  COLUMN_PASDETELEPHONE_TYPE +", "
            + COLUMN_TRANSFERT +" " +  COLUMN_TRANSFERT_TYPE +", "
            + COLUMN_PRESENCEANIMALE +" " +  COLUMN_PRESENCEANIMALE_TYPE +", "
            + COLUMN_ARGENT +" " +  COLUMN_ARGENT_TYPE +", "
            + COLUMN_COURSES +" " +  COLUMN_COURSES_TYPE +", "
            + COLUMN_REPAS +" " +  COLUMN_REPAS_TYPE +", "
            + COLUMN_TOILETTE +" " +  COLUMN_TOILETTE_TYPE +", "
            + COLUMN_UID +" " +  COLUMN_UID_TYPE +", "
            + COLUMN_DATEPLANNING +" " +  COLUMN_DATEPLANNING_TYPE +", "
            + COLUMN_USAGER_AUTH_TEMPS +" " +  COLUMN_USAGER_AUTH_TEMPS_TYPE +", "
            + COLUMN_USAGER_AUTH_KM +" " +  COLUMN_USAGER_AUTH_KM_TYPE +", "
            + COLUMN_CONSTANTES_REFRESH_DATE +" " + COLUMN_CONSTANTES_REFRESH_DATE_TYPE +", "
            + COLUMN_COMMENTAIRE_INFIRMIER_REFRESH_DATE +" " + COLUMN_COMMENTAIRE_INFIRMIER_REFRESH_DATE_TYPE +", "
            + COLUMN_UPDATE_TIME +  " " + COLUMN_UPDATE_TIME_TYPE + ", "
            + COLUMN_MODIFIED +  " " + COLUMN_MODIFIED_TYPE + ", "
            + COLUMN_DATE_NAISSANCE +  " " + COLUMN_DATE_NAISSANCE_TYPE + ", "
            + COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_USAGER_SERVEUR_TYPE + ", "
            + COLUMN_ID_ARCAD_FICHE + " " + COLUMN_ID_ARCAD_FICHE_TYPE + ", "
            + COLUMN_ID_DOME + " " + COLUMN_ID_DOME_TYPE
            +" );";


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_USAGER_CREATE);
        // Passing 0 satisfies both version tests in createIndex, so a new table gets both indexes.
        createIndex(database,0);
    }


    /**
     * Blocks run in ascending threshold order with no early return, so a database runs every step
     * above its stored version; oldVersion 24, for example, runs the blocks for 25, 26, 27, 29,
     * 31, 44 and 53, then createIndex(24) builds both indexes.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion,int newVersion) {
        if(oldVersion < 7){
            // Unlike the later steps, this ALTER has no try, so a failure here propagates out of
            // onUpgrade and skips everything after it.
            db.execSQL("ALTER TABLE usager ADD COLUMN "+COLUMN_DATEPLANNING+" "+COLUMN_DATEPLANNING_TYPE);
        }

        // Each of these two columns has its own try, so if one column already exists, the other is
        // still added.
        if(oldVersion < 23){
            try {
                db.execSQL("ALTER TABLE usager ADD COLUMN " + COLUMN_USAGER_AUTH_TEMPS + " " + COLUMN_USAGER_AUTH_TEMPS_TYPE);
            } catch (SQLException exception){
                Log.v("etchetag", " Can't add columne " + COLUMN_USAGER_AUTH_TEMPS);
            }

            try {
                db.execSQL("ALTER TABLE usager ADD COLUMN "+COLUMN_USAGER_AUTH_KM+" "+COLUMN_USAGER_AUTH_KM_TYPE);
            } catch (SQLException exception){
                Log.v("etchetag", " Can't add columne "+COLUMN_USAGER_AUTH_KM);
            }
        }

        // Both ALTERs share one try: if the first throws, the second is never attempted and one
        // log line names both columns.
        if(oldVersion < 25){
            try {
                db.execSQL("ALTER TABLE usager ADD COLUMN " + COLUMN_CONSTANTES_REFRESH_DATE + " " + COLUMN_CONSTANTES_REFRESH_DATE_TYPE);
                db.execSQL("ALTER TABLE usager ADD COLUMN " + COLUMN_COMMENTAIRE_INFIRMIER_REFRESH_DATE + " " + COLUMN_COMMENTAIRE_INFIRMIER_REFRESH_DATE_TYPE);
            } catch (SQLException exception){
                Log.v("etchetag", " Can't add columns " + COLUMN_CONSTANTES_REFRESH_DATE + " " + COLUMN_COMMENTAIRE_INFIRMIER_REFRESH_DATE);
            }
        }

        if(oldVersion < 26){
            try {
                // The default is the value DateUtility.getNowTimestampNew() returns at upgrade
                // time, concatenated into the SQL as a literal. Every existing row and every later
                // insert that omits UpdateTime therefore gets that same fixed value, while a table
                // built by onCreate has no default for this column.
                db.execSQL("ALTER TABLE usager ADD COLUMN " + COLUMN_UPDATE_TIME + " " + COLUMN_UPDATE_TIME_TYPE+" DEFAULT "+DateUtility.getNowTimestampNew());
            } catch (SQLException exception){
                Log.v("etchetag", " Can't add column " + COLUMN_UPDATE_TIME);
            }
        }
        
        if(oldVersion < 27){
            try{

                db.execSQL("ALTER TABLE usager ADD COLUMN " + COLUMN_MODIFIED + " " + COLUMN_MODIFIED_TYPE);
            }
            catch (SQLException exception){
                Log.v("etchetag", " Can't add column " + COLUMN_MODIFIED);
            }
        }
        if(oldVersion < 29){
            try{

                db.execSQL("ALTER TABLE usager ADD COLUMN "
                        + COLUMN_DATE_NAISSANCE + " " + COLUMN_DATE_NAISSANCE_TYPE);

            }
            catch (SQLException exception){
                Log.v("etchetag", " Can't add column "+ COLUMN_DATE_NAISSANCE);
            }
        }

        if(oldVersion < 31){
            try{
                // With no WHERE clause this sets modified to 0 on every row, including rows that
                // the version 27 step has just given a null modified.
                String lQuery = "update "+TABLE_NAME+" set "+COLUMN_MODIFIED+" = 0 ";
                db.execSQL(lQuery);
            }
            catch (SQLException exception){
                Log.v("etchetag", " Set all usager checked error "+exception);
            }
        }
        if (oldVersion < 44) {
            try {
                // idUsagerServeur arrives in version 44, the same threshold at which createIndex
                // builds its index.
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_USAGER_SERVEUR_TYPE);
            } catch (SQLException exception) {
                Log.v("etchetag", " Can't add column " + COLUMN_ID_USAGER_SERVEUR);
            }
        }
        // As with version 25, both ALTERs share one try, so if idArcadFiche cannot be added,
        // idDome is not attempted.
        if (oldVersion < 53) {
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_ID_ARCAD_FICHE + " " + COLUMN_ID_ARCAD_FICHE_TYPE);
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN "
                        + COLUMN_ID_DOME + " " + COLUMN_ID_DOME_TYPE);
            } catch (SQLException exception) {
                // Both messages are logged whichever statement failed.
                Log.v("etchetag", " Can't add column " + COLUMN_ID_ARCAD_FICHE);
                Log.v("etchetag", " Can't add column " + COLUMN_ID_DOME);
            }
        }
        // Passing the stored version makes createIndex build only the indexes introduced after it;
        // oldVersion 30 skips the CleUsager index and builds the idUsagerServeur one.
        createIndex(db,oldVersion);
    }

    /**
     * Each index sits in its own try and uses IF NOT EXISTS, so a failure is only logged as an
     * error, and a rerun for an index that already exists does nothing.
     */
    private static void createIndex(SQLiteDatabase db, int oldVersion){
        if(oldVersion < 25){
            try {
                String lQuery = "CREATE INDEX IF NOT EXISTS "+INDEX_CLEUSAGER+" ON "+TABLE_NAME+"("+COLUMN_CLEUSAGER+")";
                db.execSQL(lQuery);
            } catch (SQLException exception) {
                Log.e("etchetag", " Can't create index "+INDEX_CLEUSAGER);
            }
        }

        if (oldVersion < 44) {
            try {
                String lQuery = "CREATE INDEX IF NOT EXISTS " + INDEX_IDSERVER + " ON " + TABLE_NAME + "(" + COLUMN_ID_USAGER_SERVEUR + ")";
                db.execSQL(lQuery);
            } catch (SQLException exception) {
                Log.e("etchetag", " Can't create index " + INDEX_IDSERVER);
            }
        }
    }

}
