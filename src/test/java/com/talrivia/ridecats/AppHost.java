package com.talrivia.ridecats;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.talrivia.ridecats.standin.TransitStandInServer;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.view.ActivityMain;
import com.talrivia.ridecats.view.SplashScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric, shared by the tests and StartApp: the transit stand-in
 * server, the services and alarms Android would run, and the hand-over between activities.
 */
public final class AppHost {

	private static TransitStandInServer server;
	private static final Map<String, String> shippedUrls = new HashMap<>();

	private AppHost() {
	}

	/** The stand-in server (started once), with the app's server URLs (as the app ships them) pointed at it. */
	public static TransitStandInServer server() throws Exception {
		for (Field url : Constants.class.getFields()) {
			if (url.getType() == String.class && !Modifier.isFinal(url.getModifiers())) {
				if (!shippedUrls.containsKey(url.getName())) {
					shippedUrls.put(url.getName(), (String) url.get(null));
				}
				url.set(null, shippedUrls.get(url.getName()));
			}
		}
		if (server == null) {
			server = new TransitStandInServer(new File(System.getProperty("ridecats.data.dir", "src/main/data")),
					new File(System.getProperty("ridecats.assets.dir", "target/assets")));
			server.start();
		}
		server.pointAppHere();
		return server;
	}

	/**
	 * Forgets what a previous test left behind: Robolectric keeps static fields between tests, and an AsyncTask
	 * that test started may still be running; its reply is meant for that test's screens, so it is dropped.
	 */
	public static void reset() throws Exception {
		FutureTask<Void> earlierTasksDone = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(earlierTasksDone);
		earlierTasksDone.get(20, TimeUnit.SECONDS);
		Method mainHandler = AsyncTask.class.getDeclaredMethod("getMainHandler");
		mainHandler.setAccessible(true);
		((Handler) mainHandler.invoke(null)).removeCallbacksAndMessages(null);
		clear("com.talrivia.ridecats.common.managers.DataManager", "mDataMgr");
		clear("com.talrivia.ridecats.common.sqlite.ExistingDBHelper", "sInstance");
		clear("com.talrivia.ridecats.common.sqlite.UserDBHelper", "sInstance");
		clear("com.talrivia.ridecats.common.sqlite.TempDBHelper", "sInstance");
		clear("com.talrivia.ridecats.widgets.customprogress.CustomProgressDialog", "mCustomProgress");
		clear("com.talrivia.ridecats.utilities.Utilities", "progressDialog");
		Field visible = Class.forName("com.talrivia.ridecats.application.ApplicationLifecycleManager")
				.getDeclaredField("visibleActivityCount");
		visible.setAccessible(true);
		visible.setInt(null, 0);
	}

	private static void clear(String className, String fieldName) throws Exception {
		Field field = Class.forName(className).getDeclaredField(fieldName);
		field.setAccessible(true);
		if (field.get(null) instanceof SQLiteOpenHelper) {
			((SQLiteOpenHelper) field.get(null)).close();
		}
		field.set(null, null);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A device with a GPS fix at the given place and the location permission granted. */
	public static void deviceAt(double lat, double lng) {
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(location);
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; AsyncTasks work on real background threads. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		idle();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
			idle();
		}
	}

	/** Runs every service the app has started, as Android would, and delivers their results. */
	public static int runServices() throws Exception {
		int count = 0;
		Intent intent;
		while ((intent = shadowOf(app()).getNextStartedService()) != null) {
			Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			Service service = Robolectric.buildService(cls, intent).create().get();
			Method handle = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
			handle.setAccessible(true);
			handle.invoke(service, intent);
			idle();
			count++;
		}
		return count;
	}

	/** Fires the alarms the app has set so far (Robolectric only records them), in time order. */
	public static int fireAlarms() throws Exception {
		return fireAlarms(null);
	}

	/** Fires the alarms set so far whose broadcast has the given action (all of them for null), in time order. */
	public static int fireAlarms(String action) throws Exception {
		AlarmManager am = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = new ArrayList<>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
			if (action == null || action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				alarms.add(alarm);
			}
		}
		Collections.sort(alarms);
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			am.cancel(alarm.operation);
			alarm.operation.send();
			idle();
		}
		return alarms.size();
	}

	/** A registered rider with a GPS fix starts the app: the splash imports the bundled data and opens ActivityMain. */
	public static ActivityController<ActivityMain> launchToMain(double lat, double lng) throws Exception {
		deviceAt(lat, lng);
		Preferences.setRegisteredEmail(app(), "rider@example.com");
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		runServices();
		return follow(splash, ActivityMain.class);
	}

	/** Builds and shows the activity the given one started last, as Android would. */
	public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getSimpleName() + " to start, got " + next);
		}
		return Robolectric.buildActivity(expected, next).setup().visible();
	}

	/** Brings back a stopped singleTask activity with the intent that starts it, as Android does. */
	public static void bringBack(ActivityController<? extends Activity> stopped, Intent intent) {
		stopped.restart().newIntent(intent).resume();
		idle();
	}

	public static File screenshot(Activity activity, String name) throws Exception {
		return screenshot(activity.getWindow().getDecorView(), name);
	}

	/** Writes a PNG of a window's view under target/screenshots (needs GraphicsMode NATIVE). */
	public static File screenshot(View root, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File(System.getProperty("ridecats.screenshot.dir", "target/screenshots"));
		dir.mkdirs();
		File png = new File(dir, name + ".png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}
}
