/*
 * Checks that a notification tap handled by RichNotificationClickReceiver starts an intent that
 * resolves to SplashActivity, carrying the event extra and the new-task flag. The receiver is
 * first looked up through the package manager, to show the manifest registers it, and is then
 * called directly. The started intent is taken from the application's shadow and resolved against
 * the manifest.
 */
package com.quaridor.ccmd.controller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.quaridor.ccmd.ui.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// A tap on a rich notification reaches the manifest's receiver; what it starts must resolve to the
// launch screen, where the NOTIFICATIONPRESSED action selects the notification path. (SplashActivity
// itself casts its application to CcmdApplication, whose onCreate stops at ConfigManager.init.)
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RichNotificationClickReceiverTest {

    @Test
    public void tapOpensTheLaunchScreenOnTheNotificationPath() {
        Application app = RuntimeEnvironment.getApplication();
        Intent tap = new Intent(app, RichNotificationClickReceiver.class).putExtra("ei", "event-7");
        // Exactly one receiver must answer the explicit intent, so a missing or duplicated
        // manifest entry fails here.
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(tap, 0).size());

        // Called directly with the application as its context; nothing passes through the
        // broadcast queue.
        new RichNotificationClickReceiver().onReceive(app, tap);

        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals("com.quaridor.frn.android.NOTIFICATIONPRESSED", launch.getAction());
        assertEquals("event-7", launch.getStringExtra("ei"));
        // Masking isolates the one flag, so other flags the receiver adds don't matter; a start
        // from a non-activity context needs NEW_TASK.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        // MATCH_DEFAULT_ONLY resolves only activities whose filters take the default category, as
        // a startActivity call does.
        ResolveInfo target = app.getPackageManager().resolveActivity(launch, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(SplashActivity.class.getName(), target.activityInfo.name);
    }
}
