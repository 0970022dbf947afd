/*
 * Handles a stop-arrival alarm broadcast. When the action matches and CANCEL_ALARM is not -1, it
 * puts an alert text into DialogConstants, writes null for the trip's alarm through Preferences,
 * and then alerts the user. If ApplicationLifecycleManager reports the app as not visible, it
 * posts a system notification with sound. Otherwise it sends an ordered LOCAL_ALERT broadcast that
 * carries the message.
 */
package com.talrivia.ridecats.widgets;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v7.app.NotificationCompat;

import com.talrivia.ridecats.R;
import com.talrivia.ridecats.application.ApplicationLifecycleManager;
import com.talrivia.ridecats.dialog.DialogConstants;
import com.talrivia.ridecats.utilities.Preferences;

public class StopArrivalReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The action is compared ignoring case. A missing CANCEL_ALARM extra defaults to 0, so
        // only an explicit -1 suppresses the alert.
        if (intent.getAction().equalsIgnoreCase("STOP_ARRIVAL_RECEIVER_IDENTIFIER") && intent.getIntExtra("CANCEL_ALARM", 0) != -1) {
            DialogConstants.dialogContent = context.getString(R.string.alert_message) + "\n" + intent.getExtras().getString("stop_name");
            Preferences.setAlarmDataForStopArrival(context, intent.getExtras().getString("trip_id"), null);
            if (!ApplicationLifecycleManager.isAppVisible()) {
                notifyUser(context, intent.getExtras().getString("stop_name"));
            } else {
                Intent sendBroadCast = new Intent("LOCAL_ALERT");
                sendBroadCast.putExtra("LOCAL_ALERT_NOTIFICATION_MSG", context.getString(R.string.alert_message) + " \n" + intent.getExtras().getString("stop_name"));
                context.sendOrderedBroadcast(sendBroadCast, null);
            }
        }
    }

    private void notifyUser(Context context, String msg){
        Uri notification = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager mManager=(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The stop name is upper-cased only in the notification text. Auto-cancel removes the
        // notification once the user taps it.
        NotificationCompat.Builder mBuilder=(NotificationCompat.Builder) new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.app_icon)
                .setContentTitle("RideCats")
                .setContentText(context.getString(R.string.alert_message)+"\n"+msg.toUpperCase())
                .setAutoCancel(true)
                .setSound(notification);
        // Because the ID is fixed at 1, a new alert replaces one still on screen instead of adding
        // a second.
        mManager.notify(1,mBuilder.build());
    }
}
