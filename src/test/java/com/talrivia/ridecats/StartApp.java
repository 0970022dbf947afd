package com.talrivia.ridecats;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talrivia.ridecats.view.ActivityMain;
import com.talrivia.ridecats.view.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): runs the app as a user starts it, with Robolectric as the Android host. It starts the transit
 * stand-in server, launches the launcher activity, lets the host run the services and alarms the app hands to Android,
 * answers the permission request and the register prompt as a first-time user does, and follows into ActivityMain,
 * printing what each screen shows and writing a PNG of each under target/screenshots.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.reset();
		System.out.println("transit stand-in server at " + AppHost.server().baseUrl());

		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().visible().get();
		show(splash, "splash");
		AppHost.runServices();

		if (shadowOf(splash).getLastRequestedPermission() != null) {
			System.out.println("the user allows the location permission");
			AppHost.deviceAt(35.2239809, -80.8459132);
			splash.onRequestPermissionsResult(101, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
					new int[] {PackageManager.PERMISSION_GRANTED});
		}
		Dialog prompt = ShadowDialog.getLatestDialog();
		if (prompt != null && prompt.isShowing()) {
			show(prompt.getWindow().getDecorView(), splash, "register-prompt");
			System.out.println("the user taps Not now");
			prompt.findViewById(R.id.dialog_negative_button).performClick();
		}

		ActivityMain main = AppHost.follow(splash, ActivityMain.class).get();
		ListView stops = (ListView) main.findViewById(R.id.stop_level_listview);
		AppHost.waitFor(() -> stops.getCount() > 0);
		settle();
		show(main, "main");
		System.out.println("5 s later the auto-swipe alarm fires");
		AppHost.fireAlarms();
		settle();
		show(main, "main-autoswipe");
	}

	/** Gives the replies that follow (arrivals, parking counts) two seconds to arrive. */
	private static void settle() throws InterruptedException {
		long until = System.currentTimeMillis() + 2000;
		AppHost.waitFor(() -> System.currentTimeMillis() > until);
	}

	private static void show(Activity activity, String name) throws Exception {
		show(activity.getWindow().getDecorView(), activity, name);
	}

	private static void show(View root, Activity activity, String name) throws Exception {
		StringBuilder text = new StringBuilder();
		collect(root, text);
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "):" + text);
		if (root.getWidth() == 0) {
			// a dialog's window is not laid out by the host: give it the screen's width
			root.measure(View.MeasureSpec.makeMeasureSpec(activity.getWindow().getDecorView().getWidth(),
					View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		System.out.println("   " + AppHost.screenshot(root, name));
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			text.append(" | ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}
}
