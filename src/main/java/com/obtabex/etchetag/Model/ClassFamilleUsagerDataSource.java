/*
 * Reads and writes ClassFamilleUsager records in the SQLite table familleUsager. open must be
 * called first, since every query uses the database field it sets from the shared DatabaseManager,
 * and close releases it through the same manager. insert and update put the same nineteen fields
 * into ContentValues, and every row read goes through cursorToFamilleUsager. Booleans are stored
 * as integers, and when read back only 1 counts as true. The three read methods skip rows marked
 * estInactif, while purgeFamille deletes them.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ClassFamilleUsagerDataSource {

	/**
	 * Null until open runs; any query before that fails on a null database.
	 */
	private SQLiteDatabase database;

	public void open() throws SQLException {
		database = DatabaseManager.getInstance().openDatabase();
	}

	public void close() {
		DatabaseManager.getInstance().closeDatabase();
	}

	// Add new FamilleUsager to database and return new id
	public long insert(ClassFamilleUsager FamilleUsager) {

		// -1 matches what SQLiteDatabase.insert returns on error, so callers check one failure
		// value.
		if (FamilleUsager==null) return -1;
		// 0 is the default for a cleFamille that was never set, so such records are refused.
		if (FamilleUsager.getCleFamille()==0) return -1;

		ContentValues values = new ContentValues();
		values.put("nom"               , FamilleUsager.getNom());
		values.put("prenom"            , FamilleUsager.getPrenom());
		values.put("cleUsager"         , FamilleUsager.getCleUsager());
		values.put("cleFamille"        , FamilleUsager.getCleFamille());
		values.put("adresse1"          , FamilleUsager.getAdresse1());
		values.put("adresse2"          , FamilleUsager.getAdresse2());
		values.put("codePostal"        , FamilleUsager.getCodePostal());
		// A null date is stored as SQL NULL, and cursorToFamilleUsager checks isNull so the date
		// reads back as null rather than 0.
		values.put("dateDeces"         , FamilleUsager.getDateDeces());
		values.put("dateNaissance"     , FamilleUsager.getDateNaissance());
		values.put("lienUsager"        , FamilleUsager.getLienUsager());
		values.put("mail"              , FamilleUsager.getMail());
		// ContentValues stores a boolean as the integer 1 or 0, which matches the ==1 test used
		// when reading.
		values.put("estInactif"        , FamilleUsager.isEstInactif());
		values.put("ville"             , FamilleUsager.getVille());
		values.put("representantLegal" , FamilleUsager.isRepresentantLegal());
		values.put("telDomicile"       , FamilleUsager.getTelDomicile());
		values.put("telPortable"       , FamilleUsager.getTelPortable());
		values.put("telTravail"        , FamilleUsager.getTelTravail());
		values.put("showNotif"         , FamilleUsager.estNouveau());
		values.put("idUsagerServeur", FamilleUsager.getIdUsagerServeur());

		// The id column is not supplied, so the database chooses it. The return value is the new
		// row ID, or -1 on error, and the object's own id is left unchanged.
		return database.insert("familleUsager", null, values);
	}

	// Update an existing FamilleUsager
	public int update(ClassFamilleUsager FamilleUsager) {

		if (FamilleUsager==null) return -1;
		// Rejects the constructor's -1, so only records that came from the database or from JSON
		// can be updated.
		if (FamilleUsager.getId()<0) return -1;

		int id = -1;
		String where = "id = ? ";
		// The id is bound as an argument rather than concatenated into the where clause.
		String[] whereArg = {String.valueOf(FamilleUsager.getId())};

		ContentValues values = new ContentValues();
		values.put("nom"               , FamilleUsager.getNom());
		values.put("prenom"            , FamilleUsager.getPrenom());
		values.put("cleUsager"         , FamilleUsager.getCleUsager());
		values.put("cleFamille"        , FamilleUsager.getCleFamille());
		values.put("adresse1"          , FamilleUsager.getAdresse1());
		values.put("adresse2"          , FamilleUsager.getAdresse2());
		values.put("codePostal"        , FamilleUsager.getCodePostal());
		values.put("dateDeces"         , FamilleUsager.getDateDeces());
		values.put("dateNaissance"     , FamilleUsager.getDateNaissance());
		values.put("lienUsager"        , FamilleUsager.getLienUsager());
		values.put("mail"              , FamilleUsager.getMail());
		values.put("estInactif"        , FamilleUsager.isEstInactif());
		values.put("ville"             , FamilleUsager.getVille());
		values.put("representantLegal" , FamilleUsager.isRepresentantLegal());
		values.put("telDomicile"       , FamilleUsager.getTelDomicile());
		values.put("telPortable"       , FamilleUsager.getTelPortable());
		values.put("telTravail"        , FamilleUsager.getTelTravail());
		values.put("showNotif"         , FamilleUsager.estNouveau());
		values.put("idUsagerServeur", FamilleUsager.getIdUsagerServeur());

		// Despite the variable name, this is the number of rows changed; it is 0 when no row has
		// that id.
		id = database.update("familleUsager", values, where, whereArg);

		return id;
	}

	// Return FamilleUsager for a cle Famille
	public ClassFamilleUsager getFamilleUsagerFromCle(long cleFamille) {

		// Only active rows match. If several match, only the first row the cursor returns is used,
		// and null is returned when none match.
		String where = "cleFamille = ? and estInactif = 0";
		String[] whereArg = {String.valueOf(cleFamille)};

		Cursor cursor = database.query("familleUsager",
			Table_FamilleUsager.ALL_COLUMNS, where, whereArg, null, null, null);

		ClassFamilleUsager result = null;

		if (cursor.moveToFirst()) {
			result = cursorToFamilleUsager(cursor);
		}

		cursor.close();

		return result;
	}

	public List<ClassFamilleUsager> getAllFamilleForUsager(Long idUsagerServeur) {

		List<ClassFamilleUsager> allFamilleUsager = new ArrayList<>();

		// Returns an empty list, never null, for a missing or non-positive id.
		if (idUsagerServeur == null || idUsagerServeur <= 0)
			return allFamilleUsager;

		Cursor cursor = database.query("familleUsager",
			Table_FamilleUsager.ALL_COLUMNS,
			"estInactif !='1' and idUsagerServeur= ? ",
			new String[] {idUsagerServeur.toString()},
			null,
			null,
			" upper(nom),upper(prenom)");

		// On an empty result, isAfterLast is already true after moveToFirst, so the loop body
		// never runs.
		cursor.moveToFirst();

		while (!cursor.isAfterLast()) {
			ClassFamilleUsager fu = cursorToFamilleUsager(cursor);
			allFamilleUsager.add(fu);
			cursor.moveToNext();
		}
		// Make sure to close the cursor
		cursor.close();

		return allFamilleUsager;
	}

	public boolean deleteAll() {
		// Removes every row regardless of usager or status, and reports true unconditionally.
		database.delete("familleUsager", null, null);
		return true;
	}

	/**
	 * Each column is copied only when getColumnIndex finds it, so a projection without a column
	 * leaves that field at its constructor default (id -1, null strings, false flags).
	 */
	private ClassFamilleUsager cursorToFamilleUsager(Cursor cursor) {
		ClassFamilleUsager objFamilleUsager = new ClassFamilleUsager();

		int idX = cursor.getColumnIndex("id");
		int cleFamilleX = cursor.getColumnIndex("cleFamille");
		int cleUsagerX = cursor.getColumnIndex("cleUsager");
		int nomX = cursor.getColumnIndex("nom");
		int prenomX = cursor.getColumnIndex("prenom");
		int adresse1X = cursor.getColumnIndex("adresse1");
		int adresse2X = cursor.getColumnIndex("adresse2");
		int codePostal = cursor.getColumnIndex("codePostal");
		int dateDecesX = cursor.getColumnIndex("dateDeces");
		int dateNaissanceX = cursor.getColumnIndex("dateNaissance");
		int estInactifX = cursor.getColumnIndex("estInactif");
		int lienUsagerX = cursor.getColumnIndex("lienUsager");
		int mailX = cursor.getColumnIndex("mail");
		int representantLegalX = cursor.getColumnIndex("representantLegal");
		int telDomicileX = cursor.getColumnIndex("telDomicile");
		int telPortableX = cursor.getColumnIndex("telPortable");
		int telTravailleX = cursor.getColumnIndex("telTravail");
		int villeX = cursor.getColumnIndex("ville");
		int estNouveau = cursor.getColumnIndex("showNotif");
		int idUsagerServeur = cursor.getColumnIndex("idUsagerServeur");

		if (idX>=0)              objFamilleUsager.setId                 ( cursor.getLong   (idX)              );
		if (cleFamilleX>=0)      objFamilleUsager.setCleFamille         ( cursor.getLong   (cleFamilleX)      );
		if (cleUsagerX>=0)       objFamilleUsager.setCleUsager          ( cursor.getString (cleUsagerX   )    );
		if (nomX>=0)             objFamilleUsager.setNom                ( cursor.getString (nomX)             );
		if (prenomX>=0)          objFamilleUsager.setPrenom             ( cursor.getString (prenomX)          );
		if (adresse1X>=0)        objFamilleUsager.setAdresse1           ( cursor.getString (adresse1X)        );
		if (adresse2X>=0)        objFamilleUsager.setAdresse2           ( cursor.getString (adresse2X)        );
		if (codePostal >=0)      objFamilleUsager.setCodePostal         ( cursor.getString (codePostal )      );
		// The isNull checks keep absent dates null; getLong alone would turn NULL into 0.
		if (dateDecesX>=0       && !cursor.isNull(dateDecesX))       objFamilleUsager.setDateDeces       ( cursor.getLong(dateDecesX));
		if (dateNaissanceX>=0   && !cursor.isNull(dateNaissanceX))   objFamilleUsager.setDateNaissance   ( cursor.getLong(dateNaissanceX));
		if (estInactifX>=0)      objFamilleUsager.setEstInactif         ( cursor.getInt    (estInactifX   )==1 );
		if (lienUsagerX>=0)      objFamilleUsager.setLienUsager         ( cursor.getString (lienUsagerX  )    );
		if (mailX>=0)            objFamilleUsager.setMail               ( cursor.getString (mailX)            );
		if (representantLegalX>=0)objFamilleUsager.setRepresentantLegal  ( cursor.getInt   (representantLegalX)==1);
		if (telDomicileX>=0)     objFamilleUsager.setTelDomicile        ( cursor.getString (telDomicileX)     );
		if (telPortableX>=0)     objFamilleUsager.setTelPortable        ( cursor.getString (telPortableX)     );
		if (telTravailleX>=0)    objFamilleUsager.setTelTravail         ( cursor.getString (telTravailleX)    );
		if (villeX>=0)           objFamilleUsager.setVille              ( cursor.getString (villeX)           );
		if (estNouveau>=0)       objFamilleUsager.setShowNotif          ( cursor.getInt(estNouveau) == 1      );
		// Same NULL handling for the server usager id, which otherwise stays null.
		if (idUsagerServeur>=0   && !cursor.isNull(idUsagerServeur))  objFamilleUsager.setIdUsagerServeur    ( cursor.getLong(idUsagerServeur) );

		return objFamilleUsager;
	}


	/**
	 * Permanently removes inactive rows and returns how many were deleted.
	 */
	public int purgeFamille() {

		// Suppression des familles inactives
		int id = -1;

		String where = "estInactif = 1";

		id = database.delete("familleUsager", where, null);

		return id;
	}


	public boolean hasShowNotifiForUsager(Long idUsagerServeur) {
		if (idUsagerServeur == null || idUsagerServeur <= 0)
			return false;

		String where  = "idUsagerServeur = ? and estInactif = 0 and showNotif = 1 ";
		String[] args = new String[] {idUsagerServeur.toString()};

		// Counts matching active rows with a notification pending, without loading them.
		long count = DatabaseUtils.queryNumEntries(database, "familleUsager", where, args);

		return (count>0);
	}

	public void resetNotifForUsager(Long idUsagerServeur) {
		if (idUsagerServeur == null || idUsagerServeur <= 0)
			return;

		// No estInactif filter here, so inactive rows of this usager are also reset to 0.
		String where = "idUsagerServeur = ?";
		String[] whereArgs = new String[] {idUsagerServeur.toString()};

		ContentValues cv = new ContentValues();
		cv.put("showNotif", 0);

		database.update("familleUsager", cv, where, whereArgs);
	}

}
