/*
 * Stand-in for SQLCipher for Android (net.zetetic.database.sqlcipher.SQLiteDatabase): only the
 * members etchetag calls. It hands every call on to Android's own android.database.sqlite
 * database. Nothing is encrypted: the file is stored as plain SQLite and the password is ignored.
 */
package net.zetetic.database.sqlcipher;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A database opened by {@link SQLiteOpenHelper}. Wraps one Android SQLiteDatabase.
 */
public class SQLiteDatabase {

    private final android.database.sqlite.SQLiteDatabase mDelegate;

    SQLiteDatabase(android.database.sqlite.SQLiteDatabase delegate) {
        mDelegate = delegate;
    }

    /** The wrapped Android database. */
    android.database.sqlite.SQLiteDatabase getDelegate() {
        return mDelegate;
    }

    public void execSQL(String sql) {
        mDelegate.execSQL(sql);
    }

    /** @return the new row id, or -1 on failure */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return mDelegate.insert(table, nullColumnHack, values);
    }

    /** @return the number of rows changed */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDelegate.update(table, values, whereClause, whereArgs);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return mDelegate.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return mDelegate.rawQuery(sql, selectionArgs);
    }

    /** @return the number of rows deleted */
    public int delete(String table, String whereClause, String[] whereArgs) {
        return mDelegate.delete(table, whereClause, whereArgs);
    }

    public void close() {
        mDelegate.close();
    }
}
