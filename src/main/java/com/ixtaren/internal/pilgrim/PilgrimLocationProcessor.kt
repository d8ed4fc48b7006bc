/*
 * Turns each incoming location and activity-transition event into stored data and visit decisions.
 * onLocationUpdate runs processLocation under a lock. processLocation tunes the sample rate from a
 * hot/cold classification and feeds the point to a motion strategy. It then decides whether the
 * point marks a "stop", an "exit" or nothing, saves it, and triggers departure, stop handling or a
 * backfill ping for a visit that has no id. Apart from the low-accuracy early return, processing
 * ends by persisting settings and pruning tables. setup must run before any location arrives,
 * because it initialises the context, engine and visit change handler that processing relies on.
 */
package com.ixtaren.internal.pilgrim

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.LocationAuthorization
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.data.db.tables.ConfigTable
import com.ixtaren.internal.data.db.tables.MotionTable
import com.ixtaren.internal.data.db.tables.PlaceTable
import com.ixtaren.internal.data.db.tables.RegionsTable
import com.ixtaren.internal.data.db.tables.StaleDataTable
import com.ixtaren.internal.data.db.tables.VisitsTable2
import com.ixtaren.internal.receivers.ReceiverPilgrimBootFire
import com.ixtaren.internal.stopdetection.BaseSpeedStrategy
import com.ixtaren.internal.util.FsLog
import com.ixtaren.movement.BackfillNotification
import com.ixtaren.movement.LocationType
import com.ixtaren.movement.LogLevel
import com.ixtaren.movement.Visit
import com.ixtaren.pilgrim.PilgrimErrorReporter
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.google.android.gms.location.ActivityRecognitionResult
import com.google.android.gms.location.ActivityTransition
import com.google.android.gms.location.ActivityTransitionResult
import common.PendingIntentFlags
import common.TableProvider
import app.error.DetectorException
import helpers.AuthorizationUtils
import helpers.NextPingFactory
import helpers.TrailBuilder
import pilgrim.log.LogSink
import app.ping.PingSender
import pilgrim.sdk.LocationTrailPoint
import pilgrim.sdk.SdkOptions
import pilgrim.sdk.TransitionActivityTrailPoint
import shared.location.regions.util.RegionUtils
import visits.VisitFactory
import java.util.concurrent.TimeUnit

/** Location processing for Pilgrim SDK  */
internal class PilgrimLocationProcessor constructor(private val services: PilgrimServices) : PilgrimEventListener, PilgrimLifecycle {

    /**
     * Source tag handed to handleDeparture when an exit is reported.
     */
    private val sourceTag = "placeDetection"

    private val visitFactory: VisitFactory = services.visitFactory()
    private val logger: LogSink = services.logger()
    private val settings: PilgrimPreferences = services.settings()
    private val preferences: LocalStorage = services.preferences()
    private val visitUploader: PingSender = services.visitUploader()
    private val tableProvider: TableProvider = services.tableProvider()
    private val notificationHub: SdkOptions = services.notificationHub()
    private val exceptionReporter: PilgrimErrorReporter = services.exceptionReporter()

    /**
     * Serialises processLocation, so the in-memory mall trail and the stored stop and retry values
     * are changed by one location at a time.
     */
    private val lock = Any()

    override val isRunning: Boolean = true

    /**
     * The lateinit fields are assigned only in setup; processing a location before setup throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var visitChangeHandler: VisitChangeHandler

    private lateinit var engine: PilgrimEngine
    private lateinit var context: Context

    // Mall mode
    private val mallTrail = ArrayList<LocationTrailPoint>()
    /**
     * Id of the current visit, captured when the first mall trail point is buffered; it is sent
     * with the trail and reset afterwards.
     */
    private var mallVisitId: String? = null

    override fun onStart() {

    }

    override fun onAttach(context: Context) {
    }

    override fun setup(context: Context, engine: PilgrimEngine, services: PilgrimServices) {
        this.context = context
        this.engine = engine
        // The handler is built from the services passed to setup, not from the constructor's
        // services.
        visitChangeHandler = VisitChangeHandlerImpl(context, services, services.visitChangeHandlerFactory())
    }

