// Stand-in for Google Maps Android API (play-services-maps, old getMap() API): only the members etchetag calls.
package com.google.android.gms.maps;

import android.content.Context;

/**
 * Records the application context, with which marker pictures are decoded.
 */
public final class MapsInitializer {

    private static Context applicationContext;

    private MapsInitializer() {
    }

    public static synchronized void initialize(Context context) {
        if (context != null) applicationContext = context.getApplicationContext();
    }

    /** The context given to initialize(), or null before it was called. */
    public static synchronized Context getContext() {
        return applicationContext;
    }
}
