/*
 * Saves messages in the dati_message table and reads them back by id. After each successful
 * insert, an upload entry that pairs DATATYPE_DATI_MESSAGE with the new row id is added through
 * ClassUploadDataSource. open() must run before the other methods so the database field is set,
 * and close() afterwards.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ClassDatiMessageDataSource {

	private SQLiteDatabase database;
	
	/*
	 * Constructor
	 * */
	public ClassDatiMessageDataSource() {
	 
	}
	
	/**
	 * Open the database connection
	 * 
	 * */
	public void open() throws SQLException {  
		this.database = DatabaseManager.getInstance().openDatabase();
	}  

	/**
	 * Close the database connection
	 * 
	 * */
	public void close() {  
		DatabaseManager.getInstance().closeDatabase();
	}  
	
	
	/**
	 * Returns the new row id, or -1 when the insert fails; either value is also written into the
	 * passed object's id.
	 */
	public long insert(ClassDatiMessage datiMessage) {
		ContentValues values = new ContentValues();
		values.put("message", datiMessage.getMessage());
		long idDatiMessage = this.database.insert("dati_message", null, values);
		datiMessage.setId(idDatiMessage);
		// Only a row that was actually stored is queued. The entry's type and id match what
		// ClassDatiMessage.getClassUpload builds for the same message.
		if(idDatiMessage >= 0) {
			// Queue the stored message for upload
			ClassUploadDataSource uploadDataSource = new ClassUploadDataSource();
			uploadDataSource.open();
			uploadDataSource.add(ClassUpload.DATATYPE_DATI_MESSAGE, idDatiMessage);
			uploadDataSource.close();
		}
		return idDatiMessage;
	}
	
	public ClassDatiMessage getDatiMessageFromId(long id) {
		// Stays null when no row has this id.
		ClassDatiMessage datiMessage = null;
			  
		Cursor cursor = this.database.query("dati_message", Table_DatiMessage.ALL_COLUMNS, "id = ? ", new String[] {Long.toString(id)}, null, null, null);
	    cursor.moveToFirst();
    	if (!cursor.isAfterLast()) {
	    	datiMessage = this.cursorToDatiMessage(cursor);
	    }
	    cursor.close();
	    return datiMessage;
		
	}
	
	public boolean deleteAll() {
		int doneDelete = 0;
		doneDelete = this.database.delete("dati_message", null, null);
		// Deletes only dati_message rows and returns false when the table was already empty.
		return (doneDelete > 0);
	}


	private ClassDatiMessage cursorToDatiMessage(Cursor cursor) {
		ClassDatiMessage datiMessage = new ClassDatiMessage();
		// Columns missing from the cursor are skipped, leaving id at -1 and message at null.
		int messageIndex = cursor.getColumnIndex("message");
		int idIndex = cursor.getColumnIndex("id");
		
		if(idIndex >= 0)
			datiMessage.setId(cursor.getLong(idIndex));
		
		if(messageIndex >= 0)
			datiMessage.setMessage(cursor.getString(messageIndex));
		
		return datiMessage;
	}
}
