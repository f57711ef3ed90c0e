package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import net.zetetic.database.sqlcipher.SQLiteDatabase;

/**
 * Permet l'accès aux SMS dans la base de données Encypted Sqlite, SQLCipher
 */
public class ClassSmsDataSource {
	// Database fields
	private SQLiteDatabase database;

	/**
	 * Constructeur
	 * @param context le ontext
	 */
	public ClassSmsDataSource(Context context) {
	}

	/**
	 * open this datasource on the encrypted database
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		// Releasing goes through the shared manager, not this field, so the field still references
		// the database after close().
		database = EncryptedDatabaseManager.getInstance().openDatabase();
	}

	public SQLiteDatabase getDatabase(){
		return database;
	}

	public void close() {
		EncryptedDatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Import the SMS from the main database to the encrypted one
	 * @param upgradeDatabase the encrypted database to which insert the SMS
	 */
	public void copyAllSmsFromMainToEncryptedDatabase(SQLiteDatabase upgradeDatabase){

		// Load alls sms from main Database
		database = upgradeDatabase;
		// The field is pointed at the upgrade database first because insert() writes through it.
		// The rows are read from the main database, and that table is cleared only after the copy
		// loop.
		List<ClassSms> allSms = getAllSmsInMainDatabase();

		// Save all sms to the upgraded database
		for (ClassSms sms: allSms) {
			insert(sms);
		}

		// Delete all sms from the old database
		DatabaseManager.getInstance().openDatabase().delete("sms", null, null);
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Insert a new SMS message in the Database
	 * @param Sms the SMS to insert
	 * @return True if the insertion was successful
	 */
	public boolean insert(ClassSms Sms) {
		ContentValues args = new ContentValues();
		args.put("date", Sms.getDate());
		args.put("num", Sms.getNum());
		args.put("texte", Sms.getTexte());
		args.put("lu", Sms.getLu());
		// insert() returns the new row id, or -1 when the row could not be written, so a positive
		// id means success.
		return database.insert("sms", null, args) > 0;
	}

	/**
	 * Mark all messages for a specific sender as read
	 * @param Expediteur the sender
	 * @return True if the update was successful
	 */
	public boolean setLu(String Expediteur) {
		ContentValues args = new ContentValues();
		// Matches every row stored under this num, read or not. It returns false only when no row
		// has that number.
		args.put("lu", "1");
		return database.update("sms", args, "num = ?", new String[]{String.valueOf(Expediteur)}) > 0;
	}

	/**
	 * Get an SMS message by a unique ID
	 * @param Id the id of the SMS
	 * @return the SMS with the ID
	 */
	public ClassSms getSms(String Id) {
		// Returns null when no row has this id.
		Cursor cursor = database.query("sms", Table_Encrypt_Sms.ALL_COLUMNS
				, "id= ? ", new String[]{String.valueOf(Id)}, null, null, null);

		cursor.moveToFirst();
		ClassSms Sms = null;
		if (!cursor.isAfterLast())
		{
			Sms = cursorToSms(cursor);
		}
		// assurez-vous de la fermeture du curseur
		cursor.close();
		return Sms;

	}

	/**
	 * Get all SMS messages in the Main Database
	 * @return Get all SMS messages in the Main Database
	 */
	public List<ClassSms> getAllSmsInMainDatabase() {
		List<ClassSms> listSms = new ArrayList<>();

		// Reads the main database whatever the field holds. cursorToSms reads by position, so the
		// main sms table must list id, date, num, texte, lu in that order.
		Cursor cursor = DatabaseManager.getInstance().openDatabase().rawQuery("SELECT * FROM sms", null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ClassSms Sms = cursorToSms(cursor);
			listSms.add(Sms);
			cursor.moveToNext();
		}
		// assurez-vous de la fermeture du curseur
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return listSms;
	}

	/**
	 * Get all SMS for a user
	 * @param Expediteur the user
	 * @return the conversation for a user
	 */
	public List<ClassSms> getAllSms(String Expediteur) {
		List<ClassSms> Sms = new ArrayList<>();

		// Newest first; among messages with the same date, the higher id comes first.
		Cursor cursor = database.query("sms", Table_Encrypt_Sms.ALL_COLUMNS
				, "num=?", new String[]{String.valueOf(Expediteur)}, null, null, "date desc,"
				+ "id desc");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ClassSms sms = cursorToSms(cursor);
			Sms.add(sms);
			cursor.moveToNext();
		}
		// assurez-vous de la fermeture du curseur
		cursor.close();
		return Sms;
	}

