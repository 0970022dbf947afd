/*
 * Name and version of a second database, RideCATS.db, kept apart from the user database in
 * DBConstants, plus route types and static-data action codes whose values equal the ones of the
 * same names in DBConstants.
 */
package com.talrivia.ridecats.common.sqlite;

/**
 * SQLiteConstants
 */
public class SQLiteConstants {
    public static final String DATABASE_NAME = "RideCATS.db";
    public static final int DATABASE_VERSION = 1;
    public static final int RAIL_ROUTE_TYPE = 2;
    public static final int BUS_ROUTE_TYPE = 3;

    public static final int GET_RAIL_STATIC_DATA = 10;
    public static final int GET_BUS_STATIC_DATA = 20;
    public static final int GET_TRAMP_RAIL_STATIC_DATA = 30;

    public static final int GET_ROUTE_PREVIEW_BUS_STATIC_DATA = 23;
    /**
     * Holds the same value, 13, as DBConstants.GET_ROUTE_PREVIEW_STATIC_DATA, which has no RAIL in
     * its name.
     */
    public static final int GET_ROUTE_PREVIEW_RAIL_STATIC_DATA = 13;
    public static final int GET_ROUTE_PREVIEW_TRAMP_RAIL_STATIC_DATA = 33;

    public static final int GET_ROUTE_LEVEL_BUS_STATIC_DATA = 22;
    public static final int GET_ROUTE_LEVEL_RAIL_STATIC_DATA = 12;
    public static final int GET_ROUTE_LEVEL_TRAMP_RAIL_STATIC_DATA = 32;

    public static final int GET_STOP_LEVEL_RAIL_STATIC_DATA = 11;
    public static final int GET_STOP_LEVEL_TRAMP_RAIL_STATIC_DATA = 31;
    public static final int GET_STOP_LEVEL_BUS_STATIC_DATA = 21;

}
