/*
 * Stores ClassIntervExtUsager records in the intervExtUsager SQLite table and reads them back.
 * open must be called before any query or write, because it is the only place that sets the
 * database handle, which comes from the shared DatabaseManager. close hands the connection back to
 * that manager. Rows are mapped to objects by cursorToIntervExtUsager. insert and update write the
 * same set of columns. Notification and inactive flags are filtered per server user.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class ClassIntervExtUsagerDataSource {

	// Database fields
	private SQLiteDatabase database;

	public ClassIntervExtUsagerDataSource() {
	}

	public void open() throws SQLException {
		database = DatabaseManager.getInstance().openDatabase();
	}

	public void close() {
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Only active rows (estInactif = 0) match. With no ordering given, if several rows share the
	 * key the one returned is whichever the cursor yields first. Returns null when none match.
	 */
	public ClassIntervExtUsager getIntervenantExterneFromCle(long cleIntervExt) {
		ClassIntervExtUsager intervExtUsager = null;

		String whereClause = "cleIntervExterne = ? and estInactif = 0";
		String[] whereArgs = new String[] {
				String.valueOf(cleIntervExt)
		};

		Cursor cursor = database.query("intervExtUsager",
				Table_IntervExtUsager.ALL_COLUMNS, whereClause, whereArgs, null, null, null);

		if (cursor.moveToFirst()) {
			intervExtUsager = cursorToIntervExtUsager(cursor);
		}

		cursor.close();
		return intervExtUsager;
	}

	/**
	 * Returns -1 without touching the database for a null record or a key of 0. Otherwise it
	 * returns SQLiteDatabase.insert's result, the new row id or -1 on failure. The object's id
	 * field is not written.
	 */
	public long insert(ClassIntervExtUsager intervExtUsager) {
		if (null == intervExtUsager || intervExtUsager.getCleIntervExterne() == 0) {
			return -1;
		}

		ContentValues values = new ContentValues();
		values.put("nom",						intervExtUsager.getNom());
		values.put("prenom",						intervExtUsager.getPrenom());
		values.put("cleUsager",							intervExtUsager.getCleUsager());
		values.put("cleIntervExterne",							intervExtUsager.getCleIntervExterne());
		values.put("adresse1",							intervExtUsager.getAdresse1());
		values.put("adresse2",							intervExtUsager.getAdresse2());
		values.put("codePostal",							intervExtUsager.getCodePostal());
		values.put("civilite",							intervExtUsager.getCivilite());
		values.put("fax",							intervExtUsager.getFax());
		values.put("profession",							intervExtUsager.getProfession());
		values.put("mail",							intervExtUsager.getMail());
		values.put("estInactif",		intervExtUsager.isEstInactif());
		values.put("ville",							intervExtUsager.getVille());
		values.put("telDomicile",							intervExtUsager.getTelDomicile());
		values.put("telPortable",							intervExtUsager.getTelPortable());
		values.put("telTravail",							intervExtUsager.getTelTravail());
		values.put("showNotif",							intervExtUsager.isShowNotif());
		// A null server id is stored as NULL; cursorToIntervExtUsager checks for NULL, so it reads
		// back as null rather than 0.
		values.put("idUsagerServeur",							intervExtUsager.getIdUsagerServeur());

		return database.insert("intervExtUsager", null, values);

	}

	/**
	 * The id < 0 guard matches the constructor's default of -1, so an unsaved object returns -1.
	 * Otherwise the result is the number of rows changed, which is 0 when no row has that id.
	 */
	public int update(ClassIntervExtUsager intervExtUsager) {
		if (null == intervExtUsager || intervExtUsager.getId() < 0) {
			return -1;
		}

		String whereClause = "id = ? ";
		String[] whereArgs = new String[] {
				String.valueOf(intervExtUsager.getId())
		};

		ContentValues values = new ContentValues();
		values.put("nom",						intervExtUsager.getNom());
		values.put("prenom",						intervExtUsager.getPrenom());
		values.put("cleUsager",							intervExtUsager.getCleUsager());
		values.put("cleIntervExterne",							intervExtUsager.getCleIntervExterne());
		values.put("adresse1",							intervExtUsager.getAdresse1());
		values.put("adresse2",							intervExtUsager.getAdresse2());
		values.put("codePostal",							intervExtUsager.getCodePostal());
		values.put("civilite",							intervExtUsager.getCivilite());
		values.put("fax",							intervExtUsager.getFax());
		values.put("profession",							intervExtUsager.getProfession());
		values.put("mail",							intervExtUsager.getMail());
		values.put("estInactif",		intervExtUsager.isEstInactif());
		values.put("ville",							intervExtUsager.getVille());
		values.put("telDomicile",							intervExtUsager.getTelDomicile());
		values.put("telPortable",							intervExtUsager.getTelPortable());
		values.put("telTravail",							intervExtUsager.getTelTravail());
		values.put("showNotif",							intervExtUsager.isShowNotif());
		values.put("idUsagerServeur",							intervExtUsager.getIdUsagerServeur());

		return database.update("intervExtUsager", values, whereClause, whereArgs);

	}

	/**
	 * The deleted-row count from delete is discarded, so this reports true whether or not any row
	 * existed.
	 */
	public boolean deleteAll() {
		database.delete("intervExtUsager", null, null);
		return true;
	}

	/**
	 * Null or non-positive ids return an empty list without querying. Results exclude inactive
	 * rows and are sorted case-insensitively by last name, then first name, so "dupont" comes
	 * before "Martin".
	 */
	public List<ClassIntervExtUsager> getAllIntervenantExterneForUsager(Long idUsagerServeur) {
		List<ClassIntervExtUsager> intervExtUagers = new ArrayList<>();
		if (idUsagerServeur == null || idUsagerServeur <= 0)
			return intervExtUagers;

		Cursor cursor = database.query("intervExtUsager",
				Table_IntervExtUsager.ALL_COLUMNS, "estInactif !='1' and idUsagerServeur= ? ",new String[]{idUsagerServeur.toString()}, null, null, " upper(nom),upper(prenom)");

		// On an empty cursor, moveToFirst leaves isAfterLast true, so the loop body never runs and
		// the list stays empty.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ClassIntervExtUsager intervExtUsager = cursorToIntervExtUsager(cursor);
			intervExtUagers.add(intervExtUsager);
			cursor.moveToNext();
		}
		// assurez-vous de la fermeture du curseur
		cursor.close();
		return intervExtUagers;
	}

	/**
	 * Each column is read only when getColumnIndex finds it (index ≥ 0), so a narrower projection
	 * leaves those fields at their defaults. originalTro is neither written nor read here, so
	 * loaded records report UNKNOWN.
	 */
	private ClassIntervExtUsager cursorToIntervExtUsager(Cursor cursor) {

		ClassIntervExtUsager intervExtUsager = new ClassIntervExtUsager();

		int idxId = cursor.getColumnIndex("id");
		int idxCleIntervExt = cursor.getColumnIndex("cleIntervExterne");
		int idxCleUsager = cursor.getColumnIndex("cleUsager");
		int idxNom = cursor.getColumnIndex("nom");
		int idxPrenom = cursor.getColumnIndex("prenom");
		int idxAdresse1 = cursor.getColumnIndex("adresse1");
		int idxAdresse2 = cursor.getColumnIndex("adresse2");
		int idxCodePostal = cursor.getColumnIndex("codePostal");
		int idxCivilite = cursor.getColumnIndex("civilite");
		int idxProfession = cursor.getColumnIndex("profession");
		int idxEstInactif = cursor.getColumnIndex("estInactif");
		int idxMail = cursor.getColumnIndex("mail");
		int idxFax = cursor.getColumnIndex("fax");
		int idxTelDomicile = cursor.getColumnIndex("telDomicile");
		int idxTelPortable = cursor.getColumnIndex("telPortable");
		int idxTelTravaile = cursor.getColumnIndex("telTravail");
		int idxVille = cursor.getColumnIndex("ville");
		int idxShowNotif = cursor.getColumnIndex("showNotif");
		int idxIdUser = cursor.getColumnIndex("idUsagerServeur");

		if (idxId >= 0)
			intervExtUsager.setId(cursor.getLong(idxId));

		if (idxCleIntervExt >= 0)
			intervExtUsager.setCleIntervExterne(cursor.getLong(idxCleIntervExt));

		if (idxCleUsager >= 0)
			intervExtUsager.setCleUsager(cursor.getString(idxCleUsager));

		if (idxNom >= 0)
			intervExtUsager.setNom(cursor.getString(idxNom));

		if (idxPrenom >= 0)
			intervExtUsager.setPrenom(cursor.getString(idxPrenom));

		if (idxAdresse1 >= 0)
			intervExtUsager.setAdresse1(cursor.getString(idxAdresse1));

		if (idxAdresse2 >= 0)
			intervExtUsager.setAdresse2(cursor.getString(idxAdresse2));

		if (idxCodePostal >= 0)
			intervExtUsager.setCodePostal(cursor.getString(idxCodePostal));

		if (idxCivilite >= 0)
			intervExtUsager.setCivilite(cursor.getString(idxCivilite));

		if (idxProfession >= 0)
			intervExtUsager.setProfession(cursor.getString(idxProfession));

		// Only the stored value 1 counts as inactive, the same rule as in getFromJson.
		if (idxEstInactif >= 0)
			intervExtUsager.setEstInactif(cursor.getInt(idxEstInactif) == 1);

		if (idxFax >= 0)
			intervExtUsager.setFax(cursor.getString(idxFax));

		if (idxMail >= 0)
			intervExtUsager.setMail(cursor.getString(idxMail));

		if (idxTelDomicile >= 0)
			intervExtUsager.setTelDomicile(cursor.getString(idxTelDomicile));

		if (idxTelPortable >= 0)
			intervExtUsager.setTelPortable(cursor.getString(idxTelPortable));

		if (idxTelTravaile >= 0)
			intervExtUsager.setTelTravail(cursor.getString(idxTelTravaile));

		if (idxVille >= 0)
			intervExtUsager.setVille(cursor.getString(idxVille));

		if (idxShowNotif >= 0)
			intervExtUsager.setShowNotif(cursor.getInt(idxShowNotif) == 1);

		// Cursor.getLong returns 0 for NULL, so the isNull check keeps the field null instead of
		// turning it into a server id of 0.
		if (idxIdUser >= 0 && !cursor.isNull(idxIdUser))
			intervExtUsager.setIdUsagerServeur(cursor.getLong(idxIdUser));


		return intervExtUsager;
	}

	/**
	 * Removes every inactive row and returns how many were deleted.
	 */
	public int purgeIntervExt() {
		String where = "estInactif = 1";
		return database.delete("intervExtUsager", where, null);
	}

	/**
	 * True when at least one active row for this server user still has showNotif = 1. Invalid ids
	 * give false without a query.
	 */
	public boolean hasShowNotifForUsager(Long idUsagerServeur) {
		if (idUsagerServeur == null || idUsagerServeur <= 0)
			return false;

		String whereClause = "idUsagerServeur = ? and estInactif = 0 and showNotif = 1 ";
		String[] whereArgs = new String[] {
				idUsagerServeur.toString()
		};

		long count = DatabaseUtils.queryNumEntries(database, "intervExtUsager",
				whereClause,
				whereArgs);
		return count > 0;
	}

	/**
	 * Clears showNotif on every row of the user, inactive rows included, while
	 * hasShowNotifForUsager looks only at active rows.
	 */
	public void resetNotifForUsager(Long idUsagerServeur) {
		if (idUsagerServeur == null || idUsagerServeur <= 0)
			return;

		String whereClause = "idUsagerServeur = ?";
		String[] whereArgs = new String[] {
				idUsagerServeur.toString()
		};
		ContentValues cv = new ContentValues();
		cv.put("showNotif", 0);
		database.update("intervExtUsager", cv, whereClause,
				whereArgs);
	}

}
