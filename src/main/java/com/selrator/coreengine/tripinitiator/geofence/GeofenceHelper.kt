/*
 * Keeps one circular geofence around the device's position and reacts to its transitions by
 * recording wakeup events and, on exit, starting the core engine. start() first resets any earlier
 * geofence and alarm and registers the redraw receiver. It then adds the geofence at once from a
 * fresh, accurate sample, or subscribes to fused location updates until a location qualifies.
 * addGeofence submits the request with a PendingIntent aimed at GeofenceBroadcastReceiver, and a
 * successful add schedules a redraw alarm. The receiver, the location listener and the alarm
 * handler share state only through the started flag, the status strings kept by
 * GeofenceStatusUtils and the wakeup event list kept in DataStore.
 */
package com.selrator.coreengine.tripinitiator.geofence

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Build
import com.selrator.coreengine.beans.CoreEngineEventInfo
import com.selrator.coreengine.constants.CoreEngineMode
import com.selrator.coreengine.driving.CoreEngineManager
import com.selrator.coreengine.obfuscated.UserStateHandler
import com.selrator.coreengine.obfuscated.DataReceiverHub
import com.selrator.coreengine.obfuscated.DataStore
import com.selrator.coreengine.obfuscated.DiagnosticLogger
import com.selrator.coreengine.obfuscated.DebugLog
import com.selrator.coreengine.obfuscated.FusedLocationDataManager
import com.selrator.coreengine.obfuscated.LocationSample2
import com.selrator.coreengine.obfuscated.TripDataLogger
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import java.sql.Timestamp
import java.util.LinkedList

/**
 * Class to manage geofence creation and deletion
 */
internal class GeofenceHelper(val context: Context) {

    companion object {
        private const val TAG = "GFH"
    }

