// Stand-in for Google Maps Android API (play-services-maps, old getMap() API): only the members etchetag calls.
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.MapsInitializer;

/**
 * Makes marker pictures.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** Picture of a drawable resource; decoded now when MapsInitializer knows a context, else by the map. */
    public static BitmapDescriptor fromResource(int resourceId) {
        Context context = MapsInitializer.getContext();
        return new BitmapDescriptor(resourceId,
                context == null ? null : BitmapFactory.decodeResource(context.getResources(), resourceId));
    }
}
