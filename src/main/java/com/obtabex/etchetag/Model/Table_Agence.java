/*
 * Defines the SQLite schema of the agence table and builds or migrates it. onCreate runs one
 * create statement assembled from the column-name and column-type constants, so a new database
 * gets every column at once. onUpgrade takes the installed schema version and either creates the
 * table outright or appends, in version order, the columns each later version introduced. Every
 * column added by an upgrade block also appears in the create statement and in ALL_COLUMNS.
 * Keeping the three in step is what gives fresh and upgraded tables the same set of columns.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_Agence {

    /**
     * Table name spliced into the create statement and every ALTER below; renaming it without
     * migrating data would leave upgraded databases with an old table that no statement here
     * touches.
     */
    public static final String TABLE_NAME = "agence";
    /**
     * Schema version at which the table first exists; onUpgrade tests the literal 16, which has
     * the same value, to choose between creating the table and altering it.
     */
    public static final int VERSION_WHEN_CREATED = 16;

    /**
     * Each constant pair is a column name and the SQL type clause placed after it; the id is an
     * SQLite AUTOINCREMENT key, assigned on insert and not reused after deletion.
     */
    public static final String COLUMN_ID = "id", COLUMN_ID_TYPE = "integer primary key autoincrement";
    /**
     * codeService must be present and distinct across rows: inserting a second row with the same
     * code, or with none, fails with a constraint error.
     */
    public static final String COLUMN_CODE_SERVICE = "codeService", COLUMN_CODE_SERVICE_TYPE = "text unique not null";
    public static final String COLUMN_NOM = "nom", COLUMN_NOM_TYPE  = "text";
    public static final String COLUMN_COMPLEMENT_NOM = "complementNom", COLUMN_COMPLEMENT_NOM_TYPE = "text";
    public static final String COLUMN_ADRESSE1 = "adresse1", COLUMN_ADRESSE1_TYPE= "text";
    public static final String COLUMN_ADRESSE2 = "adresse2", COLUMN_ADRESSE2_TYPE="text";
    public static final String COLUMN_CODE_POSTAL = "codePostal", COLUMN_CODE_POSTAL_TYPE="text";
    public static final String COLUMN_VILLE ="ville", COLUMN_VILLE_TYPE = "text";
    public static final String COLUMN_TELEPHONE="telephone", COLUMN_TELEPHONE_TYPE="text";
    public static final String COLUMN_FAX="fax", COLUMN_FAX_TYPE="text";
    public static final String COLUMN_NOM_RESPONSABLE = "nomResponsable", COLUMN_NOM_RESPONSABLE_TYPE="text";
    public static final String COLUMN_MAIL ="mail", COLUMN_MAIL_TYPE = "text";
    public static final String COLUMN_MAIL_COMM = "mailComm", COLUMN_MAIL_COMM_TYPE="text";
    //VERSION 18
    public static final String COLUMN_USER_CLIENT="userClient", COLUMN_USER_CLIENT_TYPE="text";
    public static final String COLUMN_PASSWORD_CLIENT="passwordClient", COLUMN_PASSWORD_CLIENT_TYPE="text";
    public static final String COLUMN_USER_BASE_TECHNIQUE="userBaseTechnique", COLUMN_USER_BASE_TECHNIQUE_TYPE="text";
    public static final String COLUMN_PASSWORD_BASE_TECHNIQUE = "passwordBaseTechnique", COLUMN_PASSWORD_BASE_TECHNIQUE_TYPE  = "text";
    public static final String COLUMN_CODE_CLIENT = "codeClient", COLUMN_CODE_CLIENT_TYPE  = "text";
    public static final String COLUMN_URL_CLIENT = "urlClient", COLUMN_URL_CLIENT_TYPE="text";
    public static final String COLUMN_URL_BASE_TECHNIQUE = "urlBaseTechnique", COLUMN_URL_BASE_TECHNIQUE_TYPE= "text";
    //VERSION 34
    public static final String COLUMN_METHODE_GESTION_COMPLEMENT = "methode_gestion_complement";
    /**
     * A column added through ALTER TABLE with a default makes existing rows read that default, so
     * after the upgrade every old row has methode_gestion_complement 0 and multipleFicheMission 1.
     */
    public static final String COLUMN_METHODE_GESTION_COMPLEMENT_TYPE  = "integer default 0 ";
    public static final String COLUMN_MULTIPLE_FICHE_MISSION = "multipleFicheMission";
    public static final String COLUMN_MULTIPLE_FICHE_MISSION_TYPE = "integer default 1";
    //VERSION 35
    public static final String COLUMN_IS_DOME = "isDome";
    public static final String COLUMN_IS_DOME_TYPE = "integer default 0";
    public static final String COLUMN_URL_DOME = "urlDome";
    public static final String COLUMN_URL_DOME_TYPE = "text";
    //VERSION 41
    public static final String COLUMN_ACTIVATION_TACHE = "activation_tache";
    public static final String COLUMN_ACTIVATION_TACHE_TYPE  = "integer default 0";
    //VERSION 44
    public static final String COLUMN_TIME_ZONE = "time_zone";
    /**
     * The default is a quoted SQL string literal inside the type clause; rows upgraded past
     * version 44 read 'Europe/Paris' until written.
     */
    public static final String COLUMN_TIME_ZONE_TYPE  = "text default 'Europe/Paris'";
    //VERSION 43
    public static final String COLUMN_LAUNCH_AT_HOME = "launch_at_home";
    /**
     * The leading space only doubles the separator in the generated SQL, which SQLite ignores.
     */
    public static final String COLUMN_LAUNCH_AT_HOME_TYPE  = " integer default 0";
    //VERSION 55
    public static final String COLUMN_TYPE_DOSSIER_SOINS = "type_dossier_soins";
    public static final String COLUMN_TYPE_DOSSIER_SOINS_TYPE  = " integer default 0";

    /**
     * Every column in create-statement order, 28 entries; a projection built from this array
     * returns columns in this order even where upgrades appended them physically in another order,
     * such as launch_at_home before time_zone.
     */
    public static final String[] ALL_COLUMNS={
    	COLUMN_ID,
        COLUMN_CODE_SERVICE,
        COLUMN_NOM,
        COLUMN_COMPLEMENT_NOM,
        COLUMN_ADRESSE1,
        COLUMN_ADRESSE2,
        COLUMN_CODE_POSTAL,
        COLUMN_VILLE,
        COLUMN_TELEPHONE,
        COLUMN_FAX,
        COLUMN_NOM_RESPONSABLE,
        COLUMN_MAIL,
        COLUMN_MAIL_COMM,
        COLUMN_USER_CLIENT,
        COLUMN_PASSWORD_CLIENT ,
        COLUMN_USER_BASE_TECHNIQUE,
        COLUMN_PASSWORD_BASE_TECHNIQUE ,
        COLUMN_CODE_CLIENT,
        COLUMN_URL_CLIENT,
        COLUMN_URL_BASE_TECHNIQUE,
        COLUMN_METHODE_GESTION_COMPLEMENT,
        COLUMN_MULTIPLE_FICHE_MISSION,
        COLUMN_IS_DOME,
        COLUMN_URL_DOME,
        COLUMN_ACTIVATION_TACHE,
        COLUMN_TIME_ZONE,
        COLUMN_LAUNCH_AT_HOME,
        COLUMN_TYPE_DOSSIER_SOINS};

    /**
     * Full current schema in one statement; a table created from it already holds every column the
     * upgrade blocks add, which is why onUpgrade never runs an ALTER after creating the table.
     */
    static String DATABASE_ABSENCE_CREATE = "create table "+ TABLE_NAME + "("+
                COLUMN_ID + " " + COLUMN_ID_TYPE + ", "
                + COLUMN_CODE_SERVICE + " " + COLUMN_CODE_SERVICE_TYPE + ", "
                + COLUMN_NOM + " " + COLUMN_NOM_TYPE + ", "
                + COLUMN_COMPLEMENT_NOM + " " +COLUMN_COMPLEMENT_NOM_TYPE + ", "
                + COLUMN_ADRESSE1 + " " + COLUMN_ADRESSE1_TYPE + ", "
                + COLUMN_ADRESSE2 + " " + COLUMN_ADRESSE2_TYPE + ", "
                + COLUMN_CODE_POSTAL + " " + COLUMN_CODE_POSTAL_TYPE + ", "
                + COLUMN_VILLE + " " + COLUMN_VILLE_TYPE + ", "
                + COLUMN_TELEPHONE + " " + COLUMN_TELEPHONE_TYPE + ", "
                + COLUMN_FAX + " " + COLUMN_FAX_TYPE + ", "
                + COLUMN_NOM_RESPONSABLE + " " + COLUMN_NOM_RESPONSABLE_TYPE + ", "
                + COLUMN_MAIL + " " + COLUMN_MAIL_TYPE + ", "
                + COLUMN_MAIL_COMM + " " + COLUMN_MAIL_COMM_TYPE + ", "
                + COLUMN_USER_CLIENT + " " + COLUMN_USER_CLIENT_TYPE + ", "
                + COLUMN_PASSWORD_CLIENT + " " + COLUMN_PASSWORD_CLIENT_TYPE + ", "
                + COLUMN_USER_BASE_TECHNIQUE + " " + COLUMN_USER_BASE_TECHNIQUE_TYPE + ", "
                + COLUMN_PASSWORD_BASE_TECHNIQUE + " " + COLUMN_PASSWORD_BASE_TECHNIQUE_TYPE + ", "
                + COLUMN_CODE_CLIENT + " " + COLUMN_CODE_CLIENT_TYPE + ", "
                + COLUMN_URL_CLIENT + " " + COLUMN_URL_CLIENT_TYPE + ", "
                + COLUMN_URL_BASE_TECHNIQUE + " " + COLUMN_URL_BASE_TECHNIQUE_TYPE + ", "
                + COLUMN_METHODE_GESTION_COMPLEMENT + " " + COLUMN_METHODE_GESTION_COMPLEMENT_TYPE+ ", "
                + COLUMN_MULTIPLE_FICHE_MISSION + " " + COLUMN_MULTIPLE_FICHE_MISSION_TYPE + ", "
                + COLUMN_IS_DOME + " " + COLUMN_IS_DOME_TYPE + ", "
                + COLUMN_URL_DOME + " " + COLUMN_URL_DOME_TYPE+ ", "
                + COLUMN_ACTIVATION_TACHE + " " + COLUMN_ACTIVATION_TACHE_TYPE + ", "
                + COLUMN_TIME_ZONE + " " + COLUMN_TIME_ZONE_TYPE + ","
                + COLUMN_LAUNCH_AT_HOME + " " + COLUMN_LAUNCH_AT_HOME_TYPE + ", "
                + COLUMN_TYPE_DOSSIER_SOINS + " " + COLUMN_TYPE_DOSSIER_SOINS_TYPE
                + " );";

    public static void onCreate(SQLiteDatabase database) {
        // No try/catch here: a failure, for instance when the table already exists, throws to the
        // caller.
        database.execSQL(DATABASE_ABSENCE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Before version 16 the table does not exist yet, so the complete create replaces the
        // whole migration chain; all ALTERs sit in the else branch.
        if (oldVersion < 16) {
            onCreate(db);
        }else {

            // Blocks are cumulative and ordered by version: from oldVersion 35, for example, only
            // the 41, 43, 44 and 55 blocks run, adding activation_tache, launch_at_home, time_zone
            // and type_dossier_soins in that order.
            if (oldVersion < 18) {
                // These seven statements are not wrapped, so an SQLException here stops the
                // upgrade and propagates; the blocks below instead log and go on.
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_USER_CLIENT + " " + COLUMN_USER_CLIENT_TYPE);
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_PASSWORD_CLIENT + " " + COLUMN_PASSWORD_CLIENT_TYPE);
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_USER_BASE_TECHNIQUE + " " + COLUMN_USER_BASE_TECHNIQUE_TYPE);
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_PASSWORD_BASE_TECHNIQUE + " " + COLUMN_PASSWORD_BASE_TECHNIQUE_TYPE);
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CODE_CLIENT + " " + COLUMN_CODE_CLIENT_TYPE);
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_URL_CLIENT + " " + COLUMN_URL_CLIENT_TYPE);
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_URL_BASE_TECHNIQUE + " " + COLUMN_URL_BASE_TECHNIQUE_TYPE);
            }

            if (oldVersion < 34) {
                // Each column gets its own try, so one failing ALTER, such as for a column that
                // already exists, is logged and does not stop the next.
                try{
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_METHODE_GESTION_COMPLEMENT + " " + COLUMN_METHODE_GESTION_COMPLEMENT_TYPE);
                }catch (SQLException e) {
                    Log.e("etchetag", "Can't add column " + COLUMN_METHODE_GESTION_COMPLEMENT + " :" + e);
                }
                try{
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_MULTIPLE_FICHE_MISSION + " " + COLUMN_MULTIPLE_FICHE_MISSION_TYPE);
                }catch (SQLException e) {
                    Log.e("etchetag", "Can't add column " + COLUMN_MULTIPLE_FICHE_MISSION + " :" + e);
                }
            }
            if (oldVersion < 35) {
                // Both statements share one try: if adding isDome fails, urlDome is not attempted
                // and only the one message is logged.
                try{
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_IS_DOME + " " + COLUMN_IS_DOME_TYPE);
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_URL_DOME + " " + COLUMN_URL_DOME_TYPE);
                }catch (SQLException e) {
                    Log.e("etchetag", "Can't add column isDome: " + e);
                }
            }

            if (oldVersion < 41) {
                try{
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ACTIVATION_TACHE + " " + COLUMN_ACTIVATION_TACHE_TYPE);
                }catch (SQLException e) {
                    Log.e("etchetag", "Can't add column " + COLUMN_ACTIVATION_TACHE + " : " + e);
                }
            }
            if (oldVersion < 43) {
                try{
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_LAUNCH_AT_HOME + " " + COLUMN_LAUNCH_AT_HOME_TYPE);
                }catch (SQLException e) {
                    Log.e("etchetag", "Can't add column " + COLUMN_LAUNCH_AT_HOME + " : " + e);
                }
            }
            // Version 44 is tested after 43, so time_zone is appended after launch_at_home in
            // upgraded tables.
            if (oldVersion < 44) {
                try{
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_TIME_ZONE + " " + COLUMN_TIME_ZONE_TYPE);
                }catch (SQLException e) {
                    Log.e("etchetag", "Can't add column " + COLUMN_TIME_ZONE + " : " + e);
                }
            }
            if (oldVersion < 55) {
                try{
                    // Old rows read 0 for type_dossier_soins after this ALTER because of the
                    // column default.
                    db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_TYPE_DOSSIER_SOINS + " " + COLUMN_TYPE_DOSSIER_SOINS_TYPE);
                }catch (SQLException e) {
                    Log.e("etchetag", "Can't add column " + COLUMN_TYPE_DOSSIER_SOINS + " : " + e);
                }
            }
        }
    }
}
