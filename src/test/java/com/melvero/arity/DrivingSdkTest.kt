package com.melvero.arity

import android.app.Application
import android.location.LocationManager
import android.os.Looper
import androidx.startup.AppInitializer
import androidx.startup.InitializationProvider
import app.auth.TokenStore
import app.data.ApiLoader
import app.data.DataStore
import app.data.JsonData
import bridge.ModuleLoader
import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.quaridor.ccmd.ui.CcmdActivity
import android.app.AlarmManager
import com.selrator.appex.ArityApp
import com.selrator.appex.AritySDK
import com.selrator.appex.core.api.trips.TripIntelInfo
import com.selrator.appex.initialization.AritySDKInitializer
import com.selrator.appex.receiver.InternalKeepAliveReceiver
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.robolectric.shadows.ShadowLog
import org.junit.AfterClass
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.driving.DrivingBackEndStandIn
import testsupport.AppUnderTest

// The driving module starts the driving SDK (incubated by the manifest's androidx.startup provider)
// from the app's path; the SDK's back-end hosts resolve to the loopback stand-in (src/test/hosts).
// CcmdApplication.onCreate stops in ConfigManager.init and the member API stops before its
// transport (hidden strings): the test hands in the configuration ConfigManager would store (and its
// AppConfigurationArityConfigAvailable event), the login's tokens and the member attributes the
// member API would store (and their MemberAttributesDataAvailable event).
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DrivingSdkTest {

    companion object {
        private val server by lazy { DrivingBackEndStandIn("ccmdclient", "drivesecret").start() }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
        }
    }

    private lateinit var app: Application
    private lateinit var activity: CcmdActivity

    @Before
    fun setUp() {
        app = DrivingTestSetUp.appWithItsGrants()
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // The system installs the manifest's providers before the application starts; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.quaridor.frn.android.androidx-startup")
        // androidx.startup runs its initializers once per process (the first test's); every test
        // here is a new start, so the SDK takes this test's context as AritySDKInitializer hands it.
        AritySDK.incubate(app)
        // what a new process starts with: no event tasks, no member data, the module's flags unset
        EventManager.clearEvents()
        listOf("MemberAttributesData", "ArityUserScoreData", "ArityAdsData", "UserData").forEach { CommonInit.dataManager.remove(it) }
        initInProgress = false
        initArityFromCode = false
        newUserInit = false
        ApiLoader.getInstance().initialize(app)
        runBlocking { ModuleLoader.load(app) }
        activity = Robolectric.buildActivity(CcmdActivity::class.java).get()
        server.users.size   // the stand-in runs
    }

    @After
    fun logOutTheSdk() {
        logoutArityUser(false)
        DrivingTestSetUp.endOfProcess()
    }

    /** The configuration ConfigManager stores (the key is "clientId-clientSecret"), and its event. */
    private fun configure() {
        DataStore.getInstance().put("ConfigData", JsonData("{\"arityEnabled\":\"true\",\"arityClientId\":\"ccmdclient\",\"arityClientSecret\":\"drivesecret\"}"), "no")
        EventManager.executeEvent("AppConfigurationArityConfigAvailable")
    }

    private fun logIn() {
        TokenStore.getInstance().init()
        TokenStore.getInstance().saveLoginResponse("{\"memberAccessToken\":\"mat\",\"memberRefreshToken\":\"mrt\"}")
        DataStore.getInstance().put("UserData", JsonData("{\"accountNumber\":\"7001\",\"address\":[{\"zipCode\":\"60601\"}]}"), "no")
        EventManager.executeEvent("UserDataAvailable")
    }

    /** The member API's answer to GETMEMBERATTRIBUTES, as it would store it. */
    private fun memberAttributes(arity: String?) {
        val attributes = if (arity == null) "{\"derivedData\":{\"thirdPartyAttributes\":{}}}" else "{\"derivedData\":{\"thirdPartyAttributes\":{\"MCS_ARITY\":$arity}}}"
        DataStore.getInstance().put("MemberAttributesData", JsonData(attributes), "no")
        EventManager.executeEvent("MemberAttributesDataAvailable")
    }

    /** The member API stores the ids the module sent and answers the follow-up GETMEMBERATTRIBUTES. */
    private fun memberApiAnswersTheUpdate(user: DrivingBackEndStandIn.User) {
        waitFor { DrivingTestSetUp.waitsForTheMemberApi() }
        memberAttributes(ids(user))
        waitFor { sessionFlag() == "true" }
    }

    private fun ids(user: DrivingBackEndStandIn.User) = "{\"userId\":\"${user.userId}\",\"orgId\":\"${user.orgId}\",\"deviceId\":\"${user.deviceId}\"}"

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun sessionFlag() = DataStore.getInstance().getString("SessionData.aritySDKInitialized")

    private fun run(cmd: String) = CcmdActionHandler(null, JsonData(cmd), activity, null).also { it.runAction(null) }

    /** A new member logs in and is enrolled; the member API then holds the SDK's ids. */
    private fun enrolledMember(): DrivingBackEndStandIn.User {
        configure()
        logIn()
        memberAttributes(null)
        waitFor { getUserId().isNotEmpty() }
        val user = server.users.getValue(getUserId())
        memberApiAnswersTheUpdate(user)
        return user
    }

    private fun trip(id: String, day: String, miles: Double) = JSONObject(
        "{\"id\":\"$id\",\"distance\":$miles,\"duration\":600,\"averageSpeed\":30.0,\"maxSpeed\":55.0,\"startTime\":\"${day}T10:00:00.000Z\"," +
            "\"endTime\":\"${day}T10:10:00.000Z\",\"startLocation\":{\"latitude\":41.0,\"longitude\":-87.0},\"endLocation\":{\"latitude\":41.1,\"longitude\":-87.1}}"
    )

    private fun arityLog() = ShadowLog.getLogsForTag("ArityLogTag").map { it.msg }

    // Job: at login a new member is enrolled with the back end; the module stores the SDK's ids
    // in the member attributes and marks the SDK initialized.
    @Test
    fun newMemberIsEnrolledAtLogin() {
        assertTrue(AppInitializer.getInstance(app).isEagerlyInitialized(AritySDKInitializer::class.java))   // from the manifest
        configure()
        logIn()
        memberAttributes(null)
        waitFor { server.users.isNotEmpty() && getUserId().isNotEmpty() }
        val user = server.users.values.single()
        assertEquals(user.userId, getUserId())
        assertEquals(user.deviceId, getDeviceId())
        // the SDK keeps its session's tokens encrypted
        assertFalse(app.getSharedPreferences("com.selrator.appex.preferences", 0).all.values.joinToString().contains(user.mobileToken))
        assertEquals("false", sessionFlag())
        memberApiAnswersTheUpdate(user)
        assertEquals("true", sessionFlag())
    }

    /** A member the back end enrolled before (on another device, say). */
    private fun reactivatedMember(userId: String) =
        DrivingBackEndStandIn.User(server.orgId, userId, "device-$userId").also { server.users[it.userId] = it }

    /** The member's attributes carry the SDK's ids; the page's ARITYSTARTSDK starts the SDK. */
    private fun startSdk(user: DrivingBackEndStandIn.User) {
        configure()
        DataStore.getInstance().put("MemberAttributesData", JsonData("{\"derivedData\":{\"thirdPartyAttributes\":{\"MCS_ARITY\":${ids(user)}}}}"), "no")
        run("{\"cmd\":\"ARITYSTARTSDK\"}")
        waitFor { sessionFlag() == "true" }
    }

    // Job: ARITYSTARTSDK for a member whose attributes carry the SDK's ids reactivates that user.
    @Test
    fun memberWithIdsIsReactivatedByArityStartSdk() {
        val user = reactivatedMember("user-7001")
        val before = user.mobileToken

        startSdk(user)

        assertEquals("true", sessionFlag())
        assertEquals("user-7001", getUserId())
        assertTrue(server.received.contains("POST /enrollment/v2/orgs/${server.orgId}/users/user-7001/reactivation"))
        assertTrue(user.mobileToken != before)
    }

    // Job: when the SDK comes up with ids other than the member's, the module logs the SDK out.
    @Test
    fun idsNotMatchingTheMembersAreLoggedOut() {
        val user = reactivatedMember("user-7002")
        configure()
        logIn()
        memberAttributes(ids(user))
        // before the SDK's answer arrives, the member API's attributes name another device of the member
        DataStore.getInstance().put("MemberAttributesData", JsonData("{\"derivedData\":{\"thirdPartyAttributes\":{\"MCS_ARITY\":" +
            "{\"userId\":\"user-7002\",\"orgId\":\"${server.orgId}\",\"deviceId\":\"device-other\"}}}}"), "no")
        waitFor { arityLog().contains("logout arity user") }

        assertTrue(server.received.any { it.endsWith("/users/user-7002/reactivation") })
        assertEquals("", getUserId())
        assertFalse(arityManager.isOptedIn())
        assertEquals("false", sessionFlag())
    }

    // Job: GETARITYUSERSCORE stores the back end's score of the member's trips.
    @Test
    fun scoreIsStoredFromTheBackEnd() {
        val user = reactivatedMember("user-7003")
        server.addTrip(user.userId, trip("t1", "2024-05-01", 12.5))
        server.addTrip(user.userId, trip("t2", "2024-05-02", 7.5))
        user.scores["score"] = 87
        startSdk(user)

        val action = run("{\"cmd\":\"GETARITYUSERSCORE\"}")
        waitFor { action.status == "success" }

        val score = CommonInit.dataManager["ArityUserScoreData"]
        assertEquals("success", action.status)
        assertEquals("2", score["tripCount"])
        assertEquals("87", score["overallScore"])
        assertEquals(20.0, (score["totalDistance"] as Map<*, *>)["miles"] as Double, 1e-6)
    }

    // Job: FETCHARITYTRIPS fetches the member's trips: all of them page by page, or one page of a
    // date range.
    @Test
    fun tripsAreFetchedAllAndByPage() {
        val user = enrolledMember()
        (1..30).forEach { server.addTrip(user.userId, trip("a$it", "2024-05-%02d".format(it), 1.0)) }

        run("{\"cmd\":\"FETCHARITYTRIPS\",\"since\":\"\",\"until\":\"\",\"pageNo\":\"\"}")
        waitFor { arityLog().any { it.startsWith("found ") } }
        assertTrue(arityLog().contains("found 30 trips"))

        run("{\"cmd\":\"FETCHARITYTRIPS\",\"since\":\"2024-05-01\",\"until\":\"2024-05-10\",\"pageNo\":\"0\"}")
        waitFor { arityLog().contains("found 10 trips") }
        assertTrue(arityLog().contains("found 10 trips"))
        assertTrue(server.received.contains("GET /drivingBehavior/v3/trips?since=2024-05-01&until=2024-05-11&offset=0"))

        // the SDK's paged query asks for the page size it is given
        val queries = server.received.size
        arityManager.arity().fetchTrips("2024-05-01", "2024-05-10", "yyyy-MM-dd", 0, 4,
            object : ArityApp.QueryListener<TripIntelInfo> {
                override fun onResult(data: TripIntelInfo) {}
                override fun onFailure(exception: Exception) {}
            })
        waitFor { server.received.drop(queries).any { it.startsWith("GET /drivingBehavior/v3/trips?") } }
        assertTrue(server.received.contains("GET /drivingBehavior/v3/trips?since=2024-05-01&until=2024-05-11&limit=4&offset=0"))
    }

    // Job: ARITYOPTOUTUSER clears the member's SDK ids at the member API and, once that succeeds,
    // unenrols the user at the back end.
    @Test
    fun optOutUnenrolsTheUser() {
        val user = enrolledMember()

        run("{\"cmd\":\"ARITYOPTOUTUSER\"}")
        EventManager.executeEvent("UPDATEMEMBERATTRIBUTESSUCCESS")   // the member API's success, behind its stop
        waitFor { !user.enrolled }

        assertFalse(user.enrolled)
        assertFalse(arityManager.isOptedIn())
        assertEquals("false", sessionFlag())
    }

    // Job: ARITYLOGOUTUSER forgets the SDK's session and the module's data; the user stays enrolled.
    @Test
    fun logoutForgetsTheSessionAndLocalData() {
        val user = enrolledMember()
        waitFor { CommonInit.dataManager["ArityUserScoreData"].isNotEmpty() }

        run("{\"cmd\":\"ARITYLOGOUTUSER\"}")

        assertEquals("", getUserId())
        assertFalse(arityManager.isOptedIn())
        assertTrue(CommonInit.dataManager["ArityUserScoreData"].isEmpty())
        assertEquals("false", sessionFlag())
        assertTrue(user.enrolled)
    }

    // Job: ARITYSHUTDOWNUSER stops the SDK and clears the module's data; the member stays opted in.
    @Test
    fun shutdownStopsTheSdk() {
        enrolledMember()
        waitFor { CommonInit.dataManager["ArityUserScoreData"].isNotEmpty() }

        run("{\"cmd\":\"ARITYSHUTDOWNUSER\"}")

        assertFalse(arityManager.isRunning())
        assertFalse(arityManager.isEnabled())
        assertTrue(arityManager.isOptedIn())
        assertTrue(CommonInit.dataManager["ArityUserScoreData"].isEmpty())
        assertEquals("false", sessionFlag())
    }

    // Job: ARITYOPTOUTOFDATASALE records the opt-out in the member attributes (the update stops at
    // the member API); behind it the member API's answer carries the flag and the SDK's data-sale
    // opt-out runs. The app registers no advertising id with the SDK, so the SDK reports success
    // without a request (ArityRegistrationImpl.dataSaleOptOut).
    @Test
    fun dataSaleOptOutRunsBehindTheMemberAttributeUpdate() {
        val user = enrolledMember()

        run("{\"cmd\":\"ARITYOPTOUTOFDATASALE\"}")
        memberAttributes(ids(user).dropLast(1) + ",\"optOutOfDataSale\":true}")
        waitFor { arityLog().contains("onDataSaleOptOutSuccess") }

        assertTrue(arityLog().contains("onDataSaleOptOutSuccess"))
        assertTrue(user.dataSaleOptOuts.isEmpty())
    }

    // Job: a 401 from the back end refreshes the tokens. The refreshed SDK restarts its engine and
    // reports its start again; the module, which did not start it, then logs the SDK out
    // (mArityProvider.onArityInitSuccessCheck), so the request is not sent again.
    @Test
    fun expiredTokenIsRefreshed() {
        val user = enrolledMember()
        waitFor { CommonInit.dataManager["ArityUserScoreData"].isNotEmpty() }
        server.expireMobileToken(user.userId)
        val refreshToken = user.refreshToken

        run("{\"cmd\":\"FETCHARITYTRIPS\",\"since\":\"2024-06-01\",\"until\":\"2024-06-30\",\"pageNo\":\"0\"}")
        waitFor { arityLog().contains("initialisation not triggered from code -> logout user") }

        assertTrue(server.received.contains("POST /enrollment/v2/orgs/${server.orgId}/users/${user.userId}/tokens/refresh"))
        assertTrue(user.refreshToken != refreshToken)
        assertTrue(arityLog().contains("logout arity user"))
        assertEquals("", getUserId())
    }

    // Job: the SDK's keep-alive alarm, scheduled once it runs, goes to the manifest's receiver (which
    // hands it to the provider's onKeepAliveBroadcastReceived, an empty method).
    @Test
    fun keepAliveAlarmReachesItsReceiver() {
        enrolledMember()
        val context = app
        val alarms = shadowOf(context.getSystemService(AlarmManager::class.java))
        waitFor { alarms.scheduledAlarms.isNotEmpty() }
        val alarm = alarms.scheduledAlarms.single()
        val intent = shadowOf(alarm.operation).savedIntent

        val receivers = context.packageManager.queryBroadcastReceivers(intent, 0)

        assertEquals("com.selrator.KEEP_ALIVE", intent.action)
        assertEquals(InternalKeepAliveReceiver::class.java.name, receivers.single().activityInfo.name)
    }

    // Job: GETARITYAD, once the score, the member attributes and the member's state are there,
    // loads the ad through the app's API loader, which stops there: the Arity API actions asset is
    // not shipped (README, hidden strings).
    @Test
    fun arityAdRunsToTheApiLoader() {
        enrolledMember()
        waitFor { CommonInit.dataManager["ArityUserScoreData"].isNotEmpty() }
        DataStore.getInstance().put("UserData", JsonData("{\"accountNumber\":\"7001\",\"stateAbbreviation\":\"IL\",\"address\":[{\"zipCode\":\"60601\"}]}"), "no")
        DataStore.getInstance().put("ConfigData", JsonData("{\"arityEnabled\":\"true\",\"arityClientId\":\"ccmdclient\",\"arityClientSecret\":\"drivesecret\",\"homeAd\":\"placement-9\"}"), "no")

        // the API loader finds no GETARITYAD entry; the error it reports goes to Crashlytics
        AppUnderTest.startFirebase(app)
        run("{\"cmd\":\"GETARITYAD\",\"adId\":\"homeAd\"}")

        assertTrue(triggeredAdIds.contains("placement-9"))
        assertTrue(CommonInit.dataManager["ArityAdsData"].isEmpty())
    }

    // Job: a refused enrolment (the back end does not know the configured client secret) ends in
    // the SDK's initialization failure and the module's failure path.
    @Test
    fun refusedEnrolmentEndsInTheFailurePath() {
        server.clientSecret = "rotated"
        try {
            configure()
            logIn()
            memberAttributes(null)
            waitFor { arityLog().contains("onArityInitializationFailure") }
        } finally {
            server.clientSecret = "drivesecret"
        }

        assertTrue(arityLog().contains("onAuthenticationFailed"))
        assertTrue(arityLog().contains("onArityInitializationFailure"))
        assertFalse(arityManager.isOptedIn())
        assertEquals("", getUserId())
        assertEquals("false", sessionFlag())
        assertTrue(server.users.values.none { it.userId == getUserId() })
    }
}
