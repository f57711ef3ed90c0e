/*
 * Persists sync requests in the requestsync table over the DatabaseManager connection; open must
 * be called first and close afterwards. insert refuses duplicates by checking exist. For each new
 * row it queues an upload entry through ClassUploadDataSource, so each distinct request is stored
 * and queued once until its row is deleted. The other methods update, read or delete rows by id.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ClassRequestSyncDataSource  {
    private static final String LOG_TAG = ClassRequestSync.class.getSimpleName();
    private SQLiteDatabase database;

    public ClassRequestSyncDataSource() {

    }

    public void open() throws SQLException {
        this.database = DatabaseManager.getInstance().openDatabase();
    }
    public void close() throws SQLException {
        DatabaseManager.getInstance().closeDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }


    /**
     * Rewrites the type and key of the row with the request's id; returns false when no row has
     * that id.
     */
    public boolean updateRequestSync(ClassRequestSync vRequestSync) {

        ContentValues lArgs = new ContentValues();

        lArgs.put("TypeSync", vRequestSync.getTypeSync() );
        lArgs.put("CleSync", vRequestSync.getCleSync() );
        return this.database.update("requestsync", lArgs, "id = ? ", new String[] {Long.toString(vRequestSync.getId())}) >0;
    }


    /**
     * Returns -1 for a duplicate, the same value SQLite returns when an insert fails.
     */
    public long insert(ClassRequestSync vRequestSync) {

        if (exist(vRequestSync)) {
            return -1;
        }

        ContentValues lArgs = new ContentValues();

        lArgs.put("TypeSync", vRequestSync.getTypeSync() );
        lArgs.put("CleSync", vRequestSync.getCleSync() );

        long newId  = this.database.insert("requestsync", null, lArgs);

        // Only a positive row id is stored on the object and queued. The id must be set before
        // getClassUpload reads it.
        if(newId > 0) {
            vRequestSync.setId(newId);
            ClassUploadDataSource uploadDataSource = new ClassUploadDataSource();
            uploadDataSource.open();
            uploadDataSource.add(vRequestSync.getClassUpload());
            uploadDataSource.close();
        }

        return newId;
    }


    /**
     * Returns the number of rows removed, or 0 when the id is absent.
     */
    public int deleteByKey(long vIdRequestSync) {
        return this.database.delete("requestsync", "id = ? ", new String[] {Long.toString(vIdRequestSync)});
    }


    /**
     * Returns null when no row has this id.
     */
    public ClassRequestSync getRequestSyncById(long vId) {
        Cursor cursor = this.database.query("requestsync", Table_RequestSync.ALL_COLUMNS, "id = "+vId, null, null, null, null);
        cursor.moveToFirst();
        ClassRequestSync lRequest = null;
        if (!cursor.isAfterLast()) {
            lRequest = cursorToRequest(cursor);
        }
        cursor.close();
        return lRequest;
    }


    private ClassRequestSync cursorToRequest(Cursor vCursor) {

        ClassRequestSync lRequestSync = new ClassRequestSync();

        lRequestSync.setId(vCursor.getLong(vCursor.getColumnIndex("id")));
        lRequestSync.setTypeSync(vCursor.getInt(vCursor.getColumnIndex("TypeSync")));
        lRequestSync.setCleSync(vCursor.getString(vCursor.getColumnIndex("CleSync")));

        return lRequestSync;
    }



    /**
     * Checks for duplicates by counting rows. For TYPE_VERSION_UPDATE the key is ignored, so at
     * most one version-update request is kept, whatever its key.
     */
    public boolean exist(ClassRequestSync vRequestSync) {

        boolean lResult = false;
        String lQuery;
        int    lTotal = -1;
        Cursor lCursor = null;

        String[] lArgs;

        if(vRequestSync.getTypeSync() == ClassRequestSync.TYPE_VERSION_UPDATE) {
            lQuery = "SELECT COUNT(*) FROM requestsync WHERE TypeSync = ?";
            lArgs  =  new String[] {String.valueOf(vRequestSync.getTypeSync())};
        } else if (vRequestSync.getCleSync() == null) {
            lQuery = "SELECT COUNT(*) FROM requestsync WHERE TypeSync = ?" + " and " + "CleSync IS NULL ;";
            lArgs  =  new String[] {String.valueOf(vRequestSync.getTypeSync())};
        } else {
            lQuery = "SELECT COUNT(*) FROM requestsync WHERE TypeSync = ?" + " and " + "CleSync = ? ;";
            lArgs  =  new String[] {String.valueOf(vRequestSync.getTypeSync()), vRequestSync.getCleSync()};
        }
        try
        {
            lCursor = this.database.rawQuery( lQuery, lArgs );
            if (lCursor.moveToFirst()) {
                lTotal = lCursor.getInt(0);
            }

        }
        catch ( SQLException e)
        {
            return false;
        }
        finally
        {
            if(lCursor != null) {
                lCursor.close();
            }
        }

        if(lTotal>0) {
            lResult = true;
        }
        return lResult;

    }
    public void deleteAll() {
        this.database.delete("requestsync", null, null);
    }

}
