/*
 * Answers the app's schedule questions from a prebuilt transit-schedule SQLite file. These include
 * nearest stops, the routes and upcoming arrivals at a stop, a route's stops and shape points, a
 * trip's stops for live tracking, favourite arrivals, routes without service today, and the route
 * list for feedback. Most query methods open the shared database handle on first use, build raw
 * SQL (mostly with ? arguments for caller values), walk the cursor and fold rows into maps keyed
 * by stop, route or direction, so repeated rows merge into one response. Service days are filtered
 * by the calendar date range plus a weekday column from getDayOfWeek, and "now" comes either from
 * SQLite's localtime or from a clock formatted in CHARLOTTE_TIMEZONE. createDataBase copies the
 * file into place, and close releases the shared handle so a later query reopens it.
 */
package com.talrivia.ridecats.common.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;
import android.util.Log;

import com.talrivia.ridecats.common.LiveTrackerState;
import com.talrivia.ridecats.responsemodel.ClosestStopsResponse;
import com.talrivia.ridecats.responsemodel.FeedbackRouteResponse;
import com.talrivia.ridecats.responsemodel.GetNextNArrivalsResponse;
import com.talrivia.ridecats.responsemodel.GetNextStopByBusNumResponse;
import com.talrivia.ridecats.responsemodel.RouteShapesResponse;
import com.talrivia.ridecats.responsemodel.RouteStopShapeResponse;
import com.talrivia.ridecats.responsemodel.RouteStopsResponse;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.ExternalStorage;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.StorageContants;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.webservice.AsynchronousSender;
import com.talrivia.ridecats.widgets.ExpandableListview.RoutesItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Reads schedule data (stops, stop_times, trips, routes, calendar, shapes) from a prebuilt SQLite
 * file. Most queries use the public database handle, which openDataBase opens lazily from
 * StorageContants.getPathToSaveDb().
 */
public class ExistingDBHelper extends SQLiteOpenHelper {
	/**
	 * Shared handle opened by openDataBase from the external save path; null until first use and
	 * again after close, which is why most query methods check it before running.
	 */
	public SQLiteDatabase database;
	private static final String TABLE_CALENDAR_NAME = "calendar";
	/**
	 * Calendar and stops columns are addressed by generic names; in both tables field1 is the
	 * column whose values the two retreive methods return.
	 */
	private static final String TABLE_CALENDAR_SERVICEID = "field1";
	private static final String TABLE_CALENDAR_MONDAY = "field2";

	private static final String TABLE_STOPS_NAME = "stops";
	private static final String TABLE_STOPS_STOPID = "field1";
	private static final String TABLE_STOPS_STOPNAME = "field2";

	/**
	 * Single process-wide instance handed out by getInstance.
	 */
	private static ExistingDBHelper sInstance;
	public final Context mContext;

	/**
	 * Builds the one instance lazily under the class lock and keeps the application context, so no
	 * activity passed in is retained by the singleton.
	 */
	public static synchronized ExistingDBHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ExistingDBHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 */
	public ExistingDBHelper(Context context) {

		// The helper's own name and version apply to getReadableDatabase, used by createDataBase
		// and fetchAllRoutesForFeedback; the other query methods go through openDataBase instead.
		super(context, "RideCATS.db", null,
				SQLiteConstants.DATABASE_VERSION);
		mContext = context;

	}

	/**
	 * Empty because the tables come from the copied file, so nothing is created here.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	/**
	 * Version changes trigger no migration here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Returns the point reached by travelling range metres from point on a bearing in degrees, on
	 * a sphere of radius 6371000 m, with x as latitude and y as longitude in degrees. Example:
	 * from (0, 0) with range 111195 and bearing 0 the angular distance is 0.017453 rad, so the
	 * result is about (1.0, 0.0).
	 */
	public static PointF calculateDerivedPosition(PointF point, double range,
			double bearing) {
		double EarthRadius = 6371000; // m
		double latA = Math.toRadians(point.x);
		double lonA = Math.toRadians(point.y);
		double angularDistance = range / EarthRadius;
		double trueCourse = Math.toRadians(bearing);

		double lat = Math.asin(Math.sin(latA) * Math.cos(angularDistance)
				+ Math.cos(latA) * Math.sin(angularDistance)
				* Math.cos(trueCourse));

		// Longitude change from the spherical destination formula; it reads the new latitude, so
		// lat must be computed first.
		double dlon = Math.atan2(
				Math.sin(trueCourse) * Math.sin(angularDistance)
						* Math.cos(latA),
				Math.cos(angularDistance) - Math.sin(latA) * Math.sin(lat));

		// Shifts by pi, wraps modulo 2pi and shifts back to bring the longitude into range.
		// Example: lonA + dlon = 3.2 rad gives (6.3416 % 6.2832) - 3.1416 = -3.0832.
		double lon = ((lonA + dlon + Math.PI) % (Math.PI * 2)) - Math.PI;

		lat = Math.toDegrees(lat);
		lon = Math.toDegrees(lon);

		// Narrowing to float keeps about seven significant digits of each coordinate.
		PointF newPoint = new PointF((float) lat, (float) lon);

		return newPoint;

	}

	/**
	 * Returns field1 of every calendar row, ordered by that column; index 1 is field1 because the
	 * projection lists field2 first. It uses the database field as it stands, so openDataBase must
	 * already have run.
	 */
	public ArrayList<String> retreiveCalendarInfo() {

		ArrayList<String> serviceIds = new ArrayList<String>();

		Cursor calendarCursor = database.query(TABLE_CALENDAR_NAME, new String[] {
				TABLE_CALENDAR_MONDAY, TABLE_CALENDAR_SERVICEID }, null, null,
				null, null, TABLE_CALENDAR_SERVICEID);

		for (calendarCursor.moveToFirst(); !calendarCursor.isAfterLast(); calendarCursor
				.moveToNext()) {
			String serviceId = calendarCursor.getString(1);
			serviceIds.add(serviceId);
		}
		calendarCursor.close();

		return serviceIds;
	}

	/**
	 * Same pattern for stops: every field1 value, ordered by field1, read from projection index 1.
	 */
	public ArrayList<String> retreiveStopInfo() {

		ArrayList<String> stopIds = new ArrayList<String>();

		Cursor stopCursor = database.query(TABLE_STOPS_NAME, new String[] {
				TABLE_STOPS_STOPNAME, TABLE_STOPS_STOPID }, null, null, null,
				null, TABLE_STOPS_STOPID);

		for (stopCursor.moveToFirst(); !stopCursor.isAfterLast(); stopCursor
				.moveToNext()) {
			String stopId = stopCursor.getString(1);
			stopIds.add(stopId);
		}
		stopCursor.close();

		return stopIds;
	}

	/**
	 * Copies one joined row into a new response; stop_lat and stop_lon are parsed from text, so a
	 * non-numeric value throws NumberFormatException.
	 */
	private ClosestStopsResponse getClosetStopsFromCursor(Cursor cursor,
			int routeType) {
		ClosestStopsResponse closestStops = new ClosestStopsResponse();
		closestStops.setDirection(cursor.getString(cursor
				.getColumnIndex("trip_headsign")));
		closestStops.setRoutes(cursor.getString(cursor
				.getColumnIndex("route_id")));
		closestStops.setStopId(cursor.getString(cursor
				.getColumnIndex("stop_id")));
		closestStops.setStopLatitude(Double.parseDouble(cursor.getString(cursor
				.getColumnIndex("stop_lat"))));
		closestStops.setStopLongitude(Double.parseDouble(cursor.getString(cursor
				.getColumnIndex("stop_lon"))));

		closestStops.setStopName(cursor.getString(cursor
				.getColumnIndex("stop_name")));
		closestStops.setRouteType(routeType);
		return closestStops;
	}

	/**
	 * Folds one row into the map keyed by stop id. The first row for a stop stores its response;
	 * each row sets the inbound flag when the headsign equals "inbound" in any case, and the
	 * outbound flag otherwise, so a stop served both ways ends with both set. Rows with an empty
	 * stop id are skipped.
	 */
	private void getClosestStops(Cursor cursor,
			LinkedHashMap<String, ClosestStopsResponse> closestStops,
			int routeType) {
		if (null == closestStops) {
			closestStops = new LinkedHashMap<String, ClosestStopsResponse>();
		}
		ClosestStopsResponse cRes = getClosetStopsFromCursor(cursor, routeType);
		String stopId = cursor.getString(cursor.getColumnIndex("stop_id"));

		if (null != stopId && !stopId.isEmpty()) {
			if (!closestStops.containsKey(stopId)) {
				closestStops.put(stopId, cRes);
				if ("inbound".equalsIgnoreCase(cRes.getDirection()
						.toLowerCase())) {
					closestStops.get(cRes.getStopId()).setInbound(true);
				} else {
					closestStops.get(cRes.getStopId()).setOutbound(true);
				}
			} else {
				ClosestStopsResponse stops = closestStops.get(stopId);
				if ("inbound".equalsIgnoreCase(cRes.getDirection()
						.toLowerCase())) {
					stops.setInbound(true);
				} else {
					stops.setOutbound(true);
				}
				String routeId = cursor.getString(cursor
						.getColumnIndex("route_id"));
				// Only non-blank route ids from later rows are merged; the first row's route id is
				// the list's starting value.
				if (null != routeId && !routeId.trim().isEmpty()) {
					String localRoutes = stops.getRoutes().toLowerCase();
					// Containment is a whole-id test on the lower-cased "-" list, so with "510"
					// stored, route "10" is still added. A new id is prepended: "7" followed by
					// "510" gives "510-7".
					if (!("-" + localRoutes + "-").contains("-" + routeId.toLowerCase() + "-")) {
						stops.setRoutes(routeId + "-" + localRoutes);
					}

				}

			}
		}

	}

