// Stand-in for Google Maps Android API (play-services-maps, old getMap() API): only the members etchetag calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map shown by a MapView: its markers, lines and camera (centre and zoom level), and the
 * user's position, followed through the LocationManager while "my location" is enabled and the
 * view is resumed.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;
    private static final long LOCATION_INTERVAL_MS = 5000L;

    private final MapView mapView;
    private final UiSettings uiSettings;
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private final Runnable redraw;

    int mapType = MAP_TYPE_NORMAL;
    LatLng cameraTarget = new LatLng(0, 0);
    float zoom = MIN_ZOOM;
    /** A move onto bounds asked before the view had a size: done once it has one. */
    private CameraUpdate pendingUpdate;

    boolean myLocationEnabled = false;
    Location myLocation;
    private OnMyLocationChangeListener onMyLocationChangeListener;
    private boolean resumed = false;
    private boolean listeningToLocation = false;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
        this.redraw = new Runnable() {
            @Override
            public void run() {
                GoogleMap.this.mapView.invalidate();
            }
        };
        this.uiSettings = new UiSettings(redraw);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        // The type is only stored, so every type draws the same tileless background here, while
        // the real map changes its imagery with the type.
        mapType = type;
        redraw.run();
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationListening();
        redraw.run();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        // Bounds given before the view has a size are kept and applied once the view is sized. The
        // real moveCamera instead throws IllegalStateException for a bounds update while the map
        // has no size yet.
        if (update.bounds != null && (mapView.getWidth() == 0 || mapView.getHeight() == 0)) {
            pendingUpdate = update;
            return;
        }
        pendingUpdate = null;
        applyCameraUpdate(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, redraw);
        polylines.add(polyline);
        redraw.run();
        return polyline;
    }

    // ---------------------------------------------------------------- used by MapView

    void onViewSized() {
        if (pendingUpdate != null) {
            CameraUpdate update = pendingUpdate;
            pendingUpdate = null;
            applyCameraUpdate(update);
        }
    }

    void setResumed(boolean resumed) {
        this.resumed = resumed;
        updateLocationListening();
    }

    void moveCameraTo(LatLng target, float newZoom) {
        cameraTarget = target;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        redraw.run();
    }

    private void applyCameraUpdate(CameraUpdate update) {
        if (update.bounds == null) {
            moveCameraTo(update.target, update.zoom);
            return;
        }
        double x1 = MapView.projectX(update.bounds.southwest.longitude);
        double x2 = MapView.projectX(update.bounds.northeast.longitude);
        double y1 = MapView.projectY(update.bounds.northeast.latitude);
        double y2 = MapView.projectY(update.bounds.southwest.latitude);
        double baseSize = mapView.getWorldSize(0);
        double availableWidth = Math.max(1, mapView.getWidth() - 2 * update.padding);
        double availableHeight = Math.max(1, mapView.getHeight() - 2 * update.padding);
        double scale = Math.min(availableWidth / (Math.max(x2 - x1, 1e-12) * baseSize),
                availableHeight / (Math.max(y2 - y1, 1e-12) * baseSize));
        float newZoom = (float) (Math.log(scale) / Math.log(2));
        moveCameraTo(MapView.unproject((x1 + x2) / 2, (y1 + y2) / 2), newZoom);
    }

    private void updateLocationListening() {
        boolean shouldListen = myLocationEnabled && resumed;
        if (shouldListen == listeningToLocation) return;
        LocationManager locationManager = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) return;

        if (!shouldListen) {
            locationManager.removeUpdates(locationListener);
            listeningToLocation = false;
            return;
        }
        try {
            Location best = null;
            List<String> providers = locationManager.getAllProviders();
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (!providers.contains(provider)) continue;
                locationManager.requestLocationUpdates(provider, LOCATION_INTERVAL_MS, 0f, locationListener, Looper.getMainLooper());
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) best = last;
            }
            listeningToLocation = true;
            if (best != null) {
                final Location lastKnown = best;
                mapView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (myLocation == null) onNewLocation(lastKnown);
                    }
                });
            }
        } catch (SecurityException e) {
            // A missing location permission is only logged here, whereas the real
            // setMyLocationEnabled throws SecurityException in that case.
            Log.w("etchetag", "GoogleMap: no location permission, the position is not shown", e);
        }
    }

    private void onNewLocation(Location location) {
        if (location == null) return;
        myLocation = location;
        redraw.run();
        if (onMyLocationChangeListener != null) onMyLocationChangeListener.onMyLocationChange(location);
    }
}
