package com.google.android.gms.maps;

/**
 * Stand-in for com.google.android.gms.maps.UiSettings (Google Maps Android API).
 */
public final class UiSettings {
    private boolean mapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        // Only records the flag, unlike the real map, which shows or hides its toolbar.
        mapToolbarEnabled = enabled;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbarEnabled;
    }
}