    override fun onLocationUpdate(context: Context, newLocation: FoursquareLocation,
            wakeupSource: BackgroundWakeupSource,
            needsEngineRestart: PilgrimEngine.EngineRestartCallback) {
        val logEntry = logger.createEntry(context)

        // When the SDK is disabled, no location is processed; instead a broadcast carrying
        // EXTRA_REGISTER false goes to the boot receiver.
        if (preferences.isPilgrimEnabled) {
            try {
                synchronized(lock) {
                    processLocation(context, newLocation, logEntry, wakeupSource, needsEngineRestart)
                }
            } catch (e: Exception) {
                // Processing errors are reported, not rethrown, so the log entry below is still
                // flushed.
                exceptionReporter.reportException(e)
            }
        } else {
            val receiverIntent = Intent(context, ReceiverPilgrimBootFire::class.java)
            receiverIntent.putExtra("PilgrimBootService.EXTRA_REGISTER", false)

            try {
                PendingIntent.getBroadcast(
                    context,
                    0,
                    receiverIntent,
                    PendingIntentFlags.flags(PendingIntent.FLAG_UPDATE_CURRENT)
                ).send()
            } catch (e: PendingIntent.CanceledException) {
                FsLog.e("PilgrimEngine", "Error sending pilgrimbootservice broadcast " + e.message)
            }
        }

        // Flushed on both branches, after processing or after the disable broadcast.
        logger.flush(logEntry)
    }

