/*
 * Turns each location update into geofence entrance, dwell and exit events, and refreshes the
 * stored geofence set from the network. For every stored geofence, buildGeofenceEvents compares
 * the location with the boundary and with the last stored event for that geofence.
 * recordGeofenceEvent then makes the new event that geofence's only stored event.
 * notifyGeofenceEvents passes the batch to the notifier with exits first, and queues a gzipped,
 * Base64 copy for a submission job. Afterwards fetchGeofences asks for new geofences only when a
 * stored area exists and the location lies at or beyond that area's threshold; start must run
 * first because it sets services.
 */
package com.ixtaren.internal.pilgrim

import android.content.Context
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.ixtaren.api.FoursquareLocation
import com.ixtaren.api.types.geofence.Geofence
import com.ixtaren.api.types.geofence.GeofenceEvent
import com.ixtaren.api.types.geofence.GeofenceEventType
import com.ixtaren.api.types.geofence.GeofenceRegion
import com.ixtaren.internal.api.Fson
import com.ixtaren.internal.api.types.BackgroundWakeupSource
import com.ixtaren.internal.data.db.tables.GeofenceEventTable
import com.ixtaren.internal.data.db.tables.GeofenceTable
import com.ixtaren.internal.jobs.GeofenceEventSubmissionJob
import com.ixtaren.internal.network.response.FetchGeofencesResponse
import com.ixtaren.movement.GeofenceEventNotification
import com.ixtaren.movement.LogLevel
import com.google.gson.reflect.TypeToken
import work.applyDefaults
import work.putTimestamp
import model.StoredGeofenceEvent
import api.Requests
import util.Base64Encoder
import util.GeoDistance
import util.GeofenceGeometry
import util.GzipUtils
import java.util.concurrent.TimeUnit

class GeofenceMonitor : PilgrimEventListener {

    /**
     * Set only in start, so any method that reaches services before start throws, because the
     * property is lateinit.
     */
    lateinit var services: Services

    /**
     * Used to parse the stored area JSON; GeofenceAreaToken is used when writing the fetched area
     * back, and both describe GeofenceRegion.
     */
    private class GeofenceRegionToken : TypeToken<GeofenceRegion>()
    private class GeofenceAreaToken : TypeToken<GeofenceRegion>()

    companion object {
        /**
         * Any pair with an EXIT on the left returns -1, so exits move ahead: comparing DWELL with
         * EXIT returns 1, which puts the EXIT first.
         */
        private fun compareEventTypes(event1: GeofenceEvent, event2: GeofenceEvent): Int = when {
            event1.geofenceEventType == GeofenceEventType.EXIT -> -1 // exits first.
            event2.geofenceEventType == GeofenceEventType.EXIT -> 1
            else -> 0
        }
    }

