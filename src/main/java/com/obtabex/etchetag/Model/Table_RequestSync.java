/*
 * Defines the requestsync table, which holds pending synchronization requests, and queues an
 * upload for such a request. insertUpdateRequest counts rows whose TypeSync equals
 * ClassRequestSync.TYPE_VERSION_UPDATE. When none exist, or the count query throws, it inserts one
 * such row. Only a successful insert then leads to addUpload, which adds a row to the upload table
 * unless it finds a matching one. The database handle is passed into every method, and the class
 * keeps no state of its own.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obtabex.etchetag.Utils.DateUtility;

public class Table_RequestSync {


    // table requestsync
    public static final String TABLE_NAME = "requestsync";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_ID_TYPE = "integer primary key autoincrement";
    public static final String COLUMN_TYPE_SYNC = "TypeSync";
    public static final String COLUMN_TYPE_SYNC_TYPE = "integer";
    public static final String COLUMN_CLE_SYNC = "CleSync";
    public static final String COLUMN_CLE_SYNC_TYPE = "text";

    public static final String[] ALL_COLUMNS = { COLUMN_ID,
            COLUMN_TYPE_SYNC, COLUMN_CLE_SYNC};

    private static final String TABLE_REQUESTSYNC_CREATE = "CREATE TABLE "
            + TABLE_NAME + " ( "
            + COLUMN_ID + " " + COLUMN_ID_TYPE + ","
            + COLUMN_TYPE_SYNC + " " + COLUMN_TYPE_SYNC_TYPE + ","
            + COLUMN_CLE_SYNC + " " + COLUMN_CLE_SYNC_TYPE
            + " );";
    /**
     * Schema version that introduced this table. An upgrade from 20 creates it, while an upgrade
     * from 21 or later leaves it untouched.
     */
    private static final int VERSION_WHEN_CREATED = 21;


    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(TABLE_REQUESTSYNC_CREATE);
    }

    public static void onUpgrade(SQLiteDatabase database, int oldVersion,
                                 int newVersion) {
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(database);
        }
    }

    // Permet de voir si deja il y a une demande d'update des upload
    public static void insertUpdateRequest(SQLiteDatabase database) {
        // On va alimenter la table request_sync
        // pour avertir de faire l'upload
        // Mais on n'alimente pas si deja l'information existe
        Long ltime = -1L;
        ClassRequestSync vRequestSync;
        ContentValues mArgs;

        boolean vExiste = true;
        // The type value is bound as a parameter rather than concatenated into the SQL, and the
        // row count comes back in column 0.
        String lQuery = "SELECT COUNT(*) FROM " + Table_RequestSync.TABLE_NAME
                + " WHERE " + Table_RequestSync.COLUMN_TYPE_SYNC
                + " = ?";
        String[] lArgs = { String
                .valueOf(ClassRequestSync.TYPE_VERSION_UPDATE) };
        Cursor lCursor = null;
        try {
            lCursor = database.rawQuery(lQuery, lArgs);
            int lResult = 0;
            if (lCursor.moveToFirst()) {
                lResult = lCursor.getInt(0);
            }
            if (lResult > 0) {
                vExiste = true;
            } else {
                vExiste = false;
            }
        } catch (SQLException e) {
            // A failed count is treated as meaning no request exists yet, so an insert is still
            // attempted.
            vExiste = false;
        } finally {
            if (lCursor != null) {
                lCursor.close();
            }
        }

        if (!vExiste) {
            vRequestSync = new ClassRequestSync();
            mArgs = new ContentValues();
            mArgs.put(Table_RequestSync.COLUMN_TYPE_SYNC,
                    ClassRequestSync.TYPE_VERSION_UPDATE);
            mArgs.put(Table_RequestSync.COLUMN_CLE_SYNC,
                    "");
            ltime = -1L;
            try {
                ltime = database.insert(Table_RequestSync.TABLE_NAME,
                        null, mArgs);
            } catch (SQLException e) {
                Log.e("Table_RequestSync", "Error while insert request sync : " + e);
            }
            // SQLiteDatabase.insert returns the new row id, or -1 on failure, and the catch also
            // leaves ltime at -1. So addUpload runs only after a row was actually stored.
            if (ltime > 0) {
                vRequestSync.setId(ltime);
                addUpload(vRequestSync.getClassUpload().getDatatype(), vRequestSync.getClassUpload().getDataKey(), database);
            }
        }
    }

    public static void addUpload(int datatype, long data_key, SQLiteDatabase database) {
        // Looks for an upload row with this datatype and data_key. The value read below is the
        // first column of the first matching row, not a row count. count stays 0 when no row
        // matches, and a new row is inserted only while count is 0.
        Cursor cursor = database.query("upload",
                Table_Upload.ALL_COLUMNS,
                "datatype = ? AND data_key = ? ", new String[] {
                        Integer.toString(datatype),
                        Long.toString(data_key) }, null, null, null);

        int count = 0;
        cursor.moveToFirst();
        if (!cursor.isAfterLast())
            count = cursor.getInt(0);
        cursor.close();
        if (count == 0) {
            ContentValues args = new ContentValues();
            args.put("datatype", datatype);
            args.put("data_key", data_key);
            // emit_time is stored as a formatted timestamp string from DateUtility, not as a
            // number.
            String ltime = DateUtility.getNowStringInsertUpdateRequest();
            args.put("emit_time", ltime);
            database.insert("upload", null, args);
        }
    }
}
