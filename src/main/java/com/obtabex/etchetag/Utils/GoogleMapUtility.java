/*
 * Builds Google Directions web-service request URLs and decodes the polylines found in their
 * responses. The two URL builders differ only in how the destination is given: as coordinates, or
 * as a URL-encoded address. decodePoly turns an encoded polyline string into LatLng points. The
 * constants hold the package names of the two Maps apps, the mode letters of the navigation
 * intent, and the mode words that the Directions request accepts.
 */
package com.obtabex.etchetag.Utils;

import com.google.android.gms.maps.model.LatLng;

import java.net.URLEncoder;
import java.util.ArrayList;

public class GoogleMapUtility {

    public static final String MAPS_PACKAGE_NO_INSTALL = "Guidage impossible. L'application Maps non installée.";
    public static final String GOOGLEMAPS_PACKAGE_NAME = "com.google.android.apps.maps";
    public static final String GOOGLEMAPS_GO_PACKAGE_NAME = "com.google.android.apps.mapslite";

    /**
     * URI prefix of the Maps navigation intent; the d, b and w codes below are the values of its
     * mode parameter.
     */
    public static final String GOOGLE_NAVIGATION_HEAD = "google.navigation:q=";
    public static final String GOOGLE_NAVIGATION_MODE_DRIVING = "d";
    public static final String GOOGLE_NAVIGATION_MODE_BICYCLING = "b";
    public static final String GOOGLE_NAVIGATION_MODE_WALKING = "w";


    /**
     * Words accepted by the Directions API mode parameter, which the URL builders pass through
     * unchanged.
     */
    public static final String MODE_DRIVING = "driving";
    public static final String MODE_BICYCLING = "bicycling";
    public static final String MODE_WALKING = "walking";
    public static final String MODE_TRANSIT = "transit";
    public static final String MODE_WALK_Navigation = "w";
    public static final String MODE_Car_Navigation = "c";
    public static final String MODE_BIKE_Navigation = "b";

    /**
     * Coordinates are joined with Java's double formatting, so a latitude of 48.85 becomes
     * "48.85". The mode and key are appended without encoding, so they must already be URL-safe.
     */
    public static String getDirectionsUrlForMode(LatLng origin, LatLng dest, String modeNavigation,String apiKey) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;


        // Sensor enabled
        String sensor = "sensor=false";

        // Navigation Mode
        String navigation_mode = "mode=" + modeNavigation;

        // Key
        String googleMapApiKey = "key=" + apiKey;

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + navigation_mode + "&" + googleMapApiKey;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

        return url;
    }


    public static String getDirectionsUrlWithAdressForMode(LatLng origin, String destinationAdress, String modeNavigation,String apiKey){

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String destinationAdressEncoded= "";

        try {
            // URLEncoder turns spaces into '+' and escapes '&' and ','. If encoding throws, the
            // destination parameter is sent empty.
            destinationAdressEncoded=URLEncoder.encode(destinationAdress, "utf-8");
        }catch (Exception e){

        }

        String str_dest = "destination=" + destinationAdressEncoded;


        // Sensor enabled
        String sensor = "sensor=false";

        // Navigation Mode
        String navigation_mode = "mode=" + modeNavigation;

        // Key
        String googleMapApiKey = "key=" + apiKey;

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + navigation_mode + "&" + googleMapApiKey;

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = "https://maps.googleapis.com/maps/api/directions/" + output + "?" + parameters;

        return url;

    }

    /**
     * Follows the published encoded-polyline format. Each latitude and longitude is a delta from
     * the previous point, stored as characters offset by 63. Each character carries 5 data bits,
     * and the 0x20 bit means another character follows. An empty string returns an empty list. A
     * string cut off in the middle of a value makes charAt throw.
     */
    public static ArrayList<LatLng> decodePoly(String encoded) {

        ArrayList<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The low bit holds the sign. For example, result 3 gives ~(3>>1) = -2, and result 4
            // gives 4>>1 = 2.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            LatLng p = new LatLng((((double) lat / 1E5)),
                    (((double) lng / 1E5)));
            poly.add(p);
        }

        return poly;
    }

}