    /**
     * Wipes the stored area, the geofences and the event history, so the next update starts with
     * no earlier state.
     */
    override fun reset(context: Context) {
        clearGeofences()
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun onLocationUpdate(
        context: Context,
        newLocation: FoursquareLocation,
        wakeupSource: BackgroundWakeupSource,
        needsEngineRestart: PilgrimEngine.RestartRequest,
    ) {
        try {
            // Fixes with an accuracy value of 300 or more are dropped before any event work or
            // fetch.
            if (newLocation.accuracy >= 300) {
                return
            }

            // Events are built before the fetch, so transitions are judged against the geofences
            // stored before this update may replace them.
            val geofenceEvents = buildGeofenceEvents(context, newLocation)
            notifyGeofenceEvents(context, geofenceEvents)

            fetchGeofences(newLocation)
        } catch (e: Exception) {
            services.crashReporter.reportException(e)
        }
    }

    override fun onStop() {}

    override fun start(
        context: Context,
        engine: PilgrimEngine,
        services: Services
    ) {
        this.services = services
        services.responseBus.register(GeofenceChecksumHandler(context, this))
    }

    internal fun buildGeofenceEvents(context: Context, foursquareLocation: FoursquareLocation): List<GeofenceEvent> {
        val geofences = (services.database.getTable(GeofenceTable::class.java)).getAllGeofences()
        if (geofences.isEmpty()) return listOf()

        val geofenceTimestamp = foursquareLocation.time
        return geofences.map { geofence ->
            val venueId = geofence.venueId
            val geofenceId = geofence.id
            // recordGeofenceEvent deletes earlier rows before it inserts, so through this class
            // each geofence and venue pair holds at most one event, and the first row is the
            // latest.
            val mostRecentEvent =
                services.database.getTable(GeofenceEventTable::class.java)
                    .getEvents(geofenceId, venueId).firstOrNull()

            val events = mutableListOf<GeofenceEvent>()
            // A geofence with a null boundary throws here, and the whole update then ends in
            // onLocationUpdate's catch.
            val containsLocation = GeofenceGeometry.containsLocation(geofence.boundary!!, foursquareLocation)

            // Entrance
            if ((mostRecentEvent == null || mostRecentEvent.eventType == GeofenceEventType.EXIT) &&
                containsLocation) {
                // Entry is only possible with no history or after an EXIT, so a location inside
                // the boundary after an ENTRANCE never repeats the entrance.
                val type = GeofenceEventType.ENTRANCE
                recordGeofenceEvent(type, geofence, foursquareLocation)

                events.add(GeofenceEvent.fromGeofenceAndLocation(type, geofence, foursquareLocation))
                services.logger.log(
                    LogLevel.DEBUG,
                    "Geofence entrance event: ${geofence.type.name} - ${geofence.venue?.name}"
                )
            } else if (mostRecentEvent != null) {
                // Dwell
                if ((mostRecentEvent.eventType == GeofenceEventType.ENTRANCE) && containsLocation &&
                    (geofenceTimestamp - mostRecentEvent.timestamp) > TimeUnit.MINUTES.toMillis(geofence.dwellTime.toLong())
                ) {
                    // Dwell needs the latest event to be an ENTRANCE, so it fires at most once per
                    // visit. For example, with dwellTime 5 the limit is 300000 ms, so an entrance
                    // at 1000000 and a fix at 1300001 give a DWELL.
                    val type = GeofenceEventType.DWELL
                    recordGeofenceEvent(type, geofence, foursquareLocation)

                    events.add(GeofenceEvent.fromGeofenceAndLocation(type, geofence, foursquareLocation))
                    services.logger.log(
                        LogLevel.DEBUG,
                        "Geofence dwell event: ${geofence.type.name} - ${geofence.venue?.name}"
                    )
                } else {
                    // Exit
                    val nearBoundary = GeofenceGeometry.isNearBoundary(geofence.boundary!!, foursquareLocation)
                    // A null event type counts as inactive, so no exit follows it.
                    val prevActiveEvent = mostRecentEvent.eventType?.let { eventType ->
                        eventType == GeofenceEventType.DWELL ||
                            eventType == GeofenceEventType.ENTRANCE
                    } ?: false
                    // An exit needs a previous ENTRANCE or DWELL and isNearBoundary to be true;
                    // containsLocation is not checked in this branch.
                    if (prevActiveEvent && nearBoundary) {
                        // Cancel the pending venue confirmation job
                        WorkManager.getInstance(context).cancelUniqueWork("EvernoteVenueConfirmationJob")
                        val type = GeofenceEventType.EXIT
                        recordGeofenceEvent(type, geofence, foursquareLocation)

                        events.add(GeofenceEvent.fromGeofenceAndLocation(type, geofence, foursquareLocation))
                        services.logger.log(
                            LogLevel.DEBUG,
                            "Geofence exit event: ${geofence.type.name} - ${geofence.venue?.name}"
                        )
                    }
                }
            }
            // Each geofence gives zero or one event, and flatten merges them into one list.
            events
        }.flatten()
    }

    internal fun notifyGeofenceEvents(context: Context, geofenceEventsToBeNotified: List<GeofenceEvent>) {
        if (geofenceEventsToBeNotified.isEmpty()) {
            return
        }

        // Order events with EXIT events first.
        val orderedGeofenceEventsToBeNotified =
            geofenceEventsToBeNotified.sortedWith(Comparator(::compareEventTypes))

        // A notifier failure is reported, logged as a crash and logged as an error, but it does
        // not stop the submission job below.
        try {
            val geofenceEventNotification = GeofenceEventNotification(orderedGeofenceEventsToBeNotified)
            services.notifications.geofenceNotifier.handleGeofenceEventNotification(
                context,
                geofenceEventNotification
            )
        } catch (e: Exception) {
            services.crashReporter.reportException(e)
            services.notifications.crashLogger.logException(e)
            services.logger.log(
                level = LogLevel.ERROR,
                message = "There was an exception while handling a notification",
                throwable = e,
            )
        }

        // The sorted list is serialized, so the submitted payload keeps the exit-first order.
        val eventPayload = Fson.toJson(orderedGeofenceEventsToBeNotified, FingerprintManager2())
        val gzippedPayload = GzipUtils.compress(eventPayload)
        // When compress returns null there is no parameter, and no job is enqueued.
        val geofenceEventsJobParam = gzippedPayload?.let { String(Base64Encoder.encode(it)) }
        // run geofence event submission job if there are events to send.
        geofenceEventsJobParam?.let {
            // Each call enqueues a new one-time request, which is not unique work. The events go
            // under the key "geofence_events", and putTimestamp adds a timestamp to the same data.
            WorkManager.getInstance(context).enqueue(
                applyDefaults(
                    OneTimeWorkRequest.Builder(GeofenceEventSubmissionJob::class.java),
                ).setInputData(
                    putTimestamp(
                        Data.Builder()
                            .putString(
                                "geofence_events",
                                geofenceEventsJobParam
                            )
                    ).build()
                ).addTag("GeofenceEventSubmissionJob").build()
            )
        }
    }

    fun fetchGeofences(locToUse: FoursquareLocation) {
        // With no stored area, or an area that fails to parse, nothing is fetched.
        val geofenceAreaJson = services.config.preferences.getString("geofence_area", null)
            ?: return
        val geofenceRegion = Fson.fromJson<GeofenceRegion>(geofenceAreaJson, GeofenceRegionToken())
            ?: return
        // Fetching is skipped while the location is within threshold of the area centre; for
        // example, a distance of 400 against a threshold of 1000 returns here.
        if (GeoDistance.distanceBetween(
                geofenceRegion.lat,
                geofenceRegion.lng,
                locToUse.lat,
                locToUse.lng
            ) < geofenceRegion.threshold
        ) {
            return
        }
        try {
            val networkExecutor = services.networkExecutor
            if (Requests.getInstance() == null) {
                throw NullPointerException("Requests instance was not set via Requests.init before calling")
            }
            // The last stored checksum is sent, or null when none has been saved.
            val request = Requests.getInstance()!!.buildFetchRequest(
                locToUse,
                services.config.preferences.getString("geofence_checksum", null)
            )
            // A response of another non-null type throws ClassCastException here, which the empty
            // catch below absorbs.
            val response = networkExecutor.newCall(request).execute() as FetchGeofencesResponse?

            response?.let { fetchResponse ->
                services.config.setGeofenceArea(
                    Fson.toJson(
                        fetchResponse.getArea(),
                        GeofenceAreaToken()
                    )
                )
                // A null geofence list leaves the stored geofences unchanged.
                fetchResponse.getGeofences()?.let { replaceGeofences(it) }
            }
        } catch (e: Exception) {
        }
    }

    fun recordGeofenceEvent(
        geofenceEventType: GeofenceEventType,
        geofence: Geofence,
        foursquareLocation: FoursquareLocation
    ) {
        val geofenceEventTable = services.database.getTable(GeofenceEventTable::class.java)
        // The delete comes before the insert, which keeps one row per pair; the location's time
        // becomes the timestamp that the dwell check measures against.
        geofenceEventTable.deleteEvents(geofence.id, geofence.venueId)

        geofenceEventTable.insert(
            StoredGeofenceEvent(
                geofenceId = geofence.id,
                venueName = geofence.name,
                venueId = geofence.venueId,
                eventType = geofenceEventType,
                geofenceType = geofence.type,
                timestamp = foursquareLocation.time,
                location = foursquareLocation
            )
        )
    }

    fun replaceGeofences(geofenceList: List<Geofence>) {
        val geofenceEventsTable = services.database.getTable(GeofenceEventTable::class.java)
        val geofenceTable = services.database.getTable(GeofenceTable::class.java)

        // The table is cleared and then refilled, so geofences missing from the new list are
        // removed.
        geofenceTable.clear()
        geofenceTable.addGeofences(geofenceList)
        geofenceEventsTable.clearStaleEvents() // Clear old geofences events
    }

    internal fun clearGeofences() {
        // With the area cleared, fetchGeofences returns early until some other code stores an area
        // again.
        services.config.setGeofenceArea(geofenceAreaJson = null)

        val geofenceTable = services.database.getTable(GeofenceTable::class.java)
        geofenceTable.clear()

        services.database.getTable(GeofenceEventTable::class.java).clearEvents()
    }
}
