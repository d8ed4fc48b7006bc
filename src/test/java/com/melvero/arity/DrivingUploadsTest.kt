/*
 * Runs the driving SDK end to end under Robolectric against a local back end that records what it
 * receives, and checks two uploads: the collision payload sent at the end of a trip with a
 * detected crash, and the heartbeat, along with the token refresh that a refused heartbeat sets
 * off. Each test puts the engine's remote configuration on `engine` before
 * `DrivingTestSetUp.startSdk`, so the engine has it from its start. `setUp` empties the server's
 * users and recorded uploads, and `logOutTheSdk` tears the engine down, so the one server that
 * lives for the class is the only thing the tests share. Device input is simulated through
 * Robolectric shadows: an activity-transition broadcast, GPS fixes, accelerometer events and fired
 * alarms.
 */
package com.melvero.arity

import android.app.Application
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionEvent
import com.google.android.gms.location.ActivityTransitionResult
import com.google.android.gms.location.DetectedActivity
import com.selrator.coreengine.obfuscated.CollisionDataUploader
import com.selrator.coreengine.obfuscated.EnvironmentConfig
import com.selrator.coreengine.obfuscated.FileNames
import com.selrator.coreengine.obfuscated.JsonOptionsC
import com.selrator.coreengine.obfuscated.PreferenceHelper
import com.selrator.coreengine.remoteconfig.beans.CoreEngineRemoteConfigurations
import com.selrator.coreengine.sensors.TransitionDataManager
import org.json.JSONObject
import com.melvero.arity.DrivingTestSetUp.alarms
import com.melvero.arity.DrivingTestSetUp.fireAlarm
import com.melvero.arity.DrivingTestSetUp.waitFor
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.SensorEventBuilder
import standin.driving.DrivingBackEndStandIn
import standin.driving.EngineRoutes
import java.io.File
import java.time.Duration

