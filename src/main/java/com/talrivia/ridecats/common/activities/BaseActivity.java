/*
 * Supplies the shared toolbar, right-hand navigation drawer, English/Spanish switch, progress
 * dialog and local-alert handling for activities that extend it. onCreate applies the saved
 * language and fetches the application-wide tracker. Each setContentView call then finds the
 * toolbar and drawer views by ID and routes their clicks through one onClick switch, and most of
 * those clicks start MenuActivity with a staticPageIDKey extra naming the page. onResume registers
 * an ordered-broadcast receiver for LOCAL_ALERT and onStop unregisters it. Subclass layouts must
 * contain every view ID that initViews looks up, and a LanguageController must be set before the
 * language switch is toggled.
 */
package com.talrivia.ridecats.common.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.application.RideCatsApplication;
import com.talrivia.ridecats.dialog.CommonDialogs;
import com.talrivia.ridecats.dialog.DialogConstants;
import com.talrivia.ridecats.utilities.IntentPassingConstants;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.view.ActivityMain;
import com.talrivia.ridecats.view.GoogleTripPlannerActivity;
import com.talrivia.ridecats.view.MenuActivity;
import com.talrivia.ridecats.widgets.LanguageController;
import com.talrivia.ridecats.widgets.customprogress.CustomProgressDialog;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Map;

