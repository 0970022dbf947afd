/*
 * Runs the app's main screen: a toolbar, a navigation drawer on the END side and a fragment
 * container. onCreate applies the stored language, wires every clickable view to onClick, then
 * passes the launch intent to startMenu, which shows the stop-level, live-tracking or preview
 * fragment according to its "staticPageIDKey" extra; onNewIntent repeats that routing.
 * currentVisibleFragmentTag is the shared record of which fragment is in the container, and it
 * gates changeFragment, startTransaction, the tag checks and alarm scheduling. Fragments attach
 * callbacks through the setters, and three receivers, live between onResume and onStop, forward
 * broadcasts to those callbacks.
 */
package com.talrivia.ridecats.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.application.RideCatsApplication;
import com.talrivia.ridecats.common.managers.DataManager;
import com.talrivia.ridecats.dialog.CommonDialogs;
import com.talrivia.ridecats.dialog.DialogConstants;
import com.talrivia.ridecats.receivers.AutoSwipeListener;
import com.talrivia.ridecats.responsemodel.GetNextNArrivalsResponse;
import com.talrivia.ridecats.utilities.Constants;
import com.talrivia.ridecats.utilities.IntentPassingConstants;
import com.talrivia.ridecats.utilities.MLog;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.widgets.BackPressHandling;
import com.talrivia.ridecats.widgets.GPSTracker;
import com.talrivia.ridecats.widgets.LanguageController;
import com.talrivia.ridecats.widgets.UpdateDataReminder;
import com.talrivia.ridecats.widgets.customprogress.CustomProgressDialog;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * Implements View.OnClickListener so one onClick dispatches all toolbar and drawer views by id,
 * and LanguageController so the activity relabels its own drawer when the language changes.
 */
public class ActivityMain extends AppCompatActivity implements View.OnClickListener, LanguageController {

    /**
     * Full class name, used as the log tag when screen names are sent.
     */
    private static final String TAG = ActivityMain.class.getName();

    private ImageView catsLogo;
    private GPSTracker gpsTracker;
    /**
     * Shown for the stop-level fragment; changeFragment, startMenu and startTransaction hide it
     * when another fragment takes the container.
     */
    public ImageView toolbarFav;
    private ImageView toolbarTripPlanner;
    private ImageView toolbarSettings;
    private RelativeLayout nav_language;
    /**
     * Set through setBackPressHandling; onBackPressed hands the press to it once the drawer is
     * closed, and with none set the press is ignored.
     */
    private BackPressHandling backPressHandling;
    private Switch languageControl;
    /**
     * Notified right after this activity's own onLanguageChanged, both in onResume and when the
     * language switch changes.
     */
    private LanguageController languageController;

    /**
     * -1 in either field means no view has a remembered highlight yet; setBackground only restores
     * a previous view when both are set.
     */
    private int previousSelectedImg = -1;
    private int previousSelectedImgDrawable = -1;
    /**
     * Guards showProgress so a second request while a dialog is up does nothing; hideProgress
     * clears it.
     */
    private boolean isProgress = false;
    /**
     * Receives the key carried by API_INTERVEL_CHECK broadcasts.
     */
    private UpdateDataReminder updateDataReminder;
    /**
     * Receives the key carried by AUTOSWIPE_INTERVEL_CHECK broadcasts.
     */
    private AutoSwipeListener autoSwipeListerner;

    /**
     * Kept so closeDrawer and openDrawer can act on the END-side drawer without a fresh lookup.
     */
    private DrawerLayout drawer;

    public void setBackPressHandling(BackPressHandling backpressHandling) {
        backPressHandling = backpressHandling;
    }

    public void setLanguageController(LanguageController languageController) {
        this.languageController = languageController;
    }

    public void setUpdateDataReminder(UpdateDataReminder updateReminder) {
        updateDataReminder = updateReminder;
    }

