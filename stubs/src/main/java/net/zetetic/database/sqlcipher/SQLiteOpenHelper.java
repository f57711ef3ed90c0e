/*
 * Stand-in for SQLCipher for Android (net.zetetic.database.sqlcipher.SQLiteOpenHelper): only the
 * members etchetag calls. It hands on to Android's own android.database.sqlite.SQLiteOpenHelper,
 * so it needs no native library. Nothing is encrypted: the database file is stored as plain
 * SQLite and the password is ignored.
 */
package net.zetetic.database.sqlcipher;

import android.content.Context;
import android.database.DatabaseErrorHandler;

/**
 * Creates, opens and upgrades one database file, calling {@link #onCreate} and
 * {@link #onUpgrade} with the stand-in {@link SQLiteDatabase}.
 */
public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper mDelegate;
    private SQLiteDatabase mWrapper;

    /**
     * @param password            ignored: the stand-in does not encrypt
     * @param minSupportedVersion ignored
     * @param hook                ignored (etchetag passes null)
     * @param enableWriteAheadLogging turns on Android's write-ahead logging for the file
     */
    public SQLiteOpenHelper(Context context, String name, String password,
                            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version,
                            int minSupportedVersion, DatabaseErrorHandler errorHandler,
                            SQLiteDatabaseHook hook, boolean enableWriteAheadLogging) {
        mDelegate = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version, errorHandler) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }
        };
        mDelegate.setWriteAheadLoggingEnabled(enableWriteAheadLogging);
    }

    /** Gives one wrapper per Android database object, so repeated opens hand out the same one. */
    private synchronized SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (mWrapper == null || mWrapper.getDelegate() != db) {
            mWrapper = new SQLiteDatabase(db);
        }
        return mWrapper;
    }

    public String getDatabaseName() {
        return mDelegate.getDatabaseName();
    }

    /** Opens (creating or upgrading first if needed) the database for reading and writing. */
    public SQLiteDatabase getWritableDatabase() {
        return wrap(mDelegate.getWritableDatabase());
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);
}
