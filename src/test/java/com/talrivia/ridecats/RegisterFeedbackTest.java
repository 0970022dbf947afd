/*
 * Opens the register and feedback pages from the drawer after a full splash launch, then plays the
 * page's part. It calls the fragment's JavaScript bridge directly and reads back the
 * javascript:android.* URLs the fragment loads into the WebView. RecordingWebView, the WebView
 * shadow for the whole class, keeps every loaded URL in calls. Tests clear that list before an
 * action and use waitForCall until the fragment's answer arrives. Results are checked in the
 * server's records, in Preferences and in the DataManager feedback queue. Failures are caused by
 * pointing a Constants URL at a closed port or by removing the active network.
 */
package com.talrivia.ridecats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Switch;

import com.talrivia.ridecats.common.managers.DataManager;
import com.talrivia.ridecats.standin.TransitStandInServer;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.view.ActivityMain;
import com.talrivia.ridecats.view.FeedbackFragment;
import com.talrivia.ridecats.view.MenuActivity;
import com.talrivia.ridecats.view.RegisterFragment;
import com.talrivia.ridecats.view.SplashScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Register / unregister and feedback (online, queued offline, re-sent on reconnect), opened from the
 * drawer as the user does. The WebView runs no script here, so a test calls the page's bridge {@code Android}
 * as the page does and reads the {@code javascript:android.*} calls the fragment hands back to the page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RegisterFeedbackTest.RecordingWebView.class)
public class RegisterFeedbackTest {

	/** Keeps every URL given to a WebView, javascript: calls included (ShadowWebView keeps the last one only). */
	@Implements(WebView.class)
	public static class RecordingWebView extends ShadowWebView {
		/**
		 * Holds the loaded URLs in load order; pageLoaded and the tests clear it, and lastCall
		 * scans it.
		 */
		final List<String> calls = new ArrayList<>();

		@Implementation
		@Override
		protected void loadUrl(String url, Map<String, String> headers) {
			// The URL is recorded before delegating, so getLastLoadedUrl in the superclass still
			// reports it.
			calls.add(url);
			super.loadUrl(url, headers);
		}
	}

