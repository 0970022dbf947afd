/*
 * Keeps the application context and package name in static fields once the process starts,
 * registers a lifecycle callback for every activity, and lazily builds one Google Analytics
 * tracker that screen-name hits are sent through.
 */
package com.talrivia.ridecats.application;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.Preferences;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class RideCatsApplication extends MultiDexApplication
{
	/**
	 * Set in onCreate and null until then, so the static getters return null if they are called
	 * before the application is created.
	 */
	private static Context mContext = null;

	private static String appPackageName;

	public void onCreate()
	{
		super.onCreate();
		mContext = getApplicationContext();
		appPackageName = mContext.getPackageName();
		registerActivityLifecycleCallbacks(new ApplicationLifecycleManager());
	}

	public static Context getAppCtxt()
	{
		return mContext;
	}

	/**
	 * Gets the package name of the application.
	 */
	public static String getAppPackageName()
	{
		return appPackageName;
	}

	public RideCatsApplication()
	{
		super();
	}

	private Tracker mTracker;

	/**
	 * Synchronized so concurrent callers share one tracker built from the global_tracker XML
	 * config, and later calls return the cached instance.
	 */
	public synchronized Tracker getDefaultTracker()
	{
		if (mTracker == null)
		{
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			mTracker = analytics.newTracker(R.xml.global_tracker);
		}

		return mTracker;
	}

	private void sendDataForGoogleAnalytics()
	{

		String trackingKey = Preferences.getTrackingKey(mContext);
		if (trackingKey != null && !trackingKey.isEmpty())
		{
			sendScreenImageName(new HitBuilders.EventBuilder()
					.setCategory("Action").setAction("TrackingKey")
					.setLabel(trackingKey).build(), "RideCATS");
		}
	}

	/**
	 * Sends screen image name to analytics
	 */
	public void sendScreenImageName(Map<String, String> log_eventBuilder, String screenImageName)
	{
		// This method never creates the tracker itself, so hits are only logged and dropped if
		// getDefaultTracker has not run yet.
		if (mTracker != null)
		{
			mTracker.setScreenName("Screen Name - " + screenImageName);
			mTracker.send(log_eventBuilder);
		}
		else
			MLog.d("", " Tracker not found");
	}

}
