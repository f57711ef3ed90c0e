/*
 * Defines the SQLite schema of the parameters table and builds or migrates it, seeding a new table
 * with one default row whose id is 1. Callers use the column-name constants and ALL_COLUMNS to
 * query the table. onCreate runs the full create statement and then the seed insert. onUpgrade
 * brings an existing table forward by adding the columns that each later schema version
 * introduced. Both paths have to end with the same columns, so a column added to the create
 * statement also needs a seed value and an ALTER TABLE step gated on its version.
 */
package com.obtabex.etchetag.Model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Table_Parameters  {

    /**
     * Every statement in this class uses this name: the create, the seed insert, each ALTER TABLE,
     * and the version 25 query.
     */
    public static final String TABLE_NAME = "parameters";
    /**
     * Written into the platform_url column of the seeded row. It is spliced between single quotes
     * in the insert, so a quote character inside it would break the statement.
     */
    public static final String DEFUALT_PROD_URL = "https://mobile.platform.example/";

    /**
     * Columns names definition
     */
    public static final String COLUMN_ID                             = "id";
    public static final String COLUMN_IDENTIFIER                     = "identifier";
    public static final String COLUMN_PLATFORM_URL                   = "platform_url";
    public static final String COLUMN_HOME_BLOCKED                   = "home_blocked";
    public static final String COLUMN_DATEMAJ                        = "date_maj";
    public static final String COLUMN_CODESERVICE                    = "code_service";
    public static final String COLUMN_VERSION                        = "version";
    public static final String COLUMN_NOTIF                          = "notification";
    public static final String COLUMN_SENDERID                       = "sender_ids";
    public static final String COLUMN_REGID                          = "reg_id";
    public static final String COLUMN_REGISTERED                     = "registered";
    public static final String COLUMN_REGISTERED_MSG                 = "registered_message";
    public static final String COLUMN_REGISTERED_ACK_ID              = "ack_id";
    public static final String COLUMN_NEW_MESSAGE_DATAS              = "message_update";
    public static final String COLUMN_NEW_PLANNING_DATAS             = "planning_update";
    public static final String COLUMN_NEW_USAGER_DATAS               = "usager_update";
    public static final String COLUMN_USIM                           = "usim";
    public static final String COLUMN_USIM_SYNC                      = "usim_sync";
    public static final String COLUMN_NB_DAYS_FILTER_NEW_ELEMENT     = "nb_days_filter_new_elements";
    public static final String COLUMN_DATI_RUNNING                   = "dati_running";
    public static final String COLUMN_NEW_SMS                        = "sms_received";
    public static final String COLUMN_LOGO_FILENAME                  = "logo_filename";
    public static final String COLUMN_AFFICHE_ADRESSE                = "affiche_adresse";
    public static final String COLUMN_AFFICHE_COMMENTAIRE1           = "affiche_commentaire1";
    public static final String COLUMN_AFFICHE_COMMENTAIRE2           = "affiche_commentaire2";
    public static final String COLUMN_AFFICHE_TEL_DOMICILE           = "affiche_tel_domicile";
    public static final String COLUMN_AFFICHE_TEL_MOBILE             = "affiche_tel_mobile";
    public static final String COLUMN_AFFICHE_TEL_TRAVAIL            = "affiche_tel_travail";
    public static final String COLUMN_AFFICHE_PICTOS                 = "affiche_pictos";
    public static final String COLUMN_AFFICHE_COMMENTAIRE_ACCES      = "affiche_commentaire_acces";
    public static final String COLUMN_AFFICHE_NAVIGATION             = "affiche_navigation";
    public static final String COLUMN_AFFICHE_CARTE                  = "affiche_carte";
    public static final String COLUMN_NB_JOUR_REFUS_POSSIBLE         = "nb_jour_refus_possible";
    public static final String COLUMN_NB_JOUR_REFUS_LIMITE           = "nb_jour_refus_limite";
    public static final String COLUMN_NB_JOUR_AFFICHE_NEW_ALERTE_PLANNING = "nb_jour_affiche_new_alerte_planning";
    public static final String COLUMN_STATUS_TELEPHONE               = "status_telephone";
    public static final String COLUMN_STATUS_ON_SERVER               = "status_on_server";
    public static final String COLUMN_GOOGLE_REG_STATUS              = "google_reg_status";
    public static final String COLUMN_REGISTRATION_STARTED           = "registration_started";
    public static final String COLUMN_REGISTRATION_STEP              = "registration_step";
    public static final String COLUMN_REGISTRATION_MQTT_STEP         = "registration_mqtt_step";
    public static final String COLUMN_DATI_CALL_NUMBER               = "dati_call_number";
    public static final String COLUMN_PHONE_BLOCKED                  = "phone_blocked";
    /**
     * Unlike the other names this one is camel case, but SQLite compares column names without
     * regard to case, so queries match it either way.
     */
    public static final String COLUMN_MQTT_BROKER                    = "mqttBroker";
    public static final String COLUMN_IMEI                           = "imei";


    /**
     * Column Type Definition
     */
    public static final String COLUMN_IMEI_TYPE                       = "text default null";
    /**
     * These type fragments are appended after a column name and a space, either in onCreate or in
     * onUpgrade. The leading spaces that some of them carry only add whitespace to the SQL.
     */
    public static final String COLUMN_MQTT_BROKER_TYPE               = "text";
    public static final String COLUMN_REGISTRATION_STARTED_TYPE      = " integer default 0";
    public static final String COLUMN_REGISTRATION_STEP_TYPE         = " integer default 0";
    public static final String COLUMN_REGISTRATION_MQTT_STEP_TYPE    = " integer default 0";
    /**
     * This type has no default. When the migration takes the non-compatible branch, rows that
     * already exist get null in this column, not 0.
     */
    public static final String COLUMN_GOOGLE_REG_STATUS_TYPE         = " integer ";
    public static final String COLUMN_STATUS_TELEPHONE_TYPE          = "integer default 0";
    /**
     * New tables store 2 here. The version 25 migration replaces this type with a default of 1
     * when the phone already holds a positive ACK id.
     */
    public static final String COLUMN_STATUS_ON_SERVER_TYPE          = "integer default 2";
    public static final String COLUMN_NB_JOUR_REFUS_POSSIBLE_TYPE    = "integer";
    public static final String COLUMN_NB_JOUR_REFUS_LIMITE_TYPE      = "integer";
    public static final String COLUMN_NB_JOUR_AFFICHE_NEW_ALERTE_PLANNING_TYPE = "integer";
    public static final String COLUMN_AFFICHE_CARTE_TYPE             = "integer";
    public static final String COLUMN_AFFICHE_NAVIGATION_TYPE        = "integer";
    public static final String COLUMN_AFFICHE_COMMENTAIRE_ACCES_TYPE = "integer";
    public static final String COLUMN_AFFICHE_PICTOS_TYPE            = "integer";
    public static final String COLUMN_AFFICHE_TEL_TRAVAIL_TYPE       = "integer";
    public static final String COLUMN_AFFICHE_TEL_MOBILE_TYPE        = "integer";
    public static final String COLUMN_AFFICHE_TEL_DOMICILE_TYPE      = "integer";
    public static final String COLUMN_AFFICHE_COMMENTAIRE2_TYPE      = "integer";
    public static final String COLUMN_AFFICHE_COMMENTAIRE1_TYPE      = "integer";
    public static final String COLUMN_AFFICHE_ADRESSE_TYPE           = "integer";
    public static final String COLUMN_PHONE_BLOCKED_TYPE             = "integer";
    public static final String COLUMN_DATI_CALL_NUMBER_TYPE          = "text";
    public static final String COLUMN_DATI_RUNNING_TYPE              = "integer";
    public static final String COLUMN_LOGO_FILENAME_TYPE             = "text";


    /**
     * This is a projection list, not the table layout. Cursor indexes follow this array, which
     * differs from the create order. For example, message_update sits at index 13 here but at
     * position 14 in the create statement, so read values by column name.
     */
    public static final String[] ALL_COLUMNS = {
            COLUMN_ID ,
            COLUMN_IDENTIFIER ,
            COLUMN_PLATFORM_URL ,
            COLUMN_HOME_BLOCKED ,
            COLUMN_DATEMAJ ,
            COLUMN_CODESERVICE ,
            COLUMN_VERSION ,
            COLUMN_NOTIF ,
            COLUMN_SENDERID ,
            COLUMN_REGID ,
            COLUMN_REGISTERED ,
            COLUMN_REGISTERED_MSG ,
            COLUMN_REGISTERED_ACK_ID ,
            COLUMN_NEW_MESSAGE_DATAS ,
            COLUMN_NEW_PLANNING_DATAS ,
            COLUMN_NEW_USAGER_DATAS ,
            COLUMN_USIM ,
            COLUMN_USIM_SYNC ,
            COLUMN_NB_DAYS_FILTER_NEW_ELEMENT,
            COLUMN_NEW_SMS,
            COLUMN_DATI_RUNNING,
            COLUMN_LOGO_FILENAME,
            COLUMN_DATI_CALL_NUMBER,
            COLUMN_PHONE_BLOCKED,
            COLUMN_AFFICHE_COMMENTAIRE1,
            COLUMN_AFFICHE_COMMENTAIRE2,
            COLUMN_AFFICHE_COMMENTAIRE_ACCES,
            COLUMN_AFFICHE_ADRESSE,
            COLUMN_AFFICHE_TEL_DOMICILE,
            COLUMN_AFFICHE_TEL_MOBILE,
            COLUMN_AFFICHE_TEL_TRAVAIL,
            COLUMN_AFFICHE_PICTOS,
            COLUMN_AFFICHE_NAVIGATION,
            COLUMN_AFFICHE_CARTE,
            COLUMN_NB_JOUR_REFUS_POSSIBLE,
            COLUMN_NB_JOUR_REFUS_LIMITE,
            COLUMN_NB_JOUR_AFFICHE_NEW_ALERTE_PLANNING,
            COLUMN_STATUS_TELEPHONE,
            COLUMN_STATUS_ON_SERVER,
            COLUMN_GOOGLE_REG_STATUS,
            COLUMN_REGISTRATION_STARTED,
            COLUMN_REGISTRATION_STEP,
            COLUMN_MQTT_BROKER,
            COLUMN_REGISTRATION_MQTT_STEP,
            COLUMN_IMEI
    };

    /**
     * Possible Value for Phone Blocked
     */
    public static final int INVISIBLE = 0;
    /**
     * Together with INVISIBLE (0), these are the values kept in phone_blocked. The seeded row
     * stores 1.
     */
    public static final int NO_CALL_ALLOWED = 1;
    public static final int CALL_ALLOWED = 2;

    /**
     * Builds the table and fills in its first row. The create statement must run before the insert
     * because the insert targets the table it creates.
     */
    public static void onCreate(SQLiteDatabase database) {
        // Database creation sql statement
        String DATABASE_PARAMETERS_CREATE = "create table "
                + TABLE_NAME
                + "("
                + COLUMN_ID                               + " integer primary key autoincrement, "
                + COLUMN_IDENTIFIER                       + " text not null, "
                + COLUMN_PLATFORM_URL                     + " text not null, "
                + COLUMN_HOME_BLOCKED                     + " integer not null, "
                + COLUMN_DATEMAJ                          + " text not null, "
                + COLUMN_CODESERVICE                      + " text not null, "
                + COLUMN_VERSION                          + " text not null, "
                + COLUMN_NOTIF                            + " text not null, "
                + COLUMN_REGID                            + " text , "
                + COLUMN_SENDERID                         + " text ,"
                + COLUMN_REGISTERED                       + " integer ,"
                + COLUMN_REGISTERED_MSG                   + " text ,"
                + COLUMN_REGISTERED_ACK_ID                + " integer, "
                + COLUMN_NEW_PLANNING_DATAS               + " integer, "
                + COLUMN_NEW_MESSAGE_DATAS                + " integer, "
                + COLUMN_NEW_USAGER_DATAS                 + " integer, "
                + COLUMN_NEW_SMS                          + " integer, "
                + COLUMN_USIM                             + " text, "
                + COLUMN_USIM_SYNC                        + " integer ,"
                + COLUMN_DATI_RUNNING                     + " integer,"
                + COLUMN_NB_DAYS_FILTER_NEW_ELEMENT       + " integer,"
                + COLUMN_LOGO_FILENAME                    + " text,"
                + COLUMN_DATI_CALL_NUMBER                 + " text,"
                + COLUMN_PHONE_BLOCKED                    + " integer,"
                + COLUMN_AFFICHE_ADRESSE                  + " integer,"
                + COLUMN_AFFICHE_COMMENTAIRE1             + " integer,"
                + COLUMN_AFFICHE_COMMENTAIRE2             + " integer,"
                + COLUMN_AFFICHE_TEL_DOMICILE             + " integer,"
                + COLUMN_AFFICHE_TEL_MOBILE               + " integer,"
                + COLUMN_AFFICHE_TEL_TRAVAIL              + " integer,"
                + COLUMN_AFFICHE_PICTOS                   + " integer,"
                + COLUMN_AFFICHE_COMMENTAIRE_ACCES        + " integer,"
                + COLUMN_AFFICHE_NAVIGATION               + " integer,"
                + COLUMN_AFFICHE_CARTE                    + " integer,"
                + COLUMN_NB_JOUR_REFUS_POSSIBLE           + " integer,"
                + COLUMN_NB_JOUR_REFUS_LIMITE             + " integer,"
                + COLUMN_NB_JOUR_AFFICHE_NEW_ALERTE_PLANNING   + " integer, "
                + COLUMN_STATUS_TELEPHONE                 + " integer default 0, "
                + COLUMN_STATUS_ON_SERVER                 + " integer default 2, "
                + COLUMN_GOOGLE_REG_STATUS                + " " + COLUMN_GOOGLE_REG_STATUS_TYPE + ", "
                + COLUMN_REGISTRATION_STARTED             + " " + COLUMN_REGISTRATION_STARTED_TYPE + ", "
                + COLUMN_REGISTRATION_STEP                + " " + COLUMN_REGISTRATION_STEP_TYPE + ", "
                + COLUMN_MQTT_BROKER                      + " text, "
                + COLUMN_REGISTRATION_MQTT_STEP           + " " + COLUMN_REGISTRATION_MQTT_STEP_TYPE + ", "
                + COLUMN_IMEI                             + " text default null"
                + ");";

        // The insert gives no column list, so SQLite matches values to columns by position in the
        // create statement above. Adding, removing or reordering a column there needs the same
        // change here, or the values shift into the wrong columns. Quoted numbers such as '1'
        // still end up stored as integers in integer columns, because of SQLite type affinity.
        String DATABASE_INSERT_DEFAULT_PARAMETER =
                "INSERT INTO " + TABLE_NAME + " VALUES (" +
                        "'1', " +                       // Id en base
                        "'', " +                        // identifier
                        "'" + DEFUALT_PROD_URL + "', " + // platform url
                        "'1', " +                       // Home blocked Activate
                        "'201301010000', " +            // Default Date
                        "'', " +                        // Code Service
                        "'1.6', " +                     // Version
                        "'0', " +                       // notification de type barre de notification
                        "null, " +                      // Reg id
                        "null, " +                      // sender_ids
                        "0, " +                         // Registered
                        "'Non enregistré', " +          // Registered message
                        "-1, " +                        // no ACK Id
                        "0, " +                         // No planning data
                        "0, " +                         // No message data
                        "0, " +                         // No user data
                        "0, " +                         // No SMS received
                        "'', " +                        // Usim
                        "0, " +                         // Usim sync
                        "0, " +                         // Dati running
                        "1, " +                         // Nb days filter new elements
                        "'logo.png', " +                // logo filename
                        "'', " +                        // call number
                        "1, " +                         // Phone Blocked
                        "1, " +                         // Affiche Adresse
                        "1, " +                         // AfficheCommentaire 1
                        "1, " +                         // AfficheCommentaire 2
                        "2, " +                         // Affiche Tel Domicile
                        "2, " +                         // Affiche Tel Mobile
                        "2, " +                         // Affiche Tel Travail
                        "1, " +                         // AffichePictos
                        "1, " +                         // AfficheCommentaireAcces
                        "1, " +                         // AfficheNavigation
                        "1," +                          // AfficheCarte
                        "5 ," +                         // Nb Jour refus possible
                        "8 ," +                         // Nb Jour refus limite
                        "15 ," +                        // Nb Jour affiche new alerte planning
                        "0 ," +                         // Status telephone
                        "2 ," +                         // Status on server
                        "0 ," +                         // Google reg status
                        "0 ," +                         // Registration Start
                        "0 ," +                         // Registration Step
                        "'mqtt.broker.example' ," +     // MQTT broker
                        "0, " +                         // Registration MQTT Step
                        "null " +                       // IMEI
                        ");";

        // The create and the insert are separate execSQL calls because each call runs a single
        // statement.
        database.execSQL(DATABASE_PARAMETERS_CREATE);
        database.execSQL(DATABASE_INSERT_DEFAULT_PARAMETER);
    }

    /**
     * Each version block is tested on its own, so a database migrates through every step above its
     * old version in order. For example, a database at version 24 runs the 25, 35, 36 and 42
     * blocks. Only oldVersion decides which steps run. The final column set must match what
     * onCreate builds.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if(oldVersion < 3){
            // ALTER TABLE ADD COLUMN with no default leaves null in this column for rows that
            // already exist.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_NB_DAYS_FILTER_NEW_ELEMENT + " integer");
        }

        if(oldVersion<4) {
            // The five columns of version 4 are added one statement at a time, because SQLite's
            // ADD COLUMN accepts only one column per statement.
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_NEW_SMS+" integer ");
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_DATI_RUNNING+" integer");
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_LOGO_FILENAME+" text");
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_DATI_CALL_NUMBER+" text");
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_PHONE_BLOCKED+" integer");
        }

        if(oldVersion < 5){
            // The display flags and day counts of version 5 come in without defaults. Rows that
            // already exist hold null in them, unlike the 1, 2, 5, 8 and 15 written into a freshly
            // seeded row.
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_AFFICHE_ADRESSE+" integer");
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_AFFICHE_COMMENTAIRE1+" integer");
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_AFFICHE_COMMENTAIRE2+" integer");
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_AFFICHE_TEL_DOMICILE+" integer");
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_AFFICHE_TEL_MOBILE+" integer");
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_AFFICHE_TEL_TRAVAIL+" integer");
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_AFFICHE_PICTOS+" integer");
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_AFFICHE_COMMENTAIRE_ACCES+" integer");
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_AFFICHE_NAVIGATION+" integer");
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_AFFICHE_CARTE+" integer");
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_NB_JOUR_REFUS_POSSIBLE+" integer");
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_NB_JOUR_REFUS_LIMITE+" integer");
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_NB_JOUR_AFFICHE_NEW_ALERTE_PLANNING+" integer");
        }

        // Before adding the status columns, this block decides whether the phone was already
        // registered. That decision picks the defaults SQLite will write into the rows that
        // already exist.
        if(oldVersion < 25){
            // An existing ACK id means the phone was already registered
            boolean compatibility = false;
            String[] validation_condition = {COLUMN_REGISTERED_ACK_ID};
            // Only the ACK id column is read, with no filter. Just the first row returned is
            // examined.
            Cursor cursor = db.query(Table_Parameters.TABLE_NAME,
                    validation_condition, null, null, null, null, null);
            // On an empty table moveToFirst fails and the cursor stays past the end. The
            // isAfterLast check below then skips the read, and compatibility stays false.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                // Only a strictly positive ACK id counts as registered. The seeded row holds -1,
                // so a never-registered install stays non-compatible, while a stored id of 12
                // would set compatibility to true.
                if(cursor.getInt(0)>0){
                    compatibility = true;
                }
            }
            // The cursor is closed before any ALTER TABLE runs on the same table.
            cursor.close();

            // These defaults apply to registered phones. When SQLite adds a column with a default,
            // it fills the existing rows with that default. A compatible database therefore gets
            // status_telephone 2, status_on_server 1 and google_reg_status 2, while the others get
            // 0, 2 and null.
            String REGISTER_ACTIVATE_STATUS_TELEPHONE    = " integer default 2 ";
            String REGISTER_ACTIVATE_STATUS_ON_SERVER    = " integer default 1 ";
            String REGISTER_ACTIVATE_STATUS_GOOGLE_PLAY  = " integer default 2 ";

            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_STATUS_TELEPHONE + " "
                    + ((compatibility) ? REGISTER_ACTIVATE_STATUS_TELEPHONE : COLUMN_STATUS_TELEPHONE_TYPE ));
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_STATUS_ON_SERVER + " "
                    + ((compatibility) ? REGISTER_ACTIVATE_STATUS_ON_SERVER : COLUMN_STATUS_ON_SERVER_TYPE ));
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_GOOGLE_REG_STATUS + " "
                    + ((compatibility) ? REGISTER_ACTIVATE_STATUS_GOOGLE_PLAY : COLUMN_GOOGLE_REG_STATUS_TYPE ));
            // The two registration progress columns start at 0 whether or not the phone was found
            // registered.
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_REGISTRATION_STARTED + " " + COLUMN_REGISTRATION_STARTED_TYPE);
            db.execSQL("ALTER TABLE " +TABLE_NAME + " ADD COLUMN "+COLUMN_REGISTRATION_STEP + " " + COLUMN_REGISTRATION_STEP_TYPE);
        }
        if(oldVersion < 35){
            // No default is given, so rows that already exist hold null for the broker, unlike the
            // broker value written into a freshly seeded row.
            db.execSQL("ALTER TABLE "+TABLE_NAME + " ADD COLUMN "+COLUMN_MQTT_BROKER+" text");
        }

        if(oldVersion < 36){
            // Rows that already exist hold null here. Newly created tables start this column at 0.
            db.execSQL("ALTER TABLE "+TABLE_NAME + " ADD COLUMN "+COLUMN_REGISTRATION_MQTT_STEP+" text");
        }

        if(oldVersion < 42){
            // The IMEI column is added with an explicit null default, the same type that onCreate
            // uses.
            db.execSQL("ALTER TABLE "+TABLE_NAME + " ADD COLUMN "+COLUMN_IMEI + " " + COLUMN_IMEI_TYPE);
        }
    }

}
