package com.obtabex.etchetag.Tasks;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.obtabex.etchetag.Utils.GoogleMapDirectionJSONParser;
import com.obtabex.etchetag.Utils.GoogleMapUtility;
import com.obtabex.etchetag.Utils.HttpUtility;

/*
 * RetrieveDrivingDirectionAsyncTask
 * Tache asynchrone qui va aller chercher sur le serveur Google les informations liées à l'itinéraire d'un point vers un autre.
 * On utilise le web service direction de Google Map pour cela.
 *
 * On peut demander : le temps de trajet et la distance nécessaire entre les deux points, mais aussi le chemin en lui même.
 *
 * param dans doInbackground : deux LatLng : les points de départ et de destination.
 * return dans onPostExecute : objet GoogleMapDirectionJSONParser
 */

public class RetrieveDrivingDirectionAsyncTask extends AsyncTask<LatLng, Void, GoogleMapDirectionJSONParser> {

    private static final String LOG_TAG = RetrieveDrivingDirectionAsyncTask.class.getSimpleName();

    /**
     * Values for setModeNavigation. Any other value falls back to driving in doInBackground.
     */
    public static final int MODE_DRIVING = 0;
    public static final int MODE_WALKING = 1;
    public static final int MODE_BICYCLING = 2;
    public static final int MODE_TRANSIT = 3;

    private final String apiKey;
    private OnRetrieveDrivingDirectionTaskCompletedListener mListener = null;
    private int modeNavigation = MODE_DRIVING;
    private String destinationAdress = null;

    // Constructeur
    public RetrieveDrivingDirectionAsyncTask(String key, OnRetrieveDrivingDirectionTaskCompletedListener listener) {
        this.mListener = listener;
        this.apiKey = key;
    }

    /*** METHODES PUBLIQUES ***/
    public void setModeNavigation(int mode) {
        modeNavigation = mode;
    }

    public void setDestinationAdress(String newDestinationAdress) {
        destinationAdress = newDestinationAdress;
    }

    @Override
    protected GoogleMapDirectionJSONParser doInBackground(LatLng... params) {
        Log.v("etchetag", LOG_TAG + " / doInBackground - Start of RetrieveDrivingDirectionAsyncTask...");

        // Without an API key the listener receives null.
        if (TextUtils.isEmpty(apiKey)) {
            Log.e("etchetag", LOG_TAG + " / doInBackground - don't have google map api key !");
            return null;
        }

        // check on parameters
        if (params.length <= 0) {
            // Not even an origin was given, so the listener receives null.
            Log.e("etchetag", LOG_TAG + " / doInBackground - need two parameters !");
            return null;
        }
        else if (params.length == 1) {
            // ok, on a un seul paramètre, mais il doit y avoir une adresse de destination !
            if ((destinationAdress == null) || (destinationAdress.length() <=0)) {
                // A single point is only the origin, so setDestinationAdress must have been called
                // before execute.
                Log.e("etchetag", LOG_TAG + " / doInBackground - no destination adress or destination position found --> should not happen");
                return null;
            }
        }

        // latLngDestination peut être null si destination définie par une adresse
        LatLng latLngOrigin = params[0];
        LatLng latLngDestination = null;
        // A second LatLng takes precedence over the destination address.
        if (params.length > 1) {
            latLngDestination = params[1];
        }

        // On retrouve le mode de transport
        String strModeTransport = "";
        switch (modeNavigation) {
            case MODE_BICYCLING:
                strModeTransport = "bicycling";
                break;
            case MODE_WALKING:
                strModeTransport = "walking";
                break;
            case MODE_TRANSIT:
                strModeTransport = "transit";
                break;
            case MODE_DRIVING:
            default:
                strModeTransport = "driving";
                break;
        }

        // strUrlToParse stays null when the origin is null.
        String strUrlToParse = null;
        if ((latLngOrigin != null) && (latLngDestination != null)) {
            strUrlToParse = GoogleMapUtility.getDirectionsUrlForMode(latLngOrigin, latLngDestination, strModeTransport, apiKey);
        }
        else if ((latLngOrigin != null) && (destinationAdress != null) && (destinationAdress.length() > 0)) {
            // latLngDestination est null, on va alors utiliser l'adresse de destination
            Log.v("ethetag", LOG_TAG + " / Retrieve destination by adress: " + destinationAdress);
            strUrlToParse = GoogleMapUtility.getDirectionsUrlWithAdressForMode(latLngOrigin, destinationAdress, strModeTransport, apiKey);
        }

        Log.v("etchetag", LOG_TAG + " / doInBackground: retrieve data from url: "+ strUrlToParse);
        String urlContent = HttpUtility.getStringFromUrl(strUrlToParse);
        // The parser does not throw on bad JSON. Failures show up in its status and error message,
        // so past the checks above the listener gets a non-null object.
        return new GoogleMapDirectionJSONParser(urlContent);
    }

    @Override
    protected void onPostExecute(GoogleMapDirectionJSONParser jsonMapDirection) {
        // Runs on the UI thread. jsonMapDirection is null when the key or the points were missing.
        if (null != mListener) {
            mListener.onRetrieveDrivingDirectionCompleted(jsonMapDirection);
        }
    }

    /** Interface **/
    public interface OnRetrieveDrivingDirectionTaskCompletedListener {
        public void onRetrieveDrivingDirectionCompleted(GoogleMapDirectionJSONParser jsonMapDirection);
    }
}
