/*
 * Turns stop and departure events into backend requests and into the stored current visit.
 * handleStop classifies the new location and sends a stop request, then buildVisit turns the reply
 * into a Visit while acting on server directives (shutdown, sleep, notification config, engine
 * config, user state); if a DetectorException is thrown, a local Visit is built instead.
 * handleDeparture either settles the departure locally or sends a departure request through
 * processVisitResponse. Both request paths then either send trail data or reset the stop counters
 * and the visit session table, and the handlers save or clear the current Visit and the next ping
 * in preferences.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.extensions.getResponseOrThrow
import com.ixtaren.api.types.FoursquareType
import com.ixtaren.internal.api.types.StopDetectionAlgorithm
import com.ixtaren.internal.data.db.tables.VisitsTable
import com.ixtaren.internal.network.response.BasePilgrimResponse
import com.ixtaren.internal.network.response.PilgrimVisitResponse
import com.ixtaren.movement.Confidence
import com.ixtaren.movement.LocationType
import com.ixtaren.movement.LogLevel
import com.ixtaren.movement.MovementSdk
import com.ixtaren.movement.Visit
import com.ixtaren.pilgrim.PilgrimErrorReporter
import com.ixtaren.pilgrim.PilgrimLogEntry
import com.ixtaren.internal.pilgrim.PilgrimEngine.EngineRestartCallback
import database.TableCleaner
import database.TableProvider
import app.error.DetectorException
import geo.region.home.lookup.RegionUtils
import pilgrim.log.LogSink
import notifications.VisitsNotifier
import app.ping.PingSender
import app.ping.Result2
import utils.NextPingFactory
import utils.TrailBuilder
import java.util.concurrent.TimeUnit

/**
 * Handles all complex transitions between user visits.
 *
 * This contains all the complex logic around user movement, including sending visit requests to
 * the backend, determining whether put the engine to sleep, etc.
 *
 */
