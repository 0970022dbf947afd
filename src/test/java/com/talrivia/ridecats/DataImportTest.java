/*
 * Drives the splash screen under Robolectric against the local transit server and checks what the
 * import and update services leave in the preferences and the databases. setUp clears static state
 * left by earlier tests, points the app's URLs at the server and gives the device a GPS fix before
 * any splash is built. Most tests first run a first launch, which imports the bundled data through
 * two services. They then change the server's versions or URLs and launch again in the same
 * process, counting the services the version check starts. tearDown puts back the version-list URL
 * and the server's versions, because AppHost keeps one server for all tests.
 */
package com.talrivia.ridecats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.talrivia.ridecats.common.managers.DataManager;
import com.talrivia.ridecats.common.managers.DownloadFileManager;
import com.talrivia.ridecats.responsemodel.ClosestStopsResponse;
import com.talrivia.ridecats.standin.TransitStandInServer;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.view.SplashScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

/** First-run import and data updates, launched from the splash screen as the user starts the app. */
@RunWith(RobolectricTestRunner.class)
public class DataImportTest {

	/**
	 * Versions that differ from the installed ones, so a version check started after setting them
	 * finds an update.
	 */
	private static final String NEWER_GTFS = "201701010000GTFS";
	private static final String NEWER_FEDB = "201701010000FEDB";

