/*
 * Keeps a SQLite table of image downloads, one row per file name in practice, each holding a
 * download id and a retry counter. open() must be called first to get the shared database from
 * DatabaseManager. insertOrUpdate looks a row up by file name, then inserts it or updates it by
 * local id, and rows are turned back into objects by cursorToImageDownload.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class ClassImageDownloadDataSource {

	private static final String	LOG_TAG	= ClassImageDownloadDataSource.class.getSimpleName();

	/**
	 * Null until open() runs; every query uses it.
	 */
	private SQLiteDatabase		database;

	/**
	 * Ouvre une connexion à la table
	 * 
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		database = DatabaseManager.getInstance().openDatabase();
	}

	/**
	 * Ferme la connexion à la table
	 */
	public void close() {
		// géré par la database manager
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * New rows always start with Retry 0. The object's id is overwritten with the result, so it
	 * reads -1 after a failed insert.
	 */
	public long insert( final ClassImageDownload image ) {
		long imageId = -1;
		String table = "image_download";
		String nullColumnHack = null;
		ContentValues values = new ContentValues();

		values.put("Filename", image.getFilename());
		values.put("DownloadId", image.getDownloadId());
		values.put("Retry", 0);
		try {
			imageId = database.insert(table, nullColumnHack, values);
		} catch ( Exception e ) {
			// l'id reste à -1 en cas d'échec
		}
		image.setId(imageId);
		return imageId;
	}

	/**
	 * Matches on the local id, so the object must carry the id of a stored row. Returns the number
	 * of rows changed, or 0 when none match.
	 */
	public int update( final ClassImageDownload image ) {
		ContentValues values = new ContentValues();
		values.put("DownloadId", image.getDownloadId());
		values.put("Filename", image.getFilename());
		values.put("Retry", image.getRetry());
		String whereClause = "id = ? ";
		String[] whereArgs = new String[] { Long.toString(image.getId()) };
		return database.update("image_download", values, whereClause, whereArgs);
	}

	/**
	 * Sets Retry back to 0 on every row with that file name. A null file name returns 0 without
	 * touching the database.
	 */
	public int resetRetryCount( final String filename ) {
		if ( filename == null )
			return 0;
		ContentValues values = new ContentValues();
		values.put("Retry", "0");
		String whereClause = "Filename = ? ";
		String[] whereArgs = new String[] { filename };
		return database.update("image_download", values, whereClause, whereArgs);
	}

	/**
	 * Returns -1 for a null object or a null or empty file name. For a known file name, the stored
	 * id is copied into the object before updating, and that id is returned whatever the update
	 * count. Otherwise the insert's row id, or -1, is returned.
	 */
	public long insertOrUpdate( final ClassImageDownload imageDownload ) {
		Long id = -1l;
		if ( imageDownload == null ) {
			Log.e("etchetag", LOG_TAG + " / insertOrUpdateByIdServer : imageDownload is null");
			return id;
		}

		final String filename = imageDownload.getFilename();
		if ( ( filename == null ) || ( filename.length() <= 0 ) ) {
			Log.e("etchetag", LOG_TAG + " / insertOrUpdateByIdServer : imageDownload filename is null or empty");
			return id;
		}

		ClassImageDownload imageDownloadExistant = getImageDownloadFromFilename(filename);

		if ( imageDownloadExistant == null ) {
			id = insert(imageDownload);
		} else {
			imageDownload.setId(imageDownloadExistant.getId());
			update(imageDownload);
			id = imageDownload.getId();
		}

		imageDownload.setId(id);
		return id;
	}

	/**
	 * Renvoit l'imageDownload correspondant à l'id
	 * 
	 * @param id
	 * @return null si rien trouvé
	 */
	public ClassImageDownload getImageDownloadFromId( long id ) {
		ClassImageDownload imageDownload = null;
		String table = "image_download";
		String[] columns = Table_Image_Download.ALL_COLUMNS;
		String selection = "id = ? ";
		String[] selectionArgs = new String[] { Long.toString(id) };
		String groupBy = null;
		String orderBy = null;
		Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, null, orderBy);
		cursor.moveToFirst();
		// Only the first matching row is mapped; null when nothing matches.
		while ( cursor.isAfterLast() == false ) {
			imageDownload = cursorToImageDownload(cursor);
			break;
		}
		cursor.close();

		return imageDownload;
	}

	/**
	 * Renvoit l'imageDownload correspondant au nom du fichier
	 * 
	 * @param filename
	 * @return null si rien trouvé
	 */
	public ClassImageDownload getImageDownloadFromFilename( final String filename ) {
		if ( filename == null )
			return null;

		ClassImageDownload imageDownload = null;
		String table = "image_download";
		String[] columns = Table_Image_Download.ALL_COLUMNS;
		String selection = "Filename = ? ";
		String[] selectionArgs = new String[] { filename };
		String groupBy = null;
		String orderBy = null;
		Cursor cursor = database.query(table, columns, selection, selectionArgs, groupBy, null, orderBy);
		cursor.moveToFirst();
		// Only the first row with this file name is returned.
		while ( cursor.isAfterLast() == false ) {
			imageDownload = cursorToImageDownload(cursor);
			break;
		}
		cursor.close();

		return imageDownload;
	}

	/**
	 * Empties the table; returns false when it was already empty.
	 */
	public boolean deleteAll() {
		String table = "image_download";
		String whereClause = null;
		String[] whereArgs = null;
		int nbdelete = database.delete(table, whereClause, whereArgs);
		return nbdelete > 0;

	}

	/**
	 * Crée une instance de {@link ClassImageDownload} à partir d'un curseur de base de données.
	 * 
	 * @param cursor
	 * @return {@link ClassImageDownload}
	 */
	private ClassImageDownload cursorToImageDownload( Cursor cursor ) {
		// Columns are read only when present in the cursor; missing ones keep the model's
		// defaults.
		ClassImageDownload image = new ClassImageDownload();
		int idIndex = cursor.getColumnIndex("id");
		int downloadIdIndex = cursor.getColumnIndex("DownloadId");
		int filenameIndex = cursor.getColumnIndex("Filename");
		int retryIndex = cursor.getColumnIndex("Retry");

		if ( idIndex >= 0 ) {
			image.setId(cursor.getLong(idIndex));
		}
		if ( downloadIdIndex >= 0 ) {
			image.setDownloadId(cursor.getLong(downloadIdIndex));
		}
		if ( filenameIndex >= 0 ) {
			image.setFilename(cursor.getString(filenameIndex));
		}
		if ( retryIndex >= 0 ) {
			image.setRetry(cursor.getInt(retryIndex));
		}
		return image;
	}

}
