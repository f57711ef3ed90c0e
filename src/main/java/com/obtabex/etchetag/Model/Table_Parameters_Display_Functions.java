/*
 * Defines the parameters_display_function table, with one row per function name holding its home
 * flag, visibility, colour, display order, label and home position. It also creates the table and
 * upgrades it. onCreate builds the table and seeds the rows; onUpgrade replays the steps an older
 * database missed: creating the table, rewriting two communication sub-entries and adding the
 * position column. setDefaultPositions then fills the position of a few rows from the
 * listeParametre table, so that table must exist before it runs. The four name lists group the
 * function names into home entries, navigation menu entries, communication sub-entries and
 * accepted names.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Table_Parameters_Display_Functions {
    public static final String TABLE_NAME = "parameters_display_function";
    /**
     * Matches the threshold 4 that onUpgrade tests with a literal to decide whether the table must
     * be created.
     */
    public static final int VERSION_WHEN_CREATED = 4;
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_FUNCTION_NAME = "function_name";
    /**
     * The unique constraint makes function_name the row key: a second plain INSERT with the same
     * name fails, while INSERT OR REPLACE swaps out the existing row.
     */
    public static final String COLUMN_FUNCTION_NAME_TYPE = "text not null unique";
    public static final String COLUMN_IS_HOME = "is_home";
    public static final String COLUMN_IS_HOME_TYPE = "integer not null";
    public static final String COLUMN_LIBELLE = "libelle";
    public static final String COLUMN_LIBELLE_TYPE = "text not null";
    public static final String COLUMN_VISIBLE = "visible";
    public static final String COLUMN_VISIBLE_TYPE = "integer";
    public static final String COLUMN_ORDER = "display_order";
    public static final String COLUMN_ORDER_TYPE = "integer";
    public static final String COLUMN_POSITION = "position";
    /**
     * Neither insert statement in this class binds position, so every row either one writes starts
     * with null here.
     */
    public static final String COLUMN_POSITION_TYPE = "integer";
    public static final String COLUMN_COLOR = "color";
    public static final String COLUMN_COLOR_TYPE = "text";
    public static final String FUNCTION_MESSAGE_NAME = "message";
    public static final String FUNCTION_HISTORIC_NAME = "historique";
    public static final String FUNCTION_EMERGENCY_NAME = "urgence";
    public static final String FUNCTION_TRAJET_NAME = "trajet";
    public static final String FUNCTION_VOLUME_NAME = "volume";
    public static final String FUNCTION_PLANNING_NAME = "planning";
    public static final String FUNCTION_GUIDAGE_NAME = "guidageVocal";
    public static final String FUNCTION_TOURNEE_NAME = "tournee";
    public static final String FUNCTION_BENEFICIAIRE_NAME = "beneficiaire";
    public static final String FUNCTION_CALLER_NAME = "caller";
    public static final String FUNCTION_RECALL_NAME = "rappel";
    public static final String FUNCTION_JOURNAL_TC = "journalTc";
    public static final String FUNCTION_JOURNAL_DOME = "dome";
    public static final String FUNCTION_MINIFORM_NAME = "miniform";
    public static final String FUNCTION_DAXIUM_NAME = "Daxium";
    public static final String FUNCTION_COMMUNICATION_NAME = "communication";
    public static final String FUNCTION_PORTAGE_REPAS_NAME = "portageRepas";
    public static final String COMMUNICATION_REPERTORY_NAME = "repertoire";
    public static final String COMMUNICATION_CALL_NAME = "journal";
    public static final String COMMUNICATION_MESSAGE_NAME = "communicationMessage";
    public static final String COMMUNICATION_SMS_NAME = "sms";
    public static final String COMMUNICATION_ABSENCES_NAME = "communicationAbsences";
    /**
     * The five communication sub-entries; each is also in VALID_FUNCTION_LIST, and none is in
     * either home list.
     */
    public static final List<String> COMMUNICATION_LIST = new ArrayList<>(Arrays.asList(COMMUNICATION_REPERTORY_NAME, COMMUNICATION_CALL_NAME,COMMUNICATION_MESSAGE_NAME,COMMUNICATION_SMS_NAME,COMMUNICATION_ABSENCES_NAME));
    /**
     * Top-level names only, with no communication sub-entry; caller and Daxium are listed here
     * although onCreate seeds no row for them.
     */
    public static final List<String> HOME_FUNCTION_LIST = new ArrayList<String>(Arrays.asList(FUNCTION_PLANNING_NAME, FUNCTION_EMERGENCY_NAME, FUNCTION_RECALL_NAME, FUNCTION_BENEFICIAIRE_NAME, FUNCTION_COMMUNICATION_NAME, FUNCTION_HISTORIC_NAME, FUNCTION_MESSAGE_NAME, FUNCTION_TRAJET_NAME, FUNCTION_VOLUME_NAME, FUNCTION_TOURNEE_NAME, FUNCTION_CALLER_NAME, FUNCTION_DAXIUM_NAME, FUNCTION_JOURNAL_TC, FUNCTION_MINIFORM_NAME, FUNCTION_JOURNAL_DOME, FUNCTION_PORTAGE_REPAS_NAME, FUNCTION_GUIDAGE_NAME));
    /**
     * Same names in the same order as HOME_FUNCTION_LIST, minus urgence.
     */
    public static final List<String> HOME_FUNCTION_LIST_NAVIGATION_MENU = new ArrayList<String>(Arrays.asList(FUNCTION_PLANNING_NAME, FUNCTION_RECALL_NAME, FUNCTION_BENEFICIAIRE_NAME, FUNCTION_COMMUNICATION_NAME, FUNCTION_HISTORIC_NAME, FUNCTION_MESSAGE_NAME, FUNCTION_TRAJET_NAME, FUNCTION_VOLUME_NAME, FUNCTION_TOURNEE_NAME, FUNCTION_CALLER_NAME, FUNCTION_DAXIUM_NAME, FUNCTION_JOURNAL_TC, FUNCTION_MINIFORM_NAME, FUNCTION_JOURNAL_DOME, FUNCTION_PORTAGE_REPAS_NAME, FUNCTION_GUIDAGE_NAME));
    /**
     * Holds every name of HOME_FUNCTION_LIST and COMMUNICATION_LIST and nothing else, interleaved
     * in its own order, which makes it the widest of the four lists.
     */
    public static final List<String> VALID_FUNCTION_LIST = new ArrayList<String>(Arrays.asList(FUNCTION_PLANNING_NAME, FUNCTION_EMERGENCY_NAME, FUNCTION_RECALL_NAME, FUNCTION_BENEFICIAIRE_NAME, FUNCTION_COMMUNICATION_NAME, FUNCTION_HISTORIC_NAME, COMMUNICATION_REPERTORY_NAME,COMMUNICATION_CALL_NAME,FUNCTION_MESSAGE_NAME, COMMUNICATION_SMS_NAME,FUNCTION_TRAJET_NAME, FUNCTION_VOLUME_NAME ,FUNCTION_TOURNEE_NAME,FUNCTION_CALLER_NAME, FUNCTION_DAXIUM_NAME, FUNCTION_JOURNAL_TC, FUNCTION_MINIFORM_NAME,COMMUNICATION_MESSAGE_NAME,COMMUNICATION_ABSENCES_NAME, FUNCTION_JOURNAL_DOME, FUNCTION_PORTAGE_REPAS_NAME, FUNCTION_GUIDAGE_NAME));

    /**
     * Same column order as the create statement, so a query projecting this array returns columns
     * in table order.
     */
    public static final String[] ALL_COLUMNS = {COLUMN_ID,COLUMN_FUNCTION_NAME,COLUMN_IS_HOME,COLUMN_VISIBLE,COLUMN_COLOR,COLUMN_ORDER,COLUMN_LIBELLE,COLUMN_POSITION};

    /**
     * Each seed row binds name, is_home, visible, color, display_order and libelle in that order;
     * for example tournee is home (1) but hidden (0) with order 17. The hidden rows are tournee,
     * journalTc, miniform, dome, portageRepas and guidageVocal. is_home is 0 only for sms,
     * journal, communicationMessage and communicationAbsences, while repertoire keeps 1.
     * display_order runs from 1 to 12, then from 15 to 22. Nothing here is caught, so running this
     * on a database that already has the table throws at the create statement.
     */
    public static void onCreate(SQLiteDatabase database) {
        // Database creation sql statement
        String DATABASE_PARAMETERS_DISPLAY_FUNCTIONS_CREATE =
                "create table "
                        + TABLE_NAME + "("
                        + COLUMN_ID + " " + COLUMN_ID_TYPE + ","
                        + COLUMN_FUNCTION_NAME + " " + COLUMN_FUNCTION_NAME_TYPE + ","
                        + COLUMN_IS_HOME + " " + COLUMN_IS_HOME_TYPE + ","
                        + COLUMN_VISIBLE + " " + COLUMN_VISIBLE_TYPE + ","
                        + COLUMN_COLOR + " " + COLUMN_COLOR_TYPE + ","
                        + COLUMN_ORDER + " " + COLUMN_ORDER_TYPE + ","
                        + COLUMN_LIBELLE + " " + COLUMN_LIBELLE_TYPE + ","
                        + COLUMN_POSITION + " " + COLUMN_POSITION_TYPE + ");";

        // Position is not bound, so seeded rows start with position null; MySQLiteHelper.onCreate
        // sets the default positions once listeParametre exists. Values are bound as strings, and
        // SQLite integer affinity turns "1" into 1 in the integer columns.
        String lInsertQuery = "INSERT INTO " + TABLE_NAME + " ( " + COLUMN_FUNCTION_NAME + "," + COLUMN_IS_HOME + "," + COLUMN_VISIBLE + "," + COLUMN_COLOR + "," + COLUMN_ORDER + "," + COLUMN_LIBELLE + " ) "
                + " VALUES (?,?,?,?,?,?);";

        // The table must exist before the seed inserts below; two seeds with the same name would
        // break the unique constraint and throw.
        database.execSQL(DATABASE_PARAMETERS_DISPLAY_FUNCTIONS_CREATE);

        // create volume function value
        database.execSQL(lInsertQuery,new String[]{FUNCTION_VOLUME_NAME, "1", "1", "#f7a733", "1", "Configuration"});

        // create planning function value
        database.execSQL(lInsertQuery,new String[]{FUNCTION_PLANNING_NAME, "1", "1", "#1ba1e2", "2", "Planning"});

        // create emergency function value
        database.execSQL(lInsertQuery,new String[]{FUNCTION_EMERGENCY_NAME, "1", "1", "#a20025", "3", "Urgence"});

        // create recall function value
        database.execSQL(lInsertQuery,new String[]{FUNCTION_RECALL_NAME, "1", "1", "#0050ef", "4", "Me rappeler"});

        // create beneficiary function value
        database.execSQL(lInsertQuery,new String[]{FUNCTION_BENEFICIAIRE_NAME, "1", "1", "#647687", "5", "Bénéficiaires"});

        // create communication function value
        database.execSQL(lInsertQuery,new String[]{FUNCTION_COMMUNICATION_NAME, "1", "1", "#76608a", "6", "Communication"});

        // create historic function value
        database.execSQL(lInsertQuery,new String[]{FUNCTION_HISTORIC_NAME, "1", "1", "#d8c100", "7", "Historique"});

        // create trajet function value
        database.execSQL(lInsertQuery,new String[]{FUNCTION_TRAJET_NAME, "1", "1", "#cdcf0d", "8", "Trajets"});

        // create tournee function value
        database.execSQL(lInsertQuery,new String[]{FUNCTION_TOURNEE_NAME, "1", "0", "#cdcf0d", "17", "Tournées"});

        // create message function value
        database.execSQL(lInsertQuery,new String[]{FUNCTION_MESSAGE_NAME, "1", "1", "#bae21c", "11", "Messages"});

        // create sms function value
        database.execSQL(lInsertQuery,new String[]{COMMUNICATION_SMS_NAME, "0", "1", "#c2db1e", "12", "SMS"});

        // create repertory function value
        database.execSQL(lInsertQuery,new String[]{COMMUNICATION_REPERTORY_NAME, "1", "1", "#51e21c", "9", "Répertoire"});

        // create journal function value
        database.execSQL(lInsertQuery,new String[]{COMMUNICATION_CALL_NAME, "0", "1", "#86e21c", "10", "Journal d'appel"});

        //create communication message value
        database.execSQL(lInsertQuery,new String[]{COMMUNICATION_MESSAGE_NAME, "0", "1", "#76608a", "15", "Messages"});

        //create communication Absences value
        database.execSQL(lInsertQuery,new String[]{COMMUNICATION_ABSENCES_NAME, "0", "1", "#76608a", "16", "Absences"});

        //create journal tc
        database.execSQL(lInsertQuery,new String[]{FUNCTION_JOURNAL_TC, "1", "0", "#ff3333ff", "18", "Journal TC"});

        //create miniform
        database.execSQL(lInsertQuery,new String[]{FUNCTION_MINIFORM_NAME, "1", "0", "#28A3A3", "19", "Mini Forms"});

        //create journal dome
        database.execSQL(lInsertQuery,new String[]{FUNCTION_JOURNAL_DOME, "1", "0", "#00B5E2", "20", "Journal Dôme"});

        //create portage repas
        database.execSQL(lInsertQuery,new String[]{FUNCTION_PORTAGE_REPAS_NAME, "1", "0", "#FF970F", "21", "Portage Repas"});

        //create guidage vocal
        database.execSQL(lInsertQuery,new String[]{FUNCTION_GUIDAGE_NAME, "1", "0", "#1ff258", "22", "Guidage vocal"});
    }

    /**
     * Writes the communicationMessage and communicationAbsences rows, then sets visible to 1 on
     * all five communication sub-entries. INSERT OR REPLACE resolves a function_name conflict by
     * deleting the old row and inserting a new one, so an existing row gets a new id and a null
     * position. The two steps have separate try blocks, so a failed insert is logged and the
     * visibility update still runs.
     */
    public static void insertCommunicationSubFunction(SQLiteDatabase vDb) {
        try {
            String lInsertOrReplace = "INSERT OR REPLACE INTO " + TABLE_NAME + " ( " + COLUMN_FUNCTION_NAME + "," + COLUMN_IS_HOME + "," + COLUMN_VISIBLE + "," + COLUMN_COLOR + "," + COLUMN_ORDER + "," + COLUMN_LIBELLE + " ) "
                    + " VALUES (?,?,?,?,?,?);";

            //create communication message value
            vDb.execSQL(lInsertOrReplace,new String[]{COMMUNICATION_MESSAGE_NAME, "0", "1", "#76608a", "15", "Messages"});

            //create communication Absences value
            vDb.execSQL(lInsertOrReplace,new String[]{COMMUNICATION_ABSENCES_NAME, "0", "1", "#76608a", "16", "Absences"});

        } catch (SQLException e) {
            Log.v("etchetag", " insertOrUpdateByIdServer communication sub function exception");
        }
        // The names are constants of this class joined in as quoted literals; the update only
        // touches rows that exist and never creates one.
        try {
            String lUpdate = "UPDATE " + TABLE_NAME + " "
                    + " SET " + COLUMN_VISIBLE + " = "
                    + " 1 "
                    + " WHERE " + COLUMN_FUNCTION_NAME + " = " + "'" + COMMUNICATION_CALL_NAME + "'" + " "
                    + "OR " + COLUMN_FUNCTION_NAME + " = " + "'" + COMMUNICATION_SMS_NAME + "'" + " "
                    + "OR " + COLUMN_FUNCTION_NAME + " = " + "'" + COMMUNICATION_REPERTORY_NAME + "'" + " "
                    + "OR " + COLUMN_FUNCTION_NAME + " = " + "'" + COMMUNICATION_ABSENCES_NAME + "'" + " "
                    + "OR " + COLUMN_FUNCTION_NAME + " = " + "'" + COMMUNICATION_MESSAGE_NAME + "'" + " ;";
            vDb.execSQL(lUpdate);

        } catch (SQLException e) {
            Log.v("etchetag", " insertOrUpdateByIdServer communication sub function exception");
        }
    }

    /**
     * Each step runs for every old version below its threshold, in ascending order. From version
     * 2, for example, the table is created and seeded with position already present, and the two
     * communication rows are replaced. The position ALTER then fails and is logged, and default
     * positions are set.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // create table when upgrading from a version before 4
        if (oldVersion < 4) {
            Table_Parameters_Display_Functions.onCreate(db);
        }
        // insert function communication journal sub function
        if (oldVersion < 21) {
            // When the table was created just above, this replaces two freshly seeded rows with
            // identical values and new ids.
            insertCommunicationSubFunction(db);
        }
        if (oldVersion < 32) {
            try {
                // Caught because the column already exists when onCreate ran in this same upgrade;
                // SQLiteException extends android.database.SQLException, so the duplicate-column
                // error lands here.
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_POSITION + " integer" );
            } catch (SQLException e) {
                Log.e("etchetag", " Can't add column position " + e);
            }
            // Runs even after a failed ALTER, since position exists by either route.
            setDefaultPositions(db);
        }
    }

    /**
     * Gives the default home positions, on a fresh database (MySQLiteHelper.onCreate) as on an
     * upgrade from before version 32. listeParametre must exist.
     */
    public static void setDefaultPositions(SQLiteDatabase db) {
        // Sets message to 2, rappel to 3 and beneficiaire to 6, then gives 7 to tournee or
        // planning. Every other row keeps its position. All statements share one try, so a
        // failure, such as a missing listeParametre table at the last statement, skips the rest
        // and is only logged.
        try {
            // affectation du bon index pour les valeurs par default
            db.execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_POSITION + " = " + "2" + " WHERE " + Table_Parameters_Display_Functions.COLUMN_FUNCTION_NAME
                    + " = " + "'" + Table_Parameters_Display_Functions.FUNCTION_MESSAGE_NAME + "'");
            db.execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_POSITION + " = " + "3" + " WHERE " + Table_Parameters_Display_Functions.COLUMN_FUNCTION_NAME
                    + " = " + "'" + Table_Parameters_Display_Functions.FUNCTION_RECALL_NAME + "'");
            db.execSQL("UPDATE " + TABLE_NAME + " SET " + COLUMN_POSITION + " = " + "6" + " WHERE " + Table_Parameters_Display_Functions.COLUMN_FUNCTION_NAME
                    + " = " + "'" + Table_Parameters_Display_Functions.FUNCTION_BENEFICIAIRE_NAME + "'");
            // Position 7 goes to tournee only when the tournee_active value equals 1. Any other
            // value gives it to planning, and so does a missing key, where the subquery yields
            // null, no WHEN matches and ELSE picks planning. Example: valeur 1 sets tournee to 7
            // and leaves planning's position unchanged.
            String updateAffectPlanningTournee = "UPDATE " + TABLE_NAME + " SET " + COLUMN_POSITION + " = 7 "
                    + "WHERE " + COLUMN_FUNCTION_NAME + " = (CASE "
                    + "WHEN ((SELECT valeur FROM listeParametre WHERE cle ='tournee_active' ) =1 ) THEN '"+ Table_Parameters_Display_Functions.FUNCTION_TOURNEE_NAME + "' "
                    + "WHEN((SELECT valeur FROM listeParametre WHERE cle ='tournee_active' ) =0 ) THEN '"+ FUNCTION_PLANNING_NAME + "' "
                    + "ELSE '"+ FUNCTION_PLANNING_NAME + "' "
                    + " END)";
            db.execSQL(updateAffectPlanningTournee);
        } catch (SQLException e) {
            Log.e("etchetag", " Can't UPDATE default position " + e);
        }
    }
}
