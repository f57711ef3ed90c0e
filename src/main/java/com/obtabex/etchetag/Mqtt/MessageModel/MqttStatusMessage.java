/*
 * Carries a status or database command from the broker. performAction either records the
 * employee's server-side status in Parameters, or runs the received SQL on the app's shared
 * database and queues the outcome. For a query, the statement runs between an
 * openDatabase/closeDatabase pair of DatabaseManager. The outcome (rows as JSON, or just OK or an
 * error with its message) is then inserted as a ClassQueryResult, and the JSON upload job is
 * scheduled to send it. status matters only for the status type; queryId and query only for the
 * two query types.
 */
package com.obtabex.etchetag.Mqtt.MessageModel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.obtabex.etchetag.Model.ClassJob;
import com.obtabex.etchetag.Model.ClassQueryResult;
import com.obtabex.etchetag.Model.ClassQueryResultDataSource;
import com.obtabex.etchetag.Model.DatabaseManager;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.ServicesAndReceivers.JobSchedulerService.JobSchedulerService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Message of the .../status topic.
 * <ul>
 * <li>{"type":8,"status":1}: new status of the employee on the server (0, 1 or 2, as the
 * SALARIE_STATUS of the REST answers).</li>
 * <li>{"type":7,"queryId":5,"query":"SELECT ..."}: query on the phone database; the rows come back
 * as a JSON array in the result.</li>
 * <li>{"type":11,"queryId":6,"query":"UPDATE ..."}: statement run on the phone database; only its
 * status comes back.</li>
 * </ul>
 * Each query result is stored (query_result) and sent by the upload job (datatype 11,
 * api/v3/result-query).
 */
public class MqttStatusMessage extends MqttBaseMessage {
    private static final String LOG_TAG = MqttStatusMessage.class.getSimpleName();

    @Expose
    @SerializedName("status")
    private Integer status;

    @Expose
    @SerializedName("queryId")
    private long queryId = -1;

    @Expose
    @SerializedName("query")
    private String query;

    @Override
    public void performAction(Context ctx) {
        if (type == null) {
            return;
        }
        switch (type) {
            case STATUS:
                // A status message without a status value changes nothing.
                if (status != null) {
                    Parameters.getInstance().setStatusOnServer(status);
                }
                break;
            case QUERY_DATA:
                runQuery(ctx, true);
                break;
            case QUERY:
                runQuery(ctx, false);
                break;
            default:
                break;
        }
    }

    private void runQuery(Context ctx, boolean withData) {
        // With an empty query nothing is stored or uploaded, so no result ever goes back for this
        // queryId.
        if (TextUtils.isEmpty(query)) {
            Log.e("etchetag", LOG_TAG + " / empty query " + queryId);
            return;
        }

        ClassQueryResult queryResult = new ClassQueryResult();
        queryResult.setQueryId(queryId);

        // Each openDatabase raises the shared open counter, so the finally block must close on
        // every path. Otherwise the shared connection would never be closed.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        try {
            // Rows are read only for QUERY_DATA. QUERY uses execSQL, which returns no rows, so
            // only the status is recorded.
            if (withData) {
                queryResult.setResult(cursorRowsToJson(database, query));
            } else {
                database.execSQL(query);
            }
            queryResult.setStatus(ClassQueryResult.STATUS_OK);
        } catch (Exception e) {
            Log.e("etchetag", LOG_TAG + " / query " + queryId + " failed " + e);
            queryResult.setStatus(ClassQueryResult.STATUS_ERROR);
            // The exception text goes to the server with the error status.
            queryResult.setErrorMessage(e.getMessage());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // The result is stored on failure too, so the server learns that the query failed.
        ClassQueryResultDataSource queryResultDataSource = new ClassQueryResultDataSource();
        queryResultDataSource.open();
        queryResultDataSource.insert(queryResult);
        queryResultDataSource.close();

        JobSchedulerService.schedule(new ClassJob(ClassJob.JOB_TYPE_JSON_UPLOAD, false, 1),
                JobSchedulerService.SCHEDULE_MODE_UPDATE, ctx);
    }

    /**
     * Builds one JSON object per row, keyed by column name. For example, a row with id 3 and a
     * NULL nom gives [{"id":3,"nom":null}]. Two columns with the same name keep only the later
     * value. The cursor is closed even when put throws, and the exception reaches runQuery's
     * catch.
     */
    private static String cursorRowsToJson(SQLiteDatabase database, String sql) throws Exception {
        JSONArray rows = new JSONArray();
        try (Cursor cursor = database.rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    switch (cursor.getType(i)) {
                        case Cursor.FIELD_TYPE_INTEGER:
                            row.put(cursor.getColumnName(i), cursor.getLong(i));
                            break;
                        case Cursor.FIELD_TYPE_FLOAT:
                            row.put(cursor.getColumnName(i), cursor.getDouble(i));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            // JSON cannot hold raw bytes, so blobs travel as Base64 on one line.
                            row.put(cursor.getColumnName(i), Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                            break;
                        case Cursor.FIELD_TYPE_NULL:
                            // JSONObject.NULL keeps the key in the row; putting a Java null would
                            // remove the key instead.
                            row.put(cursor.getColumnName(i), JSONObject.NULL);
                            break;
                        default:
                            row.put(cursor.getColumnName(i), cursor.getString(i));
                            break;
                    }
                }
                rows.put(row);
            }
        }
        // A query that matches no row gives "[]".
        return rows.toString();
    }

    @Override
    public String toString() {
        return "MqttStatusMessage{type=" + type + ", status=" + status + ", queryId=" + queryId + "}";
    }
}
