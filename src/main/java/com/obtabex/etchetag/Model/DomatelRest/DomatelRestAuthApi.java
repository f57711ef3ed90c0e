/*
 * Declares the phone registration endpoints: IMEI registration, registration update, and a
 * two-step registration whose second step posts an auth request id and value. DomatelRestService
 * builds this interface on the Retrofit instance that has neither the AuthInterceptor nor the
 * user-agent interceptor. These calls therefore carry only request logging, the timeouts and their
 * form fields.
 */
package com.obtabex.etchetag.Model.DomatelRest;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface DomatelRestAuthApi {

    /**
     * cleSalarie, codeService and imei are sent as form fields, and a null value leaves its key
     * out of the body.
     */
    @FormUrlEncoded
    @POST("api/v3/phone/register-imei")
    Call<JsonStatusV3> postRegisterIMEI(@Field("cleSalarie") String cleSalarie,
                                        @Field("codeService") String codeService,
                                        @Field("imei") String imei);

    /**
     * Sends the ack id and IMEI as form fields; the answer is decoded into JsonStatusV3.
     */
    @FormUrlEncoded
    @POST("api/v3/phone/register-update")
    Call<JsonStatusV3> postRegisterUpdate(@Field("ack_id") String aAckId,
                                          @Field("imei") String imei);

    //Etape 1 register
    @FormUrlEncoded
    @POST("api/v3/phone/register-part1")
    Call<JsonStatusV3> postRegisterPart1(@Field("version_number") String version,
                                         @Field("cleSalarie") String lKeySalarie,
                                         @Field("idAgence") String lIdAgence,
                                         @Field("imei") String imei,
                                         @Field("usim") String usim,
                                         @Field("version") String versionName);

    //Etape 2 register
    @FormUrlEncoded
    @POST("api/v3/phone/register-part2")
    Call<JsonStatusV3> postRegisterPart2(@Field("auth_request_id") String requestId,
                                         @Field("auth_request_value") String requestValue);





}