	private TransitStandInServer server;
	private String versionListUrl;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		server = AppHost.server();
		// Read after server() so it holds the URL the server answers on; a test that breaks the
		// URL puts this value back before launching again, and tearDown does the same.
		versionListUrl = Constants.DOWNLOAD_DB_FROM_ABBY_URL;
		AppHost.deviceAt(35.2271, -80.8431);
	}

	@After
	public void tearDown() {
		Constants.DOWNLOAD_DB_FROM_ABBY_URL = versionListUrl;
		// The server object outlives the test, so versions set here would otherwise change what
		// the next test's first launch sees.
		server.setGtfsVersion(Constants.UPDATED_GTFS_VERSION);
		server.setFedbVersion(Constants.UPDATED_FEDB_VERSION);
	}

	/** First launch: builds the splash and runs the import services it starts. */
	private void firstLaunch() throws Exception {
		Robolectric.buildActivity(SplashScreen.class).setup();
		// A first launch queues exactly two services; runServices runs them synchronously and
		// returns how many ran.
		assertEquals(2, AppHost.runServices());
	}

	/** A later launch in the same process: waits for the version check, then runs the services it started. */
	private int laterLaunch() throws Exception {
		// Clearing the log means the wait below can only match this launch's message, not one left
		// by an earlier launch.
		ShadowLog.clear();
		Robolectric.buildActivity(SplashScreen.class).setup();
		// The version check runs on a background task, so its services are queued only after this
		// log line appears. Running them earlier would return 0. The count it returns is what the
		// tests compare: 2 when both versions changed, 1 when one did, 0 when none did.
		AppHost.waitFor(() -> ShadowLog.getLogsForTag("Splash screen ").stream()
				.anyMatch(item -> item.msg.contains("checkBeforeInsertVersionInfoToAudit")));
		return AppHost.runServices();
	}

	private static String dialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.dialog_content)).getText().toString();
	}

	/** Makes the installed timetable older than the server's: it lacks Trade Street Station. */
	private static void dropTradeStreetStation() {
		// Edits the installed database file directly behind the app, so the installed data looks
		// older than the server's.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppHost.app().getDatabasePath("RideCATS.db").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("DELETE FROM stops WHERE stop_id = ?", new Object[] {"11001"});
		db.close();
		// The cached stop list is emptied too, so the stop JSON holds Trade Street Station again
		// only if an update rewrites it.
		Preferences.setJsonAllStopsList(AppHost.app(), "[]");
	}

	private static boolean closestStopsHold(String stopId) {
		// Goes through DataManager, so after a swap this shows whether the app reads the new
		// database file.
		for (ClosestStopsResponse stop : DataManager.getDataManagerInstance(AppHost.app()).retreiveClosestStopsList()) {
			if (stopId.equals(stop.getStopId())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void firstLaunchImportsTheBundledDataBehindTheProgressThenRunsTheChecks() throws Exception {
		// Services are not run yet, so the progress dialog and the missing database file can be
		// checked before the import.
		Robolectric.buildActivity(SplashScreen.class).setup();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertEquals(AppHost.app().getString(R.string.configuring_app),
				((TextView) progress.findViewById(R.id.progree_title)).getText().toString());
		assertFalse(Utilities.isDBFileExist());

		assertEquals(2, AppHost.runServices());
		assertTrue(Utilities.isDBFileExist());
		assertTrue(Preferences.getDBImportedStatus(AppHost.app()));
		assertEquals("GTFS-201602091251GTFS", Preferences.getGTFSVersion(AppHost.app()));
		assertEquals("FEDB-201606130916GTFS", Preferences.getFeedbackVersion(AppHost.app()));
		String stops = Preferences.getJsonAllStopsList(AppHost.app());
		assertTrue(stops, stops.contains("Trade Street Station") && stops.contains("Airport Terminal"));
		String routes = Preferences.getJsonAllRoutesListForFeedback(AppHost.app());
		assertTrue(routes, routes.contains("LYNX Blue Line") && routes.contains("Lake Norman Express"));
		String feedback = Preferences.getFeedbackJson(AppHost.app());
		assertTrue(feedback, feedback.contains("ENGLISH") && feedback.contains("SPANISH"));
		assertTrue(closestStopsHold("11001"));

		// The progress dialog is gone, and dialogText also asserts that the register dialog is
		// showing.
		assertFalse(progress.isShowing());
		assertEquals(AppHost.app().getString(R.string.register_dialog_msg), dialogText());
	}

	/** The feedback criteria stored for a language, as the user database hands them back. */
	private static String storedCriteria(String language) {
		// Called only so that it stores the criteria in Preferences; its return value is not used.
		DataManager.getDataManagerInstance(AppHost.app()).getFeedbackFromLocalStorageBasedLanguage(language);
		return Preferences.getLanguageLevelFeedback(AppHost.app(), language);
	}

	@Test
	public void newerVersionsOnTheServerAreDownloadedAndSwappedIn() throws Exception {
		firstLaunch();
		// Captured before the update so the later comparison can show the new criteria replaced
		// the old ones with the same content.
		String english = storedCriteria("ENGLISH");
		assertTrue(english, english != null && english.contains("Accident/Incident"));
		dropTradeStreetStation();
		// Emptied so that refilled feedback and route lists prove the update rewrote them.
		Preferences.setFeedbackJson(AppHost.app(), "");
		Preferences.setJsonAllRoutesListForFeedback(AppHost.app(), "[]");
		assertFalse(closestStopsHold("11001"));
		server.setGtfsVersion(NEWER_GTFS);
		server.setFedbVersion(NEWER_FEDB);

		assertEquals(2, laterLaunch());
		assertEquals("GTFS-" + NEWER_GTFS, Preferences.getGTFSVersion(AppHost.app()));
		assertEquals("FEDB-" + NEWER_FEDB, Preferences.getFeedbackVersion(AppHost.app()));
		assertTrue(Preferences.getJsonAllStopsList(AppHost.app()).contains("Trade Street Station"));
		assertTrue("the swapped database answers", closestStopsHold("11001"));
		assertTrue(Preferences.getJsonAllRoutesListForFeedback(AppHost.app()).contains("LYNX Blue Line"));
		String feedback = Preferences.getFeedbackJson(AppHost.app());
		assertTrue(feedback, feedback.contains("ENGLISH") && feedback.contains("SPANISH"));
		assertEquals("the new criteria replace the old ones", english, storedCriteria("ENGLISH"));

		// Only the GTFS version changes now, so one service runs and the feedback version stays as
		// it was.
		server.setGtfsVersion("201801010000GTFS");
		assertEquals(1, laterLaunch());
		assertEquals("GTFS-201801010000GTFS", Preferences.getGTFSVersion(AppHost.app()));
	}

	@Test
	public void equalVersionsIgnoringCaseDownloadNothing() throws Exception {
		firstLaunch();
		// Differs only in case, and the version check treats it as equal, so no download service
		// is queued.
		server.setGtfsVersion(Constants.UPDATED_GTFS_VERSION.toLowerCase());
		server.setFedbVersion(Constants.UPDATED_FEDB_VERSION.toLowerCase());

		assertEquals(0, laterLaunch());
		assertEquals("GTFS-201602091251GTFS", Preferences.getGTFSVersion(AppHost.app()));
	}

	@Test
	public void aVersionCheckTheServerRefusesLeavesTheNextOneWorking() throws Exception {
		firstLaunch();
		server.setGtfsVersion(NEWER_GTFS);
		String versionInfoUrl = Constants.GET_VERSIONINFO_API;
		// The version request goes to a path the server refuses, so the check fails on this
		// launch.
		Constants.GET_VERSIONINFO_API = server.baseUrl() + "/gtfs/unreachable";
		ShadowLog.clear();
		Robolectric.buildActivity(SplashScreen.class).setup();
		// The failed launch never logs the message laterLaunch waits for, so the wait looks for
		// this other line on the empty tag instead.
		AppHost.waitFor(() -> ShadowLog.getLogsForTag("").stream()
				.anyMatch(item -> item.msg.endsWith("activity response:16")));

		Constants.GET_VERSIONINFO_API = versionInfoUrl;
		// With the URL restored, the newer GTFS is still found and one service runs, so the
		// refused check left nothing blocking.
		assertEquals(1, laterLaunch());
		assertEquals("GTFS-" + NEWER_GTFS, Preferences.getGTFSVersion(AppHost.app()));
	}

	@Test
	public void aFailedUpdateIsRetriedAtTheNextLaunch() throws Exception {
		firstLaunch();
		dropTradeStreetStation();
		server.setGtfsVersion(NEWER_GTFS);
		// The version check still queues its service, but the download fails, so the version and
		// the database stay as they were.
		Constants.DOWNLOAD_DB_FROM_ABBY_URL = server.baseUrl() + "/gtfs/unreachable";

		assertEquals(1, laterLaunch());
		assertEquals("GTFS-201602091251GTFS", Preferences.getGTFSVersion(AppHost.app()));
		assertFalse(closestStopsHold("11001"));

		Constants.DOWNLOAD_DB_FROM_ABBY_URL = versionListUrl;
		// The installed version is still older, so the next launch tries again and this time swaps
		// the database in.
		assertEquals(1, laterLaunch());
		assertEquals("GTFS-" + NEWER_GTFS, Preferences.getGTFSVersion(AppHost.app()));
		assertTrue(closestStopsHold("11001"));
	}

	@Test
	public void aCopyThatCannotReachItsDestinationFailsAndLeavesNoTempFile() throws Exception {
		File dir = Files.createTempDirectory("download").toFile();
		// The parent folder "missing" does not exist, so both the assets copy and the HTTP copy
		// below must throw instead of reporting success.
		File dest = new File(dir, "missing/temp.zip");
		for (Runnable copy : new Runnable[] {() -> DownloadFileManager.downloadFromAssets("RideCATS.db.zip", dest, dir),
				() -> DownloadFileManager.download(server.baseUrl() + "/files/RideCATS.db.zip", dest, dir)}) {
			try {
				copy.run();
				fail("reported done without " + dest);
			} catch (RuntimeException expected) {
				// After each failure the temp folder must still be empty: no partial file, and no
				// "missing" folder either.
				assertEquals(0, dir.list().length);
			}
		}
	}
}
