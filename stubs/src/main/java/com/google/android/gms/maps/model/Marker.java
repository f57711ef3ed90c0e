// Stand-in for Google Maps Android API (play-services-maps, old getMap() API): only the members etchetag calls.
package com.google.android.gms.maps.model;

/**
 * A marker on a map. Changes are drawn at once.
 */
public final class Marker {

    private final Runnable onChange;
    private LatLng position;
    private String title;
    private String snippet;
    private final BitmapDescriptor icon;

    /** Made by the map: onChange redraws it. */
    public Marker(MarkerOptions options, Runnable onChange) {
        this.onChange = onChange;
        this.position = options.getPositionValue();
        this.title = options.getTitleValue();
        this.snippet = options.getSnippetValue();
        this.icon = options.getIconValue();
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public void setTitle(String title) {
        this.title = title;
        onChange.run();
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
        onChange.run();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
