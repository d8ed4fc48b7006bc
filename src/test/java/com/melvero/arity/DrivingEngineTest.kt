package com.melvero.arity

import android.Manifest
import android.app.Application
import app.data.JsonData
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.quaridor.ccmd.ui.CcmdActivity
import com.selrator.coreengine.constants.CoreEngineMode
import com.selrator.coreengine.driving.CoreEngineManager
import com.selrator.coreengine.obfuscated.MockTripConfig
import org.json.JSONObject
import com.melvero.arity.DrivingTestSetUp.fireAlarm
import com.melvero.arity.DrivingTestSetUp.waitFor
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import standin.driving.DrivingBackEndStandIn
import standin.driving.EngineRoutes

// The driving engine runs from the driving SDK's start (the SDK incubated by the manifest's
// androidx.startup provider, the member enrolled at login against the loopback stand-in, which also
// answers the engine's configuration and upload hosts). Robolectric's shadows stand for the device:
// location, sensors, battery, storage, alarms, Google Play services and the system's binding of the
// engine's foreground service. Behind the start stops (hidden strings) the test hands in what
// DrivingSdkTest hands in: the configuration, the login's tokens and the member attributes.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DrivingEngineTest {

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
    private lateinit var activity: CcmdActivity
    private val tripEvents = DrivingTestSetUp.TripEventsSeen()
    private val seen = tripEvents.seen

    @Before
    fun setUp() {
        app = DrivingTestSetUp.startApp()
        activity = Robolectric.buildActivity(CcmdActivity::class.java).get()
        engine.configuration = JSONObject()
        // each test starts with a back end that holds nothing from the one before
        server.users.clear(); server.trips.clear(); engine.uploads.clear()
    }

    /** As DrivingSdkTest: the SDK logs out and the next test classes start without this one's data. */
    @After
    fun logOutTheSdk() {
        logoutArityUser(false)
        DrivingTestSetUp.endOfProcess()
    }

    private fun run(cmd: String) = CcmdActionHandler(null, JsonData(cmd), activity, null).also { it.runAction(null) }

    // Jobs: STARTMOCKTRIP from a page replays the bundled drive through the engine: the SDK hears the
    // trip start, the hard brake and the speeding stretch (driving events), and the trip's stop once
    // the car has stood still (the auto-stop alarm fires). With the configuration's data exchange off
    // the trip summary is uploaded, and FETCHARITYTRIPS lists it.
    @Test
    fun mockTripIsRecordedWithItsEventsAndItsSummaryUploaded() {
        engine.configuration = JSONObject().put("dataExchange", false)
        DrivingTestSetUp.startSdk(server, tripEvents)
        run("{\"cmd\":\"STARTMOCKTRIP\",\"fastMock\":\"true\"}")
        waitFor(120) { "speeding" in seen && CoreEngineManager.getInstance().engineMode == CoreEngineMode.RECORDING }
        assertEquals(listOf("start", "braking", "speeding"), seen.filter { !it.startsWith("error") }.distinct())
        waitFor(20) { MockTripConfig.getInstance().mockIndex > 765 }
        fireAlarm(app, ".driving.monitors.ACTION_TRIP_AUTO_STOP_ALARM")
        waitFor { "stop" in seen && server.trips.isNotEmpty() }
        // the miles driven while speeding are a part of the trip's miles
        val stopped = tripEvents.stoppedTrip!!
        assertTrue(stopped.mileageWhileSpeeding.toMiles() < stopped.distanceCovered.toMiles())
        val trip = server.trips.single()
        assertEquals(server.users.values.single().userId, trip.userId)
        assertEquals(1, trip.info.getInt("hardBrakingCount"))
        assertEquals(1, trip.info.getInt("speedingCount"))
        run("{\"cmd\":\"FETCHARITYTRIPS\",\"since\":\"2024-05-01\",\"until\":\"2024-05-02\",\"pageNo\":\"0\"}")
        waitFor { ShadowLog.getLogs().any { it.msg == "found 1 trips" } }
        assertTrue(ShadowLog.getLogs().any { it.msg == "found 1 trips" })
    }

    // Job: STOPMOCKTRIP from a page stops the trip the mock replay has started: the engine stops
    // recording and the SDK hears the trip's stop, long before the drive's end.
    @Test
    fun stopMockTripStopsTheTripInProgress() {
        DrivingTestSetUp.startSdk(server, tripEvents)
        run("{\"cmd\":\"STARTMOCKTRIP\",\"fastMock\":\"true\"}")
        waitFor { "start" in seen && CoreEngineManager.getInstance().engineMode == CoreEngineMode.RECORDING }
        assertEquals(CoreEngineMode.RECORDING, CoreEngineManager.getInstance().engineMode)
        run("{\"cmd\":\"STOPMOCKTRIP\"}")
        waitFor { "stop" in seen }
        assertEquals(listOf("start", "stop"), seen.filter { !it.startsWith("error") }.distinct())
        assertTrue(MockTripConfig.getInstance().mockIndex < 765)
    }

    // Job: with the activity recognition permission taken back after the SDK's start (the module
    // starts the SDK only with it), the engine refuses the mock trip's start with its permission
    // error (70002), which reaches the SDK's trip-error callback.
    @Test
    fun tripStartRefusedForAMissingPermissionGivesItsErrorCode() {
        DrivingTestSetUp.startSdk(server, tripEvents)
        shadowOf(app).denyPermissions(Manifest.permission.ACTIVITY_RECOGNITION)
        run("{\"cmd\":\"STARTMOCKTRIP\",\"fastMock\":\"true\"}")
        waitFor { "error 70002" in seen }
        assertTrue("error 70002" in seen)
        assertEquals(false, MockTripConfig.getInstance().isStarted)
        assertEquals(CoreEngineMode.IDLE, CoreEngineManager.getInstance().engineMode)
    }
}