	/**
	 * Builds the stop query, opens the database if needed, merges rows into one response per stop
	 * in first-seen order, then passes them to the array overload, which sorts by distance from
	 * the saved current location and keeps the nearest 10. A null cursor yields an empty array.
	 */
	public ClosestStopsResponse[] getStops(String latitude, String longitude,
			int arrivalCount, int routeType, double radius) {
		LinkedHashMap<String, ClosestStopsResponse> closestStops = new LinkedHashMap<String, ClosestStopsResponse>();
		String stopsQuery = "";
		if (DBConstants.RAIL_ROUTE_TYPE == routeType) {
			stopsQuery = getStopsForLatLongRawQuery(latitude, longitude, DBConstants.RAIL_ROUTE_TYPE,
					radius);
		} else {
			stopsQuery = getStopsForLatLongRawQuery(latitude, longitude, DBConstants.BUS_ROUTE_TYPE,
					radius);
		}
		if (null == database) {
			openDataBase();
		}
		MLog.d("query", "stop query is---->" + stopsQuery);
		Cursor cursor = database.rawQuery(stopsQuery, null);
		ClosestStopsResponse[] responses = null;
		if (cursor == null) {
			responses = new ClosestStopsResponse[] {};
			return responses;

		} else {
			// On an empty cursor moveToFirst leaves it after the last row, so the loop body never
			// runs and the result is empty.
			cursor.moveToFirst();
			for (; !cursor.isAfterLast(); cursor.moveToNext()) {
				getClosestStops(cursor, closestStops, routeType);
			}
			cursor.close();
		}

		responses = getClosestStops(closestStops.values().toArray(
				new ClosestStopsResponse[closestStops.values().size()]));
		return responses;
	}

	/**
	 * Sets each stop's rail or bus type from its merged route list and its distance labels, then
	 * orders stops by miles from the current location through a TreeMap. Two stops at exactly the
	 * same distance share one key, so the later replaces the earlier. Null or empty input gives an
	 * empty array.
	 */
	private ClosestStopsResponse[] getClosestStops(ClosestStopsResponse[] cRes) {
		LinkedHashMap<String, ClosestStopsResponse> stopsData = new LinkedHashMap<String, ClosestStopsResponse>();
		TreeMap<Double, ClosestStopsResponse> sortedResponse = new TreeMap<Double, ClosestStopsResponse>();
		ArrayList<ClosestStopsResponse> stopList = new ArrayList<ClosestStopsResponse>();
		if (null != cRes && cRes.length > 0) {
			for (int i = 0; i < cRes.length; i++) {

				String routes = cRes[i].getRoutes();

				int routType = getRouteType(routes);
				cRes[i].setRouteType(routType);

				Double distanceInMiles = distanceCalc(
						cRes[i].getStopLatitude(), cRes[i].getStopLongitude());
				cRes[i].setDistanceToView(Utilities
						.distanceMetricConveter(distanceInMiles));

				cRes[i].setDistanceToViewES(Utilities
						.distanceMetricConerterLanguage(distanceInMiles, "es"));

				stopsData.put(cRes[i].getStopId(), cRes[i]);
				sortedResponse.put(distanceInMiles, cRes[i]);

			}

			// TreeMap values come out in ascending distance, so the first 10 taken are the
			// nearest.
			for (ClosestStopsResponse cStops : sortedResponse.values()) {
				stopList.add(cStops);
				if (stopList.size() == 10) {
					break;
				}
			}
		}
		return stopList.toArray(new ClosestStopsResponse[stopList.size()]);
	}

