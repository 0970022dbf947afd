/*
 * Checks the transit screens reached from a stop against what the server answers or the bundled
 * database holds. setUp launches as a registered user with a device position, follows the splash
 * into ActivityMain and destroys the splash; tests then swap fragments into R.id.container as the
 * app's own screens do, or rebuild ActivityMain with key 105 for live tracking. Expected values
 * are read from the same server URLs the app calls, so the tests hold at whatever hour they run,
 * returning early when no service is left. The map checks read the markers, polylines and info
 * window recorded on the GoogleMap object.
 */
package com.talrivia.ridecats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.ListPopupWindow;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.talrivia.ridecats.common.LiveTrackerState;
import com.talrivia.ridecats.common.managers.DataManager;
import com.talrivia.ridecats.common.sqlite.model.FavouritesModel;
import com.talrivia.ridecats.responsemodel.ClosestStopsResponse;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.view.ActivityMain;
import com.talrivia.ridecats.view.LiveTrackerFragment;
import com.talrivia.ridecats.view.PreviewFragment;
import com.talrivia.ridecats.view.RouteLevelFragment;
import com.talrivia.ridecats.view.SplashScreen;
import com.talrivia.ridecats.view.TripsFragment;
import com.talrivia.ridecats.widgets.LiveTrackingAdapter.LiveTrackPopUpAdapter;
import com.talrivia.ridecats.widgets.StopArrivalReceiver;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stop's route level, the favourite star, the route preview, the trip list, live tracking and the
 * stop-arrival alert, reached as SearchFragment reaches them (or through ActivityMain's keys 105), with data from
 * the stand-in server and the bundled database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1000dp")
public class TransitScreensTest {

	private static final String BEATTIES_OAKLAWN = "20101";
	private static final String TRADE_STREET_STATION = "11001";

	/**
	 * Both fields are replaced when a test rebuilds ActivityMain for live tracking, so later
	 * helper calls act on the new activity.
	 */
	private ActivityController<ActivityMain> controller;
	private ActivityMain main;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		AppHost.server();
		// A position set before launch, so start-up stores this fix.
		AppHost.deviceAt(35.2236, -80.8436);
		// Registered, so the splash goes to ActivityMain without the register prompt.
		Preferences.setRegisteredEmail(AppHost.app(), "rider@example.com");
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		AppHost.runServices();
		// The ActivityMain the splash started becomes the controller the tests drive.
		controller = AppHost.follow(splash.get(), ActivityMain.class);
		main = controller.get();
		splash.pause().stop().destroy(); // finished: Android stops it, so only ActivityMain counts as visible
	}

	// ---- the stand-in server's answers, which the screens must show ----

	private static List<Map<String, Object>> serverAnswer(String url) throws Exception {
		// The stream is closed even when parsing fails; the body must be a JSON array of objects,
		// each read as a map.
		try (InputStream in = new URL(url).openStream()) {
			return new ObjectMapper().readValue(in, new TypeReference<List<Map<String, Object>>>() {
			});
		}
	}

	/** The next arrivals at the stop, up to 3 per route and headsign, soonest first. */
	private static List<Map<String, Object>> arrivals(String stopId) throws Exception {
		// For stop 20101 this asks base/EMPTY/IN/20101/3/1.
		return serverAnswer(Constants.GET_NEXT_N_ARRIVELS_API + "/EMPTY/IN/" + stopId + "/3/1");
	}

	private static long millis(Object date) {
		// Takes the digits after the first "(", so a value such as "(1234-0500)" gives 1234; a
		// string without them fails the test.
		Matcher m = Pattern.compile("\\((\\d+)").matcher((String) date);
		assertTrue(m.find());
		return Long.parseLong(m.group(1));
	}

	// ---- moving through the app as the user does ----

	private Fragment shown() {
		// Idles first so pending fragment transactions commit before the container is read.
		AppHost.idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private <T extends Fragment> T shown(Class<T> cls) {
		Fragment f = shown();
		// The message names the fragment actually shown when it is of another type.
		assertTrue("showing " + f, cls.isInstance(f));
		return cls.cast(f);
	}

	/** The stop as the search list has it (the stops list stored at import), opened as a search result is. */
	private RouteLevelFragment openRouteLevel(String stopId) throws Exception {
		// Parses the stops list stored at import, so the stop handed over is the object a search
		// result would carry.
		ClosestStopsResponse[] stops = new ObjectMapper().readValue(Preferences.getJsonAllStopsList(main),
				ClosestStopsResponse[].class);
		for (ClosestStopsResponse stop : stops) {
			if (stop.getStopId().equals(stopId)) {
				// The stop id is stored and the stop sent through the static sendData before
				// shown() idles the looper, so the new fragment has its data when it runs.
				Preferences.setStopIdKey(main, stopId);
				main.changeFragment(RouteLevelFragment.class.getName(), true);
				RouteLevelFragment.sendData(stop);
				return shown(RouteLevelFragment.class);
			}
		}
		// An id missing from the stored list fails here instead of returning null.
		throw new AssertionError("no stop " + stopId);
	}

	private static GoogleMap map(Fragment screen) {
		SupportMapFragment mapFragment = (SupportMapFragment) screen.getChildFragmentManager().findFragmentById(R.id.map);
		// A one-slot array lets the callback store the map; it is read right after getMapAsync, so
		// null comes back unless the callback ran during that call.
		GoogleMap[] map = new GoogleMap[1];
		mapFragment.getMapAsync(m -> map[0] = m);
		return map[0];
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int drawable(ImageView view) {
		// Images are compared by the resource id the drawable was created from, as the shadow
		// records it.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/** The on-screen row of the list's item at the position. */
	private static View row(ListView list, int position) {
		// Measures and lays the list out at its current bounds so its rows exist as children;
		// getChildAt counts from the first visible position, e.g. position 5 with first visible 2
		// is child 3.
		AppHost.idle();
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		assertNotNull("row " + position + " on screen", row);
		return row;
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("a dialog shows", dialog);
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
	}

	private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
		// Every alarm the app set through AlarmManager, as the shadow records them.
		return shadowOf((AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private static Intent alarmIntent(ShadowAlarmManager.ScheduledAlarm alarm) {
		// The intent saved in the alarm's PendingIntent, whose extras and action identify which
		// alarm it is.
		return shadowOf(alarm.operation).getSavedIntent();
	}

	private static ListView routeList(RouteLevelFragment routeLevel) throws Exception {
		ListView list = routeLevel.getView().findViewById(R.id.expanding_listView);
		// Ends on rows or on the empty view, which shows when no route serves the stop; the list
		// is returned either way.
		waitWithServices(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				|| routeLevel.getView().findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
		return list;
	}

	/** Waits, running the services the app starts (the local database fallback when the server has no arrivals). */
	private static void waitWithServices(BooleanSupplier condition) throws Exception {
		AppHost.waitFor(() -> {
			try {
				AppHost.runServices();
			} catch (Exception e) {
				// BooleanSupplier cannot throw a checked exception, so a failure from runServices
				// is rethrown as an AssertionError and fails the wait.
				throw new AssertionError(e);
			}
			return condition.getAsBoolean();
		});
	}

	/** "route-HEADSIGN" of each row of the route level. */
	private static Set<String> shownRoutes(ListView list) {
		Set<String> shown = new LinkedHashSet<>();
		// Rows are built from the adapter with a null convert view, so rows off screen count too;
		// the LinkedHashSet keeps adapter order and drops duplicate keys.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			shown.add(text(row, R.id.routet_num_lb) + "-" + text(row, R.id.direction_lb));
		}
		return shown;
	}

	private static Map<String, Integer> expectedRoutes(List<Map<String, Object>> arrivals) {
		Map<String, Integer> expected = new LinkedHashMap<>();
		for (Map<String, Object> a : arrivals) {
			// Keys are built like shownRoutes' keys, headsign upper-cased to match the row; two
			// route 7 Outbound arrivals and one Inbound give 7-OUTBOUND=2 and 7-INBOUND=1.
			expected.merge(a.get("strRouteID") + "-" + ((String) a.get("strTripHeadsign")).toUpperCase(), 1, Integer::sum);
		}
		return expected;
	}

	private void assertRouteLevelShows(ListView list, Map<String, Integer> expected) {
		// Set equality ignores order, so only the routes shown are compared here.
		assertEquals(expected.keySet(), shownRoutes(list));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			int times = 0;
			for (int id : new int[] {R.id.min_time_lb1, R.id.min_time_lb2, R.id.min_time_lb3}) {
				// Counts labels that are digits only; a route with 2 arrivals must show 2 of its 3
				// labels as numbers.
				times += text(row, id).matches("\\d+") ? 1 : 0;
			}
			assertEquals(text(row, R.id.routet_num_lb), (int) expected.get(text(row, R.id.routet_num_lb) + "-"
					+ text(row, R.id.direction_lb)), times);
		}
	}

	// ---- route level ----

	@Test
	public void routeLevelShowsTheStopOnTheMapAndTheNextThreeArrivalsPerRouteAndDirectionAndRefreshes() throws Exception {
		// Read before the screen opens, so the test and the screen see the same answer.
		Map<String, Integer> expected = expectedRoutes(arrivals(BEATTIES_OAKLAWN));
		RouteLevelFragment routeLevel = openRouteLevel(BEATTIES_OAKLAWN);
		ListView list = routeList(routeLevel);

		// The stop's marker, the camera centred on its latitude and its info window already open.
		Marker marker = map(routeLevel).markers.get(0);
		assertEquals("Beatties Ford Rd and Oaklawn Ave", marker.getTitle());
		assertEquals(35.2405, map(routeLevel).getCameraPosition().target.latitude, 1e-6);
		assertTrue(marker.isInfoWindowShown());
		// With no arrivals at this hour the empty view and its message show instead of rows.
		if (expected.isEmpty()) {
			assertEquals(View.VISIBLE, routeLevel.getView().findViewById(R.id.empty_view).getVisibility());
			assertEquals(main.getString(R.string.no_routes_found), text(routeLevel.getView(), R.id.no_data_lb));
		} else {
			assertRouteLevelShows(list, expected);
		}

		// The server's answer gains routes between two refreshes (here: the next one is for a busier stop's
		// routes); the 30 s refresh must show every row.
		boolean refreshSet = false;
		// The refresh alarm is found by its data_reminder_key extra 52; the default 0 means an
		// alarm without that extra never matches.
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
			refreshSet |= alarmIntent(alarm).getIntExtra("data_reminder_key", 0) == 52;
		}
		assertTrue("30 s refresh set", refreshSet);
		String arrivalsApi = Constants.GET_NEXT_N_ARRIVELS_API;
		// The constant is a static field the refresh reads; the trailing "?" turns whatever the
		// app appends into a query string, so the next refresh fetches stop 20001's answer, and
		// finally restores the real path for later tests.
		try {
			Constants.GET_NEXT_N_ARRIVELS_API = arrivalsApi + "/EMPTY/IN/20001/3/1?";
			// arrivals builds its URL from the changed constant too,
			// base/EMPTY/IN/20001/3/1?/EMPTY/IN/20001/3/1, the same shape as the app's request, so
			// the expected set matches what the refreshed screen gets.
			Set<String> afterRefresh = expectedRoutes(arrivals("20001")).keySet();
			AppHost.fireAlarms();
			// Services run on each poll, since the refresh can fall back to them.
			waitWithServices(() -> shownRoutes(list).equals(afterRefresh));
		} finally {
			Constants.GET_NEXT_N_ARRIVELS_API = arrivalsApi;
		}
	}

	@Test
	public void offlineTheRouteLevelComesFromTheLocalDatabase() throws Exception {
		// Read while the test itself still reaches the server; only the app's connectivity check
		// is switched off below.
		Map<String, Integer> expected = expectedRoutes(arrivals(TRADE_STREET_STATION));
		ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		RouteLevelFragment routeLevel = openRouteLevel(TRADE_STREET_STATION);
		// runServices reports one service run, the local fallback started for the offline stop.
		assertEquals(1, AppHost.runServices());
		ListView list = routeList(routeLevel);
		// Route keys from the bundled database must match the server's for the same stop.
		assertEquals(expected.keySet(), shownRoutes(list));
	}

	@Test
	public void afterARefreshToFewerRoutesAnotherRowStillExpands() throws Exception {
		ListView list = routeList(openRouteLevel("20001"));
		// Stop 20001 is the busier one; fewer is the route count stop 20101 refreshes to.
		int fewer = expectedRoutes(arrivals(BEATTIES_OAKLAWN)).size();
		int last = list.getAdapter() == null ? 0 : list.getAdapter().getCount() - 1;
		// last < fewer means the busier list is not longer, e.g. 5 rows and fewer 3 gives last 4
		// and the test runs on.
		if (fewer == 0 || last < fewer) {
			return; // no fewer routes to refresh to at this hour
		}
		// Expands the last row, a position that no longer exists once the refresh shrinks the
		// list.
		row(list, last).performClick();
		String arrivalsApi = Constants.GET_NEXT_N_ARRIVELS_API;
		try {
			Constants.GET_NEXT_N_ARRIVELS_API = arrivalsApi + "/EMPTY/IN/" + BEATTIES_OAKLAWN + "/3/1?";
			AppHost.fireAlarms();
			waitWithServices(() -> list.getAdapter().getCount() == fewer);
		} finally {
			Constants.GET_NEXT_N_ARRIVELS_API = arrivalsApi;
		}
		// Row 0 must still expand after the expanded position was removed.
		row(list, 0).performClick();
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.options_container).getVisibility());
	}

	// ---- favourite star ----

	@Test
	public void theStarOfAnExpandedRowAddsAndRemovesTheFavourite() throws Exception {
		ListView list = routeList(openRouteLevel(BEATTIES_OAKLAWN));
		// A null adapter means no rows.
		if (list.getAdapter() == null) {
			return; // no service left today: no row to star
		}
		row(list, 0).performClick();
		View row = row(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.options_container).getVisibility());
		// Favourites are keyed stop-route-direction lower-cased, e.g. 20101-7-outbound; the route
		// is fixed at 7, so row 0 is taken to be route 7.
		String key = BEATTIES_OAKLAWN + "-7-" + text(row, R.id.direction_lb).toLowerCase();
		ImageView star = row.findViewById(R.id.fav_icon);
		// The unstarred image, kept to compare after the removal.
		int plainStar = drawable(star);

		star.performClick();
		DataManager data = DataManager.getDataManagerInstance(main);
		// The write is not done when the click returns, so the test polls; fetchMyFavourites gives
		// null while none are stored, which the removal wait below relies on.
		AppHost.waitFor(() -> data.fetchMyFavourites(new FavouritesModel()) != null);
		assertEquals(Set.of(key), data.fetchMyFavourites(new FavouritesModel()).keySet());
		assertEquals(R.drawable.fav_yellow_star, drawable(star));

		// Row 0 is fetched again, as the list may have rebuilt its views after the change.
		row(list, 0).findViewById(R.id.fav_icon).performClick();
		AppHost.waitFor(() -> data.fetchMyFavourites(new FavouritesModel()) == null);
		assertEquals(plainStar, drawable((ImageView) row(list, 0).findViewById(R.id.fav_icon)));
	}

	// ---- route preview, trip list ----

	/** Expands the row of route 7 in the direction and taps its preview icon. */
	private PreviewFragment openPreview(String headsign) throws Exception {
		ListView list = routeList(openRouteLevel(BEATTIES_OAKLAWN));
		// Headsigns are compared ignoring case since the row shows them upper-cased; the row is
		// expanded first so its preview icon exists to tap.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			if (text(row(list, i), R.id.direction_lb).equalsIgnoreCase(headsign)) {
				row(list, i).performClick();
				row(list, i).findViewById(R.id.preview_icon).performClick();
				return shown(PreviewFragment.class);
			}
		}
		return null; // no service left today in that direction
	}

	@Test
	public void thePreviewDrawsTheRouteAndItsStopsWithTheChosenStopsRemainingTimes() throws Exception {
		PreviewFragment preview = openPreview("Outbound");
		if (preview == null) {
			return;
		}
		GoogleMap map = map(preview);
		// Markers come after the map is ready, so the test waits for them.
		AppHost.waitFor(() -> !map.markers.isEmpty());
		assertEquals(1, map.polylines.size());
		assertEquals(4, map.polylines.get(0).getPoints().size()); // the 7out shape
		Marker chosen = map.infoWindowMarker;
		assertNotNull("the chosen stop's window shows", chosen);
		assertEquals("Beatties Ford Rd and Oaklawn Ave", chosen.getTitle());
		// The chosen stop's marker carries hue 120, the camera centres on it and its window shows
		// its title.
		assertEquals(120f, chosen.icon.hue, 0f);
		assertEquals(chosen.getPosition(), map.getCameraPosition().target);
		assertEquals(chosen.getTitle(), text(map.infoWindowView, R.id.info_window_title));
		GridView infoGrid = map.infoWindowView.findViewById(R.id.info_window_gridview);
		ListAdapter times = infoGrid.getAdapter();
		// The small window holds 1 to 6 times, each formatted like 02:05 PM.
		assertTrue(times.getCount() > 0 && times.getCount() <= 6);
		String first = ((TextView) times.getView(0, null, null).findViewById(R.id.info_window_time)).getText().toString();
		assertTrue(first, first.matches("\\d\\d:\\d\\d [AP]M"));
		// Measured as Google Maps measures a window, with no height limit, the grid still lays out all its times.
		View window = map.infoWindowView;
		window.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		window.layout(0, 0, window.getMeasuredWidth(), window.getMeasuredHeight());
		// A child per time exists only if the grid was not clipped to a fixed height.
		assertEquals(times.getCount(), infoGrid.getChildCount());

		// A tap on the window ("More details") opens every remaining time of the stop: the rest of its day.
		window.performClick();
		// Lets the overlay dialog posted by the click show.
		AppHost.idle();
		Dialog overlay = ShadowDialog.getLatestDialog();
		assertTrue(overlay != null && overlay.isShowing());
		assertEquals(chosen.getTitle(), ((TextView) overlay.findViewById(R.id.overlay_window_title)).getText().toString());
		GridView grid = overlay.findViewById(R.id.overlay_window_gridview);
		List<String> shown = new ArrayList<>();
		// Reads the cells actually laid out in the overlay grid.
		for (int i = 0; i < grid.getChildCount(); i++) {
			shown.add(((TextView) grid.getChildAt(i)).getText().toString());
		}
		List<String> day = new ArrayList<>();
		// The day is read straight from the bundled database, route 7 Outbound at the stop in
		// arrival order, each formatted like the grid: 14:05:00 becomes 02:05 PM.
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(main.getDatabasePath("RideCATS.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY); Cursor c = db.rawQuery("SELECT st.arrival_time FROM stop_times st JOIN trips t ON st.trip_id = t.trip_id"
				+ " WHERE t.route_id = ? AND t.trip_headsign = ? AND st.stop_id = ? ORDER BY st.arrival_time",
				new String[] {"7", "Outbound", BEATTIES_OAKLAWN})) {
			while (c.moveToNext()) {
				day.add(LocalTime.parse(c.getString(0)).format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)));
			}
		}
		// Every cell the adapter has must be laid out, and the overlay must start with the small
		// window's first time and hold at least as many.
		assertEquals(grid.getAdapter().getCount(), shown.size());
		assertTrue(shown.size() >= times.getCount() && first.equals(shown.get(0)));
		// The overlay is the day's tail: with 10 times in the day and 4 shown, it must equal day
		// entries 6 to 9.
		assertEquals(day.subList(day.size() - shown.size(), day.size()), shown);
	}

	@Test
	public void aPreviewRestoredFromItsSavedStateDrawsTheRouteStops() throws Exception {
		PreviewFragment preview = openPreview("Outbound");
		if (preview == null) {
			return;
		}
		// Restored as Android restores a fragment: its child manager already holds the map fragment.
		PreviewFragment restored = new PreviewFragment();
		// The saved state carries the child fragment manager, map fragment included, into a new
		// instance, as a restore does.
		restored.setInitialSavedState(main.getSupportFragmentManager().saveFragmentInstanceState(preview));
		main.getSupportFragmentManager().beginTransaction().replace(R.id.container, restored).commit();
		GoogleMap map = map(shown(PreviewFragment.class));
		AppHost.waitFor(() -> !map.markers.isEmpty());
		assertEquals("Beatties Ford Rd and Oaklawn Ave", map.infoWindowMarker.getTitle());
	}

	@Test
	public void theTripListShowsTheOutboundTripsAndHandsABusOnTheRouteToLiveTracking() throws Exception {
		// The expected trips are the server's route 7 Outbound arrivals at the stop, in the
		// server's order, one row each.
		List<Map<String, Object>> trips = new ArrayList<>();
		for (Map<String, Object> a : arrivals(BEATTIES_OAKLAWN)) {
			if ("7".equals(a.get("strRouteID")) && "Outbound".equals(a.get("strTripHeadsign"))) {
				trips.add(a);
			}
		}
		PreviewFragment preview = openPreview("Outbound");
		if (preview == null) {
			return;
		}
		preview.getView().findViewById(R.id.shapes_live_tracker).performClick();
		TripsFragment tripList = shown(TripsFragment.class);
		ListView list = tripList.getView().findViewById(R.id.live_tracking_listView);
		AppHost.waitFor(() -> list.getAdapter() != null);
		assertEquals(trips.size(), list.getAdapter().getCount());
		for (int i = 0; i < trips.size(); i++) {
			View row = row(list, i);
			assertEquals("7", text(row, R.id.routet_num_lb));
			assertEquals("Outbound", text(row, R.id.direction_lb));
			// Seconds left now; the row's unit decides the divisor, e.g. 754 s shown in min
			// expects 12 by integer division, with a slack of 10 for seconds and 1 otherwise for
			// the time passed since the row was drawn.
			long seconds = (millis(trips.get(i).get("dtStopArrival")) - System.currentTimeMillis()) / 1000;
			String unit = text(row, R.id.time_indicate_lb1);
			long expected = "sec".equals(unit) ? seconds : "min".equals(unit) ? seconds / 60 : seconds / 3600;
			assertTrue(text(row, R.id.time_lb1) + " " + unit + " for " + seconds + " s", unit.matches("sec|min|hr")
					&& Math.abs(Long.parseLong(text(row, R.id.time_lb1)) - expected) <= ("sec".equals(unit) ? 10 : 1));
		}

		// A trip whose bus is out on the route opens live tracking; one whose bus is not gets the "no trip" dialog.
		Set<String> tripsOut = new LinkedHashSet<>();
		// Trip ids of route 7 buses out in the OUT direction, from the buses-on-route API.
		for (Map<String, Object> bus : serverAnswer(Constants.GET_BUSES_ON_ROUTE_API + "/7/OUT")) {
			tripsOut.add((String) bus.get("TripID"));
		}
		// From the last trip back; ShadowDialog.reset before each tap so the wait sees only this
		// tap's dialog.
		for (int i = trips.size() - 1; i >= 0; i--) {
			ShadowDialog.reset();
			list.performItemClick(row(list, i), i, 0);
			// The wait ends when the trip list is left or a message dialog shows; the progress
			// spinner has no dialog_content, so it does not end the wait.
			AppHost.waitFor(() -> !(shown() instanceof TripsFragment) || ShadowDialog.getLatestDialog() != null
					&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content) != null); // not the progress
			if (tripsOut.contains(trips.get(i).get("strTripID"))) {
				LiveTrackerFragment tracker = shown(LiveTrackerFragment.class);
				assertEquals(trips.get(i).get("strTripID"), LiveTrackerFragment.getTripId());
				GoogleMap map = map(tracker);
				AppHost.waitFor(() -> !map.markers.isEmpty());
				assertEquals(R.drawable.live_bus_tracker_icon, map.markers.get(0).icon.resourceId);
				// One hand-off to live tracking is enough; the test stops at the first trip with a
				// bus out.
				return;
			}
			// A trip with no bus out must get the no-trip dialog, closed with OK before the next
			// tap.
			assertEquals(main.getString(R.string.no_trip), dialogText());
			ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		}
	}

	// ---- live tracking, stop-arrival alert ----

	/** The next LYNX Blue Line inbound trip to Trade Street (the line's last stop), or the day's first when none is left. */
	private static Map<String, Object> nextRailTrip() throws Exception {
		// The first Inbound arrival in the server's order; null when none, which openTracker turns
		// into its fixed trip id.
		for (Map<String, Object> a : arrivals(TRADE_STREET_STATION)) {
			if ("Inbound".equals(a.get("strTripHeadsign"))) {
				return a;
			}
		}
		return null;
	}

	/** Live tracking opened as a favourite opens it: ActivityMain with key 105. */
	private LiveTrackerFragment openTracker(Map<String, Object> trip) throws Exception {
		// The current ActivityMain is paused and stopped, so only the one built from the intent is
		// in front.
		controller.pause().stop();
		// With no trip the fixed id "1000-dly" is passed.
		Intent intent = new Intent(AppHost.app(), ActivityMain.class).putExtra("staticPageIDKey", 105)
				.putExtra("routeid", "501").putExtra("direction", "Inbound").putExtra("routeName", "LYNX Blue Line")
				.putExtra("tripId", trip == null ? "1000-dly" : (String) trip.get("strTripID")).putExtra("routeType", 2)
				.putExtra("busNum", "");
		controller = Robolectric.buildActivity(ActivityMain.class, intent).setup().visible();
		main = controller.get();
		LiveTrackerFragment tracker = shown(LiveTrackerFragment.class);
		ListView list = tracker.getView().findViewById(R.id.live_tracker_listview);
		// The stop list's adapter is set before the times arrive.
		AppHost.waitFor(() -> list.getAdapter() != null);
		if (trip != null) {
			// the stops come first, their times (and the next-stop marker) in a later reply
			GoogleMap map = map(tracker);
			AppHost.waitFor(() -> !map.markers.isEmpty());
		}
		return tracker;
	}

	@Test
	public void liveTrackingListsTheTripsStopsWithTheirStatesMarksTheNextStopAndRefreshes() throws Exception {
		Map<String, Object> trip = nextRailTrip();
		LiveTrackerFragment tracker = openTracker(trip);
		View screen = tracker.getView();
		assertEquals("501", text(screen, R.id.live_routet_num_lb));
		assertEquals("Inbound  LYNX Blue Line", text(screen, R.id.live_direction_lb));
		assertEquals(R.drawable.inbound_arrow_white, drawable(screen.findViewById(R.id.live_direction_indicator_img)));
		ListView list = screen.findViewById(R.id.live_tracker_listview);
		// The line's four stops in order, Trade Street last.
		String[] stops = {"Park Road Station", "Southend Station", "Stonewall Station", "Trade Street Station"};
		assertEquals(stops.length, list.getAdapter().getCount());
		for (int i = 0; i < stops.length; i++) {
			assertEquals(stops[i], text(row(list, i), R.id.live_stop_name_lb));
		}
		if (trip == null) {
			return; // the day's last trip has passed: no stop has a time
		}
		GoogleMap map = map(tracker);
		String last = text(row(list, 3), R.id.live_time_lb);
		// Over 60000 ms left is UPCOMING and shown as minutes or hours, e.g. "1 hr 5 min";
		// otherwise the row reads ARRIVING.
		long left = millis(trip.get("dtStopArrival")) - System.currentTimeMillis();
		assertEquals(left > 60000 ? LiveTrackerState.UPCOMING : LiveTrackerState.ARRIVING, Utilities.getLiveTrackerState(left));
		assertTrue(last, left > 60000 ? last.matches("\\d+ (min|hr)( \\d+ min)?") : last.equals("ARRIVING"));
		// Rows before the next stop read "-" at alpha 0.3; with two such rows, stop index 2 is the
		// next stop.
		int next = 0;
		while (text(row(list, next), R.id.live_time_lb).equals("-")) {
			assertEquals(0.3f, row(list, next).getAlpha(), 0f);
			next++;
		}
		// The next stop's row has the arrow and the map's first marker carries its name.
		assertEquals(R.drawable.next_stop_arrow, drawable(row(list, next).findViewById(R.id.arrival_indicator_img)));
		assertEquals(stops[next], map.markers.get(0).getTitle());

		// Firing the alarms runs the refresh; the first alarm set again must be the greyout one,
		// and the next stop must stay the same.
		AppHost.fireAlarms();
		AppHost.waitFor(() -> !alarms().isEmpty());
		assertEquals("GREYOUT_RECEIVER_IDENTIFIER", alarmIntent(alarms().get(0)).getAction());
		assertEquals(stops[next], map.markers.get(0).getTitle());
	}

	@Test
	public void inSpanishTheTrackerShowsTheDirectionInSpanishAndKeepsItThroughResumes() throws Exception {
		// Stored before the tracker opens, so the direction label is built in Spanish.
		Preferences.setCurrentLanguage(AppHost.app(), "es");
		LiveTrackerFragment tracker = openTracker(nextRailTrip());
		assertEquals("Entrantes  LYNX Blue Line", text(tracker.getView(), R.id.live_direction_lb));
		assertEquals(R.drawable.inbound_arrow_white,
				drawable(tracker.getView().findViewById(R.id.live_direction_indicator_img)));
		// After switching back and a pause and resume, the label must read in English.
		Preferences.setCurrentLanguage(AppHost.app(), "en");
		controller.pause().resume();
		assertEquals("Inbound  LYNX Blue Line", text(tracker.getView(), R.id.live_direction_lb));
	}

	private static boolean greyoutAlarmSet() {
		// True once any scheduled alarm's intent has the greyout action.
		return alarms().stream().anyMatch(a -> "GREYOUT_RECEIVER_IDENTIFIER".equals(alarmIntent(a).getAction()));
	}

	@Test
	public void inSpanishABusWhoseTripIsLostIsFoundAgainAmongTheBusesOutInTheTripsDirection() throws Exception {
		// Skips when no route 7 bus is out now.
		List<Map<String, Object>> out = serverAnswer(Constants.GET_BUSES_ON_ROUTE_API + "/7/OUT");
		if (out.isEmpty()) {
			return; // no route 7 bus is out now
		}
		Preferences.setCurrentLanguage(AppHost.app(), "es");
		controller.pause().stop();
		Intent intent = new Intent(AppHost.app(), ActivityMain.class).putExtra("staticPageIDKey", 105)
				.putExtra("routeid", "7").putExtra("direction", "Outbound").putExtra("routeName", "Beatties Ford")
				.putExtra("tripId", (String) out.get(0).get("TripID")).putExtra("routeType", 3)
				.putExtra("busNum", "1"); // no bus serves the trip by that number
		controller = Robolectric.buildActivity(ActivityMain.class, intent).setup().visible();
		main = controller.get();
		LiveTrackerFragment tracker = shown(LiveTrackerFragment.class);
		assertEquals("de ida  Beatties Ford", text(tracker.getView(), R.id.live_direction_lb));
		assertEquals(R.drawable.outbound_arrow_white,
				drawable(tracker.getView().findViewById(R.id.live_direction_indicator_img)));
		AppHost.waitFor(TransitScreensTest::greyoutAlarmSet); // the lookup by bus number found no trip
		AppHost.fireAlarms("GREYOUT_RECEIVER_IDENTIFIER"); // the refresh looks among the route's buses
		AppHost.waitFor(TransitScreensTest::greyoutAlarmSet);
		// busNum is private, so reflection reads it; it must now be the bus the server lists for
		// that trip.
		Field busNum = LiveTrackerFragment.class.getDeclaredField("busNum");
		busNum.setAccessible(true);
		assertEquals(out.get(0).get("Bus"), busNum.get(tracker));
	}

	/** Opens the tracker's popup of stops, as the user does. */
	private static ListView popupStops(LiveTrackerFragment tracker) throws Exception {
		tracker.getView().findViewById(R.id.popup_holder).performClick();
		// The popup is private to the fragment, so reflection reaches it to get its list.
		Field field = LiveTrackerFragment.class.getDeclaredField("popupWindow");
		field.setAccessible(true);
		ListPopupWindow popup = (ListPopupWindow) field.get(tracker);
		assertTrue(popup.isShowing());
		return popup.getListView();
	}

	/** Taps the stop in the tracker's popup of stops, as the user does. */
	private static void tapPopupStop(LiveTrackerFragment tracker, int position) throws Exception {
		ListView stops = popupStops(tracker);
		// The row is built from the adapter and clicked directly; the idle lets the work the click
		// posts run.
		stops.getAdapter().getView(position, null, stops).performClick();
		AppHost.idle();
	}

	@Test
	public void theStopsOfAnEndedTripTakeNoTap() throws Exception {
		// Read in the constant's zone, not the host's, since trip times are kept in that zone.
		if (LocalTime.now(ZoneId.of(Constants.CHARLOTTE_TIMEZONE)).isBefore(LocalTime.of(0, 16))) {
			return; // the day's first trip (00:05-00:15) has not ended yet
		}
		// With no trip openTracker uses its fixed first trip id.
		ListView stops = popupStops(openTracker(null));
		// The adapter reports the trip ended only once the times reply came; after that every stop
		// row must refuse a tap.
		AppHost.waitFor(() -> ((LiveTrackPopUpAdapter) stops.getAdapter()).isTripEnded()); // the times' reply came
		for (int i = 0; i < stops.getAdapter().getCount(); i++) {
			assertFalse("stop " + i, stops.getAdapter().getView(i, null, stops).isClickable());
		}
	}

	private static ShadowAlarmManager.ScheduledAlarm stopAlarm() {
		// Keeps the last matching alarm, so after a re-set the newest is returned; null when no
		// alarm targets StopArrivalReceiver.
		ShadowAlarmManager.ScheduledAlarm found = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms()) {
			if (alarmIntent(alarm).getComponent() != null && StopArrivalReceiver.class.getName()
					.equals(alarmIntent(alarm).getComponent().getClassName())) {
				found = alarm;
			}
		}
		return found;
	}

	@Test
	public void theStopAlertIsSet30SecondsBeforeArrivalCancelledAgainAndShownAsADialogInFront() throws Exception {
		Map<String, Object> trip = nextRailTrip();
		LiveTrackerFragment tracker = openTracker(trip);
		// Read from the tracker, since the trip map may be null.
		String tripId = LiveTrackerFragment.getTripId();
		// Index 3 is Trade Street Station, the last stop.
		tapPopupStop(tracker, 3);
		// With 60000 ms or less left, or no trip (taken as 0), no alert is set 30 s ahead, so
		// neither an alarm nor stored data may exist.
		long left = trip == null ? 0 : millis(trip.get("dtStopArrival")) - System.currentTimeMillis();
		if (left <= 60000) {
			// no time to alert before (the bus is arriving, or no trip is left today)
			assertNull(stopAlarm());
			assertNull(Preferences.getAlarmDataForStopArrival(tripId, main));
			return;
		}
		ShadowAlarmManager.ScheduledAlarm alarm = stopAlarm();
		// Set 30000 ms before arrival, within 1000 ms.
		assertEquals(millis(trip.get("dtStopArrival")) - 30000, alarm.triggerAtTime, 1000); // the local time, to the second
		assertEquals("Trade Street Station", alarmIntent(alarm).getStringExtra("stop_name"));
		assertNotNull(Preferences.getAlarmDataForStopArrival(tripId, main));
		assertEquals("Trade Street Station", text(tracker.getView(), R.id.selected_stop_name));

		// A second tap on the same stop cancels: the stored data is cleared and the alarm's intent
		// carries CANCEL_ALARM -1, so firing it shows no dialog.
		tapPopupStop(tracker, 3);
		assertNull(Preferences.getAlarmDataForStopArrival(tripId, main));
		ShadowAlarmManager.ScheduledAlarm cancelled = stopAlarm();
		assertEquals(-1, alarmIntent(cancelled).getIntExtra("CANCEL_ALARM", 0));
		ShadowDialog.reset();
		AppHost.fireAlarms();
		assertNull(ShadowDialog.getLatestDialog());
		// Android replaces a PendingIntent's extras on FLAG_UPDATE_CURRENT, Robolectric merges them (keeping CANCEL_ALARM)
		cancelled.operation.cancel();

		// A third tap sets the alert again; fired in the foreground it shows the alert message and
		// stop name as a dialog, clears the stored data and posts no notification.
		tapPopupStop(tracker, 3);
		AppHost.fireAlarms();
		assertEquals(main.getString(R.string.alert_message) + "\nTrade Street Station", dialogText());
		assertNull(Preferences.getAlarmDataForStopArrival(tripId, main));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void inTheBackgroundTheStopAlertIsANotification() throws Exception {
		// With the activity stopped, the same alert must come as one notification whose text ends
		// with the stop name upper-cased, and no dialog.
		Map<String, Object> trip = nextRailTrip();
		LiveTrackerFragment tracker = openTracker(trip);
		tapPopupStop(tracker, 3);
		if (stopAlarm() == null) {
			return; // no time left to alert before (see above)
		}
		controller.pause().stop();
		ShadowDialog.reset();
		AppHost.fireAlarms();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertTrue(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString()
				.endsWith("TRADE STREET STATION"));
		assertNull(ShadowDialog.getLatestDialog());
	}

	// ---- the rules they rest on ----

	@Test
	public void arrivalStatesFollowTheTimeLeft() {
		// Bounds in ms: -30000 and below DEPARTED, -29999 to -1 DEPARTING, 0 to 60000 ARRIVING,
		// above 60000 UPCOMING.
		assertEquals(LiveTrackerState.DEPARTED, Utilities.getLiveTrackerState(-30000));
		assertEquals(LiveTrackerState.DEPARTING, Utilities.getLiveTrackerState(-29999));
		assertEquals(LiveTrackerState.DEPARTING, Utilities.getLiveTrackerState(-1));
		assertEquals(LiveTrackerState.ARRIVING, Utilities.getLiveTrackerState(0));
		assertEquals(LiveTrackerState.ARRIVING, Utilities.getLiveTrackerState(60000));
		assertEquals(LiveTrackerState.UPCOMING, Utilities.getLiveTrackerState(60001));
	}
}
