// Stand-in for Google Maps Android API (play-services-maps, old getMap() API): only the members etchetag calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on a map. Changes are drawn at once.
 */
public final class Polyline {

    private final Runnable onChange;
    private List<LatLng> points;
    private int color;
    private final float width;

    /** Made by the map: onChange redraws it. */
    public Polyline(PolylineOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
        onChange.run();
    }

    public void setColor(int color) {
        this.color = color;
        onChange.run();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}
