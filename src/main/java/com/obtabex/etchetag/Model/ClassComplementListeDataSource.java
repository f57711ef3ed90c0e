package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the "complementListe" table. mDatabase must be supplied by open() or
 * setDatabase() before any query.
 */
public class ClassComplementListeDataSource {
	
	private static final String LOG_TAG = ClassComplementListeDataSource.class.getSimpleName();

	// objet database
	private SQLiteDatabase 					mDatabase;
	
	// Constructeur
	public ClassComplementListeDataSource() {
	}

	public void open() throws SQLiteException {
		mDatabase = DatabaseManager.getInstance().openDatabase();
	}
	
	/*
	 * Description : récupère une liste des options du complement
	 * 
	 * @param vComplementId le complement en question
	 * @return la complements liste
	 */
	public List<ClassComplementListe> getComplementListByComplementId(long vComplementId){
		
		List<ClassComplementListe> lResult = new ArrayList<ClassComplementListe>();
		// Options flagged as deleted are left out, and so are rows whose estSupprime is NULL,
		// since NULL = 0 is not true. With no ORDER BY, the option order is whatever SQLite
		// returns.
		String lSelection = "complementId = ?" +
				" AND estSupprime = 0 ";
		String[] lArgs = {String.valueOf(vComplementId)};
		
		Cursor lCursor = mDatabase.query( 	"complementListe",
                							Table_Complement_Liste.ALL_COLUMNS,
                							lSelection, 
                							lArgs, 
                							null, null, null);

		lCursor.moveToFirst();
		
		while (!lCursor.isAfterLast()) {
			ClassComplementListe lComplementList = cursorToComplementListe(lCursor);
			
			lResult.add(lComplementList);
			
			lCursor.moveToNext();			
		}

		lCursor.close();

		return lResult;
	}
	
	/*
	 * Description : ajoute un complément liste dans la base de donnée si l'id n'existe pas
	 *               remplace les informations de la complément liste avec l'id en argument sinon
	 * 
	 * @param vComplementListe avec tout les informations
	 * @return id du complement liste
	 */
	public long insertOrReplace(ClassComplementListe vComplementListe) {
		
		ContentValues lArgs = new ContentValues();
		
		lArgs.put("id", 				vComplementListe.getId());
		lArgs.put("libelle", 			vComplementListe.getLibelle());
		lArgs.put("estSupprime", 		vComplementListe.isEstSupprime());
		lArgs.put("complementId", 		vComplementListe.getComplementId());
		lArgs.put("codeActe", 			vComplementListe.getCodeActe());
		lArgs.put("clePrestat", 		vComplementListe.getClePrestat());

		// CONFLICT_REPLACE deletes the row with the same key and reinserts it, so columns not put
		// above return to their defaults.
		return mDatabase.insertWithOnConflict(	"complementListe", null, 
												lArgs, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	/*
	 * Description : ajoute un complément liste dans la base de donnée
	 * 
	 * @param vComplementListe avec tout les informations
	 * @return id du complement liste
	 */
	public long insert(ClassComplementListe vComplementListe) {
		
		ContentValues lArgs = new ContentValues();
		
		lArgs.put("id", vComplementListe.getId());
		lArgs.put("libelle", vComplementListe.getLibelle());
		lArgs.put("estSupprime", vComplementListe.isEstSupprime());
		lArgs.put("complementId", vComplementListe.getComplementId());
		lArgs.put("codeActe", vComplementListe.getCodeActe());
		lArgs.put("clePrestat", vComplementListe.getClePrestat());

		// An existing id makes this fail and return -1 instead of overwriting.
		return mDatabase.insert("complementListe", null,  lArgs);
	}
	
	/*
	 * Description : met à jour une complément liste dans la base de donnée
	 * 
	 * @param vComplementListe avec tout les informations
	 * @return le nombre de lignes modifiées
	 */
	public long updateComplementListe(ClassComplementListe vComplementListe) {
		
		ContentValues lArgs = new ContentValues();
		
		// L id n'est pas mis à jour car il est utilisé
		// dans la clause WHERE
		
		lArgs.put("libelle", vComplementListe.getLibelle());
		lArgs.put("estSupprime", vComplementListe.isEstSupprime());
		lArgs.put("complementId", vComplementListe.getComplementId());
		lArgs.put("estSupprime", vComplementListe.isEstSupprime());
		lArgs.put("codeActe", vComplementListe.getCodeActe());
		lArgs.put("clePrestat", vComplementListe.getClePrestat());

		// Returns 0 when no row has this id, and nothing is inserted in that case.
		return mDatabase.update("complementListe", lArgs, 
				"id = ? ", 
				new String[] {Long.toString(vComplementListe.getId())});
	}
	
	/*
	 * Description : récupère une complément liste depuis son id
	 * 
	 * @param vId de la complément liste dans la database 
	 * @return la complément liste
	 */		
	public ClassComplementListe getComplementListeById(long vId) {
		
		Cursor lCursor = mDatabase.query(
				"complementListe",
				Table_Complement_Liste.ALL_COLUMNS, 
				"id = " + vId + " AND " +
						"estSupprime = 0 ",  
				null, null, null, null);
		
		lCursor.moveToFirst();
		ClassComplementListe lComplement = null;
		// A deleted option gives null, exactly like a missing id.
		if (!lCursor.isAfterLast()) {
			lComplement = cursorToComplementListe(lCursor);
		}
		lCursor.close();

		return lComplement;
	
	}
	
	private ClassComplementListe cursorToComplementListe(Cursor vCursor) {
		
		ClassComplementListe lComplementListe = new ClassComplementListe();
		
		lComplementListe.setId(vCursor.getInt(vCursor.getColumnIndex("id")));
		lComplementListe.setLibelle(vCursor.getString(vCursor.getColumnIndex("libelle")));
		lComplementListe.setEstSupprime(vCursor.getInt(vCursor.getColumnIndex("estSupprime")));
		lComplementListe.setComplementId(vCursor.getInt(vCursor.getColumnIndex("complementId")));
		lComplementListe.setCodeActe(vCursor.getString(vCursor.getColumnIndex("codeActe")));
		lComplementListe.setClePrestat(vCursor.isNull(vCursor.getColumnIndex("clePrestat")) ? null : Long.valueOf(vCursor.getLong(vCursor.getColumnIndex("clePrestat"))));
		
		
		return lComplementListe;
	}

	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}

	/**
	 * Lets a caller share an already opened database. close() still releases a DatabaseManager
	 * handle however mDatabase was set.
	 */
	public void setDatabase(SQLiteDatabase vDatabase) {
		mDatabase = vDatabase;
	}

	public void close() {
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/*
	 * Description : supprime tous les complements liste dans la base de donnée
	 * 
	 * @return vrai si la complément liste est efffacée
	 */
	public boolean deleteAll() {

		// False also when there was nothing to delete.
		return mDatabase.delete("complementListe", null, null) > 0;
	}	
	
}
