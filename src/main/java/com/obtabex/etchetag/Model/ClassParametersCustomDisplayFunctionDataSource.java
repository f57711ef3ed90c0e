package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes rows of parameters_custom_display_function. Call open() before any other
 * method.
 */
public class ClassParametersCustomDisplayFunctionDataSource implements ModelDataSource<ClassParametersCustomDisplayFunction> {

	// Database fields
	private SQLiteDatabase database;

	public ClassParametersCustomDisplayFunctionDataSource() {}

	/**
	 *	This method will create the database access for writing
	 */
	@Override
	public void open() throws SQLException {
		// The handle comes from DatabaseManager and is kept until close().
		database = DatabaseManager.getInstance().openDatabase();
	}

	@Override
	public void close() {
		DatabaseManager.getInstance().closeDatabase();
		// Clearing the field means any query after close() throws NullPointerException until
		// open() is called again.
		database = null;
	}

	/**
	 * Insert or update entry to the database.
	 * @param parametersCustomDisplayFunction the object to save.
	 * @return row id of the entry to be inserted or updated.
	 */
	@Override
	public long insertOrReplace(ClassParametersCustomDisplayFunction parametersCustomDisplayFunction) {
		// Insertion
		ClassParametersCustomDisplayFunction exsitCustomFunction = getCustomFunctionByServerId(parametersCustomDisplayFunction.getIdServer());
		// No row has this server id, so the entry is inserted as a new row.
		if (exsitCustomFunction == null)
			return insert(parametersCustomDisplayFunction);

		// Update
		return update(parametersCustomDisplayFunction) ? exsitCustomFunction.getId() : -1;
	}

	/**
	 * Insert a ClassParametersCustomDisplayFunction into the database.
	 * @param parametersCustomDisplayFunction the object to save.
	 * @return row id of the entry to be inserted.
	 */
	private long insert(ClassParametersCustomDisplayFunction parametersCustomDisplayFunction) {
		ContentValues values = new ContentValues();
		values.put("serverId", parametersCustomDisplayFunction.getIdServer());
		values.put("color", parametersCustomDisplayFunction.getColor());
		values.put("icon", parametersCustomDisplayFunction.getPicto());
		// inactif and visible must be non-null, because unboxing a null Boolean throws
		// NullPointerException.
		values.put("inactif", parametersCustomDisplayFunction.getInactif() ? 1 : 0);
		values.put("visible", parametersCustomDisplayFunction.getVisible() ? 1 : 0);
		values.put("libelle", parametersCustomDisplayFunction.getLibelle());
		values.put("package", parametersCustomDisplayFunction.getPackageName());
		values.put("url", parametersCustomDisplayFunction.getUrl());
		values.put("display_order", parametersCustomDisplayFunction.getOrder());
		values.put("type", parametersCustomDisplayFunction.getIconType());
		// The local id column is not set here. The return value is the new row id, or -1 if the
		// insert fails.
		return database.insert("parameters_custom_display_function", null, values);
	}

	/**
	 * Get a ClassParametersCustomDisplayFunction from the database with the id of the server.
	 * @param serverId id of the server.
	 * @return the ClassParametersCustomDisplayFunction or null if not found.
	 */
	public ClassParametersCustomDisplayFunction getCustomFunctionByServerId(long serverId) {
		ClassParametersCustomDisplayFunction parametersCustomDisplayFunction = null;
		Cursor cursor = database.query("parameters_custom_display_function",
				Table_Parameters_Custom_Display_Function.ALL_COLUMNS,
				"serverId =? ",
				new String[]{String.valueOf(serverId)},
				null, null, null);
		// If several rows share the server id, only the first one returned is used.
		if (cursor.moveToFirst())
			parametersCustomDisplayFunction = cursorToObject(cursor);
		cursor.close();
		return parametersCustomDisplayFunction;
	}

	/**
	 * Update a custom function in the database, matched on its server id.
	 * @param parametersCustomDisplayFunction the custom function parameters.
	 * @return true if exactly one row was updated.
	 */
	@Override
	public boolean update(ClassParametersCustomDisplayFunction parametersCustomDisplayFunction) {
		ContentValues values = new ContentValues();
		// serverId is not written because it is the match key. Rows with another server id are
		// left untouched.
		values.put("color", parametersCustomDisplayFunction.getColor());
		values.put("icon", parametersCustomDisplayFunction.getPicto());
		// Both flags are unboxed, so a null value throws NullPointerException just as it does on
		// insert.
		values.put("inactif", parametersCustomDisplayFunction.getInactif() ? 1 : 0);
		values.put("visible", parametersCustomDisplayFunction.getVisible() ? 1 : 0);
		values.put("libelle", parametersCustomDisplayFunction.getLibelle());
		values.put("package", parametersCustomDisplayFunction.getPackageName());
		values.put("url", parametersCustomDisplayFunction.getUrl());
		values.put("display_order", parametersCustomDisplayFunction.getOrder());
		values.put("type", parametersCustomDisplayFunction.getIconType());
		// The result is false when no row or more than one row matches the server id.
		return database.update("parameters_custom_display_function",
				values,
				"serverId = ? ",
				new String[]{String.valueOf(parametersCustomDisplayFunction.getIdServer())}) == 1;
	}

