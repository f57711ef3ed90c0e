package com.obtabex.etchetag.Model;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obtabex.etchetag.Utils.MySQLiteHelper;

/**
 * Checks the settings password against the login table. Call open() before use and close()
 * afterwards.
 */
public class ClassLoginsDataSource {

    // Database fields
    private SQLiteDatabase database;

    public ClassLoginsDataSource(Context context) {
    }

    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * @param password the password typed by the user
     * @return true when a row of the login table holds exactly this password
     */
    public boolean Authenticate(String password) {
        Cursor cursor = database.query(MySQLiteHelper.TABLE_LOGIN,
                new String[]{MySQLiteHelper.COLUMN_ID},
                MySQLiteHelper.COLUMN_PASSWORD + " = ?", new String[]{password},
                null, null, null);
        boolean found = cursor.getCount() > 0;
        cursor.close();
        return found;
    }
}
