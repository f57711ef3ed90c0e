/*
 * Stores ClassSerrure records in the "serrure" table and links them to users in
 * "usager_serrure_assn", following the ModelDataSource contract. open() must come before any other
 * call, since it sets the database field from DatabaseManager. Writes copy six fields into
 * ContentValues, and reads turn a cursor row back into an object through cursorToObject. The
 * object's id and user lists are never written.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ClassSerrureDataSource implements ModelDataSource<ClassSerrure> {

	// Database fields
	private SQLiteDatabase database;

	/**
	 * Opens the database connection
	 *
	 * @throws SQLException
	 */
	@Override
	public void open() throws SQLException {

		database = DatabaseManager.getInstance().openDatabase();
	}

	@Override
	public void close() {

		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Under CONFLICT_REPLACE, a row that breaks a uniqueness constraint deletes the conflicting
	 * row and is then inserted in its place. Returns the new row id, or -1 on failure. No "id" is
	 * put, so SQLite assigns it.
	 */
	@Override
	public long insertOrReplace(ClassSerrure serrure ) {

		ContentValues args = new ContentValues();

		args.put("nukId", serrure.getNukId());
		args.put("token", serrure.getToken());
		args.put("ipBridge", serrure.getIpBridge());
		args.put("port", serrure.getPort());
		args.put("name", serrure.getName());
		// A Boolean in ContentValues is bound as 1 or 0, which cursorToObject reads back through
		// setBatteryCritical(int).
		args.put("batteryCritical", serrure.isBatteryCritical());

		return database.insertWithOnConflict( "serrure"
				, null
				, args
                , SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Returns true when SQLite gives a positive row id for the new link. A rejected insert returns
	 * -1, which gives false. Duplicate pairs are not checked here.
	 */
	public boolean associateUsager(Long idUsager, Long idSerrure){
        ContentValues args = new ContentValues();

        args.put("idUsager", idUsager);
        args.put("idSerrure", idSerrure);

        return database.insert("usager_serrure_assn", null, args) > 0;
    }

	/**
	 * Matches on the object's local id. Returns true only when exactly one row changed, so an
	 * unknown id gives false.
	 */
	@Override
	public boolean update(ClassSerrure serrure) {

		ContentValues args = new ContentValues();

		args.put("nukId", serrure.getNukId());
		args.put("token", serrure.getToken());
		args.put("ipBridge", serrure.getIpBridge());
		args.put("port", serrure.getPort());
		args.put("name", serrure.getName());
		args.put("batteryCritical", serrure.isBatteryCritical());

		return database.update( "serrure"
				, args
				, "id =? "
				, new String[] { String.valueOf(serrure.getId()) } ) == 1;
	}

	/**
	 * Returns null when no row has this id.
	 */
	@Override
	public ClassSerrure get( long id ) {
		ClassSerrure serrure = null;
		String table = "serrure";
		String[] columns = Table_Serrure.ALL_COLUMNS;
		String selection = "id =? ";
		String[] selectionArgs = new String[] { String.valueOf(id) };

		Cursor cursor = database.query( table
									  , columns
									  , selection
									  , selectionArgs
									  , null
									  , null
									  , null
									  );

		cursor.moveToFirst();
		if( !cursor.isAfterLast() ) {
			serrure = cursorToObject( cursor );
		}
		cursor.close();
		return serrure;
	}

	/**
	 * Looks a record up by nukId. Returns the first matching row, or null when none matches.
	 */
	public ClassSerrure getByNukid(long Nukid) {
		ClassSerrure serrure = null;
		String table = "serrure";
		String[] columns = Table_Serrure.ALL_COLUMNS;
		String selection = "nukId =? ";
		String[] selectionArgs = new String[] { String.valueOf(Nukid) };

		Cursor cursor = database.query( table
				, columns
				, selection
				, selectionArgs
				, null
				, null
				, null
		);

		cursor.moveToFirst();
		if( !cursor.isAfterLast() ) {
			serrure = cursorToObject( cursor );
		}
		cursor.close();
		return serrure;
	}

	/**
	 * Deletes the user links first, then every serrure row.
	 */
	@Override
	public void deleteAll() {
        database.delete("usager_serrure_assn", null, null);
        database.delete("serrure", null, null);
	}


	/**
	 * transforme le cursor en objet serrure
	 */
	@Override
	public ClassSerrure cursorToObject(Cursor cursor_c) {
		// Each field is set only when its column appears in the cursor; absent columns leave the
		// object's defaults.
		final int indexId = cursor_c.getColumnIndex("id");
		final int indexNukId =  cursor_c.getColumnIndex("nukId");
		final int indexToken = cursor_c.getColumnIndex("token");
		final int indexIpBridge = cursor_c.getColumnIndex("ipBridge");
		final int indexPort = cursor_c.getColumnIndex("port");
		final int indexName = cursor_c.getColumnIndex("name");
		final int indexBatteryCritical = cursor_c.getColumnIndex("batteryCritical");

		ClassSerrure serrure = new ClassSerrure();

		if(indexId >= 0) {
			serrure.setId(cursor_c.getLong(indexId));
		}
		if(indexNukId >= 0) {
			serrure.setNukId(cursor_c.getLong(indexNukId));
		}
		if(indexToken >= 0) {
			serrure.setToken(cursor_c.getString(indexToken));
		}
		if(indexIpBridge >= 0) {
			serrure.setIpBridge(cursor_c.getString(indexIpBridge));
		}
		if(indexPort >= 0) {
			serrure.setPort(cursor_c.getString(indexPort));
		}
		if(indexName >= 0) {
			serrure.setName(cursor_c.getString(indexName));
		}
		if(indexBatteryCritical >= 0) {
			serrure.setBatteryCritical(cursor_c.getInt(indexBatteryCritical));
		}

		return serrure;
	}

}
