/*
 * Declares the Retrofit calls of the transmission-ciblee endpoints. Objects are posted or patched
 * as JSON, acknowledgements send a server id as a form field, and the lookup by usager and period
 * returns a parsed JsonStatusV3.
 */
package com.obtabex.etchetag.Model.DomatelRest;

import com.obtabex.etchetag.Model.ClassTransmissionCiblee;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDar;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.PATCH;
import retrofit2.http.POST;

public interface DomatelRestTransmissionApi {
    @POST("api/v3/transmission-ciblee")
    Call<ResponseBody> postTransmissionCiblee(@Body ClassTransmissionCiblee transmissionCiblee);

    @POST("api/v3/transmission-ciblee-dar")
    Call<ResponseBody> postTransmissionCibleeDar(@Body ClassTransmissionCibleeDar transmissionCibleeDar);

    @PATCH("api/v3/transmission-ciblee")
    Call<ResponseBody> patchTransmissionCiblee(@Body ClassTransmissionCiblee transmissionCiblee);

    /**
     * The two acknowledgement calls use different form keys, "id-dar-ack-server" here and
     * "idServer" below. Retrofit leaves out a field whose value is null.
     */
    @FormUrlEncoded
    @POST("api/v3/transmission-ciblee-dar-ack")
    Call<ResponseBody> postAckForTransmissionCibleeDar(@Field("id-dar-ack-server") Long idServer);

    @FormUrlEncoded
    @POST("api/v3/transmission-ciblee-ack")
    Call<ResponseBody> postAckForTransmissionCiblee(@Field("idServer") Long idServer);
    
    /**
     * The reply is converted to JsonStatusV3 by the client's converter rather than returned as a
     * raw body.
     */
    @FormUrlEncoded
    @POST("api/v3/transmission-ciblee/get-for-usager-and-period")
    Call<JsonStatusV3> postGetTCForUSagerAndPeriod(@Field("idUsagerServeur") String idUsagerServeur, @Field("periode")String periode);
}
