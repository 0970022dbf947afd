package com.talrivia.ridecats.widgets;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.ContextCompat;

import com.talrivia.ridecats.utilities.MLog;

/**
 * Reads the device position from Android's LocationManager: the last known location of the GPS
 * provider, else of the network provider. Without a fix, or without the location permission, the
 * coordinates read "0.0".
 */
public class GPSTracker {

    private LocationManager locationManager;
    private Context mContext;
    private double latitude = 0.0;
    private double longitude = 0.0;

    public GPSTracker(Context context) {
        mContext = context.getApplicationContext();
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        getLocation();
    }

    /**
     * True when the GPS or the network provider is enabled.
     */
    public boolean canGetLocation() {
        if (locationManager == null) {
            return false;
        }
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public String getLatitude() {
        getLocation();
        return String.valueOf(latitude);
    }

    public String getLongitude() {
        getLocation();
        return String.valueOf(longitude);
    }

    /**
     * Keeps the previous fix when no provider has a newer one.
     */
    private void getLocation() {
        if (locationManager == null || !hasLocationPermission()) {
            return;
        }
        try {
            Location location = null;
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            MLog.e("GPSTracker", "getLocation: " + e);
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
