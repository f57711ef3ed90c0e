package com.obtabex.etchetag.Tasks;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * GET on the smart-lock bridge of the LAN (URL built by FragmentSerrureConnectee from the lock's
 * ipBridge, port and token), shared by AsyncTaskLockState and AsyncTaskLockAction.
 * The status is the HTTP code, or 400 when the bridge could not be reached.
 */
final class LockBridgeRequest {

    private static final String LOG_TAG = LockBridgeRequest.class.getSimpleName();

    /** Code given when no HTTP answer came (FragmentSerrureConnectee.errorHandle: "connexion impossible"). */
    static final int STATUS_NO_CONNECTION = 400;

    final int status;
    final String body;
    final String error;

    private LockBridgeRequest(int status, String body, String error) {
        this.status = status;
        this.body = body;
        this.error = error;
    }

    boolean isOk() {
        return status == 200 && body != null;
    }

    /**
     * The bridge answers a lock action only once the lock has moved, hence the long read timeout.
     */
    static LockBridgeRequest get(String url) {
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();

        // A URL the bridge settings make invalid (e.g. port 0) fails like an unreachable bridge.
        try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
            ResponseBody responseBody = response.body();
            String body = (responseBody != null) ? responseBody.string() : null;
            if (response.code() != 200) {
                Log.e("etchetag", LOG_TAG + " / get - bridge answered " + response.code());
                return new LockBridgeRequest(response.code(), body, "Erreur de la serrure connectée (" + response.code() + ")");
            }
            return new LockBridgeRequest(200, body, null);
        } catch (IOException | IllegalArgumentException e) {
            Log.e("etchetag", LOG_TAG + " / get - " + e.getMessage());
            return new LockBridgeRequest(STATUS_NO_CONNECTION, null, e.getMessage());
        }
    }
}
