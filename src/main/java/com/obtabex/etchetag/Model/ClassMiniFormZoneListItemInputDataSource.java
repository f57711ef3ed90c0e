/*
 * Stores the items of a filled-in list zone as miniFormZoneListItemInput rows holding a parent
 * zone input id, a selected flag and a label. ClassMiniFormZoneInputDataSource drives it. It calls
 * create for each item when a zone is created, getZoneListItemInputForIdZoneInput when a
 * CHECKBOXES or SELECT zone is loaded, and purgeZoneListInput when a SELECT zone is purged. Each
 * method that queries uses the handle stored by open, so open must be called before them.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class ClassMiniFormZoneListItemInputDataSource implements ModelDataSource<ClassMiniFormZoneListItemInput> {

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
     * On success, the new row id is written back into the item and returned. On failure, the error
     * is logged, -1 is returned and the item's id is left unchanged. The selected flag is stored
     * through getSelectedIntVal, the integer form that cursorToObject passes back to setSelected.
     */
    public long create(ClassMiniFormZoneListItemInput classMiniFormZoneListItemInput)
    {
        ContentValues values = new ContentValues();
        values.put("idZoneInput", classMiniFormZoneListItemInput.getIdZoneInput());
        values.put("selected", classMiniFormZoneListItemInput.getSelectedIntVal());
        values.put("label", classMiniFormZoneListItemInput.getLabel());

        long id = this.database.insert("miniFormZoneListItemInput", null, values);

        if (id < 0) {
            Log.e("etchetag", "create MiniFormZoneListItemInput / Insert new item error");
            return -1;
        }
        classMiniFormZoneListItemInput.setId(id);

        return id;
    }

    /**
     * No id is put, so a new row is added unless a table constraint clashes. Unlike create, the
     * resulting id is returned but not written back into the item.
     */
    @Override
    public long insertOrReplace(final ClassMiniFormZoneListItemInput classMiniFormZoneListItemInput) {

        ContentValues values = new ContentValues();
        values.put("idZoneInput", classMiniFormZoneListItemInput.getIdZoneInput());
        values.put("selected", classMiniFormZoneListItemInput.getSelectedIntVal());
        values.put("label", classMiniFormZoneListItemInput.getLabel());


        long id = this.database.insertWithOnConflict("miniFormZoneListItemInput", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }

    /**
     * Rewrites all three columns of the row with the object's id; returns true only when exactly
     * one row changed.
     */
    @Override
    public boolean update(final ClassMiniFormZoneListItemInput classMiniFormZoneListItemInput) {

        ContentValues values = new ContentValues();
        values.put("idZoneInput", classMiniFormZoneListItemInput.getIdZoneInput());
        values.put("selected", classMiniFormZoneListItemInput.getSelectedIntVal());
        values.put("label", classMiniFormZoneListItemInput.getLabel());

        int rowCount = this.database.update("miniFormZoneListItemInput", values, "id = ? ", new String[]{String.valueOf(classMiniFormZoneListItemInput.getId())});

        return (rowCount == 1);
    }

    /**
     * Returns null when no row has this id.
     */
    @Override
    public ClassMiniFormZoneListItemInput get(long id)
    {
        ClassMiniFormZoneListItemInput output = null;

        Cursor cursor = this.database.query("miniFormZoneListItemInput", Table_MiniFormZoneListItemInput.ALL_COLUMNS, "id = ?", new String[]{String.valueOf(id)}, null, null, null);

        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            output = cursorToObject(cursor);
        }
        cursor.close();
        return output;

    }

    /**
     * Removes every list-item input row, across all zones.
     */
    @Override
    public void deleteAll()
    {
        this.database.delete("miniFormZoneListItemInput", null, null);
    }

    /**
     * Returns an empty list when the zone input has no items. Without an ORDER BY, the row order
     * is whatever SQLite yields.
     */
    public List<ClassMiniFormZoneListItemInput> getZoneListItemInputForIdZoneInput(long idZoneInput)
    {
        List<ClassMiniFormZoneListItemInput> output = new ArrayList<>();

        Cursor cursor = this.database.query("miniFormZoneListItemInput", Table_MiniFormZoneListItemInput.ALL_COLUMNS, "idZoneInput = ? ", new String[]{String.valueOf(idZoneInput)}, null, null, null);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            output.add(cursorToObject(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return output;

    }

    /**
     * Deletes every item of one zone input and returns how many rows were removed. A null or
     * negative id deletes nothing and returns 0. Example: zone input 8 with three items returns 3.
     */
    public int purgeZoneListInput(Long zoneInputIdToPurge)
    {
        if(zoneInputIdToPurge == null || zoneInputIdToPurge < 0)
        {
            return 0;
        }

        return this.database.delete("miniFormZoneListItemInput", "idZoneInput = ? ", new String[]{zoneInputIdToPurge.toString()});
    }




    /**
     * Columns missing from the cursor are skipped, leaving those fields at their defaults.
     */
    @Override
    public ClassMiniFormZoneListItemInput cursorToObject(Cursor cursor)
    {
        int indexId = cursor.getColumnIndex("id");
        int indexIdZoneInput = cursor.getColumnIndex("idZoneInput");
        int indexSelected = cursor.getColumnIndex("selected");
        int indexLabel = cursor.getColumnIndex("label");

        ClassMiniFormZoneListItemInput output = new ClassMiniFormZoneListItemInput();
        if(indexId >= 0) {
            output.setId(cursor.getLong(indexId));
        }
        if(indexIdZoneInput >= 0) {
            output.setIdZoneInput(cursor.getLong(indexIdZoneInput));
        }
        if(indexSelected >= 0) {
            output.setSelected(cursor.getInt(indexSelected));
        }
        if(indexLabel >= 0) {
            output.setLabel(cursor.getString(indexLabel));
        }


        return output;
    }

}
