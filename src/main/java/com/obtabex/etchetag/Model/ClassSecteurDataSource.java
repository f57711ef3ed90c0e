/*
 * Maps rows of the local SQLite "secteur" table to ClassSecteur objects, and reads the
 * "secteur_usager_assn" link table and the "salarie" and "usager" tables to list member ids. A
 * caller must call open() first, which stores the database handle from DatabaseManager in the
 * field that every query and write uses, and must call close() afterwards. Server data goes
 * through insertOrUpdate, which looks a sector up by its server id and then either inserts it or
 * rewrites the existing row while keeping that row's two config flags. Id lists come back as
 * strings, the form that getAllIdUsagerFromListSecteurs and getAllIdSalarieFromListSecteurs take
 * directly as selection arguments.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class ClassSecteurDataSource {
	
	private static final String LOG_TAG       = ClassSecteurDataSource.class.getSimpleName();
	/**
	 * Set by open() and null before it, so any query or write made before open() throws a
	 * NullPointerException.
	 */
	private SQLiteDatabase        database;

	/**
	 * Opens the database connection
	 *
	 * @throws SQLException
	 */
	public void open() throws SQLException {
		database = DatabaseManager.getInstance().openDatabase();
	}

    public SQLiteDatabase getDatabase(){
        return database;
    }

	public void close() {
		// Leaves the database field set; getSecteurCurrentSalarie pairs its own open() and close()
		// on a second data source in the same way.
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * Returns the local row id, or -1 when the sector is null or has no positive server id.
	 * Example: server id 12 already stored as local row 3 gives 3 and rewrites row 3; with no such
	 * row, the result of insert is returned, which is -1 if SQLite rejects the row or CleSecteur
	 * is -1.
	 */
	public long insertOrUpdate(ClassSecteur secteur){
        if(secteur == null){
            return -1;
        }
        //secteur without serverID can't be inserted
        if(secteur.getIdSecteurServeur() <= 0){
            return -1;
        }
        long action ;
        // A match by server id decides between insert and update, so two sectors with the same
        // server id never produce two rows through this method.
        ClassSecteur existingSecteur = this.getSecteurByIdServeur(secteur.getIdSecteurServeur());
        //only inserting record if it does not exist
        if(existingSecteur == null){
            action = this.insert(secteur);
            // The caller's object gets the new row id, or -1 when the insert failed.
            secteur.setId(action);
            Log.v("etchetag", LOG_TAG + " / insertOrUpdateByIdServer : ajout secteur");
        }
        //otherwise update all fields, keeping the existing config flags
        else{
            //set same ID for update
            action = existingSecteur.getId();
            secteur.setId(action);
            // The stored flags win over the incoming ones, so server data never changes them here;
            // resetConfigSalarieUsager is the method that clears them. The getters return booleans
            // and the setters take ints, hence the 1/0 conversion.
            secteur.setConfigUsagerActive(existingSecteur.getConfigUsagerActive() ? 1 : 0);
            secteur.setConfigSalarieActive(existingSecteur.getConfigSalarieActive() ? 1 : 0);
            this.update(secteur);

            Log.v("etchetag", LOG_TAG + " / insertOrUpdateByIdServer : update secteur");
        }
        return action;
    }

	/**
	 * Returns -1 for a null sector or a CleSecteur of exactly -1; other negative keys are not
	 * rejected. No "id" value is put, so the row id is whatever SQLite assigns, and that id is
	 * what insert returns.
	 */
	public long insert(ClassSecteur secteur) {
		if(secteur == null){
			return -1;
		}
		if(secteur.getCleSecteur() == -1){
			return -1;
		}
		String        table          = "secteur";
		String        nullColumnHack = null;
		ContentValues values         = new ContentValues();

		values.put("CleSecteur", secteur.getCleSecteur());
		values.put("NomSecteur", secteur.getNomSecteur());
		values.put("CodeSecteur", secteur.getCodeSecteur());
		values.put("IdServeur", secteur.getIdSecteurServeur());
		values.put("configUsagerActive", secteur.getConfigUsagerActive());
        values.put("configSalarieActive", secteur.getConfigSalarieActive());

		return database.insert(table, nullColumnHack, values);
	}


	/**
	 * Rewrites every column of the row whose "id" equals the sector's local id, both config flags
	 * included. Returns -1 for a null sector or a negative id, otherwise the number of rows
	 * changed, which is 0 when no row has that id.
	 */
	public int update(ClassSecteur secteur) {

        if(secteur == null){
            return -1;
        }
		if(secteur.getId() < 0){
			return -1;
		}

        String table = "secteur";
		// ligne à mettre à jour ( WHERE) correspond à la clé d'id
        String whereClause = "id = ?";
        //réfère au {id}
        String[] whereArgs = {
                Long.toString( secteur.getId() )
        };

        ContentValues values = new ContentValues();

        values.put("CleSecteur", secteur.getCleSecteur());
        values.put("NomSecteur", secteur.getNomSecteur());
        values.put("CodeSecteur", secteur.getCodeSecteur());
        values.put("IdServeur", secteur.getIdSecteurServeur());
        values.put("configUsagerActive", secteur.getConfigUsagerActive());
        values.put("configSalarieActive", secteur.getConfigSalarieActive());

        return database.update(   table
                                , values
                                , whereClause
                                , whereArgs );

	}

    /**
     * Clears one flag on every sector because no where clause is given. Any typeConfig other than
     * JsonRecup.RESET_CONFIG_SALARIE clears configUsagerActive. Returns the number of rows
     * updated.
     */
    public int resetConfigSalarieUsager( int typeConfig ){
        String table = "secteur";

        // set column value sans clause where pour faire un reset global )
        ContentValues values = new ContentValues();

        if( typeConfig == JsonRecup.RESET_CONFIG_SALARIE ){
            values.put("configSalarieActive", 0);
        }
        else{
            values.put("configUsagerActive", 0);
        }

        return database.update(   table
                                , values
                                , null
                                , null );
    }

    /**
     * Adds one link row using server ids. Nothing checks for an existing pair.
     * SQLiteDatabase.insert returns -1 when the row is rejected, which gives false here.
     */
    public boolean associateUsagerSecteur(Long idUsagerServeur, Long idSecteurServeur){
        ContentValues args = new ContentValues();

        args.put("idUsager", idUsagerServeur);
        args.put("idSecteur", idSecteurServeur);

        return database.insert("secteur_usager_assn", null, args) > 0;
    }

	/**
	 * Finds the salarie whose key is the identifier in Parameters, then the sector whose IdServeur
	 * equals that salarie's sector server id. Returns null when there is no such salarie, when it
	 * has no sector server id, or when no sector matches. The first row is used if several match.
	 */
	public ClassSecteur getSecteurCurrentSalarie() {

		Parameters p = Parameters.getInstance();

		ClassSalarieDataSource dataSourceSalarie = new ClassSalarieDataSource();
		dataSourceSalarie.open();
		ClassSalarie currentSalarie = dataSourceSalarie.getSalarieByCle(p.getIdentifier());
		dataSourceSalarie.close();
		ClassSecteur   secteur = null;

		if(currentSalarie != null && currentSalarie.getIdSecteurServeur() != null){
			Cursor cursor = database.query(
					"secteur"
					, Table_Secteur.ALL_COLUMNS
					, "IdServeur = ? "
					, new String[]{currentSalarie.getIdSecteurServeur().toString()}   // filtre de valeur sur le where
					                                                                  // , (null si aucun)
					, null // group by
					, null // having
					, null ); // order by

			// On an empty cursor moveToFirst leaves it after the last row, so the isAfterLast
			// check doubles as the "no match" test.
			cursor.moveToFirst();
			if( !cursor.isAfterLast() ) {
				secteur = cursorToSecteur( cursor );
			}

			cursor.close();
		}
		return secteur;
	}

    /**
     * Lists each user id linked to one sector server id once, thanks to DISTINCT. idSecteur must
     * not be null, since toString() is called on it.
     */
    public List<String> getAllIdUsagerFromSecteur(Long idSecteur) {
        String[] column = new String[]{ "DISTINCT(idUsager)"};
        List<String> allIdUsager = new ArrayList<>();

        Cursor cursor = database.query(
                "secteur_usager_assn"
                , column
                , "idSecteur = ? "
                , new String[]{idSecteur.toString()}   // filtre de valeur sur le where
                , null // group by
                , null // having
                , null ); // order by

        cursor.moveToFirst();

        while( ! cursor.isAfterLast()) {
            final int idIdUsager = cursor.getColumnIndex("idUsager");
            if(idIdUsager >= 0){
                final Long idUsagerTemp = cursor.getLong( idIdUsager);
                allIdUsager.add(idUsagerTemp.toString());
            }

            cursor.moveToNext();
        }
        cursor.close();
        return allIdUsager;
    }

    /**
     * The left join keeps every usager and fills the link columns with null where no link row
     * exists. Filtering on a null asso.id therefore leaves only usagers with no sector. Example:
     * usager 5 linked and usager 7 unlinked gives ["7"].
     */
    public List<String> getAllIdUsagerWithoutSecteur() {
        List<String> result = new ArrayList<>();
        String[] column = new String[] {"u.idUsagerServeur"};

        String table = "usager u left join secteur_usager_assn asso  on asso.idUsager = u.idUsagerServeur";

        String selection = "asso.id is null ";

        Cursor cursor = database.query(
                table
                , column
                , selection
                , null // pas besoin de filtre car condition dans le where
                , null // group by
                , null // having
                , null ); // order by

        // The column index is looked up once before the loop. An empty result skips the loop, and
        // the cursor is still closed below.
        if(cursor.moveToFirst()){
            int idIdUsager = cursor.getColumnIndex("idUsagerServeur");

            while( !cursor.isAfterLast() ) {
                final Long id = cursor.getLong( idIdUsager);

                result.add(id.toString());

                cursor.moveToNext();
            }
        }
        cursor.close();

        return result;
    }


    /**
     * With a sector, returns the server ids of the salaries whose idSecteurServeur equals that
     * sector's server id. With null, returns those with no sector.
     */
    public List<String> getAllIdSalarieFromSecteur(@Nullable ClassSecteur secteur) {
        String[] column = new String[]{ "idSalarieServeur"};
        List<String> allIdSalarie = new ArrayList<>();

        // The null case needs "is null" because "= NULL" in SQL never matches a row. Example: a
        // sector with server id 12 gives "idSecteurServeur = ?" bound to "12".
        String where = "idSecteurServeur" + ( secteur == null ? " is null " : " = ? ");

        String[] whereArgs = secteur == null ? null : new String[]{String.valueOf(secteur.getIdSecteurServeur())};

        Cursor cursor = database.query(
                "salarie"
                , column
                , where
                , whereArgs   // filtre de valeur sur le where
                , null // group by
                , null // having
                , null ); // order by

        cursor.moveToFirst();

        while( ! cursor.isAfterLast()) {
            final int idIdSalarie = cursor.getColumnIndex("idSalarieServeur");
            if(idIdSalarie >= 0) {
                final Long idSalarieTemp = cursor.getLong( idIdSalarie);
                allIdSalarie.add(idSalarieTemp.toString());
            }

            cursor.moveToNext();
        }
        cursor.close();
        return allIdSalarie;
    }

    /**
     * Returns the server ids of the sectors whose configUsagerActive is 1. Each row is mapped
     * through cursorToSecteur and only its server id is kept.
     */
    public List<String> getAllIdSecteurUsagerCustomList() {
        List<String> allIdSecteurs = new ArrayList<>();
        String[] columns = Table_Secteur.ALL_COLUMNS;

        Cursor cursor = database.query(
                "secteur"
                , columns
                , "configUsagerActive = 1 "
                , null   // filtre de valeur sur le where
                // , (null si aucun)
                , null // group by
                , null // having
                , null ); // order by

        cursor.moveToFirst();

        while( ! cursor.isAfterLast())
        {
            ClassSecteur s = this.cursorToSecteur( cursor );

            Long idSecteurServeur = s.getIdSecteurServeur();
            allIdSecteurs.add(idSecteurServeur.toString());
            cursor.moveToNext();
        }

        cursor.close();

        return allIdSecteurs;

    }

    /**
     * Same as getAllIdSecteurUsagerCustomList, but selects the sectors whose configSalarieActive
     * is 1.
     */
    public List<String> getAllIdSecteurSalarieCustomList() {
        List<String> allIdSecteurs = new ArrayList<>();
        String[] columns = Table_Secteur.ALL_COLUMNS;

        Cursor cursor = database.query(
                "secteur"
                , columns
                , "configSalarieActive = 1 "
                , null   // filtre de valeur sur le where
                // , (null si aucun)
                , null // group by
                , null // having
                , null ); // order by

        cursor.moveToFirst();

        while( ! cursor.isAfterLast())
        {
            ClassSecteur s = this.cursorToSecteur( cursor );

            Long idSecteurServeur = s.getIdSecteurServeur();
            allIdSecteurs.add(idSecteurServeur.toString());
            cursor.moveToNext();
        }

        cursor.close();

        return allIdSecteurs;

    }

    /**
     * Collects, once each, the user ids linked to any of the given sector server ids.
     * StringUtility.sqlWhereInPlacerHolder gets the list size, and the placeholders it produces
     * must match arrayIdSecteurs one for one to bind.
     */
    public List<String> getAllIdUsagerFromListSecteurs(List<String> listIdSecteurs) {
        String[] column = new String[]{ "DISTINCT(idUsager)"};
        List<String> allIdUsager = new ArrayList<>();

        String[] arrayIdSecteurs = listIdSecteurs.toArray(new String[]{});

        Cursor cursor = database.query(
                "secteur_usager_assn"
                , column
                , "idSecteur in " + StringUtility.sqlWhereInPlacerHolder(listIdSecteurs.size())
                , arrayIdSecteurs   // filtre de valeur sur le where
                , null // group by
                , null // having
                , null ); // order by

        cursor.moveToFirst();

        while( ! cursor.isAfterLast()) {
            final int idIdUsager = cursor.getColumnIndex("idUsager");
            if(idIdUsager >= 0){
                final Long idUsagerTemp = cursor.getLong( idIdUsager);
                allIdUsager.add(idUsagerTemp.toString());
            }

            cursor.moveToNext();
        }
        cursor.close();
        return allIdUsager;
    }


    /**
     * Returns the server ids of the salaries whose idSecteurServeur is one of the given values. No
     * DISTINCT is used, and the placeholders are built the same way as in
     * getAllIdUsagerFromListSecteurs.
     */
    public List<String> getAllIdSalarieFromListSecteurs(List<String> listIdSecteurs) {
        String[] column = new String[]{ "idSalarieServeur"};
        List<String> allIdSalarie = new ArrayList<>();

        String[] arrayIdSecteurs = listIdSecteurs.toArray(new String[]{});

        Cursor cursor = database.query(
                "salarie"
                , column
                , "idSecteurServeur in " + StringUtility.sqlWhereInPlacerHolder(listIdSecteurs.size())
                , arrayIdSecteurs   // filtre de valeur sur le where
                , null // group by
                , null // having
                , null ); // order by

        cursor.moveToFirst();

        while( ! cursor.isAfterLast()) {
            final int idIdSalarie = cursor.getColumnIndex("idSalarieServeur");
            if(idIdSalarie >= 0){
                final Long idSalarieTemp = cursor.getLong( idIdSalarie);
                allIdSalarie.add(idSalarieTemp.toString());
            }

            cursor.moveToNext();
        }
        cursor.close();
        return allIdSalarie;
    }

	/**
	 * Looks a sector up by CleSecteur. Returns null for a negative key or when no row matches; the
	 * first row is used if several match.
	 */
	public ClassSecteur getSecteurByCle(long cle_secteur_c) {
		if(cle_secteur_c < 0){
            return null;
        }
        ClassSecteur secteur = null;

		String table = "secteur";
		String[] columns = Table_Secteur.ALL_COLUMNS;
		String selection = "CleSecteur = ? ";
		String[] selectionArgs = {
				Long.toString( cle_secteur_c )   // filtre de valeur sur le where
		};
		String groupBy = null;
		String having = null;
		String orderBy = null;

		Cursor cursor = database.query(   table
										, columns
										, selection
										, selectionArgs
										, groupBy
										, having
										, orderBy );


		cursor.moveToFirst();

		if( !cursor.isAfterLast() ) {
			secteur = this.cursorToSecteur( cursor );

		}
		cursor.close();
		return secteur;
	}

	/**
	 * Looks a sector up by its server id. insertOrUpdate relies on this to choose between insert
	 * and update. Returns null for a negative id or when no row matches.
	 */
	public ClassSecteur getSecteurByIdServeur( long id_secteur_serveur_c) {
		if(id_secteur_serveur_c < 0){
			return null;
		}
		ClassSecteur secteur = null;

		String table = "secteur";
		String[] columns = Table_Secteur.ALL_COLUMNS;
		String selection = "IdServeur = ? ";
		String[] selectionArgs = {
				Long.toString( id_secteur_serveur_c)
		};
		String groupBy = null;
		String having = null;
		String orderBy = null;

		Cursor cursor = database.query(   table
										, columns
										, selection
										, selectionArgs
										, groupBy
										, having
										, orderBy );


		cursor.moveToFirst();

		if( !cursor.isAfterLast() ) {
			secteur = this.cursorToSecteur( cursor );
		}

		cursor.close();
		return secteur;

	}

	public void updateConfigUsagerActive(){
	}

	public void updateConfigSalarieActive(){
	}

	/**
	 * Deletes every link row first, then every sector. Returns true whatever the delete counts
	 * were.
	 */
	public boolean deleteAll() {
        database.delete("secteur_usager_assn", null, null);
        database.delete("secteur", null, null);
        return true;
    }
    /**
     * Removes only the user–sector links and leaves the sectors in place.
     */
    public boolean deleteAllSecteurUsagerAss() {
        database.delete("secteur_usager_assn", null, null);
        return true;
    }

    /**
     * Each field is set only when its column appears in the cursor, so a query with fewer columns
     * leaves the other fields at ClassSecteur's defaults. The config flags are read as ints and
     * passed to the int setters.
     */
    private ClassSecteur cursorToSecteur( Cursor  cursor_c ) {
		ClassSecteur c = new ClassSecteur();

		final int idId = cursor_c.getColumnIndex("id");
		final int idCleSecteur = cursor_c.getColumnIndex("CleSecteur");
		final int idnomSecteur = cursor_c.getColumnIndex("NomSecteur");
		final int idCodeSecteur = cursor_c.getColumnIndex("CodeSecteur");
		final int idIdServeur = cursor_c.getColumnIndex("IdServeur");
        final int idConfigUsagerActive = cursor_c.getColumnIndex("configUsagerActive");
        final int idConfigSalarieActive = cursor_c.getColumnIndex("configSalarieActive");

		if(idId >= 0){
			c.setId( cursor_c.getLong( idId ) );
		}
		if(idCleSecteur >= 0){
			c.setCleSecteur( cursor_c.getLong( idCleSecteur) );
		}
		if(idnomSecteur >= 0){
			c.setNomSecteur( cursor_c.getString( idnomSecteur) );
		}
		if(idCodeSecteur >= 0){
			c.setCodeSecteur( cursor_c.getString( idCodeSecteur) );
		}
		if(idIdServeur >= 0){
			c.setIdSecteurServeur( cursor_c.getLong( idIdServeur) );
		}
        if(idConfigUsagerActive >= 0){
            c.setConfigUsagerActive( cursor_c.getInt( idConfigUsagerActive) );
        }
        if(idConfigSalarieActive >= 0){
            c.setConfigSalarieActive( cursor_c.getInt( idConfigSalarieActive) );
        }

		return c;
	}

}
