package com.talrivia.ridecats.utilities;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrivia.ridecats.R;

/**
 * This class allow save, get data to shared preferences.
 */
public class Preferences {

    //Shared Prefs Key
    private static final String CURRENT_LATITUDE = "latlang";
    /**
     * The stored key strings, not the constant names, identify values on disk. CURRENT_LATITUDE is
     * stored under "latlang", so editing any of these strings leaves values saved under the old
     * string unreachable.
     */
    private static final String CURRENT_LONGITUDE = "longitude";
    private static final String LATITUDE_FROM_PIN = "pin_latitude";
    private static final String LONGITUDE_FROM_PIN = "pin_longitude";
    private static final String LOCATION_ACCESS = "location_access";
    private static final String SP_DB_IMPORTED_STATUS = "dbImported";
    private static final String JSON_ALL_STOPS_LIST = "allStopsList";
    private static final String FEEDBACK_ALL_ROUTES_DATA = "feedbackAllRoutes";
    /**
     * Each setter assigns a new editor here before using it, so a write never depends on an editor
     * left over from an earlier call.
     */
    static SharedPreferences.Editor editor;
    private static final String APP_OPEN_COUNT = "app_count";
    /**
     * These fallbacks are returned as strings, like stored values, by both the current-position
     * and the pin getters when nothing has been saved yet.
     */
    private static final String defaultLat = "35.2239809";
    private static final String defaultLng = "-80.8459132";
    private static final String STOP_ID_KEY = "stopId";
    private static final String ALARM = "alarm";
    private static final String STOP_ARRIVAL_ALARM_MANAGER = "stop_arrival_alarm_manager";
    private static final String CURRENT_LANGUAGE = "current_language";
    private static final String FEEDBACK_ENGLISH_JSON = "feedback_english";
    private static final String FEEDBACK_SPANISH_JSON = "feedback_spanish";
    private static final String FEEDBACK_JSON = "feedback";
    private static final String FEEDBACK_VERSION = "feedbackVersion";
    private static final String GTFS_VERSION = "gtfsVersion";

    /**
     * This method save the app open number time.
     * @param mContext - context activity;
     * @param count    - int
     */
    public static void setAppOpenCount(Context mContext, int count) {
        // Every accessor opens the same private file named by R.string.Config. Changing that
        // resource string points every getter at a new, empty file, so all of them return their
        // defaults.
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putInt(APP_OPEN_COUNT, count);
        // apply() updates the in-memory copy at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        editor.apply();
    }

    public static int getAppOpenCount(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // Returns 0 until the first save. If this key ever holds a non-int value, getInt throws
        // ClassCastException instead of returning the default.
        return prefs.getInt(APP_OPEN_COUNT, 0);

    }

