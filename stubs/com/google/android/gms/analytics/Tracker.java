package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for com.google.android.gms.analytics.Tracker (Google Analytics v4). Each hit is logged
 * with android.util.Log under the tag "GAv4", with the tracking id and the current screen name
 * added as the real tracker does ("&amp;tid", "&amp;cd").
 */
public class Tracker {

    static final String LOG_TAG = "GAv4";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("&tid", trackingId);
        if (screenName != null) {
            hit.put("&cd", screenName);
        }
        hit.putAll(params);
        Log.i(LOG_TAG, "Hit: " + hit);
    }
}
