package com.talrivia.ridecats.dialog;

import android.content.Context;
import android.content.Intent;

import com.talrivia.ridecats.utilities.IntentPassingConstants;
import com.talrivia.ridecats.utilities.Preferences;
import com.talrivia.ridecats.view.ActivityMain;
import com.talrivia.ridecats.view.MenuActivity;

/**
 * This class contains common methods used in dialog
 */


public class DialogOperations {

    /**
     * Method to check if the register dialog to be opened or not
     * @param ctx
     * @return
     */
    public static boolean canShowRegisterDialog(Context ctx)
    {
       String registeredEmail = Preferences.getRegisteredEmail(ctx);
        String trackingKey = Preferences.getTrackingKey(ctx);
        boolean optInStatus = Preferences.getOptInDetail(ctx);

        // True only when there is no opt-in, no stored email, no tracking key, and an open count
        // below 4. The prompt stops once the count reaches 4.
        return  (!optInStatus && registeredEmail==null && trackingKey==null && Preferences.getAppOpenCount(ctx) < 4);
    }

    /**
     * Method to open the location settings
     * @param ctx
     */
    public static void openLocationSettings(Context ctx)
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ctx.startActivity(intent);

    }

    /**
     * Method to open the default settings screen
     * @param ctx
     */
    public static void openDefaultSettingsScreen(Context ctx)
    {
        Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
        ctx.startActivity(intent);
    }
    /**
     * Method to open register fragment
     * @param ctx
     */
    public static void openRegisterFragment(Context ctx)
    {
        // ActivityMain is started before MenuActivity, so under default launch modes leaving the
        // register page returns to the main screen.
        openMainActivity(ctx);
        Intent i = new Intent(ctx,MenuActivity.class);
        // These key names and values must match what MenuActivity reads from its intent.
        i.putExtra("staticPageIDKey",IntentPassingConstants.START_REGISTERATION_KEY);
        i.putExtra("from",true);
        ctx.startActivity(i);
    }

    /**
     * Method to open main activity
     * @param ctx
     */
    public static void openMainActivity(Context ctx)
    {
        Intent i = new Intent(ctx,ActivityMain.class);
       ctx.startActivity(i);
    }
}
