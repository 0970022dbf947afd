package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

/**
 * Stand-in for com.google.android.gms.analytics.GoogleAnalytics (Google Analytics v4 of Google
 * Play services). newTracker reads the tracking id from the tracker configuration XML
 * (&lt;string name="ga_trackingId"&gt;); the trackers log their hits instead of sending them.
 */
public final class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context);
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        String trackingId = null;
        XmlResourceParser parser = context.getResources().getXml(configResId);
        try {
            int event;
            while ((event = parser.next()) != XmlResourceParser.END_DOCUMENT) {
                if (event == XmlResourceParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            Log.w(Tracker.LOG_TAG, "Cannot read tracker configuration: " + e);
        } finally {
            parser.close();
        }
        return new Tracker(trackingId);
    }
}
