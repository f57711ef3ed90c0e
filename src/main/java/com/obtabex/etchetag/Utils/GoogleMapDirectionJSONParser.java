package com.obtabex.etchetag.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * GoogleMapDirectionJSONParser
 * Permet de parser un retour des Google MAP direction API
 *
 */

public class GoogleMapDirectionJSONParser {

    private static final String CLE_STATUS = "status";
    private static final String CLE_ERROR_MESSAGE = "error_message";
    private static final String CLE_ROUTES = "routes";

    public static final String STATUS_OK = "OK"; // indicates the response contains a valid result.
    public static final String STATUS_NOT_FOUND = "NOT_FOUND"; // indicates at least one of the locations specified in the request's origin, destination, or waypoints could not be geocoded.
    public static final String STATUS_ZERO_RESULTS = "ZERO_RESULTS"; // indicates no route could be found between the origin and destination.
    public static final String STATUS_MAX_WAYPOINTS_EXCEEDED = "MAX_WAYPOINTS_EXCEEDED"; // indicates that too many waypoints were provided in the request.
    public static final String STATUS_INVALID_REQUEST = "INVALID_REQUEST"; // indicates that the provided request was invalid. Common causes of this status include an invalid parameter or parameter value.
    public static final String STATUS_OVER_QUERY_LIMIT = "OVER_QUERY_LIMIT"; // indicates the service has received too many requests from your application within the allowed time period.
    public static final String STATUS_REQUEST_DENIED = "REQUEST_DENIED"; // indicates that the service denied use of the directions service by your application.
    public static final String STATUS_UNKNOWN_ERROR = "UNKNOWN_ERROR"; // indicates a directions request could not be processed due to a server error. The request may succeed if you try again.

    private String status = STATUS_UNKNOWN_ERROR;
    private ArrayList<GoogleMapDirectionRoute> routes  = null;
    private String error_message = null;

    /*** CONSTRUCTEURS ***/
    public GoogleMapDirectionJSONParser(String jsonString) {
        JSONObject jsonObj;
        JSONArray jsonListRoutes;

        try {
            jsonObj = new JSONObject(jsonString);
        } catch (JSONException e) {
            // JSON Parsing error
            status = STATUS_UNKNOWN_ERROR;
            error_message = "Erreur inconnue";
            routes = null;
            return;
        }

        // Recherche du status
        try {
            status = jsonObj.getString(CLE_STATUS);
        }
        catch (JSONException e) {
            status = STATUS_UNKNOWN_ERROR;
            error_message = "Erreur inconnue";
            routes = null;
            return;
        }
        // The status check ignores case. A non-OK status keeps the server's status string and its
        // error_message if one is present.
        if ((status == null) || (false == status.equalsIgnoreCase(STATUS_OK))) {
            // Pas de route trouvé
            try {
                error_message = jsonObj.getString(CLE_ERROR_MESSAGE);
            }
            catch (JSONException e) {
                error_message = "Erreur inconnue";
            }
            routes = null;
            return;
        }

        // Recherche des routes
        try {
            jsonListRoutes = jsonObj.getJSONArray(CLE_ROUTES);
        }
        catch (JSONException e) {
            // A missing routes array keeps routes null even though the status said OK.
            status = STATUS_UNKNOWN_ERROR;
            error_message = "Google route incohérente";
            return;
        }

        if (jsonListRoutes != null) {
            routes = new ArrayList<GoogleMapDirectionRoute>();
            int nbRoutes = jsonListRoutes.length();
            for (int i = 0; i < nbRoutes; i++) {
                try {
                    // Each element is passed back as JSON text and parsed again. Elements that
                    // throw are dropped, so the list can be shorter than the array, or empty with
                    // status OK.
                    routes.add(new GoogleMapDirectionRoute(jsonListRoutes.getString(i)));
                } catch (Exception e) {
                }
            }
        }
    }

    /*** METHODES PUBLIQUES ***/
    public String getStatus() {
        return status;
    }

    public String getErrorMessage() {
        return error_message;
    }

    /**
     * Null unless the status is OK and a routes array was present.
     */
    public List<GoogleMapDirectionRoute> getRoutes() {
        return routes;
    }

}
