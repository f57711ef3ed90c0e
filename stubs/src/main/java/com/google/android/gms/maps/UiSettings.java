// Stand-in for Google Maps Android API (play-services-maps, old getMap() API): only the members etchetag calls.
package com.google.android.gms.maps;

/**
 * Map controls: the "my location" button (shown while the user's position is shown).
 */
public final class UiSettings {

    private final Runnable onChange;
    private boolean myLocationButtonEnabled = true;

    UiSettings(Runnable onChange) {
        this.onChange = onChange;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
        onChange.run();
    }

    boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }
}