internal class VisitTransitionHandler(
    context: Context,
    private val services: Services,
    private val visitsNotificationService: VisitsNotifier
) : VisitTransitionListener {

    /**
     * Collaborators are taken from services once at construction, though some methods below still
     * fetch them again from services on each call.
     */
    private val appContext: Context = context
    private val requestFactory: PingSender = services.requestFactory()
    private val preferences: PilgrimPreferences = services.preferences()
    private val storage: PilgrimConfig2 = services.storage()
    private val logger: LogSink = services.logger()
    private val errorReporter: PilgrimErrorReporter = services.errorReporter()
    private val sessionStore: TableProvider = services.sessionStore()


    /**
     * When a visit is requested, this method is called to convert a Visit response
     * into a Visit model object.
     *
     */
    private fun buildVisit(
        context: Context,
        response: Result2,
        newLoc: FoursquareLocation,
        log: PilgrimLogEntry,
        detectionAlgorithm: StopDetectionAlgorithm,
        needEngineRestart: EngineRestartCallback
    ): Visit {
        // Any failed response or a reply of another type throws here; in handleStop that makes the
        // result null unless the exception is a DetectorException.
        val stop = getResponseOrThrow(response, preferences, log) as PilgrimSearch

        if (stop.needsShutdown()) {
            MovementSdk.stop(context)
        }

        // Sleep is given in seconds: a value of 30 stores now + 30000 ms as the sleep-until time,
        // and 0 or less leaves it untouched.
        if (stop.sleep > 0) {
            preferences.setSleepUntil(System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(stop.sleep))
        }

        if (stop.notificationConfig != null) {
            // The checksum is written before the notification is shown, so it is stored even if
            // showing fails.
            storage.sharedPreferences().edit()
                .putString("notif_cfg_checksum", stop.notificationConfigChecksum)
                .apply()
            services.notificationsManager().show(context, stop.notificationConfig)
        }

        stop.pilgrimConfig?.let {
            // The restart flag passed to the callback is whatever updateConfig returns for the new
            // config.
            needEngineRestart.setRequested(
                preferences.updateConfig(context, it, true)
            )
        }

        val topVenue = stop.topVenue
        val locationType = stop.locationType()
        val confidence = stop.confidence()
        val segments = stop.segments

        stop.userState?.let {
            // With no engine instance this throws IllegalStateException, which the calling
            // handler's catch block receives.
            val engine = PilgrimEngine.instanceOrNull()
                ?: throw IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim")
            engine.getFeature(UserStateUpdater::class.java)
                ?.saveUserState(context, it, newLoc)
        }

        // The arrival time is the new location's time; the departure is set later, in
        // handleDeparture.
        val visit = Visit(
            stop.pilgrimVisitId,
            topVenue,
            locationType,
            newLoc.time,
            confidence,
            newLoc,
            services.pilgrimState().stateProvider(),
            stop.otherPossibleVenues,
            detectionAlgorithm,
            segments,
            null
        )

        // With trail mode on, the stop counters are reset only if the trail upload succeeds;
        // otherwise they are reset at once.
        if (services.preferences().getBoolean("useTrailEndpoint")) {
            sendTrailData(visit.visitId)
        } else {
            resetVisitState()
        }
        return visit
    }

    /**
     * Zeroes the last stop time and stop count and clears the visit session table, and the next
     * stop starts from scratch.
     */
    private fun resetVisitState() {
        storage.setLastStopTime(0)
        storage.setStopCount(0)
        TableCleaner.clearVisitState(sessionStore)
    }

    private fun sendTrailData(stoppedAtVisitId: String?) {
        try {
            // A null or empty trail returns early without a reset, so the stop counters and
            // session rows are kept.
            val trail = TrailBuilder.buildTrail(services, 1440)
            if (trail == null || trail.isEmpty()) return

            services.logger().record(LogLevel.DEBUG, "Sending trail data to server.")
            val carrierId = services.preferences().getBoolean("collectCarrierId")

            val response = services.requestFactory().sendTrail(
                trail, stoppedAtVisitId, carrierId
            )
            // A failed response, like an exception below, leaves visit state in place instead of
            // resetting it.
            if (response.isSuccess()) {
                resetVisitState()
            }
        } catch (e: Exception) {
            // Errors are reported and logged but not rethrown, so trail failures never reach the
            // visit handlers.
            services.errorReporter().reportException(e)
            services.logger().record(LogLevel.DEBUG, "Trail endpoint request FAILED.")
        }
    }

    /**
     * Processes the visit response from the Pilgrim server.
     */
    private fun processVisitResponse(
        context: Context,
        visit: Visit,
        result: Result2,
        log: PilgrimLogEntry,
        newLoc: FoursquareLocation
    ): Boolean {
        val visitResponse = getResponseOrThrow(result, preferences, log) as PilgrimVisitResponse

        // The return value is this still-at-venue flag, read before the visit is updated from the
        // response.
        val stillThere = visitResponse.isStillAtVenue
        visit.updateVisitWithResponse(visitResponse)

        if (visitResponse.needsShutdown()) {
            MovementSdk.stop(context)
        }

        visitResponse.userState?.let {
            val engine = PilgrimEngine.instanceOrNull()
                ?: throw IllegalStateException("Pilgrim SDK was not initialized properly! Please specify your client id and secret in PilgrimSdk.Builder to initialize Pilgrim")
            engine.getFeature(UserStateUpdater::class.java)
                ?.saveUserState(context, it, newLoc)
        }

        // Same trail-or-reset rule as buildVisit, applied after a departure response.
        if (services.preferences().getBoolean("useTrailEndpoint")) {
            sendTrailData(visit.visitId)
        } else {
            resetVisitState()
        }

        return stillThere
    }

    /**
     * Handles the departure from the given visit. If the user is still at the visit, a new next
     * ping is created and stored in [PilgrimPreferences]; otherwise the stored visit is removed.
     */
    override fun handleDeparture(
        departingVisit: Visit,
        newLocation: FoursquareLocation,
        providerName: String,
        logItem: PilgrimLogEntry
    ): Boolean {
        // Stays null unless the departure request succeeds, so the notifier may receive a null
        // response.
        var response: FoursquareType? = null
        // Only an IllegalAccessException clears this, which suppresses the departure notification.
        var sendDepartureNotification = true

        // A lookup failure gives a null region; since the visit type is never null, the check
        // below is then false and a request is sent.
        val region = try {
            RegionUtils.findRegion(appContext, newLocation)
        } catch (e: Exception) {
            null
        }

        logger.log(LogLevel.DEBUG, "The user has departed their current visit.")
        departingVisit.departure = newLocation.time
        if (departingVisit.stateProvider == null) {
            departingVisit.stateProvider = providerName
        }
        var committedDeparture = false
        val isHomeOrWorkStop = departingVisit.type.isHomeOrWork()

        // Example: leaving a HOME visit while the region also reports HOME sends no request and
        // treats the user as still there.
        if (isHomeOrWorkStop && (region?.locationType()) == departingVisit.type) {
            committedDeparture = true
        } else {
            try {

                val result = requestFactory.departureRequest(
                    newLocation,
                    departingVisit,
                    latestTransitionResponse = null,
                    clearSession = true,
                    collectCarrierData = preferences.getBoolean("collectCarrierId"),
                    stateProvider = providerName
                )

                // Set only when the request and its processing both succeed; any exception leaves
                // it false, so the visit is cleared.
                committedDeparture = processVisitResponse(
                    appContext, departingVisit, result, logItem, newLocation
                )
                response = result.result as BasePilgrimResponse?
            } catch (e: Exception) {
                logger.log(LogLevel.ERROR, "Something went wrong during visit departure.")
                // Handled as an unauthorized consumer: no notification and an immediate reset of
                // visit state.
                if (e is IllegalAccessException) {
                    sendDepartureNotification = false
                    logger.log(LogLevel.DEBUG, "Your consumer is not authorized to use the Pilgrim SDK")
                    resetVisitState()
                }
                errorReporter.reportException(e)
                // On any failure the departure is still recorded in the visits table.
                services.sessionStore().table(VisitsTable::class.java).markDeparture(departingVisit, newLocation)
            }
        }

        // The notifier runs only when the departure stands and was not suppressed.
        if (sendDepartureNotification && !committedDeparture) {
            visitsNotificationService.notifyVisit(
                appContext,
                departingVisit,
                newLocation,
                logItem,
                response as BasePilgrimResponse?
            )
        }

        // Returns false and keeps the visit saved with a fresh next ping; the other branch clears
        // the visit and the last ping id and returns true.
        if (committedDeparture) {
            logger.log(LogLevel.DEBUG, "Still at the previous location")
            // -1 is written as the current visit start in this branch.
            storage.currentVisitStart = -1L
            val nextPing = NextPingFactory.create(preferences, newLocation)
            preferences.setNextPing(nextPing)
            preferences.setLastPingId(nextPing.id())

            Visit.saveCurrentVisit(appContext, departingVisit)
            return false
        } else {
            Visit.clearVisit(appContext)
            preferences.setLastPingId(null)
            return true
        }
    }

    /**
     * Extracts the stop information and creates a comprehensive Visit object.
     */
    override fun handleStop(
        newLocation: FoursquareLocation,
        logItem: PilgrimLogEntry,
        needEngineRestart: EngineRestartCallback,
        stopDetectionAlgorithm: StopDetectionAlgorithm
    ): Visit? {
        var visit: Visit? = null
        var response: FoursquareType? = null

        // The classifier supplies both the location type and the segments sent with the stop
        // request.
        val locationClassifier =
            LocationClassifier(appContext, preferences, newLocation)
        val classification = locationClassifier.classify()

        logger.log(LogLevel.DEBUG, "User stopped. Getting the visit.")

        // Stored before the request, so it persists even when the request fails.
        preferences.setStopDetectionAlgorithm(stopDetectionAlgorithm)
        try {

            val visitRequest = requestFactory.stopRequest(
                newLocation,
                locationClassifier.getSegments(),
                logItem,
                classification,
                useAuthToken = false,
                detectionAlgorithm = stopDetectionAlgorithm
            )
            // Captured before buildVisit runs, so a DetectorException thrown inside buildVisit
            // still passes this response to the notifier.
            response = visitRequest.result

            visit = buildVisit(
                appContext,
                visitRequest,
                newLocation,
                logItem,
                stopDetectionAlgorithm,
                needEngineRestart
            )
        } catch (e: Exception) {

            if (e is DetectorException) {
                errorReporter.reportException(e)
                // Fallback visit with no id or venue: a home or work classification keeps its type
                // with HIGH confidence, and any other becomes NONE with NONE confidence.
                visit = Visit(
                    null,
                    null,
                    if (classification.isHomeOrWork()) classification else LocationType.NONE,
                    newLocation.time,
                    if (classification.isHomeOrWork()) Confidence.HIGH else Confidence.NONE,
                    newLocation,
                    services.pilgrimState().stateProvider(),
                    emptyList(),
                    stopDetectionAlgorithm,
                    emptyList(),
                    null
                )

                // A next ping is stored only on this fallback path; a successful stop does not set
                // one here.
                val nextPing = NextPingFactory.create(preferences, newLocation)
                preferences.setNextPing(nextPing)
                preferences.setLastPingId(nextPing.id())
            } else {
                // Any other failure, including the IllegalStateException from an uninitialized
                // engine, yields no visit, no notification and nothing saved.
                visit = null
            }
        }


        if (visit != null) {
            // Send arrival trigger and present notification (if necessary)
            val arrivalTrigger = visitsNotificationService.notifyVisit(
                appContext,
                visit,
                newLocation,
                logItem,
                response as BasePilgrimResponse?
            )
            // Whatever the notifier returns is kept on the visit, and the visit is saved with it.
            visit.sentArrivalTrigger = arrivalTrigger

            Visit.saveCurrentVisit(appContext, visit)
        }

        // Null only when the stop failed with an exception other than DetectorException.
        return visit
    }

}
