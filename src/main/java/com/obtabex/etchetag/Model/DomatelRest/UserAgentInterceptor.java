package com.obtabex.etchetag.Model.DomatelRest;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sets the User-Agent header to "<codeService>_<ackId>", which tells the server which phone of
 * which service sends the request. Without a code service the request keeps its own User-Agent.
 */
public class UserAgentInterceptor implements Interceptor {

    private final String userAgent;

    public UserAgentInterceptor(String codeService, String ackIdString) {
        if (TextUtils.isEmpty(codeService)) {
            this.userAgent = null;
        } else {
            this.userAgent = codeService + "_" + (TextUtils.isEmpty(ackIdString) ? "0" : ackIdString);
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (userAgent == null) {
            return chain.proceed(request);
        }

        return chain.proceed(request.newBuilder()
                .header("User-Agent", userAgent)
                .build());
    }
}
