/*
 * Tests the launch routes into CcmdActivity: the default splash launch, a notification launch,
 * deep links on the ccmd scheme, a link to a signed-in-only page, the forced-update check and the
 * restore gate. The shared setUp makes an attached CcmdApplication both the app's instance and the
 * Robolectric application. It also sets up DataStore and loads six small pages into PageCache2.
 * tearDown stops the page activity and puts both statics back, so no app object outlives a test.
 * Each route is followed to the intent the splash starts, and the rest is driven through
 * DeepLinkHandler.handleDeepLink on a CcmdActivity built from that intent.
 */
package com.quaridor.ccmd.ui

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.preference.PreferenceManager
import app.data.BranchDeepLinkHelper
import app.data.DataStore
import app.data.JsonData
import app.data.PageCache2
import app.member.DeepLinkHandler
import app.update.RemoteConfigSync
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.quaridor.ccmd.application.CcmdApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.util.ReflectionHelpers
import testsupport.AppUnderTest

// CcmdApplication.onCreate sets CcmdApplication.instance and stops in ConfigManager.init; the tests
// begin behind it: the app object SplashActivity casts its application to is that CcmdApplication
// (as StartTest sets it), DataStore is set up and the pages go in through PageCache2.loadPage, as
// the stopped content build would. The content build and CcmdActivity.loadStartPage read the
// configuration, which the stop left empty ("no config found"): where a route reaches them, the
// test goes up to that point and then hands the link on to the app's public step after it
// (DeepLinkHandler.handleDeepLink, as CcmdActivity.launchTarget would).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LaunchRoutingTest {

    /**
     * app is the CcmdApplication that the app code sees. plainApp is the Robolectric application
     * it is attached to, kept so it can be restored afterwards.
     */
    private lateinit var app: CcmdApplication
    private lateinit var plainApp: Application

    @Before
    fun setUp() {
        plainApp = RuntimeEnvironment.getApplication()
        app = AppUnderTest.attachedCcmdApplication(plainApp)
        // The static instance is written by reflection, in place of onCreate.
        ReflectionHelpers.setStaticField(CcmdApplication::class.java, "instance", app)
        DataStore.getInstance().init(plainApp)
        PageCache2.getInstance().initialize(plainApp, app)
        for ((name, json) in PAGES) PageCache2.getInstance().loadPage(name, JsonData(json))
        // The latch is released only after all six pages are in the cache.
        PageCache2.getInstance().pagesReady.countDown()
        // The swap comes last, after DataStore and the cache were set up on the plain application;
        // from here on Robolectric hands out the CcmdApplication.
        RuntimeEnvironment.application = app
    }

    @After
    fun tearDown() {
        AppUnderTest.stopPageActivity()
        // The steps run in reverse order of setUp: the activity is stopped while the
        // CcmdApplication is still in place.
        RuntimeEnvironment.application = plainApp
        ReflectionHelpers.setStaticField(CcmdApplication::class.java, "instance", null)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // A CcmdActivity behind the start stop: no cached content, so it queues the content job
    // instead of loadStartPage.
    private fun pageActivity(intent: Intent): CcmdActivity =
        Robolectric.buildActivity(CcmdActivity::class.java, intent).create().start().get()

    // Job: the default launch. The splash waits for the content build; when it reports back
    // (FETCH_CONTENT_FINISHED, sent by PageCache2 at the end of the build), the splash opens
    // CcmdActivity and closes.
    @Test
    fun defaultLaunchOpensCcmdActivityOnceContentIsBuilt() {
        BranchDeepLinkHelper.initBranch(app) // CcmdApplication.onCreate's step before the stop
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().start().get()
        // There is no content report yet, so the splash has started nothing.
        assertNull(shadowOf(splash).nextStartedActivity)

        // This sends the finished report with false and an empty object; idling then delivers it
        // to the splash.
        PageCache2.getInstance().broadcastFetchFinished(false, JsonData("{}"))
        idle()
        val started = shadowOf(splash).nextStartedActivity
        assertEquals(CcmdActivity::class.java.name, started.component!!.className)
        // A default launch carries no deep link extra.
        assertFalse(started.hasExtra("ccmdDeepLinkUri"))
        assertTrue(splash.isFinishing)
    }

    // Job: a notification launch goes to the landing page of the settings and hands CcmdActivity a
    // Sync that fetches the messages and selects the notified one. Behind the config stop the link
    // is handled as launchTarget would: the landing page shows; no module takes the Sync's
    // GetMessages, which loads as an API action and brings no answer (no API actions entry; the
    // request would stop in the transport), so the Sync goes no further and selectMessage does not run.
    @Test
    fun notificationLaunchOpensItsLandingPageAndSyncsTheMessage() {
        // With content cached, the splash builds its launch intent at once, as the next lines read
        // it, instead of waiting as in the default launch.
        DataStore.getInstance().put("ContentRepoData", JsonData("{\"projectData\":{\"pages\":[]}}"), "no")
        DataStore.getInstance().put("SettingsData", JsonData("{\"notificationHandling\":{\"landingPage\":\"Inbox\"," +
            "\"notificationActions\":[{\"cmd\":\"SHOWCUSTOMPOPUP\",\"target\":\"Promo\"}]}}"), "no")
        // The action is the package name plus ".NOTIFICATIONPRESSED"; the "ei" extra carries the
        // notified message id, m42.
        val launch = Intent(app.packageName + ".NOTIFICATIONPRESSED").putExtra("ei", "m42")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).create().start().get()
        val started = shadowOf(splash).nextStartedActivity
        assertEquals(Uri.parse("ccmd://localhost/Inbox"), started.getParcelableExtra("ccmdDeepLinkUri"))
        val sync = JsonData(started.getStringExtra("notificationSyncAction"))
        // The Sync runs GetMessages, then selectMessage, then the settings' notificationActions in
        // their listed order.
        assertEquals(listOf("GetMessages", "selectMessage", "SHOWCUSTOMPOPUP"), sync.getDataList("syncActions").map { it.getStringOrEmpty("cmd") })
        // selectMessage targets the id taken from the "ei" extra.
        assertEquals("m42", sync.getDataList("syncActions")[1].getStringOrEmpty("target"))

        // The cache is emptied again so the page activity takes the no-content path noted above
        // pageActivity.
        DataStore.getInstance().put("ContentRepoData", null, "no")
        val activity = pageActivity(started)
        // The page, link and sync arguments are all read from the intent that the splash built.
        DeepLinkHandler.getInstance().handleDeepLink(activity, activity.defaultLoggedOutPage, activity.deepLinkUri, activity.notificationSyncData)
        idle()
        assertEquals("Inbox", activity.currentPageName)
        // The Promo popup from notificationActions never shows, because the Sync stops before it.
        assertNull(activity.supportFragmentManager.findFragmentByTag("Promo"))
    }

    // Job: a link on the app's scheme is handed on as it is: from outside (a browser's VIEW, which
    // the system resolves to the splash, whose Branch session keeps the link as the launch link)
    // and from a notification. Behind the config stop DeepLinkHandler opens its page (OpenDeepLink),
    // keeps its query as DeepLinkData and runs the page's DEEPLINK actions.
    @Test
    fun deepLinkOnTheAppSchemeOpensItsPage() {
        BranchDeepLinkHelper.initBranch(app) // CcmdApplication.onCreate's step before the stop
        val link = Uri.parse("ccmd://offers/Offers?promo=7")
        val started = AppUnderTest.openThroughTheSystem(app, Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE))
        // The browser's link must arrive in ccmdDeepLinkUri unchanged, query included.
        assertEquals(link, started.getParcelableExtra("ccmdDeepLinkUri"))
        DataStore.getInstance().put("ContentRepoData", JsonData("{\"projectData\":{\"pages\":[]}}"), "no")
        // Here the link is the notification intent's data, not an extra, and it must still come
        // out unchanged.
        val launch = Intent(app.packageName + ".NOTIFICATIONPRESSED", link)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).create().start().get()
        assertEquals(link, shadowOf(splash).nextStartedActivity.getParcelableExtra("ccmdDeepLinkUri"))

        DataStore.getInstance().put("ContentRepoData", null, "no")
        // The page activity is built from the browser route's intent.
        val activity = pageActivity(started)
        DeepLinkHandler.getInstance().handleDeepLink(activity, activity.defaultLoggedOutPage, activity.deepLinkUri, activity.notificationSyncData)
        idle()
        assertEquals("Offers", activity.currentPageName)
        // The query parameter promo=7 is kept in DataStore as DeepLinkData.
        assertEquals("7", DataStore.getInstance().getData("DeepLinkData").getStringOrEmpty("promo"))
        // Promo is found because Offers lists a SHOWCUSTOMPOPUP for it in its deepLinkActions.
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("Promo"))
    }

    // A link to a page a signed-out member may not see (no loggedOutAllowed) is kept for after the
    // sign-in while the device has no id and token yet; the logged-out default page shows.
    @Test
    fun deepLinkToAMembersPageIsKeptForLater() {
        // The intent is empty, with no link and no sync, so the link is passed in directly.
        val activity = pageActivity(Intent())
        // Login is passed as the logged-out default page. Wallet is the one page in PAGES without
        // loggedOutAllowed.
        DeepLinkHandler.getInstance().handleDeepLink(activity, "Login", Uri.parse("ccmd://localhost/Wallet"), null)
        idle()
        assertEquals("Login", activity.currentPageName)
        // The whole link is kept as a string under deepLinkUri.
        assertEquals("ccmd://localhost/Wallet", DataStore.getInstance().getData("Internal_DeferredDeepLinkData").getStringOrEmpty("deepLinkUri"))
    }

    // Job: ForceUpdate. A remote minAppVersion above the running version asks for the update (an
    // equal one does not). CcmdActivity's start page step reads the retailer id from the
    // configuration before it reaches launchTarget (which would GOTO ForceUpdate when the content
    // has that page): with content cached, onCreate stops there.
    @Test
    fun versionBelowTheRemoteMinimumNeedsForceUpdate() {
        // The check compares against the running version name, so the test does not depend on a
        // fixed version.
        val running = CcmdApplication.getVersionName(app)
        // The remote config defaults supply minAppVersion without a fetch.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("minAppVersion" to running))
        assertFalse(RemoteConfigSync.needForceUpdate())
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf<String, Any>("minAppVersion" to "999.0.0"))
        assertTrue(RemoteConfigSync.needForceUpdate())

        DataStore.getInstance().put("ContentRepoData", JsonData("{\"projectData\":{\"settings\":{\"loggedOutDefaultPage\":\"Login\"}}}"), "no")
        // create is expected to throw; runCatching keeps the exception for the stack checks below.
        val stop = runCatching { Robolectric.buildActivity(CcmdActivity::class.java).create() }.exceptionOrNull()
        // The stack shows the stop came from reading configuration inside applyRemoteSettings,
        // which means the start page step was reached.
        assertTrue(stop!!.stackTrace.any { it.className.startsWith("app.data.ConfigManager") && it.methodName == "getConfigValue" })
        assertTrue(stop.stackTrace.any { it.methodName == "applyRemoteSettings" })
        // The defaults are cleared so later tests read no minAppVersion.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(emptyMap())
    }

    // Job: the CcmdActivityStartFrom gate. CcmdActivity.onPause clears the preference; a CcmdActivity
    // created after that (the system restoring it) goes back through the splash.
    @Test
    fun ccmdActivityNotStartedFromTheSplashGoesBackToIt() {
        // The empty value is what onPause leaves, so this activity counts as not started from the
        // splash.
        PreferenceManager.getDefaultSharedPreferences(plainApp).edit().putString("CcmdActivityStartFrom", "").commit()
        val activity = Robolectric.buildActivity(CcmdActivity::class.java).create().get()
        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
        // binding stays null because create returned before setting it.
        assertNull(activity.binding)
        // The preference is removed so later tests start without it.
        PreferenceManager.getDefaultSharedPreferences(plainApp).edit().remove("CcmdActivityStartFrom").commit()
    }

    companion object {
        /**
         * Builds a vertical page that a signed-out member may open. extra is spliced in as raw
         * JSON after loggedOutAllowed, so it must begin with a comma.
         */
        private fun page(name: String, children: String = "", extra: String = "") =
            "{\"type\":\"ContainerVertical\",\"name\":\"$name\",\"loggedOutAllowed\":true$extra,\"children\":[$children]}"

        /**
         * Wallet is written out in full without loggedOutAllowed, which makes it the
         * signed-in-only page.
         */
        val PAGES = mapOf(
            "Login" to page("Login"),
            "Inbox" to page("Inbox"),
            "ForceUpdate" to page("ForceUpdate"),
            "Wallet" to "{\"type\":\"ContainerVertical\",\"name\":\"Wallet\",\"children\":[]}",
            "Promo" to page("Promo", "{\"type\":\"Label\",\"name\":\"PromoText\",\"value\":\"Double points\"}"),
            "Offers" to page("Offers", extra = ",\"deepLinkActions\":[{\"SHOWCUSTOMPOPUP\":{\"target\":\"Promo\"}}]")
        )
    }
}
