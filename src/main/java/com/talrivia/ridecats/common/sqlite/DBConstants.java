/*
 * Shared constants for the app's local data: the user database name and version, the integer
 * action codes that AsynchronousDBSender switches on and hands back through DBListener, and table
 * and column name strings. The action codes all differ from one another; any two used as case
 * labels in one switch must stay different or it will not compile, and a listener tells results
 * apart only by this code.
 */
package com.talrivia.ridecats.common.sqlite;

/**
 * DBConstants
 */
public class DBConstants {
    // database name
    public static final String USER_DB_NAME = "user_db";
    // database version
    public static final int USER_DB_VERSION = 2;

    // 1-start
    public static final int GET_LATEST_VERSIONIFO = 40;
    /**
     * Unlike the other codes here, this insert returns nothing to its listener, because
     * AsynchronousDBSender discards the DataManager result for it.
     */
    public static final int USERS_INSERT_AUDIT_TABLE_DATA = 41;
    public static final int GET_FAV_ARRIVAL = 17;
    // 2-routes
    public static final int GET_ALL_ROUTES_FOR_FEEDBACK = 43;
    public static final int GET_INVALID_ROUTES_OF_THE_DAY = 39;
    public static final int GET_ALL_STOPSLIST_FOR_ALL_LOCATIONS_DATA = 37;
    /**
     * The static-data codes follow a pattern matching their names: the tens digit is 1 for rail, 2
     * for bus and 3 for tramp rail, and the units digit is 0 for whole data, 1 for stop level, 2
     * for route level and 3 for route preview; SQLiteConstants repeats the same values.
     */
    public static final int GET_ROUTE_LEVEL_BUS_STATIC_DATA = 22;
    public static final int GET_ROUTE_LEVEL_RAIL_STATIC_DATA = 12;
    public static final int GET_ROUTE_LEVEL_TRAMP_RAIL_STATIC_DATA = 32;
    // 3- my favorites
    public static final int USERS_GET_ROUTELEVEL_FAVOURITES_DATA = 38;
    public static final int USERS_INSERT_FAVOURITES_DATA = 36;
    public static final int USERS_DELETE_FAVOURITES_DATA = 35;
    public static final int USERS_GET_FAVOURITES_DATA = 34;

    // 4- live tracking
    public static final int GET_LIVE_TRACKING_STOPS = 14;
    public static final int GET_LIVE_TRACKING_DATA_FOR_RAIL = 15;
    public static final int GET_LIVE_TRACKING_DATA_FOR_BUS = 16;

    //send feedback
    public static final int SAVE_FEEDBACK_LOCALLY = 45;
    public static final int GET_ALL_LOCALLY_STORED_FEEDBACK = 44;
    /**
     * SAVE_FEEDBACK_LOCALLY hands a FeedbackSubmissionRequest to DataManager, whereas this code
     * hands it a FeedbackResponse, so the payload type differs between the two feedback inserts.
     */
    public static final int USERS_INSERT_FEEDBACK_TABLE = 42;


    // other required
    public static final int GET_ROUTE_PREVIEW_STATIC_DATA = 13;
    /**
     * Only GET_ROUTE_PREVIEW_STATIC_DATA (13) has a case in AsynchronousDBSender; these bus and
     * tramp rail preview codes, like the other bus and tramp rail level codes, deliver null there.
     */
    public static final int GET_ROUTE_PREVIEW_BUS_STATIC_DATA = 23;
    public static final int GET_ROUTE_PREVIEW_TRAMP_RAIL_STATIC_DATA = 33;
    public static final int GET_STOP_LEVEL_RAIL_STATIC_DATA = 11;
    public static final int GET_STOP_LEVEL_TRAMP_RAIL_STATIC_DATA = 31;
    public static final int GET_STOP_LEVEL_BUS_STATIC_DATA = 21;


