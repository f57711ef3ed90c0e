/*
 * Reads and writes the SQLite "message" table through a handle taken from the shared
 * DatabaseManager, so open() must run before any other call and close() after the work is done.
 * Messages created on the device get CleMesgAppliExt "1" and an upload row through
 * ClassUploadDataSource, and so do acknowledgements; rows from the server keep their own key and
 * deleteReceivedMessage can wipe them. Conversation lists come from getAllExpediteur, which finds
 * the newest message for each correspondent and turns it into a ClassExpediteur through
 * getLastMessageForCorrespondant. getAllMessageForCorrespondant lists a single thread. Counters,
 * read and acknowledgement flags, and age-based purges all work on the same table.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.annotation.NonNull;

import com.obtabex.etchetag.Utils.DateUtility;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Manage Message database table
 *
 */
public class ClassMessageDataSource {

    /**
     * Prefix added to every log line this class writes, after the fixed "etchetag" tag.
     */
    private static final String LOG_TAG = ClassMessageDataSource.class.getSimpleName();

    /**
     * Values stored in the TypeMessage column. Among the queries below, only
     * MOTIF_MESSAGE_DEMANDE_ABSENCE and MOTIF_MESSAGE_STANDARD serve as filters, and the standard
     * value, an empty string or NULL mark an ordinary chat message.
     */
    public static final String MOTIF_MESSAGE_PORTE_CLOSE = "Absence";
    public static final String MOTIF_MESSAGE_DEMANDE_ABSENCE = "Demandedec";
    public static final String MOTIF_MESSAGE_HORODATAGE_MANUEL = "Autres";
    public static final String MOTIF_MESSAGE_STANDARD = "Autre";

    public static final String MOTIF_PLANNING_VU_KO = "Vu_OK";
    public static final String MOTIF_PLANNING_ACQUIT_OK = "Acquit_OK";
    public static final String MOTIF_PLANNING_ACQUIT_KO = "Acquit_KO";

    // Database fields
    private SQLiteDatabase database;

