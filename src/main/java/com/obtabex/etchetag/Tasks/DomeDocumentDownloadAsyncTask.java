package com.obtabex.etchetag.Tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.obtabex.etchetag.Events.DomeDownloadDocumentEvent;
import com.obtabex.etchetag.Events.DomeWebErrorEvent;
import com.obtabex.etchetag.Model.ClassAgence;
import com.obtabex.etchetag.Model.ClassAgenceDataSource;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestServiceDome;
import com.obtabex.etchetag.Model.Dome.DomeGetFileBody;
import com.obtabex.etchetag.Utils.DateUtility;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * An {@link AsyncTask} to fetch dome document download
 */

public class DomeDocumentDownloadAsyncTask extends AsyncTask<Integer, Void, DomeDownloadDocumentEvent> {

    /**
     * Log lines from this task carry DomeDocumentConnectionAsyncTask's name.
     */
    public static final String LOG_TAG = DomeDocumentConnectionAsyncTask.class.getSimpleName();

    private static final String TAG = "etchetag";

    /**
     * Dome shared preference for connection
     */
    public static final String DOME_PRIVATE_SHARED_PREFERENCE = "DOME_CONNECTION";

    /**
     * The shared preference Dome connection Key
     */
    private static final String DOME_TOKEN_KEY = "DOME_TOKEN";
    /**
     * The shared preference Dome connection expire time timestamp key (current date + expires_in)
     */
    private static final String DOME_TOKEN_EXPIRE_TIMESTAMP = "DOME_TOKEN_EXPIRE";

    private final WeakReference<Context> mWeakContext;
    private SharedPreferences mSharedPreferences;
    private DomeWebErrorEvent mDomeWebError;

    /**
     * Only a weak reference is held, so the task does not keep the context alive.
     */
    public DomeDocumentDownloadAsyncTask(Context context) {
        this.mWeakContext = new WeakReference<Context>(context);
    }

    /**
     * Only the first parameter is read as the document id.
     */
    @Override
    protected DomeDownloadDocumentEvent doInBackground(Integer... idDocumentItem) {

        //Return on null document id
        if (idDocumentItem[0] == null) {
            // Returning null makes onPostExecute post an error.
            return null;
        }
        Integer idDocument = idDocumentItem[0];

        //Get MyAgence
        ClassAgenceDataSource classAgenceDataSource = new ClassAgenceDataSource();
        classAgenceDataSource.open();
        ClassAgence classAgence = classAgenceDataSource.getMyAgence();
        classAgenceDataSource.close();

        //Check if Dome is activated for agence
        if (!classAgence.isDome()) {
            mDomeWebError = new DomeWebErrorEvent("Dôme n'est pas activé pour l'agence.", HttpURLConnection.HTTP_NOT_FOUND);
            return null;
        }
        //Check if URL is not set for agence
        if (TextUtils.isEmpty(classAgence.getUrlDome())) {
            mDomeWebError = new DomeWebErrorEvent("L'url Dôme n'est pas renseignée pour l'agence.", HttpURLConnection.HTTP_NOT_FOUND);
            return null;
        }

        //get URL from agence
        String domeUrl = classAgence.getUrlDome();

        //Get the shared preference for dome connection
        String token = null;
        if (mWeakContext.get() != null) {
            // Same preference file and keys as DomeDocumentConnectionAsyncTask, so this reads the
            // token that task saved. The owner key is not checked, so any unexpired token is used.
            mSharedPreferences = mWeakContext.get().getSharedPreferences(DOME_PRIVATE_SHARED_PREFERENCE, Context.MODE_PRIVATE);
            if(mSharedPreferences != null) {
                long expireTs = mSharedPreferences.getLong(DOME_TOKEN_EXPIRE_TIMESTAMP, 0);
                // No authentication happens in this task. It relies on a token still unexpired in
                // the shared preferences.
                if(expireTs > DateUtility.getNowTimestamp()){
                    //Token is not expired, then use it !
                    token = mSharedPreferences.getString(DOME_TOKEN_KEY, null);
                    if(!TextUtils.isEmpty(token)){
                        Log.v(TAG, " Use saved token " + DateUtility.getReadableTimeDateFormatFromTimestamp(expireTs*1000));
                    }
                }
            }
        }

        //Create Rest Service from the Agence Dome url
        DomatelRestServiceDome domatelRestService;
        try {
            domatelRestService = new DomatelRestServiceDome(domeUrl);
        } catch (IllegalArgumentException exception) {
            mDomeWebError = new DomeWebErrorEvent("L'url Dôme est invalide", HttpURLConnection.HTTP_NOT_FOUND);
            Log.v(TAG, LOG_TAG + " " + exception);
            return null;
        }

        //Make header
        Map<String, String> headerParams = new HashMap<>();
        headerParams.put("Content-Type","application/json");
        String bearer = "Bearer " + token;
        headerParams.put("Authorization", bearer);

        Call<ResponseBody> call;


        //------------------------------------------------------------------------
        //Get Document
        //------------------------------------------------------------------------

        DomeGetFileBody domeGetFileBody =  new DomeGetFileBody(idDocument,
                new DomeGetFileBody.DOMEHeader(5, "FR", "Domatel", "1.1", DateUtility.getDomeDate(Calendar.getInstance().getTime()))
        );

        //Perform POST
        call = domatelRestService.getDomatelRestDomeApi().postGetFile(domeGetFileBody, headerParams);

        ////Perform network
        try {

            //Perform network operation
            Response<ResponseBody> responseGetFile = call.execute();

            switch (responseGetFile.code()) {
                case HttpURLConnection.HTTP_OK:

                    String base64Str = null;
                    String nomStr = null;


                    //Parse response
                    String jsonResponseBodyString = responseGetFile.body().string();
                    JSONObject jsonObject = new JSONObject(jsonResponseBodyString);

                    // getString throws if either key is absent. The catch below handles it, and
                    // the task returns null.
                    base64Str = jsonObject.getString("fileBase64Content");
                    nomStr = jsonObject.getString("fileName");

                    //Return the document download event
                    return new DomeDownloadDocumentEvent(base64Str, nomStr);


                // A non-200 code is reported to the screen with the server's status.
                default:
                    Log.v(TAG, LOG_TAG + " Switch default value");
                    mDomeWebError = new DomeWebErrorEvent("Le document n'a pas pu être téléchargé.", responseGetFile.code());
                    break;
            }

        }
        catch (Exception e) {
            Log.v(TAG, LOG_TAG + " List error" + e);
        }


        return null;
    }


    /**
     * Posted only while the context is alive: the document, or else the error (code 0 when the
     * server could not be reached), so the screen closes its progress dialog and says so.
     */
    @Override
    protected void onPostExecute(DomeDownloadDocumentEvent result) {

        //EventBus cannot post a null event
        if (mWeakContext != null && mWeakContext.get() != null) {
            EventBus.getDefault().post(result != null ? result : (mDomeWebError != null ? mDomeWebError : new DomeWebErrorEvent("Le document n'a pas pu être téléchargé.", 0)));
        }
    }
}
