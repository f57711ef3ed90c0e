/*
 * Opens an SQLCipher-encrypted database file with the given password and hands table creation and
 * migration to Table_Encrypt_Sms.
 */
package com.obtabex.etchetag.Utils;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import com.obtabex.etchetag.Model.Table_Encrypt_Sms;

import net.zetetic.database.sqlcipher.SQLiteDatabase;
import net.zetetic.database.sqlcipher.SQLiteOpenHelper;

public class MyEncryptedSQLiteHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes the helper call onUpgrade with the old and new numbers on the next
     * open.
     */
    private static final int DATABASE_ENCRYPTED_VERSION = 1;
    public static final String DATABASE_ENCRYPTED_NAME = "encryptetchetag.db";

    public MyEncryptedSQLiteHelper(@Nullable Context context, String password) {
        super(context, DATABASE_ENCRYPTED_NAME, password, null, DATABASE_ENCRYPTED_VERSION, 1, null, null, true);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        Log.i("etchetag", "createDB SMSetchetag");
        Table_Encrypt_Sms.onCreate(sqLiteDatabase);

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        Log.i("etchetag", "upgradeDB SMSetchetag");
        //Migration DB
        Table_Encrypt_Sms.onUpgrade(sqLiteDatabase, oldVersion, newVersion);
    }
}
