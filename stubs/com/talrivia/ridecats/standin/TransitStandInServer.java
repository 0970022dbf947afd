package com.talrivia.ridecats.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talrivia.ridecats.standin.GtfsData.Stop;
import com.talrivia.ridecats.standin.GtfsData.StopTime;
import com.talrivia.ridecats.standin.GtfsData.Trip;
import com.talrivia.ridecats.utilities.Constants;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.map.ObjectMapper;

/**
 * Stands in for the outside servers the app talks to, which cannot be reached here: the transit
 * API (transit-api.example: closest stops, next arrivals, buses on a route, a bus's next stops,
 * parking groups and counts, e-mail registration, version info), the city portal
 * (city-portal.example: the riders' alerts RSS feed, the alert pages and the privacy page), the
 * feedback mail gateway (feedback.example/AbbyEmail) and the data-sync host
 * (data-sync.example/gtfs/version and the files it lists).
 *
 * One HTTP server on 127.0.0.1 (a free port) answers the paths of all four hosts; pointAppHere()
 * replaces the scheme and host of the app's Constants URLs with baseUrl(). Every answer is computed
 * from the GTFS CSV files the bundled database is built from (dataDir/gtfs), from
 * dataDir/parking.csv and dataDir/alerts.csv, at the current time in America/New_York. The files
 * listed by the version info are served from the built assets directory.
 */
public class TransitStandInServer {

	/** One message received by the feedback gateway. */
	public record Feedback(String from, String body) {
	}

	private static class Registration {
		String email, trackingKey, added;
		boolean optIn;
	}

	private static final ZoneId ZONE = ZoneId.of(Constants.CHARLOTTE_TIMEZONE);
	/** A bus is on its trip from this long before the first stop until the last stop. */
	private static final int LAYOVER_SECONDS = 30 * 60;
	private static final String FEDB_ASSET = "201603181233FEDB.json";

	private final GtfsData gtfs;
	private final List<Map<String, String>> parking;
	private final List<Map<String, String>> alerts;
	private final File assetsDir;
	private final ObjectMapper mapper = new ObjectMapper();
	private final Map<String, Registration> registrations = new LinkedHashMap<String, Registration>();
	private final List<Feedback> feedback = Collections.synchronizedList(new ArrayList<Feedback>());
	private volatile String gtfsVersion = Constants.UPDATED_GTFS_VERSION;
	private volatile String fedbVersion = Constants.UPDATED_FEDB_VERSION;
	private HttpServer server;
	private ExecutorService executor;

