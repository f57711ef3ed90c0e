package com.obtabex.etchetag.Model;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * A position fix (or a failed attempt, status 0 with a message) of the location table, uploaded
 * as data type 9.
 * Mode (set by LocationService): 0 single request, 1 periodic or DATI, 2 end and 3 start of an
 * intervention scan, these two with the planning's clePlanningAppliExt.
 */
public class ClassLocation implements Uploadable {

    public static final String JSON_CLE_ID = "id";
    public static final String JSON_CLE_LATITUDE = "latitude";
    public static final String JSON_CLE_LONGITUDE = "longitude";
    public static final String JSON_CLE_ACCURACY = "accuracy";
    public static final String JSON_CLE_STATUS = "status";
    public static final String JSON_CLE_MESSAGE = "message";
    public static final String JSON_CLE_MODE = "mode";
    public static final String JSON_CLE_CLE_PLANNING_APPLI_EXT = "clePlanningAppliExt";

    private static final String LOG_TAG = ClassLocation.class.getSimpleName();

    /**
     * Stays -1 until ClassLocationDataSource.insert sets it from the insert result.
     */
    private long id = -1;
    private double latitude;
    private double longitude;
    private float accuracy;
    private int status;
    private String message;
    private int mode;
    private String clePlanningAppliExt;

    public void setId(long id) {
        this.id = id;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getClePlanningAppliExt() {
        return clePlanningAppliExt;
    }

    public void setClePlanningAppliExt(String clePlanningAppliExt) {
        this.clePlanningAppliExt = clePlanningAppliExt;
    }

    @Override
    public ClassUpload getClassUpload() {
        // Upload type 9 must match the type ClassLocationDataSource.insert queues this id with.
        return new ClassUpload(ClassUpload.DATATYPE_LOCATION, id);
    }

    /**
     * One key per column of the location table. A null message or planning key is left out.
     */
    @Override
    public JSONObject getJSONEncode(Context context, String codeService, String version) {
        JSONObject jsonobj = new JSONObject();
        try {
            jsonobj.put(JSON_CLE_ID, this.id);
            jsonobj.put(JSON_CLE_LATITUDE, this.latitude);
            jsonobj.put(JSON_CLE_LONGITUDE, this.longitude);
            jsonobj.put(JSON_CLE_ACCURACY, (double) this.accuracy);
            jsonobj.put(JSON_CLE_STATUS, this.status);
            jsonobj.put(JSON_CLE_MESSAGE, this.message);
            jsonobj.put(JSON_CLE_MODE, this.mode);
            jsonobj.put(JSON_CLE_CLE_PLANNING_APPLI_EXT, this.clePlanningAppliExt);
        } catch (Exception e) {
            // Returns null when the JSON cannot be built, so callers must handle null.
            jsonobj = null;
            Log.e("etchetag", LOG_TAG + " getJSONEncode : Json not well formed : " + e.getMessage());
        }
        return jsonobj;
    }
}
