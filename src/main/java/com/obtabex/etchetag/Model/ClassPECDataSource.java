/*
 * Reads and writes PEC records in the local SQLite table pec, converting between rows and ClassPEC
 * objects. open obtains the shared database from the DatabaseManager singleton and must be called
 * before any query, since every method uses the database field it sets; close hands it back.
 * Server records are saved through insertOrUpdate. It looks up the row by clePEC to choose between
 * insert and update, and both write the same column set. Reads build objects in cursorToPEC, and
 * getPecForUsager then keeps only those that isValid accepts for today and that match the display
 * mode.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.StringUtility;

import java.util.ArrayList;
import java.util.List;

public class ClassPECDataSource
{

    private static final String LOG_TAG = ClassPECDataSource.class.getSimpleName();

    /**
     * Null until open runs; obtained from DatabaseManager rather than created here.
     */
    private SQLiteDatabase database;


    // >------------------------------------------------------------------------------<
    // |  							    CONSTRUCTEUR								  |
    // >------------------------------------------------------------------------------<
    public ClassPECDataSource() {

    }

    /**
     * In MODE_PEC_TOUTE_ACTIVITE every record passes; in MODE_PEC_SALARIE a record with idActivite
     * of 0 or less passes, otherwise only when some listed activity has that server id. Example:
     * idActivite 7 with activities of server ids 3 and 7 gives true; with a null list it gives
     * false.
     */
    private static boolean shallBeSelected(long idActivite, @Nullable List<ClassActivite> activitesSalarie, @NonNull ClassPEC.ModeAffichage modeAffichage) {
        switch (modeAffichage) {
            // default sits above the first case, so any other mode falls through to the same true
            // result.
            default:
            case MODE_PEC_TOUTE_ACTIVITE:
                return true;

            case MODE_PEC_SALARIE:
                if (idActivite <= 0) {
                    return true;
                }
                if (activitesSalarie == null) {
                    return false;
                }
                for (ClassActivite a : activitesSalarie) {
                    if (a.getIdServer() == idActivite) {
                        return true;
                    }
                }
                return false;
        }
    }

    // >------------------------------------------------------------------------------<
    // |  							 OPEN & CLOSE DATABASE METHODS						  |
    // >------------------------------------------------------------------------------<
    public void open() throws SQLException
    {
        // Must precede every query or write, since the methods below use this field directly.
        database = DatabaseManager.getInstance().openDatabase();
    }

    public void close()
    {
        // The database field here is not reset by this call.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Determine si un des PEC actifs du parent est diffuse a destination de l'aidant financeur ou non
     * @param idUsagerServeur l'identifiant de l'usager sur le serveur distant (le parent)
     * @return true si un des PEC actifs est reserve pour l'aidant financeur
     */
    public boolean isUtilTgFinanceurForIdUsagerServeur(Long idUsagerServeur)
    {
        boolean mybReturn = false;
        // A null, zero or negative id returns false without querying.
        if (idUsagerServeur == null || idUsagerServeur <= 0)
            return mybReturn;

        // Joins each pec row to its user so the filter can use the server-side user id.
        String tableName = "pec p JOIN usager u  ON (p.idUsager = u.id )";

        // Colonnes a selectionner
        String[] columnsList = StringUtility.prefixDatabaseColumns(Table_PEC.ALL_COLUMNS, "p");

        // Les conditions de selection (clause WHERE)
        String selection = "p.utilTgFinanceur = 1 "
                + " AND ("
                + "p.inactif != 1" + " OR " + "p.inactif IS NULL"
                + ")"
                + " AND " + "u.idUsagerServeur = ?";

        // Active here means inactif is not 1 or is NULL; dates are not checked, unlike
        // getPecForUsager. The id is bound as a query parameter.
        String[] selectionArgs = { idUsagerServeur.toString() };

        // Enlever les doublons
        String groupBy = null;

        // Qu'est-ce que l'on veut en plus dans le résultat ? un HAVING
        String having = null;

        // Comment trier ?
        String orderBy = null;

        // CURSEUR
        Cursor cursor = database.query(tableName,
                columnsList,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy);
        // Only whether a first row exists matters: after moveToFirst, isAfterLast is true exactly
        // when the result is empty.
        cursor.moveToFirst();
        mybReturn = ! cursor.isAfterLast();
        cursor.close();

        return mybReturn;
    }


    // >------------------------------------------------------------------------------<
    // |  								SPECIFIC PEC METHODS						  |
    // >------------------------------------------------------------------------------<

    public List<ClassPEC> getPecForUsager(long idUsager, @Nullable List<ClassActivite> activitesSalarie, @NonNull ClassPEC.ModeAffichage modeAffichage)
    {
        List<ClassPEC> listePec = new ArrayList<ClassPEC>();
        // A negative id gives an empty list, never null.
        if (idUsager < 0)
            return listePec;

        // Les conditions de selection (clause WHERE)
        String selection = "inactif != 1" + " and " + "idUsager = ?";

        // In SQL, NULL != 1 is not true, so rows with a NULL inactif are left out here, unlike the
        // explicit NULL test in isUtilTgFinanceurForIdUsagerServeur.
        String[] selectionArgs = { String.valueOf(idUsager) };

        // On va ordonner par date de début  du PEC le plus récent aux plus anciens
        String orderBy = "dateDebut DESC ";

        // CURSEUR
        Cursor cursor = database.query("pec",
                Table_PEC.ALL_COLUMNS,
                selection,
                selectionArgs,
                null, //groupBy
                null, //having
                orderBy);

        // Rows are filtered after the query: each must be valid today per isValid and pass
        // shallBeSelected for the mode; the list keeps the dateDebut DESC order.
        for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext())
        {
            ClassPEC clPec = cursorToPEC(cursor);
            if(clPec.isValid() && shallBeSelected(clPec.getIdActivite(), activitesSalarie, modeAffichage)) {
                // The object added is built again from the same row, so it is not the instance
                // whose milliseconds isValid cleared.
                listePec.add(cursorToPEC(cursor));
            }
        }
        cursor.close();

        return listePec;
    }


    /**
     * Recupere la liste des PEC, y compris les inactifs (par defaut on ne recupere que les actifs)
     * @param idUser Identifiant de l'usager en cours
     * @return La liste des prescriptions (des mois de PEC) pour l'usager
     */
    public List<ClassPEC> getPecIncludingInactifForUsager(long idUser)
    {
        // Keeps inactive and out-of-date records and applies no mode filter, unlike
        // getPecForUsager; the list is sorted by clePEC.
        List<ClassPEC> listePEC = new ArrayList<ClassPEC>();

        if (idUser < 0)
            return listePEC;

        // Les conditions de selection (clause WHERE)
        String selection = "idUsager = ?";

        String[] selectionArgs = { String.valueOf(idUser) };

        String orderBy = "clePEC";

        Cursor cursor = database.query("pec",
                Table_PEC.ALL_COLUMNS,
                selection,
                selectionArgs,
                null, //groupBy
                null, //having
                orderBy);


        for (cursor.moveToFirst();!cursor.isAfterLast();cursor.moveToNext()) {
            ClassPEC classPEC = cursorToPEC(cursor);
            listePEC.add(classPEC);
        }
        cursor.close();

        return listePEC;
    }

    /**
     * Saves a server record keyed by clePEC and returns its local row id. It returns -1 when pec
     * is null, has idUsager of 0 or less, or has a negative clePEC.
     */
    public long insertOrUpdate(ClassPEC pec)
    {
        if (pec == null)
            return -1;

        if (pec.getIdUsager() <= 0 )
            return -1;

        if (pec.getClePEC() < 0 )
            return -1;


        // An existing row with the same clePEC leads to an update; none leads to an insert.
        ClassPEC pecExistant = getPECByCle(pec.getClePEC());
        long idPec = -1;

        if ( pecExistant == null)
        {
            // SQLiteDatabase.insert returns -1 on failure, and that -1 is both stored in pec and
            // returned.
            idPec = insert(pec);
            pec.setId(idPec);
            Log.v("etchetag", LOG_TAG + " / insertOrUpdateByIdServer : ajout pec");

        }
        else
        {
            // The existing local id is copied into pec because update matches on id, not clePEC;
            // every column, idUsager included, is then overwritten.
            idPec = pecExistant.getId();
            pec.setId(idPec);
            update(pec);
            Log.v("etchetag", LOG_TAG + " / insertOrUpdateByIdServer : update pec");
        }


        return idPec;
    }


    /**
     * Returns the first row with this clePEC, or null when none exists or the key is negative.
     */
    public ClassPEC getPECByCle(long idCle )
    {
        if (idCle < 0)
            return null;

        ClassPEC clPec = null;

        // Nom de la Table
        String tableName = "pec";

        // Colonnes a selectionner
        String[] columnsList = Table_PEC.ALL_COLUMNS;

        // Les conditions de selection (clause WHERE)
        String selection =    "clePEC = ? ";
        String[] selectionArgs = {Long.toString(idCle)};

        // Enlever les doublons
        String groupBy = null;

        // Qu'est-ce que l'on veut en plus dans le résultat ? un HAVING
        String having = null;

        // Comment trier ?
        String orderBy = null;

        // CURSEUR
        Cursor cursor = database.query(tableName,
                columnsList,
                selection,
                selectionArgs,
                groupBy,
                having,
                orderBy);


        cursor.moveToFirst();
        if ( cursor.isAfterLast() == false )
            clPec = cursorToPEC(cursor);
        cursor.close();

        return clPec;
    }




    // >------------------------------------------------------------------------------<
    // |  								GENERIC PEC METHODS							  |
    // >------------------------------------------------------------------------------<
    private long insert(ClassPEC pec)
    {
        // Returns the new row id, or -1 for a null pec or negative clePEC; the id field of pec is
        // not written to the row.
        if(pec == null)
            return -1;

        if (pec.getClePEC() < 0 )
            return -1;


        ContentValues values = new ContentValues();
        values.put("clePEC", pec.getClePEC());
        values.put("idUsager", pec.getIdUsager());
        values.put("cleOrganisme" , pec.getCleOrganisme());
        values.put("dateDebut" , pec.getDateDebutDB());
        values.put("dateFin" , pec.getDateFinDB());
        values.put("nbreHeuresMois", pec.getNbreHeuresMois() );
        values.put("nbreHeuresGlobal"  , pec.getNbreHeuresGlobal() );
        // Booleans are put as Boolean values, which SQLite stores as 1 or 0, matching the "1" test
        // in setInactif and the == 1 test in setUtilTgFinanceur when read back.
        values.put("inactif" , pec.getInactif() );
        values.put("activite", pec.getActivite());
        values.put("aidantPrincipal", pec.getAidantPrincipal());
        values.put("provenance" , pec.getProvenance());
        values.put("objectifPEC" , pec.getObjectifPEC());
        values.put("utilTgFinanceur" , pec.getUtilTgFinanceur());
        values.put("idActivite" , pec.getIdActivite());
        values.put("nomOrganisme" , pec.getNomOrganisme());



        return database.insert("pec", null, values);

    }


    /**
     * Rewrites every column of the row whose id equals pec.getId() and returns the number of rows
     * changed, or 0 for a null pec or negative clePEC. pec must carry its local id, as
     * insertOrUpdate ensures.
     */
    private int update(ClassPEC pec)
    {
        if(pec == null)
            return 0;

        if (pec.getClePEC() < 0)
            return 0;

        ContentValues values = new ContentValues();

        values.put("clePEC", pec.getClePEC());
        values.put("idUsager", pec.getIdUsager());
        values.put("cleOrganisme" , pec.getCleOrganisme());
        values.put("dateDebut" , pec.getDateDebutDB());
        values.put("dateFin" , pec.getDateFinDB());
        values.put("nbreHeuresMois", pec.getNbreHeuresMois() );
        values.put("nbreHeuresGlobal"  , pec.getNbreHeuresGlobal() );
        values.put("inactif" , pec.getInactif() );
        values.put("activite", pec.getActivite());
        values.put("aidantPrincipal", pec.getAidantPrincipal());
        values.put("provenance" , pec.getProvenance());
        values.put("objectifPEC" , pec.getObjectifPEC());
        values.put("utilTgFinanceur" , pec.getUtilTgFinanceur());
        values.put("idActivite" , pec.getIdActivite());
        values.put("nomOrganisme" , pec.getNomOrganisme());

        String whereClause = "id = ?";
        String whereAgs[] = {Long.toString(pec.getId())};

        return database.update("pec", values , whereClause, whereAgs);

    }

    /**
     * Removes every pec row and returns true whatever the number deleted.
     */
    public boolean deleteAll()
    {
        database.delete("pec", null, null);
        return true;
    }

    /**
     * Maps the current cursor row to a new ClassPEC. getColumnIndex gives -1 for a column the
     * query didn't select, and such fields keep their defaults, e.g. id stays -1.
     */
    private ClassPEC cursorToPEC(Cursor cursor)
    {
        ClassPEC mPec = new ClassPEC();

        int idId = cursor.getColumnIndex("id");
        int idIdUsager = cursor.getColumnIndex("idUsager");
        int idClePEC = cursor.getColumnIndex("clePEC");
        int idCleOrganisme = cursor.getColumnIndex("cleOrganisme");
        int idDateDebut = cursor.getColumnIndex("dateDebut");
        int idDateFin = cursor.getColumnIndex("dateFin");
        int idNbreHeuresMois = cursor.getColumnIndex("nbreHeuresMois");
        int idNbreHeuresGlobal = cursor.getColumnIndex("nbreHeuresGlobal");
        int idInactif = cursor.getColumnIndex("inactif");
        int idActivite = cursor.getColumnIndex("activite");
        int idAidantPrincipal = cursor.getColumnIndex("aidantPrincipal");
        int idProvenance = cursor.getColumnIndex("provenance");
        int idObjectifPEC = cursor.getColumnIndex("objectifPEC");
        int idUtilTgFinanceur = cursor.getColumnIndex("utilTgFinanceur");
        int idNomOrganisme= cursor.getColumnIndex("nomOrganisme");
        int idIdActivite= cursor.getColumnIndex("idActivite");


        if (idId >= 0) mPec.setId(cursor.getLong(idId));
        if (idIdUsager >= 0) mPec.setIdUsager(cursor.getLong((idIdUsager)));
        if (idClePEC >= 0) mPec.setClePEC(cursor.getLong(idClePEC));
        if (idCleOrganisme >= 0 ) mPec.setCleOrganisme(cursor.getString(idCleOrganisme));
        if (idDateDebut >= 0) mPec.setDateDebut(cursor.getString(idDateDebut));
        if (idDateFin >= 0) mPec.setDateFin(cursor.getString(idDateFin));
        if (idNbreHeuresMois >= 0) mPec.setNbreHeuresMois(cursor.getDouble(idNbreHeuresMois));
        if (idNbreHeuresGlobal >= 0) mPec.setNbreHeuresGlobal(cursor.getDouble(idNbreHeuresGlobal));
        if (idInactif >= 0) mPec.setInactif(cursor.getString(idInactif));
        if (idActivite >= 0) mPec.setActivite(cursor.getString(idActivite));
        if (idAidantPrincipal >= 0) mPec.setAidantPrincipal(cursor.getString(idAidantPrincipal));
        if (idProvenance >= 0) mPec.setProvenance(cursor.getString(idProvenance));
        if (idObjectifPEC >= 0) mPec.setObjectifPEC(cursor.getString(idObjectifPEC));
        if (idUtilTgFinanceur >= 0) mPec.setUtilTgFinanceur(cursor.getInt(idUtilTgFinanceur));
        // These two are also skipped when NULL, so they keep null and 0, and a NULL idActivite
        // reads as tied to no activity.
        if (idNomOrganisme >= 0 && ! cursor.isNull(idNomOrganisme)) mPec.setNomOrganisme(cursor.getString(idNomOrganisme));
        if (idIdActivite >= 0 && ! cursor.isNull(idIdActivite)) mPec.setIdActivite(cursor.getLong(idIdActivite));


        return mPec;

    }

}
