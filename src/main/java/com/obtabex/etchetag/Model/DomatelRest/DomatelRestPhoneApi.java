/*
 * Declares the phone endpoints that DomatelRestService places on its authenticated client. They
 * cover accessibility and USIM reports, zip listing, download, ack and nack, the registration ack,
 * and uploads of APK status, sync requests, location and DATI data. The uploads reuse the
 * eight-field form used in DomatelRestApi, with the payload carried in json.
 */
package com.obtabex.etchetag.Model.DomatelRest;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every endpoint returns JsonStatusV3; the Gson converter maps each response into the type
 * declared here.
 */
public interface DomatelRestPhoneApi {
    /**
     * Annotation order does not matter to Retrofit; the single acs value is sent as a form field.
     */
    @POST("api/v3/phone/accessibility")
    @FormUrlEncoded
    Call<JsonStatusV3> postAccessibility(@Field("acs") String acs);

    /**
     * Sends the usim value as the only form field.
     */
    @POST("api/v3/phone/usim")
    @FormUrlEncoded
    Call<JsonStatusV3> postUsim(@Field("usim") String usim);

    //zip
    @FormUrlEncoded
    @POST("api/v3/phone/nack")
    Call<JsonStatusV3> postNackZip(@Field("data_id") String dataId,@Field("message") String message);


    /**
     * Acknowledges a zip by its data_id; the nack variant above also sends a message field.
     */
    @FormUrlEncoded
    @POST("api/v3/phone/ack")
    Call<JsonStatusV3> postAckZip(@Field("data_id") String dataId);

    /**
     * A POST with no parameters, so Retrofit sends it with an empty body; the zip list comes back
     * inside JsonStatusV3.
     */
    @POST("api/v3/phone/send-list-zip")
    Call<JsonStatusV3> getListZip();

    /**
     * Unlike the other methods here, this returns the raw ResponseBody, so the zip bytes bypass
     * Gson and the caller must stream and close the body. The zip-name value is URL-encoded into
     * the query string.
     */
    @GET("api/v3/zip-file/get-with-file-name")
    Call<ResponseBody> getDownloadFichierZip(@Query("zip-name") String name);

    /**
     * A POST with an empty body and no fields.
     */
    @POST("api/v3/phone/register-ack")
    Call<JsonStatusV3> postRegisterAck();

    // upload phone
    @FormUrlEncoded
    @POST("api/v3/phone/ack-update-gcm")
    Call<JsonStatusV3> postUploadApkStatus(@Field("version_number") String version,
                                           @Field("version_android") String versionAndroid,
                                           @Field("version_google_play_services") String versionGooglePlayServices,
                                           @Field("json") String json,
                                           @Field("version") String versionName,
                                           @Field("batterie") String batterie,
                                           @Field("finish") String finish,
                                           @Field("ack_id") String aAckId);
    /**
     * Sync request upload with the same fields as postUploadApkStatus.
     */
    @FormUrlEncoded
    @POST("api/v3/phone/request-sync")
    Call<JsonStatusV3> postUploadPhoneRequest(@Field("version_number") String version,
                                              @Field("version_android") String versionAndroid,
                                              @Field("version_google_play_services") String versionGooglePlayServices,
                                              @Field("json") String json,
                                              @Field("version") String versionName,
                                              @Field("batterie") String batterie,
                                              @Field("finish") String finish,
                                              @Field("ack_id") String aAckId);

    /**
     * Location upload with the same eight fields.
     */
    @FormUrlEncoded
    @POST("api/v3/phone/location")
    Call<JsonStatusV3> postUploadLocation(
            @Field("version_number") String version,
            @Field("version_android") String versionAndroid,
            @Field("version_google_play_services") String versionGooglePlayServices,
            @Field("json") String json,
            @Field("version") String versionName,
            @Field("batterie") String batterie,
            @Field("finish") String finish,
            @Field("ack_id") String aAckId);

    /**
     * DATI upload with the same eight fields.
     */
    @FormUrlEncoded
    @POST("api/v3/phone/dati")
    Call<JsonStatusV3> postUploadDATI(
            @Field("version_number") String version,
            @Field("version_android") String versionAndroid,
            @Field("version_google_play_services") String versionGooglePlayServices,
            @Field("json") String json,
            @Field("version") String versionName,
            @Field("batterie") String batterie,
            @Field("finish") String finish,
            @Field("ack_id") String aAckId);
}