    /**
     * Open this database in write mode
     * @throws android.database.SQLException if SQL error occurred
     */
    public void open() throws SQLException  {
        // Every other method uses this field, so calling them before open() ends in a
        // NullPointerException.
        database = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Getter for database
     * @return The writable database
     */
    public SQLiteDatabase getDatabase() { return database; }

    public void close() {
        // Hands the release to the shared manager instead of closing the handle itself; the field
        // still holds its reference afterwards.
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Update a ClassMessage in database
     * @param message - The Message to update in database
     * @return true if update succeeded, false otherwise
     */
    public boolean updateMessage (ClassMessage message) {
        // Copies every stored column from the message except ClePlanPrevi and Maj, which are
        // forced to 0 whatever the object holds, so an update clears a planning key saved at
        // insert time.
        boolean lResult = false;
        ContentValues lArgs = new ContentValues();
        lArgs.put("CleMesgAppliExt", message.getCleMesgAppliExt());
        lArgs.put("CleMessageWs", message.getCleMessageWs());
        lArgs.put("CleSalarie", message.getCleSalarie());
        lArgs.put("ClePlanPrevi", 0);
        lArgs.put("TypeMessage", message.getTypeMessage());
        lArgs.put("CorpsMessage", message.getCorpsMessage());
        lArgs.put("DateDepotWs", message.getDateDepotWsString());
        lArgs.put("Maj", 0);
        lArgs.put("expediteur", message.getExpediteur());
        lArgs.put("destinataire", message.getDestinataire());
        lArgs.put("cle_expediteur", message.getCleExpediteur());
        lArgs.put("lu", message.getLu());
        lArgs.put("ack", message.getAck());
        lArgs.put("CleUsager", message.getCleUsager());
        lArgs.put("idUsagerServeur", message.getIdUsagerServeur());
        lArgs.put("idSalarieServeur", message.getIdSalarieServeur());
        lArgs.put("idExpediteurServeur", message.getIdExpediteurServeur());

        String lWhereClause = "id = ? ";
        String[] lWhereArgs = { Long.toString(message.getId()) };
        // Rows are matched on the primary id only. If no row has that id, update returns 0 and the
        // method reports false without inserting anything.
        int lRowUpdate = database.update("message", lArgs, lWhereClause, lWhereArgs);
        if (lRowUpdate > 0) {
            lResult = true;
        }
        return lResult;
    }

    /**
     * Insert a new ClassMessage in database
     * @param message - The Message to insert in database
     * @param fromServer - True if new Message comme from server, False otherwise
     * @return id of new Message inserted database
     */
    public long insert(ClassMessage message, boolean fromServer) {
        if (!fromServer) {
            // Message generated localy. It must be upstreamed to remote server.
            // So let's set CleMesgAppliExt to 1
            message.setCleMesgAppliExt("1");
        }
        // Unlike updateMessage, ClePlanPrevi is taken from the message here, and Maj is stored as
        // the text "0".
        ContentValues values = new ContentValues();
        values.put("CleMesgAppliExt", message.getCleMesgAppliExt());
        values.put("CleMessageWs", message.getCleMessageWs());
        values.put("CleSalarie", message.getCleSalarie());
        values.put("ClePlanPrevi", message.getClePlanPrevi());
        values.put("TypeMessage", message.getTypeMessage());
        values.put("CorpsMessage", message.getCorpsMessage());
        values.put("DateDepotWs", message.getDateDepotWsString());
        values.put("Maj", "0");
        values.put("expediteur", message.getExpediteur());
        values.put("destinataire", message.getDestinataire());
        values.put("cle_expediteur", message.getCleExpediteur());
        values.put("lu", message.getLu());
        values.put("ack", message.getAck());
        values.put("CleUsager", message.getCleUsager());
        values.put("idUsagerServeur", message.getIdUsagerServeur());
        values.put("idSalarieServeur", message.getIdSalarieServeur());
        values.put("idExpediteurServeur", message.getIdExpediteurServeur());

        // SQLiteDatabase.insert returns -1 when the row cannot be written, so the check below also
        // stops a failed insert from queuing an upload.
        long insertId = database.insert("message", null, values);

        if ((insertId > 0) && (!fromServer)) {
            // It is a message coming from smartphone. It will be upstreamed to server, so let's create an upload
            message.setId(insertId);
            // A separate data source for the upload table is opened and closed around the single
            // add.
            ClassUploadDataSource lUploadDS = new ClassUploadDataSource();
            lUploadDS.open();
            lUploadDS.add(message.getClassUpload());
            lUploadDS.close();
        }
        return insertId;
    }

    /**
     * Set status Read for message
     * @param vId - MessageId
     * @return always false
     */
    public boolean setStatusReadForMessageId(long vId) {
        // Reads the whole row, sets lu to 1 and writes everything back through updateMessage,
        // which also resets ClePlanPrevi and Maj to 0. The update's result is discarded, and an
        // unknown id is ignored.
        ClassMessage lMessage = getMessageById(vId);
        if (lMessage != null) {
            lMessage.setLu(1);
            updateMessage(lMessage);
        }
        return false;
    }

    /**
     * Retrieve message ACK details
     * @param vId - The Message ID
     * @return ClassMessageAcquittement Instance
     */
    public ClassMessageAcquittement getAckForMessageID (long vId) {
        // The returned object always carries the requested id. Clemessagews is filled only when
        // that message exists with ack = 1; otherwise it keeps the default of
        // ClassMessageAcquittement.
        ClassMessageAcquittement lAck = new ClassMessageAcquittement();
        lAck.setId(vId);
        String[] lSelectionArgs = { String.valueOf(vId) };
        String lWhere = "id = ? AND ack = 1";
        Cursor lCursor = database.query("message", Table_Message.ALL_COLUMNS, lWhere, lSelectionArgs, null, null, null);
        if (lCursor.getCount() > 0) {
            lCursor.moveToFirst();
            // CleMessageWs is read as an int here, while cursorToMessage reads the same column as
            // a string.
            lAck.setClemessagews(lCursor.getInt(lCursor.getColumnIndex("CleMessageWs")));
        }
        lCursor.close();
        return lAck;
    }

    /**
     * Mark a message as Acquit
     * @param vId - The message Id to be set Acquit
     * @return number of row updated
     */
    public int setStatusAcquiredForMessageId(@NonNull long vId) {
        String whereClause = "id = ?";
        String []whereArgs = { Long.toString(vId) };
        ContentValues lArgs = new ContentValues();
        lArgs.put("ack", 1);
        lArgs.put("lu", 1);
        // Setting ack also forces lu, so an acknowledged message always counts as read.
        int result = database.update("message",lArgs,whereClause,whereArgs);

        // An acknowledgement upload is queued only when a row actually changed. For an unknown id
        // nothing is queued and only a verbose log line is written.
        if (result > 0) {
            ClassUploadDataSource lUploadDS = new ClassUploadDataSource();
            lUploadDS.open();
            // 12 : acknowledgement upload type
            ClassUpload lUpload = new ClassUpload(ClassUpload.DATATYPE_ACK, vId);
            lUploadDS.add(lUpload);
            lUploadDS.close();
        } else {
            Log.v("etchetag", LOG_TAG + "Upload ack failed! " );
        }
        return result;
    }

    /**
     * Retrieve a message for an Id
     * @param id - The message id to retrieve
     * @return The retrieved message. Null if none are found.
     */
    public ClassMessage getMessageById (long id ) {
        ClassMessage message = null;
        // The id is joined into the selection text; as a long it can only add digits and a sign.
        // On an empty cursor isAfterLast() is true after moveToFirst, so null is returned.
        Cursor cursor = database.query("message", Table_Message.ALL_COLUMNS, "id = "+id, null, null, null, null);
        cursor.moveToFirst();
        if (!cursor.isAfterLast()) {
            message = cursorToMessage(cursor);
        }
        cursor.close();
        return message;
    }

    /**
     * Retrieve all absence request messages
     * @return All absence request messages found in database, most recent first
     */
    public List<ClassMessage> getAllMessageDemandedec() {
        // Collects rows whose TypeMessage equals MOTIF_MESSAGE_DEMANDE_ABSENCE, newest DateDepotWs
        // first.
        List<ClassMessage> messages = new ArrayList<>();
        List<String> columnsToRetrieve = new ArrayList<>();
        // The projection array is empty, which SQLiteDatabase.query expands to every column like
        // null, so cursorToMessage finds each column it reads.
        String[] columnsToRetrieveArray = new String[columnsToRetrieve.size()];
        Cursor cursor = database.query("message",
                columnsToRetrieve.toArray(columnsToRetrieveArray),
                "TypeMessage = ? ",
                new String[]{ClassMessageDataSource.MOTIF_MESSAGE_DEMANDE_ABSENCE},
                null,
                null,
                "DateDepotWs DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            ClassMessage message = cursorToMessage(cursor);
            messages.add(message);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return messages;
    }


    /**
     * Delete ClassMessage received from remote server
     */
    public void deleteReceivedMessage() {
        // Removes rows whose CleMesgAppliExt is 0 or NULL. Rows created on the device carry "1"
        // from insert and are kept.
        database.delete("message","CleMesgAppliExt = 0 " +
                "OR CleMesgAppliExt is null", null);
    }

    /**
     * Delete all message in database
     */
    public void deleteAll() {
        // Unlike deleteReceivedMessage, this also removes rows created on the device.
        database.delete("message",null,null);
    }

    /**
     * Delete all message older than some months
     * @param nbMonthToKeep - Number of months to keep.
     * @return The number of messages deleted
     */
    public int purgeMessages(int nbMonthToKeep) {
        //Recherche de la date limite des messages à conserver
        GregorianCalendar dateDebutMin = new GregorianCalendar();
        // The cutoff is now minus nbMonthToKeep months, in DateUtility's time zone. With 3, it is
        // the same day and time three months back; GregorianCalendar clamps the day to the last
        // day of a shorter month.
        dateDebutMin.setTimeZone(DateUtility.getTimeZone());
        dateDebutMin.add(GregorianCalendar.MONTH, -nbMonthToKeep);
        String dateDebutMinStr = DateUtility.getStringFromGregorianCalendar(dateDebutMin);
        // DateDepotWs is compared as text, so the right rows go only if DateUtility writes dates
        // whose text order matches time order. With 0 the cutoff is now, so every earlier message
        // is deleted.
        String where = "DateDepotWs < ? ";
        String []whereArgs = {dateDebutMinStr};
        return database.delete("message", where, whereArgs);
    }


    /**
     * Retrieve the correspondants list
     * @return ClassExpediteur list
     */
    public List<ClassExpediteur> getAllExpediteur(Context context){
        List<ClassExpediteur> expediteurs = new ArrayList<ClassExpediteur>();
        // The user's identifier is bound to both placeholders of the query below.
        Parameters param = Parameters.getInstance();

        // correspondant is the other party. When CleSalarie equals the user identifier, the
        // message was addressed to the user and the party is cle_expediteur, or expediteur when
        // that key is NULL; otherwise it is the CleSalarie the user wrote to. The subquery keeps
        // each party's latest DateDepotWs and skips empty or NULL parties. The join brings back
        // the messages at that date, the outer group by leaves one row per party, and rows come
        // newest first. fromApologic is 1 when cle_expediteur is NULL.
        String query = "select m.CleSalarie as destinataire ,m.expediteur,m.CorpsMessage,m.DateDepotWs,m.cle_expediteur"+
                " , m.cle_expediteur IS NULL as fromApologic"+
                " , CASE WHEN m.CleSalarie=?"+
                " THEN IFNULL(m.cle_expediteur,m.expediteur)"+
                " ELSE m.CleSalarie END as correspondant"+
                " from message m" +
                " inner join" +
                " (select max(DateDepotWs) as lastDate ," +
                "CASE WHEN CleSalarie=?" +
                " THEN IFNULL(cle_expediteur,expediteur)" +
                " ELSE CleSalarie END as correspondant2 from message"+
                " where correspondant2 is not null and correspondant2 !=''" +
                " group by correspondant2) AS T"+
                " on T.lastDate = m.DateDepotWs"+
                " and correspondant = correspondant2" +
                " group by correspondant" +
                " order by  DateDepotWs desc ";

        // Example with user "A": a row with CleSalarie "A", cle_expediteur NULL and expediteur "X"
        // gives correspondant "X" and fromApologic 1. A row the user sent to "B", with
        // cle_expediteur "A", gives correspondant "B" and fromApologic 0.
        Cursor cursor = database.rawQuery(query, new String[]{param.getIdentifier(), param.getIdentifier()});
        if(cursor !=null && cursor.getCount()>0){

            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {

                String corre = cursor.getString(cursor.getColumnIndex("correspondant"));

                Log.v("etchetag","fromapo "+cursor.getInt(cursor.getColumnIndex("fromApologic")));
                // This flag decides how getLastMessageForCorrespondant matches rows: by expediteur
                // when true, by cle_expediteur or CleSalarie when false.
                boolean fromApologic = cursor.getInt(cursor.getColumnIndex("fromApologic"))>0;
                ClassExpediteur exp = getLastMessageForCorrespondant(corre,fromApologic,param);
                // Parties whose summary comes back null, such as an empty key or a NULL sender
                // name, are skipped, so the list can be empty even though rows were found.
                if(exp!=null){
                    expediteurs.add(exp);
                }
                cursor.moveToNext();
            }
        }
        else{
            //Aucun message recu
            ClassExpediteur exp = new ClassExpediteur(0L,"AGENCE", "", "20000101 00:00", ClassExpediteur.TYPE_MESSAGE, "" ,false, true );
            // With no conversation at all, one placeholder entry with id 0 and a fixed date string
            // is returned instead of an empty list.
            expediteurs.add(exp);
        }
        if(cursor!=null){
            cursor.close();
        }
        return expediteurs;
    }

    /**
     * Convert cursor to message
     * @param cursor - the cursor
     * @return The message
     */
    private ClassMessage cursorToMessage(Cursor cursor) {
        // Every column read here must be in the cursor's projection, since getColumnIndex returns
        // -1 for a missing one. Integer and long columns holding NULL come back as 0.
        ClassMessage message = new ClassMessage();
        message.setId(cursor.getLong(cursor.getColumnIndex("id")));
        message.setCleMesgAppliExt(cursor.getString(cursor.getColumnIndex("CleMesgAppliExt")));
        message.setCleMessageWs(cursor.getString(cursor.getColumnIndex("CleMessageWs")));
        message.setTypeMessage(cursor.getString(cursor.getColumnIndex("TypeMessage")));
        message.setCorpsMessage(cursor.getString(cursor.getColumnIndex("CorpsMessage")));
        message.setDateDepotWs(cursor.getString(cursor.getColumnIndex("DateDepotWs")));
        message.setCleSalarie(cursor.getString(cursor.getColumnIndex("CleSalarie")));
        message.setClePlanPrevi(cursor.getString(cursor.getColumnIndex("ClePlanPrevi")));
        message.setExpediteur(cursor.getString(cursor.getColumnIndex("expediteur")));
        message.setDestinataire(cursor.getString(cursor.getColumnIndex("destinataire")));
        message.setCleExpediteur(cursor.getString(cursor.getColumnIndex("cle_expediteur")));
        message.setLu(cursor.getInt(cursor.getColumnIndex("lu")));
        message.setAck(cursor.getInt(cursor.getColumnIndex("ack")));
        message.setCleUsager(cursor.getString(cursor.getColumnIndex("CleUsager")));
        message.setIdUsagerServeur(cursor.getLong(cursor.getColumnIndex("idUsagerServeur")));
        message.setIdSalarieServeur(cursor.getLong(cursor.getColumnIndex("idSalarieServeur")));
        message.setIdExpediteurServeur(cursor.getLong(cursor.getColumnIndex("idExpediteurServeur")));
        return message;
    }

    /**
     * Retrieves all messages Log for a correspondant
     * @param correspondant - The Correspondant to retrieve messages from
     * @param fromApo - True if messages are from Apologic, false if from user
     * @param param - the local Parameters
     * @param idUsagerServeur - The IdUsager if from web service
     * @return The list of Messages for a correspondant
     */
    public List<ClassMessage> getAllMessageForCorrespondant (String correspondant, boolean fromApo, Parameters param, Long idUsagerServeur){
        // Builds one party's thread, oldest first. The first bound value is always the user
        // identifier, for the recu expression in the select list, so the where-clause values
        // follow it in params.
        String userIdentifier = param.getIdentifier();
        List<ClassMessage>messages = new ArrayList<ClassMessage>();
        String args = "";
        String []params;
        // For a server-side party, rows match on expediteur, narrowed to one idUsagerServeur when
        // it is positive. For example, 42 gives params {user, party, "42"}, while null or 0 leaves
        // {user, party}.
        if (fromApo) {
            args = " where  " +
                    " m.expediteur= ?";
            params = new String[]{userIdentifier, correspondant};
            if ((idUsagerServeur != null) && idUsagerServeur > 0){
                // Restrict to messages of the given server user
                args = args + " and m.idUsagerServeur = ? ";
                params = new String[]{userIdentifier, correspondant, idUsagerServeur.toString()};
            }
        } else {
            // For any other party, rows match when the party sent them (cle_expediteur) or
            // received them (CleSalarie); both placeholders get the same value.
            args = " where  " +
                    "( m.cle_expediteur = ? OR " + " m.CleSalarie= ?)";
            params = new String[]{userIdentifier, correspondant, correspondant};
        }
        // uploaded is 1 when no upload row of datatype 2 points at the message id. The left join
        // with group by m.id keeps one row per message even if several uploads match. Only types
        // '', standard or NULL are listed.
        String query = "Select  m.id" +
                        " , m.CleSalarie" +
                        " , m.CleMesgAppliExt" +
                        " , m.CleMessageWs" +
                        " , m.ClePlanPrevi" +
                        " , m.destinataire" +
                        " , m.TypeMessage" +
                        " , m.expediteur" +
                        ", m.CorpsMessage" +
                        ", m.DateDepotWs" +
                        ", m.cle_expediteur ," +
                        " m.lu, " +
                        " m.ack, " +
                        " m.CleUsager, " +
                        " m.idUsagerServeur, " +
                        " m.idSalarieServeur, " +
                        " m.idExpediteurServeur, " +


                        "u.data_key IS NULL as uploaded"+
                        // if recu == 1 : Message "reçu"
                        // If recu == 0 : message "envoyé"
                        " ,( m.cle_expediteur != ? or ( m.cle_expediteur is null " +
                        "and m.CleMessageWs != '0')" +
                        ") as recu" +
                        " from message m" +
                        " LEFT JOIN upload u " +
                        " ON ( u.data_key = m.id" +
                        " AND datatype = 2)"+
                        args
                        + "AND (m.TypeMessage = '' " +
                        " OR m.TypeMessage" +
                        " = '"+ClassMessageDataSource.MOTIF_MESSAGE_STANDARD+"' " +
                        " OR m.TypeMessage IS NULL)"+
                        " group by  m.id" +
                        " order by  m.DateDepotWs asc ";
        Cursor cursorMess = database.rawQuery(query, params);
        if(cursorMess!=null && cursorMess.getCount()>0){

            cursorMess.moveToFirst();
            while (!cursorMess.isAfterLast()) {
                ClassMessage message = cursorToMessage(cursorMess);
                // cursorToMessage ignores the extra uploaded and recu columns, so they are copied
                // onto the message here. The acknowledgement flag simply mirrors fromApo for every
                // message of the thread.
                message.setUploaded(cursorMess.getInt(cursorMess.getColumnIndex("uploaded")));
                message.setRecu(cursorMess.getInt(cursorMess.getColumnIndex("recu"))>0);
                message.setAcquittement(fromApo);
                messages.add(message);
                cursorMess.moveToNext();
            }
        }
        if(cursorMess!=null){
            cursorMess.close();
        }
        return messages;
    }

    /**
     * Set all messages to read for a specific correspondant
     * @param vCorrespondant - The correspondant
     */
    public void updateMessagesReadedForCorrespondant (@NonNull String vCorrespondant) {
        // Marks the party's unread messages, matched on cle_expediteur, as both read and
        // acknowledged; rows already read keep their current ack. A failing update is only logged.
        ContentValues lArg = new ContentValues();
        lArg.put("lu", 1);
        lArg.put("ack", 1);

        String lWhereClause = "cle_expediteur =  ? AND  (lu = 0 OR lu IS NULL )";
        String[] lWhereArgs = new String[]{vCorrespondant};

        try {
            database.update("message", lArg, lWhereClause, lWhereArgs);
        } catch (SQLException sqe) {
            Log.v("etchetag", LOG_TAG + "SQLITEEXCEPTION can't update COLUMN LU");
        }
    }

    /**
     * Counterpart for server-side parties, matched on expediteur as in the fromApo branch of
     * getAllMessageForCorrespondant. Only lu is set, so ack stays as it was.
     */
    public void updateServerMessagesReadedForCorrespondant (@NonNull String vCorrespondant) {
        ContentValues lArg = new ContentValues();
        lArg.put("lu", 1);

        String lWhereClause = "expediteur =  ? AND (lu = 0 OR lu IS NULL )";
        String[] lWhereArgs = new String[]{vCorrespondant};

        try {
            database.update("message", lArg, lWhereClause, lWhereArgs);
        } catch (SQLException sqe) {
            Log.v("etchetag", LOG_TAG + "SQLITEEXCEPTION can't update COLUMN LU");
        }
    }

    /**
     * Retrieve last message for correspondant
     * @param correspondant - The corresponding name
     * @param fromApo - true if messages are from Apologic, false if from user
     * @param param - The application parameters
     * @return ClassExpediteur instance, filled with last message details
     */
    private ClassExpediteur getLastMessageForCorrespondant(String correspondant,boolean fromApo, Parameters param){
        // A null or empty key yields null, which getAllExpediteur drops.
        if((correspondant==null)||(correspondant.length()<=0)){
            return null;
        }
        String userIdentifier = param.getIdentifier();

        // The first bound value feeds recu, which here is 1 when the row's sender key equals the
        // user identifier, the opposite test of recu in getAllMessageForCorrespondant. The
        // remaining values fill the where clause.
        String args ="";
        String []params;
        if(fromApo){
            args =" where  expediteur = ? ";
            params = new String[]{userIdentifier,correspondant};
        }
        else{
            args =" where  cle_expediteur = ? OR CleSalarie= ? ";
            params = new String[]{userIdentifier,correspondant,correspondant};
        }
        Cursor cursorMess = database.rawQuery("Select  id," +
                        "CleSalarie ," +
                        "expediteur," +
                        "CorpsMessage," +
                        "DateDepotWs," +
                        "cle_expediteur," +
                        " cle_expediteur = ?" +
                        " as recu" +
                        " from message " +args
                        +" order by DateDepotWs desc ",
                params);
        String corpsMessage = "";
        String datedepot = "";
        String expediteur = "";
        String cleExpediteur = "";
        int id =0;
        // Only the first row is read, which is the newest by DateDepotWs.
        if (cursorMess!=null && cursorMess.getCount()>0){
            cursorMess.moveToFirst();
            corpsMessage = cursorMess.getString(cursorMess.getColumnIndex("CorpsMessage"));


            datedepot = cursorMess.getString(cursorMess.getColumnIndex("DateDepotWs"));
            // When the newest message was sent by the user to a party other than the server, the
            // label is the name of the ClassSalarie with the party's key. Failing that, it is the
            // expediteur of the party's own newest message, and failing both, the fixed text
            // "Salarie inconnu ". The key is then the party itself.
            if(cursorMess.getInt(cursorMess.getColumnIndex("recu"))>0 && !fromApo){
                ClassSalarieDataSource ssource = new ClassSalarieDataSource();
                ssource.open();
                ClassSalarie s = ssource.getSalarieByCle(correspondant);
                ssource.close();
                if(s!=null){
                    expediteur = s.getLibelleNomPrenom();
                }
                else{
                    Cursor cursorExp = database.rawQuery("Select  id," +
                                    "CleSalarie ," +
                                    "expediteur," +
                                    "CorpsMessage," +
                                    "DateDepotWs," +
                                    "cle_expediteur," +
                                    " cle_expediteur = ?" +
                                    " as recu" +
                                    " from message " +
                                    " where " +
                                    "cle_expediteur" +
                                    "= ? " +
                                    " order by DateDepotWs desc ",
                            new String[]{userIdentifier,correspondant});
                    if (cursorExp!=null && cursorExp.getCount()>0){
                        cursorExp.moveToFirst();
                        expediteur = cursorExp.getString(cursorExp.getColumnIndex("expediteur"));
                        cursorExp.close();
                    }
                    else{
                        expediteur = "Salarie inconnu ";
                        if (cursorExp!=null){
                            cursorExp.close();
                        }
                    }
                }
                cleExpediteur = correspondant;
            }
            else{
                // Otherwise the label and key come straight from the newest row, and either may be
                // NULL.
                expediteur = cursorMess.getString(cursorMess.getColumnIndex("expediteur"));
                cleExpediteur = cursorMess.getString(cursorMess.getColumnIndex("cle_expediteur"));
            }
            id = cursorMess.getInt(cursorMess.getColumnIndex("id"));

            if (!cursorMess.isClosed()){
                cursorMess.close();
            }
        }
        else if (cursorMess!=null){
            cursorMess.close();
        }

        // With no matching row a summary is still built, with id 0 and empty text and date. Null
        // is returned only when the chosen label is NULL, for example a newest row with NULL
        // expediteur.
        ClassExpediteur exp = null;
        if(expediteur!=null){
            exp = new ClassExpediteur(id,expediteur, corpsMessage, datedepot, ClassExpediteur.TYPE_MESSAGE, cleExpediteur,false ,fromApo);
        }
        return exp;
    }

    /**
     * Retrieve number of message non acquitted for a correspondant
     * @param vCorrespondant - The correspondant
     * @return numbers of message not acquitted
     */
    public int getNumberMessagesNonAcquittedForCorrespondant(String vCorrespondant) {
        int lResult = 0;
        // Counts unacknowledged messages of type '' or standard under the given expediteur; NULL
        // types fail both tests and are not counted. Whole rows are loaded just to count them, and
        // any SQLException yields 0.
        String lQuery = " SELECT *  FROM message WHERE expediteur"
                + " = ? AND (ack = 0 OR ack IS NULL)"
                + " AND (TypeMessage IS ''" +
                " OR TypeMessage = '"+MOTIF_MESSAGE_STANDARD+"' )";
        String []lArgs = { vCorrespondant };
        try {
            Cursor lCursor = database.rawQuery(lQuery, lArgs);
            lResult = lCursor.getCount();
            lCursor.close();
        } catch (SQLException e) {
            Log.e("etchetag", LOG_TAG + "sql error " + lQuery+vCorrespondant);
        }
        return lResult;
    }

    /**
     * Retrieve number of message non acquitted for all correspondants
     * @return numbers of message not acquitted
     */
    public int getNumberAllMessagesNonAcquitted() {
        int lResult = 0;
        // Same count over every party, with the same NULL-type exclusion and the same result of 0
        // on error.
        String lQuery = " SELECT *  FROM message WHERE (ack = 0 OR ack IS NULL )"
                + " AND (TypeMessage IS ''" +
                " OR TypeMessage = '"+MOTIF_MESSAGE_STANDARD+"' )";
        try {
            Cursor lCursor = database.rawQuery(lQuery, null);
            lResult = lCursor.getCount();
            lCursor.close();
        } catch (SQLException e) {
            Log.e("etchetag", LOG_TAG + "sql error " + lQuery);
        }
        return lResult;
    }

    /**
     * Set ack to true for all messages in database
     */
    public void setAllMessagesAcquitted() {
        // Acknowledges every row of every type. An SQLException is swallowed, so ack then stays as
        // it was.
        String lQuery = " update message set ack  = 1 ";
        try {
            database.execSQL(lQuery);
        } catch (SQLException e) { }
    }


    /**
     * Delete messages older than a number of days: acquitted standard messages and all other types
     * @param vDayNb - Number of days to keep
     */
    public void cleanMessage (int vDayNb) {
        // The day count is multiplied in long arithmetic because 30 days is 2,592,000,000 ms, more
        // than an int holds.
        long lTime = new Date().getTime() - vDayNb * 24L * 3600L * 1000L;
        String lTimeString = DateUtility.getDateStringFromTimestamp(lTime);

        // Deletes rows older than the cutoff that are acknowledged standard messages or of any
        // other non-NULL type. An unacknowledged standard message is kept, and a NULL TypeMessage
        // makes both tests unknown in SQL, so such rows are kept too. The text comparison relies
        // on the same date format as purgeMessages.
        String lWhereClause = "DateDepotWs < ?"
                + " AND (( ack = 1"
                + " AND TypeMessage= '"+ MOTIF_MESSAGE_STANDARD + "' )"
                + " OR (TypeMessage!= '"+ MOTIF_MESSAGE_STANDARD + "'))";
        String[] lWhereArgs = { lTimeString };
        database.delete("message",lWhereClause, lWhereArgs);
    }
}
