/*
 * Defines the miniFormModelInput table, creates it, and migrates databases from version 28 onward
 * through independent version checks that run in order. idServer is kept unique by the column
 * constraint in the CREATE statement and, for tables upgraded from before version 30, also by a
 * named unique index. Every migration step catches SQLException and logs it, so a failed step does
 * not stop the later ones.
 */
package com.obtabex.etchetag.Model;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class Table_MiniFormModelInput {

    public static final String TABLE_NAME = "miniFormModelInput";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_SERVER = "idServer";
    public static final String COLUMN_CLE_USAGER = "cleUsager";
    public static final String COLUMN_ID_MODEL = "idModel";
    public static final String COLUMN_LABEL = "label";
    public static final String COLUMN_MODEL_NUMBER = "modelNumber";
    public static final String COLUMN_DATE_CREATION = "dateCreation";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_DATE_STATUS = "dateStatus";
    public static final String COLUMN_STATUS_READ = "statusRead";
    public static final String COLUMN_SIGNATURE_PATH = "signaturePath";
    public static final String COLUMN_ID_USAGER_SERVEUR = "idUsagerServeur";

    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    /**
     * A UNIQUE column in SQLite still allows several NULL values, so rows that do not yet have a
     * server id do not conflict.
     */
    public static final String COLUMN_ID_SERVER_TYPE = "integer  unique";
    public static final String COLUMN_CLE_USAGER_TYPE = "text ";
    public static final String COLUMN_ID_MODEL_TYPE = "integer ";
    public static final String COLUMN_LABEL_TYPE = "text ";
    public static final String COLUMN_MODEL_NUMBER_TYPE = "integer ";
    public static final String COLUMN_DATE_CREATION_TYPE = "integer ";
    public static final String COLUMN_STATUS_TYPE = "text";
    public static final String COLUMN_DATE_STATUS_TYPE = "integer ";
    public static final String COLUMN_STATUS_READ_TYPE = "integer ";
    public static final String COLUMN_SIGNATURE_PATH_TYPE = "text";
    public static final String COLUMN_ID_USAGER_SERVEUR_TYPE = "integer";

    public static final String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_ID_SERVER,
            COLUMN_CLE_USAGER,
            COLUMN_ID_MODEL,
            COLUMN_LABEL,
            COLUMN_MODEL_NUMBER,
            COLUMN_DATE_CREATION,
            COLUMN_STATUS,
            COLUMN_DATE_STATUS,
            COLUMN_STATUS_READ,
            COLUMN_SIGNATURE_PATH,
            COLUMN_ID_USAGER_SERVEUR,
    };

    /**
     * Databases below this version have no table; onUpgrade creates it and skips the migration
     * steps.
     */
    public static final int VERSION_WHEN_CREATED = 28;

    /**
     * This is the name of the unique index. The upgrade uses "if not exists", so running that step
     * again does no harm.
     */
    public static final String ID_SERVER_INDEX = "miniform_idServer_index";

    /**
     * Holds every current column, signaturePath and idUsagerServeur included, which is why
     * onUpgrade returns right after creating the table.
     */
    private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + "(" +
            COLUMN_ID + " " + COLUMN_ID_TYPE +
            ", " + COLUMN_ID_SERVER + " " + COLUMN_ID_SERVER_TYPE +
            " , " + COLUMN_CLE_USAGER + " " + COLUMN_CLE_USAGER_TYPE +
            ", " + COLUMN_ID_MODEL + " " + COLUMN_ID_MODEL_TYPE +
            ", " + COLUMN_LABEL + " " + COLUMN_LABEL_TYPE +
            ", " + COLUMN_MODEL_NUMBER + " " + COLUMN_MODEL_NUMBER_TYPE +
            ", " + COLUMN_DATE_CREATION + " " + COLUMN_DATE_CREATION_TYPE +
            ", " + COLUMN_STATUS + " " + COLUMN_STATUS_TYPE +
            ", " + COLUMN_DATE_STATUS + " " + COLUMN_DATE_STATUS_TYPE +
            ", " + COLUMN_STATUS_READ + " " + COLUMN_STATUS_READ_TYPE +
            ", " + COLUMN_SIGNATURE_PATH + " " + COLUMN_SIGNATURE_PATH_TYPE +
            ", " + COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_USAGER_SERVEUR_TYPE +
            " ); ";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(db);
            return;
        }

        // For example, oldVersion 29 creates the index and then adds signaturePath and
        // idUsagerServeur, while oldVersion 40 only adds idUsagerServeur. If duplicate idServer
        // values already exist, creating the unique index fails and only a log line records it.
        if (oldVersion < 30) {
            try {
                String addUniqueIdServerIndex = "create unique index if not exists " + ID_SERVER_INDEX +
                        " on " + TABLE_NAME + "(" + COLUMN_ID_SERVER + ")";
                db.execSQL(addUniqueIdServerIndex);
            } catch (SQLException exception) {
                Log.e("etchetag", "Can't add unique index on " + TABLE_NAME + "(" + COLUMN_ID_SERVER + ") " + exception);
            }

        }

        if (oldVersion < 39) {
            String query = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_SIGNATURE_PATH + " " + COLUMN_SIGNATURE_PATH_TYPE;
            try {
                db.execSQL(query);
            } catch (SQLException exception) {
                Log.e("etchetag", " Can't add column " + COLUMN_SIGNATURE_PATH);
            }
        }

        if (oldVersion < 44) {
            // Existing rows get NULL in the new column because its type has no default. A failure
            // is logged and the upgrade ends normally.
            String query = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_USAGER_SERVEUR_TYPE;
            try {
                db.execSQL(query);
            } catch (SQLException exception) {
                Log.e("etchetag", " Can't add column " + COLUMN_ID_USAGER_SERVEUR);
            }
        }

    }

}
