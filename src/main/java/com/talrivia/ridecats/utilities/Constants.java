/*
 * Holds the app's shared constants in one place: service endpoint URLs, numeric codes that
 * identify requests, screens, alarms and route types, and string keys for broadcasts, preferences,
 * intent extras and map values. It has no logic, so callers read the fields directly and a value
 * changed here changes every place that uses it. The URL and label fields are static but not
 * final, so Java does not inline them into callers and any code can reassign them at run time. The
 * final fields are compile-time constants that callers copy in when they are compiled, so changing
 * one needs its users rebuilt.
 */
package com.talrivia.ridecats.utilities;

public class Constants {

    // URL constants
    public static String CLOSEST_STOPS_API = "http://transit-api.example/BusLocationServices/BusLocationWS.svc/GetClosestStopsJSON/YOUR_API_KEY";
    public static String GET_NEXT_N_ARRIVELS_API = "http://transit-api.example/BusLocationServices/BusLocationWS.svc/GetNextNArrivalsJSON/YOUR_API_KEY";
    public static String GET_PARKING_GROUP_API = "http://transit-api.example/RailParkingCountServices/CATSRailParkingCountWS.svc/GetAvailableParkingGroups/YOUR_API_KEY";
    public static String GET_PARKING_COUNTS_API = "http://transit-api.example/RailParkingCountServices/CATSRailParkingCountWS.svc/GetCurrentParkingCounts/YOUR_API_KEY";
    public static String GET_BUSES_ON_ROUTE_API = "http://transit-api.example/BusLocationServices/BusLocationWS.svc/GetBussesOnRouteJSON/YOUR_API_KEY";
    public static String GET_NEXT_STOP_BY_BUS_NUM_API = "http://transit-api.example/BusLocationServices/BusLocationWS.svc/GetNextStopsForBusByBusNumXJSON/YOUR_API_KEY";
    public static String REGISTRATION_API = "http://transit-api.example/BusLocationServices/BusLocationWS.svc/SaveEmailPrefJSON/YOUR_API_KEY";
    public static String ALERTS_API = "http://city-portal.example/_layouts/15/feed.aspx?xsl=1&web=/alerts/ridersalerts&page=75d4f137-4845-40ed-9f1d-3101d1d6daba&wp=a6ec3551-0ee0-44a5-8fc9-f88ef3be4211&pageurl=/alerts/ridersalerts/Pages/alerts.aspx";
    public static String PRIVACY_POLICY_URL = "http://city-portal.example/Pages/LegalInformation.aspx";
    public static String GET_VERSIONINFO_API = "http://transit-api.example/BusLocationServices/BusLocationWS.svc/GetVersionInfoJSON/YOUR_API_KEY";
    public static String SUBMIT_FEEDBACK_API = "http://feedback.example";
    /**
     * Region zone ID in the IANA form that java.util.TimeZone and java.time.ZoneId both accept.
     */
    public static String CHARLOTTE_TIMEZONE = "America/New_York";
    /**
     * Fixed offset written as sign, hours and minutes; unlike the zone ID above, it stays -0500
     * all year and does not follow daylight saving.
     */
    public static String CHARLOTTE_TIMEZONE_FROM_GMT = "-0500";
    public static String DOWNLOAD_DB_FROM_ABBY_URL = "http://data-sync.example/gtfs/version";

    /**
     * Each key here uses its own name as its value, so sender and receiver must share the exact
     * string; editing the text on one side only breaks the match.
     */
    public static final String LOCAL_ALERT_NOTIFICATION_MSG = "LOCAL_ALERT_NOTIFICATION_MSG";

    public static final String STOP_ARRIVAL_RECEIVER_IDENTIFIER = "STOP_ARRIVAL_RECEIVER_IDENTIFIER";
    public static final String GREYOUT_RECEIVER_IDENTIFIER = "GREYOUT_RECEIVER_IDENTIFIER";

