/*
 * Reads and writes mini-form category rows in the miniFormCategory SQLite table, using a
 * connection from the shared DatabaseManager. open must run before any other call because it sets
 * the database field that every query uses, and close gives the connection back through the
 * manager. Rows become objects only through cursorToObject, which get and getCategoryList both
 * reuse.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ClassMiniFormCategoryDataSource implements ModelDataSource<ClassMiniFormCategory> {

    /**
     * Set by open and not cleared by close. It is null until open has been called, and every query
     * method reads it.
     */
    private SQLiteDatabase database;

    public ClassMiniFormCategoryDataSource() {
        super();
    }

    @Override
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    @Override
    public void close() {
        // Releases the connection through the manager instead of calling close on the field, so
        // the field still holds its reference afterwards.
        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    public long insertOrReplace(ClassMiniFormCategory classMiniFormCategory) {
        ContentValues values = new ContentValues();
        values.put("id", classMiniFormCategory.getId());
        values.put("label", classMiniFormCategory.getLabel());
        values.put("usager", classMiniFormCategory.isUsager());
        values.put("estSupprime", classMiniFormCategory.isEstSupprime());
        // CONFLICT_REPLACE removes any existing row whose key conflicts, such as one with the same
        // id, and then inserts this one, so the call works as an upsert. It returns the new row
        // id, or -1 if the insert failed. The boolean flags are stored as 1 or 0, which
        // cursorToObject expects.
        return database.insertWithOnConflict("miniFormCategory", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public boolean update(ClassMiniFormCategory classMiniFormCategory) {
        ContentValues values = new ContentValues();
        values.put("label", classMiniFormCategory.getLabel());
        values.put("usager", classMiniFormCategory.isUsager());
        values.put("estSupprime", classMiniFormCategory.isEstSupprime());
        // The id is used only as the WHERE argument and is not one of the changed columns. The
        // result is true only when exactly one row matched, so an unknown id gives false.
        return database.update("miniFormCategory", values, "id = ? ", new String[] {String.valueOf(classMiniFormCategory.getId())}) == 1;
    }

    @Override
    public ClassMiniFormCategory get(long id) {
        ClassMiniFormCategory classMiniFormCategory = null;
        Cursor cursor = database.query("miniFormCategory", Table_MiniFormCategory.ALL_COLUMNS, "id = ? ", new String[] {String.valueOf(id)}, null, null,null);
        // If no row matched, moveToFirst leaves the cursor past the end, the isAfterLast check
        // fails, and null is returned.
        cursor.moveToFirst();
        if(!cursor.isAfterLast()) {
            classMiniFormCategory = cursorToObject(cursor);
        }
        cursor.close();
        return classMiniFormCategory;
    }

    @Override
    public void deleteAll() {
        database.delete("miniFormCategory", null, null);
    }

    @Override
    public ClassMiniFormCategory cursorToObject(Cursor cursor) {
        // getColumnIndex returns -1 for a column the cursor does not have. That setter is then
        // skipped and the field keeps the new object's default, so a partial projection still
        // maps.
        int idxId = cursor.getColumnIndex("id");
        int idxLabel = cursor.getColumnIndex("label");
        int idxUsager = cursor.getColumnIndex("usager");
        int idxEstSupprime = cursor.getColumnIndex("estSupprime");
        ClassMiniFormCategory classMiniFormCategory = new ClassMiniFormCategory();

        if(idxId >= 0) {
            classMiniFormCategory.setId(cursor.getLong(idxId));
        }
        if(idxLabel >= 0) {
            classMiniFormCategory.setLabel(cursor.getString(idxLabel));
        }
        if(idxUsager >= 0) {
            // Stored flags are read as integers and only 1 counts as true, so 0 or any other
            // number gives false.
            classMiniFormCategory.setUsager(cursor.getInt(idxUsager) == 1);
        }
        if(idxEstSupprime >= 0) {
            classMiniFormCategory.setEstSupprime(cursor.getInt(idxEstSupprime) == 1);
        }
        return classMiniFormCategory;
    }

    public List<ClassMiniFormCategory> getCategoryList(boolean fillUsager) {
        // Keeps only categories that have a non-empty label, are not marked deleted, and have at
        // least one model in miniFormModel that is not deleted and has a label. When fillUsager is
        // true the clause also requires usager = 1, bound through the single "1" argument. The
        // alias cat lets the subquery refer to the outer row, and results are sorted by id.
        Cursor cursor = database.query("miniFormCategory cat ",
                Table_MiniFormCategory.ALL_COLUMNS,
                ((fillUsager) ? "usager =? and " : "")
                        + "label is not null and label != '' and estSupprime != 1 "
                        + "and exists (select 1 from miniFormModel mo where mo.idCategory = cat.id and "
                        + "mo.estSupprime != 1 and mo.label is not null and label != '' )",
                (fillUsager) ? new String[] {"1"} : null, null, null, "id");
        List<ClassMiniFormCategory> categoryList = new ArrayList<>();
        // An empty result makes moveToFirst return false, so the method returns an empty list,
        // never null.
        if (cursor.moveToFirst()) {
            // Parcours des éléments
            while(!cursor.isAfterLast()) {
                ClassMiniFormCategory classMiniFormCategory = cursorToObject(cursor);
                categoryList.add(classMiniFormCategory);
                cursor.moveToNext();
            }
        }
        // Assurez-vous de clore le curseur
        cursor.close();
        return categoryList;
    }
}