/**
 * Implements LanguageController itself so the switch listener can relabel the drawer. A separate
 * controller, passed in by the subclass, is notified as well.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener,
		LanguageController
{
	private Switch languageControl;
	/**
	 * Guards showProgress so a second call while a dialog is up does not open another one;
	 * hideProgress clears it.
	 */
	private boolean isProgress = false;
	private DrawerLayout drawer;
	private ImageView navClose,catsLogo;

	private LinearLayout navHome, navAlerts, navFavorites, navRegister, navFeedback, navHelp, navTripPlanner;

	private ImageView toolbarFav, toolbarSettings, toolbarTripPlanner;
	/**
	 * Resource IDs of the view and drawable last highlighted by setBackground, where -1 means
	 * nothing has been highlighted yet.
	 */
	private int previousSelectedImg = -1, previousSelectedImgDrawable = -1;

	private RelativeLayout nav_language, nav_cats_emergency;
	private LanguageController languageController;

	private static final String TAG = "BaseActivity";
	private Tracker mTracker;

	private GoogleApiClient client;

	private void initGoogleAnalytics()
	{

		// Obtain the shared Tracker instance.
		RideCatsApplication application = (RideCatsApplication) getApplication();
		// The application caches a single tracker, so every activity shares the same instance.
		// sendScreenImageName relies on this having run in onCreate, because mTracker is null
		// before that.
		mTracker = application.getDefaultTracker();

	}

	public LanguageController getLanguageController()
	{
		return languageController;
	}

	public void setLanguageController(LanguageController languageController)
	{
		this.languageController = languageController;
	}

	/**
	 * Sends screen image name to analytics
	 */
	public void sendScreenImageName(Map<String, String> arrParamMap, String name)
	{
		Log.i(TAG, "Setting screen name: " + name);
		mTracker.setScreenName("Screen Name - " + name);
		mTracker.send(arrParamMap);

	}

	// Shows the local alert dialog and consumes the ordered broadcast
	BroadcastReceiver localAlertReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Acts only on LOCAL_ALERT intents that carry a message extra. Any other intent falls
			// through and still reaches later receivers.
			if (intent.getAction().equalsIgnoreCase(
					"LOCAL_ALERT")
					&& intent.getStringExtra("LOCAL_ALERT_NOTIFICATION_MSG") != null)
			{
				// getExtras() cannot be null here, because the message extra was just found on the
				// same intent; the trip_id extra is read from that bundle.
				Preferences.setAlarmDataForStopArrival(context,
						intent.getExtras().getString(
								"trip_id"),null);

				new CommonDialogs(context,null).show(DialogConstants.ARRIVAL_ALERT);
				// abortBroadcast only takes effect on ordered broadcasts. It stops the alert from
				// reaching receivers ranked below this one, after the arrival dialog has been
				// shown.
				this.abortBroadcast();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The language is applied before the subclass inflates its layout, so string resources
		// resolve in the saved locale.
		Utilities.setLanguage(this);
		initGoogleAnalytics();

	}

	@Override
	public void setContentView(int layoutResID)
	{
		// Every layout set through this override gets the shared toolbar and drawer wired up, so a
		// layout missing those IDs fails inside initViews.
		super.setContentView(layoutResID);
		initViews();

	}

	private void initViews()
	{

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Removes the toolbar's default content insets so the custom toolbar views can reach its
		// edges.
		toolbar.setContentInsetsAbsolute(0, 0);
		languageControl = (Switch) findViewById(R.id.language_control);
		// Off means English and on means Spanish. Any other stored value leaves the switch in its
		// inflated state.
		if ("en".equalsIgnoreCase(Preferences
				.getCurrentLanguage(this)))
			languageControl.setChecked(false);
		else if ("es".equalsIgnoreCase(Preferences
				.getCurrentLanguage(this)))
			languageControl.setChecked(true);

		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer slides in from the END side; it is closed here in case it is already open
		// when the views are wired.
		if (drawer.isDrawerOpen(GravityCompat.END))
		{
			drawer.closeDrawer(GravityCompat.END);
		}
		ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer,
				toolbar, R.string.navigation_drawer_open,
				R.string.navigation_drawer_close);

		drawer.setDrawerListener(toggle);
		// The toggle is kept only as a drawer listener. Its indicator icon is hidden, and the
		// settings icon opens the drawer instead.
		toggle.setDrawerIndicatorEnabled(false);
		toggle.syncState();

		toolbarFav = (ImageView) findViewById(R.id.toolbar_back_fav);
		toolbarFav.setOnClickListener(this);
		toolbarFav.setBackground(ContextCompat.getDrawable(this,
				R.drawable.toolbar_star));

		
		catsLogo = (ImageView) findViewById(R.id.toolbar_cats_logo);
		catsLogo.setOnClickListener(this);
		toolbarSettings 	= (ImageView) findViewById(R.id.toolbar_settings);
		toolbarSettings.setOnClickListener(this);
		
		toolbarTripPlanner 	= (ImageView) findViewById(R.id.toolbar_tripplanner);
		toolbarTripPlanner.setOnClickListener(this);

		navHome 		= (LinearLayout) findViewById(R.id.nav_home);
		navHome.setOnClickListener(this);

		navAlerts 		= (LinearLayout) findViewById(R.id.nav_alerts);
		navAlerts.setOnClickListener(this);

		navFavorites 	= (LinearLayout) findViewById(R.id.nav_favorites);
		navFavorites.setOnClickListener(this);

		navRegister 	= (LinearLayout) findViewById(R.id.nav_register);
		navRegister.setOnClickListener(this);

		navFeedback 	= (LinearLayout) findViewById(R.id.nav_feedback);
		navFeedback.setOnClickListener(this);

		navHelp 		= (LinearLayout) findViewById(R.id.nav_help);
		navHelp.setOnClickListener(this);

		nav_language 	= (RelativeLayout) findViewById(R.id.nav_language);
		nav_language.setOnClickListener(this);

		nav_cats_emergency = (RelativeLayout) findViewById(R.id.nav_cats_emergency);
		nav_cats_emergency.setOnClickListener(this);

		navTripPlanner 	= (LinearLayout) findViewById(R.id.nav_google_trip_planner);
		navTripPlanner.setOnClickListener(this);

		// The listener is attached after setChecked above, so restoring the stored language on
		// setup does not fire the change handler.
		saveCurrentLanguage();
		navClose = (ImageView) findViewById(R.id.nav_close);
		navClose.setOnClickListener(this);
	}

	private void saveCurrentLanguage()
	{

		languageControl
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
				{

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked)
					{

						// Stores es when checked and en when not, then reapplies the locale before
						// any labels are reread from resources.
						Preferences
								.setCurrentLanguage(
										BaseActivity.this,
										isChecked ? "es"
												: "en");
						Utilities.setLanguage(BaseActivity.this);
						onLanguageChanged(true);
						// languageController is whatever the subclass passed to
						// setLanguageController and must be non-null by the time the switch is
						// toggled.
						languageController.onLanguageChanged(true);

					}
				});
	}

	@Override
	public void onBackPressed()
	{
		// Back closes an open drawer first. Otherwise it finishes the activity instead of running
		// the default back handling.
		if (drawer != null && drawer.isDrawerOpen(GravityCompat.END))
			drawer.closeDrawer(GravityCompat.END);
		else
			finish();
	}


	@Override
	public void onClick(View v)
	{
		int id = v.getId();
		// Several views share a target: the logo and Home both go to the main screen, the toolbar
		// star and the Favorites item both open favorites, and both trip-planner views open the
		// planner.
		switch (id)
		{

		case R.id.toolbar_cats_logo:
			goToStopLevel();
			break;
		case R.id.nav_close:
			closeDrawer();
			break;
		case R.id.nav_home:
			goToStopLevel();
			break;
		case R.id.nav_alerts:
			onClickNavAlerts();
			break;
		case R.id.nav_favorites:
			onClickNavFavorites();
			break;
		case R.id.toolbar_back_fav:
			onClickNavFavorites();
			break;
		case R.id.nav_register:
			onClickNavRegister();
			break;
		case R.id.nav_feedback:
			onClickNavFeedback();
			break;
		case R.id.nav_help:
			onClickNavHelp();
			break;
		case R.id.nav_cats_emergency:
			onClickNavCatsEmergency();
			break;
		case R.id.nav_google_trip_planner:
			onClickNavTripPlanner();
			break;

		
		case R.id.toolbar_settings:
			openDrawer();
			break;
		case R.id.toolbar_tripplanner:
			onClickNavTripPlanner();
			break;
		default:
			break;
		}
	}

	public void goToStopLevel()
	{
		// Finishes this activity after starting the main screen, so the main screen replaces it
		// rather than stacking on top of it.
		Intent stopLevelActivity = new Intent(BaseActivity.this,
				ActivityMain.class);
		startActivity(stopLevelActivity);
		finish();
	}

	private void onClickNavFeedback()
	{
		Intent feedbackIntent = new Intent(BaseActivity.this, MenuActivity.class);
		Intent currentIntent = getIntent();
		// Both branches write the feedback key into the current intent, so its page ID extra is
		// updated whatever it held before.
		if (currentIntent.getIntExtra("staticPageIDKey", 0) != 0)
			currentIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_FEEDBACK_KEY);
		else
			currentIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_FEEDBACK_KEY);
		// MenuActivity receives the page to show through staticPageIDKey; here that value is the
		// feedback key.
		feedbackIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_FEEDBACK_KEY);
		startActivity(feedbackIntent);
		closeDrawer();
	}

	private void closeDrawer()
	{
		drawer.closeDrawer(GravityCompat.END);
	}

	private void openDrawer()
	{
		drawer.openDrawer(GravityCompat.END);
	}


	/**
	 * Swaps the highlight: the previously recorded view gets previousSelectedImgDrawable back,
	 * then the given view gets the new drawable.
	 */
	private void setBackground(int currentImg, int currentDrawable)
	{
		if (previousSelectedImg != -1 && previousSelectedImgDrawable != -1)
			findViewById(previousSelectedImg).setBackground(
					ContextCompat.getDrawable(this, previousSelectedImgDrawable));
		findViewById(currentImg).setBackground(
				ContextCompat.getDrawable(this, currentDrawable));
		previousSelectedImg = currentImg;

	}

	private void onClickNavTripPlanner()
	{
		closeDrawer();
		startActivity(new Intent(BaseActivity.this,
				GoogleTripPlannerActivity.class));
	}

	private void onClickNavAlerts()
	{

		closeDrawer();
		Intent alertsIntent = new Intent(BaseActivity.this, MenuActivity.class);
		Intent currentIntent = getIntent();
		// The current intent's page ID is overwritten with the alerts key only when it already
		// carries a non-zero value. An intent started without one is left without the extra.
		if (currentIntent.getIntExtra("staticPageIDKey", 0) != 0)
			currentIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_ALERTS_KEY);

		alertsIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_ALERTS_KEY);
		startActivity(alertsIntent);

	}

	private void onClickNavCatsEmergency()
	{
		closeDrawer();
		try
		{
			// getLaunchIntentForPackage returns null when the emergency app is not installed.
			// startActivity then fails, and the catch opens the app's store page instead.
			Intent launchIntent = getPackageManager()
					.getLaunchIntentForPackage("com.elerts.cats");
			startActivity(launchIntent);
		}
		catch (Exception e)
		{

			// Any exception from the launch attempt leads here, not only a missing app.
			Uri uri = Uri
					.parse("https://play.google.com/store/apps/details?id=com.elerts.cats");
			Intent platStore = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(platStore);
			e.printStackTrace();
		}

	}

	private void onClickNavFavorites()
	{

		Intent favoritesIntent = new Intent(BaseActivity.this, MenuActivity.class);
		Intent currentIntent = getIntent();
		// As with alerts, the current intent's page ID is rewritten only if one is already set;
		// the new intent always gets the favorites key.
		if (currentIntent.getIntExtra("staticPageIDKey", 0) != 0)
			currentIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_FAVORITE_KEY);
		favoritesIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_FAVORITE_KEY);
		startActivity(favoritesIntent);
		closeDrawer();

	}

	private void onClickNavRegister()
	{

		Intent registerIntent = new Intent(BaseActivity.this, MenuActivity.class);
		Intent currentIntent = getIntent();
		// The same rule applies to the registration key: the current intent is touched only when
		// it already has a non-zero page ID.
		if (currentIntent.getIntExtra("staticPageIDKey", 0) != 0)
			currentIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_REGISTERATION_KEY);
		registerIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_REGISTERATION_KEY);
		startActivity(registerIntent);
		closeDrawer();

	}

	private void onClickNavHelp()
	{
		closeDrawer();
		Intent helpIntent = new Intent(BaseActivity.this, MenuActivity.class);
		Intent currentIntent = getIntent();
		if (currentIntent.getIntExtra("staticPageIDKey", 0) != 0)
			currentIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_HELP_KEY);
		helpIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_HELP_KEY);
		startActivity(helpIntent);

	}

	private void showProgress(String message)
	{
		// Shows at most one dialog until hideProgress runs. A new message passed while a dialog is
		// showing is ignored.
		if (!isProgress)
		{
			CustomProgressDialog.showProgressDialog(this, message);
			isProgress = true;
		}
	}

	public void showProgressDialog(String message)
	{
		// A null message falls back to a fixed English text rather than a localized string
		// resource.
		if (message == null)
			message = "Please wait...";
		showProgress(message);
	}

	public void hideProgress()
	{
		// The flag is cleared unconditionally, so the next showProgressDialog call shows a dialog
		// even if none was open.
		isProgress = false;
		CustomProgressDialog.hideProgressDialog();
	}

	@Override
	protected void onDestroy()
	{
		// Hides any dialog still showing before the activity is destroyed, so it is not left
		// attached to a dead window.
		hideProgress();
		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The language is reapplied on every resume, so a language chosen in another activity
		// takes effect when the user returns.
		Utilities.setLanguage(this);
		IntentFilter inf = new IntentFilter(
				"LOCAL_ALERT");
		// The low priority ranks this receiver after higher-priority ones for the ordered
		// LOCAL_ALERT broadcast.
		inf.setPriority(-1000);
		// Paired with unregisterReceiver in onStop, so alerts reach this activity only between
		// resume and stop.
		registerReceiver(localAlertReceiver, inf);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		// unregisterReceiver throws if the receiver is not currently registered, for example when
		// stop follows a create that never resumed. That exception is caught and logged.
		try
		{
			unregisterReceiver(localAlertReceiver);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	@Override
	public void onLanguageChanged(boolean is_changed)
	{
		// Re-reads every drawer label from resources so the text follows the locale just set.
		// Passing false changes nothing.
		if (is_changed)
		{
			MLog.d("", "current language isssss"
					+ Preferences.getCurrentLanguage(this));
			((TextView) findViewById(R.id.nav_home_lb))
					.setText(getString(R.string.home));
			((TextView) findViewById(R.id.nav_alert_lb))
					.setText(getString(R.string.alerts));
			((TextView) findViewById(R.id.nav_favorites_lb))
					.setText(getString(R.string.favorites));

			((TextView) findViewById(R.id.nav_register_lb))
					.setText(getString(R.string.register));

			((TextView) findViewById(R.id.nav_feedback_lb))
					.setText(getString(R.string.feedback));

			((TextView) findViewById(R.id.nav_help_lb))
					.setText(getString(R.string.help));

			((TextView) findViewById(R.id.nav_cats_emergency_lb))
					.setText(getString(R.string.cats_emergency));

			((TextView) findViewById(R.id.nav_google_trip_planner_lb))
					.setText(getString(R.string.trip_planner_text));

			((TextView) findViewById(R.id.language_lb))
					.setText(getString(R.string.language));

		}
	}
	
	

}
