/*
 * Holds the schema of the message table as column constants, creates the table, and migrates older
 * databases through a chain of version checks in onUpgrade. Each version test is a separate if, so
 * one upgrade call runs every step newer than the old version, in source order. That order matters
 * because the version 14 step renames Vu_OK rows to MessVu_OK, and addColumnLuAck, run at version
 * 20, reads those rows to mark messages acknowledged and then deletes them. Most steps catch SQL
 * errors and either log or ignore them, so a failed step does not stop the ones after it.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import androidx.annotation.NonNull;

import java.util.ArrayList;

public class Table_Message {

    public static final String TABLE_NAME = "message";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_CLE_MESSAGE_APPLI_EXT = "CleMesgAppliExt";
    public static final String COLUMN_CLE_MESSAGE_WS = "CleMessageWs";
    public static final String COLUMN_CLE_SALARIE = "CleSalarie";
    public static final String COLUMN_CLE_PLAN_PREVI = "ClePlanPrevi";
    public static final String COLUMN_TYPE_MESSAGE = "TypeMessage";
    public static final String COLUMN_CORPS_MESSAGE = "CorpsMessage";
    public static final String COLUMN_DATE_DEPOT_WS = "DateDepotWs";
    public static final String COLUMN_MAJ = "Maj";
    public static final String COLUMN_EXPEDITEUR = "expediteur";
    public static final String COLUMN_DESTINATAIRE = "destinataire";
    public static final String COLUMN_CLE_EXPEDITEUR = "cle_expediteur";
    public static final String COLUMN_LU = "lu";
    public static final String COLUMN_ACK = "ack";
    public static final String COLUMN_CLE_USAGER = "CleUsager";
    public static final String COLUMN_ID_USAGER_SERVEUR = "idUsagerServeur";
    public static final String COLUMN_ID_SALARIE_SERVEUR = "idSalarieServeur";
    public static final String COLUMN_ID_EXPEDITEUR_SERVEUR = "idExpediteurServeur";


    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_CLE_MESSAGE_APPLI_EXT_TYPE = "integer";
    public static final String COLUMN_CLE_MESSAGE_WS_TYPE = "integer";
    /**
     * CleSalarie and CorpsMessage are NOT NULL, so an insert that leaves either unset fails.
     */
    public static final String COLUMN_CLE_SALARIE_TYPE = "text not null";
    public static final String COLUMN_CLE_PLAN_PREVI_TYPE = "integer";
    public static final String COLUMN_TYPE_MESSAGE_TYPE = "text";
    public static final String COLUMN_CORPS_MESSAGE_TYPE = "text not null";
    public static final String COLUMN_DATE_DEPOT_WS_TYPE = "text";
    public static final String COLUMN_MAJ_TYPE = "integer";
    public static final String COLUMN_EXPEDITEUR_TYPE = "text";
    public static final String COLUMN_DESTINATAIRE_TYPE = "text";
    public static final String COLUMN_CLE_EXPEDITEUR_TYPE = "text";
    public static final String COLUMN_LU_TYPE = "integer";
    public static final String COLUMN_ACK_TYPE = "integer";
    public static final String COLUMN_CLE_USAGER_TYPE = "text default null";
    public static final String COLUMN_ID_USAGER_SERVEUR_TYPE = "integer default null";
    public static final String COLUMN_ID_SALARIE_SERVEUR_TYPE = "integer default null";
    public static final String COLUMN_ID_EXPEDITEUR_SERVEUR_TYPE = "integer default null";

    /**
     * This order differs from the CREATE statement (TypeMessage, CorpsMessage and DateDepotWs come
     * before CleSalarie here). A cursor projected with this array follows this order, so its
     * columns should be looked up by name.
     */
    public static final String[] ALL_COLUMNS = {
            COLUMN_ID,
            COLUMN_CLE_MESSAGE_APPLI_EXT,
            COLUMN_CLE_MESSAGE_WS,
            COLUMN_TYPE_MESSAGE,
            COLUMN_CORPS_MESSAGE,
            COLUMN_DATE_DEPOT_WS,
            COLUMN_CLE_SALARIE,
            COLUMN_CLE_PLAN_PREVI,
            COLUMN_MAJ,
            COLUMN_EXPEDITEUR,
            COLUMN_DESTINATAIRE,
            COLUMN_CLE_EXPEDITEUR,
            COLUMN_LU,
            COLUMN_ACK,
            COLUMN_CLE_USAGER,
            COLUMN_ID_USAGER_SERVEUR,
            COLUMN_ID_SALARIE_SERVEUR,
            COLUMN_ID_EXPEDITEUR_SERVEUR
    };


    /**
     * Builds the full current schema, including every column that onUpgrade adds for older
     * databases.
     */
    private static final String TABLE_MESSAGE_CREATE = "CREATE TABLE " + TABLE_NAME + "("

            + COLUMN_ID + " " + COLUMN_ID_TYPE + ","
            + COLUMN_CLE_MESSAGE_APPLI_EXT + " " + COLUMN_CLE_MESSAGE_APPLI_EXT_TYPE + ","
            + COLUMN_CLE_MESSAGE_WS + " " + COLUMN_CLE_MESSAGE_WS_TYPE + ","
            + COLUMN_CLE_SALARIE + " " + COLUMN_CLE_SALARIE_TYPE + ","
            + COLUMN_CLE_PLAN_PREVI + " " + COLUMN_CLE_PLAN_PREVI_TYPE + ","
            + COLUMN_TYPE_MESSAGE + " " + COLUMN_TYPE_MESSAGE_TYPE + ","
            + COLUMN_CORPS_MESSAGE + " " + COLUMN_CORPS_MESSAGE_TYPE + ","
            + COLUMN_DATE_DEPOT_WS + " " + COLUMN_DATE_DEPOT_WS_TYPE + ","
            + COLUMN_MAJ + " " + COLUMN_MAJ_TYPE + ","

            + COLUMN_EXPEDITEUR + " " + COLUMN_EXPEDITEUR_TYPE + ","
            + COLUMN_DESTINATAIRE + " " + COLUMN_DESTINATAIRE_TYPE + ","
            + COLUMN_CLE_EXPEDITEUR + " " + COLUMN_CLE_EXPEDITEUR_TYPE + ","
            + COLUMN_LU + " " + COLUMN_LU_TYPE + ","
            + COLUMN_ACK + " " + COLUMN_ACK_TYPE + ","
            + COLUMN_CLE_USAGER + " " + COLUMN_CLE_USAGER_TYPE + ", "
            + COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_USAGER_SERVEUR_TYPE + ", "
            + COLUMN_ID_SALARIE_SERVEUR + " " + COLUMN_ID_SALARIE_SERVEUR_TYPE + ", "
            + COLUMN_ID_EXPEDITEUR_SERVEUR + " " + COLUMN_ID_EXPEDITEUR_SERVEUR_TYPE + " "

            + ");";

    public static void onCreate(SQLiteDatabase database) {

        database.execSQL(TABLE_MESSAGE_CREATE);
    }

    /**
     * There is no VERSION_WHEN_CREATED check here, so every step assumes the table already exists
     * and only adds columns or rewrites rows.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // This step and the version 8 step are not guarded, so if one of these columns already
        // exists the ALTER throws and the exception leaves onUpgrade.
        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_EXPEDITEUR + " " + COLUMN_EXPEDITEUR_TYPE);
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_DESTINATAIRE + " " + COLUMN_DESTINATAIRE_TYPE);
        }

        if (oldVersion < 8) {
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CLE_EXPEDITEUR + " " + COLUMN_CLE_EXPEDITEUR_TYPE);
        }

        // Repeats the version 7 and 8 additions, each in its own try with the error ignored. A
        // duplicate-column failure on one column therefore does not block the others, and only
        // columns still missing get added. For example, with oldVersion 6 the steps above have
        // already added all three columns, so all three ALTERs here fail silently.
        if (oldVersion < 10) {

            // add nouvelles colonne
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_EXPEDITEUR + " " + COLUMN_EXPEDITEUR_TYPE);
            } catch (Exception e) { }

            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_DESTINATAIRE + " " + COLUMN_DESTINATAIRE_TYPE);
            } catch (Exception e) { }

            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CLE_EXPEDITEUR + " " + COLUMN_CLE_EXPEDITEUR_TYPE);
            } catch (Exception e) { }

        }

        // Both updates swallow every exception. The first sets expediteur to AGENCE on rows whose
        // expediteur is NULL or empty and whose TypeMessage is empty or NULL; its single bound
        // argument is the empty string compared with expediteur. The second changes TypeMessage
        // from Vu_OK to MessVu_OK on rows with no ClePlanPrevi.
        if (oldVersion < 14) {

            try {
                ContentValues values = new ContentValues();
                values.put(COLUMN_EXPEDITEUR, "AGENCE");
                String clause = "(" + COLUMN_EXPEDITEUR + " IS NULL "
                        + " OR " + COLUMN_EXPEDITEUR + " = ? ) AND "
                        + "(" + COLUMN_TYPE_MESSAGE + " = '' "
                        + " OR " + COLUMN_TYPE_MESSAGE + " IS NULL )";

                db.update(TABLE_NAME, values, clause, new String[]{""});
            } catch (Exception e) {
            }

            try {
                ContentValues values = new ContentValues();
                values.put(COLUMN_TYPE_MESSAGE, "MessVu_OK");
                String clause = COLUMN_CLE_PLAN_PREVI + " IS NULL "
                        + " AND " + COLUMN_TYPE_MESSAGE + " = 'Vu_OK' ";

                db.update(TABLE_NAME, values, clause, null);
            } catch (Exception e) {
            }
        }

        // This runs after the version 14 rename, so rows converted to MessVu_OK there are picked
        // up by addColumnLuAck.
        if (oldVersion < 20) {
            addColumnLuAck(db);
        }

        if (oldVersion < 31) {
            // Only SQLiteException is caught here; other runtime exceptions reach the caller.
            try {
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_CLE_USAGER + " " + COLUMN_CLE_USAGER_TYPE);
            } catch (SQLiteException exception) {
                Log.e("etchetag", "SQLiteException: Can't add column cleUsager "+exception);
            }
        }

        if (oldVersion < 44) {
            // The three ALTERs share one try, so if the first one fails (for example because the
            // column already exists) the other two are skipped and a single log line is written.
            try {
                // add three columns for linking message with server
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ID_USAGER_SERVEUR + " " + COLUMN_ID_USAGER_SERVEUR_TYPE);
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ID_SALARIE_SERVEUR + " " + COLUMN_ID_SALARIE_SERVEUR_TYPE);
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ID_EXPEDITEUR_SERVEUR + " " + COLUMN_ID_EXPEDITEUR_SERVEUR_TYPE);

            } catch (SQLiteException exception) {
                Log.e("etchetag", "SQLiteException: Can't add column for version 44 "+exception);
            }
        }
    }

    /**
     * Adds lu (default 1) and ack (default 0), so existing rows take those values, then gives
     * Autre messages ack 1. Next it treats each MessVu_OK row that has a CleMessageWs as an
     * acknowledgement: rows carrying a matching CleMessageWs get ack 1, and afterwards every
     * MessVu_OK row is deleted.
     */
    private static void addColumnLuAck(@NonNull SQLiteDatabase db) {
        try {
            // Both ALTERs and the Autre update share one try. If the first ALTER fails, the rest
            // of this block is skipped, but the acknowledgement pass below still runs.
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_LU + " integer DEFAULT 1 ");
            db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + COLUMN_ACK + " integer DEFAULT 0 ");
            //  ACK = 1 for all autres messages
            db.execSQL(" UPDATE " + TABLE_NAME + " SET " + COLUMN_ACK + " = 1 WHERE " + COLUMN_TYPE_MESSAGE + " = 'Autre'");

        } catch (SQLiteException exception) {
            Log.e("etchetag", " Can't update table message. Adding or updatin ack and lu");
        }
        // fin add columns

        Cursor lCursor = null;

        // recupere les message acquittercf message et
        // les supprimer
        try {
            ArrayList<String> lAcquit = new ArrayList<>();
            // An enum's name() returns the constant's declared name, so this query matches rows
            // whose TypeMessage text is MessVu_OK.
            String lQuery = "SELECT " + COLUMN_CLE_MESSAGE_WS + " FROM " + "message Where "
                    + COLUMN_TYPE_MESSAGE + " = '" + TypeMessage.MessVu_OK.name() + "' AND " + COLUMN_CLE_MESSAGE_WS + " IS NOT NULL";

            lCursor = db.rawQuery(lQuery, null);

            // The cursor is closed here only when it returned rows; on the empty path the finally
            // block closes it.
            if (lCursor.moveToFirst()) {
                while (!lCursor.isAfterLast()) {
                    lAcquit.add(lCursor.getString(lCursor.getColumnIndex(COLUMN_CLE_MESSAGE_WS)));
                    lCursor.moveToNext();
                }
                lCursor.close();
            }

            //update les autres message
            ContentValues lValue = new ContentValues();
            lValue.put(COLUMN_ACK, "1");
            // One placeholder is appended for each collected key. For example, keys "12" and "15"
            // give the clause "TypeMessage = 'Autre' OR CleMessageWs = ? OR CleMessageWs = ?" with
            // arguments {"12","15"}. With no keys, only the Autre test remains and the argument
            // array is empty.
            String whereClause = COLUMN_TYPE_MESSAGE + " = '" + TypeMessage.Autre.name() + "' ";
            for (int i = 0; i < lAcquit.size(); i++) {
                whereClause += " OR " + COLUMN_CLE_MESSAGE_WS + " = ? ";
            }

            String[] array = new String[lAcquit.size()];
            array = lAcquit.toArray(array);
            // After this update, every MessVu_OK row is deleted, whether or not it had a
            // CleMessageWs. Those rows also match their own key in this update before they are
            // removed.
            db.update(TABLE_NAME, lValue, whereClause, array);

            //delete tout les message acquittercf message
            db.delete(TABLE_NAME, COLUMN_TYPE_MESSAGE + " = '" + TypeMessage.MessVu_OK.name() + "' ", null);
        } catch (SQLiteException e) {
            // Catches only SQLiteException, whether it comes from the query, the update or the
            // delete.
            Log.e("etchetag", " Update table message. Can't update database");
        } finally {
            if (lCursor != null && !lCursor.isClosed()) {
                lCursor.close();
            }
        }
    }
}
