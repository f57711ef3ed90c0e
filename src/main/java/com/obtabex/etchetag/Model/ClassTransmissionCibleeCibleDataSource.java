/*
 * Stores transmission targets in SQLite and reads them back grouped with their activities. A
 * target is a row of transmissionCibleeCible, and each activity it applies to is a row of
 * transmissionCibleeCible_Activite keyed by the target key. open must run before any query, since
 * every method uses the database field it sets, and close releases the DatabaseManager handle
 * afterwards. getAll joins targets, links and activities and keeps only the activities allowed for
 * the display mode. It folds consecutive rows of one target into a single object, and the
 * selection helpers build on its result.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.StringUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClassTransmissionCibleeCibleDataSource {

    private static final String	LOG_TAG	= ClassTransmissionCibleeCibleDataSource.class.getSimpleName();

    private SQLiteDatabase database;

    //region private helpers
    private static boolean shallBeSelected (long idActivite,
                                            List<ClassActivite> allowedActivitesSalarie) {
        // Linear search of the allowed list by server id; a null list selects nothing, so every
        // row is then skipped.
        boolean selected;
        if (allowedActivitesSalarie == null) {
            selected = false;
        }
        else {
            long activiteId;
            boolean found = false;
            for (ClassActivite activiteSalarie: allowedActivitesSalarie) {
                activiteId = activiteSalarie.getIdServer();
                if (activiteId == idActivite) {
                    found = true;
                    break;
                }
            }
            selected = found;
        }
        return selected;
    }
    //endregion

    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    public String getLibelleFromCleCible(String cleCible) {
        String libelle;
        Cursor cursor = null;
        try {
            // A failed query yields null; only the first matching row is read.
            cursor = database.query ("transmissionCibleeCible",
                                                 new String[]{"libelle"}, "cleCible = ? ",
                                                 new String[]{cleCible}, null, null, null);
        }
        catch (Exception e) {
            return null;
        }
        cursor.moveToFirst();

        // No matching row, or a failure while reading the column, also gives null.
        if(!cursor.isAfterLast()) {
            try {
                libelle = cursor.getString(cursor.getColumnIndex("libelle"));
            }
            catch (Exception e) {
                libelle = null;
            }
        }
        else {
            libelle = null;
        }
        cursor.close();
        return libelle;
    }

    public long insertOrUpdate(ClassTransmissionCibleeCible classTCCible) {
        long rowId=-1;

        String cleTCCible = classTCCible.getCleParamCible();
        // A null or empty key is refused with -1 and nothing is written.
        if (TextUtils.isEmpty(cleTCCible)) {
            return -1;
        }

        ContentValues args = new ContentValues();
        args.put("cleCible", cleTCCible);
        args.put("libelle", classTCCible.getLibelle());
        args.put("ordre", classTCCible.getOrdre());
        args.put("estSupprime", classTCCible.getEstSupprime());
        // CONFLICT_REPLACE deletes and re-inserts any row that clashes on a unique constraint of
        // the table, so a target received again overwrites its stored label, order and flag.
        rowId = database.insertWithOnConflict (
                                                      "transmissionCibleeCible",
                                                      null,
                                                      args,
                                                      SQLiteDatabase.CONFLICT_REPLACE);

        // Links are rebuilt only once the target row was written: every link for the key is
        // deleted, then one is inserted per id held by the object, so an object with an empty list
        // leaves the target with no links.
        if (rowId >= 0) {
            clearActivityForCleCible(cleTCCible);
            List<Long> activiteIdList = classTCCible.getActiviteIdList();
            for (Long idActivite : activiteIdList) {
                insertActivityForCleCible(cleTCCible, idActivite);
            }
        }
        return rowId;
    }

    private long insertActivityForCleCible(@Nullable String cleCible, Long idActivite) {
        long rowId = -1; // valeur d'erreur par defaut

        if (cleCible == null) {
            return -1;
        }

        ContentValues args = new ContentValues();
        args.put("idCibleServer", cleCible);
        args.put("idActiviteServer", idActivite);
        rowId = database.insert("transmissionCibleeCible_Activite", null, args);
        return rowId;
    }

    private int clearActivityForCleCible(@Nullable String cleCible) {
        if (cleCible == null) {
            return 0;
        }

        String whereClause = "idCibleServer = ?";
        String[] whereArgs = new String[] { cleCible };
        int rowsDeleted = database.delete("transmissionCibleeCible_Activite", whereClause, whereArgs);
        return rowsDeleted;
    }

    // Reconstitue la liste des cibles à partir du curseur, en ne gardant que les activités autorisées
    public List<ClassTransmissionCibleeCible> getAll(ClassTransmissionCiblee.ModeAffichage modeAffichage) {
        List<ClassTransmissionCibleeCible> cibleList = new ArrayList<ClassTransmissionCibleeCible>();
        Cursor cursor;
        // Inner joins: a target with no link, or linked only to ids absent from activite, yields
        // no row and is not returned.
        String fromTables = "transmissionCibleeCible tcc " +
                                    " JOIN transmissionCibleeCible_Activite tca " +
                                    " ON ( tcc.cleCible = tca.idCibleServer) " +
                                    " JOIN activite a on( tca.idActiviteServer = a.idServer ) ";
        String[] colTC = StringUtility.prefixDatabaseColumns(Table_TransmissionCibleeCible.ALL_COLUMNS, "tcc");
        ArrayList<String> columnList = new ArrayList<>(Arrays.<String>asList(colTC));
        columnList.add("tca.idActiviteServer as idActiviteServer");

        String where = "tcc.estSupprime = 0 ";

        // Rows of one target share ordre and libelle, and the sort ends on cleCible, so all rows
        // of a target come out next to each other, which the grouping loop below relies on.
        String orderBy = "tcc.ordre ASC, " +
                                 " upper(tcc.libelle) ASC, " +
                                 " tcc.cleCible ASC";

        cursor = database.query(fromTables,
                                columnList.toArray(new String[columnList.size()]),
                                where,
                                null,
                                null,
                                null,
                                orderBy);

        cursor.moveToFirst();
        String cleCibleCourante = null;
        int colCleCibleIdx = cursor.getColumnIndex("cleCible");
        int colActiviteIdIdx = cursor.getColumnIndex("idActiviteServer");
        long activiteId;
        String cleCibleSuivante;
        ClassTransmissionCibleeCible tcCible = null;

        // If either column is not found in the cursor, no row is read and the list comes back
        // empty.
        if ((colCleCibleIdx > -1) && (colActiviteIdIdx > -1)) {

            ClassActiviteDataSource activiteDS = new ClassActiviteDataSource();
            activiteDS.open();
            final List<ClassActivite> allowedActivitesSalarie;
            // MODE_TC_SALARIE limits the allowed list to the activities displayable for the
            // employee; every other mode allows all activities.
            switch (modeAffichage) {
                case MODE_TC_SALARIE: {
                    allowedActivitesSalarie = activiteDS.getDisplayableSalarieActiviteList();
                    break;
                }
                default: {
                    allowedActivitesSalarie = activiteDS.getAllActivities();
                }
            }
            activiteDS.close();

            while (!cursor.isAfterLast()) {
                cleCibleSuivante = cursor.getString(colCleCibleIdx);
                activiteId = cursor.getLong(colActiviteIdIdx);
                // Rows whose activity is not allowed are dropped before grouping, so a target
                // whose activities are all filtered out is never created.
                if (!shallBeSelected(activiteId, allowedActivitesSalarie)) {
                    cursor.moveToNext();
                    continue;
                }

                // A new object starts at the first kept row and whenever the key changes; kept
                // rows (A,1), (A,2), (B,5) give A with [1, 2] and B with [5].
                if ((tcCible == null) ||
                    !TextUtils.equals(cleCibleCourante, cleCibleSuivante)) {
                    tcCible = cursorTo(cursor);
                    cibleList.add(tcCible);
                    cleCibleCourante = tcCible.getCleParamCible();
                }
                if (activiteId > 0) {
                    tcCible.addActiviteId(activiteId);
                }
                cursor.moveToNext();
            }
        }
        cursor.close();

        return cibleList;
    }

    public String[] getPossibleCibleListForSalarieActivitieMode() {
        List<ClassTransmissionCibleeCible> cleList = getAll(ClassTransmissionCiblee.ModeAffichage.MODE_TC_SALARIE);
        // The array follows getAll order; indexOf compares by identity because equals is not
        // overridden, so each object fills its own slot.
        String[] cleArray = new String[cleList.size()];
        for (ClassTransmissionCibleeCible cible : cleList) {
            cleArray[cleList.indexOf(cible)] = cible.getCleParamCible();
        }
        return cleArray;
    }

    /**
     * Returns a SQL fragment to append to a WHERE clause whose target table has the alias tc, or
     * an empty string for any mode other than MODE_TC_SALARIE.
     */
    public String getCibleSelectionQuery(ClassTransmissionCiblee.ModeAffichage modeAffichage) {
        String requete = "";
        if (modeAffichage == ClassTransmissionCiblee.ModeAffichage.MODE_TC_SALARIE) {
            String[] cleArray = getPossibleCibleListForSalarieActivitieMode();
            List<String> cleLiterals = new ArrayList<>(cleArray.length);
            for (String cle : cleArray) {
                // Keys are quoted with DatabaseUtils.sqlEscapeString, which doubles single quotes:
                // keys K1 and K'2 give " and tc.cleCible in ('K1','K''2')"; a null key becomes
                // NULL.
                cleLiterals.add((cle == null) ? "NULL" : DatabaseUtils.sqlEscapeString(cle));
            }
            requete = " and tc.cleCible in ("
                              + TextUtils.join(",", cleLiterals) + ")";
        }
        return requete;
    }

    private ClassTransmissionCibleeCible cursorTo(Cursor cursor) {
        // NULL columns leave the defaults (null text, 0 for order and flag); the order is read as
        // text and parsed by setOrdre, and activity ids are added afterwards by getAll.
        ClassTransmissionCibleeCible tcp = new ClassTransmissionCibleeCible();
        if (!cursor.isNull(cursor.getColumnIndex("cleCible")))
            tcp.setCleParamCible(cursor.getString(cursor.getColumnIndex("cleCible")));
        if (!cursor.isNull(cursor.getColumnIndex("libelle")))
            tcp.setLibelle(cursor.getString(cursor.getColumnIndex("libelle")));
        if (!cursor.isNull(cursor.getColumnIndex("ordre")))
            tcp.setOrdre(cursor.getString(cursor.getColumnIndex("ordre")));
        if (!cursor.isNull(cursor.getColumnIndex("estSupprime")))
            tcp.setEstSupprime(cursor.getInt(cursor.getColumnIndex("estSupprime")));
        return tcp;
    }

    public void deleteAll() {
        // Clears only the target table; rows of transmissionCibleeCible_Activite are left as they
        // are.
        database.delete("transmissionCibleeCible", null, null);
    }

}
