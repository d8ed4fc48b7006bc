package com.quaridor.ccmd.controller;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Forwards rich notification clicks to the activity that handles the NOTIFICATIONPRESSED action.
 */
public class RichNotificationClickReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is restricted to this package, so only this app's NOTIFICATIONPRESSED
        // handler matches; if none exists, the click is only logged.
        Intent launchIntent = new Intent(context.getPackageName() + ".NOTIFICATIONPRESSED");
        launchIntent.setPackage(context.getPackageName());
        launchIntent.putExtras(intent);
        // Required because a receiver context is not an activity.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.hasExtra("ei")) {
            launchIntent.putExtra("ei", intent.getStringExtra("ei"));
        }
        try {
            context.startActivity(launchIntent);
        } catch (ActivityNotFoundException e) {
            Log.d("RichNotification", "PAL No component found to handle Action NOTIFICATIONPRESSED");
        }
    }
}
