/*
 * Builds the Retrofit client behind DomatelRestDomeApi. A shared Gson with custom adapters
 * converts bodies to and from JSON, and a shared OkHttp builder adds body logging and timeouts.
 * Each instance binds the API to one base URL and hands it out through getDomatelRestDomeApi.
 */
package com.obtabex.etchetag.Model.DomatelRest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obtabex.etchetag.Model.ClassMiniFormModelInput;
import com.obtabex.etchetag.Model.ClassMiniFormZone;
import com.obtabex.etchetag.Model.ClassMiniFormZoneInput;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDar;
import com.obtabex.etchetag.Utils.GsonUtils.BooleanSerializer;
import com.obtabex.etchetag.Utils.GsonUtils.DarSerializer;
import com.obtabex.etchetag.Utils.GsonUtils.GregorianCalendarToTimeStampSerializer;
import com.obtabex.etchetag.Utils.GsonUtils.MiniformModelInputSerializer;
import com.obtabex.etchetag.Utils.GsonUtils.MiniformZoneInputSerialiser;
import com.obtabex.etchetag.Utils.GsonUtils.MiniformZoneTypeDeserializer;

import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class DomatelRestServiceDome {

    private final DomatelRestDomeApi domatelRestDomeApi;

    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, new BooleanSerializer())
            .registerTypeAdapter(boolean.class, new BooleanSerializer())
            .registerTypeAdapter(ClassMiniFormZone.TypeZone.class, new MiniformZoneTypeDeserializer())
            .registerTypeAdapter(ClassTransmissionCibleeDar.class, new DarSerializer())
            .registerTypeAdapter(ClassMiniFormZoneInput.class, new MiniformZoneInputSerialiser())
            .registerTypeAdapter(ClassMiniFormModelInput.class, new MiniformModelInputSerializer())
            .registerTypeAdapter(GregorianCalendar.class, new GregorianCalendarToTimeStampSerializer())
            .excludeFieldsWithoutExposeAnnotation()
            .create();

    /**
     * Level BODY logs the headers and full bodies of every call made through clients built below.
     */
    private static final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

    /**
     * Static and shared: each constructor call builds a fresh client from this one builder. Reads
     * may wait up to 120 seconds and connects up to 30.
     */
    private static final OkHttpClient.Builder httpClientDome = new OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .readTimeout(120, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS);

    public DomatelRestServiceDome(String baseURL) {
        // Retrofit rejects a base URL whose path does not end with "/".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseURL)
                .client(httpClientDome.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        domatelRestDomeApi = retrofit.create(DomatelRestDomeApi.class);
    }

    public DomatelRestDomeApi getDomatelRestDomeApi() {
        return domatelRestDomeApi;
    }
}
