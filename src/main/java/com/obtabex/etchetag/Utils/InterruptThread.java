/*
 * Acts as a watchdog. run waits in one-second steps until timeout milliseconds pass or stop() is
 * called from another thread, then disconnects the connection, if one was given, in both cases.
 */
package com.obtabex.etchetag.Utils;

import android.util.Log;

import androidx.annotation.NonNull;

import java.net.HttpURLConnection;

class InterruptThread implements Runnable {
    private static final String LOG_TAG = InterruptThread.class.getSimpleName();
    private static final int THREAD_CHECK_INTERVAL = 1000;

    private HttpURLConnection connection = null;
    /**
     * volatile so that stop() from another thread is seen by the polling loop. The stop is noticed
     * only after the current sleep, up to one second late.
     */
    private volatile boolean needToStop;
    private final int timeout;

    InterruptThread(@NonNull HttpURLConnection connection, int timeout) {
        this.connection = connection;
        this.timeout = Math.max(0, timeout);
        this.needToStop = false;
    }

    /**
     * No connection is given here, so run only waits. timeout is not clamped, but a negative value
     * just ends the loop at once.
     */
    InterruptThread(int timeout) {
        this.timeout = timeout;
        this.needToStop = false;
    }

    @Override
    public void run() {
        Log.v("etchetag", LOG_TAG + " Run: start thread for timeout " + timeout);

        long endTime = DateUtility.getNowTimestampMs() + timeout;
        Log.v("etchetag", LOG_TAG + " Run: endTime: " + endTime);

        try {
            while ((DateUtility.getNowTimestampMs() < endTime) && !(needToStop)) {
                    Log.v("etchetag", LOG_TAG + " Run: wait for stop: [" + DateUtility.getNowTimestampMs() + ", " + endTime + "]");
                    Thread.sleep(THREAD_CHECK_INTERVAL);
            }
        } catch (InterruptedException e) {
            // An interrupt ends the wait early and still reaches the disconnect below.
            Log.e("etchetag", LOG_TAG + " Run: exception" + e);
        }

        if (needToStop) {
            Log.v("etchetag", LOG_TAG + " Run: Stop called !");
        } else {
            Log.v("etchetag", LOG_TAG + " Run: Timeout reached !");
        }

        if (connection != null) {
            connection.disconnect();
        }
    }

    public void stop() {
        Log.v("etchetag", LOG_TAG + " Stop: stop called");
        needToStop = true;
    }
}
