/*
 * Turns a server reply in JSON into public fields. Each key is read in its own try block, so a
 * missing or wrongly typed key only resets that one field to its default and leaves the rest
 * alone. If the text is not a JSON object at all, jsonMalformed is set, status stays false, and
 * message holds a fixed error text. The other fields then keep their defaults.
 */
package com.obtabex.etchetag.Model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONStatus {
    private final static String LOG_TAG = JSONStatus.class.getSimpleName();

    private static final String STATUS_FIELD = "STATUS";
    private static final String STATUS_OK = "OK";
    private static final String DATA_FIELD = "DATA";
    private static final String MESSAGE_FIELD = "MESSAGE";
    private static final String ACKID = "ACKID";
    private static final String SENDER_ID = "SENDER_ID";
    private static final String URL_BROKER = "URL_BROKER";
    private static final String STATUS_ON_SERVER_FIELD = "SALARIE_STATUS";
    private static final String UNREGISTERED_FIELD = "UNREGISTERED";
    private static final String FAKE_IMEI_ID = "FAKE_IMEI_ID";
    private static final String AUTH_REQUEST_ID = "AUTH_REQUEST_ID";

    public static final int WARN_NO_WARN = 0;
    public static final int WARN_UNKNOWN_REGID = 1;

    public boolean status = false;
    public String message = "";
    public List<String> dataList;
    /**
     * -1 when SALARIE_STATUS is absent or is not one of the three accepted ClassParameters server
     * statuses.
     */
    public int statusOnServer = -1;
    public boolean unregistered = false;
    public boolean jsonMalformed = false; //vaut true si le json reçu est mal formé
    /**
     * Stays 0 when ACKID is missing or cannot be read as an int.
     */
    public int ackId = 0;
    public String urlBroker = "";
    /**
     * Unlike the other string fields, an absent SENDER_ID gives null rather than an empty string.
     */
    public String senderId = null;

    public String imei_id = "";
    public String auth_request_id = "";

    public JSONStatus(String jsonData) {
        status = false;
        message = "";
        jsonMalformed = false;
        dataList = new ArrayList<>();

        JSONObject jsObject = null;
        try {
            // Any parse failure is caught here, so the constructor never throws; jsObject then
            // stays null and every field read below is skipped.
            jsObject = new JSONObject(jsonData);
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / json not well formed (no STATUS found) : ");
            status = false;
            jsonMalformed = true;
            message = "json mal formé";
        }

        if (jsObject != null) {
            try {
                String st = jsObject.getString(STATUS_FIELD);
                // The match ignores case, so "ok" and "OK" both set true; any other value, or a
                // missing key, keeps false.
                if (st.equalsIgnoreCase(STATUS_OK))
                    status = true;
            } catch (Exception e) {
                status = false;
            }

            try {
                String mes = jsObject.getString(MESSAGE_FIELD);
                if (mes != null)
                    message = mes;
            } catch (Exception e) {
                message = "";
            }

            try {
                int ack = jsObject.getInt(ACKID);
                if (ack != 0)
                    ackId = ack;
            } catch (JSONException e) {
            }

            try {
                // If any element cannot be read, the catch replaces the whole list with an empty
                // one, so entries read before the failure are dropped.
                JSONArray array = jsObject.getJSONArray(DATA_FIELD);
                int i;
                for (i = 0; i < array.length(); i++) {
                    String data = array.getString(i);
                    dataList.add(data);
                }
            } catch (Exception e) {
                dataList = new ArrayList<>();
            }

            try {
                statusOnServer = jsObject.getInt(STATUS_ON_SERVER_FIELD);
                // Only these three constants are kept; for example, any other integer becomes -1,
                // the same as a missing key.
                if (statusOnServer != ClassParameters.SERVER_STATUS_ACTIVE && statusOnServer != ClassParameters.SERVER_STATUS_SUPPRIME && statusOnServer != ClassParameters.SERVER_STATUS_DESACTIVE) {
                    statusOnServer = -1;
                }
            } catch (JSONException e) {
                statusOnServer = -1;
            }

            try {
                // A missing or non-boolean UNREGISTERED value is treated as false.
                unregistered = jsObject.getBoolean(UNREGISTERED_FIELD);
            } catch (JSONException e) {
                unregistered = false;
            }

            try {
                urlBroker = jsObject.getString(URL_BROKER);
            } catch (JSONException e) {
                urlBroker = "";
            }

            try {
                imei_id = jsObject.getString(FAKE_IMEI_ID);
            } catch (JSONException e) {
                imei_id = "";
            }

            try {
                auth_request_id = jsObject.getString(AUTH_REQUEST_ID);
            } catch (JSONException e) {
                auth_request_id = "";
            }

            try {
                // Absence is marked by null here, so callers must check for null before using the
                // value.
                senderId = jsObject.getString(SENDER_ID);
            } catch (JSONException e) {
                senderId = null;
            }
        }
    }
}