	/**
	 * The server AppHost started; tests read its registrations and feedback records to see what
	 * the app actually sent.
	 */
	private TransitStandInServer server;
	private ActivityController<MenuActivity> menuController;
	private MenuActivity menu;
	private WebView webView;
	/**
	 * The page URL taken by the last pageLoaded, that is, the page the fragment loaded itself
	 * rather than a javascript: call.
	 */
	private String pageUrl;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		server = AppHost.server();
		AppHost.deviceAt(35.2271, -80.8431);
	}

	private static Context app() {
		return AppHost.app();
	}

	/** Launches the app (answering the register prompt with "not now" if it shows) and opens a drawer entry. */
	private void openFromDrawer(int navId) throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		AppHost.runServices();
		// The prompt shows only in some stored states, so it is answered with "not now" only when
		// a dialog is showing; otherwise the main screen is followed straight away.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative_button).performClick();
		}
		ActivityMain main = AppHost.follow(splash, ActivityMain.class).get();
		main.findViewById(navId).performClick();
		// The drawer click starts MenuActivity; follow builds that activity from the started
		// intent so the returned controller drives it.
		menuController = AppHost.follow(main, MenuActivity.class);
		showMenu(menuController.get());
	}

	/** Takes the page the menu screen loaded and finishes its load, as the WebView does. */
	private void showMenu(MenuActivity activity) throws Exception {
		menu = activity;
		AppHost.idle();
		// Takes the first fragment as the page, so the menu screen must hold the page as its first
		// fragment.
		Fragment page = menu.getSupportFragmentManager().getFragments().get(0);
		webView = (WebView) page.getView().findViewById(R.id.webview);
		pageLoaded();
	}

	private RecordingWebView shadow() {
		return (RecordingWebView) Shadow.extract(webView);
	}

	private void pageLoaded() throws Exception {
		pageUrl = shadow().getLastLoadedUrl();
		// Clearing before onPageFinished leaves only the calls the fragment makes when the page
		// finishes, such as its initial showPage.
		shadow().calls.clear();
		// Called by hand because the shadow WebView never finishes a load and so never reaches the
		// client.
		shadow().getWebViewClient().onPageFinished(webView, pageUrl);
		assertPageAnswers(pageUrl);
	}

	/**
	 * The page loaded is an asset; every android.* function the fragment calls is defined by its script, and
	 * every Android.* method the script calls is a JavaScript-interface method of the fragment's bridge.
	 */
	private void assertPageAnswers(String url) throws Exception {
		String dir = "staticPages/template/";
		// Only pages under the template asset folder are accepted; script src paths are read
		// relative to that folder.
		assertTrue(url, url.startsWith("file:///android_asset/" + dir));
		String page = asset(url.substring("file:///android_asset/".length()));
		Matcher src = Pattern.compile("<script src=\"([^\"]+)\"").matcher(page);
		while (src.find()) {
			// Included scripts are appended to the page text, so functions defined there count as
			// defined by the page.
			page += asset(dir + src.group(1));
		}
		for (String call : shadow().calls) {
			Matcher fn = Pattern.compile("^javascript:android\\.(\\w+)\\(").matcher(call);
			// Every call recorded since the load must have the form javascript:android.name(; any
			// other URL loaded after the page fails here.
			assertTrue(call, fn.find());
			assertTrue("page defines " + fn.group(1), page.contains("android." + fn.group(1) + " = function"));
		}
		Matcher bridge = Pattern.compile("Android\\.(\\w+)\\(").matcher(page);
		while (bridge.find()) {
			boolean exposed = false;
			// getMethods includes inherited public methods, but a name only counts if that method
			// also carries @JavascriptInterface. If the page calls Android.getUserInfo(, for
			// example, the bridge needs an annotated getUserInfo.
			for (Method m : bridge().getClass().getMethods()) {
				exposed |= m.getName().equals(bridge.group(1)) && m.isAnnotationPresent(JavascriptInterface.class);
			}
			assertTrue("bridge exposes " + bridge.group(1), exposed);
		}
	}

	private static String asset(String path) throws Exception {
		try (InputStream in = app().getAssets().open(path); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the Scanner return the whole stream as one token.
			return s.useDelimiter("\\A").next();
		}
	}

	private Object bridge() {
		// The object the fragment added under the name Android; tests cast it to the fragment's
		// WebAppInterface.
		return shadow().getJavascriptInterface("Android");
	}

	/** The argument of the last javascript:android.{fn}(...) call the fragment made. */
	private String lastCall(String fn) {
		String found = null;
		// Later matches overwrite earlier ones, so the last call wins. The argument is the text
		// between the opening parenthesis and the final character: "javascript:android.enable(1)"
		// with fn "enable" gives "1". Returns null if no call matches.
		for (String call : shadow().calls) {
			if (call.startsWith("javascript:android." + fn + "(")) {
				found = call.substring(("javascript:android." + fn + "(").length(), call.length() - 1);
			}
		}
		return found;
	}

	private void waitForCall(String fn) throws Exception {
		AppHost.waitFor(() -> lastCall(fn) != null);
	}

	private static boolean spinnerShows() {
		// Any showing dialog counts as the spinner, since only the latest dialog is looked at.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing();
	}

	private static String closedPortUrl(String url) throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		return url.replaceFirst("^http://[^/]+", "http://127.0.0.1:" + port);
	}

	private void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Online sets a connected Wi-Fi network; offline sets no active network info at all, which
		// is the state the offline tests rely on.
		shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	@Test
	public void registerStoresTheServersAnswerAndShowsTheRegisteredStateThenUnregisterClearsIt() throws Exception {
		openFromDrawer(R.id.nav_register);
		assertEquals("file:///android_asset/staticPages/template/register.html", pageUrl);
		// The fragment gives the page its state as JSON in the argument of showPage; lang 0 is
		// what the default language gives here.
		JSONObject state = new JSONObject(lastCall("showPage"));
		assertEquals("register", state.getString("pagename"));
		assertEquals(0, state.getInt("lang"));

		// Cleared so that waitForCall only sees the answer to this registration, not the showPage
		// from the page load.
		shadow().calls.clear();
		((RegisterFragment.WebAppInterface) bridge()).getUserInfo("rider@example.com", "TRUE");
		waitForCall("showPage");
		assertEquals(Boolean.TRUE, server.getRegistrations().get("rider@example.com"));
		assertEquals("rider@example.com", Preferences.getRegisteredEmail(app()));
		assertTrue(Preferences.getOptInDetail(app()));
		assertEquals(10, Preferences.getTrackingKey(app()).length());
		String key = Preferences.getTrackingKey(app());
		// ShadowLog gathers the app's log output; the analytics hit must mention Register and the
		// stored tracking key.
		assertTrue("the registration hit reaches analytics", ShadowLog.getLogsForTag("GAv4").stream()
				.anyMatch(hit -> hit.msg.contains("Register") && hit.msg.contains(key)));
		state = new JSONObject(lastCall("showPage"));
		assertEquals("unregister", state.getString("pagename"));
		assertEquals(1, state.getInt("showUnregister"));
		assertEquals("rider@example.com", state.getString("email"));
		assertFalse(spinnerShows());

		shadow().calls.clear();
		((RegisterFragment.WebAppInterface) bridge()).unRegisterEmail("rider@example.com");
		waitForCall("showPage");
		assertEquals(Boolean.FALSE, server.getRegistrations().get("rider@example.com"));
		assertEquals("", Preferences.getRegisteredEmail(app()));
		assertFalse(Preferences.getOptInDetail(app()));
		assertEquals("register", new JSONObject(lastCall("showPage")).getString("pagename"));
		assertFalse(spinnerShows());
	}

	@Test
	public void aRegistrationWithoutAnAnswerShowsThePageErrorAndNoLastingSpinner() throws Exception {
		openFromDrawer(R.id.nav_register);
		// The URL is moved only after the page is open, so the page itself loads normally and only
		// the request fails.
		Constants.REGISTRATION_API = closedPortUrl(Constants.REGISTRATION_API);
		shadow().calls.clear();
		((RegisterFragment.WebAppInterface) bridge()).getUserInfo("nobody@example.com", "TRUE");
		// The spinner must already show right after the bridge call returns, before any answer.
		assertTrue(spinnerShows());
		waitForCall("showErrorRegistration");
		assertFalse(spinnerShows());
		assertFalse(server.getRegistrations().containsKey("nobody@example.com"));
		// Because calls was cleared before the request, null here means the failure produced no
		// showPage at all.
		assertEquals(null, lastCall("showPage"));
		assertFalse(Preferences.getOptInDetail(app()));
	}

	@Test
	public void aKeyWithoutAStoredEmailStillGetsThePageAndAnAnswerAfterLeavingIsKeptAndCounted() throws Exception {
		// Opt-in and tracking key are stored without a registered email, the state this test's
		// name describes.
		Preferences.setOptInDetail(app(), true);
		Preferences.setTrackingKey(app(), "KEY0000001");
		openFromDrawer(R.id.nav_register);
		assertNotNull(lastCall("showPage"));

		((RegisterFragment.WebAppInterface) bridge()).getUserInfo("late@example.com", "TRUE");
		// The screen is destroyed while the request is still pending; the wait then requires that
		// the later answer is still stored.
		menuController.pause().stop().destroy();
		AppHost.waitFor(() -> "late@example.com".equals(Preferences.getRegisteredEmail(app())));
		String key = Preferences.getTrackingKey(app());
		assertTrue("the registration hit reaches analytics", ShadowLog.getLogsForTag("GAv4").stream()
				.anyMatch(hit -> hit.msg.contains("Register") && hit.msg.contains(key)));
	}

	@Test
	public void fromTheStartUpPromptThePageOffersHomeAndAnOptOutShowsTheThankYou() throws Exception {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		AppHost.runServices();
		// The positive answer to the start-up prompt opens MenuActivity directly, which is
		// followed instead of the main screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_possitive_button).performClick();
		showMenu(AppHost.follow(splash, MenuActivity.class).get());
		assertEquals(1, new JSONObject(lastCall("showPage")).getInt("canShow"));

		shadow().calls.clear();
		((RegisterFragment.WebAppInterface) bridge()).getUserInfo("quiet@example.com", "FALSE");
		waitForCall("showPage");
		JSONObject state = new JSONObject(lastCall("showPage"));
		assertEquals("unregister", state.getString("pagename"));
		assertEquals(0, state.getInt("showUnregister"));
		assertEquals("quiet@example.com", state.getString("email"));
		assertEquals(Boolean.FALSE, server.getRegistrations().get("quiet@example.com"));

		((RegisterFragment.WebAppInterface) bridge()).homeButtonClicked();
		assertTrue(menu.isFinishing());
	}

	@Test
	public void feedbackOffersTheCriteriaAndRoutesReachesTheGatewayAndShowsThanks() throws Exception {
		Preferences.setRegisteredEmail(app(), "rider@example.com");
		openFromDrawer(R.id.nav_feedback);
		assertEquals("file:///android_asset/staticPages/template/feedback.html", pageUrl);
		assertEquals(0, new JSONObject(lastCall("showPage")).getInt("isSpanish"));
		assertEquals("1", lastCall("enable"));
		JSONArray criteria = new JSONArray(lastCall("setRequests"));
		assertEquals(new JSONObject(Preferences.getFeedbackJson(app())).getJSONObject("FeedbackCriteria")
				.getJSONArray("ENGLISH").toString(), criteria.toString());
		JSONArray routes = new JSONArray(lastCall("setRoutes"));
		assertTrue(routes.length() > 0);
		String routeId = routes.getJSONObject(0).getString("routeId");

		int before = server.getFeedback().size();
		// The first submission goes to a closed port and must end in the page's error call. After
		// pointAppHere, the same submission must reach the server, as the assertions below
		// require.
		Constants.SUBMIT_FEEDBACK_API = closedPortUrl(Constants.SUBMIT_FEEDBACK_API);
		((FeedbackFragment.WebAppInterface) bridge()).submitFeedBackResponse("Complaint", routeId, "", "FAR", "Late again");
		waitForCall("showErrorFeedbackSubmission");
		assertFalse(spinnerShows());

		server.pointAppHere();
		shadow().calls.clear();
		((FeedbackFragment.WebAppInterface) bridge()).submitFeedBackResponse("Complaint", routeId, "", "FAR", "Late again");
		waitForCall("showPage");
		assertEquals("feedbackThank", new JSONObject(lastCall("showPage")).getString("pagename"));
		assertFalse(spinnerShows());
		// Exactly one new record, the one at index before, is added by the second submission.
		assertEquals(before + 1, server.getFeedback().size());
		TransitStandInServer.Feedback sent = server.getFeedback().get(before);
		assertEquals("rider@example.com", sent.from());
		assertTrue(sent.body(), sent.body().contains("Type: Complaint <br>Issue/Category: FAR"));
		assertTrue(sent.body(), sent.body().contains("Comment: Late again <br>Route: " + routeId));

		((FeedbackFragment.WebAppInterface) bridge()).homeButtonClicked();
		assertEquals(ActivityMain.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(menu.isFinishing());
	}

	@Test
	public void offlineFeedbackIsQueuedWithSpanishThanksAndSentWhenTheNetworkReturns() throws Exception {
		openFromDrawer(R.id.nav_feedback);
		((Switch) menu.findViewById(R.id.language_control)).setChecked(true);
		pageLoaded();
		assertEquals("file:///android_asset/staticPages/template/feedback_es.html", pageUrl);
		assertEquals(1, new JSONObject(lastCall("showPage")).getInt("isSpanish"));
		assertEquals(new JSONObject(Preferences.getFeedbackJson(app())).getJSONObject("FeedbackCriteria")
				.getJSONArray("SPANISH").toString(), new JSONArray(lastCall("setRequests")).toString());

		int before = server.getFeedback().size();
		// With no network, the thanks page must still show, one entry must be queued in
		// DataManager, and nothing may reach the server.
		setOnline(false);
		shadow().calls.clear();
		((FeedbackFragment.WebAppInterface) bridge()).submitFeedBackResponse("Compliment", "", "Amable", "SEC", "Muy bien");
		waitForCall("showPage");
		JSONObject thanks = new JSONObject(lastCall("showPage"));
		assertEquals("feedbackThank", thanks.getString("pagename"));
		assertEquals(1, thanks.getInt("isSpanish"));
		assertFalse(spinnerShows());
		DataManager dm = DataManager.getDataManagerInstance(app());
		assertEquals(1, dm.fetchAllLocallyStoredFeedbackToSubmit().size());
		assertEquals(before, server.getFeedback().size());

		setOnline(true);
		// The connectivity broadcast lets the app notice the network; exactly one service must
		// then run and send the queue. The queued body's "Type : " format differs from the online
		// one.
		app().sendBroadcast(new android.content.Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppHost.idle();
		assertEquals(1, AppHost.runServices());
		assertEquals(before + 1, server.getFeedback().size());
		String body = server.getFeedback().get(before).body();
		assertTrue(body, body.startsWith("Type : Compliment <br> Issue : SEC"));
		assertTrue(body, body.contains("Comment : Muy bien <br> subject : Amable"));
		assertTrue(dm.fetchAllLocallyStoredFeedbackToSubmit().isEmpty());
	}

	@Test
	public void offlineFeedbackSentJustBeforeLeavingIsQueued() throws Exception {
		openFromDrawer(R.id.nav_feedback);
		setOnline(false);
		shadow().calls.clear();
		((FeedbackFragment.WebAppInterface) bridge()).submitFeedBackResponse("Complaint", "", "", "FAR", "Left");
		// The screen is destroyed right after the offline submission; the thanks call must still
		// come and the entry must still be queued.
		menuController.pause().stop().destroy();
		waitForCall("showPage");
		assertEquals(1, DataManager.getDataManagerInstance(app()).fetchAllLocallyStoredFeedbackToSubmit().size());
	}
}
