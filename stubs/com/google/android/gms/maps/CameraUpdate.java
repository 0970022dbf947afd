package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android API): the camera
 * position a move goes to. Opaque to the app, as in the real API.
 */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
