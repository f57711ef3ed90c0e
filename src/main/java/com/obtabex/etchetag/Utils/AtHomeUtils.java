package com.obtabex.etchetag.Utils;

import android.content.Context;
import android.net.Uri;

import java.util.GregorianCalendar;

public class AtHomeUtils {
    private static final String DEEP_LINK_SCHEME = "athome";
    private static final String DEEP_LINK_HOST = "domatel";
    private static final String KEY_CLEUSAGER = "cleAsso";
    private static final String KEY_DEBUT = "step";
    private static final String KEY_TIME = "timestamp";

    public static Uri getDeepLinkUri(Context context, final String cleUsager, final boolean isStart, final GregorianCalendar gregorianTime) {
        final Uri.Builder uriBuilder = new Uri.Builder();
        // Integer division truncates the milliseconds, so for example 1234567 ms becomes "1234".
        String time = String.valueOf(gregorianTime.getTimeInMillis()/1000);
        uriBuilder.scheme(DEEP_LINK_SCHEME)
                .authority(DEEP_LINK_HOST).appendQueryParameter(KEY_CLEUSAGER, cleUsager)
                .appendQueryParameter(KEY_DEBUT, isStart?"1":"2")
                .appendQueryParameter(KEY_TIME, time);
        return  uriBuilder.build();
    }
}
