/*
 * Tracks whether any activity of the app is started by raising one static counter in
 * onActivityStarted and lowering it in onActivityStopped, which isAppVisible reads. The counter
 * only moves once this object is registered as the application's activity lifecycle callbacks.
 */
package com.talrivia.ridecats.application;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started minus stopped activities, so the app is visible while at least one of its
 * activities is started.
 */
public class ApplicationLifecycleManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Static, so isAppVisible needs no instance; e.g. A started (1), B started (2), A stopped (1)
     * still reports visible.
     */
    private static int visibleActivityCount = 0;

    public static boolean isAppVisible() {
        return visibleActivityCount > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        visibleActivityCount++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        visibleActivityCount--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
