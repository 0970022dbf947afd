package com.talrivia.ridecats.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Part of the transit stand-in server (see TransitStandInServer): the GTFS timetable the app ships,
 * read from the same CSV files the build turns into RideCATS.db, with the schedule questions the
 * transit API answers (service today, trips, a trip's position at a time of day).
 */
class GtfsData {

	static class Route {
		String id, longName;
	}

	static class Stop {
		String id, name;
		double lat, lon;
	}

	static class StopTime {
		Stop stop;
		int time; // seconds after midnight
		int sequence;
	}

	static class Trip {
		String id, serviceId, headsign, shapeId;
		Route route;
		int number; // the digits before the first "-"; also the bus number serving the trip
		List<StopTime> times = new ArrayList<StopTime>();

		int first() {
			return times.get(0).time;
		}

		int last() {
			return times.get(times.size() - 1).time;
		}

		/** Position at the given second of the day: at the first or last stop outside the trip. */
		double[] position(int now) {
			StopTime prev = times.get(0);
			for (StopTime st : times) {
				if (st.time >= now) {
					double f = st.time == prev.time ? 1 : (double) (now - prev.time) / (st.time - prev.time);
					f = Math.max(0, Math.min(1, f));
					return new double[] { prev.stop.lat + f * (st.stop.lat - prev.stop.lat),
							prev.stop.lon + f * (st.stop.lon - prev.stop.lon) };
				}
				prev = st;
			}
			return new double[] { prev.stop.lat, prev.stop.lon };
		}

		/** The last stop reached at the given second (the first stop before the trip starts). */
		Stop lastStopReached(int now) {
			Stop at = times.get(0).stop;
			for (StopTime st : times) {
				if (st.time <= now) {
					at = st.stop;
				}
			}
			return at;
		}
	}

	final Map<String, Route> routes = new LinkedHashMap<String, Route>();
	final Map<String, Stop> stops = new LinkedHashMap<String, Stop>();
	final Map<String, Trip> trips = new LinkedHashMap<String, Trip>();
	private final Map<String, Map<String, String>> calendar = new LinkedHashMap<String, Map<String, String>>();

	GtfsData(File gtfsDir) throws IOException {
		for (Map<String, String> r : readCsv(new File(gtfsDir, "routes.txt"))) {
			Route route = new Route();
			route.id = r.get("route_id");
			route.longName = r.get("route_long_name");
			routes.put(route.id, route);
		}
		for (Map<String, String> r : readCsv(new File(gtfsDir, "stops.txt"))) {
			Stop stop = new Stop();
			stop.id = r.get("stop_id");
			stop.name = r.get("stop_name");
			stop.lat = Double.parseDouble(r.get("stop_lat"));
			stop.lon = Double.parseDouble(r.get("stop_lon"));
			stops.put(stop.id, stop);
		}
		for (Map<String, String> r : readCsv(new File(gtfsDir, "calendar.txt"))) {
			calendar.put(r.get("service_id"), r);
		}
		for (Map<String, String> r : readCsv(new File(gtfsDir, "trips.txt"))) {
			Trip trip = new Trip();
			trip.id = r.get("trip_id");
			trip.route = routes.get(r.get("route_id"));
			trip.serviceId = r.get("service_id");
			trip.headsign = r.get("trip_headsign");
			trip.shapeId = r.get("shape_id");
			trip.number = Integer.parseInt(trip.id.split("-")[0]);
			trips.put(trip.id, trip);
		}
		for (Map<String, String> r : readCsv(new File(gtfsDir, "stop_times.txt"))) {
			StopTime st = new StopTime();
			st.stop = stops.get(r.get("stop_id"));
			st.time = seconds(r.get("arrival_time"));
			st.sequence = Integer.parseInt(r.get("stop_sequence"));
			trips.get(r.get("trip_id")).times.add(st);
		}
		for (Trip trip : trips.values()) {
			trip.times.sort((a, b) -> Integer.compare(a.sequence, b.sequence));
		}
	}

	/** True when the trip's service runs on the given date (date range and weekday flag). */
	boolean runsOn(Trip trip, LocalDate date) {
		Map<String, String> service = calendar.get(trip.serviceId);
		if (service == null) {
			return false;
		}
		String day = date.format(DateTimeFormatter.BASIC_ISO_DATE);
		String weekday = date.getDayOfWeek().name().toLowerCase();
		return day.compareTo(service.get("start_date")) >= 0 && day.compareTo(service.get("end_date")) <= 0
				&& "1".equals(service.get(weekday));
	}

	/** The trip whose number is the given bus number, or null. */
	Trip tripOfBus(String bus) {
		for (Trip trip : trips.values()) {
			if (String.valueOf(trip.number).equals(bus)) {
				return trip;
			}
		}
		return null;
	}

	static int seconds(String hhmmss) {
		String[] p = hhmmss.split(":");
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
	}

	static double miles(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 3958.8 * Math.asin(Math.sqrt(h));
	}

	/** Reads a CSV file with a header line into one map per row; fields may be double-quoted. */
	static List<Map<String, String>> readCsv(File file) throws IOException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		List<String> header = null;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.isEmpty()) {
				continue;
			}
			List<String> fields = new ArrayList<String>();
			StringBuilder field = new StringBuilder();
			boolean quoted = false;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (c == '"' && quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
					field.append('"');
					i++;
				} else if (c == '"') {
					quoted = !quoted;
				} else if (c == ',' && !quoted) {
					fields.add(field.toString());
					field.setLength(0);
				} else {
					field.append(c);
				}
			}
			fields.add(field.toString());
			if (header == null) {
				header = fields;
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < header.size(); i++) {
				row.put(header.get(i), i < fields.size() ? fields.get(i) : "");
			}
			rows.add(row);
		}
		return rows;
	}
}