	/**
	 * Haversine distance in miles from the current location stored in Preferences to the given
	 * point, using a 6372.8 km radius and 0.621371 miles per km. Example: points 0.01 degrees of
	 * latitude apart give about 1.112 km, or 0.691 miles. Both preference values must parse as
	 * doubles.
	 */
	private double distanceCalc(Double lat2, Double lon2) {
		Double lat1 = Double.parseDouble(Preferences
				.getCurrentLatitude(mContext));
		Double lon1 = Double.parseDouble(Preferences
				.getCurrentLongitude(mContext));
		double earthRadius = 6372.8;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double sindLat = Math.sin(dLat / 2);
		double sindLng = Math.sin(dLon / 2);
		double va1 = Math.pow(sindLat, 2)
				+ Math.pow(sindLng, 2) * Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2));
		double va2 = 2 * Math.asin(Math.sqrt(va1));
		double dist = earthRadius * va2;
		// kilometres to miles
		dist = dist * 0.621371;
		return dist;
	}

	/**
	 * Rail when the route string contains "501" or "510" anywhere, bus otherwise; the test is a
	 * substring match on the whole hyphen-joined list. Example: "510-7" is rail, "7-10" is bus.
	 */
	private int getRouteType(String s) {
		return (null != s && (s.toLowerCase().contains("501") || s
				.toLowerCase().contains("510"))) ? DBConstants.RAIL_ROUTE_TYPE : DBConstants.BUS_ROUTE_TYPE;
	};

	/**
	 * Parses the coordinates as floats and derives the points radius metres due north, east, south
	 * and west of them.
	 */
	private String getStopsForLatLongRawQuery(String latitude,
			String longitude, int routeType, double radius) {

		PointF coordinates = new PointF(Float.parseFloat(latitude),
				Float.parseFloat(longitude));

		// north
		PointF p1 = calculateDerivedPosition(coordinates, radius * 1, 0);

		// east
		PointF p2 = calculateDerivedPosition(coordinates, radius * 1, 90);

		// south
		PointF p3 = calculateDerivedPosition(coordinates, radius * 1, 180);

		// west
		PointF p4 = calculateDerivedPosition(coordinates, radius * 1, 270);

		String query = "select ss.stop_id as stop_id, s.stop_name as stop_name, route_id, trip_headsign, ss.arrival_time as arrival_time, s.stop_lat as stop_lat, s.stop_lon as stop_lon from trips JOIN ( "
				+ "select trip_id, stop_id, arrival_time from stop_times where stop_id IN ("
				+ "select stop_id from stops where (cast(stop_lat as float) between cast('"
				+ String.valueOf(p3.x)
				+ "' as float) and cast('"
				+ String.valueOf(p1.x)
				+ "' as float) ) and (cast(stop_lon as float) between cast('"
				+ String.valueOf(p4.y)
				+ "' as float) and cast('"
				+ String.valueOf(p2.y) + "' as float) ))";
		query += " AND arrival_time>=strftime(\"%H:%M:%S\",'now','localtime') "
				+ getLimitApplicableValue("")
				+ " order by arrival_time"
				+ ") ss INNER JOIN stops s ON ss.stop_id = s.stop_id "
				+ "where ss.trip_id = trips.trip_id and route_id IN ( select route_id from routes where route_type IN('2', '3'))";

		query = "select ss.stop_id as stop_id, s.stop_name as stop_name, route_id, trip_headsign, ss.arrival_time as arrival_time, s.stop_lat as stop_lat, s.stop_lon as stop_lon from trips JOIN ( "
				+ "select trip_id, stop_id, arrival_time from stop_times where stop_id IN ( "
				+ "select stop_id from stops where stop_lat > "
				+ String.valueOf(p3.x)
				+ " and stop_lat < "
				+ String.valueOf(p1.x)
				+ " and stop_lon > "
				+ String.valueOf(p2.y)
				+ " and stop_lon < "
				+ String.valueOf(p4.y) + ")";
		query += " AND arrival_time>=strftime(\"%H:%M:%S\",'now','localtime')"
				+ getLimitApplicableValue("") + " order by arrival_time) "
				+ "ss INNER JOIN stops s ON ss.stop_id = s.stop_id "
				+ "where ss.trip_id = trips.trip_id and route_id IN ( "
				+ "select route_id from routes where route_type=" + routeType
				+ ")";
		// Selects every stop-time row of trips on routes of type 2 or 3 whose arrival is at or
		// after the current local time, with stop name and coordinates, plus the upper time bound
		// from getLimitApplicableValue.
		query = "select ss.stop_id as stop_id, s.stop_name as stop_name, route_id, trip_headsign, ss.arrival_time as arrival_time, s.stop_lat as stop_lat, s.stop_lon as stop_lon from trips JOIN ( "
				+ "select trip_id, stop_id, arrival_time from stop_times where stop_id IN (select stop_id from stops ) ) ss "
				+ "INNER JOIN stops s ON ss.stop_id = s.stop_id "
				+ "where ss.trip_id = trips.trip_id and route_id  IN ( select route_id from routes where route_type IN('2', '3')) "
				+ "AND arrival_time>=strftime(\"%H:%M:%S\",'now','localtime')"
				+ getLimitApplicableValue("");

		return query;
	}

	/**
	 * Every stop's id and coordinates, used to rank all stops by distance.
	 */
	private String getStopLatLngRawQuery() {
		return "select stop_id, stop_lat, stop_lon from stops";
	}

	/**
	 * Emits one ? per map entry, so the caller must bind exactly the map's keys; three stops give
	 * "IN (?,?,?)". Rows are distinct stop, route and headsign combinations on routes of type 2 or
	 * 3, ordered by stop id.
	 */
	private String getStopWithRoutesRawQuery(HashMap<String, ClosestStopsResponse> stops) {
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < stops.size(); i++) {
			if (i > 0) {
				placeholders.append(",");
			}
			placeholders.append("?");
		}
		return "select distinct ss.stop_id as stop_id, s.stop_name as stop_name, route_id as route_id, trip_headsign as trip_headsign, s.stop_lat as stop_lat, s.stop_lon as stop_lon "
				+ "from trips JOIN ( select trip_id, stop_id from stop_times where stop_id IN ("
				+ placeholders.toString()
				+ ")"
				+ ") ss INNER JOIN stops s ON ss.stop_id = s.stop_id where ss.trip_id = trips.trip_id and route_id IN ( select route_id from routes where route_type in ('2','3')) order by ss.stop_id";
	}

	/**
	 * Works in two passes: it ranks every stop by distance and keeps the 10 nearest, then looks up
	 * the routes and headsigns serving those stops and rebuilds full responses sorted by distance.
	 * A kept stop with no serving rows drops out in the second pass.
	 */
	public ClosestStopsResponse[] calculateDistanceOfTheStops() {

		TreeMap<Double, ClosestStopsResponse> sortedResponse = new TreeMap<Double, ClosestStopsResponse>();
		String stopsQuery = getStopLatLngRawQuery();
		if (null == database) {
			openDataBase();
		}
		MLog.d("query", "stop latlng query is---->" + stopsQuery);
		Cursor cursor = database.rawQuery(stopsQuery, null);
		HashMap<String, ClosestStopsResponse> closestStops;
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				calcDistance(cursor, sortedResponse);

			}
			cursor.close();

			int count = 0;
			closestStops = new HashMap<String, ClosestStopsResponse>();
			// The stop is put before the count is tested, so at most 10 stops are kept.
			for (ClosestStopsResponse cRes : sortedResponse.values()) {

				count = count + 1;
				closestStops.put(cRes.getStopId(), cRes);
				if (count == 10) {
					break;
				}
				System.out.println("ssssssssss");
			}
		} else {
			return new ClosestStopsResponse[0];
		}
		return getStopWithRoutes(closestStops);
	}

	/**
	 * Computes one stop's distance and files it in the TreeMap keyed by miles; a stop at exactly
	 * the same distance as an earlier one replaces it.
	 */
	private void calcDistance(Cursor cursor,
			TreeMap<Double, ClosestStopsResponse> sortedResponse) {
		ClosestStopsResponse cRes = new ClosestStopsResponse();
		String stopID = cursor.getString(cursor.getColumnIndex("stop_id"));
		Double stopLat = Double.parseDouble(cursor.getString(cursor
				.getColumnIndex("stop_lat")));
		Double stopLon = Double.parseDouble(cursor.getString(cursor
				.getColumnIndex("stop_lon")));
		Double distance = distanceCalc(stopLat, stopLon);
		cRes.setDistanceM(distance);
		cRes.setStopId(stopID);
		cRes.setDistanceToView(Utilities.distanceMetricConveter(distance));

		cRes.setDistanceToViewES(Utilities.distanceMetricConerterLanguage(
				distance, "es"));
		sortedResponse.put(distance, cRes);

	}

	/**
	 * Binds the stop ids in key-set order to placeholders built from the same map, folds the rows
	 * into one response per stop, then re-sorts and re-limits them by distance.
	 */
	private ClosestStopsResponse[] getStopWithRoutes(
			HashMap<String, ClosestStopsResponse> stops) {
		LinkedHashMap<String, ClosestStopsResponse> closestStops = new LinkedHashMap<String, ClosestStopsResponse>();
		String stopsQuery = getStopWithRoutesRawQuery(stops);
		if (null == database) {
			openDataBase();
		}
		MLog.d("query", "stop route id hh query is---->" + stopsQuery);
		Cursor cursor = database.rawQuery(stopsQuery,
				stops.keySet().toArray(new String[stops.size()]));
		ClosestStopsResponse[] responses = null;
		if (cursor == null) {
			responses = new ClosestStopsResponse[] {};
			return responses;

		} else {
			cursor.moveToFirst();
			for (; !cursor.isAfterLast(); cursor.moveToNext()) {
				// The rail type passed here is replaced later by the type derived from each stop's
				// merged routes.
				getClosestStops(cursor, closestStops, DBConstants.RAIL_ROUTE_TYPE);
			}
			cursor.close();

		}
		responses = getClosestStops(closestStops.values().toArray(
				new ClosestStopsResponse[closestStops.values().size()]));
		return responses;
	}

	private void getClosestStopsWithRoutes(Cursor cursor,
			HashMap<String, ClosestStopsResponse> stops) {

		ClosestStopsResponse cRes = new ClosestStopsResponse();

		cRes.setDirection(cursor.getString(cursor
				.getColumnIndex("trip_headsign")));
		cRes.setRoutes(cursor.getString(cursor.getColumnIndex("route_id")));
		String stopID = cursor.getString(cursor.getColumnIndex("stop_id"));

		cRes.setStopLatitude(Double.parseDouble(cursor.getString(cursor
				.getColumnIndex("stop_lat"))));
		cRes.setStopLongitude(Double.parseDouble(cursor.getString(cursor
				.getColumnIndex("stop_lon"))));
		cRes.setStopName(cursor.getString(cursor.getColumnIndex("stop_name")));

		// If the stops doen't exist add the stop id to the stops list
		if (!stops.containsKey(stopID)) {
			stops.put(stopID, cRes);
			if ("inbound".equalsIgnoreCase(cRes.getDirection().toLowerCase())) {
				stops.get(cRes.getStopId()).setInbound(true);
			} else {
				stops.get(cRes.getStopId()).setOutbound(true);
			}
		} else {
			ClosestStopsResponse cStops = stops.get(stopID);
			if ("inbound".equalsIgnoreCase(cRes.getDirection().toLowerCase())) {
				cStops.setInbound(true);
			} else {
				cStops.setOutbound(true);
			}

			String routeId = cursor.getString(cursor
					.getColumnIndex("route_id"));
			if (null != routeId && !routeId.trim().isEmpty()) {
				String localRoutes = cStops.getRoutes().toLowerCase();
				if (!("-" + localRoutes + "-").contains("-" + routeId.toLowerCase() + "-")) {
					cStops.setRoutes(routeId + "-" + localRoutes);
				}

			}
		}

	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase(String dbName) {
		// By calling this method and empty database will be created into
		// the default system path of your application so we are gonna be
		// able to overwrite that database with our database.
		try {
			this.getReadableDatabase();
			copyDataBase(dbName);

		} catch (IOException e) {

			// Copy failures are printed and not rethrown, so the caller gets no signal.
			e.printStackTrace();

		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase() {

		// Looks for RideCATS.db under the same save path that openDataBase opens.
		File file = new File(StorageContants.getPathToSaveDb()
				+ "RideCATS.db");
		boolean dbExist = false;
		if (file.exists()) {
			dbExist = true;

			Log.i("Database", "Not Found");

		}

		return dbExist;

	}

	/**
	 * Copies the downloaded database from the external storage cache folder
	 * to the database folder. This is done by transfering byte stream.
	 * */
	private void copyDataBase(String dbname) throws IOException {
		File myFile = null;

		OutputStream myOutput = null;

		// The source is dbname inside the PATH_FROM_COPY_DB folder of the external cache
		// directory; the target keeps the same name under getPathToSaveDb().
		myFile = ExternalStorage.getSDCacheDir(mContext,
				StorageContants.PATH_FROM_COPY_DB + dbname);
		// Open the downloaded db as the input stream
		InputStream myInput = new FileInputStream(myFile);

		// Path of the target db
		String outFileName = StorageContants.getPathToSaveDb() + dbname;

		// The source is opened before this try, so a missing source throws FileNotFoundException
		// before the target is created or truncated.
		try {
			// Open the target db as the output stream
			myOutput = new FileOutputStream(outFileName);

			// transfer bytes from the inputfile to the outputfile
			byte[] buffer = new byte[1024];

			int length;
			// read returns -1 at end of stream, so the loop copies chunks of up to 1 KB until
			// then.
			while ((length = myInput.read(buffer)) > 0) {

				myOutput.write(buffer, 0, length);
			}
		} finally {
			// Close the streams, also when the copy failed
			if (myOutput != null) {
				myOutput.close();
			}
			myInput.close();
		}
	}

	/**
	 * Opens RideCATS.db under the external save path read-write once and reuses that handle
	 * afterwards; an unopenable file raises an SQLException.
	 */
	public SQLiteDatabase openDataBase() throws SQLException {

		// Open the database
		String myPath = StorageContants.getPathToSaveDb()
				+ "RideCATS.db";

		if (database == null) {
			database = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READWRITE);
		}
		return database;

	}

	/**
	 * Closes the shared handle and clears it so the next query reopens the file, then lets the
	 * base helper close any handle it opened.
	 */
	@Override
	public synchronized void close() {

		if (database != null){
			database.close();
			database = null;

		}

		super.close();

	}

	/**
	 * Targets RideCATS.db at the app's default database path, where getReadableDatabase keeps its
	 * file; logs only when deletion succeeded.
	 */
	public void deleteDB() {
		File dbFile = mContext.getDatabasePath("RideCATS.db");
		boolean deleted = dbFile.delete();
		if (deleted) {
			Log.v(" ExistingDBHelper....", "**** Deleted DB***" + deleted);
		}
	}

	public boolean checkIfDBAlreadyExists() {

		return checkDataBase();
	}

	/**
	 * Lists the routes serving a stop from now on, keyed by lower-cased route id plus headsign,
	 * each carrying its upcoming arrivals. The stop id and now (HH:mm:ss) are bound to the query's
	 * two placeholders in that order. Example: at 14:05:00, a row for route "7", headsign
	 * "Inbound", at 14:20:00 lands under "7-inbound".
	 */
	public LinkedHashMap<String, RoutesItem> getStopRoutes(String stopId,
			int arrivalCount, int routeType) {
		LinkedHashMap<String, RoutesItem> stopRoutes = new LinkedHashMap<String, RoutesItem>();
		TimeZone fromTimeZone = TimeZone
				.getTimeZone(Constants.CHARLOTTE_TIMEZONE);
		Calendar cal1 = Calendar.getInstance(fromTimeZone, Locale.US);
		Date nowDate = cal1.getTime();
		long nowMillis = nowDate.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(fromTimeZone);
		// The formatter shares the calendar's time zone, so nowTime is the wall-clock time in
		// CHARLOTTE_TIMEZONE whatever the device zone.
		String nowTime = formatter.format(Long.valueOf(nowMillis));
		String stopRouteQuery;
		if (DBConstants.RAIL_ROUTE_TYPE == routeType) {
			stopRouteQuery = getRoutesforstopsRawQuery(stopId, DBConstants.RAIL_ROUTE_TYPE, nowTime);
		} else {
			stopRouteQuery = getRoutesforstopsRawQuery(stopId, DBConstants.BUS_ROUTE_TYPE, nowTime);
		}
		if (null == database) {
			openDataBase();
		}
		MLog.d("query", "query is---->" + stopRouteQuery);
		Cursor cursor = database.rawQuery(stopRouteQuery, new String[] {
				stopId, nowTime });
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {
				getStopsRoutes(cursor, stopRoutes, routeType, stopId);
			}
			cursor.close();
		}

		return stopRoutes;

	}

	/**
	 * Rows with no route id are skipped, and a blank headsign counts as "Inbound". The first row
	 * for a route and direction creates the item. Each row with an arrival time adds it when the
	 * difference is positive and overwrites the trip and stop ids, so the item ends with the trip
	 * of its last row in arrival order.
	 */
	private void getStopsRoutes(Cursor cursor,
			HashMap<String, RoutesItem> stopRoutes, int routeType, String stopId) {
		if (null == stopRoutes) {
			stopRoutes = new HashMap<String, RoutesItem>();
		}
		String direction = cursor.getString(cursor
				.getColumnIndex("trip_headsign"));
		String routeID = cursor.getString(cursor.getColumnIndex("route_id"));
		String tripIdForLive = cursor.getString(cursor
				.getColumnIndex("trip_id"));
		RoutesItem routes;

		if (null != routeID && !routeID.isEmpty()) {
			if (null == direction || direction.isEmpty()) {
				direction = "Inbound";
			}
			String combinedKey = routeID.toLowerCase() + "-"
					+ direction.toLowerCase();
			if (!stopRoutes.containsKey(combinedKey)) {
				stopRoutes.put(combinedKey, getRoutesFromCursor(cursor,
						routeType));
			}
			routes = stopRoutes.get(combinedKey);
			String newArrivalTime = cursor.getString(cursor
					.getColumnIndex("arrival_time"));
			if (null != newArrivalTime && !newArrivalTime.trim().isEmpty()) {
				long diffArrivalInMillis = Utilities.timeDiff(
						Utilities.convertDateStringToMilliSeconds(newArrivalTime), 0L);
				if(diffArrivalInMillis > 0){
					routes.getRouteDetails().setRouteArrivals(
							diffArrivalInMillis,
							Utilities.toMinOrHours(diffArrivalInMillis));
				}

				routes.getRouteDetails().setTripIdForLive(tripIdForLive);
				routes.getRouteDetails().setStrStopID(stopId);
			}

		}

	}

	/**
	 * Builds the list item for one route and direction; the Spanish label is "Entrantes" for an
	 * "inbound" headsign in any case, and "de ida" for anything else, including null.
	 */
	private RoutesItem getRoutesFromCursor(Cursor cursor, int routeType) {
		GetNextNArrivalsResponse stopRoute = new GetNextNArrivalsResponse();
		String direction = cursor.getString(cursor
				.getColumnIndex("trip_headsign"));
		stopRoute.setStrTripHeadsign(direction);
		if ("inbound".equalsIgnoreCase(direction)) {
			stopRoute.setDirectionES("Entrantes");
		} else {
			stopRoute.setDirectionES("de ida");
		}
		stopRoute.setStrRouteID(cursor.getString(cursor
				.getColumnIndex("route_id")));
		stopRoute.setStrRouteLName(cursor.getString(cursor
				.getColumnIndex("route_long_name")));
		String tripIdForLive = cursor.getString(cursor
				.getColumnIndex("trip_id"));
		stopRoute.setStrTripID(tripIdForLive);

		RoutesItem routesItem = new RoutesItem();
		if (null != stopRoute) {
			routesItem.setRouteDetails(stopRoute);
			routesItem.setViewProperties(Utilities.setViewProperty(
					stopRoute.getStrTripHeadsign(),
					stopRoute.getStrRouteLName(), stopRoute.getStrRouteID()));

		}
		return routesItem;
	}

	/**
	 * Two placeholders: stop id, then earliest arrival time. Trips are limited to services whose
	 * calendar date range holds today's local date and whose weekday column from getDayOfWeek is
	 * '1'; rows come back in arrival order.
	 */
	private String getRoutesforstopsRawQuery(String stopId, int routeType,
			String time) {

		String query = "select distinct r.route_id as route_id, r.route_long_name as route_long_name, t.trip_headsign as trip_headsign,ss.arrival_time as arrival_time, ss.trip_id as trip_id from trips t JOIN (select trip_id, stop_id, arrival_time  from stop_times where stop_id = ?"
				+ " and arrival_time >= ?"
				+ ") ss  INNER JOIN routes r ON t.route_id = r.route_id where ss.trip_id = t.trip_id and t.service_id IN (select service_id from calendar where (strftime(\"%Y%m%d\",'now','localtime') between start_date and end_date ) "
				+ getDayOfWeek() + ") " + "order by arrival_time ";
		return query;

	}

	/**
	 * Loads a route's remaining stops in one direction plus the shape points to draw it. Pass one
	 * binds route id, direction and now, merges rows into one entry per stop, and collects
	 * distinct lower-cased shape ids. Pass two fetches those shapes' points grouped by shape id.
	 * An exception in either pass, or a null first cursor, returns null.
	 */
	public RouteStopShapeResponse getStopRoutes(String routeId, int routeType,
			String direction) {
		RouteStopShapeResponse routeStops = null;
		TimeZone fromTimeZone = TimeZone
				.getTimeZone(Constants.CHARLOTTE_TIMEZONE);
		Calendar cal1 = Calendar.getInstance(fromTimeZone, Locale.US);
		Date nowDate = cal1.getTime();
		long nowMillis = nowDate.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(fromTimeZone);
		String nowTime = formatter.format(Long.valueOf(nowMillis));

		String stopRouteQuery;
		if (DBConstants.RAIL_ROUTE_TYPE == routeType) {
			stopRouteQuery = getStopsForRoutesRawQuery(routeId, DBConstants.RAIL_ROUTE_TYPE, direction,
					nowTime);

		} else {
			stopRouteQuery = getStopsForRoutesRawQuery(routeId, DBConstants.BUS_ROUTE_TYPE, direction,
					nowTime);
		}
		if (null == database) {
			openDataBase();
		}
		MLog.d("", " shape stops ++++++++++  " + stopRouteQuery);
		try {
			Cursor cursor = database.rawQuery(stopRouteQuery, new String[] {
					routeId, direction, nowTime });
			if (cursor != null) {
				LinkedHashMap<String, RouteStopsResponse> routeStop = new LinkedHashMap<String, RouteStopsResponse>();
				// TreeSet drops repeated shape ids and keeps them sorted, so each id is bound
				// once.
				Set<String> shapes = new TreeSet<String>();
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					String shapeID = cursor.getString(cursor
							.getColumnIndex("shape_id"));
					shapes.add(shapeID.toLowerCase());
					getRouteStops(cursor, routeStop, routeType);
				}

				cursor.close();
				LinkedHashMap<String, ArrayList<RouteShapesResponse>> routeShapeData = new LinkedHashMap<String, ArrayList<RouteShapesResponse>>();
				StringBuffer shapesId = new StringBuffer();
				ArrayList<String> shapeArgs = new ArrayList<String>();
				// Blank ids are skipped, and one ? is added per id kept, so placeholders and
				// arguments stay the same length. Example: {"a", "b"} gives "IN (?,?)" with args
				// a, b.
				for (String shape : shapes) {
					if (null != shape && !shape.trim().isEmpty()) {
						if (shapesId.length() != 0) {
							shapesId.append(",");
						}

						shapesId.append("?");
						shapeArgs.add(shape);

					}
				}
				String shapesQuery = "select * from shapes where shape_id IN ("
						+ shapesId.toString() + ") ";
				MLog.d("", "shapes query &&&&&&&&   " + shapesQuery);
				cursor = database.rawQuery(shapesQuery,
						shapeArgs.toArray(new String[shapeArgs.size()]));
				for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
						.moveToNext()) {
					String shapelat = cursor.getString(cursor
							.getColumnIndex("shape_pt_lat"));
					String shapelon = cursor.getString(cursor
							.getColumnIndex("shape_pt_lon"));
					String shapeId = cursor.getString(cursor
							.getColumnIndex("shape_id"));

					// Points lacking either coordinate are skipped; the rest are appended per
					// shape in the order the query returns them.
					if (null != shapelat && !shapelat.isEmpty()
							&& null != shapelon && !shapelon.isEmpty()) {

						RouteShapesResponse shapeDetail = new RouteShapesResponse();
						shapeDetail.setLat(shapelat);
						shapeDetail.setLng(shapelon);
						if (null != shapeId && !shapeId.isEmpty()) {
							if (!routeShapeData.containsKey(shapeId)) {
								routeShapeData.put(shapeId,
										new ArrayList<RouteShapesResponse>());
							}
							ArrayList<RouteShapesResponse> shapesArray = routeShapeData
									.get(shapeId);
							shapesArray.add(shapeDetail);
						}

					}

				}
				cursor.close();
				RouteStopShapeResponse stopShapes = new RouteStopShapeResponse();
				stopShapes.setRouteShapesResponse(routeShapeData);
				stopShapes.setRouteStopsResponse(Utilities
						.convertHashMapToArrayList(routeStop));
				routeStops = stopShapes;
			}
		} catch (Exception e) {
			e.printStackTrace();
			routeStops = null;
		}
		return routeStops;

	}

	/**
	 * The first row for a stop creates its entry with that arrival. Later rows add their arrival,
	 * shown as hh:mm aa in CHARLOTTE_TIMEZONE, and refresh the stop's id and coordinates. Rows
	 * with an empty stop id are ignored.
	 */
	private void getRouteStops(Cursor cursor,
			HashMap<String, RouteStopsResponse> routeStops, int routeType) {
		if (null == routeStops) {
			routeStops = new HashMap<String, RouteStopsResponse>();
		}
		String stopID = cursor.getString(cursor.getColumnIndex("stop_id"))
				.toString();

		String stopLat = cursor.getString(cursor.getColumnIndex("stop_lat"))
				.toString();

		String stopLng = cursor.getString(cursor.getColumnIndex("stop_lon"))
				.toString();

		// If the stops doen't exist add the stop id to the stops list
		if (null != stopID && !stopID.isEmpty()) {

			if (!routeStops.containsKey(stopID)) {
				routeStops.put(stopID, getRouteStopsFromCursor(cursor,
						routeType));
			} else {
				RouteStopsResponse stop = routeStops.get(stopID);
				String newArrivalTime = cursor.getString(cursor
						.getColumnIndex("arrival_time"));
				if (null != newArrivalTime && !newArrivalTime.trim().isEmpty()) {
					long arrivalInMillis = Utilities
							.convertDateStringToMilliSeconds(newArrivalTime);

					SimpleDateFormat format = new SimpleDateFormat("hh:mm aa");
					TimeZone fromTimeZone = TimeZone
							.getTimeZone(Constants.CHARLOTTE_TIMEZONE);

					format.setTimeZone(fromTimeZone);
					Date timeToDisplay = Utilities
							.convertDateStringToDate(newArrivalTime);
					stop.setRouteArrivals(arrivalInMillis,
							format.format(timeToDisplay));

					stop.setStrStopID(stopID);
					stop.setFStopLat(Double.parseDouble(stopLat));
					stop.setFStopLon(Double.parseDouble(stopLng));

				}
			}
		}

	}

	/**
	 * Parses the coordinates from text and, when an arrival is present, records it both in
	 * milliseconds and as a 12-hour display string such as "02:30 PM".
	 */
	private RouteStopsResponse getRouteStopsFromCursor(Cursor cursor,
			int routeType) {
		RouteStopsResponse stopRoute = new RouteStopsResponse();
		stopRoute.setFStopLat(Double.parseDouble(cursor.getString(cursor
				.getColumnIndex("stop_lat"))));

		stopRoute.setFStopLon(Double.parseDouble(cursor.getString(cursor
				.getColumnIndex("stop_lon"))));

		stopRoute.setStrStopName(cursor.getString(cursor
				.getColumnIndex("stop_name")));
		String newArrivalTime = cursor.getString(cursor
				.getColumnIndex("arrival_time"));

		stopRoute.setStrStopID(cursor.getString(cursor.getColumnIndex("stop_id")));

		if (null != newArrivalTime && !newArrivalTime.trim().isEmpty()) {
			long arrivalInMillis = Utilities
					.convertDateStringToMilliSeconds(newArrivalTime);
			SimpleDateFormat format = new SimpleDateFormat("hh:mm aa");
			Date timeToDisplay = Utilities
					.convertDateStringToDate(newArrivalTime);
			TimeZone fromTimeZone = TimeZone
					.getTimeZone(Constants.CHARLOTTE_TIMEZONE);
			format.setTimeZone(fromTimeZone);
			stopRoute.setRouteArrivals(arrivalInMillis,
					format.format(timeToDisplay));
		}

		return stopRoute;
	}

	/**
	 * Three placeholders in order: route id, headsign (matched against the stored value with
	 * double quotes removed), and earliest arrival time. Only trips whose service runs today, by
	 * date range and weekday, are included, ordered by arrival.
	 */
	private String getStopsForRoutesRawQuery(String routeId, int routeType,
			String direction, String currentTime) {
		MLog.d("direction & route id", "" + routeId + "$$$$" + direction);

		String query = "select st.arrival_time as arrival_time, st.stop_id as stop_id , s.stop_name as stop_name, s.stop_lat as stop_lat, s.stop_lon as stop_lon ,tr.shape_id as shape_id from stop_times st "
				+ "JOIN( select * from trips where route_id = ?"
				+ " AND service_id IN ( select service_id from calendar where (strftime(\"%Y%m%d\",'now','localtime') between start_date and end_date )"
				+ getDayOfWeek()
				+ ") "
				+ "AND replace(trip_headsign, '\"', '') = ?"
				+ ") "
				+ "tr INNER JOIN stops s ON st.stop_id = s.stop_id "
				+ "where st.trip_id = tr.trip_id and  st.arrival_time>= ?"
				+ "  " + "ORDER BY st.arrival_time";

		return query;
	}

	/**
	 * Returns a condition capping arrival_time at the current local time plus the hours from
	 * getLimitArrivalWhereclause. type is prefixed to the column, such as an alias with its dot,
	 * or "" for the bare column. It returns "" when the hours are zero or less. Example: at 20:00
	 * the cap is "+3 hours".
	 */
	private String getLimitApplicableValue(String type) {
		int diffTime = getLimitArrivalWhereclause();

		return diffTime <= 0 ? "" : (" and " + type
				+ "arrival_time <= strftime(\"%H:%M:%S\",'now','localtime', '+"
				+ diffTime + " hours') ");
	}

	/**
	 * Hours left until 23:00 on the device clock, capped at 5, or -1 from 23:00 onward. Examples:
	 * at 10:xx 23-10=13 gives 5, at 20:xx gives 3, at 23:xx gives -1.
	 */
	private int getLimitArrivalWhereclause() {

		Calendar rightNow = Calendar.getInstance();
		int diffTime = 23 - rightNow.get(Calendar.HOUR_OF_DAY);
		if (diffTime <= 0) {
			diffTime = -1;
		} else if (diffTime <= 0 || diffTime < 5) {
			diffTime = diffTime;
		} else {
			diffTime = 5;
		}
		return diffTime;

	}

	/**
	 * One placeholder, the trip id; stops come back in stop_sequence order.
	 */
	private String getStopsForLiveTrackingRawQuery(String tripID) {
		return ""
				+ " select   s.stop_id, s.stop_name, s.stop_lat, s.stop_lon from  stops s "
				+ "inner join  stop_times st on st.stop_id = s.stop_id"
				+ " where  st.trip_id = ? "
				+ " order by st.stop_sequence asc";
	}

	/**
	 * Returns two maps under fixed keys: "live_data_key" maps stop id to name and coordinates, and
	 * "live_data_position" maps stop id to its zero-based index in trip order. A failed open is
	 * only printed; the query then throws inside the second try, the cursor stays null and the
	 * method returns null.
	 */
	public LinkedHashMap<String, LinkedHashMap> getStopsForLiveTracking(
			String tripID) {
		LinkedHashMap<String, LinkedHashMap> liveData;

		try {
			if (null == database) {
				openDataBase();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}

		String liveStopsQuery = getStopsForLiveTrackingRawQuery(tripID);
		Cursor cursor = null;
		try {
			cursor = database.rawQuery(liveStopsQuery, new String[] { tripID });

		} catch (Exception e) {
			e.printStackTrace();

		}

		if (cursor == null) {
			return null;
		} else {

			LinkedHashMap<String, GetNextStopByBusNumResponse> liveStop = new LinkedHashMap<String, GetNextStopByBusNumResponse>();
			LinkedHashMap<String, Integer> liveStopsPosition = new LinkedHashMap<String, Integer>();
			int adapterPosition = 0;

			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor
					.moveToNext()) {

				String stopID = cursor.getString(cursor
						.getColumnIndex("stop_id"));

				String stopName = cursor.getString(cursor
						.getColumnIndex("stop_name"));
				String stopLat = cursor.getString(cursor
						.getColumnIndex("stop_lat"));
				String stopLon = cursor.getString(cursor
						.getColumnIndex("stop_lon"));
				GetNextStopByBusNumResponse nextStopByBusNumResponse = new GetNextStopByBusNumResponse();

				nextStopByBusNumResponse.setStopName(stopName);
				nextStopByBusNumResponse.setStopLat(stopLat);
				nextStopByBusNumResponse.setStopLon(stopLon);
				nextStopByBusNumResponse.setStopID(stopID);

				MLog.d("from db", "stop id: " + stopID + " stop name is: "
						+ stopName + " ");

				// If a trip visits a stop twice, the later visit's index replaces the earlier one,
				// but the entry keeps its first place in iteration order.
				liveStopsPosition.put(stopID, adapterPosition);
				adapterPosition++;
				liveStop.put(stopID, nextStopByBusNumResponse);

			}
			cursor.close();

			liveData = new LinkedHashMap<String, LinkedHashMap>();
			liveData.put("live_data_key", liveStop);
			liveData.put("live_data_position", liveStopsPosition);

		}

		return liveData;

	}

	/**
	 * Two placeholders: trip id and earliest arrival time; rows follow stop_sequence.
	 */
	private String getDataForLiveTrackingRawQuery(String tripId, String time) {
		return ""
				+ " select    st.trip_id as trip_id, st.arrival_time as arrival_time,  s.stop_id as  stop_id, st.stop_sequence as stop_sequence, s.stop_name as stop_name, s.stop_lat as stop_lat, s.stop_lon as stop_lon from  stops s "
				+ "inner join  stop_times st on st.stop_id = s.stop_id\n"
				+ " where  st.trip_id = ? " +
				" and st.arrival_time >=  ?"
				+ "  order by st.stop_sequence asc";

	}

	/**
	 * Builds a trip's remaining stops for live tracking, ordered by stop_sequence, each with time
	 * to arrival and tracker state. Returns null when the query could not run.
	 */
	public LinkedHashMap<String, GetNextStopByBusNumResponse> getDataForLiveTracking(
			String tripID, int type) {
		LinkedHashMap<String, GetNextStopByBusNumResponse> liveData;

		if (null == database) {
			openDataBase();
		}

		TimeZone fromTimeZone = TimeZone
				.getTimeZone(Constants.CHARLOTTE_TIMEZONE);
		Calendar cal1 = Calendar.getInstance(fromTimeZone, Locale.US);
		Date nowDate = cal1.getTime();
		// Rewinding the query time by 30 seconds keeps a stop whose scheduled arrival just passed.
		// Example: at 14:05:20 the query uses 14:04:50, while nowMillis stays unshifted for the
		// countdowns.
		long diff = 30000; // time modifer
		Date graceTime = new Date(nowDate.getTime() - diff);
		long nowMillis = nowDate.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(fromTimeZone);
		String nowTime = formatter.format(graceTime);
		String liveStopsQuery = getDataForLiveTrackingRawQuery(tripID, nowTime);
		MLog.d("", "DB query: " + liveStopsQuery);

		Cursor cursor = null;
		try {
			cursor = database.rawQuery(liveStopsQuery, new String[] { tripID,
					nowTime });

		} catch (Exception e) {
			e.printStackTrace();

		}

		if (cursor == null) {
			return null;
		} else {

			LinkedHashMap<String, GetNextStopByBusNumResponse> liveStop = new LinkedHashMap<String, GetNextStopByBusNumResponse>();
			cursor.moveToFirst();
			TreeMap<Integer, GetNextStopByBusNumResponse> sortedResponse = new TreeMap<Integer, GetNextStopByBusNumResponse>();

			for (; !cursor.isAfterLast(); cursor.moveToNext()) {

				String stopID = cursor.getString(cursor
						.getColumnIndex("stop_id"));
				String stopName = cursor.getString(cursor
						.getColumnIndex("stop_name"));
				String stopLat = cursor.getString(cursor
						.getColumnIndex("stop_lat"));
				String stopLon = cursor.getString(cursor
						.getColumnIndex("stop_lon"));
				String tripId = cursor.getString(cursor
						.getColumnIndex("trip_id"));
				int stopSequence = cursor.getInt(cursor
						.getColumnIndex("stop_sequence"));
				String arrivalTime = cursor.getString(cursor
						.getColumnIndex("arrival_time"));
				GetNextStopByBusNumResponse nextStopByBusNumResponse = new GetNextStopByBusNumResponse();
				nextStopByBusNumResponse.setStopName(stopName);
				nextStopByBusNumResponse.setStopLat(stopLat);
				nextStopByBusNumResponse.setStopLon(stopLon);
				nextStopByBusNumResponse.setStopID(stopID);
				nextStopByBusNumResponse.setTripID(tripId);

				// The alarm id is the integer before the first "-" of the trip id, such as 1234
				// from "1234-A"; a non-numeric prefix throws NumberFormatException, which is not
				// caught here.
				if (null != tripId && !tripId.isEmpty()) {
					nextStopByBusNumResponse.setAlarmIdentifier(Integer
							.parseInt(tripId.split("-")[0]));

				}

				// Since these are static values
				nextStopByBusNumResponse.setWithAdherence(1);
				nextStopByBusNumResponse.setStopSequence(stopSequence);
				// Only rows with an arrival time get a countdown and reach sortedResponse, which
				// is what the returned map is built from.
				if (null != arrivalTime && !arrivalTime.trim().isEmpty()) {
					long arrivalInMillis = Utilities
							.convertDateStringToDate(arrivalTime).getTime();
					// Both time fields wrap milliseconds as "(" followed by the number and
					// CHARLOTTE_TIMEZONE_FROM_GMT.
					nextStopByBusNumResponse.setArriveTime("("
							+ Long.valueOf(arrivalInMillis)
							+ Constants.CHARLOTTE_TIMEZONE_FROM_GMT);
					nextStopByBusNumResponse.setNowTime("(" + nowMillis
							+ Constants.CHARLOTTE_TIMEZONE_FROM_GMT);
					nextStopByBusNumResponse
							.setArrivalTimeInMilli(arrivalInMillis);
					getLiveData(sortedResponse, nextStopByBusNumResponse,
							nowMillis, arrivalInMillis);
				}

				liveStop.put(stopID, nextStopByBusNumResponse);

			}
			cursor.close();

			liveData = new LinkedHashMap<String, GetNextStopByBusNumResponse>();
			int count = 0;
			int length = liveData.size();

			boolean isArrivingSet = false;
			GetNextStopByBusNumResponse firstData = null;
			// Walks stops in stop_sequence order. For rail, the first stop whose state is
			// ARRIVING, DEPARTING or UPCOMING is marked as next arriving. When no stop gets
			// marked, the lowest-sequence stop is marked after the loop.
			for (GetNextStopByBusNumResponse live : sortedResponse.values()) {
				if (count == 0) {
					firstData = live;
				}

				if (DBConstants.RAIL_ROUTE_TYPE == type && !isArrivingSet) {
					if (null != live && null != live.getState()) {
						if (LiveTrackerState.ARRIVING == live.getState()
								|| LiveTrackerState.DEPARTING == live
										.getState()
								|| LiveTrackerState.UPCOMING == live
										.getState()) {
							isArrivingSet = true;
							live.setIsNextArriving(true);
						}
					}
				}
				MLog.d("", "  Stop name " + live.getStopName()
						+ "  isArriving  " + live.getIsNextArriving());

				liveData.put(live.getStopID(), live);

				if (!isArrivingSet) {
					if (length > 0) {
						if (count == (length - 1)) {
							live.setIsNextArriving(true);
							isArrivingSet = true;
						}
					}

				}

				count++;

			}

			if (!isArrivingSet && null != firstData) {
				firstData.setIsNextArriving(true);
				MLog.d("", "isArrivingSet  Stop name "
						+ firstData.getStopName() + "  isArriving  "
						+ firstData.getIsNextArriving());
			}
		}

		return liveData;

	}

	/**
	 * Sets the countdown text from arrival minus now in seconds; an arrival 300000 ms away gives
	 * toMinOrHour(300). It then lets AsynchronousSender set the tracker state and files the
	 * response under its stop sequence; a repeated sequence replaces the earlier one.
	 */
	private void getLiveData(
			TreeMap<Integer, GetNextStopByBusNumResponse> sortedResponse,
			GetNextStopByBusNumResponse liveResponse, long nowMilliSecond,
			long arrivalMilliSecond) {

		long diffTimeInMilli = arrivalMilliSecond - nowMilliSecond;
		String timeToDisplay = Utilities.toMinOrHour(diffTimeInMilli / 1000);
		liveResponse.setDiffTime(AsynchronousSender
				.liveTimeDisplayFormat(timeToDisplay));

		// Only to update the time state
		AsynchronousSender.updateLiveData(liveResponse, diffTimeInMilli);

		sortedResponse.put(liveResponse.getStopSequence(), liveResponse);

	}

	/**
	 * Returns every stop served by any trip, one response per stop id, in HashMap order with no
	 * sort. A null cursor gives an empty array.
	 */
	public ClosestStopsResponse[] getAllStopsForAllLocations() {
		HashMap<String, ClosestStopsResponse> closestStops = new HashMap<String, ClosestStopsResponse>();
		String stopsQuery = getAllStopsForAllLocationRawQuery();
		if (null == database) {
			openDataBase();
		}
		Cursor cursor = database.rawQuery(stopsQuery, null);
		ClosestStopsResponse[] responses = null;
		if (cursor == null) {
			responses = new ClosestStopsResponse[] {};
			return responses;

		} else {
			cursor.moveToFirst();
			for (; !cursor.isAfterLast(); cursor.moveToNext()) {
				getAllStops(cursor, closestStops);
			}
			cursor.close();
		}

		responses = closestStops.values().toArray(
				new ClosestStopsResponse[closestStops.values().size()]);
		return responses;
	}

	/**
	 * The first row for a stop builds it; later rows only add inbound or outbound flags, ignoring
	 * a null headsign, so the route type stays that of the first row seen.
	 */
	private void getAllStops(Cursor cursor,
			HashMap<String, ClosestStopsResponse> closestStops) {
		if (null == closestStops) {
			closestStops = new HashMap<String, ClosestStopsResponse>();
		}

		String stopId = cursor.getString(cursor.getColumnIndex("stop_id"));

		if (null != stopId && !stopId.isEmpty()) {
			if (!closestStops.containsKey(stopId)) {
				closestStops.put(stopId, getAllStopsFromCursor(cursor));
			} else {
				ClosestStopsResponse stops = closestStops.get(stopId);
				String direction = cursor.getString(cursor
						.getColumnIndex("trip_headsign"));
				if (null != direction) {
					if ("inbound".equalsIgnoreCase(direction)) {
						stops.setInbound(true);
					} else {
						stops.setOutbound(true);
					}
				}

			}
		}

	}

	/**
	 * route_type is read as an int. The inbound flag is set for an "inbound" headsign in any case,
	 * and the outbound flag otherwise.
	 */
	private ClosestStopsResponse getAllStopsFromCursor(Cursor cursor) {
		ClosestStopsResponse closestStops = new ClosestStopsResponse();
		closestStops.setStopId(cursor.getString(cursor
				.getColumnIndex("stop_id")));
		closestStops.setStopLatitude(Double.parseDouble(cursor.getString(cursor
				.getColumnIndex("stop_lat"))));
		closestStops.setStopLongitude(Double.parseDouble(cursor.getString(cursor
				.getColumnIndex("stop_lon"))));

		closestStops.setStopName(cursor.getString(cursor
				.getColumnIndex("stop_name")));
		closestStops.setRouteType(cursor.getInt(cursor
				.getColumnIndex("route_type")));
		String direction = cursor.getString(cursor
				.getColumnIndex("trip_headsign"));
		closestStops.setDirection(direction);
		if ("inbound".equalsIgnoreCase(direction)) {
			closestStops.setInbound(true);
		} else {
			closestStops.setOutbound(true);
		}

		return closestStops;
	}

	/**
	 * distinct applies to the whole selected row, so a stop appears once per route type and
	 * headsign pair, ordered by stop name.
	 */
	private String getAllStopsForAllLocationRawQuery() {
		return "select distinct(stops.stop_id),stops.stop_name,routes.route_type,stops.stop_lat,stops.stop_lon, trips.trip_headsign from stops JOIN stop_times on "
				+ "stop_times.stop_id = stops.stop_id JOIN trips ON trips.trip_id = stop_times.trip_id JOIN routes ON routes.route_id = trips.route_id order by stops.stop_name";
	}

	/**
	 * Takes a comma-separated list under "route_id" and returns each listed route with no trip
	 * running today, mapped to 0. Example: "10, 7,10" binds "10" and "7"; if only "10" has
	 * service, the result is {"7": 0}. Missing or empty input gives an empty map, and a query
	 * failure is printed and also yields an empty map.
	 */
	public HashMap<String, Integer> getInvalidRoutesOfTheDay(
			HashMap<String, String> favList) {
		HashMap<String, Integer> resultList = new HashMap<String, Integer>();

		if (null == favList || favList.isEmpty()
				|| !favList.containsKey("route_id")) {
			return resultList;
		}
		String routeIds = favList.get("route_id");
		if (null == routeIds || routeIds.isEmpty()) {
			return resultList;
		}
		String[] routes = routeIds.split(",");
		ArrayList<String> routesList = new ArrayList<String>();

		StringBuffer queryRoutesALL = new StringBuffer();
		ArrayList<String> routeArgs = new ArrayList<String>();
		int count = 0;
		for (String route : routes) {
			// Blank and repeated entries are skipped before one ? per route is added. Both the
			// duplicate test and the bound argument use the trimmed value.
			if (null == route || route.trim().isEmpty() || routesList.contains(route.trim())) {
				continue;
			}
			if (count > 0) {
				queryRoutesALL.append(",");
			}
			count++;
			queryRoutesALL.append("?");
			routeArgs.add(route.trim());

			routesList.add(route.trim());
		}

		String stopsQuery = getInvalidRoutesForTheDayRawQuery(queryRoutesALL
				.toString());

		MLog.d("", "getInvalidRoutesForTheDayRawQuery  " + stopsQuery);

		try {
			if (null == database) {
				openDataBase();
			}

			Cursor cursor = database.rawQuery(stopsQuery,
					routeArgs.toArray(new String[routeArgs.size()]));
			// getCount guards the walk; an empty result leaves every requested route in
			// routesList.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				resultList.clear();
				for (; !cursor.isAfterLast(); cursor.moveToNext()) {
					String routeId = cursor.getString(cursor
							.getColumnIndex("route_id"));

					// Routes found running today are removed, so what remains are the routes
					// without service.
					if (routesList.contains(routeId)) {

						routesList.remove(routeId);
					}
				}

			}
			if (cursor != null) {
				cursor.close();
			}

			// routes without service today
			for (String blockedRoutes : routesList) {
				resultList.put(blockedRoutes, 0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return resultList;

	}

	private String getInvalidRoutesOfTheDayRawQuery(String routeId,
			String direction) {
		return "select date from calendar_dates where service_id in "
				+ "(select distinct service_id from trips where route_id = ?"
				+ " and trip_headsign = ?"
				+ " and date = strftime(\"%%Y%%m%%d\",'now','localtime'))";
	}

	private String getInvalidRoutesForTheDayRawQuery(String routeIds) {
		return invalidRoutesForDayRawQuery(routeIds);
	}

	/**
	 * routeIds must be the placeholder list, with the route ids bound separately. A route
	 * qualifies when any of its trips uses a service whose date range holds today and whose
	 * weekday column is '1'.
	 */
	private String invalidRoutesForDayRawQuery(String routeIds) {
		String rawQuery = "select  distinct route_id from trips where (route_id IN ("
				+ routeIds
				+ ")) "
				+ "AND service_id IN ( select service_id from calendar where (strftime(\"%Y%m%d\",'now','localtime') "
				+ "between start_date and end_date )" + getDayOfWeek() + ")";
		return rawQuery;
	}

	/**
	 * Four placeholders in order: stop id, earliest arrival time, route id, and headsign (matched
	 * against the stored value with double quotes removed). Returns at most the next three
	 * arrivals.
	 */
	private String getFavouritesArrivalsQuery(String stopId, String direction,
			String routeId, String nowTime) {

		return "select distinct route_id, t.trip_headsign as trip_headsign,ss.stop_id as stop_id,ss.arrival_time as arrival_time, ss.trip_id as trip_id "
				+ "from trips t JOIN (select trip_id, stop_id, arrival_time from "
				+ "stop_times where stop_id = ?"
				+ " and arrival_time >= ?"
				+ ") ss where ss.trip_id = t.trip_id and route_id = ?"
				+ " and  t.service_id IN (select service_id from calendar where (strftime(\"%Y%m%d\",'now','localtime')"
				+ " between start_date and end_date ) " + getDayOfWeek()
				+ ") and replace(t.trip_headsign, '\"', '') = ?"
				+ " order by arrival_time limit 3";

	}

	/**
	 * Method to get all arrival time of the favourite route in a particular
	 * stop
	 * 
	 * @param routeId
	 *            holds the route id of the favourite route
	 * @param stopId
	 *            unique value for a particular stop
	 * @param direction
	 *            holds the value of the direction
	 * @return map holding the arrivals of the favourite routes in a
	 *         particular stop
	 */

	public LinkedHashMap<String, GetNextNArrivalsResponse> getFavouritesArrivals(
			String routeId, String stopId, String direction) {
		LinkedHashMap<String, GetNextNArrivalsResponse> favArrivals = new LinkedHashMap<String, GetNextNArrivalsResponse>();
		TimeZone fromTimeZone = TimeZone
				.getTimeZone(Constants.CHARLOTTE_TIMEZONE);
		Calendar cal1 = Calendar.getInstance(fromTimeZone, Locale.US);
		Date nowDate = cal1.getTime();
		long nowMillis = nowDate.getTime();
		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		formatter.setTimeZone(fromTimeZone);
		String nowTime = formatter.format(Long.valueOf(nowMillis));
		String favArrivalQuery = getFavouritesArrivalsQuery(stopId, direction,
				routeId, nowTime);
		if (null == database) {
			openDataBase();
		}
		MLog.d("query", "fav query is---->" + favArrivalQuery);
		// Arguments follow the query's placeholder order, which differs from
		// getFavouritesArrivalsQuery's parameter order.
		Cursor cursor = database.rawQuery(favArrivalQuery, new String[] {
				stopId, nowTime, routeId, direction });
		if (cursor != null) {
			cursor.moveToFirst();
			for (; !cursor.isAfterLast(); cursor.moveToNext()) {
				setFavArrivalData(cursor, favArrivals, stopId, routeId,
						direction);

			}
			cursor.close();
		}
		return favArrivals;
	}

	/**
	 * Method to set the favourites arrivals into the object
	 * 
	 * @param cursor
	 *            holds the values of all favourites arrival time
	 * @param favArrivals
	 *            input map to which the value should be put in
	 * @param stopID
	 *            holds the stop id of the favourite route
	 * @param routeID
	 *            holds the route id of the favourite route
	 * @param direction
	 *            holds the direction of the favourite route
	 */

	private void setFavArrivalData(Cursor cursor,
			LinkedHashMap<String, GetNextNArrivalsResponse> favArrivals,
			String stopID, String routeID, String direction) {
		// Every row goes under the lower-cased key stopID-routeID-direction built from the
		// arguments, so all rows of one call share a single entry. Each row overwrites its ids and
		// trip and adds one arrival; the countdown is arrival minus now in milliseconds, and its
		// display comes from that difference in seconds.
		TimeZone fromTimeZone = TimeZone
				.getTimeZone(Constants.CHARLOTTE_TIMEZONE);
		Calendar cal1 = Calendar.getInstance(fromTimeZone, Locale.US);
		Date nowDate = cal1.getTime();
		long nowMillis = nowDate.getTime();
		GetNextNArrivalsResponse nextNArrivalsResponse = new GetNextNArrivalsResponse();
		String routId = cursor.getString(cursor.getColumnIndex("route_id"));
		String headSign = cursor
				.getString(cursor.getColumnIndex("trip_headsign"));
		String stopId = cursor.getString(cursor.getColumnIndex("stop_id"));
		String tripId = cursor.getString(cursor.getColumnIndex("trip_id"));
		String arrivalTime = cursor.getString(cursor
				.getColumnIndex("arrival_time"));
		// add the stops(first arrival) for the stop id
		String searchKey = stopID + "-" + routeID + "-" + direction;

		if (!favArrivals.containsKey(searchKey.toLowerCase())) {
			favArrivals.put(searchKey.toLowerCase(), nextNArrivalsResponse);
		}
		GetNextNArrivalsResponse searchedData = favArrivals.get(searchKey
				.toLowerCase());
		if (null != searchedData) {
			searchedData.setStrRouteID(routId);
			searchedData.setStrTripHeadsign(headSign);
			searchedData.setStrStopID(stopId);
			searchedData.setStrTripID(tripId);
			searchedData.setTripIdForLive(tripId);
			long diffTimeInMilli = Utilities
					.convertDateStringToMilliSeconds(arrivalTime) - nowMillis;
			favArrivals.put(searchKey.toLowerCase(), searchedData);
			String timeToDisplay = Utilities.toMinOrHours(diffTimeInMilli / 1000);
			searchedData.setRouteArrivals(diffTimeInMilli, timeToDisplay);

		}

	}

	/**
	 * Builds the weekday condition appended after the calendar date-range test, such as " AND
	 * monday = '1'" on a Monday. An unrecognised value gives "", so no weekday filter applies.
	 */
	private String getDayOfWeek() {

		String dayOfWeekConstarint = "";
		int dayForWeek = Utilities.getCurrentDayOfWeek(null, Calendar.DAY_OF_WEEK);

		switch (dayForWeek) {
		case Calendar.SUNDAY:
			dayOfWeekConstarint = " AND sunday = '1'";
			break;
		case Calendar.MONDAY:
			dayOfWeekConstarint = " AND monday = '1'";
			break;
		case Calendar.TUESDAY:
			dayOfWeekConstarint = " AND tuesday = '1'";
			break;
		case Calendar.WEDNESDAY:
			dayOfWeekConstarint = " AND wednesday = '1'";
			break;
		case Calendar.THURSDAY:
			dayOfWeekConstarint = " AND thursday = '1'";
			break;
		case Calendar.FRIDAY:
			dayOfWeekConstarint = " AND friday = '1'";
			break;
		case Calendar.SATURDAY:
			dayOfWeekConstarint = " AND saturday = '1'";
			break;

		default:
			break;

		}

		return dayOfWeekConstarint;
	}


	/**
	 * Reads every route through the helper's own readable database rather than the shared handle.
	 * Double quotes are stripped from the long name, and the list is ordered by that stripped
	 * name. A query error is logged and the rows read so far are returned; the cursor is closed in
	 * finally either way.
	 */
	public ArrayList<FeedbackRouteResponse> fetchAllRoutesForFeedback() {

		ArrayList<FeedbackRouteResponse> feedbackResponses = new ArrayList<FeedbackRouteResponse>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor routeCursor = null;
		String selectQuery = "SELECT route_id,route_short_name,replace(route_long_name, '\"', '') AS route_long_name,route_desc,route_type FROM routes ORDER BY route_long_name";
		MLog.d("", " Feedback raw query  "+selectQuery);
		try {
			routeCursor = db.rawQuery(selectQuery, null);
			if (routeCursor != null) {

				if (routeCursor.moveToFirst()) {
					do {
						FeedbackRouteResponse feedback = new FeedbackRouteResponse();
						feedback.setRouteId(routeCursor.getString(routeCursor.getColumnIndex("route_id")));
						feedback.setRouteShortName(routeCursor.getString(routeCursor.getColumnIndex("route_short_name")));
						feedback.setRouteLongName(routeCursor.getString(routeCursor.getColumnIndex("route_long_name")));
						feedback.setRouteDescription(routeCursor.getString(routeCursor.getColumnIndex("route_desc")));
						feedback.setRouteType(routeCursor.getString(routeCursor.getColumnIndex("route_type")));

						feedbackResponses.add(feedback);

					} while (routeCursor.moveToNext());
				}
			}
		} catch (Exception e) {
			MLog.d("", "Error in fetchAll routes feedback  "+selectQuery);
		} finally {
			if ((routeCursor != null) && (!routeCursor.isClosed())) {
				routeCursor.close();
			}
		}
		return feedbackResponses;
	}
}
