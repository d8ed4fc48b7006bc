/*
 * Tests how SfmcSupport.initSdk starts the Marketing Cloud SDK and what its pushes open. setUp
 * stores ConfigData with the SDK's application id, access token, sender id, server URL and MID for
 * initSdk to read. A stored UserData then decides the registered contact. Each test reaches the
 * SDK through MarketingCloudSdk.requestSdk, whose callback has run by the next line once the SDK
 * is configured. Posted notifications are read through Robolectric's NotificationManager shadow to
 * see which intent a tap would send.
 */
package app.selleza

import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.data.BranchDeepLinkHelper
import app.data.PageCache2
import org.robolectric.RuntimeEnvironment
import app.data.DataStore
import app.data.JsonData
import com.quaridor.ccmd.ui.CcmdActivity
import com.salesforce.marketingcloud.MarketingCloudSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import testsupport.AppUnderTest

// CcmdApplication.onCreate stops in ConfigManager.init; the test begins behind it: the active
// configuration goes in as ConfigData (where ConfigManager stores it and |~ CurrentAppConfig.x ~|
// reads it), then the start step SfmcSupport.initSdk runs.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SfmcSupportTest {

    private lateinit var app: Application

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        DataStore.getInstance().init(app)
        // The configuration is stored in persist mode. The last test overwrites it with an empty
        // object to show what a missing application id does.
        DataStore.getInstance().put("ConfigData", JsonData(
            "{\"SFMCApplicationId\":\"app-1\",\"SFMCAccessToken\":\"token-1\",\"SFMCSenderId\":\"sender-1\"," +
                "\"SFMCMarketingCloudServerUrl\":\"https://mc.example.test/\",\"SFMCMid\":\"42\"}"), "persist")
    }

    @Test
    fun startSetsUpTheSdkAndTheMemberAsContactAndPushesOpenTheApp() {
        // A signed-in member's data is stored; the start sets it as the contact once the SDK is up.
        DataStore.getInstance().put("UserData", JsonData("{\"accountNumber\":\"7001\",\"lastName\":\"Lee\"}"), "no")
        // UserData must be in DataStore before initSdk runs. The contact key comes from
        // accountNumber, and the LastName attribute comes from lastName.
        SfmcSupport.initSdk(app)

        var sdk: MarketingCloudSdk? = null
        // The callback fires only for a configured SDK. If it doesn't, sdk stays null and the !!
        // below fails the test.
        MarketingCloudSdk.requestSdk { sdk = it }
        assertEquals("7001", sdk!!.registrationManager.contactKey)
        assertEquals("Lee", sdk!!.registrationManager.attributes["LastName"])
        assertNotNull(sdk!!.pushMessageManager.pushToken)

        // This push has no url, so the notification's content intent targets CcmdActivity directly
        // and carries launchFrom set to PushNotification.
        sdk!!.pushMessageManager.handleMessage(mapOf("id" to "m1", "alert" to "Points doubled"))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails unless exactly one notification was posted, so the start itself must post
        // none.
        val posted = shadowOf(manager).allNotifications.single()
        val intent = shadowOf(posted.contentIntent).savedIntent
        assertEquals(CcmdActivity::class.java.name, intent.component?.className)
        assertEquals("PushNotification", intent.getStringExtra("launchFrom"))
    }

    // A push with a url in the app's scheme views the url: its tap, resolved by the system, opens the
    // app's splash, which hands the link on to CcmdActivity as the link it opens (behind the start
    // stops, as LaunchRoutingTest follows a link from outside to its page).
    @Test
    fun aPushWithAUrlOpensItAsTheAppsLink() {
        DataStore.getInstance().put("UserData", JsonData("{\"accountNumber\":\"7001\"}"), "no")
        SfmcSupport.initSdk(app)
        var sdk: MarketingCloudSdk? = null
        MarketingCloudSdk.requestSdk { sdk = it }

        // The link uses the app's own scheme, so the tap intent becomes a VIEW of the url rather
        // than an explicit CcmdActivity start, while still carrying launchFrom.
        val url = "ccmd://localhost/Coupons?coupon=SPRING25&store=12"
        sdk!!.pushMessageManager.handleMessage(mapOf("id" to "m2", "alert" to "New offer", "url" to url))
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val intent = shadowOf(shadowOf(manager).allNotifications.single().contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("PushNotification", intent.getStringExtra("launchFrom"))

        // Following the intent needs the full app. PageCache2 and the deep link helper are set up
        // on an attached CcmdApplication, which becomes RuntimeEnvironment.application while the
        // system resolves the intent.
        val ccmdApp = AppUnderTest.attachedCcmdApplication(app)
        PageCache2.getInstance().initialize(app, ccmdApp)
        BranchDeepLinkHelper.initBranch(ccmdApp)
        RuntimeEnvironment.application = ccmdApp
        try {
            // The started activity receives the original link, query included, unchanged as its
            // ccmdDeepLinkUri extra.
            val started = AppUnderTest.openThroughTheSystem(ccmdApp, intent)
            assertEquals(Uri.parse(url), started.getParcelableExtra<Uri>("ccmdDeepLinkUri"))
        } finally {
            // Restored in finally, so the plain Application is back in place for later tests even
            // when the assertion fails.
            RuntimeEnvironment.application = app
        }
    }

    @Test
    fun withoutAnApplicationIdTheSdkWaitsForTheConfiguration() {
        // An empty configuration replaces setUp's. With no application id, initSdk doesn't
        // configure the SDK, so requestSdk's callback stays pending and configured remains false.
        DataStore.getInstance().put("ConfigData", JsonData("{}"), "persist")
        SfmcSupport.initSdk(app)
        var configured = false
        MarketingCloudSdk.requestSdk { configured = true }
        assertEquals(false, configured)
    }
}
