/*
 * Fetches a document list from the agency's Dome server on a background thread and reports the
 * result over EventBus. doInBackground reads the local agency and employee records. It reuses a
 * token cached in private SharedPreferences if that token has not expired and was saved for the
 * same cle usager; otherwise it authenticates and caches the new token with its expiry. With that
 * token as a bearer header, it takes one of two paths: select mIdDome and list its documents
 * directly, or search the cle usager for a profile id, select that profile and list its documents.
 * Failures are stored in mDomeWebError, and onPostExecute posts that error in place of the list.
 */
package com.obtabex.etchetag.Tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.obtabex.etchetag.Events.DomeDocumentListEvent;
import com.obtabex.etchetag.Events.DomeWebErrorEvent;
import com.obtabex.etchetag.Model.ClassAgence;
import com.obtabex.etchetag.Model.ClassAgenceDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestService;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestServiceDome;
import com.obtabex.etchetag.Model.Dome.DomeAuthPostBody;
import com.obtabex.etchetag.Model.Dome.DomeDocumentListResponse.DomeDocumentItem;
import com.obtabex.etchetag.Model.Dome.DomeDocumentListResponse.DomeDocumentListResponse;
import com.obtabex.etchetag.Model.Dome.DomeIdAuthPostBody;
import com.obtabex.etchetag.Model.Dome.DomeListFileBody;
import com.obtabex.etchetag.Model.Dome.DomeSearchPostBody;
import com.obtabex.etchetag.Model.Dome.DomeSelectPostBody;
import com.obtabex.etchetag.Model.Parameters;
import com.obtabex.etchetag.Utils.DateUtility;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * An {@link AsyncTask} to fetch dome document list
 */

public class DomeDocumentConnectionAsyncTask extends AsyncTask<Void, Void, List<DomeDocumentItem>> {

    public static final String LOG_TAG = DomeDocumentConnectionAsyncTask.class.getSimpleName();

    /**
     * Tag used for most verbose log messages in this class; LOG_TAG is added to the start of some
     * of them.
     */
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
    /**
     * Shared preference key for the cle usager bound to the saved token
     */
    private static final String ID_BENEFICIAIRY = "ID_BENIFICIAIRY";

    /**
     * Held weakly so the task does not keep the context alive, which is why get() is checked again
     * before each use.
     */
    private final WeakReference<Context> mWeakContext;
    /**
     * Identifies whose token may be reused: it is compared with the ID_BENEFICIAIRY value saved
     * next to the token. It is also the value sent in the search request.
     */
    private final String mCleUsager;
    /**
     * When both this and mSalarieIdDome are positive, the task authenticates by employee id and
     * lists this id's documents directly. Zero or a negative value sends the task down the search
     * path instead.
     */
    private int mIdDome = 0;
    /**
     * Stays 0 until doInBackground reads it from the employee record, so checks made before that
     * point see the search path.
     */
    private int mSalarieIdDome = 0;
    /**
     * Set only while the context is alive; if it stays null, the cache lookup and the saving of a
     * new token are both skipped.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Later steps overwrite earlier values. Any non-null value here makes onPostExecute post this
     * error instead of the list, even when a later step returned documents.
     */
    private DomeWebErrorEvent mDomeWebError;

    /**
     * Values sent in request headers: the software name goes into list and search headers but not
     * select headers, while the device type and language go into all three.
     */
    private static final String SOFTWARE_NAME = "Domatel Mobile";
    private static final String LANGUE = "FR";
    private static final Integer DEVICE_TYPE_ANDROID = 3;
    private static final Integer TYPE_BENEFICIARIE = 1;
    private static final Integer TYPE_INTERVENANT = 2;


    /**
     * JSON field names read from authentication and search responses; the list and search parsing
     * below uses literal strings with the same names.
     */
    private static final String STATUS_ID = "statusId";
    private static final String TOKEN = "token";
    private static final String EXPIRES_IN= "expires_in";
    private static final String PROFILE_ID = "profileId";
    private static final String STATUS_ERROR_MESSAGE = "statusErrorMessage";
    private static final String STATUS_USER_MESSAGE = "statusUserMessage";

