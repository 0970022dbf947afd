package com.talrivia.ridecats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.talrivia.ridecats.common.managers.DataManager;
import com.talrivia.ridecats.responsemodel.ClosestStopsResponse;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.view.ActivityMain;
import com.talrivia.ridecats.view.RouteLevelFragment;
import com.talrivia.ridecats.view.SplashScreen;
import com.talrivia.ridecats.view.StopLelvelFragment;
import com.talrivia.ridecats.widgets.SwipableListView.SwipeLayout;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home screen of ActivityMain (closest stops, next arrivals, park-and-ride, search), as the app opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1400dp")
public class HomeTest {

	/** Between Stonewall and Southend: rail stops with and without parking and bus stops are all near. */
	private static final double LAT = 35.2200;
	private static final double LNG = -80.8500;

	private SplashScreen splash;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		AppHost.server();
		AppHost.deviceAt(LAT, LNG);
		Preferences.setRegisteredEmail(AppHost.app(), "rider@example.com");
		// The first launch: the splash imports the bundled DB, then starts ActivityMain.
		splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		AppHost.runServices();
	}

	private ActivityMain openHome() throws Exception {
		ActivityMain main = AppHost.follow(splash, ActivityMain.class).get();
		AppHost.waitFor(() -> stopsList(main).getChildCount() > 0);
		return main;
	}

	private static ListView stopsList(ActivityMain main) {
		return (ListView) main.findViewById(R.id.stop_level_listview);
	}

	private static ClosestStopsResponse stopAt(ActivityMain main, int position) {
		return (ClosestStopsResponse) stopsList(main).getAdapter().getItem(position);
	}

	private static View rowOf(ActivityMain main, String stopId) {
		ListView list = stopsList(main);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (stopAt(main, list.getFirstVisiblePosition() + i).getStopId().equals(stopId)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no row for stop " + stopId);
	}

	/** Whether the stop's row is laid out as a parking (swipe) row yet; the parking counts come in a later reply. */
	private static boolean isParkingRow(ActivityMain main, String stopId) {
		try {
			return rowOf(main, stopId) instanceof SwipeLayout;
		} catch (AssertionError notLaidOutYet) {
			return false;
		}
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The number and unit a row shows in its time/distance slot, whatever its kind. */
	private static String[] slot(View row) {
		int[][] ids = {{R.id.bus_time_lb, R.id.bus_time_indicate_lb}, {R.id.rail_time_lb, R.id.rail_time_indicate_lb},
				{R.id.rail_nonparking_time_lb, R.id.rail_nonparking_time_indicate_lb}};
		for (int[] id : ids) {
			if (row.findViewById(id[0]) != null) {
				return new String[] {text(row, id[0]), text(row, id[1])};
			}
		}
		throw new AssertionError("not a stop row");
	}

	private static boolean isDistance(String unit) {
		return unit.endsWith("feet") || unit.endsWith("mile");
	}

	private static boolean isRouteLevelShown(ActivityMain main) {
		AppHost.idle();
		return main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof RouteLevelFragment;
	}

	/** The stops nearest the position, by the GTFS file the server and the bundled DB are built from. */
	private static List<String> nearestStopIds(int max) throws Exception {
		List<String[]> stops = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File("src/main/data/gtfs/stops.txt").toPath())) {
			if (!line.startsWith("stop_id")) {
				stops.add(line.split(","));
			}
		}
		stops.sort((a, b) -> Double.compare(dist2(a), dist2(b)));
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < Math.min(max, stops.size()); i++) {
			ids.add(stops.get(i)[0]);
		}
		return ids;
	}

	private static double dist2(String[] stop) {
		double dLat = Double.parseDouble(stop[2]) - LAT;
		double dLng = (Double.parseDouble(stop[3]) - LNG) * Math.cos(Math.toRadians(LAT));
		return dLat * dLat + dLng * dLng;
	}

	/** Milliseconds to the stop's next arrival in a direction it serves, as the server answers now; -1 for none. */
	private static long serverNextArrivalIn(ClosestStopsResponse stop) throws Exception {
		JsonNode rows = new ObjectMapper().readTree(new URL(Constants.GET_NEXT_N_ARRIVELS_API + "/EMPTY/IN/" + stop.getStopId() + "/1/1"));
		long best = -1;
		for (JsonNode row : rows) {
			String headsign = row.get("strTripHeadsign").getTextValue();
			if (("Inbound".equals(headsign) && stop.isInbound()) || ("Outbound".equals(headsign) && stop.isOutbound())) {
				long at = Long.parseLong(row.get("dtStopArrival").getTextValue().replaceAll("^/Date\\((\\d+).*$", "$1"));
				best = best < 0 ? at : Math.min(best, at);
			}
		}
		return best < 0 ? -1 : best - System.currentTimeMillis();
	}

	@Test
	public void homeListsTheTenClosestStopsFromTheServerAndRefreshesEvery30s() throws Exception {
		ActivityMain main = openHome();
		assertEquals("35.22", Preferences.getCurrentLatitude(main));
		List<String> expected = nearestStopIds(10);
		ListView list = stopsList(main);
		assertEquals(expected.size(), list.getAdapter().getCount());
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i), stopAt(main, i).getStopId());
		}
		View first = list.getChildAt(0);
		String name = first.findViewById(R.id.bus_stop_name_lb) != null ? text(first, R.id.bus_stop_name_lb)
				: first.findViewById(R.id.rail_stop_name_lb) != null ? text(first, R.id.rail_stop_name_lb)
				: text(first, R.id.rail_nonparking_stop_name_lb);
		assertEquals(stopAt(main, 0).getStopName().toUpperCase(), name);
		AppHost.screenshot(main, "home");

		// The user walks to Southend; the 30 s refresh lists the stops around the new position.
		AppHost.deviceAt(35.2156, -80.8556);
		AppHost.fireAlarms();
		AppHost.waitFor(() -> "11003".equals(stopAt(main, 0).getStopId()));
		assertEquals("35.2156", Preferences.getCurrentLatitude(main));

		// The parking rows moved with the new order; the 5 s alarm still toggles the right ones.
		AppHost.waitFor(() -> isParkingRow(main, "11004"));
		SwipeLayout.Status before = ((SwipeLayout) rowOf(main, "11004")).getOpenStatus();
		AppHost.fireAlarms("AUTOSWIPE_INTERVEL_CHECK");
		assertTrue(before != ((SwipeLayout) rowOf(main, "11004")).getOpenStatus());
	}

	@Test
	public void offlineTheStopsComeFromTheLocalDbWithDistancesInFeetOrMilesThenPiesOrMillas() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityMain main = AppHost.follow(splash, ActivityMain.class).get();
		assertTrue(AppHost.runServices() > 0);
		ClosestStopsResponse[] fromDb = DataManager.getDataManagerInstance(main).retreiveClosestStopsList();
		ListView list = stopsList(main);
		AppHost.waitFor(() -> list.getChildCount() > 0);
		assertEquals(fromDb.length, list.getAdapter().getCount());
		for (int i = 0; i < fromDb.length; i++) {
			assertEquals(fromDb[i].getStopId(), stopAt(main, i).getStopId());
		}
		for (int i = 0; i < list.getChildCount(); i++) {
			String unit = slot(list.getChildAt(i))[1];
			assertTrue(unit, unit.equals(" feet") || unit.equals(" mile"));
		}
		// Switched to Spanish on the home screen: the rows relabel at once.
		((Switch) main.findViewById(R.id.language_control)).setChecked(true);
		AppHost.idle();
		for (int i = 0; i < list.getChildCount(); i++) {
			String unit = slot(list.getChildAt(i))[1];
			assertTrue(unit, unit.equals(" pies") || unit.equals(" milla"));
		}
	}

	@Test
	public void whenTheServerFailsTheStopsComeFromTheLocalDb() throws Exception {
		Constants.CLOSEST_STOPS_API = AppHost.server().baseUrl() + "/nowhere";
		// Stonewall's last trip is run by route 5, whose id lies inside 501's.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.app().getDatabasePath("RideCATS.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("UPDATE trips SET route_id = '5' WHERE trip_id = (SELECT trip_id FROM stop_times WHERE stop_id = '11002'"
				+ " ORDER BY rowid DESC LIMIT 1)");
		db.close();
		ActivityMain main = AppHost.follow(splash, ActivityMain.class).get();
		AppHost.waitFor(() -> {
			try {
				return AppHost.runServices() > 0;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		AppHost.waitFor(() -> stopsList(main).getChildCount() > 0);
		ClosestStopsResponse[] fromDb = DataManager.getDataManagerInstance(main).retreiveClosestStopsList();
		assertEquals(fromDb[0].getStopId(), stopAt(main, 0).getStopId());
		String routes = "";
		for (ClosestStopsResponse stop : fromDb) {
			routes = "11002".equals(stop.getStopId()) ? stop.getRoutes() : routes;
		}
		assertTrue(routes, Arrays.asList(routes.split("-")).containsAll(Arrays.asList("501", "5")));
	}

	@Test
	public void eachRowShowsTheNextArrivalTheServerHasForItsDirections() throws Exception {
		ActivityMain main = openHome();
		ListView list = stopsList(main);
		List<Long> expected = new ArrayList<Long>();
		for (int i = 0; i < list.getChildCount(); i++) {
			expected.add(serverNextArrivalIn(stopAt(main, i)));
		}
		// Arrivals come per stop and direction after the list, and the rows are redrawn after each of them; wait
		// until every row shows what its stop has: the soonest arrival of its directions, or its distance.
		AppHost.waitFor(() -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				if (!showsNextArrival(slot(list.getChildAt(i)), expected.get(i))) {
					return false;
				}
			}
			return true;
		});
	}

	/** A row with no arrival shows its distance; one due in 1 to 120 minutes shows those minutes, give or take one. */
	private static boolean showsNextArrival(String[] shown, long millis) {
		if (millis < 0) {
			return isDistance(shown[1]);
		} else if (millis >= 60000 && millis < 7200000) {
			return "min".equals(shown[1]) && Math.abs(Long.parseLong(shown[0]) - millis / 60000) <= 1;
		}
		return millis < 60000 || !isDistance(shown[1]);
	}

	@Test
	public void aRailStopWithParkingShowsItsCountsAndSwipesByItselfAndByHand() throws Exception {
		ActivityMain main = openHome();
		// Southend has a lot of 300 spaces with 120 taken (parking.csv); Stonewall has no lot.
		AppHost.waitFor(() -> isParkingRow(main, "11003"));
		SwipeLayout southend = (SwipeLayout) rowOf(main, "11003");
		assertEquals("180", text(southend, R.id.available_parking_count_lb));
		assertEquals("of 300", text(southend, R.id.total_parking_count_lb));
		assertEquals(View.VISIBLE, southend.findViewById(R.id.parking_indicator_lb).getVisibility());
		assertNotNull(rowOf(main, "11002").findViewById(R.id.rail_nonparking_stop_name_lb));
		assertEquals(SwipeLayout.Status.Close, southend.getOpenStatus());

		// The 5 s alarm swipes it open, the next one closed again (fired alone: the 30 s refresh would rebuild
		// the rows, parking rows last, under the test).
		AppHost.fireAlarms("AUTOSWIPE_INTERVEL_CHECK");
		SwipeLayout opened = (SwipeLayout) rowOf(main, "11003");
		assertEquals(SwipeLayout.Status.Open, opened.getOpenStatus());
		View surface = opened.getChildAt(1);
		assertEquals(-opened.getChildAt(0).getWidth(), (int) surface.getTranslationX());
		AppHost.screenshot(main, "home-swiped");
		AppHost.fireAlarms("AUTOSWIPE_INTERVEL_CHECK");
		assertEquals(SwipeLayout.Status.Close, ((SwipeLayout) rowOf(main, "11003")).getOpenStatus());

		// By hand: a drag to the left opens it; a tap on the row opens the stop's route level.
		SwipeLayout row = (SwipeLayout) rowOf(main, "11003");
		float y = row.getHeight() / 2f;
		touch(row, MotionEvent.ACTION_DOWN, row.getWidth() - 20, y);
		for (int x = row.getWidth() - 40; x > 20; x -= 40) {
			touch(row, MotionEvent.ACTION_MOVE, x, y);
		}
		touch(row, MotionEvent.ACTION_UP, 20, y);
		assertEquals(SwipeLayout.Status.Open, row.getOpenStatus());
		touch(row, MotionEvent.ACTION_DOWN, 100, y);
		touch(row, MotionEvent.ACTION_UP, 100, y);
		assertTrue(isRouteLevelShown(main));
		assertEquals("11003", Preferences.getStopIdKey(main));
	}

	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
		AppHost.idle();
	}

	@Test
	public void searchByNameOpensThatStopsRouteLevelAndBackReturnsHome() throws Exception {
		ActivityMain main = openHome();
		main.findViewById(R.id.search_icon).performClick();
		EditText input = (EditText) main.findViewById(R.id.searchInput);
		assertEquals(View.VISIBLE, input.getVisibility());
		ListView results = (ListView) main.findViewById(R.id.searchListView);
		input.setText("Pa");
		AppHost.idle();
		assertEquals(View.GONE, results.getVisibility());
		input.setText("Park Road");
		AppHost.idle();
		assertEquals(View.VISIBLE, results.getVisibility());
		int parkRoad = -1;
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			ClosestStopsResponse found = (ClosestStopsResponse) results.getAdapter().getItem(i);
			assertTrue(found.getStopName(), found.getStopName().contains("Park Road"));
			parkRoad = "11004".equals(found.getStopId()) ? i : parkRoad;
		}
		results.performItemClick(null, parkRoad, parkRoad);
		assertTrue(isRouteLevelShown(main));
		assertEquals("11004", Preferences.getStopIdKey(main));
		assertEquals(View.GONE, main.toolbarFav.getVisibility());

		// Back: home again, registered and with its star; back on home leaves the app.
		main.onBackPressed();
		AppHost.idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof StopLelvelFragment);
		assertEquals(View.VISIBLE, main.toolbarFav.getVisibility());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void cancelClosesTheSearchList() throws Exception {
		ActivityMain main = openHome();
		main.findViewById(R.id.search_icon).performClick();
		((EditText) main.findViewById(R.id.searchInput)).setText("Station");
		AppHost.idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.searchListView).getVisibility());
		main.findViewById(R.id.search_cancel_icon).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.searchListView).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.searchInput).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.search_icon).getVisibility());
	}
}