    /***
     * This method save th latest Latitude
     * @param mContext - context activity
     * @param latLang  - latitude in String
     */
    public static void setCurrentLatitude(Context mContext, String latLang) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putString(CURRENT_LATITUDE, latLang);
        editor.apply();
    }

    /***
     * This method gets the latest Latitude
     * @param mContext - context activity
     * @return latitude or the default latitude if not exists
     */
    public static String getCurrentLatitude(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // Falls back to defaultLat when the key is absent. Saving null through the setter removes
        // the key, so this default comes back.
        return prefs.getString(CURRENT_LATITUDE, defaultLat);
    }

    /***
     * This method save th latest Longitude
     * @param mContext - context activity
     * @param latLang  - Longitude in String
     */
    public static void setCurrentLongitude(Context mContext, String latLang) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putString(CURRENT_LONGITUDE, latLang);
        editor.apply();
    }

    /***
     * This method gets the latest Longitude
     * @param mContext - context activity
     * @return longitude or the default longitude if not exists
     */
    public static String getCurrentLongitude(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // Falls back to defaultLng, the same fallback the pin getter uses.
        return prefs.getString(CURRENT_LONGITUDE, defaultLng);
    }

    /***
     * This method save th latest Longitude from the pin
     * @param mContext - context activity
     * @param latLang  - Longitude in String
     */
    public static void setLongitudeFromPin(Context mContext, String latLang) {
        // Pin coordinates use their own keys. Saving a pin value leaves the current latitude and
        // longitude unchanged, and the reverse holds too.
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putString(LONGITUDE_FROM_PIN, latLang);
        editor.apply();
    }

    /***
     * This method gets the latest Longitude from the pin
     * @param mContext - context activity
     * @return longitude or the default longitude if not exists
     */
    public static String getLongitudeFromPin(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // An unset pin longitude reads the same as an unset current longitude, so callers cannot
        // tell "no pin" from "pin at the default point" by value alone.
        return prefs.getString(LONGITUDE_FROM_PIN, defaultLng);
    }

    /***
     * This method save th latest latitude from the pin
     * @param mContext - context activity
     * @param latLang  - Latitude in String
     */
    public static void setLatitudeFromPin(Context mContext, String latLang) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putString(LATITUDE_FROM_PIN, latLang);
        editor.apply();
    }

    /***
     * This method gets the latest latitude from the pin
     * @param mContext - context activity
     * @return latitude or the default latitude if not exists
     */
    public static String getLatitudeFromPin(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // As with the pin longitude, an unset value reads as defaultLat.
        return prefs.getString(LATITUDE_FROM_PIN, defaultLat);
    }

    /***
     * This method save th location permission status
     * @param mContext - context activity
     * @param canGet  - boolean
     */
    public static void setCanGetLocation(Context mContext, boolean canGet) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putBoolean(LOCATION_ACCESS, canGet);
        editor.apply();
    }

    /***
     * This method gets the location permission
     * @param mContext - context activity
     * @return true/false (default true)
     */
    public static boolean getCanGetLocation(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // Defaults to true, so before setCanGetLocation is ever called this reports location
        // access as allowed.
        return prefs.getBoolean(LOCATION_ACCESS, true);
    }

    /***
     * This method save the db imported status
     * @param mContext - context activity
     * @param status  - boolean
     */
    public static void setDBimportedStatus(Context mContext, boolean status) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putBoolean(SP_DB_IMPORTED_STATUS, status);
        editor.apply();
    }

    /***
     * This method gets the DB import status
     * @param mContext - context activity
     * @return true/false (default false)
     */
    public static boolean getDBImportedStatus(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // Defaults to false, so a fresh install, or a Config file that was just renamed, reads as
        // not imported.
        return prefs.getBoolean(SP_DB_IMPORTED_STATUS, false);
    }

    /***
     * Save All Json Stops list
     * @param mContext - Context activity
     * @param list    - StopsTable list in json
     */
    public static void setJsonAllStopsList(Context mContext, String list) {
        // The whole stops list is one string value. Passing null removes the key, and the getter
        // then returns null again.
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putString(JSON_ALL_STOPS_LIST, list);
        editor.apply();
    }

    /***
     * This method gets all stops list in json
     * @param mContext - context activity
     * @return json or null
     */
    public static String getJsonAllStopsList(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // Returns null when nothing is stored, so callers must check before parsing.
        return prefs.getString(JSON_ALL_STOPS_LIST, null);
    }

    /***
     * Save All Json Routes list for feedback
     * @param mContext - Context activity
     * @param list    - Routes list in json
     */
    public static void setJsonAllRoutesListForFeedback(Context mContext, String list) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putString(FEEDBACK_ALL_ROUTES_DATA, list);
        editor.apply();
    }

    /***
     * This method gets all Routes list in json for feedback
     * @param mContext - context activity
     * @return json or null
     */
    public static String getJsonAllRoutesListForFeedback(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // Returns null when absent, just like the stops list.
        return prefs.getString(FEEDBACK_ALL_ROUTES_DATA, null);
    }

    /***
     * This method saves the registered email address
     * @param mContext context in which param has to be stored
     * @param email    registered email address
     */
    public static void setRegisteredEmail(Context mContext, String email) {
        // This key is an inline literal with no constant. It must match the getter's "Registered
        // email" exactly, including the space and the case.
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putString("Registered email", email);
        editor.apply();
    }

    /***
     * This method gets the registered email address
     * @param mContext context to be queried to fetch the param
     * @return Returns the email address if email address exists in Preference
     * and null is returned in case email was not found
     */
    public static String getRegisteredEmail(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        return prefs.getString("Registered email", null);
    }

    /***
     * This method saves the tracking key
     * @param mContext    context in which param has to be stored
     * @param trackingKey tracking key
     */
    public static void setTrackingKey(Context mContext, String trackingKey) {
        // The inline key must match "Tracking key" in getTrackingKey exactly.
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putString("Tracking key", trackingKey);
        editor.apply();
    }

    /***
     * This method returns the tracking key stored in preferences
     * @param mContext context to be queried to fetch the param
     * @return Returns tracking key if available, returns null otherwise
     */
    public static String getTrackingKey(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        return prefs.getString("Tracking key", null);
    }

    /***
     * This method saves the device id
     * @param mContext context in which param has to be stored
     * @param deviceId device id
     */
    public static void setDeviceId(Context mContext, String deviceId) {
        // The inline key must match "Device Id" in getDeviceId exactly, including the case.
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putString("Device Id", deviceId);
        editor.apply();
    }

    /***
     * This method returns the device id stored in preferences
     * @param mContext context to be queried to fetch the param
     * @return Returns device Id if available, returns null otherwise
     */
    public static String getDeviceId(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        return prefs.getString("Device Id", null);
    }

    /***
     * This method sets if the user is opted in or opted out
     * @param mContext      context in which opt in detail must be stored
     * @param isUserOptedIn True if user opted in, false otherwise
     */
    public static void setOptInDetail(Context mContext, boolean isUserOptedIn) {
        // The inline key must match "OptIn status" in getOptInDetail.
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putBoolean("OptIn status", isUserOptedIn);
        editor.apply();
    }

    /***
     * This method returns the Opt in status value from Preferences
     * @param mContext context to be queried to fetch the param
     * @return Returns optin status as true if user opted in, returns false otherwise
     */
    public static boolean getOptInDetail(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // Defaults to false, so a user who never chose reads as opted out.
        return prefs.getBoolean("OptIn status", false);
    }

    public static void setStopIdKey(Context mContext, String stopIdKey) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putString(STOP_ID_KEY, stopIdKey);
        editor.apply();
    }

    public static String getStopIdKey(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // Returns null until a stop id has been saved.
        return prefs.getString(STOP_ID_KEY, null);
    }

    /**
     * The caller's key shares one namespace with every fixed key in this file. A key equal to a
     * string key overwrites that value. A key equal to a boolean key such as "alarm" makes a later
     * getString on it throw ClassCastException.
     */
    public static void setAlarmDataForStopArrival(Context mContext, String key, String alarmDataInString) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putString(key, alarmDataInString);
        editor.apply();
    }

    /**
     * The key comes before the context here, the reverse of the setter. The two parameter types
     * differ, so a call with the arguments swapped does not compile.
     */
    public static String getAlarmDataForStopArrival(String key, Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        return prefs.getString(key, null);
    }

    /**
     * This method save current language.
     * @param mContext  - context activity;
     * @param languageType - language code
     */
    public static void setCurrentLanguage(Context mContext, String languageType) {
        // Stores whatever code it is given. Passing null removes the key, and the getter then
        // falls back to "en".
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putString(CURRENT_LANGUAGE, languageType);
        editor.apply();
    }

    /**
     * This method saves the feedback data in preferences.
     *
     * @param mContext     - context activity;
     * @param feedbackJson - feedback data.
     */
    public static void setFeedbackJson(Context mContext, String feedbackJson) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putString(FEEDBACK_JSON, feedbackJson);
        editor.apply();
    }

    /**
     * This method get current language.
     * @param mContext - context activity;
     * @return Language (default en)
     */
    public static String getCurrentLanguage(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // Returns "en" until a language has been saved.
        return prefs.getString(CURRENT_LANGUAGE, "en");
    }

    public static String getFeedbackJson(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // Returns null until feedback has been saved.
        return prefs.getString(FEEDBACK_JSON, null);
    }

    /**
     * This method save the on/off alarm status
     * @param mContext - context activity
     * @param status   - boolean
     */
    public static void setAlarmStatus(Context mContext, boolean status) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putBoolean(ALARM, status);
        editor.apply();
    }

    /**
     * This method get the on/off alarm status
     * @param mContext - context activity
     * @return true/false (default false)
     */
    public static boolean getAlarmStatus(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // Defaults to false, so the alarm reads as off until set.
        return prefs.getBoolean(ALARM, false);
    }

    /**
     * This method saves the feedback database version.
     *
     * @param mContext    - context activity;
     * @param feedbackVer - feedback version.
     */
    public static void setFeedbackVersion(Context mContext, String feedbackVer) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putString(FEEDBACK_VERSION, feedbackVer);
        editor.apply();
    }

    /**
     * This method retrieves the feedback database version.
     *
     * @param mContext - context activity;
     */
    public static String getFeedbackVersion(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // Returns null when no feedback version has been stored, so callers must treat null as "no
        // version yet".
        return prefs.getString(FEEDBACK_VERSION, null);
    }

    /**
     * This method saves the gtfs database version.
     *
     * @param mContext    - context activity;
     * @param gtfsVer - gtfs version.
     */
    public static void setGtfsVersion(Context mContext, String gtfsVer) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putString(GTFS_VERSION, gtfsVer);
        editor.apply();
    }

    /**
     * This method retrieves the gtfs database version.
     *
     * @param mContext - context activity;
     */
    public static String getGTFSVersion(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // Returns null when no gtfs version has been stored.
        return prefs.getString(GTFS_VERSION, null);
    }

    /**
     * This method saves the language level feedback in preferences.
     *
     * @param mContext     - context activity;
     * @param languageName - key for storing feedback data.
     * @param feedbackJson - feedback data.
     */
    public static void setLanguageLevelFeedback(Context mContext, String languageName, String feedbackJson) {
        // languageName is the preference key itself. It follows the same shared-namespace rules as
        // the stop-arrival alarm keys.
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        editor = prefs.edit();
        //Save Shared Prefs value
        editor.putString(languageName, feedbackJson);
        editor.apply();
    }

    /**
     * This method retrieves the feedback document corresponding to the key specified.
     *
     * @param mContext     - context activity;
     * @param languageName - key for storing feedback data.
     * @return feedback document corresponding to the key specified.
     */
    public static String getLanguageLevelFeedback(Context mContext, String languageName) {
        SharedPreferences prefs = mContext.getSharedPreferences
                (mContext.getResources().getString(R.string.Config), Context.MODE_PRIVATE);
        // Returns null when nothing is stored under that key. It also throws ClassCastException if
        // the key holds a non-string value.
        return prefs.getString(languageName, null);
    }
}
