package com.google.android.gms.maps.model;

/**
 * Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API).
 * Opaque in the real API; here it records what it was made from: a drawable resource id, or
 * (resourceId 0) the hue of the default marker.
 */
public final class BitmapDescriptor {
    public final int resourceId;
    public final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