    // GET_PARKING_COUNTS
    public static final int LOTTYPE_ALL = 0;
    /**
     * Three distinct values, 0, 1 and 2, so a switch over the lot type can tell each case apart.
     */
    public static final int LOTTYPE_HAS_PARKING_PARAM_VALUE = 1;
    public static final int LOTTYPE_HAS_NO_PARKING_PARAM_VALUE = 2;

    // API ID'S
    public static final int ALERTS = 22;

    // API INTENT ACTIONS
    public static final int CLOSEST_STOPS = 1;
    /**
     * Every code in this action block differs from the others, from 1 up to 101, so one int passed
     * with a request names exactly one call.
     */
    public static final int GET_NEXT_N_ARRIVALS = 2;
    public static final int GET_BUSES_ON_ROUTE = 12;
    public static final int GET_NEXT_STOP_BY_BUS_NUM = 13;
    public static final int REGISTERATION = 14;
    public static final int UNREGISTER = 15;
    public static final int GET_VERSION_INFO = 16;
    public static final int GET_FEEDBACK_INFO = 17;
    public static final int SUBMIT_FEEDBACK_INFO = 18;
    public static final int GET_PARKING_GROUP = 7;
    public static final int GET_PARKING_COUNTS = 8;
    public static final int RC_LOCATION_PERM = 101;

    // next 3 elements for Route_level_info
    public static final int ROUTE_LEVEL_NEXT_ARRIVALS_COUNT = 3;
    public static final int ROUTE_LEVEL_OUTBOUND_ARRIVALS = 5;
    public static final int ROUTE_LEVEL_INBOUND_ARRIVALS = 6;

    // next 4 elements for stop level info
    public static final int STOP_LEVEL_OUTBOUND_ARRIVALS = 3;
    public static final int STOP_LEVEL_INBOUND_ARRIVALS = 4;
    public static final int STOP_LEVEL_NEXT_ARRIVALS_COUNT = 1;
    public static final int STOP_LEVEL_NEXT_ARRIVALS = 21;

    // GET_TRIP_LEVEL_DETAILS
    public static final int GET_TRIP_LEVEL_ARRIVALS = 9;
    public static final int GET_SHAPES = 9;


    public static final int GET_FAVOURITES_NEXT_ARRIVALS = 11;
    /**
     * Held as a String, not an int, so compare it with equals(); == tests reference identity and
     * can miss an equal route ID built at run time.
     */
    public static final String AIRPORT_ROUT_ID = "5";

    // identifier for overlay
    public static final int INFO_WINDOW = 1;
    public static final int OVERLAY_WINDOW = 2;

    // registration preference keys
    public static final String REGISTER_EMAIL_PREFERENCE_KEY = "Registered email";
    /**
     * Preference keys match by exact text, spaces and case included; changing one leaves any value
     * saved under the old text unreachable through the new key.
     */
    public static final String DEVICE_ID_PREFERENCE_KEY = "Device Id";
    public static final String OPT_IN_STATUS_PREFERENCE_KEY = "OptIn status";

    // DIRECTIONAL ID
    public static final String DIRECTION = "DIRECTION";

    // ROUTE-TYPE
    public static final int RAIL_ROUTE_TYPE = 2;
    public static final int BUS_ROUTE_TYPE = 3;

    // preference key
    public static final String TRACKING_PREFERENCE_KEY = "Tracking key";

    // live tracking status and min and max time
    public static final int LIVE_TRACKER_ARRIVING_MAX_VALUE = 60000;
    /**
     * The departing bound is negative while the arriving bound is positive, so the two limits sit
     * on opposite sides of zero.
     */
    public static final int LIVE_TRACKER_DEPARTING_MAX_VALUE = -30000;

    // ALARM FILTER
    public static final String ALARM_INTENT_FILTER = "API_INTERVEL_CHECK";
    public static final String ALARM_AUTO_SWIPE_INTERVAL = "AUTOSWIPE_INTERVEL_CHECK";
    public static final int STOP_LEVEL = 51;
    public static final int MAP_ALARM_IDENTIFIER = 51;
    public static final int LIVE_TRACKER_IDENTIFIER = 52;
    public static final int PREVIEW_LEVEL = 53;
    public static final int FAVOURITE_LEVEL = 54;
    public static final int ROUTE_LEVEL = 52;

