package com.draledex.lib.services.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.draledex.lib.notifications.MyNotificationManager;

/**
 * Receives the "come back" alarm that TrackerService sets when the app is left, and shows the
 * reminder.
 */
public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("show_connect_notification".equals(intent.getAction()))
            MyNotificationManager.getInstance(context).comeBackReminder();
    }
}