	/**
	 * Get a ClassParametersCustomDisplayFunction from the database with the id.
	 * @param id the local id.
	 * @return the ClassParametersCustomDisplayFunction or null if not found.
	 */
	@Override
	public ClassParametersCustomDisplayFunction get(long id) {
		ClassParametersCustomDisplayFunction parametersCustomDisplayFunction = null;
		Cursor cursor = database.query("parameters_custom_display_function",
				Table_Parameters_Custom_Display_Function.ALL_COLUMNS,
				"id = ? ",
				new String[]{String.valueOf(id)},
				null, null, null);
		if (cursor.moveToFirst())
			parametersCustomDisplayFunction = cursorToObject(cursor);
		cursor.close();
		return parametersCustomDisplayFunction;
	}

	/** Get all ClassParametersCustomDisplayFunction in the database which are active and visible.
	 * @return a List of ClassParametersCustomDisplayFunction.
	 */
	public List<ClassParametersCustomDisplayFunction> getAllCustomFunctions() {
		List<ClassParametersCustomDisplayFunction> custom_functions = new ArrayList<>();
		// Only rows with inactif 0 and visible 1 are returned, in ascending display_order. The
		// result is an empty list, never null, when no row matches.
		Cursor cursor = database.query("parameters_custom_display_function",
				Table_Parameters_Custom_Display_Function.ALL_COLUMNS,
				"inactif = 0 "
		                + "and visible = 1 ",
				null, null, null, "display_order");

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				ClassParametersCustomDisplayFunction parametersCustomDisplayFunction = cursorToObject(cursor);
				custom_functions.add(parametersCustomDisplayFunction);
				cursor.moveToNext();
			}
		}

		cursor.close();
		return custom_functions;
	}

	/**
	 * Remove all elements from the table parameters_custom_display_function
	 */
	@Override
	public void deleteAll() {
		database.delete("parameters_custom_display_function", null, null);
	}

	/**
	 * Generate a ClassParametersCustomDisplayFunction object from Cursor object.
	 *
	 * WARNING : The cursor have to point on the database entry you want to save in
	 *	the ClassParametersCustomDisplayFunction object. Cursor position will be
	 *	unchanged.
	 * @param cursor Object Cursor must contain the object to save in ClassParametersCustomDisplayFunction.
	 * @return the ClassParametersCustomDisplayFunction object.
	 */
	@Override
	public ClassParametersCustomDisplayFunction cursorToObject(Cursor cursor) {
		ClassParametersCustomDisplayFunction parametersCustomDisplayFunction = new ClassParametersCustomDisplayFunction();

		// A column missing from the projection gives index -1. Its field then keeps its default
		// value instead of causing a failed read.
		int idColIndex = cursor.getColumnIndex("id");
		int libelleColIndex = cursor.getColumnIndex("libelle");
		int idServerColIndex = cursor.getColumnIndex("serverId");
		int visibleColIndex = cursor.getColumnIndex("visible");
		int colorColIndex = cursor.getColumnIndex("color");
		int orderColindex = cursor.getColumnIndex("display_order");
		int inactifColIndex = cursor.getColumnIndex("inactif");
		int urlColindex = cursor.getColumnIndex("url");
		int pictoColIndex = cursor.getColumnIndex("icon");
		int packageColIndex = cursor.getColumnIndex("package");
		int iconTypeColIndex = cursor.getColumnIndex("type");

		if (idColIndex >= 0) parametersCustomDisplayFunction.setId(cursor.getLong(idColIndex));
		if (libelleColIndex >= 0) parametersCustomDisplayFunction.setLibelle(cursor.getString(libelleColIndex));
		if (idServerColIndex >= 0) parametersCustomDisplayFunction.setIdServer(cursor.getLong(idServerColIndex));
		if (colorColIndex >= 0) parametersCustomDisplayFunction.setColor(cursor.getString(colorColIndex));
		if (pictoColIndex >= 0) parametersCustomDisplayFunction.setPicto(cursor.getString(pictoColIndex));
		// Only a stored 1 counts as true. Any other number reads as false.
		if (visibleColIndex >= 0) parametersCustomDisplayFunction.setVisible(cursor.getInt(visibleColIndex) == 1 ? true : false);
		if (inactifColIndex >= 0) parametersCustomDisplayFunction.setInactif(cursor.getInt(inactifColIndex) == 1 ? true : false);
		if (urlColindex >= 0) parametersCustomDisplayFunction.setUrl(cursor.getString(urlColindex));
		if (packageColIndex >= 0) parametersCustomDisplayFunction.setPackageName(cursor.getString(packageColIndex));
		if (orderColindex >= 0) parametersCustomDisplayFunction.setOrder(cursor.getInt(orderColindex));
		if (iconTypeColIndex >= 0) parametersCustomDisplayFunction.setIconType(cursor.getInt(iconTypeColIndex));

		return parametersCustomDisplayFunction;
	}
}