    /** This should be handling when there is a new location from the fused api  */
    private fun processLocation(context: Context, location: FoursquareLocation,
            logEntry: PilgrimLogEntry,
            wakeupSource: BackgroundWakeupSource,
            needsEngineRestart: PilgrimEngine.EngineRestartCallback) {
        // Outcome of this point: "stop", "exit" or null; it selects which visit handler runs at
        // the end.
        var reportedStop: String? = null
        // True when the sample rate or fastest interval changed, so the engine is asked to restart
        // with the new timing.
        var hasNewStop = false
        val locationAuthorization = services.authorizationUtils().getAuthorization(context)

        // Points with accuracy 500 or worse are only saved through sendLocation. They skip
        // classification, the motion strategy, visit handling and the cleanup after the main
        // branch.
        if (location.accuracy >= 500.0f) {
            logger.log(LogLevel.DEBUG, "Processing location with very low accuracy, not very useful. " + location.accuracy)

            // We still collect it and use it but don't that that much into consideration
            this.sendLocation(location, null, wakeupSource, locationAuthorization)
            return
        } else {
            // Change the ping rate - slow it down with low battery, check if it's hot or not, and send that data
            val classifier = LocationClassifier(context, settings, location)
            // The classification decides the rate: hot points keep or restore the stop-detection
            // rate, and cold points drop to a 600 second rate.
            val isHot = classifier.classify()

            val currentSampleRate = settings.sampleRate()
            if (isHot) {
                val stopDetect = settings.stopDetect()
                if (stopDetect != null) {
                    // Already at the stop-detection rate: only the fastest interval is forced back
                    // to 60 seconds, and only if it had drifted.
                    if (currentSampleRate == stopDetect.sampleRateInSeconds) {
                        if (stopDetect.fastestIntervalInSeconds != 60L) {
                            stopDetect.fastestIntervalInSeconds = 60
                            hasNewStop = true
                        }
                    } else {
                        val powerState = settings.powerState()
                        // A hot point on another rate restores the stop-detection rate only in the
                        // "lowbattery" state; in "serversleeprequest" and any other state nothing
                        // changes.
                        if (powerState == "lowbattery") {
                            settings.setSampleRate(stopDetect.sampleRateInSeconds, "normal")
                            stopDetect.fastestIntervalInSeconds = 60
                            hasNewStop = true
                        } else if (powerState == "serversleeprequest") {
                            //action not required
                        }
                    }
                }
            } else {
                // Example: rate 30 and a cold point gives rate 600 with state "lowbattery",
                // fastest interval 600, and a restart request; the next cold point finds 600 and
                // changes nothing.
                if (currentSampleRate != 600L) {
                    settings.setSampleRate(600, "lowbattery")
                    settings.stopDetect()?.fastestIntervalInSeconds = 600
                    hasNewStop = true
                }
            }
            // Set on every point, so false means this point needs no restart.
            needsEngineRestart.setRequested(hasNewStop)

            // Here we determine the type of strategy
            val strategyFactory = services.strategyFactory()
            settings.stopDetectionAlgorithm()
            val movingAlgo = strategyFactory.createStrategy(context)

            // The motion state is read before update so it can be compared with the state after
            // this point.
            val validity = movingAlgo.validate(location, services)
            // Collect and save location
            val currentMotion = movingAlgo.motionState()
            // Invalid points, and all points when location access is not allowed, are saved
            // through sendLocation and reach no stop or exit decision.
            if (validity.isValid && AuthorizationUtils.isLocationAllowed(context)) {
                // Add the valid point to the algorithm
                movingAlgo.update(location, null, visitFactory.stopConfig(), services)

                // Record the points we have generated from the engine
                movingAlgo.record(context, logger)

                // The result of the engine
                val resultLocation = movingAlgo.resultLocation()!!

                // To test "exit from building state"
                val newMotion = movingAlgo.motionState()

                // In mall mode, a change from STOPPED to MOVING is an exit by itself; the ping-due
                // and stuck-in-stopped checks are skipped.
                if (settings.isMallMode && currentMotion == BaseSpeedStrategy.MotionState.STOPPED && newMotion == BaseSpeedStrategy.MotionState.MOVING) {
                    // Moved from STOPPED to MOVING
                    reportedStop = "exit"
                } else {
                    val currentStop = settings.currentStopRegion()
                    // Depending on the current stop, we need to send data or not
                    val canSendExitLocation = NextPingFactory.isPingDue(resultLocation, 1.0, currentStop, settings)
                    val reportingStop = (newMotion.isMoving || currentMotion.isMoving) && canSendExitLocation
                    val canSendDepartureByPing = NextPingFactory.isPingDue(resultLocation, 2.0, currentStop, settings)

                    val currentTime = resultLocation.time
                    var reportingStopDueToStuckInStopped = false

                    // Any moving point clears the stored stopped time, which restarts the 10
                    // minute wait.
                    if (newMotion.isMoving) {
                        preferences.setStoppedExitTime(-1)
                    } else {
                        // -1 means no stopped time has been recorded yet.
                        val stoppedExitTime = preferences.sharedPreferences().getLong("pilgrimsdk_stopped_exit_time", -1)
                        val stoppedExitTimeRecorded = stoppedExitTime != -1L

                        // The time is recorded once, on the first STOPPED point where an exit ping
                        // was due.
                        if (canSendExitLocation && newMotion === BaseSpeedStrategy.MotionState.STOPPED && !stoppedExitTimeRecorded) {
                            preferences.sharedPreferences().edit().putLong("pilgrimsdk_stopped_exit_time", currentTime).apply()
                        }
                        // Example: recorded at 1,000,000 ms, a STOPPED point at 1,600,000 ms or
                        // later reports a stop and clears the time, so the wait starts over.
                        if (stoppedExitTimeRecorded && currentTime >= stoppedExitTime + TimeUnit.MINUTES.toMillis(10)
                                && newMotion === BaseSpeedStrategy.MotionState.STOPPED) {
                            reportingStopDueToStuckInStopped = true
                            preferences.setStoppedExitTime(-1)
                        }
                    }

                    // Priority: stuck in stopped comes first, then an exit, then a fresh stop. A
                    // fresh stop needs no current stop region and a change into STOPPED on this
                    // point.
                    if (reportingStopDueToStuckInStopped) {
                        // We have been stuck in stopped for a while, so a stop is reported
                        reportedStop = "stop"
                    } else if (reportingStop || canSendDepartureByPing) {
                        // Instead of departure, we are sending a manual exit point
                        reportedStop = "exit"
                    } else if (settings.currentStopRegion() == null) {
                        // At this point, we are possible in a stop
                        if (newMotion == BaseSpeedStrategy.MotionState.MOVING) {
                            // We have started moving, so nothing to report
                            logEntry.addNote("We are moving, won't ping server until we stop moving.")
                        } else if (newMotion == BaseSpeedStrategy.MotionState.STOPPED) {
                            // We haven't started moving at all , but we are still in the stopped mode
                            if (newMotion != currentMotion) {
                                // In this case we just created a new stop site
                                reportedStop = "stop"
                            }
                        }
                    }

                }

                // Every valid point is stored. A trail is attached when a stop is reported or
                // trails are enabled, and this call passes true where sendLocation passes false.
                tableProvider.getTable(VisitsTable2::class.java).saveLocation(
                        location,
                        if ("stop" == reportedStop || settings.shouldSendTrail()) visitFactory.createTrail(location.time) else null,
                        reportedStop,
                        null,
                        true,
                        wakeupSource,
                        locationAuthorization)

                // Store a location for the regions at most every 15 minutes
                val regionsTable = tableProvider.getTable(RegionsTable::class.java)
                // Example: a region location stored 14 minutes ago is not refreshed; one stored 15
                // or more minutes ago is.
                val lastLocationTime = regionsTable.lastLocationTime()
                if (TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - lastLocationTime) >= 15) {
                    regionsTable.addLocation(location)
                }

                /*
                Mall Mode.
                When in Mall Mode we want to save every single location to send at the end as a full location trail.
                So we have to capture them here and save them in memory forever until mall mode exits or we reach
                max size. Then we collect all the points to make the trail.
                 */
                if (settings.isFeatureEnabled("collectMallModeTrails")) {

                    // If we are in mall mode and array isn't full yet.
                    if (settings.isMallMode && mallTrail.size < 360) {

                        // If first location point.
                        if (mallTrail.isEmpty()) {
                            // Note down which visit it belongs to.
                            val visit: Visit? = Visit.getCurrentVisit(context)
                            // If no current visit exists, points are still buffered and the trail
                            // is later sent with a null visit id.
                            if (visit != null) {
                                mallVisitId = visit.visitId
                            }
                        }

                        // Create trail point
                        val trail = visitFactory.createTrail(location.time)
                        // Create location point.
                        val locationTrailPoint = LocationTrailPoint(
                                location, reportedStop, trail, baseRegionId = null, hotTrail = true, wakeupSource = wakeupSource, locationAuthorization = locationAuthorization)
                        // The trail holds at most 360 points; later points in mall mode are left
                        // out of it but still saved to the visits table above.
                        mallTrail.add(locationTrailPoint)
                        logger.logEvent(LogLevel.DEBUG, "Adding point to mall location trail list: " + mallTrail.size + " points")
                    } else if (!settings.isMallMode && mallTrail.isNotEmpty()) {
                        // The trail is sent on the first valid point after mall mode ends, using
                        // the location of the first buffered point.
                        logger.logEvent(LogLevel.DEBUG, "Sending complete mall location trail to server.")
                        try {
                            val list = TrailBuilder.buildTrail(settings, mallTrail)
                            visitUploader.sendMallTrail(mallTrail[0].location, mallVisitId, list)
                        } catch (exception: Exception) {
                            exceptionReporter.reportException(exception)
                            logger.logEvent(LogLevel.DEBUG, "Multi-stop endpoint request FAILED.")
                        } finally {
                            // Cleared in finally, so a failed upload throws the trail away instead
                            // of keeping it for a retry.
                            mallTrail.clear()
                            mallVisitId = null
                        }
                    }
                }
            } else {
                // Invalid or disallowed points are saved without a stop, the same as low-accuracy
                // points.
                this.sendLocation(location, null, wakeupSource, locationAuthorization)
            }

            /* Make the calls that we should make depending on the conditions from above */
            if ("exit" == reportedStop) {
                // On exit, the stored current visit is departed; if none can be loaded, the stored
                // visit is cleared instead.
                val currentVisit = Visit.getCurrentVisit(context)
                if (currentVisit != null) {
                    visitChangeHandler.handleDeparture(currentVisit, location, sourceTag, logEntry)
                } else {
                    logger.log(LogLevel.DEBUG, "User exited but their current visit was corrupted.")
                    settings.clearVisit(null)
                }

            } else if ("stop" == reportedStop) {
                // A reported stop goes to the visit change handler together with the restart
                // callback and the log entry.
                visitChangeHandler.handleStop(location, logEntry, needsEngineRestart, StopDetectionAlgorithm.EMA)
            } else {
                // With no stop or exit and the strategy still STOPPED, a stored visit without an
                // id is backfilled by a server ping using that visit's location.
                if (movingAlgo.motionState() === BaseSpeedStrategy.MotionState.STOPPED) {
                    // Our phone thinks we are at stopped state.
                    // We check it against our (potentially) current visit and try to set a location.
                    // We can only do that if we have a visit without a visitID
                    val currentVisit = Visit.getCurrentVisit(context)
                    val currentVisitId = currentVisit?.visitId
                    if (currentVisit != null && (currentVisitId == null || currentVisitId.isEmpty())) {
                        val currentLocation = currentVisit.location
                        // These two values persist across points: the failure count, and the time
                        // of the first failure since the last success.
                        var requestFailures = preferences.sharedPreferences().getInt("pilgrimsdk_failed_request_retries", 0)
                        val lastSubmissionTime = preferences.sharedPreferences().getLong("pilgrimsdk_failed_request_submit_time", 0)
                        try {
                            // The first attempt always goes ahead; after failures, the config's
                            // exponential backoff check decides from the first-failure time and
                            // the count.
                            if (requestFailures <= 0 || services.config().hasNowPassedExponentialBackoff(
                                            System.currentTimeMillis(), lastSubmissionTime, requestFailures)) {

                                // A visit type of NONE is sent to the server as UNKNOWN.
                                val visitType = if (currentVisit.type === LocationType.NONE) {
                                    LocationType.UNKNOWN
                                } else {
                                    currentVisit.type
                                }

                                val stopDetectionAlgorithm = settings.stopDetectionAlgorithm()

                                val pingResult = visitUploader.sendPing(currentLocation, isHot, logEntry, visitType, false)

                                val result  = pingResult.result

                                val pfs = result as? PilgrimSearch
                                val pilgrimVisitId = pfs?.pilgrimVisitId
                                // A response without a visit id counts as a failure. The submit
                                // time is set only on the first failure, so the backoff is
                                // measured from there.
                                if (pilgrimVisitId == null || pilgrimVisitId.isEmpty()) {
                                    if (requestFailures == 0) {
                                        preferences.setFailedRequestSubmitTime(System.currentTimeMillis())
                                    }
                                    requestFailures++
                                    preferences.setFailedRequestRetries(requestFailures)
                                } else {
                                    logger.log(LogLevel.DEBUG, "Filled in info at your current stop")

                                    val pilgrimSearch = pingResult.result as PilgrimSearch?

                                    if (pilgrimSearch != null) {
                                        if (pilgrimSearch.userState != null) {
                                            // A missing engine throws here; the catch below counts
                                            // that as a failed request.
                                            val engine = PilgrimEngine.instance
                                                    ?: throw IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim")
                                            val userStateUpdater =
                                                    engine.getFeature(UserStateUpdater::class.java) as UserStateUpdater?
                                            userStateUpdater?.saveUserState(context,
                                                    pilgrimSearch.userState, currentLocation)
                                        }

                                        // The new visit keeps arrival, location, wifi and state
                                        // provider from the stored visit, and takes id, venue,
                                        // type, confidence, alternatives and segments from the
                                        // response.
                                        val currentVisitFromB = Visit(
                                                pilgrimSearch.pilgrimVisitId!!,
                                                pilgrimSearch.topVenue,
                                                pilgrimSearch.locationType(),
                                                currentVisit.arrival,
                                                pilgrimSearch.confidence(),
                                                currentVisit.location,
                                                currentVisit.wifi,
                                                pilgrimSearch.otherPossibleVenues,
                                                stopDetectionAlgorithm,
                                                pilgrimSearch.segments,
                                                currentVisit.stateProvider
                                        )
                                        // The filled-in visit replaces the stored one, the
                                        // backfill notification fires, and both retry values are
                                        // reset.
                                        Visit.saveCurrentVisit(context, currentVisitFromB)

                                        notificationHub.getNotificationHandler()
                                                .handleBackfillVisit(
                                                        context, BackfillNotification(currentVisitFromB))

                                        preferences.setFailedRequestRetries(0)
                                        preferences.setFailedRequestSubmitTime(0)
                                    }
                                }
                            }
                        } catch (exception: Exception) {
                            // A DetectorException advances neither the retry count nor the
                            // first-failure time.
                            if (exception !is DetectorException) {
                                if (requestFailures == 0) {
                                    preferences.setFailedRequestSubmitTime(System.currentTimeMillis())
                                }
                                requestFailures++
                                preferences.setFailedRequestRetries(requestFailures)
                            }
                        }
                    }
                }
            }
        }
        // Saves the settings changed above, such as the sample rate and fastest interval.
        settings.persist(context)

