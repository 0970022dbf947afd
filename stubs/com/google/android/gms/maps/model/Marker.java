package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/**
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API), made by
 * GoogleMap.addMarker. The id is unique per map ("m0", "m1", ...). icon is a public field because
 * the real API has no getter for it.
 */
public final class Marker {
    private final String id;
    private final GoogleMap map;
    private final LatLng position;
    private final String title;
    public BitmapDescriptor icon;

    public Marker(String id, MarkerOptions options, GoogleMap map) {
        this.id = id;
        this.map = map;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void showInfoWindow() {
        map.showInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return map.infoWindowMarker == this;
    }
}