    /**
     * Only stores the arguments; idDome decides, together with the employee's Dome id, which
     * request path doInBackground follows.
     */
    public DomeDocumentConnectionAsyncTask(WeakReference<Context> mWeakContext, String cleUsager, int idDome) {
        this.mWeakContext = mWeakContext;
        this.mCleUsager = cleUsager;
        this.mIdDome = idDome;
    }

    /**
     * Returns the parsed document list on success and null in every other case. Before most null
     * returns it records the reason in mDomeWebError, but it records nothing when the context or
     * cle usager is missing at the start, or when the context is gone during the version lookup.
     */
    @Override
    protected List<DomeDocumentItem> doInBackground(Void... params) {

        //Return on null context or empty cle usager
        if (mWeakContext.get() == null || TextUtils.isEmpty(mCleUsager)) {
            // No error is recorded here, so if the context comes back alive, onPostExecute posts a
            // list event that carries null.
            return null;
        }

        //Get Parameters
        Parameters parameters = Parameters.getInstance();

        //Get MyAgence
        ClassAgenceDataSource classAgenceDataSource = new ClassAgenceDataSource();
        // The data source is opened only for this one query and closed before any network work
        // starts.
        classAgenceDataSource.open();
        ClassAgence classAgence = classAgenceDataSource.getMyAgence();
        classAgenceDataSource.close();

        //Check if Dome is activated for agence
        if (!classAgence.isDome()) {
            // HTTP_NOT_FOUND is a local code attached to the error event here, not a status
            // returned by a server; the URL checks below use it the same way.
            mDomeWebError = new DomeWebErrorEvent("Dôme n'est pas activé pour l'agence.", HttpURLConnection.HTTP_NOT_FOUND);
            return null;
        }
        //Check if URL is not set for agence
        else if (TextUtils.isEmpty(classAgence.getUrlDome())) {
            mDomeWebError = new DomeWebErrorEvent("L'url Dôme n'est pas renseignée pour l'agence.", HttpURLConnection.HTTP_NOT_FOUND);
            return null;
        }

        //get Salarie Dome Id
        ClassSalarieDataSource classSalarieDataSource = new ClassSalarieDataSource();
        classSalarieDataSource.open();
        // The employee is looked up by the same Parameters identifier that cle-usager
        // authentication sends later.
        ClassSalarie classSalarie = classSalarieDataSource.getSalarieByCle(parameters.getIdentifier());
        classSalarieDataSource.close();
        // Kept in a field because both the choice of authentication and the choice of list path
        // test it together with mIdDome.
        mSalarieIdDome = classSalarie.getIdDome();
        //get URL from agence
        String domeUrl = classAgence.getUrlDome();

        Log.v(LOG_TAG, " DomeConnectionAsyncTask. L'url utilisée :" + domeUrl);

        //------------------------------------------------------------------------
        //Get the shared preference for dome connection
        //------------------------------------------------------------------------
        String token = null;
        // If the context is gone at this point, no cache is read, the token stays null and a fresh
        // authentication follows.
        if (mWeakContext.get() != null) {
            mSharedPreferences = mWeakContext.get().getSharedPreferences(DOME_PRIVATE_SHARED_PREFERENCE, Context.MODE_PRIVATE);
            if(mSharedPreferences != null) {
                // The default of 0 makes a missing expiry count as expired. The stored value uses
                // the same unit as DateUtility.getNowTimestamp() and is multiplied by 1000 only to
                // build the readable log text.
                long expireTs = mSharedPreferences.getLong(DOME_TOKEN_EXPIRE_TIMESTAMP, 0);
                if(expireTs > DateUtility.getNowTimestamp()){
                    //Token is not expired, then use it if it belongs to the same cle usager
                    token = "";
                    // A missing stored cle reads as null, which never equals the non-empty
                    // mCleUsager, so such a token is not reused.
                    if(String.valueOf(mCleUsager).equals(mSharedPreferences.getString(ID_BENEFICIAIRY, null))) {
                        token = mSharedPreferences.getString(DOME_TOKEN_KEY, null);
                    }
                    if(!TextUtils.isEmpty(token)){
                        Log.v(TAG, " Use saved token " + DateUtility.getReadableTimeDateFormatFromTimestamp(expireTs*1000));
                    }
                }
            }
        }

        //------------------------------------------------------------------------
        //Create Rest Service from the Agence Dome url
        //------------------------------------------------------------------------
        DomatelRestServiceDome domatelRestService;
        try {
            // If building the service throws IllegalArgumentException, the agency URL is reported
            // as invalid and no request is sent.
            domatelRestService = new DomatelRestServiceDome(domeUrl);
        } catch (IllegalArgumentException exception) {
            mDomeWebError = new DomeWebErrorEvent("L'url Dôme est invalide", HttpURLConnection.HTTP_NOT_FOUND);
            Log.v(TAG, LOG_TAG + " " + exception);
            return null;
        }

            // Authentication runs only when the cache gave nothing usable: a null token, an
            // expired token, or a token saved for another cle usager.
            if(TextUtils.isEmpty(token)) {

                //------------------------------------------------------------------------
                //Authentification Service
                //------------------------------------------------------------------------
                Call<ResponseBody> authenticateServiceCall;

                // This condition matches the one that later chooses the list path, so an
                // id-authenticated token is always followed by the direct select of mIdDome.
                if (mIdDome > 0 && mSalarieIdDome > 0) {
                    Log.v(TAG, "With ID Dome " + mIdDome);
                    //Get Authentication from ID Dome
                    DomeIdAuthPostBody domeAuthPostBody = new DomeIdAuthPostBody(parameters.getCodeService(), mSalarieIdDome);
                    authenticateServiceCall = domatelRestService.getDomatelRestDomeApi().postForTokenWithIdDome(domeAuthPostBody);

                } else {
                    Log.v(TAG, "Sans ID Dome " + mIdDome);
                    //Get Authentication from Cle Usager
                    DomeAuthPostBody domeAuthPostBody = new DomeAuthPostBody(parameters.getCodeService(), parameters.getIdentifier());
                    authenticateServiceCall = domatelRestService.getDomatelRestDomeApi().postForTokenSansIdDome(domeAuthPostBody);
                }

                ////Perform network
                try {
                    // execute() blocks until the response arrives, which is acceptable here
                    // because doInBackground runs off the main thread.
                    Response<ResponseBody> responseAuthService = authenticateServiceCall.execute();

                    // Only HTTP 200 is parsed; any other status becomes an error that carries the
                    // server's code.
                    switch (responseAuthService.code()) {
                        case HttpURLConnection.HTTP_OK:
                            // The body is read into a string once, and a statusId of 0 in the
                            // parsed JSON means authentication succeeded.
                            String jsonResponseBodyString = responseAuthService.body().string();
                            JSONObject jsonObject = new JSONObject(jsonResponseBodyString);
                            //successfully authenticated
                            if (jsonObject.has(STATUS_ID) && jsonObject.getInt(STATUS_ID) == 0) {
                                //Get token Value
                                token = jsonObject.getString(TOKEN);
                                //get the expiration time and set it into timestamp
                                long expireTs = DateUtility.getNowTimestamp() + jsonObject.getInt(EXPIRES_IN);
                                //save it in shared preference
                                if (mSharedPreferences != null) {
                                    // The token, its owner and its expiry are saved together so
                                    // that later runs can check both ownership and validity.
                                    // Expiry is now plus expires_in: for example, now = 1000 and
                                    // expires_in = 3600 gives 4600, and the token is reused while
                                    // now is below 4600.
                                    mSharedPreferences.edit().putString(DOME_TOKEN_KEY, token).apply();
                                    mSharedPreferences.edit().putString(ID_BENEFICIAIRY, String.valueOf(mCleUsager)).apply();
                                    mSharedPreferences.edit().putLong(DOME_TOKEN_EXPIRE_TIMESTAMP, expireTs).apply();
                                    Log.v(TAG, " Token saved" + DateUtility.getReadableTimeDateFormatFromTimestamp(expireTs * 1000));
                                }
                            }
                            //Problem
                            else {
                                // If statusErrorMessage is absent, getString throws JSONException;
                                // the catch below then replaces this message with the exception
                                // text.
                                String errorMsg = jsonObject.getString(STATUS_ERROR_MESSAGE);
                                //PUSH an error Event
                                mDomeWebError = new DomeWebErrorEvent(errorMsg, HttpURLConnection.HTTP_OK);
                            }
                            break;

                        default:
                            //PUSH an error Event
                            mDomeWebError = new DomeWebErrorEvent("Authentication no content", responseAuthService.code());
                            break;
                    }

                } catch (Exception e) {
                    Log.v(TAG, "Authentication error " + e);
                    // Code 0 marks failures that produced no usable HTTP status, such as a network
                    // or JSON exception.
                    mDomeWebError = new DomeWebErrorEvent("Authentication error " + e, 0);
                }

            }

            //Check if token empty
            if(TextUtils.isEmpty(token)){
                // Whatever error the authentication branch recorded, if any, is what onPostExecute
                // posts for this early exit.
                return null;
            }

        //------------------------------------------------------------------------
        //Get token OK
        //------------------------------------------------------------------------
        else{
            Log.v(TAG, " DomeConnectionAsyncTask token ok");
        }
        //------------------------------------------------------------------------
        //Make header
        //------------------------------------------------------------------------
        Map<String, String> headerParams = new HashMap<>();
        // The same header map, with the bearer token, is reused for every request that follows.
        headerParams.put("Content-Type","application/json");
        String bearer = "Bearer " + token;
        headerParams.put("Authorization", bearer);
        Call<ResponseBody> call;
        //------------------------------------------------------------------------

        //Get App version
        String versionName = "UNKNOWN";
        try {
            Context context = mWeakContext.get();
            if (context == null) {
                // Returns without recording an error, as the first context check does.
                return null;
            }
            // The version is looked up by a fixed package name rather than by
            // context.getPackageName().
            PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.obtabex.etchetag", 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        Log.v(TAG, " beneficiary mIdDome " + mIdDome);
        //------------------------------------------------------------------------
        //If beneficiary, diretly get List Document
        //------------------------------------------------------------------------
        if(mIdDome > 0 && mSalarieIdDome > 0){
            Log.v(TAG, "With Salarie ID Dome Select " + mSalarieIdDome);
            //@TODO : send a request a one time to set select beneficiary
            DomeSelectPostBody domeSelectPostBodyId = new DomeSelectPostBody(
                    new DomeSelectPostBody.DOMEHeader(DateUtility.getDomeDate(Calendar.getInstance().getTime()), DEVICE_TYPE_ANDROID, LANGUE, versionName),
                    mIdDome);

            // An exception from the select records an error but does not stop the list request
            // below; only the status code and body parsing of the select are checked.
            call = domatelRestService.getDomatelRestDomeApi().postSelect(domeSelectPostBodyId, headerParams);

            try {

                //Perform network operation
                Response<ResponseBody> responseListResponse = call.execute();
                if(responseListResponse.code() == HttpURLConnection.HTTP_OK){

                    String jsonResponseBodyString = responseListResponse.body().string();
                    JSONObject jsonObject = new JSONObject(jsonResponseBodyString);

                }

            } catch (Exception e) {
                //PUSH an error Event
                mDomeWebError = new DomeWebErrorEvent(e.toString(), 0);
            }



            // The list request targets mIdDome itself, the same id that was just selected.
            DomeListFileBody domeListFileBody =  new DomeListFileBody(mIdDome,
                    new DomeListFileBody.DOMEHeader(DEVICE_TYPE_ANDROID, LANGUE, SOFTWARE_NAME, versionName, DateUtility.getDomeDate(Calendar.getInstance().getTime()))
            );

            //Perform GET LIST
            call = domatelRestService.getDomatelRestDomeApi().postListDocument(domeListFileBody, headerParams);

            ////Perform network
            try {

                //Perform network operation
                Response<ResponseBody> responseListResponse = call.execute();

                // On HTTP 200 the same body string is parsed twice: once with JSONObject to check
                // statusId, then with Gson into the response model.
                switch (responseListResponse.code()) {
                    case HttpURLConnection.HTTP_OK:

                        //Parse response
                        String jsonResponseBodyString = responseListResponse.body().string();
                        JSONObject jsonObject = new JSONObject(jsonResponseBodyString);

                        //List successfully retrieved
                        if (jsonObject.has("statusId") && jsonObject.getInt("statusId") == 0) {
                            //Parse Gson
                            DomeDocumentListResponse domeDocumentListResponse = DomatelRestService.gson.fromJson( jsonResponseBodyString, DomeDocumentListResponse.class);

                            // Only success exit of the direct path; onPostExecute still posts an
                            // error instead if the select step recorded one.
                            return domeDocumentListResponse.getDocumentList();
                        }
                        //Problem
                        else {
                            // A missing statusErrorMessage throws, and the catch below records a
                            // "Document list error" instead.
                            String errorMsg = jsonObject.getString("statusErrorMessage");
                            //PUSH an error Event
                            mDomeWebError = new DomeWebErrorEvent(errorMsg, HttpURLConnection.HTTP_OK);
                        }

                        break;

                    default:
                        //PostException event
                        mDomeWebError = new DomeWebErrorEvent("Document list error", responseListResponse.code());
                        Log.v(TAG, LOG_TAG + " Switch default value");
                        break;
                }

            }
            catch (Exception e) {
                Log.v(TAG, LOG_TAG + " List error" + e);
                // Code 0 again marks an exception rather than an HTTP status.
                mDomeWebError = new DomeWebErrorEvent("Document list error " + e, 0);
            }

        }

        //------------------------------------------------------------------------
        //If interv, do a SEARCH to extract profile ID and get list
        //------------------------------------------------------------------------
        else {

            // Stays 0 unless the search succeeds. Select and list are still sent with 0, and the
            // check at the end of this branch then returns null.
            int profileId = 0;

            //------------------------------------------------------------------------
            //Search Service
            //------------------------------------------------------------------------
            DomeSearchPostBody domeSearchPostBody = new DomeSearchPostBody(
                    TYPE_BENEFICIARIE,
                    parameters.getCodeService(),
                    mCleUsager,
                    new DomeSearchPostBody.DOMEHeader(DEVICE_TYPE_ANDROID, LANGUE, SOFTWARE_NAME, versionName, DateUtility.getDomeDate(Calendar.getInstance().getTime()))
            );

            // The search sends TYPE_BENEFICIARIE with the service code and the cle usager to find
            // the profile id used by the select and list requests below.
            call = domatelRestService.getDomatelRestDomeApi().postSearch(domeSearchPostBody, headerParams);

            ////Perform network
            try {

                //Perform network operation
                Response<ResponseBody> response = call.execute();

                // Unlike authentication, the search handles 401 separately so listeners get a
                // distinct message for a rejected token.
                switch (response.code()) {
                    case HttpURLConnection.HTTP_OK:

                        //Parse response
                        String jsonResponseBodyString = response.body().string();
                        JSONObject jsonObject = new JSONObject(jsonResponseBodyString);

                        //Profile successfully found
                        if (jsonObject.has("statusId") && jsonObject.getInt("statusId") == 0) {
                            //Get ID profile
                            profileId = jsonObject.getInt(PROFILE_ID);
                        }
                        //Problem
                        else {
                            // statusUserMessage, when present, overrides statusErrorMessage.
                            // Example: if both are present the user message wins; if neither is
                            // present the error message is "".
                            String errorMsg = "";
                            if(jsonObject.has("statusErrorMessage")) {
                                errorMsg = jsonObject.getString("statusErrorMessage");
                            }
                            if(jsonObject.has("statusUserMessage")) {
                                errorMsg = jsonObject.getString("statusUserMessage");
                            }
                            //PUSH an error Event
                            mDomeWebError = new DomeWebErrorEvent(errorMsg, HttpURLConnection.HTTP_OK);
                        }

                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                        mDomeWebError = new DomeWebErrorEvent("Error 401", HttpURLConnection.HTTP_UNAUTHORIZED);
                        break;

                    default:
                        //PostException event
                        mDomeWebError = new DomeWebErrorEvent("Check error", response.code());
                        break;
                }

            } catch (Exception e) {
                //PUSH an error Event
                mDomeWebError = new DomeWebErrorEvent("Search error " + e, 0);
            }

            //------------------------------------------------------------------------
            //Select Service
            //------------------------------------------------------------------------

            DomeSelectPostBody domeSelectPostBody = new DomeSelectPostBody(
                    new DomeSelectPostBody.DOMEHeader(DateUtility.getDomeDate(Calendar.getInstance().getTime()), DEVICE_TYPE_ANDROID, LANGUE, versionName),
                    profileId);

            // Selects the profile found by the search, or 0 if the search failed.
            call = domatelRestService.getDomatelRestDomeApi().postSelect(domeSelectPostBody, headerParams);

            try {

                //Perform network operation
                Response<ResponseBody> responseListResponse = call.execute();
                if(responseListResponse.code() == HttpURLConnection.HTTP_OK){

                    String jsonResponseBodyString = responseListResponse.body().string();
                    JSONObject jsonObject = new JSONObject(jsonResponseBodyString);

                }

            } catch (Exception e) {
                //PUSH an error Event
                mDomeWebError = new DomeWebErrorEvent(e.toString(), 0);
            }


            //------------------------------------------------------------------------
            //List Document Service
            //------------------------------------------------------------------------

            DomeListFileBody domeListFileBody =  new DomeListFileBody(profileId,
                    new DomeListFileBody.DOMEHeader(DEVICE_TYPE_ANDROID, LANGUE, SOFTWARE_NAME, versionName, DateUtility.getDomeDate(Calendar.getInstance().getTime()))
            );

            //Perform GET LIST
            call = domatelRestService.getDomatelRestDomeApi().postListDocument(domeListFileBody, headerParams);

            ////Perform network
            try {

                //Perform network operation
                Response<ResponseBody> responseListResponse = call.execute();

                // Same handling as the direct path: HTTP 200 with statusId 0 is parsed with Gson,
                // and anything else records an error.
                switch (responseListResponse.code()) {
                    case HttpURLConnection.HTTP_OK:

                        //Parse response
                        String jsonResponseBodyString = responseListResponse.body().string();
                        JSONObject jsonObject = new JSONObject(jsonResponseBodyString);

                        //List successfully retrieved
                        if (jsonObject.has("statusId") && jsonObject.getInt("statusId") == 0) {
                            //Parse Gson
                            DomeDocumentListResponse domeDocumentListResponse = DomatelRestService.gson.fromJson( jsonResponseBodyString, DomeDocumentListResponse.class);

                            // Only success exit of the search path; an error recorded earlier by
                            // search or select still makes onPostExecute post that error instead.
                            return domeDocumentListResponse.getDocumentList();
                        }
                        //Problem
                        else {
                            String errorMsg = jsonObject.getString("statusErrorMessage");
                            //PUSH an error Event
                            mDomeWebError = new DomeWebErrorEvent(errorMsg, HttpURLConnection.HTTP_OK);
                        }

                        break;

                    default:
                        //PostException event
                        mDomeWebError = new DomeWebErrorEvent("Document list error", responseListResponse.code());
                        Log.v(TAG, LOG_TAG + " Switch default value");
                        break;
                }

            }
            catch (Exception e) {
                // An exception while listing is recorded with code 0, overwriting any earlier
                // error.
                Log.v(TAG, LOG_TAG + " List error" + e);
                mDomeWebError = new DomeWebErrorEvent("Document list error " + e, 0);
            }

            //Exit
            if(profileId == 0){
                // Ends a path whose search found no profile; the error recorded earlier in this
                // branch is the one posted.
                return null;
            }
        }


        // Reached after a failed list request on either path, with the reason left in
        // mDomeWebError.
        return null;
    }


    /**
     * Runs on the main thread. Nothing is posted once the context is gone, and a recorded error
     * always takes precedence over the list.
     */
    @Override
    protected void onPostExecute(List<DomeDocumentItem> documentList) {

        if (mWeakContext.get() != null) {

            //An error occurred
            if (mDomeWebError != null) {
                EventBus.getDefault().post(mDomeWebError);
            }

            //No error, post the document list event
            else {
                // documentList can be null here when an early exit left no error recorded.
                EventBus.getDefault().post(new DomeDocumentListEvent(documentList));
            }
        }
    }


}
