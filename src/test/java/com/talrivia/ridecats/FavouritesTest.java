/*
 * Exercises the favourites page of MenuActivity, reached from ActivityMain's drawer, against the
 * local server's arrivals. setUp resets state and launches to the main screen at the stop's
 * coordinates. favourite() writes rows straight into the user database. arrivals() opens the page
 * and polls until the refresh alarm is set and the first row shows the expected number of trips,
 * running queued services on each round. Expected counts come from serverTrips, which asks the
 * same server the screen uses, so the assertions hold whatever hour the tests run. Tests then tap
 * rows, stars and trips and follow the resulting intents back into ActivityMain.
 */
package com.talrivia.ridecats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivia.ridecats.common.managers.DataManager;
import com.talrivia.ridecats.common.sqlite.RequestInfo;
import com.talrivia.ridecats.common.sqlite.model.FavouritesModel;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.view.ActivityMain;
import com.talrivia.ridecats.view.LiveTrackerFragment;
import com.talrivia.ridecats.view.MenuActivity;
import com.talrivia.ridecats.view.PreviewFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Scanner;

/** Favourites (and the favourite star on this screen), opened from the drawer of the main screen as the user does. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/** Transit Center Bay A: route 7 runs there every 30 min, route 11 has no service in the data set. */
	private static final String STOP = "20001";

	private ActivityController<ActivityMain> main;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		AppHost.server();
		// The same coordinates as the favourited stop.
		main = AppHost.launchToMain(35.2236, -80.8436);
	}

	/** Saves a favourite the way the star does: the user DB insert of action 36. */
	private static void favourite(String routeId, String routeName) {
		FavouritesModel model = new FavouritesModel();
		model.setStrStopId(STOP);
		model.setStrRouteId(routeId);
		model.setStrDirection("Inbound");
		model.setStrRouteName(routeName);
		model.setStrStopName("Transit Center Bay A");
		model.setStrStopLatitude("35.2236");
		model.setStrStopLongitude("-80.8436");
		model.setRouteType(3);
		// An id of zero or less fails the test before the screen is opened.
		assertTrue(DataManager.getDataManagerInstance(AppHost.app()).insertIntoFavourites(model) > 0);
	}

	private static LinkedHashMap<String, FavouritesModel> saved() {
		return DataManager.getDataManagerInstance(AppHost.app()).fetchMyFavourites(new FavouritesModel());
	}

	/** The drawer's Favorites entry, followed into the MenuActivity it starts. */
	private ActivityController<MenuActivity> openFavourites() {
		main.get().findViewById(R.id.nav_favorites).performClick();
		ActivityController<MenuActivity> menu = AppHost.follow(main.get(), MenuActivity.class);
		// Kept as a stopped controller rather than destroyed, so shownInMain can later restart it
		// with the menu's intent.
		main.pause().stop(); // covered by the menu screen
		return menu;
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network, which the offline tests use to make the screen read arrivals from the
		// local database.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** The server's next trips (id, bus) for the route inbound at the stop, as the screen asks for them. */
	private static List<String[]> serverTrips(String routeId) throws Exception {
		List<String[]> trips = new ArrayList<String[]>();
		// The same API and path as the screen's request, so the rows match what the screen
		// receives at this moment.
		try (InputStream in = new URL(Constants.GET_NEXT_N_ARRIVELS_API + "/EMPTY/IN/" + STOP + "/3/1").openStream()) {
			// The "\\A" delimiter makes the scanner return the whole body as one token.
			JSONArray rows = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			for (int i = 0; i < rows.length(); i++) {
				JSONObject row = rows.getJSONObject(i);
				// Rows for other routes or with another headsign are skipped; for example, a route
				// 11 row is not counted for route 7.
				if (routeId.equals(row.getString("strRouteID")) && "Inbound".equals(row.getString("strTripHeadsign"))) {
					trips.add(new String[] {row.getString("strTripID"), String.valueOf(row.getInt("iBusNum"))});
				}
			}
		}
		return trips;
	}

	private static ListView list(MenuActivity menu) {
		return (ListView) menu.findViewById(R.id.favourites_listview);
	}

	private static View row(MenuActivity menu, int position) {
		AppHost.idle();
		ListView list = list(menu);
		// getChildAt indexes only the laid-out children, so the adapter position is shifted by the
		// first visible one. A row not yet laid out gives null, which the polling loops treat as
		// "not yet".
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The expanded row's trip times that show a time (a "-" marks a missing trip). */
	private static int tripsShown(View row) {
		int shown = 0;
		for (int id : new int[] {R.id.fav_first_trip_time_lb, R.id.fav_second_trip_time_lb, R.id.fav_third_trip_time_lb}) {
			// A "-" has no digit and counts 0; a time such as "5:40" counts 1.
			shown += ((TextView) row.findViewById(id)).getText().toString().matches(".*\\d.*") ? 1 : 0;
		}
		return shown;
	}

	/** The favourites' own refresh alarm (key 54); the home below keeps its own (51). */
	private static ShadowAlarmManager.ScheduledAlarm refreshAlarm() {
		AlarmManager am = (AlarmManager) AppHost.app().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			Intent intent = shadowOf(alarm.operation).getSavedIntent();
			// Alarms without the extra read as 0, so they never match.
			if ("API_INTERVEL_CHECK".equals(intent.getAction()) && intent.getIntExtra("data_reminder_key", 0) == 54) {
				return alarm;
			}
		}
		return null;
	}

	/** Opens favourites of route 7 (served) and route 11 (no service) and waits for route 7's arrivals. */
	private MenuActivity favouritesWithArrivals(int expected) throws Exception {
		favourite("7", "Beatties Ford Road");
		favourite("11", "Providence Road");
		// Route 7 is inserted first and is expected as row 0; the trip count waited for applies to
		// that row only.
		return arrivals(expected);
	}

	/** Opens favourites and waits until the first row shows the expected number of trips. */
	private MenuActivity arrivals(int expected) throws Exception {
		MenuActivity menu = openFavourites().get();
		AppHost.waitFor(() -> {
			try {
				// Run on each round because the screen may queue services while it loads;
				// BooleanSupplier cannot throw checked exceptions, so a failure is rethrown as an
				// AssertionError.
				AppHost.runServices();
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			// All three must hold, since the alarm, the row and its trip times can appear at
			// different rounds.
			return refreshAlarm() != null && row(menu, 0) != null && tripsShown(row(menu, 0)) == expected;
		});
		return menu;
	}

	@Test
	public void drawerFavouritesListsTheFavouritesWithTheirNextArrivalsAndDimsARouteWithoutServiceToday()
			throws Exception {
		List<String[]> trips = serverTrips("7");
		// A row has three trip slots, so with five server trips the expected count is 3, and with
		// one trip it is 1.
		MenuActivity menu = favouritesWithArrivals(Math.min(3, trips.size()));
		assertEquals(2, list(menu).getCount());
		View served = row(menu, 0);
		View noService = row(menu, 1);
		assertEquals("7", ((TextView) served.findViewById(R.id.favourite_routet_num_lb)).getText().toString());
		assertEquals("INBOUND", ((TextView) served.findViewById(R.id.favourite_direction_lb)).getText().toString());
		assertEquals("BEATTIES FORD ROAD", ((TextView) served.findViewById(R.id.favourite_stop_name_lb)).getText().toString());
		assertEquals("11", ((TextView) noService.findViewById(R.id.favourite_routet_num_lb)).getText().toString());
		assertEquals(1.0f, served.getAlpha(), 0f);
		// The route without service is dimmed to 0.3, and its star and preview icon do not take
		// clicks.
		assertEquals(0.3f, noService.getAlpha(), 0f);
		assertTrue(served.findViewById(R.id.favorite_icon).isClickable());
		assertFalse(noService.findViewById(R.id.favorite_icon).isClickable());
		assertFalse(noService.findViewById(R.id.favourite_preview_icon).isClickable());
		assertEquals(0, tripsShown(noService));
		if (!trips.isEmpty()) {
			// The minutes label holds only digits when a trip exists; with no trips left today
			// this check is skipped.
			assertTrue(((TextView) served.findViewById(R.id.min_favourite_time_lb1)).getText().toString().matches("\\d+"));
		}
	}

	@Test
	public void offlineTheArrivalsComeFromTheLocalDatabase() throws Exception {
		List<String[]> trips = serverTrips("7");
		offline();
		// The expected count still comes from the server, so the local database must give the same
		// number of trips.
		MenuActivity menu = favouritesWithArrivals(Math.min(3, trips.size()));
		assertEquals(0, tripsShown(row(menu, 1)));
	}

	@Test
	public void theLocalDatabaseAnswersEachFavouriteOnceAndKnowsTheRoutesRunningToday() throws Exception {
		HashMap<String, String> values = new HashMap<String, String>();
		values.put("stop_id", STOP);
		values.put("route_id", "7");
		values.put("trip_headsign", "Inbound");
		RequestInfo request = new RequestInfo();
		request.setWhereClauseValues(values);
		DataManager data = DataManager.getDataManagerInstance(AppHost.app());
		// One result for the favourite when the server has trips today, none otherwise.
		assertEquals(serverTrips("7").isEmpty() ? 0 : 1, data.fetchFavArrivals(request).size());
		// A comma list with and without spaces; only route 11 comes back as not running, mapped to
		// 0.
		values.put("route_id", "7, 9,11");
		assertEquals(Collections.singletonMap("11", 0), data.getInvalidRoutesOfTheDay(request));
	}

	@Test
	public void theThirtySecondAlarmAsksForTheArrivalsAgain() throws Exception {
		long before = System.currentTimeMillis();
		favouritesWithArrivals(Math.min(3, serverTrips("7").size()));
		long at = refreshAlarm().triggerAtTime;
		// The alarm must fall no earlier than 30 s after the test began and no later than 30 s
		// after now.
		assertTrue("30 s after the arrivals came", at >= before + 30000 && at <= System.currentTimeMillis() + 30000);
		// Going offline before the alarm fires makes the refresh queue local-database services, so
		// runServices returns more than 0.
		offline();
		refreshAlarm().operation.send();
		AppHost.idle();
		assertTrue("the refresh asked the local database", AppHost.runServices() > 0);
		assertNotNull("and set the next alarm", refreshAlarm());
	}

	@Test
	public void noFavouritesShowsTheNoFavouritesLabel() throws Exception {
		MenuActivity menu = openFavourites().get();
		// The empty view is attached only once loading has finished, so the wait ends after the
		// list has been loaded.
		AppHost.waitFor(() -> list(menu).getEmptyView() != null);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.empty_view).getVisibility());
		assertEquals(menu.getString(R.string.no_fav_found),
				((TextView) menu.findViewById(R.id.no_data_lb)).getText().toString());
	}

	@Test
	public void tappingARowExpandsItAndCollapsesTheOneExpandedBefore() throws Exception {
		MenuActivity menu = favouritesWithArrivals(Math.min(3, serverTrips("7").size()));
		row(menu, 0).performClick();
		assertEquals(View.VISIBLE, row(menu, 0).findViewById(R.id.favourite_options_container).getVisibility());
		// Expanding a row shows its options and hides its minutes label.
		assertEquals(View.GONE, row(menu, 0).findViewById(R.id.min_favourite_time_lb1).getVisibility());
		row(menu, 1).performClick();
		// Tapping a second row collapses the first; tapping the expanded row again collapses it.
		assertEquals(View.GONE, row(menu, 0).findViewById(R.id.favourite_options_container).getVisibility());
		assertEquals(View.VISIBLE, row(menu, 1).findViewById(R.id.favourite_options_container).getVisibility());
		row(menu, 1).performClick();
		assertEquals(View.GONE, row(menu, 1).findViewById(R.id.favourite_options_container).getVisibility());
	}

	@Test
	public void theStarRemovesTheFavouriteAndAddsItBack() throws Exception {
		MenuActivity menu = favouritesWithArrivals(Math.min(3, serverTrips("7").size()));
		row(menu, 0).performClick();
		row(menu, 0).findViewById(R.id.favorite_icon).performClick();
		// The removal does not finish within the click, so the test waits for the user database to
		// show it.
		AppHost.waitFor(() -> saved().size() == 1);
		assertFalse(saved().containsKey(STOP + "-7-inbound"));
		// After removal the icon must be the star that Utilities.setViewProperty picks for this
		// direction, route name and number.
		assertEquals(Utilities.setViewProperty("Inbound", "Beatties Ford Road", "7").getStarIcon(), shadowOf(((android.widget.ImageView) row(menu, 0)
				.findViewById(R.id.favorite_icon)).getDrawable()).getCreatedFromResId());
		row(menu, 0).findViewById(R.id.favorite_icon).performClick();
		AppHost.waitFor(() -> saved() != null && saved().size() == 2);
		assertTrue(saved().containsKey(STOP + "-7-inbound"));
		assertEquals(R.drawable.fav_yellow_star, shadowOf(((android.widget.ImageView) row(menu, 0)
				.findViewById(R.id.favorite_icon)).getDrawable()).getCreatedFromResId());
		// The list is not reloaded on toggle, so the removed and re-added row keeps its place.
		assertEquals("the row stays until the screen is opened again", 2, list(menu).getCount());
	}

	/** Checks the hand-over to ActivityMain (singleTask: it gets the intent) and returns what it then shows. */
	private Fragment shownInMain(MenuActivity menu, Intent next, int key) {
		assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
		assertEquals(key, next.getIntExtra("staticPageIDKey", 0));
		assertEquals(STOP, next.getStringExtra("stopid"));
		assertEquals("7", next.getStringExtra("routeid"));
		// The menu finishes itself when it hands over to ActivityMain.
		assertTrue(menu.isFinishing());
		// The stopped main screen is restarted and given the intent, and then shows the fragment
		// that the key selects.
		AppHost.bringBack(main, next);
		return main.get().getSupportFragmentManager().findFragmentById(R.id.container);
	}

	@Test
	public void aTripOpensLiveTrackingInTheMainScreen() throws Exception {
		List<String[]> trips = serverTrips("7");
		favourite("7", "Beatties Ford Road");
		MenuActivity menu = arrivals(Math.min(3, trips.size()));
		row(menu, 0).performClick();
		row(menu, 0).findViewById(R.id.fav_first_trip).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		// With no trip left today, tapping the first trip slot starts nothing.
		if (trips.isEmpty()) {
			assertNull("no trip left today: nothing to track", next);
			return;
		}
		// The first trip slot carries the server's first inbound trip for route 7 and its bus
		// number.
		assertEquals(trips.get(0)[0], next.getStringExtra("tripId"));
		assertEquals(trips.get(0)[1], next.getStringExtra("busNum"));
		assertEquals("Inbound", next.getStringExtra("direction"));
		Fragment shown = shownInMain(menu, next, 105);
		assertTrue(String.valueOf(shown), shown instanceof LiveTrackerFragment);
	}

	@Test
	public void aTripOfAFavouriteWithoutTripsOpensNothing() throws Exception {
		MenuActivity menu = favouritesWithArrivals(Math.min(3, serverTrips("7").size()));
		row(menu, 1).performClick();
		row(menu, 1).findViewById(R.id.fav_first_trip).performClick();
		assertNull(shadowOf(menu).getNextStartedActivity());
		assertFalse(menu.isFinishing());
	}

	@Test
	public void thePreviewIconOpensTheRoutePreviewInTheMainScreenThatShowedLiveTracking() throws Exception {
		// Puts live tracking on the main screen first, so the preview must replace it there.
		main.newIntent(new Intent(AppHost.app(), ActivityMain.class).putExtra("staticPageIDKey", 105)
				.putExtra("routeid", "7").putExtra("direction", "Inbound").putExtra("routeName", "Beatties Ford Road")
				.putExtra("tripId", "3000-dly").putExtra("routeType", 3).putExtra("busNum", ""));
		AppHost.idle();
		assertTrue(main.get().getSupportFragmentManager().findFragmentById(R.id.container) instanceof LiveTrackerFragment);
		MenuActivity menu = favouritesWithArrivals(Math.min(3, serverTrips("7").size()));
		row(menu, 0).performClick();
		row(menu, 0).findViewById(R.id.favourite_preview_icon).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		// The route type 3 saved with the favourite is passed on to the preview.
		assertEquals(3, next.getIntExtra("routeType", 0));
		Fragment shown = shownInMain(menu, next, 106);
		assertTrue(String.valueOf(shown), shown instanceof PreviewFragment);
	}

	@Test
	public void theToolbarStarOfAnotherMenuScreenOpensFavourites() throws Exception {
		main.get().findViewById(R.id.nav_help).performClick();
		ActivityController<MenuActivity> menu = AppHost.follow(main.get(), MenuActivity.class);
		// The help page's toolbar star asks for the favourites page.
		menu.get().findViewById(R.id.toolbar_back_fav).performClick();
		Intent next = shadowOf(menu.get()).getNextStartedActivity();
		assertNotNull("the star starts the favourites page", next);
		assertEquals(104, next.getIntExtra("staticPageIDKey", 0));
		// The intent goes to the running menu controller rather than to a new activity; the check
		// is that the menu then holds the favourites fragment's tag.
		menu.newIntent(next);
		AppHost.waitFor(() -> menu.get().findViewById(R.id.favourites_listview) != null
				&& list(menu.get()).getEmptyView() != null);
		assertTrue(menu.get().checkTag(com.talrivia.ridecats.view.FavouritesFragment.TAG));
	}
}
