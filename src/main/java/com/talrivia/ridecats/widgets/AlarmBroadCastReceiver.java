/*
 * Broadcast receiver whose onReceive body is empty, so every broadcast it receives has no effect.
 */
package com.talrivia.ridecats.widgets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBroadCastReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {
    }
}
