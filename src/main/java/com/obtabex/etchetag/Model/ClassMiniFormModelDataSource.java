/*
 * Reads and writes mini-form model rows in the miniFormModel table, using a connection from the
 * shared DatabaseManager that open must set before any query. Each row built by cursorToObject
 * also gets its zone list, loaded through a separate ClassMiniFormZoneDataSource that is opened
 * and closed for each row, so get and getModelListForCategory return models with their zones
 * filled in. The signature enum is stored as its intValue and restored with
 * SignatureOption.getFromInt.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ClassMiniFormModelDataSource implements ModelDataSource<ClassMiniFormModel> {

    /**
     * Null until open runs; close leaves the reference in place.
     */
    private SQLiteDatabase database;

    public ClassMiniFormModelDataSource() {
        super();
    }

    @Override
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    @Override
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    @Override
    public long insertOrReplace(ClassMiniFormModel classMiniFormModel) {
        ContentValues values = new ContentValues();
        values.put("id", classMiniFormModel.getId());
        values.put("idCategory", classMiniFormModel.getIdCategory());
        values.put("label", classMiniFormModel.getLabel());
        values.put("modelNumber", classMiniFormModel.getModeNumber());
        values.put("estSupprime", classMiniFormModel.estSupprime());
        values.put("signature", classMiniFormModel.getSignature().intValue);
        // Replaces any conflicting row, so inserting a model with an id that already exists
        // overwrites the old row. Returns the row id, or -1 on failure. Zones are not written
        // here.
        return database.insertWithOnConflict("miniFormModel", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public boolean update(ClassMiniFormModel classMiniFormModel) {
        ContentValues values = new ContentValues();
        values.put("idCategory", classMiniFormModel.getIdCategory());
        values.put("label", classMiniFormModel.getLabel());
        values.put("modelNumber", classMiniFormModel.getModeNumber());
        values.put("estSupprime", classMiniFormModel.estSupprime());
        values.put("signature", classMiniFormModel.getSignature().intValue);
        // True only when exactly one row with this id changed; an unknown id gives false.
        return database.update("miniFormModel", values, "id =? ", new String[] {String.valueOf(classMiniFormModel.getId())}) == 1;
    }

    @Override
    public ClassMiniFormModel get(long id) {
        ClassMiniFormModel classMiniFormModel = null;
        Cursor cursor = database.query("miniFormModel", Table_MiniFormModel.ALL_COLUMNS, "id =? ", new String[] {String.valueOf(id)}, null, null,null);
        // When no row matches, the cursor sits past the end and the method returns null.
        cursor.moveToFirst();
        if(!cursor.isAfterLast()) {
            classMiniFormModel = cursorToObject(cursor);
        }
        cursor.close();
        return classMiniFormModel;
    }

    @Override
    public void deleteAll() {
        database.delete("miniFormModel", null, null);
    }

    @Override
    public ClassMiniFormModel cursorToObject(Cursor cursor) {
        // A missing column gives index -1 and leaves the field at its default; for example, the
        // signature then stays NON.
        int idxId = cursor.getColumnIndex("id");
        int idxIdCategory = cursor.getColumnIndex("idCategory");
        int idxLabel = cursor.getColumnIndex("label");
        int idxModelNumber = cursor.getColumnIndex("modelNumber");
        int idxEstSupprime = cursor.getColumnIndex("estSupprime");
        int idxSignature = cursor.getColumnIndex("signature");
        ClassMiniFormModel classMiniFormModel = new ClassMiniFormModel();

        if(idxId >= 0) {
            classMiniFormModel.setId(cursor.getLong(idxId));
        }
        if(idxIdCategory >= 0) {
            classMiniFormModel.setIdCategory(cursor.getLong(idxIdCategory));
        }
        if(idxLabel >= 0) {
            classMiniFormModel.setLabel(cursor.getString(idxLabel));
        }
        if(idxModelNumber >= 0) {
            classMiniFormModel.setModeNumber(cursor.getInt(idxModelNumber));
        }
        if(idxEstSupprime >= 0) {
            classMiniFormModel.setEstSupprime(cursor.getInt(idxEstSupprime) ==  1);
        }
        if (idxSignature >= 0) {
            // A stored number outside 0 to 2 maps to NON; for example, 5 becomes NON.
            classMiniFormModel.setSignature(ClassMiniFormModel.SignatureOption.getFromInt(cursor.getInt(idxSignature)));
        }

        // This runs after the id has been set because zones are looked up by that id; without an
        // id column the lookup uses 0. Each row triggers its own open, query and close, so a list
        // of 10 models costs 10 zone queries.
        ClassMiniFormZoneDataSource classMiniFormZoneDataSource = new ClassMiniFormZoneDataSource();
        classMiniFormZoneDataSource.open();
        List<ClassMiniFormZone> miniFormZoneList = classMiniFormZoneDataSource.getZoneListForModel(classMiniFormModel.getId());
        classMiniFormZoneDataSource.close();
        classMiniFormModel.setZoneList(miniFormZoneList);

        return classMiniFormModel;
    }

    public List<ClassMiniFormModel> getModelListForCategory(long idCategory) {
        // Selects only rows whose estSupprime is exactly 0. No ORDER BY is given, so the list
        // follows whatever order SQLite returns, and no match gives an empty list.
        Cursor cursor = database.query("miniFormModel", Table_MiniFormModel.ALL_COLUMNS,
                "idCategory = ? AND estSupprime = 0",
                new String[] {String.valueOf(idCategory)}, null, null, null);
        List<ClassMiniFormModel> modelList = new ArrayList<>();
        if (cursor.moveToFirst()) {
            // Parcours des éléments
            while(!cursor.isAfterLast()) {
                ClassMiniFormModel classMiniFormModel = cursorToObject(cursor);
                modelList.add(classMiniFormModel);
                cursor.moveToNext();
            }
        }
        // Assurez-vous de clore le curseur
        cursor.close();
        return modelList;
    }
}