	/**
	 * Get all the conversations
	 * @return the conversations
	 */
	public List<ClassExpediteur> getAllExpediteurUpdate(Context context) {

		// Initialise the list of conversations
		List<ClassExpediteur> expediteurs = new ArrayList<>();

		// Query to find any messages
		String queryAllExpediteur = "SELECT * from (" +
				"SELECT * from sms ORDER by id DESC) " +
				" GROUP BY num";
		// GROUP BY num gives one row per sender, and its text, date and read flag describe the
		// conversation.
		Cursor cursor = database.rawQuery(queryAllExpediteur, null);

		cursor.moveToFirst();
		// While there are still result to parse
		while (!cursor.isAfterLast()) {

			// Get each Result from the Cursor
			ClassSms s = cursorToSms(cursor);

			// Format the number
			String num = StringUtility.clearNumTel(s.getNum());

			// Get the name associated with the number
			ClassRepertoryDataSource lRepertoryDS = new ClassRepertoryDataSource();
			// A repertory lookup is opened and closed once for every conversation row.
			lRepertoryDS.open();
			String numaffiche = lRepertoryDS.getNameForNumber(num);
			lRepertoryDS.close();
			// With no contact name the cleaned number is displayed, but the raw stored number is
			// still passed alongside it.
			if (TextUtils.isEmpty(numaffiche))
				numaffiche = num;

			// Create a ClassExpediteur from each result
			ClassExpediteur expediteur = new ClassExpediteur(s.getId(), numaffiche, s.getTexte(), s.getDate(), ClassExpediteur.TYPE_SMS, s.getNum(), !s.getLu(), false);
			expediteurs.add(expediteur);
			cursor.moveToNext();
		}
		// assurez-vous de la fermeture du curseur
		cursor.close();
		return expediteurs;
	}

	/**
	 * Get all the conversations
	 * @return the conversations
	 */
	public List<ClassExpediteur> getAllExpediteur(Context context) {

		// Initialise the list of conversations
		List<ClassExpediteur> expediteurs = new ArrayList<>();

		// Query to find any messages
		Cursor cursor = database.query("sms", Table_Encrypt_Sms.ALL_COLUMNS
				, null, null, "num", null, "date desc");

		// If there are elements, then load contacts
		if(cursor.getCount() > 0)
		{
			// Runs only when at least one conversation exists.
			ClassRepertoryDataSource rep = new ClassRepertoryDataSource();
			rep.open();
			rep.getAllRepertories();
			rep.close();
		}

		cursor.moveToFirst();
		// While there are still result to parse
		while (!cursor.isAfterLast()) {

			// Get each Result from the Cursor
			ClassSms s = cursorToSms(cursor);

			// Format the number
			String num = StringUtility.clearNumTel(s.getNum());

			// Get the name associated with the number
            ClassRepertoryDataSource lRepertoryDS = new ClassRepertoryDataSource();
            lRepertoryDS.open();
            String numaffiche = lRepertoryDS.getNameForNumber(num);
            lRepertoryDS.close();
			if (TextUtils.isEmpty(numaffiche))
				numaffiche = num;

			// Create a ClassExpediteur from each result
			ClassExpediteur expediteur = new ClassExpediteur(s.getId(), numaffiche, s.getTexte(), s.getDate(), ClassExpediteur.TYPE_SMS, s.getNum(), !s.getLu(), false);
			expediteurs.add(expediteur);
			cursor.moveToNext();
		}
		// assurez-vous de la fermeture du curseur
		cursor.close();
		return expediteurs;
	}

	/**
	 * Remove all SMS from the Database
	 *
	 */
	public void deleteAll() {
		// Clears whichever database the field holds, which is the upgrade database after
		// copyAllSmsFromMainToEncryptedDatabase.
		database.delete("sms", null, null);
	}

	/**
	 * Parse the Sqlite Database cursor to a Sms object
	 * @param cursor the cursor with the element to parse
	 * @return the Sms object parsed from the cursor
	 */
	private ClassSms cursorToSms(Cursor cursor) {
		// Columns are read by position: 0 id, 1 date, 2 num, 3 texte, 4 lu. Any projection used
		// with this method must keep that order.
		ClassSms Sms = new ClassSms();
		Sms.setId(cursor.getString(0));
		Sms.setDate(cursor.getString(1));
		Sms.setNum(cursor.getString(2));
		Sms.setTexte(cursor.getString(3));
		Sms.setLu(cursor.getString(4));
		return Sms;
	}


	/**
	 * Get the number of SMS that have not been read
	 * @return the number of unread SMS
	 */
	public int getNotReadSmsNumber()
	{
		Cursor lCursor = null;

		// Counts the rows whose lu is 0. An empty cursor makes moveToFirst false, and 0 is
		// returned.
		lCursor = database.query("sms", null,
				"lu = 0 ", null, null, null, null);
		if (lCursor.moveToFirst()) {
			int iNum = lCursor.getCount();
			lCursor.close();
			return iNum;
		}
		else {
			lCursor.close();
			return 0;
		}
	}

	/**
	 * Delete all the sms older than a given time
	 * @param nbMonthToKeep the time after which we will delete
	 * @return the number of deleted SMS
	 */
	public int purgeSMS(int nbMonthToKeep)
	{
		// Cutoff is now minus nbMonthToKeep months in the DateUtility time zone. For example, 3
		// deletes rows dated before three months ago, and 0 deletes everything dated before now.
		GregorianCalendar dateDebutMin = new GregorianCalendar();
		dateDebutMin.setTimeZone(DateUtility.getTimeZone());
		dateDebutMin.add(GregorianCalendar.MONTH,-nbMonthToKeep);
		String dateDebutMinStr = DateUtility.getStringFromGregorianCalendar(dateDebutMin);

		// The date is compared as text, so stored dates must use the same format as
		// getStringFromGregorianCalendar and sort chronologically.
		String where = "date < ? ";
		String[] whereArgs = {dateDebutMinStr};

		return database.delete("sms", where, whereArgs);
	}
}