    // FAVOURITE LEVEL KEYS
    public static final String FAV_LEVEL_ROUTE_KEY = "favRouteId";
    public static final String FAV_LEVEL_STOP_KEY = "stopIdForFav";
    public static final String FAV_LEVEL_DIRECTION_KEY = "directionForFav";
    public static final String AUTO_SWIPE_REMINDER_KEY = "autos_swipe_reminderkey";
    public static final String DATA_REMINDER_TYPE_KEY = "data_reminder_key";

    // TRIP LEVEL KEYS
    public static final String TRIP_LEVEL_ROUTE_KEY = "routeIDForTrip";
    public static final String TRIP_LEVEL_DIRECTION_KEY = "directionForTrip";

    // LIVE DATA DB
    public static final String LIVE_DATA_KEY = "live_data_key";

    // Map keys
    public static final String LATITUDE_KEY = "latitude";
    public static final String LONGITUDE_KEY = "longitude";

    public static final String CANCEL_ALARM = "CANCEL_ALARM";

    /**
     * The int literal 1000 widens to 1000.0f, so comparisons against float distances need no cast.
     */
    public static final float DISTANCE_IN_FEET_MAX = 1000;

    // Tracking Update Identifier Seperator
    public static final String LOCAL_ALERT = "LOCAL_ALERT";
    public static final String LIVE_DATA_FROM_DB = "LIVE_DATA_FROM_DB";
    public static final String MAP_MOVE_ALARM = "MAP_MOVE_ALARM";
    public static final int LIVE_TRACKING_UPDATE_ALARM = 61;
    public static final int LIVE_TRACKING_UPDATE_FROM_DB_ALARM = 62;
    public static final String LIVE_DATA_POSITION = "live_data_position";

    // Feedback Issue Codes
    public static final String C_ID = "8";
    /**
     * The issue codes are Strings rather than ints, so compare them with equals() and not as
     * numbers.
     */
    public static final String CMN_ID = "1481";
    public static final String FEEDBACK_ETID = "2545";
    public static final String FEEDBACK_SHORTNAME = "FEDB";
    public static final String GTFS_SHORTNAME = "GTFS";

    // Feedback Type
    public static final String FEEDBACK_TYPE_REQUEST = "Request";
    public static final String FEEDBACK_TYPE_COMPLAINT = "Complaint";
    /**
     * The value is spelled Compliment even though the field name reads COMPLEMENT; code comparing
     * against received text must use the value, not the name.
     */
    public static final String FEEDBACK_TYPE_COMPLEMENT = "Compliment";

    //DB version for DB download check
    public static final String UPDATED_GTFS_VERSION = "201602091251GTFS";

    public static final String UPDATED_FEDB_VERSION = "201606130916GTFS";

    // SPANISH TEXTS
    public static final String INBOUND_SPANISH = "Entrantes";
    public static final String OUTBOUND_SPANISH = "de ida";

    /**
     * A marker string, not the empty string: "EMPTY".isEmpty() is false, so checks for this marker
     * must use equals(EMPTY).
     */
    public static final String EMPTY = "EMPTY";

    // STATIC TEXTS
    public static String GOLD_LINE = "Gold Line";
    public static String LYNX_BLUE_LINE = "LYNX Blue Line";
    public static String EXPRESS_ROUTES = "Express Routes";
    public static String LOCALl_ROUTES = "Local Routes";

    // temp key
    public static final String LANG_ENGLISH = "ENGLISH";
    /**
     * These language names are flags distinct from the two-letter locale codes below; one pair
     * cannot stand in for the other.
     */
    public static final String LANG_SPANISH = "SPANISH";

    // locale
    public static final String ENGLISH = "en";
    /**
     * Two-letter ISO 639-1 language codes, the form java.util.Locale accepts as its language
     * argument.
     */
    public static final String SPANISH = "es";

}
