/*
 * Stores and loads the template list items of form zones as miniFormZoneListItem rows holding an
 * id, a parent idZone and a label. Every method that touches the database uses the handle that
 * open stores from the shared DatabaseManager, so open must be called first. Unlike the input data
 * sources, this one sends the item's own id in insertOrReplace.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ClassMiniFormZoneListItemDataSource implements ModelDataSource<ClassMiniFormZoneListItem> {

    /**
     * Null until open runs.
     */
    private SQLiteDatabase database;

    @Override
    public void open() throws SQLException {

        database = DatabaseManager.getInstance().openDatabase();
    }

    @Override
    public void close() {

        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Because the id is included, a row that already has this id is replaced instead of
     * duplicated. Returns the row id, or -1 on error.
     */
    @Override
    public long insertOrReplace(final ClassMiniFormZoneListItem classMiniFormZoneListItem) {

        ContentValues values = new ContentValues();
        values.put("id", classMiniFormZoneListItem.getId());
        values.put("idZone", classMiniFormZoneListItem.getIdZone());
        values.put("label", classMiniFormZoneListItem.getLabel());

        long id = this.database.insertWithOnConflict("miniFormZoneListItem", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }

    /**
     * Writes idZone and label to the row with the object's id; returns true only when exactly one
     * row changed.
     */
    @Override
    public boolean update(final ClassMiniFormZoneListItem classMiniFormZoneListItem) {

        ContentValues values = new ContentValues();
        values.put("idZone", classMiniFormZoneListItem.getIdZone());
        values.put("label", classMiniFormZoneListItem.getLabel());

        int rowCount = this.database.update("miniFormZoneListItem", values, "id = ? ", new String[]{String.valueOf(classMiniFormZoneListItem.getId())});

        return (rowCount == 1);

    }

    /**
     * Returns null when no row has this id.
     */
    @Override
    public ClassMiniFormZoneListItem get(long id) {
        ClassMiniFormZoneListItem output = null;

        Cursor cursor = database.query("miniFormZoneListItem", Table_MiniFormZoneListItem.ALL_COLUMNS, "id = ?", new String[]{String.valueOf(id)}, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            output = cursorToObject(cursor);
        }
        cursor.close();
        return output;
    }

    /**
     * Returns an empty list when the zone has no items. There is no ORDER BY, so the rows come
     * back in whatever order SQLite yields.
     */
    public List<ClassMiniFormZoneListItem> getItemListForZone(long idZone) {

        List<ClassMiniFormZoneListItem> output = new ArrayList<>();

        Cursor cursor = database.query("miniFormZoneListItem", Table_MiniFormZoneListItem.ALL_COLUMNS, "idZone = ? ", new String[]{String.valueOf(idZone)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            output.add(cursorToObject(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return output;
    }


    /**
     * Removes every template list item row.
     */
    @Override
    public void deleteAll()
    {
        this.database.delete("miniFormZoneListItem", null, null);
    }


    /**
     * Columns missing from the cursor are skipped, so those fields keep their defaults.
     */
    @Override
    public ClassMiniFormZoneListItem cursorToObject(Cursor cursor) {
        int indexId = cursor.getColumnIndex("id");
        int indexIdZone = cursor.getColumnIndex("idZone");
        int indexLabel = cursor.getColumnIndex("label");


        ClassMiniFormZoneListItem item = new ClassMiniFormZoneListItem();
        if(indexId >= 0) {
            item.setId(cursor.getLong(indexId));
        }

        if(indexIdZone >= 0) {
            item.setIdZone(cursor.getLong(indexIdZone));
        }

        if(indexLabel >= 0) {
            item.setLabel(cursor.getString(indexLabel));
        }
        return item;
    }


    /**
     * Returns the number of rows removed for that zone, or 0 when it had none.
     */
    public int deleteForZone(long idZone) {

        int output = database.delete("miniFormZoneListItem", "idZone = ? ", new String[]{String.valueOf(idZone)});

        return output;
    }

}
