/*
 * Reads and writes rows of the "salarie" SQLite table and maps them to and from ClassSalarie
 * objects. open() must run before any other method, because each one uses the handle it stores;
 * close() releases it through the shared DatabaseManager. update and insert write the same set of
 * columns, and every lookup and list query turns its rows into objects through cursorToSalarie.
 * The two list methods read Parameters to leave out inactive rows and the current user. Depending
 * on the sector option, they also limit rows to the current user's sector or to a custom sector
 * list fetched from ClassSecteurDataSource.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obtabex.etchetag.Utils.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class ClassSalarieDataSource {

	/**
	 * Null until open() is called, so any query or write before open() fails with a
	 * NullPointerException.
	 */
	private SQLiteDatabase database;

	/**
	 * Takes the handle from the DatabaseManager singleton; close() goes back through the same
	 * manager instead of closing this handle directly.
	 */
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
	 * Overwrites every column of the row with the same local id. Returns false without touching
	 * the database when salarie is null or its id is null or not positive; otherwise returns true
	 * only if at least one row changed.
	 */
	public boolean update(ClassSalarie salarie) {
		if (salarie != null && salarie.getId() != null && salarie.getId() > 0) {
			ContentValues args = new ContentValues();
			args.put("Civilite", salarie.getCivilite());
			args.put("CleSalarie", salarie.getCleSalarie());
			args.put("Nom", salarie.getNom());
			args.put("Prenom", salarie.getPrenom());
			args.put("Adresse1", salarie.getAdresse1());
			args.put("Adresse2", salarie.getAdresse2());
			args.put("Adresse3", salarie.getAdresse3());
			args.put("CodePostal", salarie.getCodePostal());
			args.put("Ville", salarie.getVille());
			args.put("TelDomicile", salarie.getTelDomicile());
			args.put("TelMobile", salarie.getTelMobile());
			args.put("TelMobilePro", salarie.getTelMobilePro());
			args.put("Longitude", salarie.getLongitude());
			args.put("Latitude", salarie.getLatitude());
			args.put("Inactif", salarie.getInactif());
			args.put("IdentityImage", salarie.getIdentityImage());
			args.put("IdentityImageHash", salarie.getIdentityImageHash());
			args.put("profession", salarie.getProfession());
            args.put("idArcadFiche", salarie.getIdArcadFiche());
            args.put("idDome", salarie.getIdDome());
            // A null server id is written as SQL NULL, so the column is cleared instead of keeping
            // its previous value.
            if (salarie.getIdSalarieServeur() != null)
                args.put("idSalarieServeur", salarie.getIdSalarieServeur());
            else
                args.putNull("idSalarieServeur");
            if (salarie.getIdSecteurServeur() != null)
                args.put("idSecteurServeur", salarie.getIdSecteurServeur());
            else
                args.putNull("idSecteurServeur");

            // The local id is bound as a string parameter, and the affected-row count is turned
            // into a boolean.
            return database.update("salarie", args, "id = ?", new String[]{String.valueOf(salarie.getId())}) > 0;
		}
		return false;
	}

	/**
	 * Writes the same columns as update but leaves out id, so SQLite assigns it; salarie must not
	 * be null. SQLiteDatabase.insert returns -1 on failure, so true means a row was created.
	 */
	public boolean insert(ClassSalarie salarie) {
		ContentValues args = new ContentValues();
		args.put("CleSalarie", salarie.getCleSalarie());
		args.put("Civilite", salarie.getCivilite());
		args.put("Nom", salarie.getNom());
		args.put("Prenom", salarie.getPrenom());
		args.put("Adresse1", salarie.getAdresse1());
		args.put("Adresse2", salarie.getAdresse2());
		args.put("Adresse3", salarie.getAdresse3());
		args.put("CodePostal", salarie.getCodePostal());
		args.put("Ville", salarie.getVille());
		args.put("TelDomicile", salarie.getTelDomicile());
		args.put("TelMobile", salarie.getTelMobile());
		args.put("TelMobilePro", salarie.getTelMobilePro());
		args.put("Longitude", salarie.getLongitude());
		args.put("Latitude", salarie.getLatitude());
		args.put("Inactif", salarie.getInactif());
		args.put("IdentityImage", salarie.getIdentityImage());
		args.put("IdentityImageHash", salarie.getIdentityImageHash());
		args.put("profession", salarie.getProfession());
        args.put("idArcadFiche", salarie.getIdArcadFiche());
        args.put("idDome", salarie.getIdDome());
        if (salarie.getIdSalarieServeur() != null)
            args.put("idSalarieServeur", salarie.getIdSalarieServeur());
        else
            args.putNull("idSalarieServeur");
        if (salarie.getIdSecteurServeur() != null)
            args.put("idSecteurServeur", salarie.getIdSecteurServeur());
        else
            args.putNull("idSecteurServeur");
		return database.insert("salarie", null, args) > 0;
	}

	/**
	 * Returns the first row whose CleSalarie equals the key, or null when the key is null or empty
	 * or no row matches.
	 */
	public ClassSalarie getSalarieByCle(String cleSalarie) {

		if (TextUtils.isEmpty(cleSalarie))
			return null;
		
		Cursor cursor = database.query("salarie", Table_Salarie.ALL_COLUMNS,
				"CleSalarie = ? ", new String[] { cleSalarie }, null, null,null);		

		// On an empty result moveToFirst fails and the cursor is after the last row, so salarie
		// stays null.
		cursor.moveToFirst();

		ClassSalarie salarie = null;

		if (!cursor.isAfterLast()) {
			salarie = cursorToSalarie(cursor);
		}
		
		cursor.close();
		
		return salarie;
	}

	/**
	 * Matches on idSalarieServeur, not on the local id column; a null or non-positive id returns
	 * null without running a query.
	 */
	public ClassSalarie getSalarie(Long id) {

		if (id == null || id <= 0)
			return null;

		Cursor cursor = database.query("salarie", Table_Salarie.ALL_COLUMNS,
				"idSalarieServeur = ? ", new String[] { String.valueOf(id) }, null, null, null);

		cursor.moveToFirst();

		ClassSalarie salarie = null;

		if (!cursor.isAfterLast()) {
			salarie = cursorToSalarie(cursor);
		}

		cursor.close();

		return salarie;
	}

	/**
	 * The list always starts with a placeholder entry named AGENCE that has an empty first name
	 * and a null key. Other employees are appended only when getActivationMessagerieIntercollegues
	 * is true, so otherwise the result holds just that one entry.
	 */
	public List<ClassSalarie> getAllSalarie() {
		List<ClassSalarie> salaries = new ArrayList<>();
		ClassSalarie agence = new ClassSalarie();
		agence.setNom("AGENCE");
		agence.setPrenom("");
		agence.setCleSalarie(null);
		salaries.add(agence);

		Parameters p = Parameters.getInstance();

		if (p.getActivationMessagerieIntercollegues()) {

			String search = "";
			String[] searchArgs = null;
			// With the current-salarie option, rows must share the current user's sector id, or
			// must have a NULL sector when the current user has none, in which case no argument is
			// bound. With the custom-list option, the sector id must be one of the listed ids,
			// with one placeholder per id.
			if (p.getSynchroSecteurSalarie() == Parameters.SECTEUR_OPTIONS_SECTEUR_SALARIE) {
				ClassSecteurDataSource secteurDS = new ClassSecteurDataSource();
				secteurDS.open();
				ClassSecteur secteur = secteurDS.getSecteurCurrentSalarie();
				secteurDS.close();
				search += " and idSecteurServeur" + (secteur == null ? " is null " : " = ? ");
				searchArgs = secteur == null ? null : new String[] { String.valueOf(secteur.getIdSecteurServeur()) };
			} else if (p.getSynchroSecteurSalarie() == Parameters.SECTEUR_OPTIONS_CUSTOM_LIST) {

				ClassSecteurDataSource secteurDS = new ClassSecteurDataSource();
				secteurDS.open();
				List<String> listIdsSecteurs = secteurDS.getAllIdSecteurSalarieCustomList();
				secteurDS.close();

				search += " and idSecteurServeur in " + StringUtility.sqlWhereInPlacerHolder(listIdsSecteurs.size());
				searchArgs = listIdsSecteurs.toArray(new String[0]);
			}

			// The current user's key is bound first, before the sector arguments
			String[] identifierArgs = new String[] { String.valueOf(p.getIdentifier()) };
			// searchArgs is still null when no sector option applies or the current user has no
			// sector, and then only the identifier is passed. For example, identifier 42 with
			// custom ids "3" and "7" gives the arguments "42", "3", "7".
			String[] queryArgs = searchArgs == null ? identifierArgs : StringUtility.concatenate(identifierArgs, searchArgs);

			// Inactif is compared as text with '1', and upper() makes the sort by last name and
			// then first name case-insensitive.
			Cursor cursor = database.query("salarie", Table_Salarie.ALL_COLUMNS, "Inactif !='1' and CleSalarie!= ? " + search, queryArgs, null, null, " upper(Nom),upper(Prenom)");

			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					salaries.add(cursorToSalarie(cursor));

					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		return salaries;
	}

	/**
	 * Applies the same sector and exclusion filters as getAllSalarie, but adds no AGENCE entry and
	 * does not check the messaging flag. It also adds a prefix match on Nom or Prenom: a search of
	 * "Du" becomes "Du%" and is bound to both LIKE placeholders.
	 */
	public List<ClassSalarie> getAllSalarieBySearch(String search) {

		List<ClassSalarie> salaries = new ArrayList<>();

		Parameters p = Parameters.getInstance();

		String searchCursor = "";
		String[] searchArgs = new String[0];

		if (p.getSynchroSecteurSalarie() == Parameters.SECTEUR_OPTIONS_SECTEUR_SALARIE) {
			ClassSecteurDataSource secteurDS = new ClassSecteurDataSource();
			secteurDS.open();
			ClassSecteur secteur = secteurDS.getSecteurCurrentSalarie();
			secteurDS.close();
			searchCursor += " and idSecteurServeur" + (secteur == null ? " is null " : " = ? ");
			searchArgs = secteur == null ? new String[0] : new String[] { String.valueOf(secteur.getIdSecteurServeur()) };
		} else if (p.getSynchroSecteurSalarie() == Parameters.SECTEUR_OPTIONS_CUSTOM_LIST) {

			ClassSecteurDataSource secteurDS = new ClassSecteurDataSource();
			secteurDS.open();
			List<String> listIdsSecteurs = secteurDS.getAllIdSecteurSalarieCustomList();
			secteurDS.close();

			searchCursor += " and idSecteurServeur in " + StringUtility.sqlWhereInPlacerHolder(listIdsSecteurs.size());
			searchArgs = listIdsSecteurs.toArray(new String[0]);

		}

		Cursor cursor = database.query("salarie", Table_Salarie.ALL_COLUMNS, "( Nom like ? or Prenom like ? ) and Inactif !='1' and CleSalarie!= ? " + searchCursor, StringUtility.concatenate(new String[] { search + "%", search + "%", String.valueOf(p.getIdentifier()) }, searchArgs), null, null, " upper(Nom),upper(Prenom)");

		// An empty cursor ends up after the last row, so the loop body never runs and an empty
		// list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ClassSalarie salarie = cursorToSalarie(cursor);
			salaries.add(salarie);
			cursor.moveToNext();
		}
		cursor.close();
		return salaries;

    }

	/**
	 * Removes every row of the table.
	 */
	public void deleteAll() {
		database.delete("salarie", null, null);
	}

	/**
	 * Builds a new object from the cursor's current row. Each field is set only when its column is
	 * in the cursor's projection, so a query with fewer columns leaves the other fields at their
	 * defaults.
	 */
	private ClassSalarie cursorToSalarie(Cursor cursor) {

		ClassSalarie salarie = new ClassSalarie();
		
		int idID = cursor.getColumnIndex("id");
		int idCleSalarie = cursor.getColumnIndex("CleSalarie");
		int idCivilite = cursor.getColumnIndex("Civilite");
		int idNom = cursor.getColumnIndex("Nom");
		int idPrenom = cursor.getColumnIndex("Prenom");
		int idAdresse1 = cursor.getColumnIndex("Adresse1");
		int idAdresse2 = cursor.getColumnIndex("Adresse2");
		int idAdresse3 = cursor.getColumnIndex("Adresse3");
		int idCodePostal = cursor.getColumnIndex("CodePostal");
		int idVille = cursor.getColumnIndex("Ville");
		int idTelDomicile = cursor.getColumnIndex("TelDomicile");
		int idTelMobile = cursor.getColumnIndex("TelMobile");
		int idTelMobilePro = cursor.getColumnIndex("TelMobilePro");
		int idLongitude = cursor.getColumnIndex("Longitude");
		int idLatitude = cursor.getColumnIndex("Latitude");
		int idInactif = cursor.getColumnIndex("Inactif");
		int idIdentityImage = cursor.getColumnIndex("IdentityImage");
		int idIdentityImageHash = cursor.getColumnIndex("IdentityImageHash");
		int idProfession = cursor.getColumnIndex("profession");
        int idIdSalarieServeur = cursor.getColumnIndex("idSalarieServeur");
        int idIdSecteurServeur = cursor.getColumnIndex("idSecteurServeur");

        int idArcadFiche = cursor.getColumnIndex("idArcadFiche");
        if(idArcadFiche >= 0)
            salarie.setIdArcadFiche(cursor.getString(idArcadFiche));

        int idDome = cursor.getColumnIndex("idDome");
        if(idDome >= 0)
            salarie.setIdDome(cursor.getInt(idDome));

		if (idID >= 0) salarie.setId(cursor.getLong(idID));
		if (idCleSalarie >= 0) salarie.setCleSalarie(cursor.getString(idCleSalarie));
		if (idCivilite >= 0) salarie.setCivilite(cursor.getString(idCivilite));
		if (idNom >= 0) salarie.setNom(cursor.getString(idNom));
		if (idPrenom >= 0) salarie.setPrenom(cursor.getString(idPrenom));
		if (idAdresse1 >= 0) salarie.setAdresse1(cursor.getString(idAdresse1));
		if (idAdresse2 >= 0) salarie.setAdresse2(cursor.getString(idAdresse2));
		if (idAdresse3 >= 0) salarie.setAdresse3(cursor.getString(idAdresse3));
		if (idCodePostal >= 0) salarie.setCodePostal(cursor.getString(idCodePostal));
		if (idVille >= 0) salarie.setVille(cursor.getString(idVille));
		if (idTelDomicile >= 0) salarie.setTelDomicile(cursor.getString(idTelDomicile));
		if (idTelMobile >= 0) salarie.setTelMobile(cursor.getString(idTelMobile));
		if (idTelMobilePro >= 0) salarie.setTelMobilePro(cursor.getString(idTelMobilePro));
		if (idLongitude >= 0) salarie.setLongitude(cursor.getFloat(idLongitude));
		if (idLatitude >= 0) salarie.setLatitude(cursor.getFloat(idLatitude));
		if (idInactif >= 0) salarie.setInactif(cursor.getInt(idInactif));
		if (idIdentityImage >= 0) salarie.setIdentityImage(cursor.getString(idIdentityImage));
		if (idIdentityImageHash >= 0) salarie.setIdentityImageHash(cursor.getString(idIdentityImageHash));
		if (idProfession >= 0) salarie.setProfession(cursor.getString(idProfession));

		// Server ids are skipped when the column is NULL, because getLong would otherwise return 0
		// for it.
		if (idIdSalarieServeur >= 0 && !cursor.isNull(idIdSalarieServeur)) salarie.setIdSalarieServeur(cursor.getLong(idIdSalarieServeur));
		if (idIdSecteurServeur >= 0 && !cursor.isNull(idIdSecteurServeur)) salarie.setIdSecteurServeur(cursor.getLong(idIdSecteurServeur));

		return salarie;
	}

	/**
	 * Deletes every row with this key; a null or empty key does nothing.
	 */
	public void deleteByCle(String cleSalarie) {
		
		if(TextUtils.isEmpty(cleSalarie))
			return ;
		
		database.delete("salarie", "CleSalarie = ? ", new String[] { cleSalarie });
	}

}
