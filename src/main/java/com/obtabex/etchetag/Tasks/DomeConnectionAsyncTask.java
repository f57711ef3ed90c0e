/*
 * Obtains a Dôme access token and turns it into a home-page URL for the beneficiary, working on a
 * background thread and reporting on the main thread through EventBus. doInBackground reads the
 * agency and the logged-in employee from the local data sources, reuses a cached token from
 * private SharedPreferences when it has not expired and belongs to the same identifier, and
 * otherwise authenticates and caches the new token. It then either selects the known beneficiary
 * id directly, or searches by the user key for a profile id and selects that. The formatted URL,
 * or null, is returned to onPostExecute, which posts it together with any recorded
 * DomeWebErrorEvent.
 */
package com.obtabex.etchetag.Tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.obtabex.etchetag.Events.DomeWebErrorEvent;
import com.obtabex.etchetag.Events.DomeWebUrlEvent;
import com.obtabex.etchetag.Model.ClassAgence;
import com.obtabex.etchetag.Model.ClassAgenceDataSource;
import com.obtabex.etchetag.Model.ClassSalarie;
import com.obtabex.etchetag.Model.ClassSalarieDataSource;
import com.obtabex.etchetag.Model.DomatelRest.DomatelRestServiceDome;
import com.obtabex.etchetag.Model.Dome.DomeAuthPostBody;
import com.obtabex.etchetag.Model.Dome.DomeIdAuthPostBody;
import com.obtabex.etchetag.Model.Dome.DomeModule;
import com.obtabex.etchetag.Model.Dome.DomeSearchPostBody;
import com.obtabex.etchetag.Model.Dome.DomeSelectPostBody;
import com.obtabex.etchetag.Model.Parameters;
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
 * Each instance is single-use, as with any AsyncTask; run it with execute and listen for
 * DomeWebUrlEvent and DomeWebErrorEvent.
 */
public class DomeConnectionAsyncTask extends AsyncTask<Void, Void, String> {

    // For logging.
    public static final String LOG_TAG = DomeConnectionAsyncTask.class.getSimpleName();

    /**
     * Name of the private preferences file that holds the cached token, its expiry and the
     * identifier it was issued for.
     */
    public final static String DOME_PRIVATE_SHARED_PREFERENCE = "DOME_CONNECTION";

    /**
     * Preference keys; the three values are written together after a successful authentication and
     * read together before deciding whether to authenticate.
     */
    private final static String DOME_TOKEN_KEY = "DOME_TOKEN";

    private final static String DOME_TOKEN_EXPIRE_TIMESTAMP = "DOME_TOKEN_EXPIRE";

    private final static String ID_IDENTIFIER = "ID_IDENTIFIER";

    private static final String SOFTWARE_NAME = "Domatel Mobile";

    /**
     * Format with %s for the token and %d for the beneficiary id, appended to the agency's Dôme
     * base URL.
     */
    public static final String WEBVIEW_URL = "/#!/home?token=%s&benefId=%d";

    /**
     * JSON field names read from the Dôme responses.
     */
    private static final String TOKEN = "token";

    private static final String EXPIRES_IN = "expires_in";

    private static final String STATUS_ID = "statusId";

    private static final String PROFILE_ID = "profileId";

    private static final Integer TYPE_BENEFICIARIE = 1;

    private static final Integer TYPE_INTERVENANT = 2;


    /**
     * Device type sent in the header of select and search requests.
     */
    private static final Integer DEVICE_TYPE_ANDROID = 3;

    private static final String LANGUE = "FR";

    /**
     * Server-side error text, used when statusId is neither 0 nor 5.
     */
    private static final String STATUS_ERROR_MESSAGE = "statusErrorMessage";

    /**
     * When present in a failed search response, this text replaces statusErrorMessage as the error
     * shown.
     */
    private static final String STATUS_USER_MESSAGE="statusUserMessage";

    /**
     * Beneficiary id passed by the caller; when it or mSalarieIdDome is 0 or less, the id is found
     * by a search instead.
     */
    private int mIdDome = 0;

