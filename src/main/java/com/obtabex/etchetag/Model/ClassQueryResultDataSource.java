/*
 * Stores query results in the query_result table and reads them back, using the connection shared
 * through DatabaseManager. open must run before any other call and be paired with close. Each
 * successful insert also queues an upload entry through ClassUploadDataSource, so every stored
 * result is picked up for sending.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class ClassQueryResultDataSource {

	private SQLiteDatabase database;


	public void open() throws SQLException {
		this.database = DatabaseManager.getInstance().openDatabase();
	}

	public void close() {
		DatabaseManager.getInstance().closeDatabase();
	}



	public long insert(ClassQueryResult queryResult) {

		long idQueryResult = -1;
	
		ContentValues args = new ContentValues();


		args.put("query_id", queryResult.getQueryId() );
		args.put("result",queryResult.getResult() );
		args.put("status",queryResult.getStatus() );
		args.put("message",queryResult.getErrorMessage() );

		// SQLiteDatabase.insert returns the new row id, or -1 on failure; only a real id is copied
		// onto the object and queued.
		idQueryResult = this.database.insert("query_result", null, args);


		if (idQueryResult >= 0) {	
			// The id has to be set before getClassUpload runs, because the upload entry is built
			// from it.
			queryResult.setId(idQueryResult);

			ClassUploadDataSource uploadDataSource = new ClassUploadDataSource();
			uploadDataSource.open();
			uploadDataSource.add(queryResult.getClassUpload());
			uploadDataSource.close();
		}

		return idQueryResult;
	}


	public ClassQueryResult getQueryResultById(long idQueryResult) {
		ClassQueryResult queryResult = null;


		String table = "query_result";
		String[] columns = Table_QueryResult.ALL_COLUMNS;
		String selection = "id = ? ";
		String[] selectionArgs = {Long.toString(idQueryResult)};
		String groupBy = null;
		String having = null;
		String orderBy = null;

		Cursor cursor = this.database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		cursor.moveToFirst();
		// When no row matches, the method returns null.
		if (!cursor.isAfterLast()) {
			queryResult = cursorToQueryResult(cursor);
		}
		cursor.close();

		return queryResult;
	}




	public boolean deleteAll() {
		// The "1" where clause deletes every row and still makes delete report the row count, so
		// the result is true only when rows existed.
		return this.database.delete("query_result", "1", null)>0;
	}

	public int deleteById(long idQueryResult) {
		return this.database.delete("query_result", 
				"id = ? ", new String[] {Long.toString(idQueryResult)});  	
	}



	/**
	 * A column missing from the cursor gives index -1 and is skipped, which keeps the constructor
	 * defaults. Status is read as text and parsed back, so any value other than 1 becomes an error
	 * status.
	 */
	private ClassQueryResult cursorToQueryResult(Cursor cursor) {
		ClassQueryResult queryResult = new ClassQueryResult();

		int idId = cursor.getColumnIndex("id");
		int idQueryId = cursor.getColumnIndex("query_id");
		int idStatus = cursor.getColumnIndex("status");
		int idErrorMessage = cursor.getColumnIndex("message");
		int idResult = cursor.getColumnIndex("result");

		if (idId >= 0) { queryResult.setId(cursor.getLong(idId));}
		if (idQueryId >= 0) { queryResult.setQueryId(cursor.getLong(idQueryId));}
		if (idStatus >= 0) { queryResult.setStatus(cursor.getString(idStatus));}
		if (idErrorMessage >= 0) { queryResult.setErrorMessage(cursor.getString(idErrorMessage));}
		if (idResult >= 0) {queryResult.setResult(cursor.getString(idResult));}

		return queryResult;
	}
}
