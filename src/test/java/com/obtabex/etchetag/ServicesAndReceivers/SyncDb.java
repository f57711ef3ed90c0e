package com.obtabex.etchetag.ServicesAndReceivers;

import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.obtabex.etchetag.Model.DatabaseManager;

/** Test helper of the sync area: reads what the app's jobs wrote in its plain database. */
public final class SyncDb {

    private SyncDb() {
    }

    /** One number, e.g. number("SELECT count(*) FROM job WHERE job_type = ?", 7). */
    public static long number(String sql, Object... args) {
        String[] values = new String[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = String.valueOf(args[i]);
        }
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            return DatabaseUtils.longForQuery(db, sql, values);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }
}
