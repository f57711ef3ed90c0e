/*
 * Stores and reads tags in the tag table of the main database through the ModelDataSource
 * contract. Call open before anything else, since each call uses the database it sets, and call
 * close to release the shared DatabaseManager handle. Writes are keyed by uid, while reads and
 * clears work per server user id.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ClassTagDatasource  implements  ModelDataSource<ClassTag>{

    private SQLiteDatabase database;

    @Override
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    @Override
    public void close(){
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * First updates any row with the same uid; only when no row changed does it insert, replacing
     * on conflict. The result therefore means two things. After an update it is the count of
     * changed rows, for example 1 for one matching row. After an insert it is the new row id, or
     * -1 on failure.
     */
    @Override
    public long insertOrReplace(ClassTag classTag) {
        ContentValues initialValues = new ContentValues();
        initialValues.put("uid", classTag.getUid());
        initialValues.put("idUsagerServeur", classTag.getIdUsagerServeur());

        long id = database.update("tag", initialValues, "uid =?  ", new String[]{classTag.getUid()});

        if (id < 1){
            id = database.insertWithOnConflict("tag", null, initialValues, SQLiteDatabase.CONFLICT_REPLACE);
        }

        return  id;
    }

    @Override
    public boolean update(ClassTag objectToUpdate) {
        return false;
    }

    @Override
    public ClassTag get(long id) {
        return null;
    }

    public List<ClassTag> getTagsListForIdUsagerServer  (Long idUsagerServer){
        List<ClassTag> result = new ArrayList<>();

        // A null, zero or negative id returns an empty list without running a query.
        if (idUsagerServer != null && idUsagerServer > 0){

            String where = "idUsagerServeur = ? " ;
            String[] argsWhere = {String.valueOf(idUsagerServer)};
            Cursor cursor = database.query("tag", Table_Tag.ALL_COLMNS,where, argsWhere, null, null, null);

            if (cursor.moveToFirst()){
                while ( !cursor.isAfterLast()){
                    ClassTag iTag = cursorToObject(cursor);
                    result.add(iTag);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return result;
    }

    public void clearTagsForIdUsagerServeur(Long idUsagerServer){

        // Uses the same guard as the read, so a null or non-positive id deletes nothing.
        if (idUsagerServer != null && idUsagerServer > 0){
             database.delete("tag", "idUsagerServeur = ? ", new String[]{String.valueOf(idUsagerServer)});
        }
    }

    @Override
    public void deleteAll() {
        database.delete("tag", null, null);
    }

    @Override
    public ClassTag cursorToObject(Cursor cursor){

        int id = cursor.getColumnIndex("id");
        int uid = cursor.getColumnIndex("uid");
        int idServer = cursor.getColumnIndex("idUsagerServeur");

        ClassTag result = new ClassTag();

        if (id >= 0){
            result.setId(cursor.getLong(id));
        }

        if (uid >= 0){
            result.setUid(cursor.getString(uid));
        }

        if (idServer >= 0){
            result.setIdUsagerServeur(cursor.getLong(idServer));
        }

        return result;

    }
}