    public static final int GET_TRAMP_RAIL_STATIC_DATA = 30;
    public static final int GET_RAIL_STATIC_DATA = 10;
    public static final int GET_BUS_STATIC_DATA = 20;

    //tables
    public static final String USER_AUDIT_TABLE = "user_audit_table";
    public static final String USER_FEEDBACK_CRITERIA_TABLE = "feedback_criteria";
    public static final String USER_FEEDBACK_TABLE = "feedback";
    public static final String USER_FAVOURITES_TABLE = "user_favourites";

    // BASIC ATTRIBUTES
    public static final String ARRIVAL_TIME_KEY = "arrival_time";
    public static final String IDENTIFIER_KEY = "identifier";
    public static final String DATE_IN_MS_KEY = "date";
    public static final String VERSION_KEY = "version";
    public static final String LANGUAGE_KEY = "language";
    public static final String TYPE_KEY = "type";
    public static final String CODE_KEY = "code";
    public static final String DESC_KEY = "desc";
    public static final String AGENCY_NAME = "agencyName";
    public static final String FILENAME_KEY = "filename";
    public static final String TABLE_ROW_ID_KEY = "row_id";
    public static final String NUMBER_OF_LANGUAGES = "noOfLanguages";
    /**
     * The same numbers are repeated in SQLiteConstants, so change them together. In GTFS
     * route_type, 2 is rail and 3 is bus.
     */
    public static final int RAIL_ROUTE_TYPE = 2;
    public static final int BUS_ROUTE_TYPE = 3;
    /**
     * The direction of a trip is read from the GTFS trip_headsign field, which is why this key's
     * value differs from its constant name.
     */
    public static final String DIRECTION_KEY = "trip_headsign";

    // ADMIN TABLE
    public static final String ROUTES_TABLE_KEY = "routes";
    public static final String STOPS_TABLE_KEY = "stops";
    public static final String STOP_TIMES_TABLE_KEY = "stop_times";
    public static final String TRIPS_TABLE_KEY = "trips";

    /**
     * These column names are the GTFS field names of the routes, stops, trips and shapes files, so
     * they stay lower snake case, unlike the camel case keys further down.
     */
    public static final String ROUTE_ID_KEY = "route_id";
    public static final String ROUTE_DESC_KEY = "route_desc";
    public static final String ROUTE_NAME_KEY = "route_long_name";
    public static final String ROUTE_SHORT_NAME_KEY = "route_short_name";
    public static final String ROUTE_TYPE_KEY = "route_type";

    public static final String STOP_LATITUDE_KEY = "stop_lat";
    public static final String STOP_LONGITUDE_KEY = "stop_lon";
    public static final String STOPID_KEY = "stop_id";
    public static final String STOP_NAME_KEY = "stop_name";

    /**
     * A second set of coordinate names, distinct strings from stop_lat and stop_lon, so each set
     * only matches columns or keys written with that same set.
     */
    public static final String STOPS_TABLE_LAT_KEY = "latitude";
    public static final String STOPS_TABLE_LONG_KEY = "longitude";
    public static final String STOPS_TABLE_RADIUS_KEY = "radius";
    public static final String STOPS_TABLE_ROUTE_TYPE_KEY = "routeType";
    public static final String STOPS_TABLE_ARRIVAL_COUNT_KEY = "arrivalCount";

    public static final String TRIP_ID_KEY = "trip_id";
    public static final String STOP_SEQUENCE_KEY = "stop_sequence";
    public static final String SHAPES_ID_KEY = "shape_id";
    public static final String SHAPES_LAT_KEY = "shape_pt_lat";
    public static final String SHAPES_LON_KEY = "shape_pt_lon";

    public static final String FEEDBACK_TYPE ="feedbackType";
    public static final String FEEDBACK_SELECTED_ROUTE  ="selectedRoute";
    public static final String FEEDBACK_SUBJECT ="subject";
    public static final String FEEDBACK_COMMENTS ="comments";
    public static final String FEEDBACK_REQUEST_TYPE ="requestType";
}
