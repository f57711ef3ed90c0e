/*
 * Parses one route object from a directions JSON response into its legs and a decoded overview
 * polyline. It then derives from them the total distance, the total duration and the final point.
 * Parsing stops at the first missing section and leaves later fields null. Legs whose JSON text
 * cannot be read are dropped without notice.
 */
package com.obtabex.etchetag.Utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * GoogleMapDirectionRoute
 * Permet de décrire un trajet (route)
 *
 */

public class GoogleMapDirectionRoute {

    // Clés JSON
    private static final String CLE_BOUNDS = "bounds";
    private static final String CLE_COPYRIGHTS = "copyrights";
    private static final String CLE_FARE = "fare";
    private static final String CLE_LEGS = "legs";
    private static final String CLE_OVERVIEW_POLYLINE = "overview_polyline";
    private static final String CLE_POINTS = "points";
    private static final String CLE_SUMMARY = "summary";
    private static final String CLE_WARNINGS = "warnings";
    private static final String CLE_WAYPOINT_ORDER = "waypoint_order";

    // ATTRIBUTS
    private boolean parseOk = false;
    private String overviewPolylinePoint = null;
    private ArrayList<LatLng> polylinePoints = null;
    private ArrayList<GoogleMapDirectionLeg> legs = null;

    /*** CONSTRUCTEUR ***/
    public GoogleMapDirectionRoute(String jsonString) {
        JSONObject jsonObj;
        JSONObject jsonOverviewPolyline;
        JSONArray jsonListLegs;

        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            parseOk = false;
            return;
        }

        // on essaie de retrouver les différentes parties du trajet (legs)
        try {
            // Without a "legs" array, legs and polyline both stay null, so both totals return -1
            // and the destination is null.
            jsonListLegs = jsonObj.getJSONArray(CLE_LEGS);
        } catch (JSONException e) {
            parseOk = false;
            return;
        }

        if (jsonListLegs != null) {
            legs = new ArrayList<>();
            int nbLegs = jsonListLegs.length();
            for (int i = 0; i < nbLegs; i++) {
                try {
                    // A leg is constructed even if its own fields fail to parse; it then reports
                    // -1 for those values, and only an exception here skips it.
                    legs.add(new GoogleMapDirectionLeg(jsonListLegs.getString(i)));
                } catch (Exception e) {
                }
            }
        }

        // On va retrouver l'élément <overview_polyline>, avec le tracé du chemin déjà encodé
        try {
            // When this section is missing, the parsed legs are kept but polylinePoints stays
            // null.
            jsonOverviewPolyline = jsonObj.getJSONObject(CLE_OVERVIEW_POLYLINE);
            overviewPolylinePoint = jsonOverviewPolyline.getString(CLE_POINTS);
        } catch (JSONException e) {
            parseOk = false;
            return;
        }

        if (overviewPolylinePoint != null) { // on décode la chaine encodée
            polylinePoints = GoogleMapUtility.decodePoly(overviewPolylinePoint);
            parseOk = true; // on peut dire que le parse s'est bien déroulé
        }
    }

    /*** METHODES PUBLIQUES ***/

    public ArrayList<LatLng> getPolylinePoints() {
        return polylinePoints;
    }

    public int getTotalDistance() {
        if ((legs == null) || (legs.size() == 0)) {
            return -1; // parcours invalide, legs non définis.
        }
        int nbLegs = legs.size();
        int distanceTotale = 0;
        for (int i = 0; i < nbLegs; i++) {
            int distance = legs.get(i).getDistance();
            // Legs reporting -1 or 0 are left out, so legs of 1200, -1 and 800 give 2000.
            if (distance > 0) {
                distanceTotale += distance;
            }
        }

        return distanceTotale;
    }

    public int getTotalDuration() {
        // -1 is returned only when no leg was added; if every added leg failed to parse its
        // duration, the result is 0.
        if ((legs == null) || (legs.size() == 0)) {
            return -1; // parcours invalide, legs non définis.
        }
        int nbLegs = legs.size();
        int dureeTotale = 0;
        for (int i = 0; i < nbLegs; i++) {
            int duree = legs.get(i).getDuration();
            if (duree > 0) {
                dureeTotale += duree;
            }
        }

        return dureeTotale;
    }

    public LatLng getDestinationPosition(){
        if ((polylinePoints == null) || (polylinePoints.isEmpty()))
        {
            return null;
        }
        // The last decoded polyline point is taken as the destination.
        return polylinePoints.get(polylinePoints.size()-1);
    }
}
