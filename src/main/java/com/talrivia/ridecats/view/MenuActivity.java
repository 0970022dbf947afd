/*
 * Hosts the menu screens: an int page key from the intent picks a fragment by tag, passes it the
 * key and adds it to the container. currentFrag holds the tag last added, so startTransaction
 * refuses a repeat and startUpdateProcess acts only for that screen. From onResume to onStop, a
 * receiver forwards the reminder key of API_INTERVEL_CHECK broadcasts to the UpdateDataReminder a
 * screen registered.
 */
package com.talrivia.ridecats.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.common.activities.BaseActivity;
import com.talrivia.ridecats.utilities.IntentPassingConstants;
import com.talrivia.ridecats.utilities.Utilities;
import com.talrivia.ridecats.widgets.UpdateDataReminder;

public class MenuActivity extends BaseActivity {
    /**
     * Starts empty, so an unknown page key, which leaves tag empty, matches it and only shows the
     * toast.
     */
    public String currentFrag = "";
    /**
     * Read from the "from" extra of the first intent only; it is handed to the registration
     * screen.
     */
    private boolean canShowHome;
    /**
     * Null until a screen calls setUpdateDataReminder; broadcasts arriving before then are
     * dropped.
     */
    private UpdateDataReminder updateDataReminder;


    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is compared case-insensitively.
            if (intent.getAction().equalsIgnoreCase("API_INTERVEL_CHECK")) {
                 // A broadcast without the key reads 0, which no screen's update code matches.
                 int requestRef = intent.getIntExtra("data_reminder_key", 0);
                if (updateDataReminder != null) {
                    updateDataReminder.updateData(requestRef);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The screens are not restored after a recreation (they would come back without their
        // page key, under a second copy): startMenu builds the current one again.
        super.onCreate(null);
        setContentView(R.layout.menu_layout);
        int key = getIntent().getIntExtra("staticPageIDKey", 0);
        canShowHome = getIntent().getBooleanExtra("from", false);
        startMenu(key);
    }

    /**
     * Each case fetches the screen with Utilities.getFragmentByTag and casts it to that screen's
     * class, so the helper must return an instance of it for the tag. The key is set before the
     * transaction, so the fragment's onCreateView can read it. A key with no case passes a null
     * fragment and an empty tag.
     */
    private void startMenu(int key) {
        Fragment fragment = null;
        String tag = "";
        switch (key) {
            case IntentPassingConstants.START_ALERTS_KEY:
                fragment = Utilities.getFragmentByTag(getSupportFragmentManager(), AlertFragment.TAG);
                ((AlertFragment) (fragment)).setDataIdentifier(key);
                tag = AlertFragment.TAG;
                break;
            case IntentPassingConstants.START_REGISTERATION_KEY:
                fragment = Utilities.getFragmentByTag(getSupportFragmentManager(), RegisterFragment.TAG);
                ((RegisterFragment) (fragment)).setDataIdentifier(key);
                // Only the registration screen receives the "from" flag, through this static call.
                RegisterFragment.senData(canShowHome);
                tag = RegisterFragment.TAG;
                break;

            case IntentPassingConstants.START_HELP_KEY:
                fragment = Utilities.getFragmentByTag(getSupportFragmentManager(), HelpFragment.TAG);
                ((HelpFragment) (fragment)).setDataIdentifier(key);
                tag = HelpFragment.TAG;
                break;
            case IntentPassingConstants.START_FEEDBACK_KEY:
                fragment = Utilities.getFragmentByTag(getSupportFragmentManager(), FeedbackFragment.TAG);
                ((FeedbackFragment) (fragment)).setDataIdentifier(key);
                tag = FeedbackFragment.TAG;
                break;

            case IntentPassingConstants.START_FAVORITE_KEY:
                fragment = Utilities.getFragmentByTag(getSupportFragmentManager(), FavouritesFragment.TAG);
                ((FavouritesFragment) (fragment)).setDataIdentifier(key);
                tag = FavouritesFragment.TAG;
                break;
            }

        startTransaction(fragment, tag);
    }


    /**
     * A new intent reuses this activity and runs its key through startMenu, so asking for the
     * screen already shown only brings up the toast.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        int key = intent.getIntExtra("staticPageIDKey", 0);
        startMenu(key);
    }

    /**
     * A new tag replaces currentFrag even when fragment is null. The fragment is added over the
     * container rather than replacing it, with a back-stack entry, so Back removes it and shows
     * the screen beneath.
     */
    public void startTransaction(Fragment fragment, String tag) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFrag.equalsIgnoreCase(tag)) {
            Toast.makeText(this, "You are already here", Toast.LENGTH_SHORT).show();
        } else {
            currentFrag = tag;
            if (fragment != null) {
                transaction.add(R.id.container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    public void setUpdateDataReminder(UpdateDataReminder updateDataReminder) {
        this.updateDataReminder = updateDataReminder;
    }

    public boolean checkTag(String tag) {
        if (currentFrag.equalsIgnoreCase(tag)) {
            return true;
        }
        return false;
    }

    /**
     * The repeating alarm is set, with the repeat type for the current tag, only when the caller's
     * tag matches the current screen.
     */
    public void startUpdateProcess(String tag) {
        if (currentFrag.equalsIgnoreCase(tag)) {
            Utilities.setAlarm(this, Utilities.geRepeatTypeForTag(currentFrag));
        }
    }

    @Override
    public void onBackPressed() {
            super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered each time the activity resumes; onStop removes it, so broadcasts are missed
        // while the activity is stopped.
        registerReceiver(broadcastReceiver, new IntentFilter("API_INTERVEL_CHECK"));
    }


    public void onStop() {
        super.onStop();
        unregisterReceiver(broadcastReceiver);
    }
}
