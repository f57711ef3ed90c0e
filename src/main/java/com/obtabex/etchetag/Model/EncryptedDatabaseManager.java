/*
 * Keeps one process-wide handle on a SQLCipher-encrypted database, which is built once from a
 * Context and then shared. initializeInstance loads the native library, reads a random
 * 12-character passphrase from private shared preferences (creating and storing one on first use),
 * and builds the helper and the database file path. getInstance then returns the singleton, and it
 * throws until that setup has run. openDatabase and closeDatabase count their callers, so the
 * connection opens on the first open and closes when the last holder closes it; every open must be
 * paired with exactly one close.
 */
package com.obtabex.etchetag.Model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.obtabex.etchetag.Utils.MyEncryptedSQLiteHelper;
import com.obtabex.etchetag.Utils.StringUtility;

import java.util.concurrent.atomic.AtomicInteger;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class EncryptedDatabaseManager {
    private final static String LOG_TAG = EncryptedDatabaseManager.class.getSimpleName();

    private final static String DATABASE_ENCRYPTED_PASS_SHARED_PREFERENCE = "DATABASE_ENCRYPTED_PASS_SHARED_PREFERENCE";
    private final static String DATABASE_ENCRYPTED_PASS = "DATABASE_ENCRYPTED_PASS";

    /**
     * Number of openDatabase calls not yet matched by closeDatabase; zero means no connection is
     * held.
     */
    private final AtomicInteger mOpenCounter = new AtomicInteger();
    private SQLiteDatabase mDatabase;

    private static volatile EncryptedDatabaseManager instance = null;
    /**
     * Set only in initializeInstance; openDatabase depends on it being non-null, which holds
     * whenever getInstance has returned.
     */
    private static MyEncryptedSQLiteHelper mEncryptedDatabaseHelper;
    private static String DB_PATH;

    private EncryptedDatabaseManager() {
    }

    public static synchronized void initializeInstance(Context context) {
        Log.v("etchetag", LOG_TAG + " / initializeInstance ");
        // Once initialization has succeeded, later calls do nothing, so a different Context or
        // stored passphrase is ignored.
        if (instance == null) {
            // The native SQLCipher library has to be loaded before any encrypted database object
            // is built. A host without it (a JVM, where SQLCipher is replaced by a stand-in over
            // Android's SQLite) only logs the failure.
            try {
                System.loadLibrary("sqlcipher");
            } catch (UnsatisfiedLinkError e) {
                Log.w("etchetag", LOG_TAG + " / no native sqlcipher library: " + e.getMessage());
            }

            SharedPreferences mSharedPreferences = context.getSharedPreferences(DATABASE_ENCRYPTED_PASS_SHARED_PREFERENCE, Context.MODE_PRIVATE);
            if (mSharedPreferences != null) {
                String theEncryptionPasswordToUse = mSharedPreferences.getString(DATABASE_ENCRYPTED_PASS, "");
                // The "" default means no passphrase is stored yet; a new one is generated and
                // saved before the helper is built, so later launches read the same key.
                if (theEncryptionPasswordToUse.isEmpty()) {
                    theEncryptionPasswordToUse = StringUtility.randomString(12);

                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putString(DATABASE_ENCRYPTED_PASS, theEncryptionPasswordToUse);
                    // commit writes synchronously, so the passphrase is on disk before the
                    // database is created with it.
                    editor.commit();
                }

                // instance is set before the helper, but both happen under the class lock that
                // getInstance also takes, so no caller sees the instance without its helper.
                instance = new EncryptedDatabaseManager();
                mEncryptedDatabaseHelper = new MyEncryptedSQLiteHelper(context, theEncryptionPasswordToUse);
                DB_PATH = context.getDatabasePath(mEncryptedDatabaseHelper.getDatabaseName()).toString();
            }
        }
    }

    public static final synchronized EncryptedDatabaseManager getInstance() {
        // Throws IllegalStateException when initializeInstance has not run, or when it ran but got
        // no preferences object.
        if (instance == null) {
            synchronized (EncryptedDatabaseManager.class) {
                if (instance == null)
                    throw new IllegalStateException(EncryptedDatabaseManager.class.getSimpleName() + " is not initialized, call initializeInstance(..) method first.");
            }
        }

        return instance;
    }

    public static final String getDatabasePath() {
        return DB_PATH;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // The first caller moves the count from 0 to 1 and opens the connection; a second caller
        // moves it from 1 to 2 and gets the same object.
        if (mOpenCounter.incrementAndGet() == 1) {
            // Opening new database
            mDatabase = mEncryptedDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        // When the count drops to 0 the connection is closed, and the next openDatabase opens it
        // again because the count returns to 1.
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
        }

        // A close with no matching open leaves the count at -1 and throws; the decrement is not
        // undone.
        if (mOpenCounter.get() < 0) {
            throw new IllegalStateException(EncryptedDatabaseManager.class.getSimpleName()
                    + " is already closed. Should not happen.");
        }
    }
}
