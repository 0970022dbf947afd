/*
 * Launches the app from its launcher activity under Robolectric and checks what a user meets at
 * start-up: the offline and location-off dialogs, the location permission request and its results,
 * the register prompt and when it stops showing, the move to ActivityMain, the GAv4 log hit, and
 * that stacked dialogs close. Each test starts from AppHost.reset and a running server, arranges
 * device state (network, location providers, position, a stored registered email), then calls
 * launch. Dialog checks read the latest dialog recorded by the ShadowDialog shadow.
 */
package com.talrivia.ridecats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.talrivia.ridecats.dialog.CommonDialogs;
import com.talrivia.ridecats.dialog.DialogConstants;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.view.ActivityMain;
import com.talrivia.ridecats.view.SplashScreen;
import com.talrivia.ridecats.widgets.customprogress.CustomProgressDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Start-up checks, location and the start-up analytics hit, from the launcher as the user starts the app. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		// The returned server is not used here; the call is made for its effect of having the
		// server running before any launch.
		AppHost.server();
	}

	/** First launch: the import runs behind the splash, then the checks start. */
	private ActivityController<SplashScreen> launch() throws Exception {
		// setup() takes the splash through create, start and resume; runServices then runs the
		// services the splash handed to Android, which the host does not run by itself, so their
		// work is done before any check.
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		AppHost.runServices();
		return splash;
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails the test when no dialog was shown or the latest one is already dismissed; the cast
		// that follows suits only the app's message dialogs, which carry a dialog_content view.
		assertNotNull("a dialog shows", dialog);
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
	}

	private static boolean registerPromptShows() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The null, showing and dialog_content guards run before dialogText, so a missing dialog,
		// a dismissed one or a spinner without content yields false instead of failing an
		// assertion.
		return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.dialog_content) != null
				&& dialogText().equals(app().getString(R.string.register_dialog_msg));
	}

	private static Context app() {
		return AppHost.app();
	}

	@Test
	public void offlineShowsTheInternetDialog() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the splash's connectivity check fails, so its offline message is
		// the dialog expected after launch.
		shadowOf(cm).setActiveNetworkInfo(null);
		launch();
		assertEquals(app().getString(R.string.internet_offline_msg), dialogText());
	}

	@Test
	public void locationOffShowsTheLocationDialogAndNotNowGoesToRegister() throws Exception {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		// Both providers off makes location unavailable; tapping the negative button on that
		// dialog must lead on to the register prompt.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		launch();
		assertEquals(app().getString(R.string.access_location_dialog_msg), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
		assertEquals(app().getString(R.string.register_dialog_msg), dialogText());
	}

	@Test
	public void locationPermissionIsAskedWithCode101AndADenialStoresTheDefaultPosition() throws Exception {
		SplashScreen splash = launch().get();
		// 101 is the request code the splash asks with, and the same code must be passed back to
		// onRequestPermissionsResult below for the splash to handle the result.
		assertEquals(101, shadowOf(splash).getLastRequestedPermission().requestCode);
		splash.onRequestPermissionsResult(101, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
				new int[] {PackageManager.PERMISSION_DENIED});
		// A denial stores a fixed default position, compared as the strings the preferences hold.
		assertEquals("35.2239809", Preferences.getCurrentLatitude(app()));
		assertEquals("-80.8459132", Preferences.getCurrentLongitude(app()));
		assertEquals(app().getString(R.string.register_dialog_msg), dialogText());
	}

	@Test
	public void grantedPermissionStoresTheGpsPositionAndOpensTheRegisterPrompt() throws Exception {
		// The device position is set before launch so the stored strings come from this fix, e.g.
		// 35.2271 stored as "35.2271".
		AppHost.deviceAt(35.2271, -80.8431);
		SplashScreen splash = launch().get();
		assertEquals("35.2271", Preferences.getCurrentLatitude(app()));
		assertEquals("-80.8431", Preferences.getCurrentLongitude(app()));
		assertEquals(app().getString(R.string.register_dialog_msg), dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
		assertEquals(ActivityMain.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void registerPromptShowsOnTheFirstThreeLaunchesOnly() throws Exception {
		AppHost.deviceAt(35.2271, -80.8431);
		launch();
		// Launch 1 happened above; launches 2 to 4 each build a new splash, and ShadowDialog.reset
		// clears the previous launch's dialog so getLatestDialog sees only this one.
		for (int launchNo = 2; launchNo <= 4; launchNo++) {
			ShadowDialog.reset();
			SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
			// Idles the main looper through 2 s of virtual time so work the splash posts with a
			// delay runs before the check.
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
			// Launches 1 to 3 prompt; launch 4 gets no prompt and starts ActivityMain directly.
			if (launchNo <= 3) {
				assertEquals(app().getString(R.string.register_dialog_msg), dialogText());
			} else {
				assertFalse(registerPromptShows());
				assertEquals(ActivityMain.class.getName(),
						shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
			}
		}
	}

	@Test
	public void aRegisteredUserGoesStraightToTheMainScreen() throws Exception {
		AppHost.deviceAt(35.2271, -80.8431);
		// A stored registered email is what lets the splash skip the register prompt.
		Preferences.setRegisteredEmail(app(), "rider@example.com");
		SplashScreen splash = launch().get();
		assertFalse(registerPromptShows());
		ActivityMain main = AppHost.follow(splash, ActivityMain.class).get();
		assertNotNull(main.findViewById(R.id.toolbar));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void grantingThePermissionOpensTheMainScreenOnce() throws Exception {
		Preferences.setRegisteredEmail(app(), "rider@example.com");
		SplashScreen splash = launch().get();
		// The position is set only after launch and before the granted result, so the stored
		// latitude checked below can only come from the grant's handling.
		AppHost.deviceAt(35.2271, -80.8431);
		splash.onRequestPermissionsResult(101, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
				new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals("35.2271", Preferences.getCurrentLatitude(app()));
		int mainStarts = 0;
		// Drains every intent the splash started; counting only ActivityMain starts and expecting
		// exactly one catches the grant path and another start-up path both opening it.
		for (Intent started; (started = shadowOf(splash).getNextStartedActivity()) != null; ) {
			if (started.getComponent() != null && ActivityMain.class.getName().equals(started.getComponent().getClassName())) {
				mainStarts++;
			}
		}
		assertEquals(1, mainStarts);
	}

	@Test
	public void startUpSendsTheTrackingKeyHit() throws Exception {
		launch();
		boolean sent = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
			// The |= keeps sent true once any single log line carries all three parts, whatever
			// lines follow it.
			sent |= item.msg.contains("TrackingKey") && item.msg.contains("xxxxxxxxxx")
					&& item.msg.contains("Screen Name - RideCATS");
		}
		// On failure the message prints every GAv4 line logged, to show what was sent instead.
		assertTrue(ShadowLog.getLogsForTag("GAv4").toString(), sent);
	}

	@Test
	public void aDialogOrSpinnerShownOverAnotherLeavesNoneBehindOnceClosed() throws Exception {
		SplashScreen splash = launch().get();
		CommonDialogs dialogs = new CommonDialogs(splash, null);
		dialogs.show(DialogConstants.NO_TRIP_DIALOG);
		Dialog first = ShadowDialog.getLatestDialog();
		// A second dialog shown over the first; once it is closed with OK the first must not be
		// showing either.
		dialogs.show(DialogConstants.DEPARTED_ALERT);
		ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
		assertFalse(first.isShowing());

		CustomProgressDialog.showProgressDialog(splash, "");
		Dialog spinner = ShadowDialog.getLatestDialog();
		// Two shows and one hide: the first spinner must be gone too, so a second show cannot
		// leave an earlier spinner out of reach of hideProgressDialog.
		CustomProgressDialog.showProgressDialog(splash, "");
		CustomProgressDialog.hideProgressDialog();
		assertFalse(spinner.isShowing());
	}
}