    public void setAutoSwipeListerner(AutoSwipeListener autoSwipeListerner) {
        this.autoSwipeListerner = autoSwipeListerner;
    }

    /**
     * Assigned in initGoogleAnalytics during onCreate, so sendScreenImageName must not be called
     * before onCreate has run.
     */
    private Tracker mTracker;

    /**
     * Initialize tracking
     */
    private void initGoogleAnalytics() {

        // Obtain the shared Tracker instance by application.
        RideCatsApplication application = (RideCatsApplication)getApplication();
        // The cast requires the app's Application object to be a RideCatsApplication.
        mTracker = application.getDefaultTracker();
    }

    /**
     * Sets the tracker's screen name with an "Image~" prefix before sending, so the given hit map
     * is reported under that name; for example name "map" is reported as screen "Image~map".
     */
    public void sendScreenImageName(Map hitMap ,String name) {

        Log.i(TAG, "Setting screen name: " + name);
        mTracker.setScreenName("Image~" + name);
        mTracker.send(hitMap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Called before the layout is inflated, and again in onResume and after every switch
        // change.
        Utilities.setLanguage(this);
        setContentView(R.layout.activity_main);

        initGoogleAnalytics();

        catsLogo = (ImageView) findViewById(R.id.toolbar_cats_logo);
        toolbarFav = (ImageView) findViewById(R.id.toolbar_back_fav);
        toolbarSettings = (ImageView) findViewById(R.id.toolbar_settings);
        toolbarTripPlanner = (ImageView) findViewById(R.id.toolbar_tripplanner);

        languageControl = (Switch) findViewById(R.id.language_control);

        // The switch is checked for Spanish and unchecked for English; any other stored value
        // leaves it as the layout defines it. Its listener is not attached yet, so this setChecked
        // writes nothing back.
        if ("en".equalsIgnoreCase(Preferences.getCurrentLanguage(this))) {
            languageControl.setChecked(false);
        } else if("es".equalsIgnoreCase(Preferences.getCurrentLanguage(this))){
            languageControl.setChecked(true);
        }

        // Only obtains the DataManager instance for this context; isLocationServicesReady queries
        // it later.
        initLocationServices();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Removes the toolbar's start and end content insets so its custom views can sit at the
        // edges.
        toolbar.setContentInsetsAbsolute(0, 0);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if(drawer.isDrawerOpen(Gravity.END)){
            drawer.closeDrawer(Gravity.END);
        }

        // The toggle still tracks drawer events, but its indicator is disabled; the drawer opens
        // from the toolbar_settings icon instead.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawer.setDrawerListener(toggle);
        toggle.setDrawerIndicatorEnabled(false);
        toggle.syncState();

        languageLb = (TextView) findViewById(R.id.language_lb);
        languageLb.setText(getString(R.string.language));

        toolbarFav.setOnClickListener(this);
        toolbarFav.setBackground(ContextCompat.getDrawable(this, R.drawable.toolbar_star));
        catsLogo.setOnClickListener(this);
        toolbarSettings.setOnClickListener(this);
        toolbarTripPlanner.setOnClickListener(this);

        navAlerts = (LinearLayout) findViewById(R.id.nav_alerts);
        navAlerts.setOnClickListener(this);

        navHome = (LinearLayout) findViewById(R.id.nav_home);
        navHome.setOnClickListener(this);

        navFavorites = (LinearLayout) findViewById(R.id.nav_favorites);
        navFavorites.setOnClickListener(this);

        navRegister = (LinearLayout) findViewById(R.id.nav_register);
        navRegister.setOnClickListener(this);

        navFeedback = (LinearLayout) findViewById(R.id.nav_feedback);
        navFeedback.setOnClickListener(this);

        navHelp = (LinearLayout) findViewById(R.id.nav_help);
        navHelp.setOnClickListener(this);

        nav_language = (RelativeLayout) findViewById(R.id.nav_language);
        nav_language.setOnClickListener(this);

        nav_cats_emergency = (RelativeLayout) findViewById(R.id.nav_cats_emergency);
        nav_cats_emergency.setOnClickListener(this);

        navTripPlanner = (LinearLayout) findViewById(R.id.nav_google_trip_planner);
        navTripPlanner.setOnClickListener(this);

        navClose = (ImageView) findViewById(R.id.nav_close);
        navClose.setOnClickListener(this);

        // Attached last, so the setChecked calls earlier in onCreate cannot trigger a language
        // change.
        languageControl.setOnCheckedChangeListener(swithListener);

        // The 0 is replaced by the intent's staticPageIDKey, which is also 0 when the extra is
        // absent, and 0 shows the stop-level fragment.
        startMenu(0, getIntent());
    }

    public void setVisibleFragmentTag(String tag, boolean checkTag) {
        MLog.d("ActMain", "Acticity Main nextTag check:" + tag + " current:" + currentVisibleFragmentTag);
        currentVisibleFragmentTag = tag;
    }

    /**
     * Case-insensitive comparison with the recorded tag; it calls into currentVisibleFragmentTag,
     * so a tag must have been recorded by startMenu first.
     */
    public boolean checkTag(String nextTag) {
        MLog.d("ActMain", "Activity Main tag check:" + nextTag + " current:" + currentVisibleFragmentTag);
        return currentVisibleFragmentTag.equalsIgnoreCase(nextTag);
    }

    /**
     * A back press first closes an open drawer; otherwise the registered BackPressHandling
     * decides. The default activity back behaviour runs only through onBackClicked.
     */
    @Override
    public void onBackPressed() {

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(Gravity.END)) {
            drawer.closeDrawer(Gravity.END);
        } else {
            if (null != backPressHandling) {
                backPressHandling.onBackPress();
            }
        }
    }

