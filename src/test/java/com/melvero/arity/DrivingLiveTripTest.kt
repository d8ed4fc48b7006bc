/*
 * Drives one trip through the driving engine from live system input and checks what the engine
 * reports. DrivingTestSetUp.startApp and startSdk first enrol a member against the class-wide
 * server, leaving the engine idle with tripEvents registered. The test then sends an
 * activity-transition broadcast to the engine's receiver and feeds GPS fixes through the shadowed
 * location manager, advancing the main looper's clock between fixes. It ends the trip by firing
 * the trip auto-stop alarm itself. The list seen, shared with tripEvents, records the callbacks in
 * order.
 */
package com.melvero.arity

import android.app.Application
import android.content.Intent
import android.location.LocationManager
import android.location.Location
import android.os.SystemClock
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.selrator.coreengine.sensors.TransitionDataManager
import android.os.Looper
import app.data.JsonData
import com.quaridor.ccmd.ui.CcmdActionHandler
import com.quaridor.ccmd.ui.CcmdActivity
import com.selrator.coreengine.constants.CoreEngineMode
import com.selrator.coreengine.driving.CoreEngineManager
import org.json.JSONObject
import com.melvero.arity.DrivingTestSetUp.alarms
import com.melvero.arity.DrivingTestSetUp.fireAlarm
import com.melvero.arity.DrivingTestSetUp.waitFor
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.driving.DrivingBackEndStandIn
import standin.driving.EngineRoutes
import java.time.Duration

// The driving engine's trip detection from live input, from
// the driving SDK's start, with the device set up as in DrivingEngineTest.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DrivingLiveTripTest {

    companion object {
        /**
         * Started on first access and shared by every test in the class; stopServer stops it after
         * all of them have run. Its client id and secret match the ConfigData that startSdk
         * stores, so the server accepts the enrolment.
         */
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
    /**
     * The callback recorder handed to startSdk; seen is the same list object, which the test
     * reads.
     */
    private val tripEvents = DrivingTestSetUp.TripEventsSeen()
    private val seen = tripEvents.seen

    @Before
    fun setUp() {
        app = DrivingTestSetUp.startApp()
        activity = Robolectric.buildActivity(CcmdActivity::class.java).get()
        // Every test starts with an empty engine configuration on the routes, so no setting
        // carries over from another test.
        engine.configuration = JSONObject()
    }

    /** As DrivingSdkTest: the SDK logs out and the next test classes start without this one's data. */
    @After
    fun logOutTheSdk() {
        // The SDK's user is logged out first; endOfProcess then clears what the process kept, so
        // the next test class starts afresh.
        logoutArityUser(false)
        DrivingTestSetUp.endOfProcess()
    }

    private fun run(cmd: String) = CcmdActionHandler(null, JsonData(cmd), activity, null).also { it.runAction(null) }

    // Job: trip detection from live input. The activity transition the system hands the engine's
    // transition receiver (still left, in vehicle entered) starts drive detection; GPS fixes through
    // the location manager at driving speed start the trip, and standing still ends it.
    @Test
    fun liveTransitionAndFixesStartAndEndATrip() {
        // Returns once the member is enrolled, the engine is idle and tripEvents is registered;
        // only then can a transition start drive detection.
        DrivingTestSetUp.startSdk(server, tripEvents)
        // A still-exit followed by an in-vehicle-enter, both stamped with the current
        // elapsed-realtime clock, is the pair that starts drive detection.
        val result = ActivityTransitionResult(listOf(
            ActivityTransitionEvent(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_EXIT, SystemClock.elapsedRealtimeNanos()),
            ActivityTransitionEvent(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER, SystemClock.elapsedRealtimeNanos())
        ))
        val intent = Intent(app, TransitionDataManager.TransitionBroadcastReceiver::class.java)
        // Serialised under the extra that ActivityTransitionResult.hasResult and extractResult
        // look for, so the receiver gets the result as from a real delivery.
        SafeParcelableSerializer.serializeToIntentExtra(result, intent, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT")
        app.sendBroadcast(intent)
        val fixes = shadowOf(app.getSystemService(LocationManager::class.java))
        // Simulated fixes reach only listeners that are already registered, so the test waits
        // until the engine has asked for GPS updates.
        waitFor(10) { fixes.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
        var latitude = 41.88
        // Each fix is 5 m accurate, stamped with both clocks and followed by one second of
        // main-looper time, so fixes arrive once per second.
        fun fix(speed: Float) {
            fixes.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                this.latitude = latitude; longitude = -87.63; this.speed = speed; accuracy = 5f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            // Moves the next fix north by the distance covered in that second, at about 111 km per
            // degree of latitude: at 20 m/s that is 20 / 111000 ≈ 0.00018 degrees, and at speed 0
            // the position stays put.
            latitude += speed / 111000.0
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        fix(20f)
        waitFor(10) { "start" in seen }
        assertEquals(CoreEngineMode.RECORDING, CoreEngineManager.getInstance().engineMode)
        // Thirty more fixes at 20 m/s add thirty seconds of driving before the trip ends.
        repeat(30) { fix(20f) }
        // At standstill the engine schedules its auto-stop alarm and does not end the trip at
        // once.
        fix(0f)
        waitFor(10) { alarms(app, ".driving.monitors.ACTION_TRIP_AUTO_STOP_ALARM").isNotEmpty() }
        // The alarm manager shadow only records alarms, so the test sends the pending intent as
        // the system would when the alarm is due.
        fireAlarm(app, ".driving.monitors.ACTION_TRIP_AUTO_STOP_ALARM")
        waitFor(10) { "stop" in seen }
        // Error callbacks are recorded as "error <code>" and may arrive along the way; only start
        // and stop, in that order, must be seen.
        assertEquals(listOf("start", "stop"), seen.filter { !it.startsWith("error") })
        // After the stop the engine goes back to idle, ready for the next trip.
        assertEquals(CoreEngineMode.IDLE, CoreEngineManager.getInstance().engineMode)
    }
}
