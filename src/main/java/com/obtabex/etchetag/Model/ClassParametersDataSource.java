/*
 * Stores and reads the app's single parameters record in the SQLite table "parameters" through a
 * database handle lent by the DatabaseManager singleton. open() must run before any other method,
 * because every query and update uses the handle it stores, and close() hands the handle back.
 * Most writers change only the row with id 1, while modifyIdentifiant and setImei pass no where
 * clause and so change every row. getParameters reads that row into a ClassParameters object,
 * taking the older columns by fixed position and newer ones by name.
 */
package com.obtabex.etchetag.Model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obtabex.etchetag.Utils.DateUtility;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ClassParametersDataSource {

    /**
     * Null until open() runs, so calling any other method first throws a NullPointerException.
     */
    private SQLiteDatabase database;

    // open
    public void open() throws SQLException {
        database = DatabaseManager.getInstance().openDatabase();
    }

    // close
    public void close() {
        DatabaseManager.getInstance().closeDatabase();
    }

    // update parameters
    public boolean modifyParameter(String identifier, String platformUrl, int homeBlocked, String dateMaj, String codeService) {
        ContentValues args = new ContentValues();
        args.put("identifier", identifier);
        args.put("platform_url", platformUrl);
        args.put("home_blocked", homeBlocked);
        args.put("date_maj", dateMaj);
        args.put("code_service", codeService);
        // update returns the number of rows changed, so false means no row with id 1 exists, not
        // that the values were unchanged.
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    // update identifier
    public boolean modifyIdentifiant(String identifier) {
        ContentValues args = new ContentValues();
        args.put("identifier", identifier);
        // With a null where clause this rewrites identifier on every row of the table, not just
        // row 1.
        return database.update("parameters", args, null, null) > 0;
    }

    // fetch parameters
    public ClassParameters getParameters() {
        // The projection is Table_Parameters.ALL_COLUMNS, so the fixed positions read in
        // cursorToParameter depend on that array's order.
        Cursor cursor = database.query(
                "parameters",
                Table_Parameters.ALL_COLUMNS,
                "id = 1",
                null,
                null,
                null,
                null);

        // On an empty result moveToFirst leaves the cursor after the last row, which the next
        // check catches and turns into a null return.
        cursor.moveToFirst();
        ClassParameters parameter = null;
        if (!cursor.isAfterLast()) {
            parameter = cursorToParameter(cursor);
        }
        // Ensure cursor is closed
        cursor.close();
        return parameter;
    }

    // set the update date to now
    public boolean dateMaj10() {
        Date now = new Date();
        // The pattern gives twelve digits, year down to minute, with no separators, so these
        // strings sort in time order as plain text.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        // The date is formatted in the zone from DateUtility, not the device default, so date_maj
        // matches other dates built with that zone.
        sdf.setTimeZone(DateUtility.getTimeZone());
        String newDateStr = sdf.format(now);

        ContentValues args = new ContentValues();
        args.put("date_maj", newDateStr);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    // setNotif
    public boolean setNotif(String notif) {
        ContentValues args = new ContentValues();
        args.put("notification", notif);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    // update sender_ids
    public boolean setSenderIds(String sender_ids) {
        ContentValues args = new ContentValues();
        args.put("sender_ids", sender_ids);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    // clear sender_ids
    public boolean clearSenderIds() {
        ContentValues args = new ContentValues();
        // Clearing stores an empty string rather than SQL NULL, so readers see "" and not null.
        args.put("sender_ids", "");
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    // update reg_id
    public boolean setRegId(String reg_id) {
        ContentValues args = new ContentValues();
        args.put("reg_id", reg_id);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    // clear reg_id
    public boolean clearRegId() {
        ContentValues args = new ContentValues();
        args.put("reg_id", "");
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    // Set Registered
    public boolean setRegistered(int newRegistered, String message) {
        ContentValues args = new ContentValues();
        args.put("registered", newRegistered);
        args.put("registered_message", message);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    // Set AckId
    public boolean setAckId(int ackId) {
        ContentValues args = new ContentValues();
        args.put("ack_id", ackId);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    // Set Usim
    public boolean setUsim(String usim) {
        ContentValues args = new ContentValues();
        args.put("usim", usim);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    // Set Usim Sync
    public boolean setUsimSync(int usimSync) {
        ContentValues args = new ContentValues();
        args.put("usim_sync", usimSync);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    // Set Usager Updated
    public boolean setUsagerUpdated(boolean updated) {
        // Booleans are stored as the integer 1 for true and 0 for false, and the setters below do
        // the same.
        int newUsagerUpdate = 0;
        if (updated) {
            newUsagerUpdate = 1;
        }

        ContentValues args = new ContentValues();
        args.put("usager_update", newUsagerUpdate);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    // Set Message Updated
    public boolean setMessageUpdated(boolean updated) {
        int newMessageUpdate = 0;
        if (updated) {
            newMessageUpdate = 1;
        }

        ContentValues args = new ContentValues();
        args.put("message_update", newMessageUpdate);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    // Set Planning Updated
    public boolean setPlanningUpdated(boolean updated) {
        int newPlanningUpdate = 0;
        if (updated) {
            newPlanningUpdate = 1;
        }

        ContentValues args = new ContentValues();
        args.put("planning_update", newPlanningUpdate);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    // Set Sms Updated
    public boolean setSmsUpdated(boolean updated) {
        int newSmsUpdate = 0;
        if (updated) {
            newSmsUpdate = 1;
        }

        ContentValues args = new ContentValues();
        // The flag is written to the column named sms_received.
        args.put("sms_received", newSmsUpdate);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    // Set Dati En Cours
    public boolean setDatiRunning(boolean datiEnCours) {
        int DatiRunning = 0;
        if (datiEnCours) {
            DatiRunning = 1;
        }

        ContentValues args = new ContentValues();
        args.put("dati_running", DatiRunning);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    public boolean setStatusTelephone(int vStatus) {
        ContentValues args = new ContentValues();
        args.put("status_telephone", vStatus);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    public boolean setStatusOnServer(int vStatus) {
        ContentValues args = new ContentValues();
        args.put("status_on_server", vStatus);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    public boolean setGoogleRegStatus(int vStatus) {
        ContentValues args = new ContentValues();
        args.put("google_reg_status", vStatus);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    /**
     * Stores the enum's intValue rather than its name, and returns the raw count of changed rows
     * (0 or 1 for row id 1) instead of a boolean.
     */
    public int setRegistrationStep(ClassParameters.RegistrationStep registrationStep) {
        ContentValues values = new ContentValues();
        values.put("registration_step", registrationStep.intValue);
        return database.update("parameters", values, "id = 1 ", null);
    }

    public int setRegistrationMqttStep(ClassParameters.RegistrationMqttStep registrationMqttStep) {
        ContentValues values = new ContentValues();
        values.put("registration_mqtt_step", registrationMqttStep.intValue);
        return database.update("parameters", values, "id = 1 ", null);
    }

    public int setRegistrationStarted(boolean registrationStarted) {
        ContentValues values = new ContentValues();
        values.put("registration_started", registrationStarted ? 1 : 0);
        return database.update("parameters", values, "id = 1 ", null);
    }

    // convert row into a parameters model
    private ClassParameters cursorToParameter(Cursor cursor) {
        // Columns 0 to 9, 11 to 17, 19 and 20 are read by position and must match the order of
        // ALL_COLUMNS; positions 10 and 18 are not read here.
        ClassParameters parameter = new ClassParameters();
        parameter.setId(cursor.getLong(0));
        parameter.setIdentifier(cursor.getString(1));
        parameter.setPlatformUrl(cursor.getString(2));
        parameter.setHomeBlocked(cursor.getInt(3));
        parameter.setDateMaj(cursor.getString(4));
        parameter.setCodeService(cursor.getString(5));
        parameter.setVersion(cursor.getString(6));
        parameter.setNotification(cursor.getString(7));
        parameter.setSender_ids(cursor.getString(8));
        parameter.setReg_id(cursor.getString(9));
        parameter.setRegisteredMessage(cursor.getString(11));
        parameter.setAckId(cursor.getInt(12));
        parameter.setMessageUpdate(cursor.getInt(13));
        parameter.setPlanningUpdate(cursor.getInt(14));
        parameter.setUsagerUpdate(cursor.getInt(15));
        parameter.setUsim(cursor.getString(16));
        parameter.setUsimSync(cursor.getInt(17));
        parameter.setSmsUpdate(cursor.getInt(19));
        parameter.setDatiRunning(cursor.getInt(20));
        // Each later column is looked up by name; getColumnIndex returns -1 when the projection
        // lacks it, and the field then keeps its default.
        int indexStatus = cursor.getColumnIndex("status_telephone");
        if(indexStatus >= 0) parameter.setStatusTelephone(cursor.getInt(indexStatus));
        int indexStatusServer = cursor.getColumnIndex("status_on_server");
        if(indexStatusServer >= 0) parameter.setStatusOnServer(cursor.getInt(indexStatusServer));
        int indexGoolgeRegStatus = cursor.getColumnIndex("google_reg_status");
        if(indexGoolgeRegStatus >= 0) parameter.setGoogleRegStatus(cursor.getInt(indexGoolgeRegStatus));
        int indexRegistrationStarted = cursor.getColumnIndex("registration_started");
        if(indexRegistrationStarted >= 0) parameter.setRegistrationStarted(cursor.getInt(indexRegistrationStarted));
        int indexRegistrationStep = cursor.getColumnIndex("registration_step");
        if (indexRegistrationStep >= 0) parameter.setRegistrationStep(cursor.getInt(indexRegistrationStep));
        int indexRegistrationMqttStep = cursor.getColumnIndex("registration_mqtt_step");
        if (indexRegistrationMqttStep >= 0) parameter.setRegistrationMqttStep(cursor.getInt(indexRegistrationMqttStep));
        if (cursor.getColumnIndex("mqttBroker") >= 0)
            parameter.setMqttBroker(cursor.getString(cursor.getColumnIndex("mqttBroker")));

        if (cursor.getColumnIndex("imei") >= 0) {
            parameter.setImei(cursor.getString(cursor.getColumnIndex("imei")));
        }
        return parameter;
    }

    public boolean setMqttBroker(String url) {
        ContentValues args = new ContentValues();
        args.put("mqttBroker", url);
        return database.update("parameters", args, "id= 1 ", null) > 0;
    }

    public boolean setImei(String imei) {
        ContentValues args = new ContentValues();
        // TextUtils.isEmpty is true for both null and "", so either one stores SQL NULL instead of
        // an empty string.
        if (TextUtils.isEmpty(imei)) {
            args.putNull("imei");
        } else {
            args.put("imei", imei);
        }
        // Like modifyIdentifiant, this has no where clause and so writes imei to every row.
        return database.update("parameters", args, null, null) > 0;
    }
}