// The driving engine's uploads beside the trip summary (the collision payload, the heartbeat), from
// the driving SDK's start, with the device set up as in DrivingEngineTest.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DrivingUploadsTest {

    companion object {
        /**
         * Lazy, so the server starts when a test first touches it, and every test in the class
         * then uses that same instance until stopServer.
         */
        private val server by lazy { DrivingBackEndStandIn("ccmdclient", "drivesecret").start() }
        /**
         * Wraps the server's engine routes: it holds the configuration the engine is served and
         * the uploads recorded per endpoint, which the tests read through uploads(name).
         */
        private val engine by lazy { EngineRoutes(server) }

        @JvmStatic
        @AfterClass
        fun stopServer() {
            server.stop()
        }
    }

    private lateinit var app: Application
    /**
     * Collects the SDK's trip-event callbacks as strings in seen; the tests poll that list with
     * waitFor rather than blocking on the callback.
     */
    private val tripEvents = DrivingTestSetUp.TripEventsSeen()
    private val seen = tripEvents.seen

    @Before
    fun setUp() {
        app = DrivingTestSetUp.startApp()
        // Clearing these keeps the single() and last() calls below from picking up an earlier
        // test's enrollment or uploads on the shared server.
        server.users.clear(); engine.uploads.clear()
    }

    /** As DrivingLiveTripTest: the SDK logs out, the engine shuts down and its singletons go, as at the end of a process. */
    @After
    fun logOutTheSdk() {
        logoutArityUser(false)
        // Resets the engine's singletons, so the next test's startSdk builds a fresh engine
        // instead of reusing one still bound to the logged-out member.
        DrivingTestSetUp.endOfProcess()
    }

    /**
     * The engine's default configuration with data exchange off (payloads are uploaded) and the
     * classic collision detection on, its payload upload and customer callback too, and its
     * detector's tuning: a 0.5 s accelerometer window of at least 10 points whose top 20 % reach
     * 1.6 g, at an initial speed between 15 and 100 mph, corroborated by the GPS speed drop from
     * 5 s before to 3 s after the spike.
     */
    private fun collisionConfiguration(): JSONObject {
        // Against this tuning, the test's 20 m/s is about 44.7 mph, inside 15 to 100 mph, and its
        // 38 m/s² sideways spike combines with 9.81 m/s² of gravity to about 39.2 m/s², roughly 4
        // g and well over 1.6 g.
        val tuning = JSONObject("""{"minSpeedStartMemsEvent":15,"maxSpeedStartMemsEvent":100,"accelerationMagnitudeThreshold":1.6,
            "memsWindowDuration":0.5,"minPointsInMemsWindow":10,"percentageOfPointsAboveThreshold":20,"alphaAnomaly":0.01,"limitAnomaly":3,
            "delayBeforeMemsEvent":5,"delayAfterMemsEvent":3,"gammaP":0.3,"gamma0":-3,"gammaV":0.02,"gammaA":-0.5,"beta0Old":-4,"beta1Old":2,
            "pNeither":0.5,"pBothHigh":0.9,"pBothLow":0.1,"pBothInt":0.5,"d1":100,"rcWindows":1,"anomalyCountGps":1,"alphaAnomalyGps":0.3,
            "collSuppressionTime":30,"collSuppressionSpeed":5,"lTotThreshold":0.2,"createCollisionDataPayload":true,"timeZone":"UTC","locale":"en_US"}""")
        // Starts from the defaults by serializing a default-built CoreEngineRemoteConfigurations
        // with the engine's own JSON options, so only the fields changed below differ from what
        // the engine would use anyway.
        val configuration = JSONObject(JsonOptionsC.shared.encodeToString(CoreEngineRemoteConfigurations.serializer(), CoreEngineRemoteConfigurations()))
        val events = configuration.getJSONArray("events")
        for (i in 0 until events.length()) {
            // Only the crashDetection entry changes; if the defaults held no such entry, nothing
            // would turn detection on and the collision test would time out while waiting.
            if (events.getJSONObject(i).getString("name") == "crashDetection") {
                events.getJSONObject(i).put("enabled", true).put("payloadUpload", true).put("customerEnabled", true).put("eventConfig", tuning)
            }
        }
        // put returns the same object, so the configuration comes back with every change above
        // applied.
        return configuration.put("dataExchange", false)
    }

    /**
     * No heartbeat file waits and no sync holds the engine's sync flag: a heartbeat built now is
     * uploaded by its own sync (one built while another sync runs waits for a later sync).
     */
    private fun heartbeatSyncIdle() = PreferenceHelper.getFromPreference(app, "IS_SYNC_RUNNING", true) &&
        File(if (EnvironmentConfig.isNonProduction()) FileNames.getHbStagingDir() else FileNames.getHbProductionDir()).listFiles().isNullOrEmpty()

    // Job: the classic collision. With the remote configuration enabling crashDetection, a trip started
    // from live input (as in DrivingLiveTripTest) at 20 m/s meets an accelerometer spike of 4 g
    // while the GPS speed drops to 0: the engine's detector, its GPS check and its 90 s GPS
    // corroboration give the SDK's trip-event callback the collision (201), and at the trip's end
    // the collision payload is uploaded to the events endpoint.
    @Test
    fun collisionInATripReachesTheSdkAndItsPayloadIsUploaded() {
        // Must be set before startSdk, because the engine reads its configuration from the server
        // when it starts.
        engine.configuration = collisionConfiguration()
        DrivingTestSetUp.startSdk(server, tripEvents)
        // Leaving STILL and then entering IN_VEHICLE, both stamped with the current elapsed time,
        // is the transition the engine treats as the start of a drive.
        val result = ActivityTransitionResult(listOf(
            ActivityTransitionEvent(DetectedActivity.STILL, ActivityTransition.ACTIVITY_TRANSITION_EXIT, SystemClock.elapsedRealtimeNanos()),
            ActivityTransitionEvent(DetectedActivity.IN_VEHICLE, ActivityTransition.ACTIVITY_TRANSITION_ENTER, SystemClock.elapsedRealtimeNanos())
        ))
        val intent = Intent(app, TransitionDataManager.TransitionBroadcastReceiver::class.java)
        // The receiver reads the result from this extra key, so serializing it there makes the
        // intent match the one the system would broadcast.
        SafeParcelableSerializer.serializeToIntentExtra(result, intent, "com.google.android.location.internal.EXTRA_ACTIVITY_TRANSITION_RESULT")
        app.sendBroadcast(intent)
        val fixes = shadowOf(app.getSystemService(LocationManager::class.java))
        // Fixes sent before the engine registers its GPS request would reach no listener, so the
        // test waits until the request exists.
        waitFor(10) { fixes.getLegacyLocationRequests(LocationManager.GPS_PROVIDER).isNotEmpty() }
        // Latitude advances by speed / 111000 degrees per fix, about 111 km per degree, so at 20
        // m/s each fix moves about 0.00018° and the track agrees with the reported speed.
        var latitude = 41.88
        // one GPS fix a second, in real time as the engine's detector times them, unless its time is given
        fun fix(speed: Float, at: Long? = null) {
            if (at == null) Thread.sleep(1000)
            fixes.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
                this.latitude = latitude; longitude = -87.63; this.speed = speed; accuracy = 5f
                time = at ?: System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
            latitude += speed / 111000.0
            // Runs the main-looper work due within the next second, which delivers the fix to the
            // engine before the next one is made.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        fix(20f)
        waitFor(10) { "start" in seen }
        // Six more fixes at 20 m/s give the detector a steady speed before the spike, filling the
        // 5 s it looks back over.
        repeat(6) { fix(20f) }
        // the accelerometer at 25 Hz: a second of 1 g, then four samples of 4 g
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val accelerometer = app.getSystemService(SensorManager::class.java)!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)!!
        val start = SystemClock.elapsedRealtimeNanos()
        // The impact's wall-clock time is used to stamp the two fixes after it exactly one and two
        // seconds later.
        val impact = System.currentTimeMillis()
        // Thirty samples 40 ms apart span 1.2 s. Samples 24 to 27 fall within 160 ms, so a 0.5 s
        // window of about 12 samples has 4 high ones, about 33 %, above the 20 % threshold.
        for (i in 0 until 30) {
            val x = if (i in 24..27) 38f else 0f
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setValues(floatArrayOf(x, 0f, 9.81f)).setTimestamp(start + i * 40_000_000L).build(), accelerometer)
        }
        // The engine checks the speed drop 3 s after the impact, on a timer of its own, with the
        // fixes it holds by then: the two after the impact, stamped a second apart from it, are
        // handed over at once, so that a slow or busy machine has them there in time.
        fix(10f, impact + 1000)
        fix(0f, impact + 2000)
        // The 120 s limit covers the engine's 90 s GPS corroboration plus slack.
        waitFor(120) { "collision COLLISION" in seen }
        // The filter over all collision entries shows the event came exactly once and was not
        // repeated by later checks.
        assertEquals(listOf("collision COLLISION"), seen.filter { it.startsWith("collision") })
        // The collision file must exist before the trip ends, because the payload sent at the
        // trip's end is built from it.
        waitFor { CollisionDataUploader.listCollisionFilePaths(app, "").isNotEmpty() }
        waitFor(10) { alarms(app, ".driving.monitors.ACTION_TRIP_AUTO_STOP_ALARM").isNotEmpty() }
        // Firing the auto-stop alarm ends the trip at once instead of waiting out the engine's
        // timer, and the events upload follows from that.
        fireAlarm(app, ".driving.monitors.ACTION_TRIP_AUTO_STOP_ALARM")
        waitFor { "stop" in seen && engine.uploads("events").isNotEmpty() }
        // single() also fails if the collision was uploaded more than once.
        val upload = engine.uploads("events").single()
        assertEquals(server.users.values.single().userId, upload.userId)
        assertEquals(201, JSONObject(upload.body).getJSONObject("eventSummary").getInt("eventType"))
    }

    // Job: the heartbeat. With the configuration's heartbeat on, the engine builds a heartbeat when
    // the configuration comes and sets the alarm for the next (the first may find the engine's
    // folders not yet made: it is then dropped, as the code does); when the alarm fires, as the
    // system fires it, the heartbeat it builds is uploaded as protobuf with the member's ids.
    // Once the member's token has expired, the stand-in refuses the next one (401): the engine
    // publishes its token error (40002) on the main thread, and the SDK refreshes its tokens.
    @Test
    fun heartbeatIsUploadedAndARefusedUploadRefreshesTheTokens() {
        // Only the heartbeat is turned on, so the engine's other uploads don't add traffic to the
        // server's records.
        engine.configuration = JSONObject().put("heartbeat", JSONObject().put("enabled", true))
        DrivingTestSetUp.startSdk(server, tripEvents)
        // The next-heartbeat alarm exists once the engine has handled the first heartbeat, which
        // was built when the configuration arrived.
        waitFor { alarms(app, ".HeartbeatController.ACTION_HB_CREATION_STOP_ALARM").isNotEmpty() }
        // Firing the alarm while another sync runs would leave this heartbeat for a later sync,
        // and the count check below could then wait in vain.
        waitFor { heartbeatSyncIdle() }
        // Counts the uploads so far, because the first heartbeat may or may not have been
        // uploaded.
        val sent = engine.uploads("heartbeat").size
        fireAlarm(app, ".HeartbeatController.ACTION_HB_CREATION_STOP_ALARM")
        waitFor { engine.uploads("heartbeat").size > sent }
        val heartbeat = engine.uploads("heartbeat").last()
        assertEquals("application/protobuf", heartbeat.type)
        assertEquals(server.users.values.single().userId, heartbeat.userId)
        // The protobuf body is read as text, which is enough to find the plain ASCII ids inside
        // it.
        assertTrue(heartbeat.body.contains("MB-DE-HB-MSG0001") && heartbeat.body.contains(server.orgId))
        // From now on the server refuses this member's uploads with 401, so the next heartbeat
        // sets off the token error and refresh.
        server.expireMobileToken(heartbeat.userId)
        // Waits again so the alarm below builds a heartbeat that its own sync sends at once and
        // the server refuses.
        waitFor { heartbeatSyncIdle() }
        fireAlarm(app, ".HeartbeatController.ACTION_HB_CREATION_STOP_ALARM")
        // The SDK's refresh request as the server records it, with the org and the user from the
        // refused upload.
        val refresh = "POST /enrollment/v2/orgs/${server.orgId}/users/${heartbeat.userId}/tokens/refresh"
        waitFor { refresh in server.received }
        assertTrue(refresh in server.received)
    }
}