    /**
     * Dispatch by view id. The toolbar star and trip-planner icons reuse the drawer handlers,
     * toolbar_settings opens the drawer and the logo returns to the stop-level fragment.
     */
    @Override
    public void onClick(View view) {

        int id = view.getId();
        switch (id) {

            case R.id.nav_close:
                closeDrawer();
                break;

            case R.id.nav_home:
                onClickNavHome();
                break;

            case R.id.nav_alerts:
                onClickNavAlerts();
                break;

            case R.id.nav_favorites:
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

            case R.id.toolbar_back_fav:
                onClickNavFavorites();
                break;

            case R.id.toolbar_settings:
                openDrawer();

                break;

            case R.id.toolbar_cats_logo:
                replaceToStopLevelFragment();
                break;

            case R.id.toolbar_tripplanner:
                onClickNavTripPlanner();
                break;
        }
    }

    /**
     * Checked means Spanish, unchecked English. The choice is saved and applied, then this
     * activity and languageController are both told to relabel.
     */
    CompoundButton.OnCheckedChangeListener swithListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

            Preferences.setCurrentLanguage(ActivityMain.this, b ? "es" : "en");

            Utilities.setLanguage(ActivityMain.this);
            // onLanguageChanged detaches this listener while it calls setChecked, so syncing the
            // switch there does not re-enter this method.
            onLanguageChanged(true);
            languageController.onLanguageChanged(true);

        }
    };


    private void closeDrawer() {
        drawer.closeDrawer(Gravity.END);
    }

    private void openDrawer() {
        drawer.openDrawer(Gravity.END);
    }

    /**
     * Gives imgId the bgDrawable background and remembers imgId as the highlighted view; the
     * previously remembered view is reset first only when both remembered values are set.
     */
    private void setBackground(int imgId, int bgDrawable) {

        if (previousSelectedImg != -1 && previousSelectedImgDrawable != -1) {
            findViewById(previousSelectedImg).setBackground(ContextCompat.getDrawable(this, previousSelectedImgDrawable));
        }
        findViewById(imgId).setBackground(ContextCompat.getDrawable(this, bgDrawable));

        previousSelectedImg = imgId;
    }

    /**
     * If the stop-level fragment is already showing it is replaced without a back-stack entry, so
     * repeated Home taps add no history; from any other fragment the switch is recorded on the
     * back stack.
     */
    private void onClickNavHome() {

        closeDrawer();

        if(currentVisibleFragmentTag.equalsIgnoreCase(StopLelvelFragment.class.getName())) {

            changeFragment(StopLelvelFragment.class.getName(), false);

        } else {
            changeFragment(StopLelvelFragment.class.getName(), true);
        }

    }

    /**
     * Opens MenuActivity with staticPageIDKey set to the favorites key. The activity's own intent
     * is rewritten to that key only when it already carries a nonzero one.
     */
    private void onClickNavFavorites(){
        closeDrawer();

        Intent fav = new Intent(this,MenuActivity.class);

        Intent currentIntent = getIntent();

        if(currentIntent.getIntExtra("staticPageIDKey",0) !=0){
            currentIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_FAVORITE_KEY);
        }

        fav.putExtra("staticPageIDKey", IntentPassingConstants.START_FAVORITE_KEY);
        startActivity(fav);
    }

    /**
     * Same pattern as favorites with the registration key: MenuActivity gets it, and the own
     * intent is updated only if it already held a nonzero key.
     */
    private void onClickNavRegister(){
        closeDrawer();

        Intent reg = new Intent(this,MenuActivity.class);

        Intent currentIntent = getIntent();

        if(currentIntent.getIntExtra("staticPageIDKey",0) !=0){
            currentIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_REGISTERATION_KEY);
        }

        reg.putExtra("staticPageIDKey", IntentPassingConstants.START_REGISTERATION_KEY);

        MLog.d("","Register key is:::::"+reg.getIntExtra("staticPageIDKey",0)+" static key"+currentIntent.getIntExtra("staticPageIDKey",0));
        startActivity(reg);
    }

    /**
     * MenuActivity is started with the alerts key, and the activity's own intent receives the same
     * key whatever it held before.
     */
    private void onClickNavAlerts(){
        closeDrawer();

        Intent alertsIntent = new Intent(this,MenuActivity.class);

        Intent currentIntent = getIntent();

        if(currentIntent.getIntExtra("staticPageIDKey",0) !=0){
            currentIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_ALERTS_KEY);
        }else{
            currentIntent.putExtra("staticPageIDKey",IntentPassingConstants.START_ALERTS_KEY);
        }

        alertsIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_ALERTS_KEY);

        MLog.d("","ALERT key is:::::"+alertsIntent.getIntExtra("staticPageIDKey",0)+" static key"+currentIntent.getIntExtra("staticPageIDKey",0));
        startActivity(alertsIntent);
    }


    /**
     * The activity's own intent always receives the feedback key; the drawer is closed after
     * MenuActivity is started rather than before.
     */
    private void onClickNavFeedback(){
        Intent staticPageIntent = new Intent(this,MenuActivity.class);

        Intent currentIntent = getIntent();

        if(currentIntent.getIntExtra("staticPageIDKey",0) !=0){
            currentIntent.putExtra("staticPageIDKey",IntentPassingConstants.START_FEEDBACK_KEY);
        }else{
            currentIntent.putExtra("staticPageIDKey",IntentPassingConstants.START_FEEDBACK_KEY);
        }
        staticPageIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_FEEDBACK_KEY);

        startActivity(staticPageIntent);

        closeDrawer();
    }

    /**
     * Opens MenuActivity on the help key, updating the own intent only when it already carries a
     * nonzero key.
     */
    private void onClickNavHelp(){
        closeDrawer();

        Intent helpIntent = new Intent(this,MenuActivity.class);

        Intent currentIntent = getIntent();

        if(currentIntent.getIntExtra("staticPageIDKey",0) !=0){
            currentIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_HELP_KEY);
        }

        helpIntent.putExtra("staticPageIDKey", IntentPassingConstants.START_HELP_KEY);
        startActivity(helpIntent);
    }


    /**
     * Launches another installed app by its package name. When that package is missing the launch
     * intent is null and starting it fails, so the catch opens the app's store listing instead.
     */
    private void onClickNavCatsEmergency(){
        closeDrawer();
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage("com.elerts.cats");
            startActivity(intent);
        } catch (Exception e) {

            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.elerts.cats");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
            e.printStackTrace();
        }
    }

    /**
     * Opens the trip planner as a separate activity, leaving the fragment container and its tag
     * unchanged.
     */
    private void onClickNavTripPlanner(){
        closeDrawer();
        startActivity(new Intent(this, GoogleTripPlannerActivity.class));
    }

    /**
     * Tapping the logo while the stop-level fragment is shown only displays a toast; from any
     * other fragment it switches back and records the change on the back stack.
     */
    private void replaceToStopLevelFragment() {

        if(currentVisibleFragmentTag.equalsIgnoreCase(StopLelvelFragment.class.getName())) {

            Toast.makeText(ActivityMain.this, getString(R.string.stop_level_alert), Toast.LENGTH_SHORT).show();

        } else {

            changeFragment(StopLelvelFragment.class.getName(), true);
        }
    }

    /**
     * Tag of the fragment in the container, null until startMenu runs from onCreate. All checks
     * against it ignore case.
     */
    String currentVisibleFragmentTag;

    /**
     * Shows the star only for the stop-level fragment, replaces the container with the fragment
     * Utilities.getFragmentByTag returns for frag, and records the tag before committing so tag
     * checks see the new fragment at once, even though the commit itself runs later.
     */
    public void changeFragment(String frag, boolean addToBackStack) {

        if(frag.equalsIgnoreCase(StopLelvelFragment.class.getName()))
            toolbarFav.setVisibility(View.VISIBLE);
        else
            toolbarFav.setVisibility(View.GONE);

        FragmentManager fragmentManager = getSupportFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.container, Utilities.getFragmentByTag(getSupportFragmentManager(), frag));
        setVisibleFragmentTag(frag, false);
        if(addToBackStack)
            fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * Drawer rows; each is routed through onClick by its view id.
     */
    private LinearLayout navHome;
    private LinearLayout navAlerts;
    private LinearLayout navFavorites;
    private LinearLayout navRegister;
    private LinearLayout navFeedback;
    private LinearLayout navHelp;
    private RelativeLayout nav_cats_emergency;
    private LinearLayout navTripPlanner;
    private ImageView navClose;

    private TextView languageLb;

    /**
     * Runs AppCompatActivity's default back behaviour, skipping the drawer check and
     * BackPressHandling in onBackPressed. It does not touch currentVisibleFragmentTag, as the logs
     * before and after show.
     */
    public void onBackClicked() {
        MLog.d("", "pre back currentVisibleFragmentTag is:::::::" + currentVisibleFragmentTag);
        super.onBackPressed();
        MLog.d("", "post back currentVisibleFragmentTag is:::::::" + currentVisibleFragmentTag);
    }

    /**
     * Schedules the repeating data alarm only when the calling tag matches the visible fragment,
     * so a fragment not in front cannot set it; the repeat type is looked up from the tag.
     */
    public void startUpdateProcess(String tag) {
        if (currentVisibleFragmentTag.equalsIgnoreCase(tag))
            Utilities.setAlarm(ActivityMain.this, Utilities.geRepeatTypeForTag(currentVisibleFragmentTag));
    }

    /**
     * Same gate as startUpdateProcess, but for the auto-swipe alarm.
     */
    public void startAutoSwipeProcess(String tag) {
        if (currentVisibleFragmentTag.equalsIgnoreCase(tag))
            Utilities.setAutosSwipeAlarm(ActivityMain.this, Utilities.geRepeatTypeForTag(currentVisibleFragmentTag));
    }

    /**
     * Registered in onResume and unregistered in onStop, so reminder broadcasts reach
     * updateDataReminder only while the activity is visible.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The reminder key from the extras (0 when absent) is passed to the UpdateDataReminder, if one is set.
            if (intent.getAction().equalsIgnoreCase("API_INTERVEL_CHECK")) {
                int key = intent.getIntExtra("data_reminder_key", 0);

                if (updateDataReminder != null)
                    updateDataReminder.updateData(key);
            }
        }
    };

    /**
     * Registered with priority 1000, so in an ordered broadcast it runs ahead of lower-priority
     * receivers and abortBroadcast stops them once the alert dialog is shown. With no message
     * extra nothing happens and the broadcast continues.
     */
    BroadcastReceiver localAlertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("LOCAL_ALERT")) {

                String message = intent.getStringExtra("LOCAL_ALERT_NOTIFICATION_MSG");

                if (null != message) {
                    // Saves null as the arrival-alarm data for the broadcast's trip_id, clearing
                    // the stored alarm for that trip.
                    Preferences.setAlarmDataForStopArrival(context, intent.getExtras().getString("trip_id"), null);

                    new CommonDialogs(context, null).show(DialogConstants.ARRIVAL_ALERT);

                    abortBroadcast();
                }
            }
        }
    };

    /**
     * Reads the key from getExtras(), so these broadcasts must carry extras; the key is 0 when the
     * extras lack it, and is passed on only if a listener is set.
     */
    BroadcastReceiver autoSwipeBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("AUTOSWIPE_INTERVEL_CHECK")) {

                int key = intent.getExtras().getInt("autos_swipe_reminderkey");

                if (autoSwipeListerner != null)
                    autoSwipeListerner.onAutoSwipe(key);
            }
        }
    };

    /**
     * Reapplies the stored language and refreshes labels on every resume, then registers the three
     * receivers that onStop removes.
     */
    @Override
    protected void onResume() {
        super.onResume();

        Utilities.setLanguage(this);
        onLanguageChanged(true);
        if (null != languageController) {
            languageController.onLanguageChanged(true);
        }

        // The high priority places this activity ahead of other LOCAL_ALERT receivers with lower
        // priority in ordered delivery.
        IntentFilter filter = new IntentFilter("LOCAL_ALERT");
        filter.setPriority(1000);
        registerReceiver(localAlertReceiver, filter);

        registerReceiver(broadcastReceiver, new IntentFilter("API_INTERVEL_CHECK"));
        registerReceiver(autoSwipeBroadcastReceiver, new IntentFilter("AUTOSWIPE_INTERVEL_CHECK"));
    }

    /**
     * Handles a relaunch of this existing instance by routing the new intent through startMenu,
     * just as onCreate routes the launch intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        android.util.Log.v("startMenu : ", "Onew intent");
        super.onNewIntent(intent);
        startMenu(0, intent);
    }

    /**
     * Dismisses any progress dialog, then unregisters the three receivers registered in onResume.
     */
    @Override
    protected void onStop() {
        super.onStop();
        hideProgress();

        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(autoSwipeBroadcastReceiver);
        unregisterReceiver(localAlertReceiver);
    }

    /**
     * Reads the navigation extras, using menuId and the rail route type as defaults when the
     * intent is null, then picks the fragment from the id. An id matching no case leaves the
     * screen unchanged.
     */
    private void startMenu(int menuId, Intent intent) {

        GetNextNArrivalsResponse gna = null;
        String stopId  = null;
        String routeId = null;
        String direction = null;
        int id = menuId;
        int routeType = Constants.RAIL_ROUTE_TYPE;
        String routeName = null;
        String tripId = null;
        String busNum = "";

        if(null != intent){
            // A missing key yields 0, which selects the stop-level fragment.
            id = intent.getIntExtra("staticPageIDKey",0);
            stopId = intent.getStringExtra("stopid");
            routeId = intent.getStringExtra("routeid");
            direction = intent.getStringExtra("direction");
            routeName = intent.getStringExtra("routeName");
            tripId = intent.getStringExtra("tripId");
            routeType = intent.getIntExtra("routeType", Constants.RAIL_ROUTE_TYPE);
            busNum = intent.getStringExtra("busNum");

            gna = (GetNextNArrivalsResponse) getIntent().getSerializableExtra("gna");
        }

        Fragment fragment;
        String frameTag;

        switch (id) {

            // Skips the transaction when the stop-level fragment is already shown, so repeated
            // launches do not stack duplicate entries.
            case 0:

                if(null == currentVisibleFragmentTag ||
                        !currentVisibleFragmentTag.equalsIgnoreCase(StopLelvelFragment.class.getName())) {

                    toolbarFav.setVisibility(View.VISIBLE);

                    setVisibleFragmentTag(StopLelvelFragment.class.getName(), false);
                    changeFragment(StopLelvelFragment.class.getName(), true);

                }
                break;

            // The identifier is handed to the tracker before the check. If the tracker is already
            // visible on the same trip nothing more happens; otherwise the trip details are stored
            // through the static sendData and startTransaction shows it.
            case IntentPassingConstants.START_LIVETRACKING_KEY:
                if(toolbarFav != null){
                    toolbarFav.setVisibility(View.GONE);
                }


                android.util.Log.v(" TAG ", "Route type from Activitymain :   "+routeType);
                LiveTrackerFragment trackerFragment;

                frameTag = LiveTrackerFragment.TAG;
                fragment = Utilities.getFragmentByTag(getSupportFragmentManager(), frameTag);
                trackerFragment = (LiveTrackerFragment) fragment;

                trackerFragment.setDataIdentifier(id);

                if(frameTag.equalsIgnoreCase(currentVisibleFragmentTag) && trackerFragment.isSameTrip(tripId)) {
                    break;
                }
                LiveTrackerFragment.sendData(busNum, routeName, routeType, routeId, direction, tripId);
                startTransaction(fragment, frameTag);
                break;
            // Mirrors the tracker case, matched by route instead of trip: the same route only
            // logs, while any other route stores its data via PreviewFragment.setData and shows
            // the fragment.
            case IntentPassingConstants.START_PREVIEW_KEY:
                if(toolbarFav != null){
                    toolbarFav.setVisibility(View.GONE);
                }

                fragment = Utilities.getFragmentByTag(getSupportFragmentManager(), PreviewFragment.TAG);
                ((PreviewFragment)fragment).setDataIdentifier(id);

                if(PreviewFragment.TAG.equalsIgnoreCase(currentVisibleFragmentTag) && ((PreviewFragment)fragment).isSameRoute(routeId)) {
                    android.util.Log.v(" TAG ", "currentVisibleFragmentTag from Activitymain :   "+currentVisibleFragmentTag+"  "+ ((PreviewFragment) fragment).isSameRoute(routeId));
                }  else {
                    PreviewFragment.setData(routeType, stopId, direction, routeId);
                    frameTag = PreviewFragment.TAG;
                    startTransaction(fragment, frameTag);
                }
                break;
        }
    }

    /**
     * If frameTag is already visible and is the tracker or preview tag, the fragment is replaced
     * without a back-stack entry, so refreshing the same screen adds no history. A different tag
     * is shown with a back-stack entry. A same-tag call for any other tag does nothing.
     */
    private void startTransaction(Fragment fragment , String frameTag) {
        FragmentTransaction transaction;
        transaction = getSupportFragmentManager().beginTransaction();

        if(null != currentVisibleFragmentTag && currentVisibleFragmentTag.equalsIgnoreCase(frameTag)){
            if(LiveTrackerFragment.TAG.equalsIgnoreCase(currentVisibleFragmentTag) || PreviewFragment.TAG.equalsIgnoreCase(currentVisibleFragmentTag)){

                if(toolbarFav != null){
                    toolbarFav.setVisibility(View.GONE);
                }
                currentVisibleFragmentTag = frameTag;
                android.util.Log.v(" TAG ", "currentVisibleFragmentTag from Activitymain :   "+currentVisibleFragmentTag+"  ");

                if(null != fragment) {
                    transaction.replace(R.id.container, fragment);
                    transaction.commit();
                }
            }
        }else {

            currentVisibleFragmentTag = frameTag;
            android.util.Log.v(" TAG ", "currentVisibleFragmentTag from Activitymain :   "+currentVisibleFragmentTag+"  ");

            if(null != fragment) {
                transaction.replace(R.id.container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    /**
     * To show progress dialog
     *
     * @param progressTitle: To set title for progress dialog
     */
    private void showProgress(String progressTitle) {
        if (!isProgress) {
            CustomProgressDialog.showProgressDialog(this, progressTitle);
            isProgress = true;
        }
    }

    /**
     * A null title falls back to "Please wait..." before showProgress applies its single-dialog
     * guard.
     */
    public void showProgressDialog(String progressTitle) {
        if (progressTitle == null)
            progressTitle = "Please wait...";

        showProgress(progressTitle);
    }

    /**
     * Clears the flag and hides the dialog; onStop and onDestroy call it whether or not a dialog
     * is showing.
     */
    public void hideProgress() {
        isProgress = false;
        CustomProgressDialog.hideProgressDialog();
    }

    @Override
    protected void onDestroy() {
        hideProgress();

        super.onDestroy();
    }

    private void initLocationServices() {
        DataManager.getDataManagerInstance(this);
    }

    /**
     * Delegates to the DataManager instance, passing this activity as context.
     */
    public boolean isLocationServicesReady() {
        return DataManager.getDataManagerInstance(this).isLocationServicesReady(this);
    }

    /**
     * With true, syncs the switch to the stored language and reloads every drawer label from
     * string resources; false does nothing.
     */
    @Override
    public void onLanguageChanged(boolean isLanguageChange) {

        if (isLanguageChange) {

            MLog.d("", "current language isssss" + Preferences.getCurrentLanguage(this));

            // The listener is removed around setChecked so syncing the switch does not fire
            // swithListener, which would save and reapply the language and call back here.
            languageControl.setOnCheckedChangeListener(null);

            if ("en".equalsIgnoreCase(Preferences.getCurrentLanguage(this))) {
                languageControl.setChecked(false);
            } else if ("es".equalsIgnoreCase(Preferences.getCurrentLanguage(this))) {
                languageControl.setChecked(true);
            }

            TextView home = (TextView) findViewById(R.id.nav_home_lb);
            home.setText(getString(R.string.home));

            TextView alert = (TextView) findViewById(R.id.nav_alert_lb);
            alert.setText(getString(R.string.alerts));

            TextView favorites = (TextView) findViewById(R.id.nav_favorites_lb);
            favorites.setText(getString(R.string.favorites));

            TextView register = (TextView) findViewById(R.id.nav_register_lb);
            register.setText(getString(R.string.register));

            TextView feedback = (TextView) findViewById(R.id.nav_feedback_lb);
            feedback.setText(getString(R.string.feedback));

            TextView help = (TextView) findViewById(R.id.nav_help_lb);
            help.setText(getString(R.string.help));

            TextView catsEmergencyLb = (TextView) findViewById(R.id.nav_cats_emergency_lb);
            catsEmergencyLb.setText(getString(R.string.cats_emergency));

            TextView tripPlannerLb = (TextView) findViewById(R.id.nav_google_trip_planner_lb);
            tripPlannerLb.setText(getString(R.string.trip_planner_text));

            // This local lookup shadows the languageLb field; both refer to the same view.
            TextView languageLb = (TextView) findViewById(R.id.language_lb);
            languageLb.setText(getString(R.string.language));

            languageControl.setOnCheckedChangeListener(swithListener);
        }
    }
}
