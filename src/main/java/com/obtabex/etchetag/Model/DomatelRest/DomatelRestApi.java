/*
 * Declares the Retrofit endpoints for the main platform API: staff data reload, completed rounds,
 * map and photo retrieval, history and planning queries, migration acknowledgement, and a set of
 * upload calls. Each method only builds a Call, and no request is sent until the caller runs
 * execute or enqueue. DomatelRestService creates this interface on the client that carries the
 * AuthInterceptor. Its shared Gson, which maps only @Expose fields, converts request bodies and
 * typed responses. Paths have no leading slash, so Retrofit resolves them below the path of the
 * configured base URL.
 */
package com.obtabex.etchetag.Model.DomatelRest;

import com.obtabex.etchetag.Model.ClassActeHistorique;
import com.obtabex.etchetag.Model.ClassTacheHistorique;
import com.obtabex.etchetag.Model.ClassTournee;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DomatelRestApi {
    /**
     * Returns the raw ResponseBody without Gson conversion, so the caller must read and close it
     * for OkHttp to release the connection.
     */
    @POST("api/v3/salarie/reload-data-salarie")
    Call<ResponseBody> reloadDataSalarie();
    @POST("api/v3/tournee-realisee")
    Call<ResponseBody> postTourneeRealisee(
            @Body ClassTournee aclassTournee
    );
    /**
     * Despite its name this is a form-encoded POST: the file name travels in the fileName field
     * and the answer is decoded into JsonStatusV3.
     */
    @FormUrlEncoded
    @POST("api/v3/carte")
    Call<JsonStatusV3> getCarte(
            @Field("fileName") String aNomFichier

    );
    /**
     * Same form POST pattern as getCarte, but the argument is sent under the hash field.
     */
    @FormUrlEncoded
    @POST("api/v3/photo-salarie")
    Call<JsonStatusV3> getPhotoSalarie(
            @Field("hash") String aNomFichier

    );

    //Actes historiques
    @GET("api/v3/acte-historique/usager")
    Call<List<ClassActeHistorique>> getListeActesHistoriques(@Query("id-usager-serveur") Long aiIdUsagerServeur,
                                                             @Query("duree") int aiDuree);

    //Tâches historiques
    @GET("api/v3/tache-historique/usager")
    Call<List<ClassTacheHistorique>> getListeTachesHistoriques(@Query("id-usager-serveur") Long aiIdUsagerServeur,
                                                               @Query("duree") int aiDuree);

    //Planning
    @GET("api/v3/planning/usager")
    Call<JsonStatusV3> getPlanningUsager(@Query("id-usager-serveur") Long aiIdUsagerServeur);

    // migration
    @POST("api/v3/salarie/ack-new-key")
    Call<JsonStatusV3> postAckMigration();

    /**
     * The upload methods from here on share one eight-field form: build and device versions,
     * battery, a finish flag, an ack id and the payload in the json field. Only the path differs
     * between them. Retrofit leaves out any field passed as null, so a missing value drops its key
     * rather than sending an empty string.
     */
    @FormUrlEncoded
    @POST("api/v3/planning")
    Call<JsonStatusV3> postUploadPlanning(
            @Field("version_number") String version,
            @Field("version_android") String versionAndroid,
            @Field("version_google_play_services") String versionGooglePlayServices,
            @Field("json") String json,
            @Field("version") String versionName,
            @Field("batterie") String batterie,
            @Field("finish") String finish,
            @Field("ack_id") String aAckId);

    /**
     * Posts to the plan-previ ack path with the same field layout as postUploadPlanning.
     */
    @FormUrlEncoded
    @POST("api/v3/planprevi/ack")
    Call<JsonStatusV3> postUploadPlanPreviAck(@Field("version_number") String version,
                                              @Field("version_android") String versionAndroid,
                                              @Field("version_google_play_services") String versionGooglePlayServices,
                                              @Field("json") String json,
                                              @Field("version") String versionName,
                                              @Field("batterie") String batterie,
                                              @Field("finish") String finish,
                                              @Field("ack_id") String aAckId);

    /**
     * Message acknowledgement upload; its path ends in /ack, unlike postUploadMessage below.
     */
    @FormUrlEncoded
    @POST("api/v3/message/ack")
    Call<JsonStatusV3> postUploadMessagAck(@Field("version_number") String version,
                                           @Field("version_android") String versionAndroid,
                                           @Field("version_google_play_services") String versionGooglePlayServices,
                                           @Field("json") String json,
                                           @Field("version") String versionName,
                                           @Field("batterie") String batterie,
                                           @Field("finish") String finish,
                                           @Field("ack_id") String aAckId);

    /**
     * Complement upload with the same eight fields.
     */
    @FormUrlEncoded
    @POST("api/v3/complement")
    Call<JsonStatusV3> postUploadComplement(@Field("version_number") String version,
                                            @Field("version_android") String versionAndroid,
                                            @Field("version_google_play_services") String versionGooglePlayServices,
                                            @Field("json") String json,
                                            @Field("version") String versionName,
                                            @Field("batterie") String batterie,
                                            @Field("finish") String finish,
                                            @Field("ack_id") String aAckId);

    /**
     * Message upload itself, separate from the acknowledgement call above.
     */
    @FormUrlEncoded
    @POST("api/v3/message")
    Call<JsonStatusV3> postUploadMessage(@Field("version_number") String version,
                                         @Field("version_android") String versionAndroid,
                                         @Field("version_google_play_services") String versionGooglePlayServices,
                                         @Field("json") String json,
                                         @Field("version") String versionName,
                                         @Field("batterie") String batterie,
                                         @Field("finish") String finish,
                                         @Field("ack_id") String aAckId);

    /**
     * Query result upload, the last of the eight-field uploads on this interface.
     */
    @FormUrlEncoded
    @POST("api/v3/result-query")
    Call<JsonStatusV3> postUploadResultQuery(@Field("version_number") String version,
                                             @Field("version_android") String versionAndroid,
                                             @Field("version_google_play_services") String versionGooglePlayServices,
                                             @Field("json") String json,
                                             @Field("version") String versionName,
                                             @Field("batterie") String batterie,
                                             @Field("finish") String finish,
                                             @Field("ack_id") String aAckId);


}
