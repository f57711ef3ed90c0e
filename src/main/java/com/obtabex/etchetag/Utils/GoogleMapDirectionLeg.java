package com.obtabex.etchetag.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * GoogleMapDirectionLeg
 * Permet de décrire une partie de trajet
 *
 */
public class GoogleMapDirectionLeg {
    // Clés JSON
    private static final String CLE_DISTANCE = "distance";
    private static final String CLE_DISTANCE_VALUE = "value";
    private static final String CLE_DURATION = "duration";
    private static final String CLE_DURATION_VALUE = "value";
    private static final String CLE_STEPS = "steps";

    // ATTRIBUTS
    private int distance = -1;
    private int duration = -1;
    private boolean parseOk = false;

    /** CONSTRUCTEUR */
    public GoogleMapDirectionLeg(String jsonString) {
        JSONObject jsonObj;
        JSONObject temp;

        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            parseOk = false;
            return;
        }

        // récuperation de la distance
        try {
            temp = jsonObj.getJSONObject(CLE_DISTANCE);
            distance = temp.getInt(CLE_DISTANCE_VALUE);
        }
        catch (JSONException e) {
            parseOk = false;
            distance = -1;
            return;
        }

        // récuperation de la durée
        try {
            temp = jsonObj.getJSONObject(CLE_DURATION);
            duration = temp.getInt(CLE_DURATION_VALUE);
        }
        catch (JSONException e) {
            parseOk = false;
            duration = -1;
            return;
        }
    }

    /**
     * returns the duration of this leg, or -1 if it could not be parsed
     */
    public int getDuration() {
        return duration;
    }

    /**
     * returns the distance of this leg, or -1 if it could not be parsed
     */
    public int getDistance() {
        return distance;
    }
}