	/**
	 * @param dataDir   holds gtfs/*.txt, parking.csv and alerts.csv (src/main/data)
	 * @param assetsDir the built assets holding RideCATS.db.zip and the FEDB json (target/assets)
	 */
	public TransitStandInServer(File dataDir, File assetsDir) throws IOException {
		gtfs = new GtfsData(new File(dataDir, "gtfs"));
		parking = GtfsData.readCsv(new File(dataDir, "parking.csv"));
		alerts = GtfsData.readCsv(new File(dataDir, "alerts.csv"));
		this.assetsDir = assetsDir;
		mapper.getJsonFactory().configure(JsonGenerator.Feature.ESCAPE_NON_ASCII, true);
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "transit-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	/** Points every server URL in Constants at this server, keeping the paths. */
	public void pointAppHere() {
		Constants.CLOSEST_STOPS_API = rebase(Constants.CLOSEST_STOPS_API);
		Constants.GET_NEXT_N_ARRIVELS_API = rebase(Constants.GET_NEXT_N_ARRIVELS_API);
		Constants.GET_PARKING_GROUP_API = rebase(Constants.GET_PARKING_GROUP_API);
		Constants.GET_PARKING_COUNTS_API = rebase(Constants.GET_PARKING_COUNTS_API);
		Constants.GET_BUSES_ON_ROUTE_API = rebase(Constants.GET_BUSES_ON_ROUTE_API);
		Constants.GET_NEXT_STOP_BY_BUS_NUM_API = rebase(Constants.GET_NEXT_STOP_BY_BUS_NUM_API);
		Constants.REGISTRATION_API = rebase(Constants.REGISTRATION_API);
		Constants.ALERTS_API = rebase(Constants.ALERTS_API);
		Constants.PRIVACY_POLICY_URL = rebase(Constants.PRIVACY_POLICY_URL);
		Constants.GET_VERSIONINFO_API = rebase(Constants.GET_VERSIONINFO_API);
		Constants.SUBMIT_FEEDBACK_API = rebase(Constants.SUBMIT_FEEDBACK_API);
		Constants.DOWNLOAD_DB_FROM_ABBY_URL = rebase(Constants.DOWNLOAD_DB_FROM_ABBY_URL);
	}

	private String rebase(String url) {
		return baseUrl() + url.replaceFirst("^[a-z]+://[^/]+", "");
	}

	/** Publishes a GTFS version (the Filename of the "GTFS" entry); the zip served stays the built one. */
	public void setGtfsVersion(String filename) {
		gtfsVersion = filename;
	}

	/** Publishes a FEDB version (the Filename of the "FEDB" entry); the file served stays the asset. */
	public void setFedbVersion(String filename) {
		fedbVersion = filename;
	}

	/** The messages the feedback gateway received, oldest first. */
	public List<Feedback> getFeedback() {
		synchronized (feedback) {
			return new ArrayList<Feedback>(feedback);
		}
	}

	/** The registered e-mail addresses with their opt-in state, in order of registration. */
	public Map<String, Boolean> getRegistrations() {
		Map<String, Boolean> result = new LinkedHashMap<String, Boolean>();
		synchronized (registrations) {
			for (Registration r : registrations.values()) {
				result.put(r.email, r.optIn);
			}
		}
		return result;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String[] seg = path.split("/");
			int svc = 0;
			while (svc < seg.length && !seg[svc].endsWith(".svc")) {
				svc++;
			}
			if (svc + 1 < seg.length) {
				// .../Name.svc/Method/API_KEY/arg/arg...
				String[] args = Arrays.copyOfRange(seg, Math.min(svc + 3, seg.length), seg.length);
				Object answer = answer(seg[svc + 1], args);
				if (answer == null) {
					send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(answer));
				}
			} else if (path.equals("/gtfs/version")) {
				send(exchange, 200, "application/json; charset=utf-8", mapper.writeValueAsBytes(versions()));
			} else if (path.equals("/files/RideCATS.db.zip")) {
				sendFile(exchange, new File(assetsDir, "RideCATS.db.zip"), "application/zip");
			} else if (path.equals("/files/FEDB.json")) {
				sendFile(exchange, new File(assetsDir, FEDB_ASSET), "application/json; charset=utf-8");
			} else if (path.endsWith("/feed.aspx")) {
				send(exchange, 200, "application/rss+xml; charset=utf-8", rss().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/AbbyEmail")) {
				Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
				// The message is kept in memory for getFeedback and goes no further, where the
				// real feedback mail gateway would send it on as mail.
				feedback.add(new Feedback(query.get("from"), query.get("body")));
				send(exchange, 200, "text/plain; charset=utf-8", "OK".getBytes(StandardCharsets.UTF_8));
			} else {
				String page = page(path);
				if (page == null) {
					send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object answer(String method, String[] args) {
		ZonedDateTime now = ZonedDateTime.now(ZONE);
		switch (method) {
		case "GetClosestStopsJSON":
			return closestStops(Double.parseDouble(args[0]), Double.parseDouble(args[1]),
					(int) Double.parseDouble(args[2]), arg(args, 4));
		case "GetNextNArrivalsJSON":
			return nextArrivals(now, args[2], arg(args, 3).isEmpty() ? 3 : Integer.parseInt(args[3]));
		case "GetBussesOnRouteJSON":
			return busesOnRoute(now, args[0], arg(args, 1));
		case "GetNextStopsForBusByBusNumXJSON":
			return nextStopsForBus(now, args[0], arg(args, 1).isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(args[1]));
		case "GetAvailableParkingGroups":
			return parkingGroups(now);
		case "GetCurrentParkingCounts":
			return parkingCounts(now, args[0], Integer.parseInt(args[1]));
		case "SaveEmailPrefJSON":
			return saveEmailPref(now, args[0], args[1], arg(args, 2));
		case "GetVersionInfoJSON":
			return versions();
		default:
			return null;
		}
	}

	/** Stops nearest the position first (at most maxStops), one row per direction served. */
	private List<Object> closestStops(double lat, double lng, int maxStops, String route) {
		List<Stop> near = new ArrayList<Stop>(gtfs.stops.values());
		near.sort((a, b) -> Double.compare(GtfsData.miles(lat, lng, a.lat, a.lon), GtfsData.miles(lat, lng, b.lat, b.lon)));
		List<Object> rows = new ArrayList<Object>();
		int count = 0;
		for (Stop stop : near) {
			Map<String, Set<String>> routesByDirection = new TreeMap<String, Set<String>>();
			for (Trip trip : gtfs.trips.values()) {
				for (StopTime st : trip.times) {
					if (st.stop == stop) {
						routesByDirection.computeIfAbsent(trip.headsign, k -> new LinkedHashSet<String>()).add(trip.route.id);
					}
				}
			}
			boolean served = false;
			for (Set<String> routes : routesByDirection.values()) {
				served |= route.isEmpty() || route.equals(Constants.EMPTY) || routes.contains(route);
			}
			if (!served) {
				continue;
			}
			if (count++ == maxStops) {
				break;
			}
			double miles = GtfsData.miles(lat, lng, stop.lat, stop.lon);
			for (Map.Entry<String, Set<String>> direction : routesByDirection.entrySet()) {
				rows.add(obj("Direction", direction.getKey(), "DistanceKM", round(miles * 1.609344, 4),
						"DistanceM", round(miles, 4), "Routes", String.join(",", direction.getValue()), "Status", 200,
						"StopId", stop.id, "StopLatitude", stop.lat, "StopLocation", stop.lat + "," + stop.lon,
						"StopLongitude", stop.lon, "StopName", stop.name, "YourLocation", lat + "," + lng));
			}
		}
		return rows;
	}

	/** Today's arrivals at the stop from now on, by time, at most perRoute per route and headsign. */
	private List<Object> nextArrivals(ZonedDateTime now, String stopId, int perRoute) {
		LocalDate today = now.toLocalDate();
		int sec = now.toLocalTime().toSecondOfDay();
		List<Object[]> found = new ArrayList<Object[]>();
		for (Trip trip : gtfs.trips.values()) {
			if (gtfs.runsOn(trip, today)) {
				for (StopTime st : trip.times) {
					if (st.stop.id.equals(stopId) && st.time >= sec) {
						found.add(new Object[] { trip, st });
					}
				}
			}
		}
		found.sort((a, b) -> Integer.compare(((StopTime) a[1]).time, ((StopTime) b[1]).time));
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		List<Object> rows = new ArrayList<Object>();
		for (Object[] f : found) {
			Trip trip = (Trip) f[0];
			StopTime st = (StopTime) f[1];
			int n = counts.merge(trip.route.id + "-" + trip.headsign, 1, Integer::sum);
			if (n > perRoute) {
				continue;
			}
			double[] bus = trip.position(sec);
			String arrival = date(at(today, st.time));
			// iBusAdherence is fixed at 0 and dtStopArrivalAdj equals the scheduled dtStopArrival,
			// so no bus here ever runs early or late, unlike tracked buses on the real transit
			// API.
			rows.add(obj("Status", 200, "dtBusLocTime", date(now), "dtStopArrival", arrival, "dtStopArrivalAdj", arrival,
					"fBusLat", round(bus[0], 6), "fBusLon", round(bus[1], 6), "fStopLat", st.stop.lat, "fStopLon", st.stop.lon,
					"iBusAdherence", 0, "iBusNum", trip.number, "iGoodAdherence", 1,
					"strBusLocation", round(bus[0], 6) + "," + round(bus[1], 6),
					"strForWhereBus", trip.lastStopReached(sec).name, "strRouteID", trip.route.id,
					"strRouteLName", trip.route.longName, "strStopID", st.stop.id,
					"strStopLocation", st.stop.lat + "," + st.stop.lon, "strStopName", st.stop.name,
					"strTripBlockID", String.valueOf(trip.number), "strTripHeadsign", trip.headsign, "strTripID", trip.id));
		}
		return rows;
	}

	/** True when the trip's bus is out now: from its layover before the first stop to the last stop. */
	private boolean onRoad(Trip trip, ZonedDateTime now) {
		int sec = now.toLocalTime().toSecondOfDay();
		return gtfs.runsOn(trip, now.toLocalDate()) && sec >= trip.first() - LAYOVER_SECONDS && sec <= trip.last();
	}

	/** The buses out now on the route in the direction (IN / OUT; anything else: both). */
	private List<Object> busesOnRoute(ZonedDateTime now, String routeId, String direction) {
		String d = direction.toLowerCase();
		String headsign = d.startsWith("o") ? "Outbound" : d.startsWith("i") ? "Inbound" : null;
		String stamp = now.format(DateTimeFormatter.ofPattern("dd MMM yyyy HH:mm:ss:SSS", Locale.US));
		List<Object> rows = new ArrayList<Object>();
		for (Trip trip : gtfs.trips.values()) {
			if (trip.route.id.equals(routeId) && (headsign == null || headsign.equals(trip.headsign)) && onRoad(trip, now)) {
				double[] bus = trip.position(now.toLocalTime().toSecondOfDay());
				rows.add(obj("Adherence", 0, "Bus", String.valueOf(trip.number), "BusLat", round(bus[0], 6),
						"BusLatLon", round(bus[0], 4) + "," + round(bus[1], 4), "BusLon", round(bus[1], 6),
						"Direction", "Inbound".equals(trip.headsign) ? "IN" : "OUT", "RouteName", trip.route.longName,
						"RouteVariant", trip.route.id, "ShapeID", trip.shapeId, "Status", 200, "TripID", trip.id,
						"WhereIsBus", trip.number + "," + stamp + ",0," + round(bus[0], 4) + "," + round(bus[1], 4),
						"block_id", trip.number));
			}
		}
		return rows;
	}

	/** The stops the bus has still to serve on its current trip (none when it is not out). */
	private List<Object> nextStopsForBus(ZonedDateTime now, String bus, int max) {
		List<Object> rows = new ArrayList<Object>();
		Trip trip = gtfs.tripOfBus(bus);
		if (trip == null || !onRoad(trip, now)) {
			return rows;
		}
		LocalDate today = now.toLocalDate();
		double[] pos = trip.position(now.toLocalTime().toSecondOfDay());
		for (StopTime st : trip.times) {
			ZonedDateTime arrival = at(today, st.time);
			if (arrival.toInstant().toEpochMilli() - now.toInstant().toEpochMilli() <= -30000 || rows.size() == max) {
				continue;
			}
			rows.add(obj("ArriveTime", date(arrival), "Block", trip.number, "BlockID", trip.number,
					"BusLocation", round(pos[0], 6) + "," + round(pos[1], 6), "Direction", trip.headsign,
					"DistanceFromBus", round(GtfsData.miles(pos[0], pos[1], st.stop.lat, st.stop.lon), 4),
					"NowTime", date(now), "RouteID", trip.route.id, "RouteLName", trip.route.longName,
					"ServiceID", trip.serviceId, "Status", 200, "StopID", st.stop.id, "StopLat", st.stop.lat,
					"StopLocation", st.stop.lat + "," + st.stop.lon, "StopLon", st.stop.lon, "StopName", st.stop.name,
					"StopSequence", st.sequence, "TripID", trip.id, "TripNumber", trip.number, "TripType", "Regular",
					"actualAdherence", 0, "theTimeCalled", date(now), "withAdherence", 1));
		}
		return rows;
	}

	private Object parkingGroups(ZonedDateTime now) {
		Map<String, Object> groups = new LinkedHashMap<String, Object>();
		for (Map<String, String> r : parking) {
			groups.putIfAbsent(r.get("GroupID"),
					obj("GroupID", Integer.parseInt(r.get("GroupID")), "GroupName", r.get("GroupName")));
		}
		return obj("v1ParkingGroups", new ArrayList<Object>(groups.values()),
				"vlResult", vlResult(now, "GetAvailableParkingGroups", groups.size()));
	}

	/** The group's stations: lotType 0 all, 1 only parking lots, 2 only stations without parking. */
	private Object parkingCounts(ZonedDateTime now, String groupId, int lotType) {
		List<Object> records = new ArrayList<Object>();
		int order = 0;
		for (Map<String, String> r : parking) {
			boolean lot = Boolean.parseBoolean(r.get("IsParkingLot"));
			if (!r.get("GroupID").equals(groupId)) {
				continue;
			}
			order++;
			if ((lotType == 1 && !lot) || (lotType == 2 && lot)) {
				continue;
			}
			Stop stop = gtfs.stops.get(r.get("RailStopID"));
			int group = Integer.parseInt(groupId);
			records.add(obj("DateLastUpdated", date(now), "DateRecordWasAdded", date(now),
					"FullThreshold", Integer.parseInt(r.get("FullThreshold")), "GroupingID", group, "IsParkingLot", lot,
					"MaxSpaceValue", Integer.parseInt(r.get("MaxSpaceValue")), "RailStopID", stop.id, "SortOrder", order,
					"StationAddress", r.get("StationAddress"), "StationCity", r.get("StationCity"), "StationName", stop.name,
					"StationState", r.get("StationState"), "StationZip", r.get("StationZip"),
					"ZoneCount", Integer.parseInt(r.get("ZoneCount")), "ZoneGroupID", group, "ZoneGroupSubID", order,
					"ZoneName", r.get("ZoneName"), "latitude", stop.lat, "longitude", stop.lon));
		}
		return obj("vlRecords", records, "vlResult", vlResult(now, "GetCurrentParkingCounts", records.size()));
	}

	private Map<String, Object> vlResult(ZonedDateTime now, String method, int found) {
		int millis = (int) (ZonedDateTime.now(ZONE).toInstant().toEpochMilli() - now.toInstant().toEpochMilli());
		return obj("CODE", "200", "COMPANY", "CATS", "DATETIMEOFREQUEST", date(now), "DESCRIPTION", "OK",
				"METHODCALLED", method, "RECORDSFOUND", found, "REQUESTFORMAT", "JSON", "RESPONSETIME", millis);
	}

	/** Registers the address (opt-in when canNotify is "true"), or updates it when already there. */
	private Object saveEmailPref(ZonedDateTime now, String email, String canNotify, String deviceKey) {
		boolean optIn = "true".equalsIgnoreCase(canNotify);
		synchronized (registrations) {
			if (!email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
				return obj("DeviceKey", deviceKey, "EmailAddress", email, "FormatValid", false,
						"NumberOfEntries", registrations.size(), "OptIn", false, "PreExists", false, "RecordAddDate", "",
						"ResponseCode", "400", "ResponseMessage", "Invalid e-mail address", "TrackingKey", "");
			}
			Registration r = registrations.get(email.toLowerCase());
			boolean preExists = r != null;
			if (!preExists) {
				r = new Registration();
				r.email = email;
				r.trackingKey = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
				r.added = date(now);
				registrations.put(email.toLowerCase(), r);
			}
			r.optIn = optIn;
			return obj("DeviceKey", deviceKey, "EmailAddress", r.email, "FormatValid", true,
					"NumberOfEntries", registrations.size(), "OptIn", optIn, "PreExists", preExists,
					"RecordAddDate", r.added, "ResponseCode", "200",
					"ResponseMessage", preExists ? "Preference updated" : "Registered", "TrackingKey", r.trackingKey);
		}
	}

	private List<Object> versions() {
		return Arrays.<Object>asList(
				obj("Filename", gtfsVersion, "Identifier", Constants.GTFS_SHORTNAME, "Status", "Active",
						"URL", baseUrl() + "/files/RideCATS.db.zip"),
				obj("Filename", fedbVersion, "Identifier", Constants.FEEDBACK_SHORTNAME, "Status", "Active",
						"URL", baseUrl() + "/files/FEDB.json"));
	}

	private String rss() {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<rss version=\"2.0\"><channel><title>Riders Alerts</title>");
		for (Map<String, String> a : alerts) {
			xml.append("<item><title>").append(escape(a.get("title"))).append("</title><description>")
					.append(escape(a.get("description"))).append("</description><link>")
					.append(escape(baseUrl() + a.get("link"))).append("</link></item>");
		}
		return xml.append("</channel></rss>").toString();
	}

	/** The alert pages the feed links to and the privacy page; null for any other path. */
	private String page(String path) {
		for (Map<String, String> a : alerts) {
			if (a.get("link").equals(path)) {
				return html(a.get("title"), a.get("description"));
			}
		}
		if (Constants.PRIVACY_POLICY_URL.endsWith(path)) {
			return html("Legal Information", "The privacy policy of the city portal.");
		}
		return null;
	}

	private static String html(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head><body><h1>"
				+ escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, String> query(String rawQuery) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return params;
	}

	private static ZonedDateTime at(LocalDate day, int secondOfDay) {
		return ZonedDateTime.of(day, LocalTime.ofSecondOfDay(secondOfDay), ZONE);
	}

	/** "/Date(epoch-ms-hhmm)/", the offset being the zone's at that time (always negative here). */
	private static String date(ZonedDateTime time) {
		int minutes = time.getOffset().getTotalSeconds() / 60;
		return String.format(Locale.US, "/Date(%d%s%02d%02d)/", time.toInstant().toEpochMilli(), minutes < 0 ? "-" : "+",
				Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}

	private static double round(double value, int places) {
		double scale = Math.pow(10, places);
		return Math.round(value * scale) / scale;
	}

	private static String arg(String[] args, int i) {
		return i < args.length ? args[i] : "";
	}

	private static Map<String, Object> obj(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static void sendFile(HttpExchange exchange, File file, String type) throws IOException {
		if (file.isFile()) {
			send(exchange, 200, type, Files.readAllBytes(file.toPath()));
		} else {
			send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Starts the server: args dataDir (src/main/data) and assetsDir (target/assets); prints the base URL. */
	public static void main(String[] args) throws IOException {
		TransitStandInServer server = new TransitStandInServer(new File(args.length > 0 ? args[0] : "src/main/data"),
				new File(args.length > 1 ? args[1] : "target/assets"));
		server.start();
		System.out.println(server.baseUrl());
	}
}
