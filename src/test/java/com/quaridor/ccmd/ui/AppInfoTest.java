/*
 * Checks that each of AppInfo's device jobs starts the expected system intent from CcmdActivity.
 * setUp creates the activity, whose onCreate gives itself to AppInfo, and also sets
 * CcmdActivity.instance. next() takes the shadow's started intents in order, so each job's intent
 * is read right after that job is called. A job returns false and starts nothing when a permission
 * or its content is missing, and the store page falls back to the web when no store app resolves
 * the link.
 */
package com.quaridor.ccmd.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.data.DataStore;
import app.data.JsonData;
import testsupport.AppUnderTest;

// CcmdActivity.onCreate hands itself to AppInfo; each device job then starts the system's screen.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppInfoTest {

    private CcmdActivity activity;
    private final AppInfo appInfo = AppInfo.getInstance();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        DataStore.getInstance().init(app);
        // create() runs onCreate, which the jobs depend on; the static instance is set as well,
        // for code that reads it.
        activity = Robolectric.buildActivity(CcmdActivity.class).create().get();
        CcmdActivity.instance = activity;
    }

    private Intent next() {
        // Each call removes one intent from the shadow's queue and returns null once nothing more
        // was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        // Stops the page activity so that state it left behind does not reach the next test.
        AppUnderTest.stopPageActivity();
    }

    @Test
    public void deviceIntentsReachTheSystem() {
        // CALL_PHONE is granted first; without it, callPhone returns false and starts nothing, as
        // the next test shows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertTrue(appInfo.callPhone("5551234"));
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5551234", call.getDataString());

        assertTrue(appInfo.navigateToAddress("1 Main St"));
        assertEquals("google.navigation:q=1 Main St", next().getDataString());

        assertTrue(appInfo.shareText("Offer", "20% off"));
        // The started intent carries the share intent in EXTRA_INTENT, so the text and subject are
        // read from that inner intent.
        Intent share = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("20% off", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Offer", share.getStringExtra(Intent.EXTRA_SUBJECT));

        assertTrue(appInfo.openAppStore());
        assertEquals("market://details?id=com.quaridor.frn.android", next().getDataString());

        assertTrue(appInfo.openAppSettings());
        Intent settings = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.quaridor.frn.android", settings.getDataString());

        assertTrue(appInfo.openLocationSettings());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, next().getAction());

        assertTrue(appInfo.openNotificationSettings());
        Intent notifications = next();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals("com.quaridor.frn.android", notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // UserData is put before the feedback email is built, because the body includes its
        // account number.
        DataStore.getInstance().put("UserData", new JsonData("{\"accountNumber\":\"7001\"}"), "no");
        assertTrue(appInfo.sendFeedbackEmail("help@example.test"));
        Intent mail = next().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@example.test", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Account Id: 7001"));
    }

    @Test
    public void withoutCallPermissionOrContentNothingStarts() {
        assertFalse(appInfo.callPhone("5551234"));
        // An empty share body counts as missing content, so shareText returns false.
        assertFalse(appInfo.shareText("Offer", ""));
        // null shows that neither refused job started anything.
        assertEquals(null, next());
    }

    @Test
    public void storePageFallsBackToTheWebWithoutAStoreApp() {
        // With checkActivities on, starting an intent that no activity resolves fails, so the
        // market link cannot simply be recorded as started.
        shadowOf(activity.getApplication()).checkActivities(true);
        // no app on this device takes market:// links; a browser takes the web page
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Only the web store page resolves, to the browser registered here; the market link still
        // has no handler.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://play.google.com/store/apps/details?id=x")), browser);
        assertTrue(appInfo.openPlayStore("x"));
        // The recorded intent is the web page, so the store page went through the web fallback.
        assertEquals("https://play.google.com/store/apps/details?id=x", next().getDataString());
    }
}