        /* When a location is received, try to clean up unneeded data from tables */
        val cutoffTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)
        // Visit, stale and place rows older than one day are deleted on every fully processed
        // point.
        tableProvider.getTable(VisitsTable2::class.java).deleteOlderThan(cutoffTime)
        tableProvider.getTable(StaleDataTable::class.java).deleteOlderThan(cutoffTime)
        tableProvider.getTable(PlaceTable::class.java).deleteOlderThan(cutoffTime)
        tableProvider.getTable(ConfigTable::class.java).cleanUp(this.context, preferences)

        val currentTime = System.currentTimeMillis()
        val lastUpdateTimeSinceEpochMillis =
                preferences.sharedPreferences().getLong("last_regions_update", 0)
        val timeSinceLastRefresh = currentTime - lastUpdateTimeSinceEpochMillis
        // toDays truncates, so a refresh needs at least two full days: 47 hours gives 1 and is
        // skipped, 48 hours gives 2 and refreshes. With no stored time, the default of 0 refreshes
        // at once.
        if (TimeUnit.MILLISECONDS.toDays(timeSinceLastRefresh) > 1) {
            val regions = tableProvider.getTable(RegionsTable::class.java)
            val regionsList = regions.allRegions()
            // Regions are regrouped and the returned list is saved before the table is trimmed and
            // the refresh time is stored.
            val deletedRegions = RegionUtils.groupRegions(regionsList, null, 2)
            RegionUtils.saveRegions(this.context, deletedRegions)
            val timeForNow = System.currentTimeMillis()
            preferences.sharedPreferences().edit().putLong("last_regions_update",
                    timeForNow).apply()
            regions.trimRegions()
        }
    }

    /**
     * Saves a point with no stop decision, attaching a trail only when trails are enabled, and
     * passes false where the main path passes true.
     */
    private fun sendLocation(location: FoursquareLocation,
            googleMotionReading: GoogleMotionReading?,
            wakeupSource: BackgroundWakeupSource,
            locationAuthorization: LocationAuthorization) {

        tableProvider.getTable(VisitsTable2::class.java).saveLocation(
                location,
                if (settings.shouldSendTrail()) visitFactory.createTrail(location.time) else null,
                null,
                null,
                false,
                wakeupSource,
                locationAuthorization)
    }

    override fun onActivityTransition(context: Context,
            activityRecognitionResult: ActivityRecognitionResult?,
            activityTransitionResult: ActivityTransitionResult,
            wakeupSource: BackgroundWakeupSource,
            needsEngineRestart: PilgrimEngine.EngineRestartCallback) {

        // Only ENTER transitions are kept; other events map to null and are dropped by mapNotNull.
        val events = activityTransitionResult.transitionEvents.mapNotNull { event ->
            if (event.transitionType == ActivityTransition.ACTIVITY_TRANSITION_ENTER) {
                // The activity type is matched against each motion type's detectedActivityType,
                // falling back to UNKNOWN with an error log.
                val dotType = GoogleMotionReading.MotionType.values()
                        .firstOrNull { it.detectedActivityType == event.activityType }
                        ?: GoogleMotionReading.MotionType.UNKNOWN

                if (dotType == GoogleMotionReading.MotionType.UNKNOWN) {
                    FsLog.e("GoogleMotionReading", "Encountered unknown motion type with int: " + event.activityType)
                }

                // Converts the event's elapsed-realtime nanoseconds to wall-clock milliseconds.
                // Example: now 1,000,000 ms, uptime 50,000 ms and event at 40,000 ms uptime gives
                // 990,000.
                TransitionActivityTrailPoint(
                        timestamp = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - TimeUnit.NANOSECONDS.toMillis(event.elapsedRealTimeNanos)),
                        transitionActivity = dotType.name)
            } else null
        }

        // All kept events from one result are saved in a single call, which may be an empty list.
        services.tableProvider().getTable(MotionTable::class.java).saveEvents(events)
    }

}
