/*
 * Drives the main screen, which AppHost.launchToMain opens at a fixed position, through its
 * drawer, toolbar and language switch. The tests check which activity and page each entry starts,
 * and the toasts when the chosen page is already shown. They check that MenuActivity keeps a
 * single page across broadcasts and recreation, and that the chosen language outlives the
 * activity. Each test begins with AppHost.reset and a running server so nothing carries over from
 * an earlier test; tearDown sets the JVM-wide default locale back to English, since that setting
 * outlives any single test.
 */
package com.talrivia.ridecats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.Switch;
import android.widget.TextView;

import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.view.ActivityMain;
import com.talrivia.ridecats.view.GoogleTripPlannerActivity;
import com.talrivia.ridecats.view.HelpFragment;
import com.talrivia.ridecats.view.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;

/** Drawer and toolbar navigation and the language switch, on the main screen the launcher opens. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/**
	 * Kept so a test can drive the main activity's lifecycle itself, as when the menu screen
	 * covers it.
	 */
	private ActivityController<ActivityMain> controller;
	private ActivityMain main;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		AppHost.server();
		controller = AppHost.launchToMain(35.2271, -80.8431);
		main = controller.get();
	}

	@After
	public void tearDown() {
		Locale.setDefault(Locale.ENGLISH);
	}

	/**
	 * Idling after the click runs the work the click posted (activity starts, toasts, drawer
	 * moves) before the test reads the result.
	 */
	private void click(int id) {
		main.findViewById(id).performClick();
		AppHost.idle();
	}

	/** Lets the drawer's slide finish: time passes and the window draws, as the screen would. */
	private static void settle(DrawerLayout drawer) {
		// Idling only lets time pass; drawing the root view into a 1x1 bitmap gives the drawer the
		// draw passes its slide moves in. Three rounds of 500 ms each cover a full open or close.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			drawer.getRootView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
		}
	}

	/**
	 * Each call takes the intent off the shadow's queue, so it returns the next activity started
	 * since the last call, or null if none was.
	 */
	private Intent nextStarted() {
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void settingsIconOpensTheDrawerAndCloseShutsIt() {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		click(R.id.toolbar_settings);
		settle(drawer);
		assertTrue(drawer.isDrawerOpen(Gravity.END));
		click(R.id.nav_close);
		settle(drawer);
		assertFalse(drawer.isDrawerOpen(Gravity.END));
	}

	@Test
	public void eachDrawerAndToolbarEntryOpensItsPage() {
		// Each pair holds an entry's view id and the int the MenuActivity intent must carry under
		// staticPageIDKey; the favorites drawer entry and the toolbar favorites button must give
		// the same value.
		int[][] menuPages = {{R.id.nav_alerts, 107}, {R.id.nav_favorites, 104}, {R.id.nav_register, 101},
				{R.id.nav_feedback, 102}, {R.id.nav_help, 108}, {R.id.toolbar_back_fav, 104}};
		// The intent is taken right after every click, so each assertion sees the intent that
		// click started and not one left over from an earlier entry.
		for (int[] page : menuPages) {
			click(page[0]);
			Intent started = nextStarted();
			assertEquals(MenuActivity.class.getName(), started.getComponent().getClassName());
			assertEquals(page[1], started.getIntExtra("staticPageIDKey", 0));
		}
		for (int id : new int[] {R.id.nav_google_trip_planner, R.id.toolbar_tripplanner}) {
			click(id);
			assertEquals(GoogleTripPlannerActivity.class.getName(), nextStarted().getComponent().getClassName());
		}
	}

	@Test
	public void pickingTheMenuPageAlreadyShownSaysSo() {
		click(R.id.nav_help);
		// The menu screen is built from the very intent the main screen started, extras included.
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, nextStarted()).setup();
		menu.get().findViewById(R.id.nav_help).performClick();
		// The menu's own click starts an intent to itself; handing it back through newIntent is
		// the path that must end in the "already here" toast.
		menu.newIntent(shadowOf(menu.get()).getNextStartedActivity());
		assertEquals("You are already here", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bothScreensSurviveABareIntervalBroadcastAndAMenuPageARecreationAsOnePage() {
		// The broadcast carries no extras; the test passes only if neither screen fails on it.
		main.sendBroadcast(new Intent("API_INTERVEL_CHECK"));
		AppHost.idle();
		click(R.id.nav_help);
		ActivityController<MenuActivity> menu = Robolectric.buildActivity(MenuActivity.class, nextStarted()).setup();
		// The main screen is paused and stopped so that only the menu screen is in front when the
		// second broadcast arrives.
		controller.pause().stop(); // covered by the menu screen
		menu.get().sendBroadcast(new Intent("API_INTERVEL_CHECK"));
		AppHost.idle();
		// recreate destroys and rebuilds the menu screen; exactly one fragment must remain, so the
		// restored page must not be joined by a newly added one.
		menu.recreate();
		assertEquals(1, menu.get().getSupportFragmentManager().getFragments().size());
		assertTrue(menu.get().checkTag(HelpFragment.TAG));
	}

	@Test
	public void homeOnTheHomeScreenSaysSo() {
		click(R.id.toolbar_cats_logo);
		assertEquals(main.getString(R.string.stop_level_alert), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void languageSwitchRelabelsTheDrawerAndTheSearchBarAndIsKept() {
		// Read before the switch so the test can show that the label changed.
		String englishHome = ((TextView) main.findViewById(R.id.nav_home_lb)).getText().toString();
		((Switch) main.findViewById(R.id.language_control)).setChecked(true);
		assertEquals("es", Preferences.getCurrentLanguage(main));
		String spanishHome = ((TextView) main.findViewById(R.id.nav_home_lb)).getText().toString();
		assertFalse(englishHome.equals(spanishHome));
		assertEquals(main.getString(R.string.home), spanishHome);
		assertEquals("Buscar paradas", ((TextView) main.findViewById(R.id.searchInput)).getHint().toString());

		// A freshly built activity can only get the switch state and Spanish labels from what was
		// saved in Preferences.
		ActivityMain again = Robolectric.buildActivity(ActivityMain.class).setup().get();
		assertTrue(((Switch) again.findViewById(R.id.language_control)).isChecked());
		assertEquals(spanishHome, ((TextView) again.findViewById(R.id.nav_home_lb)).getText().toString());
	}
}
