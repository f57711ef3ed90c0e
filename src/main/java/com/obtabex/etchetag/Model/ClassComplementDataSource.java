package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obtabex.etchetag.Utils.DateUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Data access for the "complement" table. open() must run before any query, and each open() is
 * paired with a close() on the shared DatabaseManager.
 */
public class ClassComplementDataSource {
	
	private static final String LOG_TAG = ClassComplementDataSource.class.getSimpleName();

	// objet database
	private SQLiteDatabase 					mDatabase;
	
	// Constructeur
	public ClassComplementDataSource() {
	}
	
	public void open() throws SQLiteException {
		// mDatabase stays null until this runs, so every other method depends on open() being
		// called first.
		mDatabase = DatabaseManager.getInstance().openDatabase();
	}

	public void close() {
		// Releases the shared DatabaseManager handle rather than mDatabase directly, so it must
		// match exactly one earlier open().
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/*
	 * Description : ajoute un complément dans la base de donnée si l'id n'existe pas
	 *               remplace les informations de ce complément avec l'id en argument sinon
	 * 
	 * @param vComplement avec tout les informations
	 * @return l'id ajouté
	 */
	public long insertOrReplace(ClassComplement vComplement) {
		ContentValues lArgs = new ContentValues();
		lArgs.put("id", vComplement.getId());
		lArgs.put("type", vComplement.getType());
		lArgs.put("typePlanning", vComplement.getTypePlanning());
		lArgs.put("libelle", vComplement.getLibelle());
		lArgs.put("minVal", vComplement.getMinVal());
		lArgs.put("maxVal", vComplement.getMaxVal());
		lArgs.put("unite", vComplement.getUnite());
		lArgs.put("inTotal", vComplement.isInTotal());
		lArgs.put("estSupprime", vComplement.isEstSupprime());
		lArgs.put("codeActe", vComplement.getCodeActe());
		lArgs.put("optUsager", vComplement.isOptionUsager());
		lArgs.put("optSignature", vComplement.getOptionSignature());
		lArgs.put("subType", vComplement.getSubType());
		lArgs.put("dureeModif", vComplement.getDureeModif());
		lArgs.put("clePrestat", vComplement.getClePrestat());
		lArgs.put("interdireModifPrevi", vComplement.ismInterdireModifPrevi());
		// With CONFLICT_REPLACE, an existing row with the same key is deleted and a new one
		// inserted, so any column not put above falls back to its default. Returns the row id, or
		// -1 on failure.
		return mDatabase.insertWithOnConflict(	"complement", null, lArgs, 
												SQLiteDatabase.CONFLICT_REPLACE );
	}
	
	/*
	 * Description : ajoute un complément dans la base de donnée
	 * 
	 * @param vComplement avec tout les informations
	 * @return l'id ajouté
	 */	
	public long insert(ClassComplement vComplement) {
		ContentValues lArgs = new ContentValues();
		lArgs.put("id", vComplement.getId());
		lArgs.put("type", vComplement.getType());
		lArgs.put("typePlanning", vComplement.getTypePlanning());
		lArgs.put("libelle", vComplement.getLibelle());
		lArgs.put("minVal", vComplement.getMinVal());
		lArgs.put("maxVal", vComplement.getMaxVal());
		lArgs.put("unite", vComplement.getUnite());
		lArgs.put("inTotal", vComplement.isInTotal());
		lArgs.put("estSupprime", vComplement.isEstSupprime());
		lArgs.put("codeActe", vComplement.getCodeActe());
		lArgs.put("optUsager", vComplement.isOptionUsager());
		lArgs.put("optSignature", vComplement.getOptionSignature());
		lArgs.put("subType", vComplement.getSubType());
		lArgs.put("dureeModif", vComplement.getDureeModif());
		lArgs.put("clePrestat", vComplement.getClePrestat());
		lArgs.put("interdireModifPrevi", vComplement.ismInterdireModifPrevi());

		// Unlike insertOrReplace, an existing id makes this insert fail and return -1 instead of
		// overwriting the row.
		long lId = mDatabase.insert("complement", null, lArgs);
		
		return lId;
	}
	
	/*
	 * Description : met à jour un complément dans la base de donnée
	 * 
	 * @param vComplement avec tout les informations
	 * @return le nombre de lignes modifiées
	 */	
	public long updateComplement(ClassComplement vComplement) {
		ContentValues lArgs = new ContentValues();
		// ID dans le where uniquement
		lArgs.put("type", vComplement.getType());
		lArgs.put("typePlanning", vComplement.getTypePlanning());
		lArgs.put("libelle", vComplement.getLibelle());
		lArgs.put("minVal", vComplement.getMinVal());
		lArgs.put("maxVal", vComplement.getMaxVal());
		lArgs.put("unite", vComplement.getUnite());
		lArgs.put("inTotal", vComplement.isInTotal());
		lArgs.put("estSupprime", vComplement.isEstSupprime());
		lArgs.put("codeActe", vComplement.getCodeActe());
		lArgs.put("optUsager", vComplement.isOptionUsager());
		lArgs.put("optSignature", vComplement.getOptionSignature());
		lArgs.put("subType", vComplement.getSubType());
		lArgs.put("dureeModif", vComplement.getDureeModif());
		lArgs.put("clePrestat", vComplement.getClePrestat());
		lArgs.put("interdireModifPrevi", vComplement.ismInterdireModifPrevi());

		// Returns the number of rows changed. This is 0 when no row has this id, and nothing is
		// inserted in that case.
		return mDatabase.update("complement", lArgs, 
				"id = ? ", 
				new String[] {Long.toString(vComplement.getId())});
	}
	
	
	/*
	 * Description : récupère un complément depuis son id
	 * 
	 * @param vId de la complément dans la database 
	 * @return le complément
	 */		
	public ClassComplement getComplementById(long vId) {
		
		Cursor lCursor = mDatabase.query(
				"complement",
				Table_Complement.ALL_COLUMNS, 
				"id = " + vId,  
				null, null, null, null);
		
		lCursor.moveToFirst();
		ClassComplement lComplement = null;
		// Null when no row has this id. Rows flagged estSupprime are still returned here.
		if (!lCursor.isAfterLast()) {
			lComplement = cursorToComplement(lCursor);
		}
		lCursor.close();

		return lComplement;
	
	}
	
	public SQLiteDatabase getDatabase() {
		return mDatabase;
	}
	
	
	/*
	 * Description : supprime tous les compléments dans la base de donnée
	 * 
	 * @return vrai si la base est efffacée
	 */
	public boolean deleteAll() {

		// False also when the table was already empty, not only on failure.
		return mDatabase.delete("complement", null, null) > 0;
	}	
	
	/*
	 * Description : récupère les complément lié à un planning, filtré par type de planning
	 * 
	 * @param vTypePlanning type de planning courant
	 * @return une list de complément liés à ce planning
	 */	
	public List<ClassComplement> getAllComplementsByTypePlanning(int vTypePlanning) {
		List<ClassComplement> 	lResult 		= new ArrayList<ClassComplement>();
		// A NULL estSupprime is excluded here because NULL = 0 is not true. The IFNULL in
		// getAllComplementsByTypePlanningAndUsagerAuth treats it as 0 instead.
		Cursor lCursor = mDatabase.query(
									"complement",
									Table_Complement.ALL_COLUMNS,
									"typePlanning = " + vTypePlanning +
									" AND estSupprime = 0",
									null, null, null, "libelle ASC");
		lCursor.moveToFirst();
		
		while (!lCursor.isAfterLast()) {
			ClassComplement lComplement = cursorToComplement(lCursor);

			lResult.add(lComplement);
			lCursor.moveToNext();			
		}

		lCursor.close();
		
		return lResult;
	}
	
	/**
	 * NULL columns are skipped, so the object keeps the default field values from its constructor.
	 */
	private ClassComplement cursorToComplement(Cursor vCursor) {
		ClassComplement lComplement = new ClassComplement();

		int vColumn = vCursor.getColumnIndex("id");
		if (!vCursor.isNull(vColumn)) {
			lComplement.setId(vCursor.getLong(vColumn));
		}
		
		vColumn = vCursor.getColumnIndex("type");
		if (!vCursor.isNull(vColumn)) {
			lComplement.setType(vCursor.getInt(vColumn));
		}

		vColumn = vCursor.getColumnIndex("typePlanning");
		if (!vCursor.isNull(vColumn)) {
			lComplement.setTypePlanning(vCursor.getInt(vColumn));
		}

		vColumn = vCursor.getColumnIndex("libelle");
		if (!vCursor.isNull(vColumn)) {
			lComplement.setLibelle(vCursor.getString(vColumn));
		}

		vColumn = vCursor.getColumnIndex("minVal");
		if (!vCursor.isNull(vColumn)) {
			lComplement.setMinVal(vCursor.getInt(vColumn));
		}

		vColumn = vCursor.getColumnIndex("maxVal");
		if (!vCursor.isNull(vColumn)) {
			lComplement.setMaxVal(vCursor.getInt(vColumn));
		}

		vColumn = vCursor.getColumnIndex("unite");
		if (!vCursor.isNull(vColumn)) {
			lComplement.setUnite(vCursor.getString(vColumn));
		}

		vColumn = vCursor.getColumnIndex("inTotal");
		if (!vCursor.isNull(vColumn)) {
			lComplement.setInTotal(vCursor.getInt(vColumn));
		}

		vColumn = vCursor.getColumnIndex("estSupprime");
		if (!vCursor.isNull(vColumn)) {
			lComplement.setEstSupprime(vCursor.getInt(vColumn));
		}

		vColumn = vCursor.getColumnIndex("codeActe");
		if (!vCursor.isNull(vColumn)) {
			lComplement.setCodeActe(vCursor.getString(vColumn));
		}

		vColumn = vCursor.getColumnIndex("optUsager");
		if (!vCursor.isNull(vColumn)) {
			lComplement.setOptionUsager(vCursor.getInt(vColumn));
		}
		
		vColumn = vCursor.getColumnIndex("optSignature");
		if (!vCursor.isNull(vColumn)) {
			lComplement.setOptionSignature(vCursor.getInt(vColumn));
		}
		
		vColumn = vCursor.getColumnIndex("subType");
		if (!vCursor.isNull(vColumn)) {
			lComplement.setSubType(vCursor.getInt(vColumn));
		}
	
		vColumn = vCursor.getColumnIndex("dureeModif");
		if (!vCursor.isNull(vColumn)) {
			lComplement.setDureeModif(vCursor.getInt(vColumn));
		}
		
		vColumn = vCursor.getColumnIndex("clePrestat");
		if (!vCursor.isNull(vColumn)) {
			lComplement.setClePrestat(vCursor.getLong(vColumn));
		}
		
		vColumn = vCursor.getColumnIndex("interdireModifPrevi");
		if (!vCursor.isNull(vColumn)) {
			lComplement.setmInterdireModifPrevi(vCursor.getInt(vColumn));
		}
				
		return lComplement;
	}

	/*
	 * Description ; supprime les compléments marqués comme supprimés
	 * 
	 * @param vDayNb : le nombre de jour
	 */
	public void cleanComplements(int vDayNb) {
		Date lDate = new Date();
		long lTime = lDate.getTime();
		// The 24L and the other long literals keep the product in long arithmetic. For 7 days this
		// is 604 800 000 ms. In int, 25 days (2 160 000 000) would already overflow past 2 147 483
		// 647.
		long lInterval = vDayNb * 24L * 3600L * 1000L;
		lDate.setTime(lTime - lInterval);
		String lTimeString = DateUtility.getDateStringFromTimestamp(lDate.getTime());
		
		String lWhereClause = "estSupprime = 1 ";
		// The complement table has no date column to compare lTimeString with, so the clause has
		// no placeholder and no argument is bound: every complement marked deleted goes.

		mDatabase.delete("complement", lWhereClause, null);
	}
	
	/*
	 * Description : récupère les complément lié à un planning, filtré par type de planning
	 *               et par les autorisations Km et Temps de l'usager
	 * 
	 * @param vTypePlanning type de planning courant
	 * @param vUsager l'usager dont on vérifie les autorisations Km et Temps
	 * @return une list de complément liés à ce planning
	 */	
	public List<ClassComplement> getAllComplementsByTypePlanningAndUsagerAuth(int vTypePlanning, 
																					ClassUsager vUsager) {
		boolean					lAuthKm;
		boolean 				lAuthTemps;
		
		// A null usager counts as having neither the Km nor the Temps authorisation, so every
		// complement that depends on those is dropped.
		if (vUsager == null) {
			lAuthKm = false;
			lAuthTemps = false;
		} else {
			lAuthKm = (vUsager.isUsagerAuthKm() == 1) ? true 
							: false;
			lAuthTemps = (vUsager.isUsagerAuthTemps() == 1) ? true 
							: false;
		}
		// IFNULL makes a NULL estSupprime count as not deleted, both for the complement and for
		// its list options.
		List<ClassComplement> 	lResult 		= new ArrayList<ClassComplement>();
		// les compléments de type liste (3) ne sont gardés que s'ils ont au moins une option non supprimée
		Cursor lCursor = mDatabase.query(
									"complement",
									Table_Complement.ALL_COLUMNS,
									"typePlanning = " + vTypePlanning +
									" AND IFNULL(estSupprime,0) = 0" +
									" AND " +
									"(" +
									"type != 3" + 
									" OR EXISTS (" +
									" SELECT 1 FROM complementListe" + 
									" WHERE complementListe.complementId" + 
									" = complement.id" +
									" AND IFNULL(complementListe.estSupprime,0) = 0" +
									")" +
									")",
									null, null, null, "libelle ASC");
		lCursor.moveToFirst();
		
		while (!lCursor.isAfterLast()) {
			ClassComplement lComplement = cursorToComplement(lCursor);

			// gestion des autorisations
			// si le complément dépend des autorisations de l'usager
			if (lComplement.isOptionUsager()) {
				
				// si l'autorisation correspond au comlément et que cette authorisation n'est pas accordé, on ne l'ajout pas
				if (	(lComplement.getType() == ClassComplement.TYPE_KM && lAuthKm == false) ||
						(lComplement.getType() == ClassComplement.TYPE_DUREE && lAuthTemps == false) ||
						(lComplement.getType() == ClassComplement.TYPE_LISTE &&
								lComplement.getSubType() == ClassComplement.TYPE_KM && lAuthKm == false) ||
						(lComplement.getType() == ClassComplement.TYPE_LISTE &&
								lComplement.getSubType() == ClassComplement.TYPE_DUREE && lAuthTemps == false)
					) {
					
					// The cursor must move before continue, or the loop would read the same row
					// forever.
					lCursor.moveToNext();	
					continue;
				}
			}
			
			// Reached when the complement does not depend on usager options or its authorisation
			// is granted. Type 1 needs Km, type 2 needs Temps, and type 3 follows its subType in
			// the same way. Any other type is always kept.
			lResult.add(lComplement);
			lCursor.moveToNext();			
		}

		lCursor.close();
		
		return lResult;
	}	
	
}
