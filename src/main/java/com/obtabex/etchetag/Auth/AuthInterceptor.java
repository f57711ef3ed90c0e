package com.obtabex.etchetag.Auth;

import android.content.SharedPreferences;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds "Authorization: Bearer <verifyAuth>" to every request, the value coming from
 * AuthManager.getAuthKey (derived from the stored key, the ack id, the IMEI and the Paris minute).
 * Without a stored key (device not yet enrolled) the request goes out unchanged.
 */
public class AuthInterceptor implements Interceptor {

    private final SharedPreferences authPrefs;

    public AuthInterceptor(SharedPreferences authPrefs) {
        this.authPrefs = authPrefs;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        AuthManager authManager = AuthManager.getInstance();
        if (authPrefs == null || !authManager.isAuthenticated(authPrefs)) {
            return chain.proceed(request);
        }

        String authKey = authManager.getAuthKey(authPrefs);
        Request authRequest = request.newBuilder()
                .header("Authorization", "Bearer " + authKey)
                .build();
        return chain.proceed(authRequest);
    }
}
