/*
 * Declares the miniform input endpoints: upload of one input as JSON, two GET lookups on the same
 * path, and a form-encoded acknowledgement by server id. The two GETs differ only in whether
 * id-usager-serveur is sent. Retrofit drops a null Integer or Long query, so passing a null duree
 * omits that filter as well.
 */
package com.obtabex.etchetag.Model.DomatelRest;

import com.obtabex.etchetag.Model.ClassMiniFormModelInput;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface DomatelRestMiniformApi {
    @POST("api/v3/miniform-model-input")
    Call<ResponseBody> postMiniFormModelInput(@Body ClassMiniFormModelInput miniFormModelInput);

    @GET("api/v3/miniform-model-input")
    Call<List<ClassMiniFormModelInput>> getMiniFormServerForUsagerAndPeriod(@Query("id-usager-serveur")Long aiIdUsagerServeur,
                                                                                   @Query("duree")Integer aiDuree);

    @GET("api/v3/miniform-model-input")
    Call<List<ClassMiniFormModelInput>> getMiniFormServerForPeriod(@Query("duree")Integer aiDuree);

    @FormUrlEncoded
    @POST("api/v3/miniform-model-input-ack")
    Call<ResponseBody> postAckForMiniformInput(@Field("id-miniform-server") Long aiId);
}
