/*
 * Stores filled-in form zones as rows of miniFormZoneInput in SQLite and rebuilds them as objects,
 * along with the list items of CHECKBOXES and SELECT zones. Every database method uses the handle
 * that open stores from the shared DatabaseManager, so open must come before any of them, and
 * close releases it through the same manager. create writes the zone row first and then hands each
 * attached list item to ClassMiniFormZoneListItemInputDataSource, using the new row id as its
 * parent. cursorToObject loads those items back. purgeZoneInputWithIdModelInput clears the photo
 * files and select items of a model input's zones before deleting the zone rows.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.common.primitives.Ints;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class ClassMiniFormZoneInputDataSource implements ModelDataSource<ClassMiniFormZoneInput>
{
    /**
     * Null until open runs; close goes through the manager and leaves this field assigned.
     */
    private SQLiteDatabase database;

    @Override
    public void open() throws SQLException
    {
        this.database = DatabaseManager.getInstance().openDatabase();
    }

    @Override
    public void close()
    {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * No id is put, so SQLite adds a new row unless some constraint of the table clashes, in which
     * case the clashing row is replaced. Returns the row id, or -1 on error. Unlike create, this
     * method writes no list items.
     */
    @Override
    public long insertOrReplace(final ClassMiniFormZoneInput classMiniFormZoneInput)
    {
        ContentValues values = new ContentValues();
        values.put("idModelInput", classMiniFormZoneInput.getIdModelInput());
        values.put("zoneLabel", classMiniFormZoneInput.getLabel());
        values.put("type", classMiniFormZoneInput.getType().intValue);
        values.put("zoneOrder", classMiniFormZoneInput.getOrder());
        // SQLite stores the boolean as 1 or 0, and cursorToObject reads only 1 as true.
        values.put("optional", classMiniFormZoneInput.isOptional());

        // A null value is stored as SQL NULL in the value column.
        if (classMiniFormZoneInput.getValue() != null) {
            values.put("value", classMiniFormZoneInput.getValue());
        } else {
            values.putNull("value");
        }
        values.put("range", classMiniFormZoneInput.getRange());

        long id = this.database.insertWithOnConflict("miniFormZoneInput", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id;
    }

    /**
     * Returns the new row id, or -1 if the zone insert fails, in which case no items are written.
     * Example: the insert returns 12 and the zone has two items, so each item gets idZoneInput 12
     * and receives its own row id from the item data source.
     */
    public long create(@NonNull ClassMiniFormZoneInput classMiniFormZoneInput)
    {
        ContentValues values = new ContentValues();
        values.put("idModelInput", classMiniFormZoneInput.getIdModelInput());
        values.put("zoneLabel", classMiniFormZoneInput.getLabel());
        values.put("type", classMiniFormZoneInput.getType().intValue);
        values.put("zoneOrder", classMiniFormZoneInput.getOrder());
        values.put("value", classMiniFormZoneInput.getValue());
        values.put("optional", classMiniFormZoneInput.isOptional());
        values.put("range", classMiniFormZoneInput.getRange());

        long id = this.database.insert("miniFormZoneInput", null, values);

        if (id < 0) {
            Log.e("etchetag","create MiniFormZoneInput / Insert new zone error");
            return -1;
        }

        List<ClassMiniFormZoneListItemInput> listItem = classMiniFormZoneInput.getItemInputList();
        if (listItem != null && listItem.size() > 0)
        {
            // The zone's id is set only on this path, when it has items. A zone without items
            // keeps its old id, so callers must use the returned value.
            classMiniFormZoneInput.setId(id);

            // A second data source opens its own handle from the manager and closes it after the
            // loop.
            final ClassMiniFormZoneListItemInputDataSource classMiniFormZoneListItemInputDataSource = new ClassMiniFormZoneListItemInputDataSource();
            classMiniFormZoneListItemInputDataSource.open();

            for (ClassMiniFormZoneListItemInput item : listItem) {
                item.setIdZoneInput(id);
                classMiniFormZoneListItemInputDataSource.create(item);
            }
            classMiniFormZoneListItemInputDataSource.close();
        }

        return id;
    }

    /**
     * Matches the row by the object's id and returns true only when exactly one row changed. List
     * items are not touched.
     */
    @Override
    public boolean update(final ClassMiniFormZoneInput classMiniFormZoneInput)
    {
        ContentValues values = new ContentValues();
        values.put("idModelInput", classMiniFormZoneInput.getIdModelInput());
        values.put("zoneLabel", classMiniFormZoneInput.getLabel());
        values.put("type", classMiniFormZoneInput.getType().intValue);
        values.put("zoneOrder", classMiniFormZoneInput.getOrder());
        values.put("optional", classMiniFormZoneInput.isOptional());
        values.put("value", classMiniFormZoneInput.getValue());
        values.put("range", classMiniFormZoneInput.getRange());

        int rowCount = this.database.update("miniFormZoneInput", values, "id = ? ", new String[]{String.valueOf(classMiniFormZoneInput.getId())});

        return (rowCount == 1);
    }

    /**
     * Returns null when no row has this id.
     */
    @Override
    public ClassMiniFormZoneInput get(long id)
    {
        ClassMiniFormZoneInput output = null;
        String whereClause = "id = ? ";
        String[] whereArgs = new String[] {String.valueOf(id)};
        Cursor cursor = database.query("miniFormZoneInput", Table_MiniFormZoneInput.ALL_COLUMNS, whereClause, whereArgs, null, null, null);

        // On an empty result, isAfterLast is already true, so output stays null.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            output = cursorToObject(cursor);
        }
        cursor.close();
        return output;
    }

    /**
     * Returns the model input's zones sorted ascending by zoneOrder, or an empty list when there
     * are none.
     */
    public List<ClassMiniFormZoneInput> getZoneListForModel(long idInput)
    {
        List<ClassMiniFormZoneInput> list = new ArrayList<>();
        String whereClause = "idModelInput = ? ";
        String[] whereArgs = new String[] {String.valueOf(idInput)};
        String orderClause = "zoneOrder";
        Cursor cursor = database.query("miniFormZoneInput", Table_MiniFormZoneInput.ALL_COLUMNS, whereClause, whereArgs, null, null, orderClause);

        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursorToObject(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return list;
    }

    /**
     * Returns the number of zone rows deleted, or 0 for a null or negative id. Example: model
     * input 5 has zone 7 (PHOTO with a path) and zone 8 (SELECT). The file is deleted, zone 8's
     * items are purged, and the final delete over ids 7 and 8 returns 2.
     */
    public int purgeZoneInputWithIdModelInput(Long modelIdInputToPurge)
    {
        if(modelIdInputToPurge == null || modelIdInputToPurge < 0) {
            return 0;
        }

        int output = 0;

        String whereClause = "idModelInput = ? ";
        String[] whereArgs = new String[] {modelIdInputToPurge.toString()};

        List<Integer> itemIdListToPurge = new ArrayList<>();
        Cursor cursor = database.query("miniFormZoneInput", Table_MiniFormZoneInput.ALL_COLUMNS, whereClause, whereArgs, null, null, null);
        if(cursor.moveToFirst())
        {
            ClassMiniFormZoneInput iInputToPurge;
            // A single item data source serves the whole loop and is opened only when at least one
            // zone exists.
            final ClassMiniFormZoneListItemInputDataSource zoneListInputDs = new ClassMiniFormZoneListItemInputDataSource();
            zoneListInputDs.open();
            while (!cursor.isAfterLast())
            {
                iInputToPurge = cursorToObject(cursor);
                // Only PHOTO and SELECT zones get extra cleanup before their row is deleted.
                switch (iInputToPurge.getType())
                {
                    case PHOTO:
                    {
                        // For photo zones the value holds a file path; a null or empty value is
                        // skipped.
                        if(!TextUtils.isEmpty(iInputToPurge.getValue())) {
                            ActivityUtility.tryToDeleteFileWithPath((iInputToPurge.getValue()));
                        }
                        break;
                    }

                    case SELECT:
                    {
                        //  On supprime tous les items select pour cette zone
                        zoneListInputDs.purgeZoneListInput(iInputToPurge.getId());
                        break;
                    }
                }


                // Ids are gathered so that all rows go in one delete after the cursor is closed.
                itemIdListToPurge.add((int) iInputToPurge.getId());
                cursor.moveToNext();
            }

            zoneListInputDs.close();

        }
        cursor.close();

        if(itemIdListToPurge.size() > 0)
        {
            // The where clause and its arguments are both built from the same ids array, so they
            // stay in step.
            int[] ids = Ints.toArray(itemIdListToPurge);
            output = database.delete("miniFormZoneInput", StringUtility.sqlInClauseForIntColumn("id",ids) ,StringUtility.intArrayToStringArray(ids));
        }

        return output;
    }

    /**
     * Removes every zone row; rows of the list-item input table stay untouched.
     */
    @Override
    public void deleteAll()
    {
        this.database.delete("miniFormZoneInput", null, null);
    }



    /**
     * Columns missing from the cursor are skipped, so those fields keep their defaults. For
     * CHECKBOXES and SELECT zones, each call opens another data source and runs one extra query.
     * Loading N such zones therefore costs N additional queries.
     */
    @Override
    public ClassMiniFormZoneInput cursorToObject(Cursor cursor)
    {
        int indexId = cursor.getColumnIndex("id");
        int indexIdModelInput = cursor.getColumnIndex("idModelInput");
        int indexZoneLabel = cursor.getColumnIndex("zoneLabel");
        int indexZoneType = cursor.getColumnIndex("type");
        int indexOrder = cursor.getColumnIndex("zoneOrder");
        int indexOptionel = cursor.getColumnIndex("optional");
        int indexValue = cursor.getColumnIndex("value");
        int indexRange = cursor.getColumnIndex("range");


        ClassMiniFormZoneInput zone = new ClassMiniFormZoneInput();

        if(indexId >= 0) {
            zone.setId(cursor.getLong(indexId));
        }
        if(indexIdModelInput >= 0) {
            zone.setIdModelInput(cursor.getLong(indexIdModelInput));
        }

        if(indexZoneLabel >= 0) {
            zone.setLabel(cursor.getString(indexZoneLabel));
        }
        if(indexZoneType >= 0) {
            zone.setZoneType(cursor.getInt(indexZoneType));
        }
        if(indexOrder >= 0){
            zone.setOrder(cursor.getInt(indexOrder));
        }
        if(indexOptionel >= 0) {
            // Only the stored integer 1 maps to true; 0 or any other value maps to false.
            zone.setOptional(cursor.getInt(indexOptionel) == 1);
        }
        if(indexValue >= 0) {
            zone.setValue(cursor.getString(indexValue));
        }
        if(indexRange >= 0) {
            zone.setRange(cursor.getInt(indexRange));
        }

        // The item lookup uses the id read above; if the cursor had no id column, it searches with
        // the default id.
        if(zone.getType() == ClassMiniFormZone.TypeZone.CHECKBOXES || zone.getType() == ClassMiniFormZone.TypeZone.SELECT)
        {
            final ClassMiniFormZoneListItemInputDataSource classMiniFormZoneListItemInputDataSource = new ClassMiniFormZoneListItemInputDataSource();
            classMiniFormZoneListItemInputDataSource.open();

            zone.setItemInputList(classMiniFormZoneListItemInputDataSource.getZoneListItemInputForIdZoneInput(zone.getId()));

            classMiniFormZoneListItemInputDataSource.close();

        }

        return zone;
    }

}
