/*
 * Stores position fixes in the "location" table and, each time an insert succeeds, adds a matching
 * location entry to the upload queue through ClassUploadDataSource. The database comes from
 * DatabaseManager, so open() must run before the other methods. Rows are read back one at a time
 * by id, and purgeLoacation deletes the locations whose planning key matches no planning row.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ClassLocationDataSource {

    // Database fields
    private SQLiteDatabase database;

    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    public long insert(ClassLocation location) {
        // The id column is not supplied; SQLite assigns it and it is copied back onto the object
        // below.
        ContentValues args = new ContentValues();
        args.put("latitude", location.getLatitude());
        args.put("longitude", location.getLongitude());
        args.put("mode", location.getMode());
        args.put("message", location.getMessage());
        args.put("status", location.getStatus());
        args.put("accuracy", location.getAccuracy());
        args.put("clePlanningAppliExt", location.getClePlanningAppliExt());

        // The row is written first because its new id is what the upload entry refers to; insert
        // gives -1 on failure, and that value is still set on the location.
        long idLocation = this.database.insert("location", null, args);
        location.setId(idLocation);

        // Only a row that was really stored is queued, so a failed insert leaves no upload entry
        // behind.
        if (idLocation>=0){
            // This data source opens and closes its own handle on DatabaseManager around the
            // single add call.
            ClassUploadDataSource uploadDataSource = new ClassUploadDataSource();
            uploadDataSource.open();
            uploadDataSource.add( ClassUpload.DATATYPE_LOCATION, idLocation);
            uploadDataSource.close();
        }


        return idLocation;
    }

    /**
     * Returns null when no row has this id.
     */
    public ClassLocation getLocationFromId(long id) {
        ClassLocation location = null;
        Cursor cursor = this.database.query("location",
                Table_Location.ALL_COLUMNS, "id = ? " ,
                new String[]{Long.toString(id)}, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            location = cursorToLocation(cursor);
        }

        cursor.close();
        return location;
    }

    /**
     * True only if at least one row was removed.
     */
    public boolean deleteAll(){
        int nb = this.database.delete("location",null, null);
        return nb>0;
    }

    /**
     * Each field is set only when its column is in the cursor (getColumnIndex gives -1 otherwise),
     * so a narrower projection leaves the missing fields at their defaults.
     */
    private ClassLocation cursorToLocation(Cursor cursor) {
        ClassLocation location = new ClassLocation();

        int idLatitude = cursor.getColumnIndex("latitude");
        int idLongitude = cursor.getColumnIndex("longitude");
        int idAccuracy = cursor.getColumnIndex("accuracy");
        int idStatus = cursor.getColumnIndex("status");
        int idMessage = cursor.getColumnIndex("message");
        int idId = cursor.getColumnIndex("id");
        int idMode = cursor.getColumnIndex("mode");
        int idClePlanningAppliExt = cursor.getColumnIndex("clePlanningAppliExt");

        if (idId>=0) location.setId(cursor.getLong(idId));
        if (idLatitude >= 0) location.setLatitude(cursor.getDouble(idLatitude));
        if (idLongitude >= 0) location.setLongitude(cursor.getDouble(idLongitude));
        if (idAccuracy >=0) location.setAccuracy(cursor.getFloat(idAccuracy));
        if (idStatus >= 0) location.setStatus(cursor.getInt(idStatus));
        if (idMessage >= 0) location.setMessage(cursor.getString(idMessage));
        if (idMode >= 0) location.setMode(cursor.getInt(idMode));
        if (idClePlanningAppliExt >= 0) location.setClePlanningAppliExt(cursor.getString(idClePlanningAppliExt));


        return location;
    }

    public int purgeLoacation() {

        // Locations whose planning no longer exists
        String subTable = "location l left join planning p on l.clePlanningAppliExt = p.ClePlanPlanningAppliExt";
        String where = "p.ClePlanPlanningAppliExt is null";
        String subQuery = "( SELECT l.id FROM "  + subTable + " WHERE "+ where + " )";

        return this.database.delete("location","id IN " + subQuery, null);

    }

}
