/*
 * Reads and writes help-nature rows in SQLite, keyed by an external cleNature, together with two
 * link tables: one ties natures to mission sheets and holds a per-link comment, the other records
 * which natures are done for a planning entry identified by clePlanningAppliExt. Every method
 * works on the shared database handle that open() obtains from DatabaseManager, so open() must
 * come first, and close() releases the handle through the same manager. insertOrUpdate, the attach
 * and clear link methods and doTacheForPlanning do the writing. Reads turn rows back into objects
 * with cursorToFicheMissionNatureAide. getAllTachesList sorts natures into planned and unplanned,
 * and precocherTaches uses that split to pre-check the planned ones.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.obtabex.etchetag.Utils.StringUtility;
import com.obtabex.etchetag.View.Tache.CheckableTacheItem;

import java.util.ArrayList;
import java.util.List;

public class ClassFicheMissionNatureAideDataSource {

	private static final String LOG_TAG = ClassFicheMissionDataSource.class.getSimpleName();

	/**
	 * Null until open() runs; every query and write below dereferences it directly.
	 */
	private SQLiteDatabase database;

	/**
	 * Chooses insert or update by looking up the key. A null, zero or negative cleNature is never
	 * found, so it goes to insert, which rejects negatives with -1 and stores null or 0 keys. On
	 * the update path the existing row's local id is returned only if at least one row changed,
	 * otherwise 0. Example: key 42 already stored, update changes 1 row, so the stored row's id is
	 * returned.
	 */
	public Long insertOrUpdate( ClassFicheMissionNatureAide natureAAjouter, boolean updateCommentaire ) {
		Long idRetour = 0l;
		ClassFicheMissionNatureAide natureExistante = getNatureAideByCle(natureAAjouter.getCleNature());
		if ( natureExistante == null ) {
			idRetour = insert(natureAAjouter, updateCommentaire);
		} else {
			int iNbModification = update(natureAAjouter, updateCommentaire);
			if ( iNbModification > 0 ) {
				idRetour = natureExistante.getId();
			}
		}
		return idRetour;
	}

	public long insert( ClassFicheMissionNatureAide natureAAjouter, final boolean updateCommentaire ) {
		long idNature = -1l;

		// Negative keys are refused. A null key is allowed and stored as NULL, and deleteAllNulls
		// removes such rows later.
		if ( ( natureAAjouter.getCleNature() != null ) && ( natureAAjouter.getCleNature() < 0 ) ) {
			return idNature;
		}
		ContentValues values = new ContentValues();
		if ( natureAAjouter.getCleNature() == null ) {
			values.putNull("cleNature");
		} else {
			values.put("cleNature", natureAAjouter.getCleNature());
		}
		if ( natureAAjouter.getActiviteIdServer() == null ) {
			values.putNull("idActiviteServer");
		} else {
			values.put("idActiviteServer", natureAAjouter.getActiviteIdServer());
		}
		values.put("estSupprime", natureAAjouter.getEstSupprime() ? 1 : 0 );
		values.put("Nature", natureAAjouter.getNature());
		// Commentaire is written only when updateCommentaire is true; otherwise the column is left
		// out of the inserted row.
		if ( updateCommentaire ) {
			values.put("Commentaire", natureAAjouter.getCommentaire());
		}
		// With CONFLICT_REPLACE, a row that clashes with a table constraint deletes the old row
		// and inserts this one, so the returned row id can differ from the old id; -1 means
		// failure.
		idNature = database.insertWithOnConflict("fiche_mission_nature_aide", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		return idNature;
	}

	public int update( ClassFicheMissionNatureAide natureAModifier, boolean updateCommentaire ) {

		// Updates are addressed by cleNature, so a missing or negative key changes nothing and
		// reports 0 rows.
		if ( ( natureAModifier.getCleNature() == null ) || ( natureAModifier.getCleNature() < 0 ) ) {
			return 0;
		}

		ContentValues values = new ContentValues();

		// cleNature itself is never rewritten; only the descriptive columns change.
		values.put("idActiviteServer", natureAModifier.getActiviteIdServer());
		values.put("estSupprime", natureAModifier.getEstSupprime() ? 1 : 0);
		values.put("Nature", natureAModifier.getNature());
		// Without updateCommentaire the stored comment is kept as it is.
		if ( updateCommentaire ) {
			values.put("Commentaire", natureAModifier.getCommentaire());
		}

		String where = "cleNature = ? ";
		String[] args = { natureAModifier.getCleNature().toString() };

		int iNbModifie = database.update("fiche_mission_nature_aide", values, where, args);

		return iNbModifie;
	}

	/**
	 * Permet d'associer un objet nature aide à un objet fiche mission.
	 * Si l'association n'existe pas on en crée une nouvelle.
	 * 
	 * @param ficheMissionDAssocier
	 *            objet à associer à la nature d'aide.
	 * @param natureAideAAssocier
	 *            nature d'aide à associer
	 * @return Id de la ligne dans la table d'association en base de données
	 */
	public long attachNatureAideWithFicheMission(final ClassFicheMission ficheMissionDAssocier, final ClassFicheMissionNatureAide natureAideAAssocier) {
		long idNaturAAide = -1;

		// Ids of 0 or less are logged and nothing is inserted; -1 is returned.
		if ( ( ficheMissionDAssocier.getId() <= 0 ) || ( natureAideAAssocier.getId() <= 0 ) ) {
			Log.e("etchetag", " Id unknown.Can't attach ficheMission with natureAide ");
			return idNaturAAide;
		}

		ContentValues values = new ContentValues();
		values.put("fiche_mission_id", ficheMissionDAssocier.getId());
		values.put("nature_aide_id", natureAideAAssocier.getId());
		// The comment is stored on the link row, and getNatureListByFicheMission returns it as the
		// nature's Commentaire.
		values.put("Commentaire", natureAideAAssocier.getCommentaire());

		// Replace on conflict: a link that breaks a table constraint replaces the existing row
		// instead of failing.
		idNaturAAide = database.insertWithOnConflict("fiche_mission_nature_aide_assn", null, values, SQLiteDatabase.CONFLICT_REPLACE);

		return idNaturAAide;
	}

	/**
	 * Permet de retirer toutes les associations d'une fiche mission.
	 * 
	 * @param ficheMission
	 *            fiche mission dont on souhaite enlever les associations
	 * @return Nombre de ligne modifiées.
	 */
	public int clearFichemissionNatureAideAssosiation( final ClassFicheMission ficheMission ) {
		int nbLigneModifiee = 0;

		// Only link rows are removed; the nature rows stay in fiche_mission_nature_aide. A sheet
		// with no links returns 0.
		String where = "fiche_mission_id = ?";
		String[] whereArgs = { String.valueOf(ficheMission.getId()) };

		nbLigneModifiee = database.delete("fiche_mission_nature_aide_assn", where, whereArgs);
		return nbLigneModifiee;
	}

	/**
	 * Returns the non-deleted natures linked to the given sheet, one per nature id, sorted by
	 * label. A null sheet or an id of 0 or less returns an empty list without querying.
	 */
	public List<ClassFicheMissionNatureAide> getNatureListByFicheMission( final ClassFicheMission ficheMission ) {
		List<ClassFicheMissionNatureAide> listeNatureAAide = new ArrayList<ClassFicheMissionNatureAide>();

		if ( ( ficheMission != null ) && ( ficheMission.getId() > 0 ) ) {
			String table = "fiche_mission_nature_aide fmNature LEFT JOIN "
			+ "fiche_mission_nature_aide_assn fmNAssn ON (" + "fmNature"
			+ "." + "id" + " = " + "fmNAssn" + "." + "nature_aide_id" + " )";
			// The filter names a link-table column, so natures without a link row for this sheet
			// are excluded.
			String whereCondition = "fmNAssn" + "." + "fiche_mission_id" + " = ? and " + "fmNature" + "."
			+ "estSupprime" + " = 0 ";
			String[] whereConditionArgs = new String[] { String.valueOf(ficheMission.getId()) };
			// Grouping by nature id collapses several link rows for the same nature into one
			// result.
			String groupBy = "fmNature.id";
			String orderBy = "fmNature.Nature";

			String[] champsPrefixes = StringUtility.prefixDatabaseColumns(Table_FicheMissionNatureAide.ALL_COLUMNS, "fmNature");
			// Commentaire Doit être celui de fmNAssn
			StringUtility.replacePartialStringInArray(champsPrefixes, "fmNature" + "." + "Commentaire", "fmNAssn" + "."
					+ "Commentaire");

			Cursor cursorNatureAide = database.query(true, table, champsPrefixes, whereCondition, whereConditionArgs, groupBy, null, orderBy, null);

			// moveToFirst is false for an empty result, so the list stays empty.
			if ( cursorNatureAide.moveToFirst() ) {
				while ( !cursorNatureAide.isAfterLast() ) {
					listeNatureAAide.add(cursorToFicheMissionNatureAide(cursorNatureAide));
					cursorNatureAide.moveToNext();
				}
			}
			cursorNatureAide.close();
		}
		return listeNatureAAide;
	}

	/**
	 * Lists, as strings, the cleNature values recorded as done for one planning entry; link rows
	 * with a NULL key are skipped.
	 */
	public List<String> getAllTachesRealises( String clePlanningAppliExt ) {
		List<String> listeTaches = new ArrayList<String>();

		String table = "fiche_mission_nature_aide_planning_assn";

		String selection = "clePlanningAppliExt = ?";
		String[] selectionArgs = new String[] { clePlanningAppliExt };

		String[] columns = new String[] { "cleNature" };
		Cursor cursorTaches = database.query(table, columns, selection, selectionArgs, null, null, null);
		// On an empty result the cursor ends up after the last row, so the loop does not run.
		cursorTaches.moveToFirst();
		while ( cursorTaches.isAfterLast() == false ) {
			if ( !cursorTaches.isNull(cursorTaches.getColumnIndex("cleNature")) ) {
				String cleTache = cursorTaches.getString(cursorTaches.getColumnIndex("cleNature"));
				listeTaches.add(cleTache);
			}
			cursorTaches.moveToNext();
		}
		cursorTaches.close();
		return listeTaches;
	}

	/**
	 * Looks up one nature by its external key. Returns the first matching row, or null when the
	 * key is null, 0 or negative, or when nothing matches.
	 */
	public ClassFicheMissionNatureAide getNatureAideByCle( final Long cleNature ) {
		if ( ( cleNature == null ) || ( cleNature <= 0 ) ) {
			return null;
		}

		String[] whereConditionArgs = new String[] { cleNature.toString() };
		String where = "cleNature = ? ";
		ClassFicheMissionNatureAide natureAide = null;

		Cursor cursorNatureAide = database.query("fiche_mission_nature_aide", Table_FicheMissionNatureAide.ALL_COLUMNS,
				where, whereConditionArgs, null, null, null);

		cursorNatureAide.moveToFirst();
		while ( !cursorNatureAide.isAfterLast() ) {

			natureAide = cursorToFicheMissionNatureAide(cursorNatureAide);
			// Only the first row is read; the loop acts as a single if.
			break;
		}
		cursorNatureAide.close();
		return natureAide;
	}

	/**
	 * Must run before any other method, since all of them use the handle stored here.
	 */
	public void open() throws SQLException {
		database = DatabaseManager.getInstance().openDatabase();
	}

	/**
	 * Appends to the two lists the caller supplies, without clearing them, one CheckableTacheItem
	 * per nature key available to the planning entry. Natures join the planning through
	 * idActiviteServer = idActivite. They then optionally join their sheet links, sheets of the
	 * same user, and the done-records for this planning.
	 */
	public void getAllTachesList( final String clePlanning, List<CheckableTacheItem> listePrevu, List<CheckableTacheItem> listeNonPrevu ) {

		// Per group, prevu counts joined sheets with a positive id and done counts matching
		// done-records; both are sums of 0/1 comparisons.
		String[] columns = StringUtility.concatenate(
				StringUtility.prefixDatabaseColumns(Table_FicheMissionNatureAide.ALL_COLUMNS, "na"),
				new String[] { "SUM( IFNULL(" + "fm.id" + ", 0 ) > 0 ) AS prevu ",
								" SUM(naP.id is not null) as done", "p.ClePlanPrevi as cleplanprevi" });

		String table = "fiche_mission_nature_aide na INNER JOIN planning p on na.idActiviteServer = p.idActivite LEFT JOIN fiche_mission_nature_aide_assn fmNa on na.id = fmNa.nature_aide_id LEFT JOIN fiche_mission fm on fmNa.fiche_mission_id = fm.id "
				+ "and fm.idUsagerServeur = p.idUsagerServeur " +
				"LEFT JOIN fiche_mission_nature_aide_planning_assn naP on na.cleNature= naP.cleNature and naP.clePlanningAppliExt = p.ClePlanPlanningAppliExt";

		// The IS NULL alternatives keep natures that have no link or sheet row, because the LEFT
		// JOINs leave those columns NULL.
		String where = "p.ClePlanPlanningAppliExt = ? "
			+ "AND na.estSupprime = 0 "
			+ " AND (fmNa.estSupprime = 0 or fmNa.estSupprime is null) "
			+ " AND (fm.estSupprime = 0 OR fm.estSupprime is null)";
		String[] args = new String[] { clePlanning };
		// Grouping by cleNature gives one row per nature key, with prevu and done added up over
		// all its joined rows.
		String groupBy = "na.cleNature";
		String order = "na.Nature";

		Cursor cursorNatureAide = database.query(true, table, columns, where, args, groupBy, null, order, null);
		if ( cursorNatureAide.moveToFirst() ) {
			while ( !cursorNatureAide.isAfterLast() ) {
				// An item is checked when at least one done-record exists for it.
				boolean checked = ( cursorNatureAide.getInt(cursorNatureAide.getColumnIndex("done")) > 0 ) ? true : false;
				CheckableTacheItem taches = new CheckableTacheItem(cursorToFicheMissionNatureAide(cursorNatureAide), checked);
				// A nature counts as planned only when a same-user sheet is linked and the
				// planning's ClePlanPrevi is positive. For example, prevu 1 with cleplanprevi 0
				// goes to listeNonPrevu.
				if ( ( cursorNatureAide.getInt(cursorNatureAide.getColumnIndex("prevu")) > 0 )
						&& ( cursorNatureAide.getInt(cursorNatureAide.getColumnIndex("cleplanprevi")) > 0 ) ) {
					listePrevu.add(taches);
				} else {
					listeNonPrevu.add(taches);
				}
				cursorNatureAide.moveToNext();
			}
		}
		cursorNatureAide.close();
	}

	/**
	 * Marks or unmarks one nature as done for a planning entry and reports success. A negative key
	 * or an empty planning key is only logged and returns false.
	 */
	public boolean doTacheForPlanning( long cleNature, String clePlanningAppliExt, boolean isChecked ) {
		boolean isDone = false;
		if ( ( cleNature >= 0 ) && !TextUtils.isEmpty(clePlanningAppliExt) ) {

			if ( !isChecked ) {
				String where = "cleNature = ? and "
				+ "clePlanningAppliExt = ? ";
				String[] whereArgs = new String[] { String.valueOf(cleNature), clePlanningAppliExt };
				int count = database.delete("fiche_mission_nature_aide_planning_assn", where, whereArgs);
				// Success means exactly one row was removed; removing nothing, or two rows,
				// returns false.
				isDone = ( count == 1 ) ? true : false;
			} else {
				ContentValues contentValues = new ContentValues();
				contentValues.put("cleNature", cleNature);
				contentValues.put("clePlanningAppliExt", clePlanningAppliExt);
				// If the done-record clashes with a table constraint, the old row is replaced
				// rather than the insert failing; success is a positive row id.
				long row = database.insertWithOnConflict("fiche_mission_nature_aide_planning_assn", null,
						contentValues, SQLiteDatabase.CONFLICT_REPLACE);
				isDone = ( row > 0 ) ? true : false;
			}
		} else {
			Log.v("etchetag", " do tache with null value CleNature =" + cleNature + " planning =" + clePlanningAppliExt);
		}
		return isDone;
	}

	/**
	 * Plain insert with no input checks. SQLiteDatabase.insert returns -1 on failure, which gives
	 * false.
	 */
	public boolean associatePlanningTache( Long cleNature, String clePlanningAppliExt ) {
		boolean insertion = false;
		ContentValues args = new ContentValues();
		args.put("cleNature", cleNature);
		args.put("clePlanningAppliExt", clePlanningAppliExt);
		insertion = database.insert("fiche_mission_nature_aide_planning_assn", null, args) > 0;
		return insertion;
	}

	/**
	 * Pre-checks every planned nature of a planning entry by writing a done-record for it. Nothing
	 * happens for a null planning, a null planning key, a ClePlanPrevi of 0 or less, or a negative
	 * id.
	 */
	public void precocherTaches( ClassPlanning planning ) {
		if ( planning == null )
			return;
		String clePlanningAppliExt = planning.getClePlanPlanningAppliExt();
		long clePlanningPrevi = planning.getClePlanPrevi();
		long identifiant = planning.getId();

		if ( ( clePlanningAppliExt != null ) && ( clePlanningPrevi > 0 ) && ( identifiant >= 0 ) ) {
			List<CheckableTacheItem> listePrevu = new ArrayList<CheckableTacheItem>();
			List<CheckableTacheItem> listeNonPrevu = new ArrayList<CheckableTacheItem>();
			getAllTachesList(clePlanningAppliExt, listePrevu, listeNonPrevu);
			for ( CheckableTacheItem taches : listePrevu ) {
				// Return values are ignored, so a failed insert for one nature does not stop the
				// others.
				associatePlanningTache(taches.getTache().getCleNature(), clePlanningAppliExt);
			}
		}

	}

	/**
	 * Ferme la connexion à la base de donnée en cours
	 */
	public void close() {
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Each column is read only if the cursor carries it, so the same mapper serves full-table
	 * queries and the wider joined projections. Columns that are absent keep the model's defaults.
	 */
	private ClassFicheMissionNatureAide cursorToFicheMissionNatureAide( Cursor cursorNatureAide ) {
		ClassFicheMissionNatureAide ficheMissionNatureAide = new ClassFicheMissionNatureAide();
		int idIndex = cursorNatureAide.getColumnIndex("id");
		int indexNature = cursorNatureAide.getColumnIndex("Nature");
		int indexCleNature = cursorNatureAide.getColumnIndex("cleNature");
		int indexIdActiviteServer = cursorNatureAide.getColumnIndex("idActiviteServer");
		int indexEstSupprime = cursorNatureAide.getColumnIndex("estSupprime");
		int indexCommentaire = cursorNatureAide.getColumnIndex("Commentaire");

		if ( idIndex >= 0 ) {
			ficheMissionNatureAide.setId(cursorNatureAide.getLong(idIndex));
		}
		if ( indexNature >= 0 ) {
			ficheMissionNatureAide.setNature(cursorNatureAide.getString(indexNature));
		}
		if ( indexCleNature >= 0 ) {
			ficheMissionNatureAide.setCleNature(cursorNatureAide.getLong(indexCleNature));
		}
		if ( indexIdActiviteServer >= 0 ) {
			ficheMissionNatureAide.setActiviteIdServer(cursorNatureAide.getLong(indexIdActiviteServer));
		}
		if ( indexEstSupprime >= 0 ) {
			// Only the stored value 1 counts as deleted.
			ficheMissionNatureAide.setEstSupprime(( cursorNatureAide.getInt(indexEstSupprime) == 1 ) ? true : false);
		}
		if ( indexCommentaire >= 0 ) {
			ficheMissionNatureAide.setCommentaire(cursorNatureAide.getString(indexCommentaire));
		}

		return ficheMissionNatureAide;
	}

	/**
	 * Builds a text block listing the non-deleted natures done for a planning entry, or an empty
	 * string when there are none. Example: labels A and B give a line separator followed by
	 * #Taches[A;B]#.
	 */
	public String getTachesForPlanning( final String clePlanningAppliExt ) {
		String taches = "";
		String[] columns = new String[] { "na." + "Nature" };
		String table = "fiche_mission_nature_aide_planning_assn"
							+ " naP INNER JOIN " + "fiche_mission_nature_aide" + " na ON naP.cleNature = na.cleNature";
		String where = "na.estSupprime = 0 "
						+ "AND naP.clePlanningAppliExt = ?";
		String[] args = new String[] { clePlanningAppliExt };
		Cursor cursor = database.query(table, columns, where, args, null, null, null);
		if ( cursor.moveToFirst() ) {
			taches += System.getProperty("line.separator") + "#Taches[";
			while ( !cursor.isAfterLast() ) {
				String tache = cursor.getString(cursor.getColumnIndex("Nature"));
				taches += tache + ";";
				cursor.moveToNext();
			}
			// Drops the trailing semicolon. At least one row was read here, so the string always
			// ends with one at this point.
			taches = taches.substring(0, taches.length() - 1);
			taches += "]#";
		}
		cursor.close();
		return taches;
	}

	/**
	 * Uses the same join as getTachesForPlanning but returns the labels as a list sorted by label,
	 * skipping null or empty ones. An unknown planning key gives an empty list.
	 */
	public List<String> getAllDoneTachesForPlanning( final String clePlanningAppliExt ) {
		List<String> taches = new ArrayList<String>();
		String[] columns = new String[] { "na." + "Nature" };
		String table = "fiche_mission_nature_aide_planning_assn"
							+ " naP INNER JOIN " + "fiche_mission_nature_aide" + " na ON naP.cleNature = na.cleNature";
		String where = "na.estSupprime = 0 "
			+ "AND naP.clePlanningAppliExt = ?";
		String[] args = new String[] { clePlanningAppliExt };
		Cursor cursor = database.query(table, columns, where, args, null, null, "na.Nature");
		if ( cursor.moveToFirst() ) {
			while ( !cursor.isAfterLast() ) {
				String tache = cursor.getString(cursor.getColumnIndex("Nature"));
				if ( !TextUtils.isEmpty(tache) ) {
					taches.add(tache);
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		return taches;
	}

	/**
	 * Deletes the nature rows themselves, not the links, for every nature linked to the given
	 * sheet, and returns the count. A null or non-positive id deletes nothing. The subquery reads
	 * the link table, so this must run before clearFichemissionNatureAideAssosiation, otherwise no
	 * nature is found.
	 */
	public int clearNatureAideObjectLinkedWithFicheMission( final Long ficheMissionId ) {
		if ( ( ficheMissionId != null ) && ( ficheMissionId > 0 ) ) {
			String where = "id"
					+ " in ( select distinct (" + "nature_aide_id" + ") from "
					+ "fiche_mission_nature_aide_assn" + " where "
					+ "fiche_mission_id" + " = ?)";
			String[] argWhere = new String[] { String.valueOf(ficheMissionId) };
			Log.v("etchetag", " delete all nature for " + ficheMissionId);
			return database.delete("fiche_mission_nature_aide", where, argWhere);
		} else {
			return 0;
		}
	}

	/**
	 * Removes natures whose key is NULL or 0. getNatureAideByCle never finds such rows, so
	 * insertOrUpdate cannot reach them by key.
	 */
	public void deleteAllNulls() {
		database.delete("fiche_mission_nature_aide", "cleNature"
				+ " is null or " + "cleNature" + " = ?", new String[] { "0" });

	}

}
