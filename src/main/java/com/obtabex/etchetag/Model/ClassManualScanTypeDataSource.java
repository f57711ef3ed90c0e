/*
 * Reads and writes rows of the manual_scan_type table through a database handle obtained from
 * DatabaseManager, mapping each row to a ClassManualScanType. open() must be called before any
 * query or write, since every method uses the database field it sets, and close() hands the handle
 * back to DatabaseManager. Rows are located by the pair of type and option_number: the single
 * lookup, update and insertOrReplace all match on that pair, and insertOrReplace chooses between
 * insert and update by looking the pair up first. Every read builds its objects through
 * cursorToManualScanType.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ClassManualScanTypeDataSource {

	/**
	 * Set by open() and null before it, so calling any query or write method first throws a
	 * NullPointerException.
	 */
	private SQLiteDatabase database;

	public void open() throws SQLException {
		database = DatabaseManager.getInstance().openDatabase();
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public void close() {
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Counts the visible options of one type with a single count(*) query whose result column is
	 * aliased so it can be read back by name. Rows with option_number 0 or below, or with visible
	 * other than 1, are left out. A count query always yields one row, so the result is that
	 * count, or 0 if the alias column cannot be found.
	 */
	public int getManualScanTypeVisibleCountForType(int type) {
		int count = 0;
		String PSEUDO_COLUMN_COUNT = "nbManualScanType";
		Cursor cursor = database
				.query("manual_scan_type",
						new String[] { "count(*) as " + PSEUDO_COLUMN_COUNT },
						"type =  ? AND option_number > 0 AND visible = 1", new String[] {Integer.toString(type)}, null, null, null);
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			int idCount = 0;

			idCount = cursor.getColumnIndex(PSEUDO_COLUMN_COUNT);

			if (idCount >= 0) {
				count = cursor.getInt(idCount);
			}

		}

		// make sure to close the cursor
		cursor.close();
		return count;
	}

	/**
	 * Returns the same rows the count covers, ordered by option_number ascending so that list
	 * position follows option number, and an empty list when none match.
	 */
	public List<ClassManualScanType> getManualScanTypeListVisibleForType(int type) {
		List<ClassManualScanType> listeManualScanType = new ArrayList<ClassManualScanType>();

		Cursor cursor = database.query("manual_scan_type", Table_ManualScanType.ALL_COLUMNS,
				"type =  ? AND option_number > 0 AND visible = 1", new String[] {Integer.toString(type)}, null, null, "option_number ASC");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ClassManualScanType manualScanType = cursorToManualScanType(cursor);
			listeManualScanType.add(manualScanType);
			cursor.moveToNext();
		}
		// Assurez-vous de bien fermer le curseur à la fin de la lecture
		cursor.close();
		return listeManualScanType;
	}
	
	/**
	 * Looks up one type and option number without the visibility or positive-option filters, and
	 * returns the first matching row or null when there is none.
	 */
	public ClassManualScanType getManualScanTypeForTypeAndOptionNumber(int type, int optionNumber) {
		 ClassManualScanType manualScanType = null;
		Cursor cursor = database.query("manual_scan_type", Table_ManualScanType.ALL_COLUMNS,
				"type =  ? AND option_number = ?", new String[] {Integer.toString(type), Integer.toString(optionNumber) }, null, null, null);
		cursor.moveToFirst();
		if(!cursor.isAfterLast()){
			manualScanType = cursorToManualScanType(cursor);
		}
		cursor.close();
		return manualScanType;
	}

	/**
	 * Writes every field including the type and option_number key columns but not the object's id,
	 * and returns the new row id, or -1 when SQLite rejects the insert.
	 */
	public long insert(ClassManualScanType manualScanType) {
		ContentValues args = new ContentValues();
		args.put("libelle", manualScanType.getLibelle());
		args.put("signature", manualScanType.getSignatureInt());
		args.put("signatureObligatoire", manualScanType.getSignatureObligatoire());
		args.put("message", manualScanType.getMessageInt());
		args.put("exception", manualScanType.getExceptionInt());
		args.put("type", manualScanType.getType());
		args.put("option_number", manualScanType.getOptionNumber());	
		args.put("visible", manualScanType.getVisibleInt());		
		args.put("porte_close", manualScanType.getPorteCloseInt());	
		args.put("send_position", manualScanType.getSendPositionInt());
		args.put("porte_close_mode", manualScanType.getPorteCloseMode().intValue);
				
		return database.insert("manual_scan_type", null, args);
	}
	
	
	/**
	 * Rewrites all stored fields except type and option_number, which select the row instead, and
	 * returns how many rows changed, which is 0 when no row has that pair.
	 */
	public int update(ClassManualScanType manualScanType) {
		ContentValues args = new ContentValues();
		args.put("libelle", manualScanType.getLibelle());
		args.put("signature", manualScanType.getSignatureInt());
		args.put("signatureObligatoire", manualScanType.getSignatureObligatoire());
		args.put("message", manualScanType.getMessageInt());
		args.put("exception", manualScanType.getExceptionInt());
		args.put("visible", manualScanType.getVisibleInt());		
		args.put("porte_close", manualScanType.getPorteCloseInt());
		args.put("send_position", manualScanType.getSendPositionInt());
		args.put("porte_close_mode", manualScanType.getPorteCloseMode().intValue);
				
		return database.update("manual_scan_type", args, "type = ? AND option_number = ?",
				new String[] {Integer.toString(manualScanType.getType()), Integer.toString(manualScanType.getOptionNumber()) });
				
	}

	/**
	 * Updates when a row with the same type and option_number exists, otherwise inserts. After an
	 * insert it returns the new row id; after an update it returns the id carried by the passed
	 * object rather than one read from the table, and -1 when the update changed nothing.
	 */
	public long insertOrReplace(ClassManualScanType manualScanType)
	{
		long ret = -1;
		ClassManualScanType existingManualScanType = getManualScanTypeForTypeAndOptionNumber(manualScanType.getType(), manualScanType.getOptionNumber());
		if(existingManualScanType == null)
			ret = insert(manualScanType);
		else
			if(update(manualScanType)>0)
				ret = manualScanType.getId();
		return ret;
	}

	/**
	 * True only when at least one row was removed, so clearing an already empty table reports
	 * false.
	 */
	public boolean deleteAll() {
		return database.delete("manual_scan_type", null, null) > 0;
	}

	/**
	 * Each column is found by name and copied only when present, so a cursor with fewer columns
	 * leaves those fields at the object's defaults.
	 */
	private ClassManualScanType cursorToManualScanType(Cursor cursor) {
		ClassManualScanType manualScanType = new ClassManualScanType();

		int id_index = cursor.getColumnIndex("id");
		int libelle_index = cursor.getColumnIndex("libelle");
		int signature_index = cursor.getColumnIndex("signature");
		int signature_obligatoire_index = cursor.getColumnIndex("signatureObligatoire");
		int message_index = cursor.getColumnIndex("message");
		int exception_index = cursor.getColumnIndex("exception");
		int type_index = cursor.getColumnIndex("type");
		int option_number_index = cursor.getColumnIndex("option_number");	
		int visible_index = cursor.getColumnIndex("visible");
		int porte_close_index = cursor.getColumnIndex("porte_close");
		int send_position_index = cursor.getColumnIndex("send_position");
		int porte_close_mode_index = cursor.getColumnIndex("porte_close_mode");

		if (id_index >= 0)
			manualScanType.setId(cursor.getLong(id_index));
		if (libelle_index >= 0)
			manualScanType.setLibelle(cursor.getString(libelle_index));
		if (signature_index >= 0)
			manualScanType.setSignature(cursor.getInt(signature_index));
		if (signature_obligatoire_index >= 0)
			manualScanType.setSignatureObligatoire(cursor.getInt(signature_obligatoire_index));
		if (message_index >= 0)
			manualScanType.setMessage(cursor.getInt(message_index));
		if (exception_index >= 0)
			manualScanType.setException(cursor.getInt(exception_index));
		if (type_index >= 0)
			manualScanType.setType(cursor.getInt(type_index));
		if (option_number_index >= 0)
			manualScanType.setOptionNumber(cursor.getInt(option_number_index));		
		if (visible_index >= 0)
			manualScanType.setVisible(cursor.getInt(visible_index));		
		if (porte_close_index >= 0)
			manualScanType.setPorteClose(cursor.getInt(porte_close_index));
		if (send_position_index >= 0)
			manualScanType.setSendPosition(cursor.getInt(send_position_index));
		// porte_close_mode is also skipped when NULL, so that case keeps the object's default mode
		// instead of being read as the number 0.
		if (porte_close_mode_index >= 0 && !cursor.isNull(porte_close_mode_index))
			manualScanType.setPorteCloseMode(cursor.getInt(porte_close_mode_index));

		return manualScanType;
	}

}
