/*
 * Builds the Retrofit clients for the platform and hands out the API interfaces through getters.
 * The clients are built from the URL, service code and ack id in Parameters and the credentials in
 * SharedPreferences. Two Retrofit instances share one base URL and the static Gson. The
 * authenticated instance adds AuthInterceptor, plus a user-agent interceptor when the service code
 * and ack id are set. The other instance serves only the registration calls of DomatelRestAuthApi.
 * Parameters are read once in the constructor, so a changed URL, code or ack id takes effect only
 * in a new instance.
 */
package com.obtabex.etchetag.Model.DomatelRest;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.obtabex.etchetag.Auth.AuthInterceptor;
import com.obtabex.etchetag.Model.ClassMiniFormModelInput;
import com.obtabex.etchetag.Model.ClassMiniFormZone;
import com.obtabex.etchetag.Model.ClassMiniFormZoneInput;
import com.obtabex.etchetag.Model.ClassTransmissionCibleeDar;
import com.obtabex.etchetag.Model.Parameters;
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

public class DomatelRestService {
    public static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Boolean.class, new BooleanSerializer())
            .registerTypeAdapter(boolean.class, new BooleanSerializer())
            .registerTypeAdapter(ClassMiniFormZone.TypeZone.class, new MiniformZoneTypeDeserializer())
            .registerTypeAdapter(ClassTransmissionCibleeDar.class, new DarSerializer())
            .registerTypeAdapter(ClassMiniFormZoneInput.class, new MiniformZoneInputSerialiser())
            .registerTypeAdapter(ClassMiniFormModelInput.class, new MiniformModelInputSerializer())
            .registerTypeAdapter(GregorianCalendar.class,new GregorianCalendarToTimeStampSerializer())
            .excludeFieldsWithoutExposeAnnotation()
            .create();
    private final DomatelRestApi domatelRestApi;
    private final DomatelRestTransmissionApi domatelRestTransmissionApi;
    private final DomatelRestPhoneApi domatelRestPhoneApi;
    private final DomatelRestMiniformApi domatelRestMiniformApi;
    private final DomatelRestAuthApi domatelRestAuthApi;


    /**
     * BASIC logs only the request line and the response status, time and size, not headers or
     * bodies.
     */
    private static final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
            .setLevel(HttpLoggingInterceptor.Level.BASIC);
    /**
     * This static builder is kept for the unauthenticated client; each build() yields a new client
     * with a 120 s read timeout and a 30 s connect timeout.
     */
    private static final OkHttpClient.Builder httpClientWithoutAuthInterceptor = new OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .readTimeout(120, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS);

    public DomatelRestService(Parameters parameters, SharedPreferences sharedPreferences) {
        // Retrofit throws IllegalArgumentException if the base URL has a path that does not end in
        // a slash.
        Retrofit retrofitWithoutAuthInterceptor =  new Retrofit.Builder()
                .baseUrl(parameters.getPlatformUrl())
                .client(httpClientWithoutAuthInterceptor.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();

        Retrofit retrofitWithAuthInterceptor = createRetroWithAuthInterceptor(parameters, sharedPreferences);

        domatelRestApi = retrofitWithAuthInterceptor.create(DomatelRestApi.class);
        domatelRestTransmissionApi = retrofitWithAuthInterceptor.create(DomatelRestTransmissionApi.class);
        domatelRestPhoneApi = retrofitWithAuthInterceptor.create(DomatelRestPhoneApi.class);
        domatelRestMiniformApi = retrofitWithAuthInterceptor.create(DomatelRestMiniformApi.class);
        // Only the auth API uses the client without the AuthInterceptor.
        domatelRestAuthApi = retrofitWithoutAuthInterceptor.create(DomatelRestAuthApi.class);
    }

    private Retrofit createRetroWithAuthInterceptor(Parameters parameters, SharedPreferences sharedPreferences) {
        AuthInterceptor authInterceptor = new AuthInterceptor(sharedPreferences);
        OkHttpClient.Builder httpClient;
        // TextUtils.isEmpty is true for both null and "", so a null service code or an ack id of 0
        // each selects the branch without the user-agent interceptor. The logging interceptor is
        // added first, so it sees each request before the later interceptors change it.
        if (TextUtils.isEmpty(parameters.getCodeService()) || parameters.getAckId() == 0) {
            // Sans code service ni ack id : pas d'en-tête User-Agent
            httpClient = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .addInterceptor(authInterceptor)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS);
        } else {
            UserAgentInterceptor userAgentInterceptor =
                    new UserAgentInterceptor(parameters.getCodeService(), parameters.getAckIdToString());
            httpClient = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .addInterceptor(authInterceptor)
                    .addInterceptor(userAgentInterceptor)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .connectTimeout(30, TimeUnit.SECONDS);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(parameters.getPlatformUrl())
                .client(httpClient.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        return retrofit;
    }

    public DomatelRestApi getDomatelRestApi() {
        return domatelRestApi;
    }

    public DomatelRestTransmissionApi getDomatelRestTransmissionApi() {
        return domatelRestTransmissionApi;
    }

    public DomatelRestPhoneApi getDomatelRestPhoneApi() {
        return domatelRestPhoneApi;
    }

    public DomatelRestMiniformApi getDomatelRestMiniformApi() {
        return domatelRestMiniformApi;
    }

    public DomatelRestAuthApi getDomatelRestAuthApi() {
        return domatelRestAuthApi;
    }

}
