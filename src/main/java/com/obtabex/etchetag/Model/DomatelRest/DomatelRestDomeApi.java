/*
 * Declares the Dome endpoints: two token requests, profile selection, entity search, document
 * listing and file retrieval, each sent as a JSON body. The four data calls take their headers per
 * call through a HeaderMap, so the caller must supply whatever each request needs. Every method
 * returns the raw ResponseBody, which leaves parsing and closing to the caller.
 */
package com.obtabex.etchetag.Model.DomatelRest;

import com.obtabex.etchetag.Model.Dome.DomeAuthPostBody;
import com.obtabex.etchetag.Model.Dome.DomeGetFileBody;
import com.obtabex.etchetag.Model.Dome.DomeIdAuthPostBody;
import com.obtabex.etchetag.Model.Dome.DomeListFileBody;
import com.obtabex.etchetag.Model.Dome.DomeSearchPostBody;
import com.obtabex.etchetag.Model.Dome.DomeSelectPostBody;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;

public interface DomatelRestDomeApi {
    /**
     * These paths start with a slash, so Retrofit resolves them from the host root and ignores any
     * path in the base URL. As interface fields they are compile-time constants, which annotations
     * require.
     */
    String DOME_AUTH_URL_WITH_ID_DOME = "/oauth/TGtokenByIdDome/";
    String DOME_AUTH_URL_SANS_ID_DOME = "/oauth/TGtoken/";

    String DOME_SELECT_URL = "/v12/rest/DOME_BUS_EAI_R532selectProfileWS";
    String DOME_SEARCH_URL = "/v12/partner/rest/services/DOME_BUS_EAI_RTG002searchEntityWS";
    String DOME_LIST_DOCUMENT = "/v12/frontend/rest/services/DOME_BUS_EAI_R411ListDocumentBeneficiaryWS";
    String DOME_GET_FILE = "/v12/partner/rest/services/DOME_BUS_EAI_R590bgetFileById";

    @POST(DOME_AUTH_URL_SANS_ID_DOME)
    Call<ResponseBody> postForTokenSansIdDome(@Body DomeAuthPostBody aBody);

    @POST(DOME_AUTH_URL_WITH_ID_DOME)
    Call<ResponseBody> postForTokenWithIdDome(@Body DomeIdAuthPostBody aBody);

    @POST(DOME_SELECT_URL)
    Call<ResponseBody> postSelect(@Body DomeSelectPostBody aBody, @HeaderMap Map<String, String> headers);

    @POST(DOME_SEARCH_URL)
    Call<ResponseBody> postSearch(@Body DomeSearchPostBody aBody, @HeaderMap Map<String, String> headers);

    @POST(DOME_LIST_DOCUMENT)
    Call<ResponseBody> postListDocument(@Body DomeListFileBody aBody, @HeaderMap Map<String, String> headers);

    @POST(DOME_GET_FILE)
    Call<ResponseBody> postGetFile(@Body DomeGetFileBody aBody, @HeaderMap Map<String, String> headers);
}