    /**
     * Handles the broadcasts delivered through geofencePendingIntent. Because it is a nested
     * class, not an inner one, it cannot reach the helper's fields and works only through the
     * static helpers and the CoreEngineManager singleton.
     */
    internal class GeofenceBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A null intent or an intent that yields no event skips the whole body, so nothing is
            // broadcast or stored.
            val geofencingEvent: GeofencingEvent? = intent?.let { GeofencingEvent.fromIntent(it) }
            geofencingEvent?.let {
                // On an error event it broadcasts GEOFENCE_ERROR, stores status "failed" and logs
                // the decoded status code, before any transition is examined.
                if (it.hasError()) {
                    context?.sendBroadcast(Intent("GEOFENCE_ERROR"))
                    context?.let { nonNullContext ->
                        GeofenceStatusUtils.setGeofenceStatus("failed", nonNullContext)
                    } ?: run {
                        DiagnosticLogger.logWithLevel(true, TAG, "onReceive:GeofenceBroadcastReceiver", "context is null")
                    }
                    val errorMessage = GeofenceStatusCodes.getStatusCodeString(it.errorCode)
                    DiagnosticLogger.logWithLevel(
                        true,
                        TAG,
                        "onReceive:GeofenceBroadcastReceiver",
                        "Geofence event error $errorMessage"
                    )
                    DebugLog.handleUserFriendlyLog(
                        "Geofence event error $errorMessage \n ",
                        context
                    )
                    // Because let is inline, this return leaves onReceive itself, so an error
                    // event never reaches the transition handling below.
                    return
                }
                // Only enter and exit are handled. Any other transition value matches no branch
                // and is silently ignored.
                val geofenceTransition = it.geofenceTransition
                when (geofenceTransition) {
                    // Enter path: it broadcasts TRANSITION_ENTER, marks the status "entered", sets
                    // the first-geofence-drawn flag and appends a new wakeup event. All storage is
                    // skipped when context is null.
                    Geofence.GEOFENCE_TRANSITION_ENTER -> {
                        context?.sendBroadcast(Intent("TRANSITION_ENTER"))
                        context?.let { nonNullContext ->
                            GeofenceStatusUtils.setGeofenceStatus("entered", nonNullContext)
                            // Once this flag is true, the location listener switches to its
                            // stricter selection, which requires later samples to be under 10 s
                            // old.
                            GeofenceStatusUtils.setFirstGeofenceDrawn(nonNullContext, true)
                            DiagnosticLogger.logDebugTagged(
                                TAG,
                                "GeofenceBroadcastReceiver::onReceive",
                                "GEOFENCE_STATE_ENTERED"
                            )
                            // The event gets only its start fields here. The exit branch later
                            // fills in the end time, distance, duration and the remaining fields
                            // on the stored copy.
                            val coreEngineEventInfo = CoreEngineEventInfo().apply {
                                eventType = 501
                                val startTimeStamp = System.currentTimeMillis()
                                startDateTime = Timestamp(startTimeStamp)
                                eventStartTime = DebugLog.formatTimeW3C(startTimeStamp, "yyyy-MM-dd'T'HH:mm:ssZZZZZ")
                                // triggeringLocation may be null, and then the !! throws. The
                                // catch logs the exception, and the event is still stored, just
                                // without a start location.
                                try {
                                    eventStartLocation =
                                        "${it.triggeringLocation!!.latitude},${it.triggeringLocation!!.longitude}"
                                } catch (e: Exception) {
                                    DiagnosticLogger.logTaggedWithData(
                                        TAG,
                                        "GeofenceBroadcastReceiver::onReceive",
                                        "Exception: ${e.localizedMessage}"
                                    )
                                }
                            }
                            // The stored list is read, the new event is added at the tail and the
                            // whole list is written back, so earlier events are kept and this one
                            // becomes the newest.
                            val geofenceEventList =
                                DataStore.getGeofenceWakeupEvents(nonNullContext).toCollection(LinkedList())
                            geofenceEventList.add(coreEngineEventInfo)
                            DataStore.setGeofenceWakeupEvents(nonNullContext, geofenceEventList)
                        }
                        DiagnosticLogger.logDebugToFile(
                            true,
                            TAG,
                            "GeofenceBroadcastReceiver::onReceive",
                            "transition enter found"
                        )
                        DebugLog.handleUserFriendlyLog(
                            "Geofence transition enter found \n ",
                            context
                        )
                        // Trip-log entries are written only when logging is enabled, and they
                        // carry the raw transition constant.
                        if (DebugLog.isLoggingEnabled()) {
                            TripDataLogger.appendGeofenceData(
                                LocationSample2(
                                    context,
                                    it.triggeringLocation,
                                    null
                                ),
                                geofenceTransition
                            )
                        }
                    }
                    // Exit path: it writes the trip log, marks the status "exited", completes the
                    // stored event, broadcasts TRANSITION_EXIT and possibly starts the engine.
                    Geofence.GEOFENCE_TRANSITION_EXIT -> {
                        if (DebugLog.isLoggingEnabled()) {
                            TripDataLogger.appendGeofenceData(
                                LocationSample2(
                                    context,
                                    it.triggeringLocation,
                                    null
                                ), geofenceTransition
                            )
                        }
                        context?.let { nonNullContext ->
                            GeofenceStatusUtils.setGeofenceStatus("exited", nonNullContext)
                            DiagnosticLogger.logDebugTagged(
                                TAG,
                                "GeofenceBroadcastReceiver::onReceive",
                                "GEOFENCE_STATE_EXITED"
                            )
                            //Update the stored geofence event with the exit details
                            val currentTime = System.currentTimeMillis()
                            val geofenceEventList =
                                DataStore.getGeofenceWakeupEvents(nonNullContext).toCollection(
                                    LinkedList()
                                )
                            // With an empty list no event is completed, but the broadcast and the
                            // engine check below still run.
                            if (geofenceEventList.size > 0) {
                                // The head of the list is completed. Enter appends at the tail, so
                                // the head is the oldest stored event.
                                geofenceEventList.first().apply {
                                    try {
                                        // The duration is in whole seconds because of integer
                                        // division. For example, an entry at 1,000,000 ms and an
                                        // exit at 1,125,900 ms give 125,900 / 1000 = 125 s.
                                        val durationDiff: Long =
                                            currentTime - startDateTime.time
                                        val outputDuration: Long = durationDiff / 1000L
                                        val milesdriven: Float = DebugLog.haversineDistance(
                                            eventStartLocationLatitude.toDouble(),
                                            eventStartLocationLongitude.toDouble(),
                                            it.triggeringLocation!!.latitude,
                                            it.triggeringLocation!!.longitude
                                        )
                                        endDateTime = Timestamp(currentTime)
                                        eventEndTime =
                                            DebugLog.formatTimeW3C(currentTime, "yyyy-MM-dd'T'HH:mm:ssZZZZZ")
                                        eventEndLocation =
                                            "${it.triggeringLocation!!.latitude},${it.triggeringLocation!!.longitude}"
                                        // The haversineDistance result is passed through
                                        // metersToMiles before it is stored in milesDriven.
                                        milesDriven =
                                            DebugLog.metersToMiles(milesdriven).toDouble()
                                        eventDuration = outputDuration.toDouble()
                                        // The triggering location's accuracy is truncated to whole
                                        // units. gpsStrength is -1 when the location reports no
                                        // accuracy.
                                        if (it.triggeringLocation!!.hasAccuracy()) {
                                            gpsStrength = it.triggeringLocation!!.accuracy.toInt()
                                        } else {
                                            gpsStrength = -1
                                        }
                                        // Fields that a geofence cannot measure are set to -1, and
                                        // the confidence is fixed at 1.0.
                                        speedChange = -1.0
                                        sampleSpeed = -1.0f
                                        sensorType = -1
                                        eventConfidence = 1.0f
                                        eventId = DebugLog.generateUniqueId()
                                        // The head was changed in place, so writing the list back
                                        // persists the exit details while leaving the other events
                                        // untouched.
                                        val geofenceEventLinkedList =
                                            geofenceEventList.toCollection(
                                                LinkedList()
                                            )
                                        DataStore.setGeofenceWakeupEvents(nonNullContext, geofenceEventLinkedList)
                                    } catch (e: Exception) {
                                        DiagnosticLogger.logTaggedWithData(
                                            TAG,
                                            "GeofenceBroadcastReceiver::onReceive",
                                            "Exception: ${e.localizedMessage}"
                                        )
                                    }
                                }
                            }
                        }
                        // This broadcast is sent whether or not the stored event could be updated.
                        context?.sendBroadcast(Intent("TRANSITION_EXIT"))
                        DiagnosticLogger.logDebugToFile(
                            true,
                            TAG,
                            "onReceive:GeofenceBroadcastReceiver",
                            "transition exit found, engine mode= ${CoreEngineManager.getInstance().engineMode}, exit location= ${it.triggeringLocation}"
                        )
                        DebugLog.handleUserFriendlyLog(
                            "Geofence transition exit found \n ",
                            context
                        )

                        // The engine is started only when it is in SHUTDOWN mode and a context
                        // exists. The flag set first records that this start came from a geofence
                        // exit.
                        if (CoreEngineManager.getInstance().engineMode == CoreEngineMode.SHUTDOWN && context != null) {
                            DiagnosticLogger.logDebugToFile(
                                true,
                                TAG,
                                "onReceive:GeofenceBroadcastReceiver",
                                "engine mode is 3, calling start engine"
                            )
                            GeofenceStatusUtils.setEngineStartedOnGeofenceExit(true, context)
                            CoreEngineManager.getInstance().startEngine()
                        }
                    }
                }
            }
        }
    }

    /**
     * The client is obtained once per helper and used for every add and remove call.
     */
    private var geofencingClient: GeofencingClient = LocationServices.getGeofencingClient(context)
    private var geofences = arrayListOf<Geofence>()
    /**
     * started is true from start() until the add attempt succeeds, fails, is refused for missing
     * permission or throws, or until stop() runs. It stays true while the helper is still waiting
     * for a usable location.
     */
    private var started = false
    private var pending = false
    /**
     * The helper subscribes to and unsubscribes from this hub through locationListener.
     */
    private val fusedLocationTracker: DataReceiverHub = DataReceiverHub.getInstance(context)
    /**
     * From Android 12 (API S) a PendingIntent must state its mutability. It is made mutable so
     * Play services can attach the geofencing event extras to the intent.
     */
    val pendingIntentFlags =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
    /**
     * The intent is created lazily and then reused, so addGeofences and removeGeofences refer to
     * the same broadcast. Its fixed request code 0 and fixed component make it equal to the intent
     * used by any other instance of this helper.
     */
    private val geofencePendingIntent: PendingIntent by lazy {
        val intent = Intent(context, GeofenceBroadcastReceiver::class.java)
        PendingIntent.getBroadcast(context, 0, intent, pendingIntentFlags)
    }

    private fun buildGeofencingRequest(geofenceList: List<Geofence>): GeofencingRequest {
        return GeofencingRequest.Builder().apply {
            // With INITIAL_TRIGGER_ENTER, adding the geofence while the device is already inside
            // fires an enter transition right away, so the receiver stores a wakeup event.
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            addGeofences(geofenceList)
        }.build()
    }

    /**
     * The radius is widened by the sample's accuracy. For example, a configured 100 m plus 35 m
     * accuracy gives 135 m. A null accuracy, sensorTime, latitude or longitude makes a !! throw,
     * which addGeofence's catch handles.
     */
    private fun buildGeofenceList(locationEx: LocationSample2): List<Geofence> {
        val geofenceRadius =
            GeofenceStatusUtils.getGeofenceEventConfig().primaryGeofence.geofenceRadiusInMeters +
                    locationEx.accuracy!!
        val log = "creating geofence object on location ${locationEx.latitude} , ${locationEx.longitude}" +
                " and accuracy ${locationEx.accuracy}" +
                " and location age ${(System.currentTimeMillis() - locationEx.sensorTime!!) / 1000}" +
                " and radius =$geofenceRadius "
        DiagnosticLogger.logDebugTagged(
            "GFH", "getGeofenceList",
            log
        )
        DebugLog.handleUserFriendlyLog(log, context)
        //add geofence object to list
        val geofenceList = arrayListOf(
            Geofence.Builder()
                .setRequestId("com.selrator.coreengine.geofenceId")
                .setCircularRegion(
                    locationEx.latitude!!,
                    locationEx.longitude!!,
                    geofenceRadius
                )
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(
                    Geofence.GEOFENCE_TRANSITION_ENTER
                            or Geofence.GEOFENCE_TRANSITION_EXIT
                )
                .build()
        )
        // log to trip log
        if (DebugLog.isLoggingEnabled()) {
            // Creation is written to the trip log with 0 in place of a transition constant.
            TripDataLogger.appendGeofenceData(
                locationEx,
                0
            )
        }
        return geofenceList
    }

    // triggered when geofence was created before, but exit event was not received
    private val timerReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Runs when the redraw alarm fires. Outside RECORDING it unregisters itself and redraws
        // through start(null), which registers it again. During a recording trip it tears the
        // whole helper down with stop().
        override fun onReceive(context: Context, intent: Intent) {
            if (CoreEngineManager.getInstance().engineMode != CoreEngineMode.RECORDING) {
                cancelTimer()
                DiagnosticLogger.logDebugToFile(
                    true,
                    TAG,
                    "geofenceTimerBroadcastReceiver:onReceive",
                    "Alarm elapsed, starting geofence"
                )
                // Passing null forces start() down the location-update path, so the redrawn
                // geofence is centred on a newly obtained location.
                start(null)
            } else {
                DiagnosticLogger.logDebugToFile(
                    true,
                    TAG,
                    "geofenceTimerBroadcastReceiver:onReceive",
                    "Alarm elapsed, engine mode is driving, stoping geofence"
                )
                stop()
            }
        }
    }

    /**
     * This ties timerReceiver to the action carried by the alarm intent that startTimer schedules
     * and stopTimer cancels.
     */
    private fun registerRedrawReceiver() {
        UserStateHandler.registerAlarmBroadcast(
            context,
            timerReceiver,
            "ACTION_GEOFENCE_REDRAW_TIMER"
        )
    }

    //register for location updates from fused location
    private fun registerForFusedLocationUpdates() {
        // Without location permission it only logs, and no listener is added.
        if (DebugLog.hasLocationPermissions()) {
            fusedLocationTracker.addActivityListenerBinding(locationListener)
            DiagnosticLogger.logDebugToFile(
                true,
                TAG,
                "registerForFusedLocationUpdates",
                "Registered for fused location updates"
            )
        } else
            DiagnosticLogger.logWithLevel(
                true,
                TAG,
                "registerForFusedLocationUpdates",
                "Cannot register, Location permissions are missing "
            )

    }

    /**
     * Picks the best location from each fused batch. When that location qualifies, the listener
     * unsubscribes itself and adds the geofence there.
     */
    private val locationListener =
        object : FusedLocationDataManager.FusedLocationUpdateListener {
            override fun onFusedLocationUpdate(locationList: List<Location>) {
                try {
                    val currentTime = System.currentTimeMillis()
                    val previousGeofenceStatus = GeofenceStatusUtils.getGeofenceStatus(context)
                    DiagnosticLogger.logDebugToFile(
                        true,
                        TAG,
                        "fusedLocationListener.onLocationUpdate",
                        "previousGeofenceStatus= $previousGeofenceStatus"
                    )
                    var latestLocation: Location? = null
                    locationList.forEach { location ->
                        val locationAge: Long = (currentTime - location.time) / 1000
                        val log = "Fused location $location , location age = $locationAge"
                        DiagnosticLogger.logDebugToFile(
                            true,
                            TAG,
                            "fusedLocationListener.onLocationUpdate",
                            log
                        )
                        DebugLog.handleUserFriendlyLog(
                            log,
                            context
                        )

                        // In normal mode (status not "addGeofenceOnReboot" and a first geofence
                        // already drawn), the first location is always taken. A later one replaces
                        // it only if it is more accurate and under 10 s old. For example, with
                        // accuracy/age pairs 20/3, 8/15 and 12/2, the listener keeps 20, rejects 8
                        // as too old and ends with 12.
                        if (previousGeofenceStatus != "addGeofenceOnReboot" &&
                            GeofenceStatusUtils.hasEngineDrawnFirstGeofence(context)
                        ) {
                            if (latestLocation == null || (location.accuracy < latestLocation!!.accuracy
                                        && locationAge < 10)
                            ) {
                                latestLocation = location
                            }
                        } else {
                            // In reboot mode, or before the first geofence is drawn, age is
                            // ignored and the most accurate location wins. The same batch would
                            // yield 8.
                            if (latestLocation == null || location.accuracy < latestLocation!!.accuracy) {
                                latestLocation = location
                            }
                        }
                    }
                    val geofenceEventConfig = GeofenceStatusUtils.getGeofenceEventConfig()
                    // && binds tighter than ||, so a location is accepted if it is both accurate
                    // and fresh, or if the status is the reboot marker, or if no first geofence
                    // has been drawn. For example, with centerLocationAccuracy 50, accuracy 30 at
                    // age 4 s is accepted, while accuracy 60 in normal mode waits for the next
                    // batch.
                    latestLocation?.let { location ->
                        if (location.accuracy < geofenceEventConfig.primaryGeofence.centerLocationAccuracy
                            && (currentTime - location.time) / 1000 < 10 ||
                            previousGeofenceStatus == "addGeofenceOnReboot" ||
                            !GeofenceStatusUtils.hasEngineDrawnFirstGeofence(context)
                        ) {
                            // The listener is unsubscribed before the add, so later batches cannot
                            // start a second add.
                            pending = false
                            unregisterFusedLocationUpdates()
                            addGeofence(LocationSample2(context, location, null))
                        }
                    } ?: DiagnosticLogger.logDebugToFile(
                        true,
                        TAG,
                        "fusedLocationListener.onLocationUpdate",
                        ""
                    )
                } catch (e: Exception) {
                    DiagnosticLogger.logWithLevel(
                        true,
                        TAG,
                        "fusedLocationListener.onLocationUpdate",
                        "Exception ${e.localizedMessage}"
                    )
                }
            }
        }

    /**
     * Holding the helper's monitor keeps calls from start() and from the location listener from
     * building or submitting requests at the same time. No geofence is added while the engine is
     * RECORDING.
     */
    @SuppressLint("MissingPermission")
    private fun addGeofence(locationEx: LocationSample2) {
        synchronized(this) {
            try {
                when (CoreEngineManager.getInstance().engineMode) {
                    CoreEngineMode.RECORDING -> {
                        DiagnosticLogger.logDebugToFile(
                            true,
                            TAG,
                            "addGeofence",
                            "Cannot add geofence as trip is in progress"
                        )
                    }
                    else -> {
                        if (DebugLog.hasLocationPermissions()) {
                            // Network availability is only logged and does not affect whether the
                            // geofence is added.
                            val isNetworkAvailable = DebugLog.isNetworkAvailable(context)
                            DiagnosticLogger.logDebugToFile(
                                true, TAG, "addGeofence",
                                "Is active network available: $isNetworkAvailable"
                            )
                            //add geofence object to list
                            val request = buildGeofencingRequest(buildGeofenceList(locationEx))
                            // addGeofences is asynchronous. The outcome arrives later in the
                            // success or failure listener, after this synchronized block has
                            // already exited.
                            val task = geofencingClient.addGeofences(request, geofencePendingIntent)
                            task.addOnSuccessListener {
                                // The redraw alarm is scheduled only after a successful add, and
                                // success also marks the status "added" and clears started.
                                startTimer()
                                GeofenceStatusUtils.setGeofenceStatus("added", context)
                                clearStarted()
                                DiagnosticLogger.logDebugToFile(
                                    true,
                                    TAG,
                                    "addGeofence:addOnSuccessListener",
                                    "Geofence added successfully"
                                )
                                DebugLog.handleUserFriendlyLog(
                                    "Geofence added successfully \n ",
                                    context
                                )
                            }
                            // On failure started is cleared, no alarm is scheduled and the status
                            // is left as it was.
                            task.addOnFailureListener(::onAddGeofenceFailure)
                        } else {
                            clearStarted()
                            DiagnosticLogger.logWithLevel(
                                true,
                                TAG,
                                "addGeofence",
                                "location permissions are not provided"
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // This catch covers exceptions thrown while building the request, such as a null
                // field in the sample, and clears started.
                clearStarted()
                DiagnosticLogger.logWithLevel(
                    true,
                    TAG,
                    "addGeofence",
                    "Exception: ${e.localizedMessage}"
                )
            }
        }
    }

    /*
    * start geofence, check if locationEx provided is relevant, if so create geofence object on locationEx
    * else register for location updates */
    fun start(locationEx: LocationSample2?) {
        // Without permission it returns before started is set, so hasStarted() keeps reporting its
        // previous value.
        if (!DebugLog.hasLocationPermissions()) {
            DiagnosticLogger.logWithLevel(
                true,
                TAG,
                "start",
                "Cannot create geofence, Location permissions are missing "
            )
            return
        }
        started = true
        DebugLog.handleUserFriendlyLog(
            "CreateGeofence start\n ",
            context
        )
        DiagnosticLogger.logDebugToFile(
            true,
            TAG,
            "start",
            "CreateGeofence start"
        )
        // reset removes any existing geofence and cancels the pending alarm before the new one is
        // built. The status becomes "removed" unless it holds the reboot marker.
        reset()
        //ensure redraw receiver is registered
        registerRedrawReceiver()
        //if the given locationEx is less than 10 seconds old & accuracy is within limits proceed with geofence creation
        //else register for location updates
        val locationAge = locationEx?.let {
            (System.currentTimeMillis() -
                    it.timeReceived!!) / 1000
        } ?: 0L
        // The sample is used directly only if it is non-null, its accuracy is below the configured
        // centre accuracy and it was received under 10 s ago. For example, with a limit of 50,
        // accuracy 20 received 4 s ago goes straight to addGeofence, while the same sample
        // received 12 s ago goes to fused updates.
        val geofenceEventConfig = GeofenceStatusUtils.getGeofenceEventConfig()
        if (locationEx == null ||
            locationEx.accuracy!! >= geofenceEventConfig.primaryGeofence.centerLocationAccuracy ||
            locationAge >= 10
        ) {
            //if locationEx is not relevant or not available, register for further fused location updates
            val msg =
                locationEx?.let {
                    // The user-friendly log omits the accuracy, while the message returned for the
                    // file log includes it.
                    DebugLog.handleUserFriendlyLog(
                        "registering for location updates as location " +
                                "age = $locationAge seconds old",
                        context
                    )
                    "registering for location updates as location " +
                            "age = $locationAge seconds old and accuracy = ${it.accuracy}"
                } ?: "registering for location updates, as locationEx is null"
            DiagnosticLogger.logDebugToFile(
                true,
                TAG,
                "start",
                msg
            )
            // From here the geofence is added later by locationListener, and started stays true
            // until then.
            registerForFusedLocationUpdates()
        } else {
            DiagnosticLogger.logDebugToFile(
                true, TAG, "start",
                "Creating geofence on locationEx $locationEx"
            )
            DebugLog.handleUserFriendlyLog(
                "Creating geofence on locationEx $locationEx \n ",
                context
            )
            addGeofence(locationEx)
        }
        // This is logged on both paths, even when the geofence is still waiting for a location or
        // for the asynchronous add.
        DiagnosticLogger.logDebugToFile(
            true,
            TAG,
            "start",
            "Geofence helper started"
        )
    }

    /**
     * Reports whether start() has run and its add attempt has not yet resolved or been stopped.
     */
    fun hasStarted(): Boolean {
        DiagnosticLogger.logDebugToFile(
            true,
            TAG,
            "hasStarted",
            "hasStarted= $started"
        )
        return started
    }

    /**
     * The failure handler for addGeofences. It clears started so callers can see that no add is
     * still pending.
     */
    private fun onAddGeofenceFailure(e: Exception) {
        clearStarted()
        DiagnosticLogger.logWithLevel(
            true, TAG, "addGeofence:addOnFailureListener",
            "Could not add geofence ${e.message}"
        )
        DebugLog.handleUserFriendlyLog(
            "Could not add geofence ${e.message} \n ",
            context
        )
    }

    private fun onRemoveGeofenceFailure(e: Exception) {
        DiagnosticLogger.logDebugToFile(
            true, TAG, "removeGeofence:addOnSuccessListener",
            "Failed to remove geofence ${e.message}"
        )
        DebugLog.handleUserFriendlyLog(
            "Failed to remove geofence ${e.message} \n ",
            context
        )
    }

    /**
     * Removal is asynchronous, but the finally block sets status "removed" immediately, whatever
     * the outcome. Both this assignment and the success listener leave an "addGeofenceOnReboot"
     * status untouched, which keeps the location listener's relaxed selection.
     */
    private fun removeGeofences() {
        try {
            val task = geofencingClient.removeGeofences(geofencePendingIntent)
            task.addOnSuccessListener {
                if (GeofenceStatusUtils.getGeofenceStatus(context) != "addGeofenceOnReboot") {
                    GeofenceStatusUtils.setGeofenceStatus("removed", context)
                    DiagnosticLogger.logDebugToFile(
                        true,
                        TAG,
                        "removeGeofence:addOnSuccessListener",
                        "Geofence removed"
                    )
                    DebugLog.handleUserFriendlyLog(
                        "Geofence removed \n ",
                        context
                    )
                }
            }
            task.addOnFailureListener(::onRemoveGeofenceFailure)
        } catch (e: Exception) {
            DiagnosticLogger.logDebugToFile(
                true, TAG, "removeGeofence",
                "Exception: ${e.localizedMessage}"
            )
        } finally {
            if (GeofenceStatusUtils.getGeofenceStatus(context) != "addGeofenceOnReboot") {
                GeofenceStatusUtils.setGeofenceStatus("removed", context)
            }
        }
    }

    /**
     * This clears the geofence and the alarm but leaves the location listener and the redraw
     * receiver registered.
     */
    private fun reset() {
        DebugLog.handleUserFriendlyLog(
            "Resetting geofence helper \n ",
            context
        )
        DiagnosticLogger.logDebugTagged(
            TAG, "reset",
            "Resetting geofence helper"
        )
        removeGeofences()
        stopTimer()
        geofences.clear()
    }

    private fun clearStarted() {
        started = false
    }

    /**
     * The alarm delay is enterTimeoutSeconds times 1000; for example, 600 s gives 600,000 ms. Its
     * id 1010 and action must match those in stopTimer so the alarm can be cancelled.
     */
    private fun startTimer() {
        val geofenceEventConfig = GeofenceStatusUtils.getGeofenceEventConfig()
        val duration: Long = geofenceEventConfig.primaryGeofence.enterTimeoutSeconds * 1000L
        UserStateHandler.scheduleAlarm(
            context,
            1010,
            duration,
            Intent("ACTION_GEOFENCE_REDRAW_TIMER")
        )
        DiagnosticLogger.logDebugToFile(
            true,
            TAG,
            "startTimer",
            "Geofence redraw timer for $duration millis, started"
        )
    }

    /**
     * This only unregisters the alarm receiver. The scheduled alarm itself is cancelled by
     * stopTimer.
     */
    private fun cancelTimer() {
        UserStateHandler.unregisterAlarmBroadcast(
            context,
            timerReceiver
        )
    }

    //unregister from fused location
    private fun unregisterFusedLocationUpdates() {
        fusedLocationTracker.removeActivityListenerBinding(locationListener)
        DiagnosticLogger.logDebugToFile(
            true,
            TAG,
            "unRegisterFusedLocationUpdates",
            "Unregister from fused location updates"
        )
    }

    /**
     * This is the full teardown: geofence, alarm, alarm receiver and location listener. It is also
     * the only place where an "addGeofenceOnReboot" status is turned into "removed", because
     * removeGeofences deliberately keeps that status.
     */
    fun stop() {
        removeGeofences()
        stopTimer()
        cancelTimer()
        unregisterFusedLocationUpdates()
        geofences.clear()
        clearStarted()
        pending = false
        if (GeofenceStatusUtils.getGeofenceStatus(context) == "addGeofenceOnReboot") {
            GeofenceStatusUtils.setGeofenceStatus("removed", context)
        }
        DiagnosticLogger.logDebugToFile(
            true,
            TAG,
            "stop",
            "Geofence helper stopped"
        )
    }

    /**
     * Cancels the alarm by the same id and action that startTimer used. Exceptions are logged and
     * not rethrown.
     */
    fun stopTimer() {
        try {
            UserStateHandler.cancelAlarm(
                context,
                1010,
                Intent("ACTION_GEOFENCE_REDRAW_TIMER")
            )
            DiagnosticLogger.logDebugToFile(
                true,
                TAG,
                "stopTimer",
                "Geofence redraw timer stopped"
            )
        } catch (e: Exception) {
            DiagnosticLogger.logWithLevel(
                true,
                TAG,
                "stopTimer",
                "Exception ${e.localizedMessage}"
            )
        }
    }
}
