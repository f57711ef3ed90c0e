package com.obtabex.etchetag.Model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.obtabex.etchetag.Utils.MySQLiteHelper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Holds the plain SQLite database of the app (etchetag.db, built by MySQLiteHelper) for the whole
 * process and shares it by reference count, so overlapping open/close pairs reuse a single
 * connection. Plain twin of EncryptedDatabaseManager.
 */
public class DatabaseManager {
    private final static String LOG_TAG = DatabaseManager.class.getSimpleName();

    private final AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase mDatabase;

    private static volatile DatabaseManager instance = null;
    private static MySQLiteHelper mDatabaseHelper;

    private DatabaseManager() {
    }

    /**
     * Only the first call builds the helper; later calls keep the existing instance. The schema is
     * created or upgraded on the first openDatabase, not here.
     */
    public static synchronized void initializeInstance(Context context) {
        Log.v("etchetag", LOG_TAG + " / initializeInstance ");
        if (instance == null) {
            instance = new DatabaseManager();
            mDatabaseHelper = new MySQLiteHelper(context);
        }
    }

    /**
     * Throws instead of creating the instance, because building the helper needs a Context.
     */
    public static final synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
        }

        return instance;
    }

    /**
     * Each call must be paired with closeDatabase. Only the first of overlapping callers opens the
     * connection.
     */
    public synchronized SQLiteDatabase openDatabase() {
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    /**
     * The last close of overlapping callers closes the connection. More closes than opens throw.
     */
    public synchronized void closeDatabase() {
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
        }

        if (mOpenCounter.get() < 0) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is already closed. Should not happen.");
        }
    }
}
