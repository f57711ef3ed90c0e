/*
 * Stores, reads and maintains rows of the constante_valeur SQLite table. On write, valeur, valeur2
 * and commentaire are encrypted with the row's cleUsager, and on read they are decrypted with it.
 * Callers must call open() before any other method, so the shared database field is set, and call
 * close() when done; both go through the DatabaseManager singleton. Rows with a null idValeur and
 * nbSend below 10 make up the upload set: getConstantesValuesToSend lists them,
 * countConstantesValuesToSend counts them, increaseSendNb records each attempt and updateIdValeur
 * stores an idValeur that takes a row out of the set. Per-user reads filter on idUsagerServeur,
 * and purgeConstanteValeur drops rows whose cleUsager matches no usager row.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.obtabex.etchetag.Utils.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class ClassConstanteValeurDataSource {
	/**
	 * Set only by open(); every query method dereferences it, so calling one before open() fails
	 * with a NullPointerException.
	 */
	private SQLiteDatabase database;  
	private static final String LOG_TAG = ClassConstanteValeurDataSource.class.getSimpleName();


	/*
	 * Constructor
	 * */
	public ClassConstanteValeurDataSource() {  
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
	 * Deletes only this user's rows that already have an idValeur, so rows still waiting in the
	 * upload set survive. Returns the number of rows removed, or 0 without touching the table when
	 * the id is null or not positive.
	 */
	public int clearConstanteValeurForIdUsagerServeur(@NonNull Long idUsagerServeur) {
		int vResult = 0;
		if(idUsagerServeur != null && idUsagerServeur > 0) {
			String whereClause = "idValeur IS NOT NULL AND idUsagerServeur = ? ";
			String[] selectionArgs = new String[] { idUsagerServeur.toString() };

			vResult = this.database.delete("constante_valeur", whereClause, selectionArgs);
		}
		return vResult;

	}

	/**
	 * Keeps the caller's idValeur, unlike insert(). With CONFLICT_REPLACE, a row that clashes on a
	 * unique or primary key is removed and this one is written in its place. Returns the new row
	 * id, or -1 when the object or its cleUsager is missing or the insert fails.
	 */
	public long insertOrReplace(@NonNull ClassConstanteValeur constanteValeur){
		if(constanteValeur == null)
			return -1;
		String cleUsager = constanteValeur.getCleUsager();
		if(TextUtils.isEmpty(cleUsager))
			return -1;

		// Initialisation des paramètres à enregistrer
		ContentValues values = new ContentValues();
		values.put("idValeur", constanteValeur.getIdValeur());
		values.put("idConstante", constanteValeur.getIdConstante());
		// The three text fields are encrypted with cleUsager as the key, and cleUsager itself is
		// stored in clear below because cursorToConstanteValeur needs it to decrypt.
		values.put("valeur", StringUtility.aesEncryptData(cleUsager, constanteValeur.getValeur()));
		values.put("valeur2", StringUtility.aesEncryptData(cleUsager, constanteValeur.getIntegerValeur2()));
		values.put("dateCreation", constanteValeur.getDateCreation());
		values.put("commentaire", StringUtility.aesEncryptData(cleUsager, constanteValeur.getCommentaire()));
		values.put("auteur", constanteValeur.getAuteur());
		values.put("cleUsager", constanteValeur.getCleUsager());
		values.put("dateReception", constanteValeur.getDateReception());
		// With no server user id on the object, the id is taken from the usager row that has the
		// same cleUsager, read through a separately opened ClassUsagerDataSource.
		if(constanteValeur.getIdUsagerServeur() <=0) {
			ClassUsagerDataSource uds = new ClassUsagerDataSource();
			uds.open();
			ClassUsager u = uds.getUsagerByCleUsager(cleUsager);
			uds.close();
			values.put("idUsagerServeur", u.getIdUsagerServeur());
		}
		else
			values.put("idUsagerServeur", constanteValeur.getIdUsagerServeur());

		return database.insertWithOnConflict("constante_valeur", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Add a new 'Constantevalue' in the database
	 * 
	 * */
	public long insert(@NonNull ClassConstanteValeur constanteValeur) {
		if(constanteValeur == null)
			return -1;
		// Unlike insertOrReplace, there is no usager lookup here: a null or non-positive
		// idUsagerServeur makes the method return -1 before anything is written.
		Long idUsagerServeur = constanteValeur.getIdUsagerServeur();
		if(idUsagerServeur  == null || idUsagerServeur <=0)
			return -1;

		String cleUsager = constanteValeur.getCleUsager();
		if(TextUtils.isEmpty(cleUsager))
			return -1;

		// Initialisation des paramètres à enregistrer
		ContentValues values = new ContentValues();
		// A NULL idValeur places the new row in the upload set that getConstantesValuesToSend
		// selects.
		values.putNull("idValeur");
		values.put("idConstante", constanteValeur.getIdConstante());
		values.put("valeur", StringUtility.aesEncryptData(cleUsager, constanteValeur.getValeur()));
		values.put("valeur2", StringUtility.aesEncryptData(cleUsager, constanteValeur.getIntegerValeur2()));
		values.put("dateCreation", constanteValeur.getDateCreation());
		values.put("commentaire", StringUtility.aesEncryptData(cleUsager, constanteValeur.getCommentaire()));
		values.put("auteur", constanteValeur.getAuteur());
		values.put("cleUsager", constanteValeur.getCleUsager());
		values.put("dateReception", constanteValeur.getDateReception());
		values.put("idUsagerServeur", constanteValeur.getIdUsagerServeur());

		// nbSend is not written, so it takes the table's column default. Returns the new row id or
		// -1 on failure.
		return database.insert("constante_valeur", null, values);
	}


	/**
	 * Update 'idValeur' attribut from 'constanteValeur'
	 * 
	 * */
	public boolean updateIdValeur(@NonNull ClassConstanteValeur vConstanteValue) {
		// The guard checks only the object's fields; the row is then matched by getId() alone. The
		// method returns true only when exactly one row was changed, so an unknown id gives false.
		if (TextUtils.isEmpty(vConstanteValue.getCleUsager()) || vConstanteValue.getIdConstante()<=0 || vConstanteValue.getIdUsagerServeur() <=0)
			return false;

		String whereClause = "id = ?";
		String[] whereArgs = new String[]{String.valueOf(vConstanteValue.getId())};

		ContentValues values = new ContentValues();
		values.put("idValeur", vConstanteValue.getIdValeur());

		return (database.update("constante_valeur", values, whereClause, whereArgs) ==1);
	}


	/**
	 * Return the 'constanteValeur' attributes from Id
	 * 
	 * */
	public ClassConstanteValeur getConstanteValeurFromId(long id) {
		// Stays null when no row has this id.
		ClassConstanteValeur constanteValeur = null;

		Cursor cursor = database.query("constante_valeur", Table_ConstanteValeur.ALL_COLUMNS, "id = ? ", 
				new String[] { Long.toString(id) }, null, null, null);
		// On an empty result, moveToFirst leaves the cursor after the last row, so the isAfterLast
		// check covers "not found".
		cursor.moveToFirst();
		if (!cursor.isAfterLast()) {
			constanteValeur = this.cursorToConstanteValeur(cursor);
		}
		cursor.close();
		return constanteValeur;

	}

	/**
	 * Return the value set of a 'constante' from a 'constante' id
	 * 
	 * */
	public List<ClassConstanteValeur> getConstanteValeurFromIdConstanteForUsager(long vIdConstante, Long idUsagerServeur) {
		// Returns an empty list when idUsagerServeur is null or not positive; otherwise it returns
		// all matching rows, oldest dateCreation first.
		List<ClassConstanteValeur> lResult = new ArrayList<>();

		if (idUsagerServeur  != null && idUsagerServeur  > 0) {

			String vSelection = "idConstante = ? AND idUsagerServeur = ? ";
			String vSortOrder = "dateCreation";
			String selectionArgs[] = new String[] { Long.toString(vIdConstante), idUsagerServeur.toString() };

			Cursor cursor = database.query("constante_valeur", Table_ConstanteValeur.ALL_COLUMNS, vSelection, selectionArgs, null, null, vSortOrder);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ClassConstanteValeur constanteValeur = cursorToConstanteValeur(cursor);
				lResult.add(constanteValeur);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();

		}

		return lResult;

	}

	public List<ClassConstanteValeur> getConstanteValeurFromIdConstanteForUsagerWithFilter(long vIdConstante, Long idUsagerServeur, long vStartTimestamp, int vLimit) {
		List<ClassConstanteValeur> lResult = new ArrayList<>();

		if (idUsagerServeur  != null && idUsagerServeur  > 0) {

			// The start value is multiplied by 1000 before the comparison, for example 1500
			// becomes "dateCreation > 1500000". Because it is a long, it is concatenated into the
			// SQL text rather than bound as an argument.
			String vSelection = "idConstante = ? AND idUsagerServeur = ? AND dateCreation > " + (vStartTimestamp*1000);
			// A vLimit of 0 or less gives a null limit, meaning no LIMIT clause; otherwise the
			// newest vLimit rows after the start are returned, newest first.
			String limit = vLimit>0 ? Integer.toString(vLimit) : null;
			String vSortOrder = "dateCreation DESC";
			String selectionArgs[] = new String[] { Long.toString(vIdConstante), idUsagerServeur.toString() };

			Cursor cursor = database.query("constante_valeur", Table_ConstanteValeur.ALL_COLUMNS, vSelection, selectionArgs, null, null, vSortOrder, limit);

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ClassConstanteValeur constanteValeur = cursorToConstanteValeur(cursor);
				lResult.add(constanteValeur);
				cursor.moveToNext();
			}
			// Make sure to close the cursor
			cursor.close();

		}

		return lResult;

	}

	/**
	 * Return list of 'constanteValue' to upload
	 * <br><br> Return the 'constanteValue' which idValeur is null and sent fewer than 10 times
	 * 
	 * */
	@NonNull
	public List<ClassConstanteValeur> getConstantesValuesToSend() {  
		List<ClassConstanteValeur> lResult = new ArrayList<>();
		// Selects the upload set in no particular order: no idValeur yet and fewer than 10 send
		// attempts. A row whose nbSend reaches 10 is no longer returned until the counters are
		// reset.
		Cursor cursor = database.query("constante_valeur", Table_ConstanteValeur.ALL_COLUMNS, "idValeur IS NULL AND nbSend < 10", null, null, null, null);


		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ClassConstanteValeur ConstanteValue = cursorToConstanteValeur(cursor);
			lResult.add(ConstanteValue);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();
		return lResult;
	}
	/**
	 * Return the number of 'constanteValue' to upload
	 * <br><br> Count the 'constanteValue' which idValeur is null and sent fewer than 10 times
	 *
	 * */
	public long countConstantesValuesToSend(){
		String table = "constante_valeur";
		String selection = "idValeur IS NULL AND nbSend < 10";
		// Uses the same condition as getConstantesValuesToSend, so at the same moment the count
		// equals that list's size.
		long count = DatabaseUtils.queryNumEntries(database, table, selection, null);
		return count;
	}

	public int resetUploadRetryForAllConstanteValeur() {
		String table = "constante_valeur";
		ContentValues values = new ContentValues();
		values.put("nbSend", 0);

		// With no where clause, every row's nbSend goes back to 0, including rows that already
		// have an idValeur, so rows that had hit the 10-attempt cap re-enter the upload set.
		// Returns the number of rows updated.
		return database.update(table, values, null, null);
	}

	public boolean deleteAll() {
		int doneDelete = 0;
		doneDelete = this.database.delete("constante_valeur", null, null);
		// Returns false when the table was already empty.
		return (doneDelete > 0);
	}

	/**
	 * Convert cursor to ClassConstanteValeur object
	 * 
	 * */
	private ClassConstanteValeur cursorToConstanteValeur(Cursor cursor) {
		// Each column is read only when the cursor has it, since getColumnIndex gives -1
		// otherwise. Narrower projections therefore still work, and the fields they lack keep the
		// object's defaults.
		ClassConstanteValeur constanteValeur = new ClassConstanteValeur();
		int idIndex = cursor.getColumnIndex("id"); 
		int idValeurIndex = cursor.getColumnIndex("idValeur");
		int idConstanteIndex = cursor.getColumnIndex("idConstante");
		int valeurIndex = cursor.getColumnIndex("valeur");
		int valeur2Index = cursor.getColumnIndex("valeur2");
		int dateCreationIndex = cursor.getColumnIndex("dateCreation");
		int commentaireIndex = cursor.getColumnIndex("commentaire");
		int auteurIndex = cursor.getColumnIndex("auteur");
		int cleIndex = cursor.getColumnIndex("cleUsager");
		int dateReceptionIndex = cursor.getColumnIndex("dateReception");
		int sendNbIndex = cursor.getColumnIndex("nbSend");
		int usagerIdIndex = cursor.getColumnIndex("idUsagerServeur");


		if(idIndex >= 0)
			constanteValeur.setId( cursor.getLong(idIndex));

		// A NULL idValeur, which marks a row in the upload set, leaves the object's default
		// idValeur untouched instead of reading it as 0.
		if(idValeurIndex >=0 && !cursor.isNull(idValeurIndex))
			constanteValeur.setIdValeur(cursor.getLong(idValeurIndex));

		if(idConstanteIndex >= 0)
			constanteValeur.setIdConstante(cursor.getLong(idConstanteIndex));

		// The key is read before the encrypted columns because it decrypts them; without a
		// cleUsager column, null is passed as the key.
		String cle = null;
		if(cleIndex >= 0) {
			cle = cursor.getString(cleIndex);
			constanteValeur.setCleUsager(cle);
		}

		if(valeurIndex >= 0)
			constanteValeur.setValeur(StringUtility.aesDecryptData(cle, cursor.getString(valeurIndex)));

		if(valeur2Index >= 0)
			constanteValeur.setValeur2(StringUtility.aesDecryptData(cle, cursor.getString(valeur2Index)));

		if(dateCreationIndex >= 0 && !cursor.isNull(dateCreationIndex))
			constanteValeur.setDateCreation(cursor.getLong(dateCreationIndex));

		if(commentaireIndex >= 0)
			constanteValeur.setCommentaire(StringUtility.aesDecryptData(cle, cursor.getString(commentaireIndex)));

		if(auteurIndex >= 0)
			constanteValeur.setAuteur(cursor.getString(auteurIndex));

		if(dateReceptionIndex >= 0 && !cursor.isNull(dateReceptionIndex))
			constanteValeur.setDateReception(cursor.getLong(dateReceptionIndex));

		if(sendNbIndex >= 0)
			constanteValeur.setNbSend(cursor.getInt(sendNbIndex));

		if(usagerIdIndex >= 0)
			constanteValeur.setIdUsagerServeur(cursor.getLong(usagerIdIndex));

		return constanteValeur;

	}

	/**
	 * Writes the object's count plus one rather than incrementing in SQL, so the object must hold
	 * the row's current nbSend; its own nbSend is not changed. For example, 9 is stored as 10 and
	 * the row leaves the upload set.
	 */
	public boolean increaseSendNb(@NonNull ClassConstanteValeur vConstanteValue) {
		if (TextUtils.isEmpty(vConstanteValue.getCleUsager()) || vConstanteValue.getIdConstante()<=0)
			return false;

		String whereClause = "id = ?";
		String[] whereArgs = new String[]{String.valueOf(vConstanteValue.getId())};

		ContentValues values = new ContentValues();
		values.put("nbSend", vConstanteValue.getNbSend()+1);

		return (database.update("constante_valeur", values, whereClause, whereArgs) ==1);
	}

	/**
	 * Delete the 'constanteValeur' whose user no longer exists
	 * 
	 * */
	public int purgeConstanteValeur(){
		// The LEFT JOIN keeps every constante_valeur row, and u.CleUsager is NULL exactly when no
		// usager has the same key. This includes rows whose cleUsager is NULL, because NULL never
		// equals anything.
		final String subQuery = " SELECT cv.id FROM constante_valeur cv " +
		" LEFT JOIN usager u ON cv.cleUsager = u.CleUsager" +
		" WHERE u.CleUsager IS NULL ";

		final String where = "id IN ("+subQuery+")";

		// Returns how many orphaned rows were removed.
		return this.database.delete("constante_valeur", where, null);
	}

	/**
	 * Delete 'ConstanteValue' in database
	 * 
	 * */
	public void delete(@NonNull ClassConstanteValeur vConstanteValue) {
		// Returns silently when the guard fails; otherwise the row is deleted by getId() alone.
		if (TextUtils.isEmpty(vConstanteValue.getCleUsager()) || vConstanteValue.getIdConstante()<=0 || vConstanteValue.getIdUsagerServeur() <=0)
			return;

		String whereClause = "id = ?";
		String[] whereArgs = new String[]{String.valueOf(vConstanteValue.getId())};
		this.database.delete("constante_valeur", whereClause, whereArgs);
		Log.v("etchetag" , LOG_TAG  + " /delete constante valuer " + vConstanteValue.getId());

	}

}
