/*
 * Reads and writes mini-form zones in the miniFormZone SQLite table. open() must be called before
 * any query or write, because it takes the database handle from DatabaseManager, and close() hands
 * it back. cursorToObject turns each row into a zone, and for SELECT and CHECKBOXES zones it also
 * opens a list-item data source to load their choices. insertOrReplace and update store only the
 * zone's own columns, not its items. getZoneListForModel returns the zones of one model ordered by
 * zoneOrder.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ClassMiniFormZoneDataSource implements ModelDataSource<ClassMiniFormZone> {
    /**
     * Null until open() runs, and every query below uses it.
     */
    private SQLiteDatabase database;

    @Override
    public void open() throws SQLException {
        this.database = DatabaseManager.getInstance().openDatabase();
    }

    @Override
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    public long insertOrReplace(ClassMiniFormZone classMiniFormZone) {
        // 创建一个新子zone
        ContentValues values = new ContentValues();
        // The id is written explicitly, and with CONFLICT_REPLACE a row that clashes on a unique
        // key is replaced instead of raising an error.
        values.put("id", classMiniFormZone.getId());
        values.put("idModel", classMiniFormZone.getIdModel());
        values.put("label", classMiniFormZone.getLabel());
        // Stored as the numeric code through getType(), so an unset type is written as 0, which is
        // SMALL_TEXT.
        values.put("type", classMiniFormZone.getType().intValue);
        // The boolean ends up in SQLite as 1 or 0, and cursorToObject reads it back by comparing
        // with 1.
        values.put("optional", classMiniFormZone.isOptional());
        values.put("zoneOrder", classMiniFormZone.getOrder());
        values.put("range", classMiniFormZone.getRange());
        // Returns the row id of the inserted row, or -1 if the insert fails.
        return database.insertWithOnConflict("miniFormZone", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public boolean update(ClassMiniFormZone classMiniFormZone) {
        ContentValues values = new ContentValues();
        values.put("idModel", classMiniFormZone.getIdModel());
        values.put("label", classMiniFormZone.getLabel());
        values.put("type", classMiniFormZone.getType().intValue);
        values.put("optional", classMiniFormZone.isOptional());
        values.put("zoneOrder", classMiniFormZone.getOrder());
        values.put("range", classMiniFormZone.getRange());
        String whereCause = "id = ? ";
        String[] whereArgs = new String[] { String.valueOf(classMiniFormZone.getId()) };

        // True only when exactly one row matched the id, so an unknown id gives false.
        return database.update("miniFormZone", values, whereCause, whereArgs) == 1;
    }

    @Override
    public ClassMiniFormZone get(long id) {
        String whereCause = "id = ? ";
        String[] whereArgs = new String[] { String.valueOf(id) };

        Cursor cursor = this.database.query(
                "miniFormZone", Table_MiniFormZone.ALL_COLUMNS,
                whereCause, // where
                whereArgs, // where arguments
                null, null, null
        );

        // On an empty result moveToFirst leaves the cursor after the last row, so the check below
        // returns null for a missing id.
        cursor.moveToFirst();

        ClassMiniFormZone res = null;
        if (!cursor.isAfterLast()) {
            res = cursorToObject(cursor);
        }

        cursor.close();
        return res;
    }

    public List<ClassMiniFormZone> getZoneListForModel(long idModel) {
        List<ClassMiniFormZone> zoneList = new ArrayList<ClassMiniFormZone>();

        String whereCause = "idModel = ? ";
        String[] whereArgs = new String[] { String.valueOf(idModel) };

        // Sorting by zoneOrder puts the list in display order. An unknown model gives an empty
        // list, not null.
        Cursor cursor = this.database.query(
                "miniFormZone", Table_MiniFormZone.ALL_COLUMNS,
                whereCause, // where
                whereArgs, // where arguments
                null, null, "zoneOrder"
        );

        cursor.moveToFirst();

        while (!cursor.isAfterLast()) {
            ClassMiniFormZone zone = cursorToObject(cursor);
            zoneList.add(zone);
            cursor.moveToNext();
        }

        cursor.close();
        return zoneList;
    }

    @Override
    public void deleteAll() {
        // Null where-arguments remove every zone row of every model, and this method deletes from
        // the miniFormZone table only.
        this.database.delete("miniFormZone", null, null);
    }

    @Override
    public ClassMiniFormZone cursorToObject(Cursor cursor) {
        // getColumnIndex returns -1 for a column missing from the cursor, and the matching field
        // then keeps its default, so a partial projection still builds a zone.
        int cursorIndexId = cursor.getColumnIndex("id");
        int cursorIndexIdModel = cursor.getColumnIndex("idModel");
        int cursorIndexLabel = cursor.getColumnIndex("label");
        int cursorIndexType = cursor.getColumnIndex("type");
        int cursorIndexOptionnel = cursor.getColumnIndex("optional");
        int cursorIndexOrder = cursor.getColumnIndex("zoneOrder");
        int cursorIndexRange = cursor.getColumnIndex("range");

        ClassMiniFormZone classMiniFormZone = new ClassMiniFormZone();
        if (cursorIndexId >= 0) classMiniFormZone.setId(cursor.getLong(cursorIndexId));
        if (cursorIndexIdModel >= 0) classMiniFormZone.setIdModel(cursor.getLong(cursorIndexIdModel));
        if (cursorIndexLabel >= 0) classMiniFormZone.setLabel(cursor.getString(cursorIndexLabel));
        if (cursorIndexType >= 0) classMiniFormZone.setType(cursor.getInt(cursorIndexType));
        // Only 1 reads as true, and any other stored value reads as false.
        if (cursorIndexOptionnel >= 0) classMiniFormZone.setOptional(cursor.getInt(cursorIndexOptionnel) == 1);
        if (cursorIndexOrder >= 0) classMiniFormZone.setOrder(cursor.getInt(cursorIndexOrder));
        if (cursorIndexRange >= 0) classMiniFormZone.setRange(cursor.getInt(cursorIndexRange));
        // Must come after setId and setType, because the type decides whether to load items and
        // the id keys the item lookup. Each such row opens and closes its own item data source.
        if (classMiniFormZone.hasSubItem()) {
            ClassMiniFormZoneListItemDataSource itmeDataSource = new ClassMiniFormZoneListItemDataSource();
            itmeDataSource.open();

            classMiniFormZone.setItemList(itmeDataSource.getItemListForZone(classMiniFormZone.getId()));

            itmeDataSource.close();
        }

        return classMiniFormZone;
    }

    /**
     * Matches the row by id alone and returns how many rows were deleted, 0 when the id is not
     * found.
     */
    public int delete(ClassMiniFormZone iZone) {
        String whereClause = "id = ? ";
        String whereArgs[] = new String[] { String.valueOf(iZone.getId()) };

        return this.database.delete(
                "miniFormZone",
                whereClause,
                whereArgs
        );
    }
}
