/*
 * Keeps the "upload" table, a send queue in which each row points through a (datatype, data_key)
 * pair at a record in another table that must be sent to the server. Rows carry a retry counter
 * (send_retry), a cumulative counter (send_retry_total) and a last-update stamp (date_maj), which
 * drive a quadratic backoff when rows are picked for sending. getUploadableFromUpload turns a
 * queued row into the object to send by calling the data source for its datatype, and
 * getReseauElementDetails builds per-row text for the UI. open() must run before any other method
 * because it sets the shared database handle; close() hands it back to DatabaseManager.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.obtabex.etchetag.Utils.DateUtility;
import com.obtabex.etchetag.View.Adapters.AdapterReseauElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ClassUploadDataSource
{


    private SQLiteDatabase database;


    public void open() throws SQLException
    {
        database = DatabaseManager.getInstance().openDatabase();
    }

    public void close()
    {
        DatabaseManager.getInstance().closeDatabase();
    }


    /**
     * Only the datatype and data key of the given object are used; its id and counters are
     * ignored.
     */
    public long add(ClassUpload vUpload)
    {
        return this.add(vUpload.getDatatype(), vUpload.getDataKey());
    }

    public long add(int vDatatype, long vDataKey)
    {

        // When a row for the same pair already exists, its retry counter is zeroed and date_maj
        // refreshed, and a new row is still inserted afterwards.
        ClassUpload  uploadDB =  this.getClassUploadFromDatakeyAndDatatype(vDataKey,vDatatype);

        if(uploadDB != null)
        {
            this.resetRetryForDatatypeAndDataKey(vDatatype,vDataKey);
        }

        ContentValues args = new ContentValues();
        args.put("datatype", vDatatype);
        args.put("data_key", vDataKey);
        String ltime = DateUtility.getNowString();
        args.put("emit_time", ltime);
        // Returns the new row id, or -1 when SQLiteDatabase.insert fails; date_maj is not set
        // here.
        return database.insert("upload", null, args);
    }

    public void incrementSendRetry(long vDataKey, int vDatatype)
    {
        // strftime('now') is UTC and gives 'YYYYMMDD HH:MM:SS', the layout that
        // getClassUploadToSendForDatatype parses to compute minutes since this failure.
        database.execSQL("UPDATE upload SET send_retry = send_retry + 1 , date_maj = strftime('%Y%m%d %H:%M:%S','now') " + " WHERE data_key = ? AND datatype = ?", new String[]{Long.toString(vDataKey), Integer.toString(vDatatype)});
    }

    public void deleteAll()
    {
        database.delete("upload", null, null);
    }

    /**
     * The queue row is removed by id, and the referenced record is deleted only for the
     * query-result and request-sync datatypes; other datatypes keep their source record.
     */
    public void delete(ClassUpload vUpload)
    {
        //Delete from upload
        database.delete("upload", "id = ? ", new String[]{String.valueOf(vUpload.getId())});
        //Delete from its original table

        //QUERY_RESULT
        if (vUpload.getDatatype() == ClassUpload.DATATYPE_QUERY_RESULT)
        {
            ClassQueryResultDataSource queryResultDataSource = new ClassQueryResultDataSource();
            queryResultDataSource.open();
            queryResultDataSource.deleteById(vUpload.getDataKey());
            queryResultDataSource.close();
        }

        //REQUESTSYNC
        if (vUpload.getDatatype() == ClassUpload.DATATYPE_REQUEST_SYNC)
        {
            ClassRequestSyncDataSource lRequestSyncDS = new ClassRequestSyncDataSource();
            lRequestSyncDS.open();
            lRequestSyncDS.deleteByKey(vUpload.getDataKey());
            lRequestSyncDS.close();
        }
    }

    //Reset send retry counter.
    public void resetRetryForDatatype(int vDatatype)
    {
        ContentValues args = new ContentValues();
        args.put("send_retry", 0);
        database.update("upload", args, "datatype = ? ", new String[]{Integer.toString(vDatatype)});
    }

    /**
     * Zeroes send_retry on every row but, unlike resetRetryForDatatypeAndDataKey, leaves date_maj
     * untouched.
     */
    public void resetRetryForAllDatatype()
    {
        ContentValues args = new ContentValues();
        args.put("send_retry", 0);
        database.update("upload", args, null, null);
    }

    //Reset send for a specific datatype_datakey at once
    public void resetRetryForDatatypeAndDataKey(int vDatatype, long vDataKey)
    {
        database.execSQL("UPDATE upload SET send_retry = 0  , date_maj = strftime('%Y%m%d %H:%M:%S','now') " + " WHERE datatype = ? " + " AND data_key = ? ", new String[]{Integer.toString(vDatatype), Long.toString(vDataKey)});
    }

    /**
     * Returns the rows of one datatype whose backoff has elapsed, ordered by data_key then id,
     * using the extra computed column minutesSinceFail.
     */
    public List<ClassUpload> getClassUploadToSendForDatatype(int vDatatype)
    {
        List<ClassUpload> lstUpload = new ArrayList<ClassUpload>();
        ClassUpload Upload;

        // build query
        ArrayList<String> columns = new ArrayList<String>();
        // The computed column is appended after the table columns; cursorToUpload reads by name,
        // so the extra column does not disturb it.
        columns.addAll(Arrays.asList(Table_Upload.ALL_COLUMNS));
        //append the minutes computation
        columns.add("1440 * ( julianday(datetime('now')) " +
                " -  julianday(substr(date_maj,1,4) || '-' || substr(date_maj,5,2) || '-' || substr(date_maj,7,8) ) ) as minutesSinceFail");



        // A row is due when more minutes have passed than the square of its retry count:
        // send_retry 3 needs more than 9 minutes, and send_retry 0 needs more than 0. The substr
        // calls rebuild 'YYYYMMDD HH:MM:SS' as 'YYYY-MM-DD HH:MM' for julianday, dropping the
        // seconds; both sides use UTC 'now'. A NULL date_maj makes the comparison NULL, so that
        // row is not returned.
        Cursor cursor = database.query("upload", columns.toArray(new String[columns.size()]), "minutesSinceFail  > send_retry*send_retry AND datatype = ?", new String[]{Integer.toString(vDatatype)}, null, null, "data_key ,id");

        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            Upload = cursorToUpload(cursor);
            lstUpload.add(Upload);
            cursor.moveToNext();
        }

        cursor.close();

        return lstUpload;
    }


    //Get all the ClassUpload for a specific datatype
    public List<ClassUpload> getClassUploadsForDatatype(int vDatatype)
    {
        List<ClassUpload> lstUpload = new ArrayList<ClassUpload>();

        // build query
        ArrayList<String> columns = new ArrayList<String>();
        columns.addAll(Arrays.asList(Table_Upload.ALL_COLUMNS));

        Cursor cursor = database.query("upload", columns.toArray(new String[columns.size()]), "datatype = ?", new String[]{Integer.toString(vDatatype)}, null, null, "id");

        ClassUpload Upload;
        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            Upload = cursorToUpload(cursor);
            lstUpload.add(Upload);
            cursor.moveToNext();
        }

        cursor.close();

        return lstUpload;
    }

    //Get all the ClassUploads of type standard message
    public List<ClassUpload> getClassUploadsForStandardMessages()
    {
        List<ClassUpload> lstUpload = new ArrayList<ClassUpload>();
        ClassUpload Upload;

        // build table
        String lTable = "upload u JOIN message m ON u.data_key= m.id";
        // build columns
        String[] lColumns = {"u.*"};
        // build selection
        String lSelection = "u.datatype = 2 AND (m.TypeMessage = 'Autre' OR m.TypeMessage ='' OR m.TypeMessage IS NULL)";
        // build query
        Cursor cursor = database.query(lTable, lColumns, lSelection, null, null, null, null);

        cursor.moveToFirst();

        while (!cursor.isAfterLast())
        {
            Upload = cursorToUpload(cursor);
            lstUpload.add(Upload);
            cursor.moveToNext();
        }

        cursor.close();

        return lstUpload;
    }


    //Get the ClassUpload from datakey and datatype
    public ClassUpload getClassUploadFromDatakeyAndDatatype(long vDataKey, int vDatatype)
    {
        ClassUpload result = null;
        Cursor cursor = database.query("upload", Table_Upload.ALL_COLUMNS, "datatype = ? AND data_key = ? ", new String[]{Integer.toString(vDatatype), Long.toString(vDataKey)}, null, null, null);

        cursor.moveToFirst();

        if (!cursor.isAfterLast())
        {
            result = cursorToUpload(cursor);
        }

        cursor.close();
        return result;
    }


    //Get the Object to send to the server from the ClassUpload
    @Nullable
    public Uploadable getUploadableFromUpload(ClassUpload vUpload)
    {

        Uploadable uploadable;

        switch (vUpload.getDatatype())
        {
            case ClassUpload.DATATYPE_PLANNING:
                ClassPlanningDataSource planningDataSource = new ClassPlanningDataSource();
                planningDataSource.open();
                uploadable = planningDataSource.getPlanning(vUpload.getDataKey());
                planningDataSource.close();
                break;
            case ClassUpload.DATATYPE_MESSAGE:
                ClassMessageDataSource messageDataSource = new ClassMessageDataSource();
                messageDataSource.open();
                uploadable = messageDataSource.getMessageById(vUpload.getDataKey());
                messageDataSource.close();
                break;
            case ClassUpload.DATATYPE_APK_STATUS:
                ClassApkStatusDataSource apkStatusDataSource = new ClassApkStatusDataSource();
                apkStatusDataSource.open();
                // The APK status is fetched without the data key, so every queued row of this
                // datatype resolves to the same current status.
                uploadable = apkStatusDataSource.getApkStatus();
                apkStatusDataSource.close();
                break;
            case ClassUpload.DATATYPE_TRANSMISSION_CIBLEE:
                ClassTransmissionCibleeDataSource tcDataSource = new ClassTransmissionCibleeDataSource();
                tcDataSource.open();
                uploadable = tcDataSource.getTransmissionCibleeById(vUpload.getDataKey());
                tcDataSource.close();
                break;
            case ClassUpload.DATATYPE_TRANSMISSION_CIBLEE_DAR:
                ClassTransmissionCibleeDarDataSource tcDarDataSource = new ClassTransmissionCibleeDarDataSource();
                tcDarDataSource.open();
                uploadable = tcDarDataSource.getDarById(vUpload.getDataKey());
                tcDarDataSource.close();
                break;
            case ClassUpload.DATATYPE_PLANNING_BENEFICIAIRE:
                ClassUsagerDataSource myu = new ClassUsagerDataSource();
                myu.open();
                uploadable = myu.getPlanningBeneficiaireById(vUpload.getDataKey());
                myu.close();
                break;
            case ClassUpload.DATATYPE_TOURNEE:
                ClassTourneeDataSource tourneeDataSource = new ClassTourneeDataSource();
                tourneeDataSource.open();
                uploadable = tourneeDataSource.getTourneeFromCleTournee(vUpload.getDataKey());
                tourneeDataSource.close();
                break;
            case ClassUpload.DATATYPE_LOCATION:
                ClassLocationDataSource locationDataSource = new ClassLocationDataSource();
                locationDataSource.open();
                uploadable = locationDataSource.getLocationFromId(vUpload.getDataKey());
                locationDataSource.close();
                break;
            case ClassUpload.DATATYPE_DATI_MESSAGE:
                ClassDatiMessageDataSource datiMessageDataSource = new ClassDatiMessageDataSource();
                datiMessageDataSource.open();
                uploadable = datiMessageDataSource.getDatiMessageFromId(vUpload.getDataKey());
                datiMessageDataSource.close();
                break;
            case ClassUpload.DATATYPE_QUERY_RESULT:
                ClassQueryResultDataSource queryResultDataSource = new ClassQueryResultDataSource();
                queryResultDataSource.open();
                uploadable = queryResultDataSource.getQueryResultById(vUpload.getDataKey());
                queryResultDataSource.close();
                break;
            case ClassUpload.DATATYPE_COMPLEMENT_PLANNING_AS:

                ClassPlanningDataSource lPlanningDS = new ClassPlanningDataSource();
                lPlanningDS.open();
                uploadable = lPlanningDS.getComplementPlanningAsById(vUpload.getDataKey());
                lPlanningDS.close();
                break;
            case ClassUpload.DATATYPE_ACK:
                ClassMessageDataSource lMessageDS = new ClassMessageDataSource();
                lMessageDS.open();
                uploadable = lMessageDS.getAckForMessageID(vUpload.getDataKey());
                lMessageDS.close();
                break;
            case ClassUpload.DATATYPE_REQUEST_SYNC:
                ClassRequestSyncDataSource lRequestSyncDS = new ClassRequestSyncDataSource();
                lRequestSyncDS.open();
                uploadable = lRequestSyncDS.getRequestSyncById(vUpload.getDataKey());
                lRequestSyncDS.close();
                break;
            case ClassUpload.DATATYPE_PLAN_PREVI_ACQUITTEMENT:
                ClassPlanPreviLogDataSource lPlanPreviLogDS = new ClassPlanPreviLogDataSource();
                lPlanPreviLogDS.open();
                uploadable = lPlanPreviLogDS.getAcquittementFromPlanPreviLogId(vUpload.getDataKey());
                lPlanPreviLogDS.close();
                break;
            case ClassUpload.DATATYPE_MINI_FORM_INPUT:
                ClassMiniFormModelInputDataSource miniFormModelInputDataSource = new ClassMiniFormModelInputDataSource();
                miniFormModelInputDataSource.open();
                uploadable = miniFormModelInputDataSource.get(vUpload.getDataKey());
                miniFormModelInputDataSource.close();
            break;

            case ClassUpload.DATATYPE_TOURNEE_REALISEE:
                ClassTourneeDataSource tourneeRealiseeDataSource = new ClassTourneeDataSource();
                tourneeRealiseeDataSource.open();
                uploadable = tourneeRealiseeDataSource.getTourneeFromCleTournee(vUpload.getDataKey());
                tourneeRealiseeDataSource.close();
                // Returning here gives the same result as breaking to the final return.
                return uploadable;

            default:
                uploadable = null;
                break;
        }
        return uploadable;
    }

    /**
     * Counts the same join and filter as getClassUploadsForStandardMessages, so the count matches
     * the size of that list.
     */
    public int getCountFromTpyeMessageStandard()
    {
        int lResult = 0;
        // build table
        String lTable = "upload u JOIN message m ON u.data_key= m.id";
        // build columns
        String[] lColumns = {" COUNT (*) AS NB"};

        // build selection
        String lSelection = "u.datatype = 2 AND (m.TypeMessage = 'Autre' OR m.TypeMessage ='' OR m.TypeMessage IS NULL)";
        // build query
        Cursor lCursor = database.query(lTable, lColumns, lSelection, null, null, null, null);
        if (lCursor.moveToFirst())
        {
            lResult = lCursor.getInt(lCursor.getColumnIndexOrThrow("NB"));
        }
        lCursor.close();
        return lResult;
    }

    /**
     * Counts queue rows whose datatype is in vTypeList. The list needs at least one entry, because
     * the clause always starts with one placeholder.
     */
    public int getCountFromTypesDoesntContainsMessage(int[] vTypeList)
    {
        int lResult = 0;
        Cursor lCursor;
        String lWhere;
        if (Collections.singletonList(vTypeList).contains(ClassUpload.DATATYPE_MESSAGE))
        {
            Log.v("etchetag", "Should not happen");
            return -1;
        }
        else
        {
            // One placeholder per entry: three types give "datatype IN ( ? , ? , ? )".
            lWhere = "datatype IN ( " + "?";
            for (int i = 1; i < vTypeList.length; i++)
            {
                lWhere += " , ?";
            }
            lWhere += " )";

            // The arguments are cut from Arrays.toString: [1, 5, 16] becomes "[1, 5, 16]",
            // splitting on the brackets leaves "1, 5, 16", and splitting on ", " gives "1", "5"
            // and "16", one per placeholder.
            lCursor = database.query("upload", new String[]{" COUNT (*) AS NB"}, lWhere, Arrays.toString(vTypeList).split("[\\[\\]]")[1].split(", "), null, null, null);
            if (lCursor.moveToFirst())
            {
                lResult = lCursor.getInt(lCursor.getColumnIndexOrThrow("NB"));
            }
            lCursor.close();

            return lResult;
        }
    }

    //when we start a new whole send , we have to refresh the retry count. So we add to total send, the identified data
    // and then we set it to zero for the next send
    public void resetSend()
    {
        // SQLite evaluates every SET expression with the row's old values, so the total uses
        // send_retry from before it is zeroed: send_retry 3 with total 5 becomes total 8 and retry
        // 0. date_maj is not changed.
        String lQuery = "update upload set send_retry_total = (send_retry+ send_retry_total), send_retry = 0";
        database.execSQL(lQuery);
    }

    /**
     * Columns are looked up by name, so this works both for the ALL_COLUMNS projection, with or
     * without minutesSinceFail, and for the u.* join.
     */
    private ClassUpload cursorToUpload(Cursor cursor)
    {
        ClassUpload Upload = new ClassUpload();
        Upload.setId(cursor.getInt(cursor.getColumnIndex("id")));
        Upload.setDataKey(cursor.getLong(cursor.getColumnIndex("data_key")));
        Upload.setDatatype(cursor.getInt(cursor.getColumnIndex("datatype")));
        Upload.setSendRetry(cursor.getInt(cursor.getColumnIndex("send_retry")));
        Upload.setDateMaj(cursor.getString(cursor.getColumnIndex("date_maj")));
        Upload.setEmitTime(cursor.getString(cursor.getColumnIndex("emit_time")));
        Upload.setSendRetryTotal(cursor.getInt(cursor.getColumnIndex("send_retry_total")));

        return Upload;
    }


    /**
     * @param vType
     *  1: Planning
     *  2: Messages
     *  5: Dar
     *  16:MiniForm
     *
     * @return a list of details, each with the retry count, the update timestamp and an array of strings with useful information for UI.
     * Those information depends of the type
     * Notice : For Messages type,getClassUploadsForStandardMessages is used
     * If vType is none of the value listed, null is returned
     */
    @Nullable
    public List<AdapterReseauElement.FragmentReseauElementDetail> getReseauElementDetails(int vType)
    {
        // Only these four datatypes are handled, and any other value returns null before any query
        // runs.
        if ((vType != ClassUpload.DATATYPE_PLANNING)
                && (vType != ClassUpload.DATATYPE_MESSAGE)
                && (vType != ClassUpload.DATATYPE_TRANSMISSION_CIBLEE_DAR)
                && (vType != ClassUpload.DATATYPE_MINI_FORM_INPUT)
                )
        {
            return null;
        }
        List<AdapterReseauElement.FragmentReseauElementDetail> lResult = new ArrayList();
        List<ClassUpload> lListUpload;
        //Note getClassUploadsForStandardMessages is used to fill lListUpload if list of message is requested.
        if (vType != ClassUpload.DATATYPE_MESSAGE)
        {
            lListUpload = getClassUploadsForDatatype(vType);
        }
        else
        {
            lListUpload = getClassUploadsForStandardMessages();
        }
        switch (vType)
        {
            case ClassUpload.DATATYPE_PLANNING:
                ClassPlanningDataSource lPlanningDS = new ClassPlanningDataSource();
                ClassUsagerDataSource lUsagerDS = new ClassUsagerDataSource();
                ClassUsager iUsager;
                ClassPlanning iPlanning;
                ArrayList<String> iInfo;
                lPlanningDS.open();
                // The planning data source stays open for the whole loop, while the usager data
                // source is opened and closed once per row.
                for (ClassUpload iUpload : lListUpload)
                {
                    iInfo = new ArrayList<>();
                    // The planning for the key is used without a null check, so the row is
                    // expected to still exist.
                    iPlanning = lPlanningDS.getPlanning(iUpload.getDataKey());
                    lUsagerDS.open();
                    iUsager = lUsagerDS.getUsagerByIdUsagerServeur(iPlanning.getIdUsagerServeur());
                    lUsagerDS.close();
                    // Usager
                    if ((iUsager != null) && (TextUtils.isEmpty(iUsager.getNomPrenomLibelle()) == false))
                    {
                        // The explicit indexes only append in order, giving [name or "Inconnu",
                        // begin date, end date, planning type].
                        iInfo.add(0, iUsager.getNomPrenomLibelle());
                    }
                    else
                    {
                        iInfo.add(0, "Inconnu");
                    }
                    // Begin Date
                    iInfo.add(1, iPlanning.getDateDeb());
                    // End Date
                    iInfo.add(2, iPlanning.getDateFin());
                    // type
                    iInfo.add(3, String.valueOf(iPlanning.getTypePlanning()));
                    // Each detail shows send_retry_total rather than send_retry, so it counts
                    // attempts folded in by resetSend, and it uses the date_maj timestamp.
                    lResult.add(new AdapterReseauElement.FragmentReseauElementDetail(iUpload.getSendRetryTotal(), iUpload.getDateMajTimeStamp(), iInfo));
                }
                lPlanningDS.close();
                break;
            case ClassUpload.DATATYPE_MESSAGE:
                ArrayList<String> iInfo2;
                ClassMessageDataSource lMessageDataSource = new ClassMessageDataSource();
                lMessageDataSource.open();
                String lDestinataire;
                ClassSalarie lDestina;
                ClassSalarieDataSource lSalarieDS;
                for (ClassUpload iUpload : lListUpload)
                {
                    iInfo2 = new ArrayList<>();
                    // "Inconnu" remains when the message has a sender key but no employee key.
                    lDestinataire = "Inconnu";
                    ClassMessage iMessage = lMessageDataSource.getMessageById(iUpload.getDataKey());
                    //Cas où c'est un message à destination de l'agence
                    if (iMessage.getCleExpediteur() == null)
                    {
                        lDestinataire = "Agence";
                    }
                    //cas où c'est pour un salarié
                    else if (iMessage.getCleSalarie() != null)
                    {
                        lSalarieDS = new ClassSalarieDataSource();
                        lSalarieDS.open();
                        lDestina = lSalarieDS.getSalarieByCle(iMessage.getCleSalarie());
                        lSalarieDS.close();
                        if (lDestina == null)
                        {
                            // When the employee key cannot be resolved, its raw key is shown after
                            // "Salarié".
                            lDestinataire = "Salarié " + iMessage.getCleSalarie();
                        }
                        else
                        {
                            lDestinataire = lDestina.getLibelleNomPrenom();
                        }
                    }
                    // Message details are [recipient, date-time, body].
                    iInfo2.add(lDestinataire);
                    iInfo2.add(iMessage.getDateTime());
                    iInfo2.add(iMessage.getCorpsMessage());
                    lResult.add(new AdapterReseauElement.FragmentReseauElementDetail(iUpload.getSendRetryTotal(), iUpload.getDateMajTimeStamp(), iInfo2));

                }
                lMessageDataSource.close();
                break;
            case ClassUpload.DATATYPE_TRANSMISSION_CIBLEE_DAR:
                List<String> iInfo3;
                ClassTransmissionCibleeDarDataSource lDarDS = new ClassTransmissionCibleeDarDataSource();
                lDarDS.open();
                for (ClassUpload iUpload : lListUpload)
                {
                    iInfo3 = lDarDS.getNomUsagerDateTypeTitreFromId(iUpload.getDataKey());

                    // An empty list from the DAR data source means nothing to show, so that queue
                    // row is left out of the result.
                    if (iInfo3.size() != 0)
                    {
                        lResult.add(new AdapterReseauElement.FragmentReseauElementDetail(iUpload.getSendRetryTotal(), iUpload.getDateMajTimeStamp(), iInfo3));
                    }
                }
                lDarDS.close();
                break;
            case ClassUpload.DATATYPE_MINI_FORM_INPUT:
                List<String> iInfo4;
                ClassMiniFormModelInputDataSource miniFormInputDataSource = new ClassMiniFormModelInputDataSource();
                miniFormInputDataSource.open();
                for (ClassUpload iUpload : lListUpload)
                {
                    iInfo4 = miniFormInputDataSource.getNomUsagerLabelDateForId(iUpload.getDataKey());
                    // Mini-form rows with no details are likewise skipped, so the result can be
                    // shorter than the queue.
                    if (iInfo4.size() != 0)
                    {
                        lResult.add(new AdapterReseauElement.FragmentReseauElementDetail(iUpload.getSendRetryTotal(), iUpload.getDateMajTimeStamp(), iInfo4));
                    }
                }
                miniFormInputDataSource.close();
                break;
            default:
                return null;

        }
        return lResult;
    }

}
