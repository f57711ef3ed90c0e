/*
 * Stores and reads filled-in mini-form records in the SQLite table miniFormModelInput, turning
 * rows into ClassMiniFormModelInput objects that also carry their zone inputs. open() must be
 * called before any other method, because every query uses the database handle it sets, and
 * close() hands that handle back through the shared DatabaseManager. Records made on the device go
 * through create(), which also writes their zones and queues an upload entry. Records coming from
 * the server go through insertOrUpdate(), which matches them on idServer. The list methods join
 * the usager table to add a name to each record, and purgeMiniformModelInput removes old records
 * along with their zones and signature files.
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
import androidx.annotation.Nullable;

import com.google.common.primitives.Ints;
import com.obtabex.etchetag.Utils.ActivityUtility;
import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.Utils.StringUtility;
import com.obtabex.etchetag.View.MiniForm.MiniFormModelInputListActivityFragment;

import java.util.ArrayList;
import java.util.List;

public class ClassMiniFormModelInputDataSource implements ModelDataSource<ClassMiniFormModelInput> {

    /**
     * Set by open() and null until then, so calling a query method before open() throws a
     * NullPointerException.
     */
    private SQLiteDatabase database;
    /**
     * Aliases for the joined u.Nom and u.Prenom columns in the list queries, so they can be found
     * by name on the cursor without clashing with miniFormModelInput's own columns.
     */
    private static final String PSEUDO_COL_NOM_USAGER = "nomUsager";
    private static final String PSEUDO_COL_PRENOM_USAGER = "prenomUsager";

    @Override
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    @Override
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Saves a new local record only when it has at least one zone. It stamps the creation and
     * status times with the current timestamp, sets status CREATED and inserts the row without
     * idServer. It then stores each zone linked to the new row id and registers the row for
     * upload. Returns the row id, or -1 when the zone list is null or empty or when the insert
     * fails; in both cases nothing is written. The zone and upload writes are separate from the
     * main insert and are not wrapped in a transaction here.
     */
    public long create(@NonNull ClassMiniFormModelInput miniFormModelInput) {
        List<ClassMiniFormZoneInput> listeZones = miniFormModelInput.getZoneInputList();
        if (listeZones != null && listeZones.size() > 0) {
            miniFormModelInput.setDateCreation(DateUtility.getNowTimestamp());
            miniFormModelInput.setDateStatus(DateUtility.getNowTimestamp());
            miniFormModelInput.setStatus(ClassMiniFormModelInput.Status.CREATED);
            ContentValues args = new ContentValues();
            args.put("cleUsager", miniFormModelInput.getCleUsager());
            args.put("idModel", miniFormModelInput.getIdModel());
            args.put("label", miniFormModelInput.getLabel());
            args.put("modelNumber", miniFormModelInput.getModelNumber());
            args.put("dateCreation", miniFormModelInput.getDateCreation());
            args.put("status", miniFormModelInput.getStatus().intValue);
            args.put("dateStatus", miniFormModelInput.getDateStatus());
            args.put("statusRead", miniFormModelInput.isStatusRead() ? 1 : 0); // sqlite use int instad of boolean
            args.put("signaturePath", miniFormModelInput.getSignaturePath());
            args.put("idUsagerServeur", miniFormModelInput.getIdUsagerServeur());
            long rowId = database.insert("miniFormModelInput", null, args);
            // SQLiteDatabase.insert returns -1 on failure, so any negative value stops the method
            // before zones or uploads are written.
            if (rowId < 0) {
                Log.e("etchetag", "create MiniFormModelInput / Insert new miniform error");
                return -1;
            }

            // The id is written back into the caller's object so that it matches the stored row.
            miniFormModelInput.setId(rowId);
            ClassMiniFormZoneInputDataSource miniFormZoneInputDataSource = new ClassMiniFormZoneInputDataSource();
            miniFormZoneInputDataSource.open();
            for (ClassMiniFormZoneInput zone : listeZones) {
                // Each zone points at its parent through idModelInput, which can only be set after
                // the insert, because the row id is not known before then.
                zone.setIdModelInput(rowId);
                miniFormZoneInputDataSource.create(zone);
            }
            miniFormZoneInputDataSource.close();

            ClassUploadDataSource uploadDS = new ClassUploadDataSource();
            uploadDS.open();
            // Queues the new row for sending to the server. Only create() does this, so records
            // saved through insert, insertOrReplace or insertOrUpdate are not queued by this
            // class.
            uploadDS.add(ClassUpload.DATATYPE_MINI_FORM_INPUT, rowId);
            uploadDS.close();

            return rowId;
        }

        return -1;
    }

    @Override
    public long insertOrReplace(ClassMiniFormModelInput classMiniFormModelInput) {
        ContentValues args = new ContentValues();

        args.put("idServer", classMiniFormModelInput.getIdServer());
        args.put("cleUsager", classMiniFormModelInput.getCleUsager());
        args.put("idModel", classMiniFormModelInput.getIdModel());
        args.put("label", classMiniFormModelInput.getLabel());
        args.put("modelNumber", classMiniFormModelInput.getModelNumber());
        args.put("dateCreation", classMiniFormModelInput.getDateCreation());
        args.put("status", classMiniFormModelInput.getStatus().intValue);
        args.put("dateStatus", classMiniFormModelInput.getDateStatus());
        args.put("statusRead", classMiniFormModelInput.isStatusRead() ? 1 : 0); // sqlite use int instad of boolean
        args.put("signaturePath", classMiniFormModelInput.getSignaturePath());
        args.put("idUsagerServeur", classMiniFormModelInput.getIdUsagerServeur());

        return database.insertWithOnConflict("miniFormModelInput", null, args, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Used to save miniformInput coming from server
     */
    public long insertOrUpdate(ClassMiniFormModelInput input) {
        // Without a server id there is nothing to match against, so the record is rejected with -1
        // before any transaction starts.
        if (input == null || input.getIdServer() == null) {
            return -1;
        }

        long result = -1;
        // The lookup and the write share one transaction. They commit together in endTransaction
        // only if setTransactionSuccessful was reached; an exception in between rolls both back.
        database.beginTransaction();
        try {
            ClassMiniFormModelInput inputExistant = getByIdServer(input.getIdServer());
            if (inputExistant == null) {
                result = this.insert(input);
            } else {
                // The local id is copied over because update() matches rows on id, not idServer.
                // For example, server record 42 stored locally as row 7 gets id 7, and the update
                // then rewrites row 7.
                input.setId(inputExistant.getId());
                if (this.update(input)) {
                    result = input.getId();
                }
            }
            // The transaction is marked successful even when update changed no row; in that case
            // the result stays -1.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }

    /**
     * Plain insert of every column, including idServer. Unlike create(), it leaves dates, status,
     * zones and the upload queue untouched, so the caller must have filled those fields. Returns
     * the row id, or -1 on failure.
     */
    public long insert(ClassMiniFormModelInput classMiniFormModelInput) {
        ContentValues args = new ContentValues();

        args.put("idServer", classMiniFormModelInput.getIdServer());
        args.put("cleUsager", classMiniFormModelInput.getCleUsager());
        args.put("idModel", classMiniFormModelInput.getIdModel());
        args.put("label", classMiniFormModelInput.getLabel());
        args.put("modelNumber", classMiniFormModelInput.getModelNumber());
        args.put("dateCreation", classMiniFormModelInput.getDateCreation());
        args.put("status", classMiniFormModelInput.getStatus().intValue);
        args.put("dateStatus", classMiniFormModelInput.getDateStatus());
        args.put("statusRead", classMiniFormModelInput.isStatusRead() ? 1 : 0); // sqlite use int instad of boolean
        args.put("signaturePath", classMiniFormModelInput.getSignaturePath());
        
        args.put("idUsagerServeur", classMiniFormModelInput.getIdUsagerServeur());

        return database.insert("miniFormModelInput", null, args);
    }

    @Override
    public boolean update(ClassMiniFormModelInput classMiniFormModelInput) {
        ContentValues args = new ContentValues();

        args.put("cleUsager", classMiniFormModelInput.getCleUsager());
        args.put("idModel", classMiniFormModelInput.getIdModel());
        if(classMiniFormModelInput.getIdServer() != null) {
            args.put("idServer", classMiniFormModelInput.getIdServer());
        } else {
            args.putNull("idServer");
        }
        args.put("label", classMiniFormModelInput.getLabel());
        args.put("modelNumber", classMiniFormModelInput.getModelNumber());
        args.put("dateCreation", classMiniFormModelInput.getDateCreation());
        args.put("status", classMiniFormModelInput.getStatus().intValue);
        args.put("dateStatus", classMiniFormModelInput.getDateStatus());
        args.put("statusRead", classMiniFormModelInput.isStatusRead() ? 1 : 0); // sqlite use int instad of boolean
        args.put("signaturePath", classMiniFormModelInput.getSignaturePath());

        args.put("idUsagerServeur", classMiniFormModelInput.getIdUsagerServeur());

        int affected_row = database.update("miniFormModelInput", args, "id = ? ", new String[]{
                String.valueOf(classMiniFormModelInput.getId())
        });

        return affected_row == 1;
    }

    /**
     * Changes only the status and its timestamp, and marks the row unread again, so a status
     * change shows up in the isNew lists and in countNewMiniFormInput. Returns the number of rows
     * changed, which is 0 for an unknown id.
     */
    public int updateStatus(ClassMiniFormModelInput classMiniFormModelInput) {
        ContentValues args = new ContentValues();
        args.put("status", classMiniFormModelInput.getStatus().intValue);
        args.put("dateStatus", classMiniFormModelInput.getDateStatus());
        args.put("statusRead", 0); // sqlite use int instad of boolean

        return database.update("miniFormModelInput", args, "id = ? ", new String[]{
                String.valueOf(classMiniFormModelInput.getId())
        });
    }

    public boolean setRead(long id) {
        ContentValues args = new ContentValues();
        args.put("statusRead", 1); // sqlite use int instad of boolean

        int affected_row = database.update("miniFormModelInput", args, "id = ? ", new String[]{
                String.valueOf(id)
        });

        return affected_row == 1;
    }

    /**
     * Marks the row with this server id as TRANSMITTED and unread, leaving dateStatus unchanged.
     * Returns false when no row has that idServer, and also when more than one row has it, even
     * though those rows are still updated.
     */
    public boolean setTransmittedStatusByServerId(long idServer) {
        ContentValues args = new ContentValues();
        args.put("status", ClassMiniFormModelInput.Status.TRANSMITTED.intValue);
        args.put("statusRead", 0); // sqlite use int instad of boolean

        int affected_row = database.update("miniFormModelInput", args, "idServer = ? ", new String[]{
                String.valueOf(idServer)
        });

        return affected_row == 1;
    }

    @Override
    public ClassMiniFormModelInput get(long id) {
        ClassMiniFormModelInput result = null;
        Cursor cursor = database.query("miniFormModelInput",
                Table_MiniFormModelInput.ALL_COLUMNS, "id = ? ", new String[]{
                        String.valueOf(id)
                }, null, null, null);
        // On an empty result, moveToFirst leaves the cursor after the last row, so the isAfterLast
        // check is what detects a missing id and keeps the result null.
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            result = cursorToObject(cursor);
        }
        cursor.close();
        return result;
    }

    @Nullable
    public ClassMiniFormModelInput getByIdServer(long idServer) {
        // Ids of zero or less mean there is no server id, so null is returned without running a
        // query.
        if (idServer <= 0) {
            return null;
        }

        ClassMiniFormModelInput result = null;
        Cursor cursor = database.query("miniFormModelInput",
                Table_MiniFormModelInput.ALL_COLUMNS, "idServer = ? ", new String[]{
                        String.valueOf(idServer)
                }, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            result = cursorToObject(cursor);
        }
        cursor.close();
        return result;
    }

    @Override
    public void deleteAll() {
        database.delete("miniFormModelInput", null, null);
    }

    @Override
    public ClassMiniFormModelInput cursorToObject(Cursor cursor) {
        int indexId = cursor.getColumnIndex("id");
        int indexIdServer = cursor.getColumnIndex("idServer");
        int indexCleUsager = cursor.getColumnIndex("cleUsager");
        int indexIdModel = cursor.getColumnIndex("idModel");
        int indexLabel = cursor.getColumnIndex("label");
        int indexModelNumber = cursor.getColumnIndex("modelNumber");
        int indexDateCreation = cursor.getColumnIndex("dateCreation");
        int indexStatus = cursor.getColumnIndex("status");
        int indexDateStatus = cursor.getColumnIndex("dateStatus");
        int indexStatusRead = cursor.getColumnIndex("statusRead");
        int indexSignature = cursor.getColumnIndex("signaturePath");
        int indexIdUsagerServeur = cursor.getColumnIndex("idUsagerServeur");

        ClassMiniFormModelInput modelInput = new ClassMiniFormModelInput();
        if (indexId >= 0) {
            modelInput.setId(cursor.getLong(indexId));
        }
        // idServer is left unset when the column is NULL, which keeps records not yet on the
        // server apart from server records.
        if (indexIdServer >= 0 && !cursor.isNull(indexIdServer)) {
            modelInput.setIdServer(cursor.getLong(indexIdServer));
        }
        if (indexCleUsager >= 0) {
            modelInput.setCleUsager(cursor.getString(indexCleUsager));
        }
        if (indexIdModel >= 0) {
            modelInput.setIdModel(cursor.getLong(indexIdModel));
        }
        if (indexLabel >= 0) {
            modelInput.setLabel(cursor.getString(indexLabel));
        }
        if (indexModelNumber >= 0) {
            modelInput.setModelNumber(cursor.getInt(indexModelNumber));
        }
        if (indexDateCreation >= 0) {
            modelInput.setDateCreation(cursor.getLong(indexDateCreation));
        }
        if (indexStatus >= 0) {
            modelInput.setStatus(ClassMiniFormModelInput.Status.getFromInt(cursor.getInt(indexStatus)));
        }
        if (indexDateStatus >= 0) {
            modelInput.setDateStatus(cursor.getLong(indexDateStatus));
        }
        if (indexStatusRead >= 0) {
            modelInput.setStatusRead(cursor.getInt(indexStatusRead) == 1); // sqlite does not support booleans, so use 0 or 1 instead
        }
        if (indexSignature >= 0) {
            modelInput.setSignaturePath(cursor.getString(indexSignature));
        }

        if (indexIdUsagerServeur >= 0) {
            modelInput.setIdUsagerServeur(cursor.getLong(indexIdUsagerServeur));
        }

        // Each converted row opens a zone data source and runs one more query, so a list of n
        // records costs n extra queries. Zones are found by the row's local id, which is why the
        // id column must be among those selected.
        ClassMiniFormZoneInputDataSource zoneInputDataSource = new ClassMiniFormZoneInputDataSource();
        zoneInputDataSource.open();
        List<ClassMiniFormZoneInput> zoneInputList = zoneInputDataSource.getZoneListForModel(modelInput.getId());
        zoneInputDataSource.close();

        modelInput.setZoneInputList(zoneInputList);

        return modelInput;
    }

    /**
     * Lists one usager's records, newest first. isInProgress chooses records whose status is not
     * CLOSED (true) or is CLOSED (false), and isNew further limits them to unread rows. A null or
     * non-positive usager id returns an empty list without querying.
     */
    public List<MiniFormModelInputListActivityFragment.MiniFormModelInputResume> getInputListForUsager(Long idUsagerServeur, boolean isInProgress, boolean isNew) {
        List<MiniFormModelInputListActivityFragment.MiniFormModelInputResume> result = new ArrayList<>();
        if (idUsagerServeur == null || idUsagerServeur <= 0) {
            return result;
        }

        // The LEFT JOIN keeps records with no matching usager; their name aliases come back NULL.
        String table = "miniFormModelInput mi  LEFT JOIN usager u  ON (mi.idUsagerServeur = u.idUsagerServeur ) ";

        String selection = "mi.idUsagerServeur = ? AND "
                + "mi.status" + ( isInProgress ? " != " : " = " ) + ClassMiniFormModelInput.Status.CLOSED.intValue;

        if (isNew) {
            selection += " AND mi.statusRead = 0 ";
        }

        String[] selectionArgs = new String[]{idUsagerServeur.toString()};



        // Two extra slots follow all the "mi"-prefixed record columns. With n record columns, the
        // last-name alias sits at index n and the first-name alias at n+1.
        String[] columns = new String[Table_MiniFormModelInput.ALL_COLUMNS.length + 2];
        String[] prefixedColumnName = StringUtility.prefixDatabaseColumns(Table_MiniFormModelInput.ALL_COLUMNS, "mi");

        System.arraycopy(prefixedColumnName, 0, columns, 0, Table_MiniFormModelInput.ALL_COLUMNS.length);
        columns[Table_MiniFormModelInput.ALL_COLUMNS.length] = "u.Nom as " + PSEUDO_COL_NOM_USAGER;
        columns[Table_MiniFormModelInput.ALL_COLUMNS.length + 1] = "u.Prenom as " + PSEUDO_COL_PRENOM_USAGER;

        String orderBy = "mi.dateCreation DESC";
        Cursor cursor = database.query(table, columns, selection, selectionArgs, null, null, orderBy);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ClassMiniFormModelInput miniFormModelInput = cursorToObject(cursor);
                MiniFormModelInputListActivityFragment.MiniFormModelInputResume iResume = new MiniFormModelInputListActivityFragment.MiniFormModelInputResume();
                iResume.setInput(miniFormModelInput);
                int indexNomUsager = cursor.getColumnIndex(PSEUDO_COL_NOM_USAGER);
                int indexPrenomUsager = cursor.getColumnIndex(PSEUDO_COL_PRENOM_USAGER);
                // The name stays unset when the alias column is missing; when the join found no
                // usager, getString returns null.
                if (indexNomUsager >= 0)  {
                    iResume.setNomUsager(cursor.getString(indexNomUsager));
                }
                if (indexPrenomUsager >= 0)  {
                    iResume.setPrenomUsager(cursor.getString(indexPrenomUsager));
                }

                result.add(iResume);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return result;
    }

    /**
     * Counts unread records across all usagers. The inner joins leave out records whose model or
     * category row is missing. The last condition leaves out records that have a cleUsager but no
     * matching local usager row.
     */
    public long countNewMiniFormInput() {
        String table = "miniFormModelInput mi JOIN miniFormModel mod on (mi.idModel = mod. id ) "
                + "JOIN miniFormCategory cat ON (mod.idCategory= cat.id ) "
                + "LEFT JOIN usager u ON mi.idUsagerServeur = u.idUsagerServeur";

        String selection = "mi.statusRead = ? AND (mi.cleUsager IS NULL OR u.cleUsager IS NOT NULL)";

        String[] selectionArgs = new String[]{"0"};

        return DatabaseUtils.queryNumEntries(database, table, selection, selectionArgs);
    }

    /**
     * Same listing as getInputListForUsager, but across all usagers, with the extra condition that
     * a record carrying a cleUsager must match a local usager. Every filter value is a number
     * joined into the SQL, so no arguments are bound.
     */
    public List<MiniFormModelInputListActivityFragment.MiniFormModelInputResume> getAllInput(boolean isInProgress, boolean isNew) {
        String table = "miniFormModelInput mi  LEFT JOIN usager u  ON (mi.idUsagerServeur = u.idUsagerServeur ) ";

        String[] columns = new String[Table_MiniFormModelInput.ALL_COLUMNS.length + 2];
        String[] prefixedColumnName = StringUtility.prefixDatabaseColumns(Table_MiniFormModelInput.ALL_COLUMNS, "mi");

        System.arraycopy(prefixedColumnName, 0, columns, 0, Table_MiniFormModelInput.ALL_COLUMNS.length);
        columns[Table_MiniFormModelInput.ALL_COLUMNS.length] = "u.Nom as " + PSEUDO_COL_NOM_USAGER;
        columns[Table_MiniFormModelInput.ALL_COLUMNS.length + 1] = "u.Prenom as " + PSEUDO_COL_PRENOM_USAGER;
        String selection;
        if (isInProgress) {
            selection = "mi.status != " + ClassMiniFormModelInput.Status.CLOSED.intValue;
        } else {
            selection = "mi.status = " + ClassMiniFormModelInput.Status.CLOSED.intValue;
        }

        if (isNew) {
            selection += " AND mi.statusRead = 0" ;
        }

        // skip inputs whose usager is not known locally
        selection += " AND (mi.cleUsager IS NULL OR u.CleUsager IS NOT NULL)";

        String orderBy = "mi.dateCreation DESC";

        Cursor cursor = database.query(table, columns, selection, null, null, null, orderBy);
        List<MiniFormModelInputListActivityFragment.MiniFormModelInputResume> result = new ArrayList<>();
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                ClassMiniFormModelInput miniFormModelInput = cursorToObject(cursor);
                MiniFormModelInputListActivityFragment.MiniFormModelInputResume iResume = new MiniFormModelInputListActivityFragment.MiniFormModelInputResume();
                iResume.setInput(miniFormModelInput);
                int indexNomUsager = cursor.getColumnIndex(PSEUDO_COL_NOM_USAGER);
                int indexPrenomUsager = cursor.getColumnIndex(PSEUDO_COL_PRENOM_USAGER);
                if (indexNomUsager >= 0)  {
                    iResume.setNomUsager(cursor.getString(indexNomUsager));
                }
                if (indexPrenomUsager >= 0)  {
                    iResume.setPrenomUsager(cursor.getString(indexPrenomUsager));
                }

                result.add(iResume);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return result;
    }

    /**
     * Returns the label, then the usager's name label when one is found, then the readable
     * creation date. The list therefore has two or three entries, or none for an unknown id, so
     * the date sits at index 1 or 2 depending on whether the usager was found.
     */
    public List<String> getNomUsagerLabelDateForId(long data_key) {
        ClassMiniFormModelInput input = get(data_key);
        List<String> result = new ArrayList<>();
        if (input != null) {
            result.add(input.getLabel());

            if (input.getIdUsagerServeur() != null && input.getIdUsagerServeur() > 0) {
                ClassUsagerDataSource usagerDS = new ClassUsagerDataSource();
                usagerDS.open();
                ClassUsager usager = usagerDS.getUsagerByIdUsagerServeur(input.getIdUsagerServeur());
                usagerDS.close();

                if (usager != null) {
                    result.add(usager.getNomPrenomLibelle());
                }
            }
            // dateCreation is handled as seconds and scaled by 1000 before formatting, matching
            // the seconds-based arithmetic used in the purge.
            result.add(DateUtility.getReadableTimeDateFormatFromTimestamp(input.getDateCreation() * 1000));
        }

        return result;
    }

    /**
     * Deletes records whose dateStatus is older than the given number of months, together with
     * their signature files and zone inputs. Returns the number of rows deleted, which is 0 when
     * nothing matches.
     */
    public int purgeMiniformModelInput(int dureeConservationMiniformInput) {
        // The int is widened to long before multiplying, so the product cannot overflow int. For
        // example, 6 months gives 6 * SECONDS_PER_MONTH seconds, and the cutoff is now minus that
        // amount.
        Long duree = Long.valueOf(dureeConservationMiniformInput) * DateUtility.SECONDS_PER_MONTH;
        // The dateStatus > 0 condition keeps rows with no status time, stored as 0, from ever
        // being purged.
        String where = "dateStatus < ? and dateStatus > 0 ";
        String[] args = new String[]{String.valueOf(DateUtility.getNowTimestamp() - duree)};

        String[] initialSelectedColumns = Table_MiniFormModelInput.ALL_COLUMNS;

        Cursor cursor = database.query("miniFormModelInput", initialSelectedColumns,
                where, args, null, null, null);

        int result = 0;
        if (cursor.moveToFirst()) {
            ClassMiniFormZoneInputDataSource zoneInputDS = new ClassMiniFormZoneInputDataSource();
            ClassMiniFormZoneListItemInputDataSource zoneListInputDs = new ClassMiniFormZoneListItemInputDataSource();

            zoneInputDS.open();
            zoneListInputDs.open();

            List<Integer> idListToDelete = new ArrayList<>();
            while (!cursor.isAfterLast()) {
                // cursorToObject also loads each record's zones, although only the id and
                // signature path are used here.
                ClassMiniFormModelInput iInput = cursorToObject(cursor);
                idListToDelete.add((int) iInput.getId());

                if (!TextUtils.isEmpty(iInput.getSignaturePath())) {
                    // try to delete signature image
                    ActivityUtility.tryToDeleteFileWithPath(iInput.getSignaturePath());
                }

                // Zone inputs are purged while looping, before the parent rows are removed in one
                // statement after the loop.
                zoneInputDS.purgeZoneInputWithIdModelInput(iInput.getId());

                cursor.moveToNext();
            }

            zoneListInputDs.close();
            zoneInputDS.close();

            if (idListToDelete.size() > 0) {
                // All collected ids are removed with a single IN clause, each id passed as a bound
                // string argument.
                result = database.delete("miniFormModelInput",
                        StringUtility.sqlInClauseForIntColumn("id", Ints.toArray(idListToDelete)),
                        StringUtility.intArrayToStringArray(Ints.toArray(idListToDelete))
                        );
            }
        }

        cursor.close();
        return result;
    }

}