    /**
     * Dôme id of the logged-in employee, read from the local employee table in doInBackground.
     */
    private int mSalarieIdDome = 0;

    /**
     * Supplies the URL suffix appended after WEBVIEW_URL.
     */
    private DomeModule mModule = DomeModule.UNKNOWN;

    // References.
    private final WeakReference<Context> mWeakContext;

    /**
     * Assigned only while the context is still alive; if it stays null the token is neither read
     * from nor written to the cache.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * Holds the most recent failure; later steps overwrite it and onPostExecute posts it after the
     * URL event.
     */
    private DomeWebErrorEvent mDomeWebError;

    // Parameters.
    private final String mCleUsager;

    private final Long mIdUsagerServeur;

    /**
     * The context is held weakly so the task does not keep it from being collected; every use
     * rechecks get().
     */
    public DomeConnectionAsyncTask(WeakReference<Context> weakContext, String cleUsager, Long idUsagerServeur,
                                   DomeModule module, int idDome) {
        mWeakContext = weakContext;
        mCleUsager = cleUsager;
        mIdUsagerServeur = idUsagerServeur;
        mIdDome = idDome;
        mModule = module;
    }

    @Override
    protected String doInBackground(Void... params) {

        // If the context is gone, the key is empty or the server id is missing or not positive,
        // nothing runs and only a null URL event is posted, with no error.
        if (mWeakContext.get() != null && !TextUtils.isEmpty(mCleUsager) && mIdUsagerServeur != null && mIdUsagerServeur > 0) {

            Parameters parameters = Parameters.getInstance();

            ClassAgenceDataSource dataSourceAgence = new ClassAgenceDataSource();
            dataSourceAgence.open();
            ClassAgence classAgence = dataSourceAgence.getMyAgence();
            dataSourceAgence.close();

            // Both agency checks report HTTP 404 so the listener can tell a configuration problem
            // from a server reply.
            if (!classAgence.isDome()) {
                mDomeWebError = new DomeWebErrorEvent("Dôme n'est pas activé pour l'agence.", HttpURLConnection.HTTP_NOT_FOUND);
                return null;
            }

            if (TextUtils.isEmpty(classAgence.getUrlDome())) {
                mDomeWebError = new DomeWebErrorEvent("L'url Dôme n'est pas renseignée pour l'agence.", HttpURLConnection.HTTP_NOT_FOUND);
                return null;
            }

            //recuperer l'id Dome du salarie connecte
            ClassSalarieDataSource dataSourceSalarie = new ClassSalarieDataSource();
            dataSourceSalarie.open();
            ClassSalarie salarie = dataSourceSalarie.getSalarieByCle(parameters.getIdentifier());
            dataSourceSalarie.close();

            // Read here because both the authentication and the select branch depend on this id.
            mSalarieIdDome = salarie.getIdDome();

            Log.v(LOG_TAG, " DomeConnectionAsyncTask mSalarieIdDome :" + mSalarieIdDome);
            Log.v(LOG_TAG, " DomeConnectionAsyncTask getIdentifier :" + parameters.getIdentifier());

            String urlToUse = classAgence.getUrlDome();

            Log.v(LOG_TAG, " DomeConnectionAsyncTask. L'url utilisée :" + urlToUse);

            String token = null;

            if (mWeakContext.get() != null) {
                // The preferences file is only readable by this app.
                mSharedPreferences = mWeakContext.get().getSharedPreferences(DOME_PRIVATE_SHARED_PREFERENCE, Context.MODE_PRIVATE);
                if (mSharedPreferences != null) {
                    // A missing expiry reads as 0, which is never later than now, so a first run
                    // always authenticates.
                    long expireTimeStamp = mSharedPreferences.getLong(DOME_TOKEN_EXPIRE_TIMESTAMP, 0);
                    if (expireTimeStamp > DateUtility.getNowTimestamp()) {
                        String tokenId = parameters.getIdentifier();
                        // Starts empty so that a token saved for a different identifier is ignored
                        // and a new one is requested.
                        String previousToken = "";
                        if (tokenId.equals(mSharedPreferences.getString(ID_IDENTIFIER, null))) {
                            previousToken = mSharedPreferences.getString(DOME_TOKEN_KEY, null);
                        }
                        if (!TextUtils.isEmpty(previousToken)) {
                            token = previousToken;
                            Log.v("etchetag", " Use saved token " + DateUtility.getReadableTimeDateFormatFromTimestamp(expireTimeStamp * 1000));
                        }

                    }
                }
            }

            DomatelRestServiceDome domatelServiceCheckUser;
            // An invalid base URL surfaces as IllegalArgumentException while the REST client is
            // built, and is reported as a 404 error.
            try {
                domatelServiceCheckUser = new DomatelRestServiceDome(urlToUse);
            } catch (IllegalArgumentException e) {
                Log.v("etchetag", LOG_TAG + " " + e);
                mDomeWebError = new DomeWebErrorEvent("L'url Dôme est invalide", HttpURLConnection.HTTP_NOT_FOUND);
                return null;
            }
            // Authentication runs only when no valid cached token was found.
            if (TextUtils.isEmpty(token)) {
                Call<ResponseBody> authBody;
                //If I do have iddome then I use.
                if (mIdDome > 0 && mSalarieIdDome > 0) {
                    Log.v("etchetag", "With ID Dome " + mIdDome);
                    Log.v("etchetag", "With Salarie ID Dome " + mSalarieIdDome);
                    DomeIdAuthPostBody domeAuthIdPost = new DomeIdAuthPostBody(parameters.getCodeService(), mSalarieIdDome);
                    authBody = domatelServiceCheckUser.getDomatelRestDomeApi().postForTokenWithIdDome(domeAuthIdPost);
                } else {
                    Log.v("etchetag", "Sans ID Dome " + mIdDome);
                    DomeAuthPostBody domeAuthPost = new DomeAuthPostBody(parameters.getCodeService(), parameters.getIdentifier());
                    authBody = domatelServiceCheckUser.getDomatelRestDomeApi().postForTokenSansIdDome(domeAuthPost);
                }

                try {
                    // execute blocks until the reply arrives, which is why this is done in
                    // doInBackground and not on the main thread.
                    Response<ResponseBody> response = authBody.execute();
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        String jsonString = response.body().string();
                        JSONObject obj = new JSONObject(jsonString);
                        Log.v("etchetag", " STATUS_ID :  " + obj.optString(STATUS_ID));
                        // statusId 0 means success, 5 means no current access to the beneficiary's
                        // file, and any other value carries statusErrorMessage; a missing field
                        // throws JSONException, which the catch below reports with code 0.
                        if (obj.has(STATUS_ID) && obj.getInt(STATUS_ID) == 0) {
                            token = obj.getString(TOKEN);
                            int expireInSecond = obj.getInt(EXPIRES_IN);
                            // expires_in is added directly to the current timestamp, so the stored
                            // expiry uses the same unit that the check above compares against.
                            long expireTimeStamp = DateUtility.getNowTimestamp();
                            expireTimeStamp += expireInSecond;
                            if (mSharedPreferences != null) {
                                mSharedPreferences.edit().putString(DOME_TOKEN_KEY, token).apply();
                                mSharedPreferences.edit().putString(ID_IDENTIFIER, parameters.getIdentifier()).apply();
                                mSharedPreferences.edit().putLong(DOME_TOKEN_EXPIRE_TIMESTAMP, expireTimeStamp).apply();
                                Log.v("etchetag", " Token saved" + DateUtility.getReadableTimeDateFormatFromTimestamp(expireTimeStamp * 1000));
                            }
                        } else if (obj.has(STATUS_ID) && obj.getInt(STATUS_ID)==5){
                            String errorMessage = "Vous n'avez pas accès actuellement au dossier du bénéficiaire";
                            mDomeWebError = new DomeWebErrorEvent(errorMessage, HttpURLConnection.HTTP_OK);
                        }else {
                            String errorMessage = obj.getString(STATUS_ERROR_MESSAGE);
                            mDomeWebError = new DomeWebErrorEvent(errorMessage, HttpURLConnection.HTTP_OK);
                        }
                    } else {
                        // The HTTP code is kept so the listener can see which non-200 status the
                        // server sent.
                        mDomeWebError = new DomeWebErrorEvent("Authentication no content", response.code());
                    }
                } catch (Exception error) {
                    Log.v("etchetag", "Authentication error " + error);
                    mDomeWebError = new DomeWebErrorEvent("Authentication error " + error, 0);
                }
            }

            // Reached with an empty token after any failed authentication, whose reason is already
            // in mDomeWebError.
            if (TextUtils.isEmpty(token)) {
                return null;
            }

            Log.v("etchetag", " DomeConnectionAsyncTask token ok");

            // The same headers carry the bearer token for the select and search calls below.
            Map<String, String> headersMap = new HashMap<>();
            headersMap.put("Content-Type", "application/json");
            headersMap.put("Authorization", "Bearer " + token);
            // Sent in the request header; stays UNKNOWN when the context is gone or the package
            // lookup fails.
            String versionName = "UNKNOWN";
            try {
                Context context = mWeakContext.get();
                if (context != null) {
                    PackageInfo pInfo = context.getPackageManager().getPackageInfo("com.obtabex.etchetag", 0);
                    versionName = pInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            //If I do have iddome then I use / select.
            Log.v("etchetag", " beneficiary mIdDome " + mIdDome);
            // Mirrors the authentication choice: with both ids the known beneficiary is selected
            // directly, otherwise it is searched for first.
            if (mIdDome > 0 && mSalarieIdDome > 0) {
                Log.v("etchetag", "With Salarie ID Dome Select " + mSalarieIdDome);
                DomeSelectPostBody.DOMEHeader header = new DomeSelectPostBody.DOMEHeader(DateUtility.getDomeDate(Calendar.getInstance().getTime()), DEVICE_TYPE_ANDROID, LANGUE, versionName);
                DomeSelectPostBody domeSelectPostBody = new DomeSelectPostBody(header, mIdDome);
                Call<ResponseBody> selectBody = domatelServiceCheckUser.getDomatelRestDomeApi().postSelect(domeSelectPostBody, headersMap);
                try {
                    Response<ResponseBody> responseSelect = selectBody.execute();
                    if (responseSelect.code() == HttpURLConnection.HTTP_OK) {

                        JSONObject objSelect = new JSONObject(responseSelect.body().string());

                        if (objSelect.has(STATUS_ID) && objSelect.getInt(STATUS_ID) == 0) {
                            Log.v("etchetag", "Dome connection OK");
                            // With base B, token "abc" and id 42 this gives
                            // "B/#!/home?token=abc&benefId=42" followed by the module's suffix.
                            return String.format(urlToUse + WEBVIEW_URL + mModule.getFullUrlwithParameter(), token, mIdDome);
                        }
                        else if (objSelect.has(STATUS_ID) && objSelect.getInt(STATUS_ID)==5){
                            String errorMessage = "Vous n'avez pas accès actuellement au dossier du bénéficiaire";
                            mDomeWebError = new DomeWebErrorEvent(errorMessage, HttpURLConnection.HTTP_OK);
                        }else {
                            String errorMessage = objSelect.getString(STATUS_ERROR_MESSAGE);
                            mDomeWebError = new DomeWebErrorEvent(errorMessage, HttpURLConnection.HTTP_OK);
                        }
                    }else{
                        mDomeWebError = new DomeWebErrorEvent("Select error ", responseSelect.code());
                    }
                } catch (Exception error) {
                    mDomeWebError = new DomeWebErrorEvent("Select error " + error, 0);
                }
            //If not iddome Select & Search
            } else {
                // The search looks up a beneficiary by the user key and the service code and
                // yields a profile id.
                Log.v("etchetag", "Sans ID Dome Select & Search " + mCleUsager );
                DomeSearchPostBody.DOMEHeader headerSearch = new DomeSearchPostBody.DOMEHeader(DEVICE_TYPE_ANDROID, LANGUE,SOFTWARE_NAME,versionName,DateUtility.getDomeDate(Calendar.getInstance().getTime()));
                DomeSearchPostBody domeCheckPostBody = new DomeSearchPostBody(TYPE_BENEFICIARIE,parameters.getCodeService(), mCleUsager, headerSearch);
                Call<ResponseBody> checkUserBody = domatelServiceCheckUser.getDomatelRestDomeApi().postSearch(domeCheckPostBody, headersMap);
                // 0 marks "not found"; every failure path below leaves it at 0, so the select step
                // is skipped.
                int profileId = 0;
                try {
                    Response<ResponseBody> checkUserResponse = checkUserBody.execute();
                    if (checkUserResponse.code() == HttpURLConnection.HTTP_OK) {
                        JSONObject objCheck = new JSONObject(checkUserResponse.body().string());

                        if (objCheck.has(STATUS_ID) && objCheck.getInt(STATUS_ID) == 0) {
                            profileId = objCheck.getInt(PROFILE_ID);
                        } else {
                            // Starts empty so that an error event is still posted when the reply
                            // carries neither message field.
                            String errorMessage = "";
                            if (objCheck.has(STATUS_ERROR_MESSAGE)) {
                                errorMessage = objCheck.getString(STATUS_ERROR_MESSAGE);
                            }
                            // Checked second, so the user-facing message wins when both are
                            // present.
                            if (objCheck.has(STATUS_USER_MESSAGE)){
                                errorMessage = objCheck.getString(STATUS_USER_MESSAGE);
                            }
                            mDomeWebError = new DomeWebErrorEvent(errorMessage, HttpURLConnection.HTTP_OK);
                        }
                    } else {
                        mDomeWebError = new DomeWebErrorEvent("Check error", checkUserResponse.code());
                    }
                } catch (Exception error) {
                    mDomeWebError = new DomeWebErrorEvent("Search error " + error, 0);
                    Log.v("etchetag", "");
                }

                // Returns null with the search error already recorded.
                if (profileId == 0) {
                    return null;
                }

                DomeSelectPostBody.DOMEHeader header = new DomeSelectPostBody.DOMEHeader(DateUtility.getDomeDate(Calendar.getInstance().getTime()), DEVICE_TYPE_ANDROID, LANGUE, versionName);
                // The profile id from the search takes the place of mIdDome, both in the request
                // and in the returned URL.
                DomeSelectPostBody domeSelectPostBody = new DomeSelectPostBody(header, profileId);
                Call<ResponseBody> selectBody = domatelServiceCheckUser.getDomatelRestDomeApi().postSelect(domeSelectPostBody, headersMap);
                try {
                    Response<ResponseBody> responseSelect = selectBody.execute();
                    if (responseSelect.code() == HttpURLConnection.HTTP_OK) {

                        JSONObject objSelect = new JSONObject(responseSelect.body().string());

                        // Unlike the direct select, statusId 5 is not treated separately here;
                        // every non-zero status uses statusErrorMessage.
                        if (objSelect.has(STATUS_ID) && objSelect.getInt(STATUS_ID) == 0) {
                            Log.v("etchetag", "Dome connection OK");
                            return String.format(urlToUse + WEBVIEW_URL + mModule.getFullUrlwithParameter(), token, profileId);
                        } else {
                            String errorMessage = objSelect.getString(STATUS_ERROR_MESSAGE);
                            mDomeWebError = new DomeWebErrorEvent(errorMessage, HttpURLConnection.HTTP_OK);
                        }
                    }else{
                        mDomeWebError = new DomeWebErrorEvent("Select error ", responseSelect.code());
                    }
                } catch (Exception error) {
                    mDomeWebError = new DomeWebErrorEvent("Select error " + error, 0);
                }
            }
        }
        // Also reached after a failed select in either branch, so the URL event then carries null.
        return null;
    }

    @Override
    protected void onPostExecute(String response) {

        // AsyncTask runs this on the main thread; no event is posted at all if the context was
        // collected in the meantime.
        if (mWeakContext.get() != null) {
            // The URL event is always posted first, with null on failure, and the error event, if
            // any, follows it.
            EventBus.getDefault().post(new DomeWebUrlEvent(response));
            if (mDomeWebError != null) {
                EventBus.getDefault().post(mDomeWebError);
            }
        }
    }

}
