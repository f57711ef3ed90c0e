/*
 * Reads and writes ClassFeedback rows in the "feedback" SQLite table, using a database handle
 * shared through DatabaseManager. open must run before insert or getFeedbackById, because both use
 * the database field that open sets; close hands the handle back to the manager. On insert, rows
 * get the rating and date; on read, id, rating and date are copied back.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ClassFeedbackDataSource
{

    private SQLiteDatabase database;
    public void open() throws SQLException {

        database = DatabaseManager.getInstance().openDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }
    /**
     * Returns null for a null feedback without touching the database; otherwise it returns the row
     * id from SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public Long insert(ClassFeedback classFeedback) {
        if(classFeedback == null)
            return null;
        ContentValues values = new ContentValues();
        values.put("rating", classFeedback.getRating());
        values.put("date", classFeedback.getDate());
        return database.insert("feedback", null, values);
    }

    public ClassFeedback getFeedbackById(long id) {
        Cursor cursor = database.query("feedback",
                Table_Feedback.ALL_COLUMNS, "id =  ? ", new String[] { Long.toString(id) },
                null, null, null);
        cursor.moveToFirst();
        ClassFeedback classFeedback = null;
        // When no row matches, moveToFirst leaves the cursor after the last row, so null is
        // returned.
        if (!cursor.isAfterLast()) {
            classFeedback = cursorToFeedback(cursor);
        }
        cursor.close();
        return classFeedback;
    }


    private ClassFeedback cursorToFeedback(Cursor cursor) {
        ClassFeedback classFeedback = new ClassFeedback();

        int idIndex = cursor.getColumnIndex("id");
        int rateIndex = cursor.getColumnIndex("rating");
        int dateIndex = cursor.getColumnIndex("date");

        // Null columns are skipped and keep their defaults: no id, a rating of 0.0 and a null
        // date.
        if (!cursor.isNull(idIndex)) {
            classFeedback.setId(cursor.getLong(idIndex));
        }
        if (!cursor.isNull(rateIndex)) {
            classFeedback.setRating(cursor.getDouble(rateIndex));
        }
        if (!cursor.isNull(dateIndex)) {
            classFeedback.setDate(cursor.getLong(dateIndex));
        }

        return classFeedback;
    }
}
