/*
 * Turns streams of motion and location samples into collision predictions. Each motion sample
 * extends a sliding window. Once the window spans its configured duration and there is room, the
 * detector checks that more than half its samples exceed the g threshold and that the peak speed
 * before the window start is in range, then queues a trigger. Each location sample tests waiting
 * triggers once location data reaches their look-forward time, comparing the steepest speed drop
 * with a logistic threshold. Confirmed triggers go to DataManager after the post-event window, and
 * their capture stops after the payload window.
 */
package app.detector

import com.selrator.collisionevent.beans.samples.EventTrigger
import com.selrator.collisionevent.beans.samples.LocationSample
import com.selrator.collisionevent.beans.samples.MotionSample
import com.selrator.collisionevent.configuration.CollisionConfiguration
import eventdata.DataManager
import eventdata.SensorConsumer
import eventdata.SensorDataProcessor
import app.collision.model.SampleWindowTrimmer
import logging.Logger
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue
import kotlin.math.ln

internal class CollisionEventDetector
constructor(
        private val sensorDataProcessor: SensorDataProcessor,
        private val dataManager: DataManager,
        private val config: CollisionConfiguration,
) {

    // Motion samples of the current sensor window, oldest first, moved forward by one stride once
    // the window spans its full duration.
    private val accelQueue = ConcurrentLinkedQueue<MotionSample>()
    private val locationQueue = ConcurrentLinkedQueue<LocationSample>()
    // Triggers waiting for enough later location data to test their speed drop.
    private val triggerQueue = ConcurrentLinkedQueue<EventTrigger>()
    // Corroborated triggers waiting out the post-event window; its size caps how many events can
    // be in flight at once.
    private val corroboratedQueue = ConcurrentLinkedQueue<EventTrigger>()
    // Kept in step with corroboratedQueue: each entry is the speed drop for the trigger at the
    // same position, and both are added and removed together.
    private val speedDropQueue = ConcurrentLinkedQueue<Float>()
    // Triggers whose prediction was written, waiting for the payload window to end before capture
    // stops.
    private val payloadQueue = ConcurrentLinkedQueue<EventTrigger>()

    //region Sensor Data Listeners
    private val accelListener =
            object : SensorConsumer<MotionSample> {
                override fun accept(t: MotionSample) {
                    Logger.instance.log(TAG, "addAccelData", t.toString())

                    // Motion timestamps act as the clock: expiry of corroborated and payload
                    // triggers is checked against the newest sample before trigger detection runs.
                    accelQueue.add(t)

                    // Time based handling of accel, location, trigger, payload
                    expireCorroboratedTriggers(t.timestamp)
                    expirePayloadTriggers(t.timestamp)
                    // checkForTriggerEvents reports whether the window was full, not whether a
                    // trigger fired, so a full window slides forward either way.
                    if (checkForTriggerEvents(accelQueue, locationQueue)) {
                        dispatchSensorWindow(accelQueue)
                    }
                }
            }

    private val locationListener =
            object : SensorConsumer<LocationSample> {
                override fun accept(t: LocationSample) {
                    Logger.instance.log(TAG, "addLocationData", t.toString())

                    locationQueue.add(t)

                    // Time based handling of trigger, location, corroboratedSnapshot
                    corroborateTriggers(triggerQueue, locationQueue)
                    dispatchLocationWindow(locationQueue)
                }
            }
    // endregion

    private fun isAtMaxSimultaneousEvents(): Boolean {
        return corroboratedQueue.size >= config.maximumSimultaneousEvents
    }

    // Speed drop at or below which an impact at the given speed is corroborated (logistic model).
    private fun decelerationThreshold(impactSpeed: Float): Float {
        val φo = config.decelerationParameters.gamma0
        val φv = config.decelerationParameters.gammaV
        val φa = config.decelerationParameters.gammaA
        val φp = config.decelerationParameters.gammaP
        // This solves gammaP = 1 / (1 + e^-(gamma0 + gammaV·v + gammaA·d)) for d; with gammaP 0.5
        // the log term is 0, so gamma0 1, gammaV 0.1, gammaA 2 and speed 30 give (0 - 1 - 3) / 2 =
        // -2. A gammaP outside (0, 1) gives NaN, and then no drop passes the <= test.
        return ((ln(φp / (1 - φp)) - φo - φv * impactSpeed) / φa)
    }

    private fun computeDeceleration(startSample: LocationSample, endSample: LocationSample): Float {
        // Timestamps are nanoseconds: speed 30 at 0 and 20 at 2_000_000_000 give -10 / 2 = -5 per
        // second, so drops come out negative.
        val elapsedTimeNs = endSample.timestamp - startSample.timestamp
        val elapsedTimeSec = elapsedTimeNs * 1e-9f
        val speedDiff = endSample.speed - startSample.speed

        return speedDiff / elapsedTimeSec
    }

    private fun minSpeedDrop(
            locationSamples: Queue<LocationSample>,
            beginTimestamp: Long,
            endTimestamp: Long
    ): Float {
        // Starting at 0 means only negative rates count as drops, and the result stays 0 when
        // speed never falls.
        var minDrop = 0f
        var startSample: LocationSample? = null
        var endSample: LocationSample? = null

        var count = 0

        for (sample in locationSamples) {
            if (beginTimestamp <= sample.timestamp && sample.timestamp <= endTimestamp) {
                ++count

                if (startSample == null) {
                    // Start adding
                    startSample = sample
                } else if (endSample == null) {
                    endSample = sample
                } else {
                    // Use sliding window looking for the greatest speed drop.
                    val decel = computeDeceleration(startSample, sample)

                    // Each rate spans two intervals, from the sample two places back to the
                    // current one: in-range samples s0..s3 give s0→s2, then s1→s3, so at least
                    // three samples are needed for any rate.
                    if (decel < minDrop) {
                        minDrop = decel
                    }

                    startSample = endSample
                    endSample = sample
                }
            }
        }

        // With too few in-range points the drop is reported as 0, which passes corroboration only
        // when the threshold is 0 or higher.
        if (count < config.minimumPointsInDecelerationWindow) {
            Logger.instance.logWarning(
                    TAG,
                    "calcMinSpeedDrop",
                    "Not enough data points available to satisfy deceleration check."
            )

            minDrop = 0f
        }

        return minDrop
    }

    private fun findPeakSpeedSample(
            locationSamples: Array<LocationSample>,
            eventTime: Long
    ): LocationSample {
        // Start of the look-back window; a 5 s look-back with eventTime 20_000_000_000 gives
        // 15_000_000_000.
        val eventTimeRange =
                (eventTime - config.locationWindowLookBackPeriodSeconds * 1_000_000_000L)

        // An empty array yields the default sample; otherwise the newest sample remains the result
        // when no sample lies at or before eventTime.
        var peakSpeedData: LocationSample =
                locationSamples.lastOrNull() ?: return LocationSample.defaultSample()

        var eventMatched = false

        // 2 requirements to pick a peak speed.
        // 1. timestamp >= speed corroboration range, start of look back window
        // 2. timestamp <= eventTime, end of look back window
        for (locationSample in locationSamples.reversed()) {
            // Scanning from newest to oldest, samples after eventTime are skipped and the first
            // one at or before it seeds the peak.
            if (!eventMatched) {
                if (locationSample.timestamp > eventTime) {
                    continue
                }

                eventMatched = true
                peakSpeedData = locationSample
            }

            // pick highest speed value
            if (locationSample.speed > peakSpeedData.speed) {
                peakSpeedData = locationSample
            }

            // if reached beyond the window range, break
            if (locationSample.timestamp <= eventTimeRange) {
                break
            }
        }

        Logger.instance.log(TAG, "speedThreshold", "Value: ${peakSpeedData}")

        return peakSpeedData
    }

    private fun clearQueues() {
        // payloadQueue is not cleared here, so queued payloads stay across a stop.
        corroboratedQueue.clear()
        speedDropQueue.clear()
        triggerQueue.clear()
        accelQueue.clear()
        locationQueue.clear()
    }

    private fun expireCorroboratedTriggers(time: Long) {
        // Only the head is checked, so at most one trigger leaves per motion sample; with a 10 s
        // window, a trigger at t leaves once a motion sample reaches t + 10_000_000_000.
        val isExpired =
                corroboratedQueue.peek()?.let {
                    val diffTime = time - it.eventTimestamp
                    diffTime >= (config.postEventSensorWindowDurationSeconds * 1_000_000_000L).toLong()
                }
                        ?: false

        if (!isExpired) {
            return
        }

        val snapshot = corroboratedQueue.remove()
        val speedDrop = speedDropQueue.remove()

        val didWriteSucceed = dataManager.predictEvent(snapshot, speedDrop)

        // Only triggers whose prediction was written are tracked for payload expiry.
        if (didWriteSucceed) {
            payloadQueue.add(snapshot)
        }
    }

    private fun dispatchSensorWindow(sensorQueue: Queue<MotionSample>) {
        // The cutoff is one stride after the oldest sample: a 0.5 s stride with the oldest at
        // 3_000_000_000 gives 3_500_000_000.
        val timestamp =
                sensorQueue.first().timestamp +
                        (config.sensorWindowStrideLengthSeconds * 1_000_000_000L).toLong()
        SampleWindowTrimmer.instance.removeOlderThan(timestamp, sensorQueue)
    }

    private fun corroborateTriggers(
            trigQueue: Queue<EventTrigger>,
            locQueue: Queue<LocationSample>
    ) {
        // A trigger is decided only once the newest location sample reaches its look-forward time;
        // earlier ones stay queued for later location samples.
        for (eventTrigger in trigQueue) {
            val lastLocationTime = locQueue.last().timestamp
            val lookForwardTime =
                    eventTrigger.eventTimestamp +
                            (config.locationWindowLookForwardPeriodSeconds * 1_000_000_000f)
                                    .toLong()
            val lookBackwardTime =
                    eventTrigger.eventTimestamp -
                            (config.locationWindowLookBackPeriodSeconds * 1_000_000_000f).toLong()

            if (lastLocationTime >= lookForwardTime) {
                var corroborated = false

                // At capacity the trigger is not tested and is treated as uncorroborated.
                if (!isAtMaxSimultaneousEvents()) {
                    val minSpeedDrop = minSpeedDrop(locQueue, lookBackwardTime, lookForwardTime)
                    val decelThreshold = decelerationThreshold(eventTrigger.eventSpeed)

                    if (minSpeedDrop <= decelThreshold) {
                        corroborated = true
                        corroboratedQueue.add(eventTrigger)
                        speedDropQueue.add(minSpeedDrop)
                    } else {
                        Logger.instance.log(
                                TAG,
                                "checkDecelCorroboration",
                                "Deceleration check failed for snapshot: $eventTrigger."
                        )
                    }
                }

                trigQueue.remove()

                // Each decided trigger that failed or was skipped has its post-event capture
                // discarded.
                if (!corroborated) {
                    dataManager.discardPostEventData()
                }
            }
        }
    }

    private fun isSpeedInRange(locationSample: LocationSample): Boolean {
        // Both bounds are inclusive, and the outcome is logged before returning.
        return (config.dataCollectionSpeedMPH <= locationSample.speed &&
                        locationSample.speed <= config.maximumSpeedThresholdMPH)
                .also {
                    Logger.instance.logCheck(
                            it,
                            TAG,
                            "speedThresholdSatisfied",
                            "Value: ${config.dataCollectionSpeedMPH} <= ${locationSample.speed} <= ${config.maximumSpeedThresholdMPH}"
                    )
                }
    }

    private fun triggerRequirementsMet(configuration: CollisionConfiguration): Boolean {
        // The window must hold at least minimumPointsInSensorWindow samples, and the corroborated
        // queue must have room; each failure is logged separately.
        var check1 = configuration.minimumPointsInSensorWindow <= accelQueue.size

        if (check1.not()) {
            Logger.instance.log(
                    TAG,
                    "triggerRequirementsMet",
                    "Suppressing trigger due to minimum sensor points requirement not met."
            )
        }

        var check3 = true

        if (isAtMaxSimultaneousEvents()) {
            Logger.instance.log(
                    TAG,
                    "triggerRequirementsMet",
                    "Suppressing Trigger Event due to maximum allowed in queue."
            )
            check3 = false
        }

        val triggerReqs = check1 && check3

        return triggerReqs
    }

    private fun hasEnoughHighAcceleration(sensorWindowCache: Array<MotionSample>): Boolean {
        val count =
                sensorWindowCache.fold(0) { acc, sensorData ->
                    acc +
                            (if (sensorData.magnitude >= config.accelerationMagnitudeThresholdGs) 1
                            else 0)
                }

        // Integer division makes this a strict majority: 10 samples need 6 above the threshold, 5
        // need 3, and an empty window never passes.
        val result: Boolean = count > sensorWindowCache.size / 2

        return result.also {
            Logger.instance.logCheck(it, TAG, "accelThresholdSatisfied", "Value: ${count} > ${sensorWindowCache.size / 2}")
        }
    }

    private fun isTriggerConditionMet(
            sensorWindowCache: Array<MotionSample>,
            locationData: LocationSample
    ): Boolean {
        // && short-circuits, so speed is checked and logged only when acceleration passes; a pass
        // also starts post-event capture as a side effect.
        val result = hasEnoughHighAcceleration(sensorWindowCache) && isSpeedInRange(locationData)

        if (result) {
            // Begin post event data capture
            dataManager.startPostEventCapture()
        }

        return result
    }

    private fun checkDataWindowAlignment(
            sensorWindowCache: Array<MotionSample>,
            locWindowCache: Array<LocationSample>
    ): Boolean {
        val sensorTimestamp = sensorWindowCache.last().timestamp
        // Without location samples the location time is 0, so the windows count as aligned.
        val locationTimestamp = (locWindowCache.lastOrNull())?.timestamp ?: 0

        val timesAreInvalid = sensorTimestamp < locationTimestamp

        if (timesAreInvalid) {
            Logger.instance.log(
                    TAG,
                    "checkSanityOnDataWindows",
                    "Timestamps between accel and location windows DO NOT ALIGN! ($sensorTimestamp < $locationTimestamp)"
            )
        }

        // Returns true when misaligned; checkForTriggerEvents ignores the result, so misalignment
        // only produces a log line.
        return timesAreInvalid
    }

    private fun expirePayloadTriggers(timestamp: Long) {
        val isExpired =
                payloadQueue.peek()?.let {
                    val timeDiff = timestamp - it.eventTimestamp
                    timeDiff >= (config.postEventPayloadWindowDurationSeconds * 1_000_000_000L).toLong()
                }
                        ?: false

        if (!isExpired) {
            return
        }

        val payload = payloadQueue.remove()

        dataManager.stopPostEventData(payload)
    }

    private fun dispatchLocationWindow(locationQueue: Queue<LocationSample>) {
        // Keeps samples within locationWindowDurationSeconds of the newest one; an empty queue is
        // left alone.
        val lastLocationSample = locationQueue.lastOrNull() ?: return

        val trimLength = (config.locationWindowDurationSeconds * 1_000_000_000L).toLong()
        val timestamp = lastLocationSample.timestamp - trimLength
        SampleWindowTrimmer.instance.removeOlderThan(timestamp, locationQueue)
    }

    private fun checkForTriggerEvents(
            accelCache: Queue<MotionSample>,
            locationCache: Queue<LocationSample>
    ): Boolean {
        // The window is ready once its first and last motion samples are at least
        // sensorWindowDurationSeconds apart; for example, 2 s needs a span of 2_000_000_000.
        val isDataWindowReady =
                (accelCache.last().timestamp - accelCache.first().timestamp >=
                        config.sensorWindowDurationSeconds * 1_000_000_000L)

        if (isDataWindowReady && triggerRequirementsMet(config)) {
            // toTypedArray copies the current elements, so the trigger keeps its windows after the
            // queues are trimmed.
            val eventSensorWindowCache = accelCache.toTypedArray()
            val eventLocWindowCache = locationCache.toTypedArray()

            checkDataWindowAlignment(eventSensorWindowCache, eventLocWindowCache)

            // The event time is the oldest motion sample in the window, and the peak speed is
            // sought in the look-back range ending there.
            val timestamp = eventSensorWindowCache.first().timestamp
            val locationData = findPeakSpeedSample(eventLocWindowCache, timestamp)

            if (isTriggerConditionMet(eventSensorWindowCache, locationData)) {
                val snapshot =
                        EventTrigger(
                                config.accelerationMagnitudeThresholdGs,
                                config.minimumSpeedThresholdMPH,
                                timestamp,
                                locationData.speed,
                                locationData.latitude,
                                locationData.longitude,
                                eventSensorWindowCache,
                                eventLocWindowCache
                        )

                triggerQueue.add(snapshot)

                Logger.instance.log(TAG, "checkForTriggerEvents", "Event Timestamp: $timestamp.")
                Logger.instance.log(
                        TAG,
                        "checkForTriggerEvents",
                        "Speed Corrboration Timestamp: ${locationData.timestamp}"
                )
            }
        }

        return isDataWindowReady
    }

    fun startDetection() {
        sensorDataProcessor.registerAccelConsumer(accelListener)
        sensorDataProcessor.registerLocationConsumer(locationListener)
    }

    fun stopDetection() {
        // Corroborated triggers still waiting are cleared below without reaching predictEvent; the
        // warning records that.
        if (hasCorroboratedTriggers()) {
            Logger.instance.logWarning(
                    TAG,
                    "stopEventDetector",
                    "Collision evaluation is interrupted due to trip termination"
            )
        }

        sensorDataProcessor.unregisterAccelConsumer(accelListener)
        sensorDataProcessor.unregisterLocationConsumer(locationListener)
        clearQueues()
    }

    fun hasCorroboratedTriggers(): Boolean {
        return corroboratedQueue.isNotEmpty()
    }

    companion object {
        private const val TAG = "ML_EVNT_DTCTR"
    }
}
