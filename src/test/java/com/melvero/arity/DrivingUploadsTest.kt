package com.melvero.arity

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.os.Looper
import androidx.startup.InitializationProvider
import app.auth.TokenStore
import app.data.DataStore
import app.data.JsonData
import bindings.Analytics
import bridge.BindingManagerImpl
import bridge.DataManagerImpl
import bridge.EvaluatorImpl
import bridge.ModuleLoader
import com.melvero.common.CommonInit
import com.melvero.common.SharedGraph
import com.melvero.common.event.EventManager
import com.quaridor.ccmd.application.CcmdApplication
import com.selrator.coreengine.constants.CoreEngineMode
import com.selrator.coreengine.driving.CoreEngineManager
import com.selrator.coreengine.obfuscated.DataReceiverHub
import com.selrator.coreengine.obfuscated.SensorManager2
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.util.ReflectionHelpers
import standin.StandInTls
import standin.driving.DrivingBackEndStandIn
import standin.driving.EngineRoutes
import testsupport.AppUnderTest

// The driving engine's uploads other than trips, from the driving SDK's start, with the device set
// up as in DrivingEngineTest. The engine fetches its configuration once a day and the module's SDK
// provider keeps the first application of a process, so this class runs in a Robolectric sandbox of
// its own, as a process of its own (naming Robolectric's own alarm shadow gives it one), and its
// engine fetches the configuration set here.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowAlarmManager::class])
class DrivingUploadsTest {

    companion object {
        private val server by lazy { DrivingBackEndStandIn("ccmdclient", "drivesecret").start() }
        private val engine by lazy { EngineRoutes(server) }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
        }
    }

    private lateinit var app: Application

    @Before
    fun setUp() {
        StandInTls.trustStandIns()
        app = RuntimeEnvironment.getApplication()
        ReflectionHelpers.setStaticField(CcmdApplication::class.java, "instance", AppUnderTest.attachedCcmdApplication(app))
        DataStore.getInstance().init(app)
        CommonInit.init(SharedGraph(DataManagerImpl(), EvaluatorImpl(), Analytics(), BindingManagerImpl()))
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.ACTIVITY_RECOGNITION, Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.FOREGROUND_SERVICE
        )
        DrivingTestSetUp.device(app)
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.quaridor.frn.android.androidx-startup")
        runBlocking { ModuleLoader.load(app) }
    }

    /** As DrivingLiveTripTest: the SDK logs out, and the engine is shut down and its singletons gone, as for a new process. */
    @After
    fun logOutTheSdk() {
        logoutArityUser(false)
        DrivingTestSetUp.endOfProcess()
        CoreEngineManager.getInstance().shutdownEngine()
        ReflectionHelpers.setStaticField(CoreEngineManager::class.java, "instance", null)
        ReflectionHelpers.setStaticField(CoreEngineManager::class.java, "appContext", null)
        ReflectionHelpers.setStaticField(DataReceiverHub::class.java, "instance", null)
        ReflectionHelpers.setStaticField(SensorManager2::class.java, "instance", null)
    }

    /** The SDK's start: configured, the member logged in and enrolled; the engine runs. */
    private fun startSdk() {
        DataStore.getInstance().put("ConfigData", JsonData("{\"arityEnabled\":\"true\",\"arityClientId\":\"ccmdclient\",\"arityClientSecret\":\"drivesecret\"}"), "no")
        EventManager.executeEvent("AppConfigurationArityConfigAvailable")
        TokenStore.getInstance().init()
        TokenStore.getInstance().saveLoginResponse("{\"memberAccessToken\":\"mat\",\"memberRefreshToken\":\"mrt\"}")
        DataStore.getInstance().put("UserData", JsonData("{\"accountNumber\":\"7001\",\"address\":[{\"zipCode\":\"60601\"}]}"), "no")
        EventManager.executeEvent("UserDataAvailable")
        memberAttributes(null)
        waitFor { server.users.isNotEmpty() && getUserId().isNotEmpty() }
        val user = server.users.values.single()
        waitFor { DrivingTestSetUp.waitsForTheMemberApi() }   // the module sent the ids to the member API, which answers once
        memberAttributes("{\"userId\":\"${user.userId}\",\"orgId\":\"${user.orgId}\",\"deviceId\":\"${user.deviceId}\"}")
        waitFor { DataStore.getInstance().getString("SessionData.aritySDKInitialized") == "true" }
        waitFor { CoreEngineManager.getInstance().engineMode == CoreEngineMode.IDLE }
    }

    private fun memberAttributes(arity: String?) {
        val attributes = if (arity == null) "{\"derivedData\":{\"thirdPartyAttributes\":{}}}" else "{\"derivedData\":{\"thirdPartyAttributes\":{\"MCS_ARITY\":$arity}}}"
        DataStore.getInstance().put("MemberAttributesData", JsonData(attributes), "no")
        EventManager.executeEvent("MemberAttributesDataAvailable")
    }

    private fun waitFor(seconds: Int = 30, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun alarms(action: String) = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .filter { it.operation != null && shadowOf(it.operation).savedIntent.action.orEmpty().endsWith(action) }

    // Job: heartbeat. With the configuration's heartbeat on, the engine builds a heartbeat when the
    // configuration comes and sets the alarm for the next (the first may find the engine's folders
    // not yet made: it is then dropped, as the code does); when the alarm fires, as the system
    // fires it, the heartbeat it builds is uploaded as protobuf with the member's ids.
    @Test
    fun heartbeatReachesTheStandInWhenTheConfigurationEnablesIt() {
        engine.configuration = JSONObject().put("heartbeat", JSONObject().put("enabled", true))
        startSdk()
        waitFor { alarms(".HeartbeatController.ACTION_HB_CREATION_STOP_ALARM").isNotEmpty() }
        val sent = engine.uploads("heartbeat").size
        alarms(".HeartbeatController.ACTION_HB_CREATION_STOP_ALARM").forEach { it.operation!!.send() }
        waitFor { engine.uploads("heartbeat").size > sent }
        val heartbeat = engine.uploads("heartbeat").last()
        assertEquals("application/protobuf", heartbeat.type)
        assertEquals(server.users.values.single().userId, heartbeat.userId)
        assertTrue(heartbeat.body.contains("MB-DE-HB-MSG0001") && heartbeat.body.contains(server.orgId))
    }
}
