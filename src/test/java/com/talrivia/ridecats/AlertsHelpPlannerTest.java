/*
 * Robolectric tests that drive the app from the main screen's drawer and toolbar and check what
 * each screen shows. AppHost is the shared harness: setUp resets it and calls server, launchToMain
 * and follow step through activities, and waitFor and idle are called before results are read. The
 * alerts tests read the feed from Constants.ALERTS_API, either the address left by setUp or one
 * served by feed() from a second loopback HttpServer. Rows are compared through the adapter's
 * getView, and web pages are checked both as loaded into the shown WebView and by fetching the
 * same URL over HTTP.
 */
package com.talrivia.ridecats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.view.ActivityMain;
import com.talrivia.ridecats.view.GoogleTripPlannerActivity;
import com.talrivia.ridecats.view.GuidedTour;
import com.talrivia.ridecats.view.MenuActivity;
import com.talrivia.ridecats.view.WebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Scanner;

/** Alerts, help, the trip planner and the emergency app, opened from the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class AlertsHelpPlannerTest {

	/**
	 * Only some tests start this second server; tearDown stops it when one was started.
	 */
	private HttpServer feedServer;

	@Before
	public void setUp() throws Exception {
		AppHost.reset();
		AppHost.server();
	}

	@After
	public void tearDown() {
		if (feedServer != null) {
			feedServer.stop(0);
		}
	}

	/** A registered rider at a GPS fix starts the app and reaches the main screen. */
	private ActivityMain main() throws Exception {
		// The trip planner test later expects these coordinates as the stored current position.
		return AppHost.launchToMain(35.2271, -80.8431).get();
	}

	private MenuActivity openFromDrawer(int navId) throws Exception {
		ActivityMain main = main();
		main.findViewById(navId).performClick();
		return AppHost.follow(main, MenuActivity.class).get();
	}

	/** Opens Alerts and waits until the feed task has finished (its spinner is gone). */
	private ListView alerts() throws Exception {
		MenuActivity menu = openFromDrawer(R.id.nav_alerts);
		ListView list = (ListView) menu.findViewById(R.id.alerts_listview);
		// Either an adapter, meaning items were read, or an empty view, meaning no data, marks the
		// end of loading; this is the condition handed to AppHost.waitFor.
		AppHost.waitFor(() -> list.getAdapter() != null || list.getEmptyView() != null);
		return list;
	}

	/** Serves the given text as the alerts feed from a second local server. */
	private void feed(String xml) throws Exception {
		// Port 0 lets the OS pick a free loopback port, which is then written into
		// Constants.ALERTS_API so the app reads this server.
		feedServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		feedServer.createContext("/", exchange -> {
			byte[] body = xml.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/rss+xml; charset=utf-8");
			// The content length is the length of the UTF-8 bytes rather than of the string, so
			// non-ASCII text is not cut short.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		feedServer.start();
		Constants.ALERTS_API = "http://127.0.0.1:" + feedServer.getAddress().getPort() + "/feed.aspx";
	}

	private static String row(ListView list, int position, int id) {
		// Passing null as convertView makes the adapter inflate a new row, so each call checks the
		// binding for that one position alone.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean noDataShown(ListView list) {
		View empty = list.getEmptyView();
		// No data means three things at once: the empty view visible, the list gone, and the
		// message equal to the no_data_found string.
		return empty != null && empty.getVisibility() == View.VISIBLE && list.getVisibility() == View.GONE
				&& ((TextView) empty.findViewById(R.id.no_data_lb)).getText().toString()
				.equals(AppHost.app().getString(R.string.no_data_found));
	}

	/** The WebViewFragment on top of the menu screen, its page and that page as the server sends it. */
	private static WebView webPage(MenuActivity menu) {
		AppHost.idle();
		List<Fragment> fragments = menu.getSupportFragmentManager().getFragments();
		// The last fragment in the manager's list is taken to be the one on top.
		Fragment top = fragments.get(fragments.size() - 1);
		assertTrue(top instanceof WebViewFragment);
		WebView web = (WebView) top.getView().findViewById(R.id.webview);
		assertNotNull("links stay in the app", shadowOf(web).getWebViewClient());
		// A WebViewClient that returns false from shouldOverrideUrlLoading keeps the page in this
		// WebView, and the null next activity confirms that no browser intent was sent.
		assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl()));
		assertNull("no browser is started", shadowOf(menu).getNextStartedActivity());
		return web;
	}

	private static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, c.getResponseCode());
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body as one token.
			return s.useDelimiter("\\A").next();
		}
	}

	@Test
	public void alertsListTheFeedAndATapOpensTheAlertPageInTheApp() throws Exception {
		ListView list = alerts();
		// The feed is fetched directly so the list contents can be checked against the raw RSS
		// text.
		String rss = fetch(Constants.ALERTS_API);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Route 9 detour", row(list, 0, R.id.alert_title));
		assertEquals("Providence Road service is suspended until further notice.", row(list, 1, R.id.alert_description));
		assertTrue(rss.contains("<title>Southend Station parking</title>"));

		MenuActivity menu = (MenuActivity) list.getContext();
		// Simulates a tap on the second alert, whose link the app is expected to load.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		WebView web = webPage(menu);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/Pages/Alerts/route-11-suspended.aspx"));
		// The loaded URL must appear as an item link in the feed, which ties the page to the
		// tapped alert rather than to a fixed address.
		assertTrue(rss.contains("<link>" + url + "</link>"));
		assertTrue(fetch(url).contains("<h1>Route 11 suspended</h1>"));
	}

	@Test
	public void aFailedOrEmptyFeedShowsNoData() throws Exception {
		String base = Constants.ALERTS_API.replaceFirst("(//[^/]+).*", "$1");
		int closedPort;
		// Binding and then closing a socket gives a port nothing listens on, so the second URL
		// fails at connect rather than with an HTTP status.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		// Two failures are covered: a missing page on the feed's own host and a refused
		// connection.
		String[] failing = {base + "/_layouts/15/missing.aspx", "http://127.0.0.1:" + closedPort + "/feed.aspx"};
		for (String url : failing) {
			// Each pass resets the harness before pointing the feed at the next URL.
			AppHost.reset();
			Constants.ALERTS_API = url;
			assertTrue(url, noDataShown(alerts()));
		}
		AppHost.reset();
		// A channel with no item elements is well-formed but empty, and it must also show no data.
		feed("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Riders Alerts</title>"
				+ "<link>http://city-portal.example/</link></channel></rss>");
		ListView list = alerts();
		assertTrue(noDataShown(list));
	}

	@Test
	public void feedParserReadsItemFieldsOnlyAndAMalformedFeedGivesNoData() throws Exception {
		// The feed mixes upper- and lower-case element names, a namespaced link in the channel and
		// HTML in CDATA. The expected two rows show that only item fields are read and that tag
		// names match regardless of case.
		feed("<?xml version=\"1.0\"?><rss version=\"2.0\" xmlns:a10=\"http://www.w3.org/2005/Atom\"><channel>"
				+ "<title>Riders Alerts</title><link>http://city-portal.example/</link>"
				+ "<a10:link href=\"http://city-portal.example/feed\"/>"
				+ "<ITEM><Title>Elevator out</Title><description><![CDATA[<div><b>Stonewall</b> station</div>]]></description>"
				+ "<LINK>http://city-portal.example/elevator</LINK></ITEM>"
				+ "<item><title>Holiday service</title><description>Sunday schedule on Monday.</description></item>"
				+ "</channel></rss>");
		ListView list = alerts();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Elevator out", row(list, 0, R.id.alert_title));
		// AlertsAdapter strips the CDATA markup with Html.fromHtml and trim, leaving "Stonewall
		// station".
		assertEquals("Stonewall station", row(list, 0, R.id.alert_description));
		assertEquals("Holiday service", row(list, 1, R.id.alert_title));

		// An item without a link opens nothing and says so.
		MenuActivity menu = (MenuActivity) list.getContext();
		// The second item has no link element, so tapping it must show a toast and push no
		// WebViewFragment.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		AppHost.idle();
		assertEquals("No Data Found", ShadowToast.getTextOfLatestToast());
		List<Fragment> fragments = menu.getSupportFragmentManager().getFragments();
		assertFalse(fragments.get(fragments.size() - 1) instanceof WebViewFragment);

		// A malformed feed drops the items read so far.
		feedServer.stop(0);
		// The first feed server is stopped just above because feed() overwrites feedServer and
		// tearDown stops only the latest one.
		AppHost.reset();
		// The second item closes its title with </item>, so the XML is not well-formed, and even
		// the valid first item must not appear.
		feed("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><item><title>Elevator out</title></item>"
				+ "<item><title>Holiday</item></channel></rss>");
		assertTrue(noDataShown(alerts()));
	}

	@Test
	public void helpShowsImageAndLinksOpensTheTourAndThePrivacyPageInTheApp() throws Exception {
		MenuActivity menu = openFromDrawer(R.id.nav_help);
		AppHost.idle();
		ImageView image = (ImageView) menu.findViewById(R.id.help_img);
		// The image is identified by the drawable resource it was created from, the English help
		// image.
		assertEquals(R.drawable.help_img_en, shadowOf(image.getDrawable()).getCreatedFromResId());
		TextView tourLink = (TextView) menu.findViewById(R.id.guided_tour_lb);
		assertEquals(menu.getString(R.string.view_guided_tour), tourLink.getText().toString());
		TextView privacyLink = (TextView) menu.findViewById(R.id.privacy_policy_lb);
		assertEquals(menu.getString(R.string.privacy_policy), privacyLink.getText().toString());

		tourLink.performClick();
		GuidedTour tour = AppHost.follow(menu, GuidedTour.class).get();
		// The tour text is compared with the string array resource itself, so the test checks only
		// that next moves from page 0 to page 1.
		String[] pages = tour.getResources().getStringArray(R.array.guided_tour_pages);
		TextView page = (TextView) tour.findViewById(R.id.tour_page_text);
		assertEquals(pages[0], page.getText().toString());
		tour.findViewById(R.id.tour_next).performClick();
		assertEquals(pages[1], page.getText().toString());
		tour.findViewById(R.id.tour_close).performClick();
		assertTrue(tour.isFinishing());

		privacyLink.performClick();
		WebView web = webPage(menu);
		// The privacy link must load the configured URL in the in-app WebView, and that URL must
		// serve the expected page.
		assertEquals(Constants.PRIVACY_POLICY_URL, shadowOf(web).getLastLoadedUrl());
		assertTrue(fetch(Constants.PRIVACY_POLICY_URL).contains("<h1>Legal Information</h1>"));
	}

	@Test
	public void tripPlannerOpensAtTheStoredPositionFromDrawerAndToolbar() throws Exception {
		ActivityMain main = main();
		// Builds the maps query from the stored preferences as latitude, "+", longitude; the next
		// assertion ties those stored values to the coordinates given at launch.
		String expected = "http://maps.google.com/maps?q=" + Preferences.getCurrentLatitude(main) + "+"
				+ Preferences.getCurrentLongitude(main);
		assertEquals("http://maps.google.com/maps?q=35.2271+-80.8431", expected);
		main.findViewById(R.id.nav_google_trip_planner).performClick();
		GoogleTripPlannerActivity planner = AppHost.follow(main, GoogleTripPlannerActivity.class).get();
		WebView web = (WebView) planner.findViewById(R.id.webview);
		assertEquals(expected, shadowOf(web).getLastLoadedUrl());
		// The close control is the first child of the action bar's custom view.
		View close = ((android.view.ViewGroup) planner.getSupportActionBar().getCustomView()).getChildAt(0);
		close.performClick();
		assertTrue(planner.isFinishing());

		// The toolbar shortcut must open the same planner URL as the drawer entry.
		main.findViewById(R.id.toolbar_tripplanner).performClick();
		planner = AppHost.follow(main, GoogleTripPlannerActivity.class).get();
		assertEquals(expected, shadowOf((WebView) planner.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void emergencyOpensTheAppOrItsStorePage() throws Exception {
		ActivityMain main = main();
		// With the emergency app not installed, the drawer entry sends a view intent for its store
		// page.
		main.findViewById(R.id.nav_cats_emergency).performClick();
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.elerts.cats", store.getDataString());

		PackageInfo pkg = new PackageInfo();
		pkg.packageName = "com.elerts.cats";
		pkg.applicationInfo = new ApplicationInfo();
		pkg.applicationInfo.packageName = pkg.packageName;
		// Installing the package alone does not make it launchable; the resolve info below maps
		// the launcher intent for that package to a main activity.
		shadowOf(main.getPackageManager()).installPackage(pkg);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg.packageName);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg.packageName;
		info.activityInfo.name = "com.elerts.cats.MainActivity";
		info.activityInfo.applicationInfo = pkg.applicationInfo;
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(launcher, info);
		// Once the launcher intent resolves, the same drawer entry starts that activity directly
		// instead of the store.
		main.findViewById(R.id.nav_cats_emergency).performClick();
		Intent app = shadowOf(main).getNextStartedActivity();
		assertEquals("com.elerts.cats", app.getComponent().getPackageName());
		assertEquals("com.elerts.cats.MainActivity", app.getComponent().getClassName());
	}
}
