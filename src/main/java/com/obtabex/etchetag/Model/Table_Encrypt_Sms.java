/*
 * Defines the sms table for a SQLCipher database. Creating the table also copies every SMS from
 * the main database into it through ClassSmsDataSource, so the encrypted table starts with the
 * existing messages.
 */
package com.obtabex.etchetag.Model;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

public class Table_Encrypt_Sms {

    public static final String TABLE_NAME = "sms";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_DATE_TYPE = "text not null";
    public static final String COLUMN_NUM = "num";
    public static final String COLUMN_NUM_TYPE = "text not null";
    public static final String COLUMN_TEXTE = "texte";
    public static final String COLUMN_TEXTE_TYPE = "text not null";
    public static final String COLUMN_LU = "lu";
    /**
     * lu is stored as text with the default '0', so a row inserted without it reads back as the
     * string "0", not the number.
     */
    public static final String COLUMN_LU_TYPE = "text not null default '0'";

    public static final String[] ALL_COLUMNS = { COLUMN_ID, COLUMN_DATE, COLUMN_NUM, COLUMN_TEXTE, COLUMN_LU};

    static String DATABASE_SMS_ENCRYPT_CREATE = "create table " + TABLE_NAME + "(" + COLUMN_ID
            + " integer primary key autoincrement, " + COLUMN_DATE + " "+ COLUMN_DATE_TYPE
            + ", " + COLUMN_NUM + " " + COLUMN_NUM_TYPE
            + ", " + COLUMN_TEXTE + " " + COLUMN_TEXTE_TYPE
            + ", " + COLUMN_LU + " " + COLUMN_LU_TYPE + " );";

    public static final int VERSION_WHEN_CREATED = 1;

    /**
     * The copy must come after the CREATE, because it writes into this table through the database
     * passed in.
     */
    public static void onCreate(SQLiteDatabase database) {
        database.execSQL(DATABASE_SMS_ENCRYPT_CREATE);
        // The data source is built with a null argument; only its copy method is used here, and it
        // receives the database directly.
        ClassSmsDataSource smsDataSource = new ClassSmsDataSource(null);
        smsDataSource.copyAllSmsFromMainToEncryptedDatabase(database);
    }

    /**
     * The only integer version below 1 is 0 or a negative, so any real previous version leaves the
     * table unchanged.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion < VERSION_WHEN_CREATED) {
            onCreate(db);
        }
    }

}
