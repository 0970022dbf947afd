package com.google.android.gms.common.api;

/**
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services base).
 * The app only declares a field of this type and never uses it, so only the type exists.
 */
public abstract class GoogleApiClient {
}
