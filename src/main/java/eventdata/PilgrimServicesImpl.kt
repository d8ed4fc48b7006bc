/*
 * Buffers accelerometer, gyroscope, barometer and location samples, runs a prediction model over
 * the data captured around an event, and turns the kept result into a payload. Samples arrive
 * through four listeners that startListening registers with SensorDataProcessor. Each sample goes
 * into a rolling history queue and into every post-event window that is open.
 * startPostEventCapture opens a window from a copy of the history, predictEvent reads the oldest
 * window without removing it, and stopPostEventData or discardPostEventData removes it. Windows
 * and results are kept in first-in, first-out queues, so each capture must end with exactly one
 * stop or discard call.
 */
package eventdata

import android.location.Location

import com.selrator.collisionevent.beans.payload.EventPayload
import com.selrator.collisionevent.beans.payload.LocationData
import com.selrator.collisionevent.beans.payload.MotionData
import com.selrator.collisionevent.beans.payload.PressureData
import com.selrator.collisionevent.beans.payload.TriggerData
import com.selrator.collisionevent.beans.samples.EventTrigger
import com.selrator.collisionevent.beans.samples.LocationSample
import com.selrator.collisionevent.beans.samples.ModelOutputsHelper
import com.selrator.collisionevent.beans.samples.MotionSample
import com.selrator.collisionevent.beans.samples.PressureSample
import com.selrator.collisionevent.configuration.CollisionConfiguration
import com.selrator.commonevent.ICommonEventListener
import com.selrator.commonevent.beans.EventInfo

import app.detector.ModelRunner
import app.collision.model.CollisionPayloadBuilder
import app.collision.model.SampleWindowTrimmer

import logging.Logger

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Every queue is a ConcurrentLinkedQueue, so sensor callbacks can add samples while the event
 * methods read or remove windows on another thread.
 */
class DataManager(
    private val predictionManager: ModelRunner,
    private val sensorDataProcessor: SensorDataProcessor,
    private val payloadHelper: CollisionPayloadBuilder,
    private val listener: ICommonEventListener?,
    private val config: CollisionConfiguration
) {
    companion object {
        private const val TAG = "DATA_MGR"

    }

    /**
     * Rolling history per sensor, trimmed on each new sample to the configured history duration
     * measured back from that sample's timestamp.
     */
    private val accelQueue         = ConcurrentLinkedQueue<MotionSample>()
    private val gyroQueue          = ConcurrentLinkedQueue<MotionSample>()
    private val baroQueue          = ConcurrentLinkedQueue<PressureSample>()
    private val locationQueue      = ConcurrentLinkedQueue<LocationSample>()
    /**
     * One inner queue per open event window, oldest first; the head is the window that
     * predictEvent, stopPostEventData and discardPostEventData act on.
     */
    private val accelPostEventDataList = ConcurrentLinkedQueue<ConcurrentLinkedQueue<MotionSample>>()
    private val gyroPostEventDataList  = ConcurrentLinkedQueue<ConcurrentLinkedQueue<MotionSample>>()
    private val baroPostEventDataList  = ConcurrentLinkedQueue<ConcurrentLinkedQueue<PressureSample>>()
    private val locPostEventDataList   = ConcurrentLinkedQueue<ConcurrentLinkedQueue<LocationSample>>()
    /**
     * Results that predictEvent queues on success, consumed in the same order by
     * stopPostEventData.
     */
    private val eventInfoList      = ConcurrentLinkedQueue<EventInfo>()
    private val modelOutputsList   = ConcurrentLinkedQueue<ModelOutputsHelper>()

    /**
     * The listeners are stored as fields so that stopListening can pass the same instances to the
     * remove calls that startListening passed to the add calls.
     */
    private val accelListener = object : SensorConsumer<MotionSample> {
        override fun accept(data: MotionSample) {
            onAccelChange(data)
        }
    }
    private val gyroListener = object : SensorConsumer<MotionSample> {
        override fun accept(data: MotionSample) {
            onGyroChange(data)
        }
    }
    private val baroListener = object : SensorConsumer<PressureSample> {
        override fun accept(data: PressureSample) {
            onBaroChange(data)
        }
    }
    private val locationListener = object : SensorConsumer<LocationSample> {
        override fun accept(data: LocationSample) {
            onLocationChange(data)
        }
    }

    /**
     * Location.distanceBetween writes the distance in meters into the first slot of the array it
     * is given.
     */
    private fun distanceMeters(a: LocationSample, b: LocationSample): Float {
        val out = FloatArray(1)
        Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, out)
        return out[0]
    }

    private fun buildEvent(
        blackBoxStartTime: Long,
        blackBoxEndTime:   Long,
        eventSpeed:        Float,
        eventLatitude:     Double,
        eventLongitude:    Double,
        eventFlag:         Int,
        modelPredictions:  FloatArray,
        confidenceScore:   Float,
        accelData:         Array<MotionSample>,
        locData:           Array<LocationSample>
    ): EventInfo {
        // With no location samples only the start and end times are set, and the speeds,
        // coordinates, distance and duration are left to EventInfo's defaults.
        return if (locData.isEmpty()) {
            Logger.instance.log(TAG, "buildEvent", "Missing Location Data!")
            EventInfo(
                startTime         = blackBoxStartTime,
                endTime           = blackBoxEndTime
            )
        } else {
            val startSpeed        = locData.first().speed
            val endSpeed          = locData.last().speed
            val endLatitude       = locData.last().latitude
            val endLongitude      = locData.last().longitude
            // Timestamps are handled as nanoseconds, for example first 1_000_000_000 and last
            // 4_000_000_000 give 3_000_000_000 × 1e-9 = 3.0 seconds.
            val durationSec       = (accelData.last().timestamp - accelData.first().timestamp) * 1e-9f
            // Straight-line distance between the first and last location fix, not the length of
            // the route driven, converted from meters to miles, so 1609 m × 0.000621371 ≈ 1.0
            // mile.
            val distanceMiles = (distanceMeters(locData.first(), locData.last())
                    * 0.000621371f)
            EventInfo(
                outputArray       = modelPredictions,
                sampleSpeed       = eventSpeed,
                sensorStartReading = startSpeed,
                sensorEndReading  = endSpeed,
                confidence        = confidenceScore,
                milesDriven       = distanceMiles,
                startTime         = blackBoxStartTime,
                endTime           = blackBoxEndTime,
                startLatitude     = eventLatitude,
                startLongitude    = eventLongitude,
                endLatitude       = endLatitude,
                endLongitude      = endLongitude,
                duration          = durationSec
            )
        }
    }

    private fun onLocationChange(data: LocationSample) {
        locationQueue.add(data)
        Logger.instance.log(TAG, "onLocationChange", "adding location data: ${locationQueue.size}")
        // The cutoff is the new sample's timestamp minus the history duration in nanoseconds, so a
        // 10-second history and a sample at 25_000_000_000 give a cutoff of 15_000_000_000.
        SampleWindowTrimmer.instance.removeOlderThan(
            time  = data.timestamp - (config.sensorSampleHistoryDurationSeconds * 1_000_000_000L).toLong(),
            queue = locationQueue
        ).also {
            // The sample is appended to every open window after the history is trimmed, and
            // windows are never trimmed, so each one keeps growing until it is removed.
            for (list in locPostEventDataList) list.add(data)
        }
    }

    private fun onAccelChange(data: MotionSample) {
        accelQueue.add(data)
        Logger.instance.log(TAG, "onAccelChange", "adding accel data: ${accelQueue.size}")
        SampleWindowTrimmer.instance.removeOlderThan(
            time  = data.timestamp - (config.sensorSampleHistoryDurationSeconds * 1_000_000_000L).toLong(),
            queue = accelQueue
        ).also {

            // Same order as for location samples: the history is added to and trimmed first, then
            // every open window gets the sample.
            for (list in accelPostEventDataList) list.add(data)
        }
    }

    private fun onBaroChange(data: PressureSample) {
        baroQueue.add(data)
        Logger.instance.log(TAG, "onBaroChange", "adding baro data: ${baroQueue.size}")
        SampleWindowTrimmer.instance.removeOlderThan(
            time  = data.timestamp - (config.sensorSampleHistoryDurationSeconds * 1_000_000_000L).toLong(),
            queue = baroQueue
        ).also {
            // Barometer samples follow the same add, trim and append sequence as the other
            // sensors.
            for (list in baroPostEventDataList) list.add(data)
        }
    }

    private fun onGyroChange(data: MotionSample) {
        gyroQueue.add(data)
        Logger.instance.log(TAG, "onGyroChange", "adding gyro data: ${gyroQueue.size}")
        SampleWindowTrimmer.instance.removeOlderThan(
            time  = data.timestamp - (config.sensorSampleHistoryDurationSeconds * 1_000_000_000L).toLong(),
            queue = gyroQueue
        ).also {

            // Gyroscope samples follow the same add, trim and append sequence as the other
            // sensors.
            for (list in gyroPostEventDataList) list.add(data)
        }
    }

    private fun clearBuffers() {
        accelQueue.clear()
        gyroQueue.clear()
        baroQueue.clear()
        locationQueue.clear()
    }

    private fun clearPostEventLists() {
        accelPostEventDataList.clear()
        gyroPostEventDataList.clear()
        baroPostEventDataList.clear()
        locPostEventDataList.clear()
    }

    /**
     * Drops the oldest window of each sensor without touching eventInfoList or modelOutputsList;
     * it keeps the queues aligned after a capture for which predictEvent queued no result, and
     * remove() throws NoSuchElementException when no window is open.
     */
    fun discardPostEventData() {
        accelPostEventDataList.remove()
        gyroPostEventDataList.remove()
        baroPostEventDataList.remove()
        locPostEventDataList.remove()
    }

    fun stopPostEventData(eventTrigger: EventTrigger) {
        Logger.instance.log(TAG, "stopPostEventData", "Stopped collecting post-event data.")

        // remove() takes the oldest window of each sensor and throws NoSuchElementException if
        // none is open.
        val accelData = accelPostEventDataList.remove().toTypedArray()
        val gyroData  = gyroPostEventDataList.remove().toTypedArray()
        val baroData  = baroPostEventDataList.remove().toTypedArray()
        val locData   = locPostEventDataList.remove().toTypedArray()

        // The result queues are removed before the guard, so a result whose payload is skipped is
        // still consumed and the next stop call pairs the next window with the next result.
        val eventInfo       = eventInfoList.remove()
        val moresToAdd      = modelOutputsList.remove()

        // Guard: skip payload if false-positive confidence condition is not met
        if (moresToAdd.createPayload == 0) {
            Logger.instance.log(TAG, "stopPostEventData", "Payload not created due to False Positive Confidence condition unsatisfied.")
            return
        }

        val accelJson   = MotionData.create(accelData)
        val gyroJson    = MotionData.create(gyroData)
        val baroJson    = PressureData.create(baroData)
        val locJson     = LocationData.create(locData)
        val triggerJson = TriggerData.create(eventTrigger)

        val payload: EventPayload = payloadHelper.buildEventPayload(
            eventInfo, accelJson, gyroJson, baroJson, locJson, triggerJson, moresToAdd, config
        )
        listener?.onEventPayloadCreated(payload.toJsonElement())
    }

    /**
     * Returns true only when the model ran, produced a flag and a prediction array, and an
     * EventInfo was queued; on false nothing is queued for this window.
     */
    fun predictEvent(eventTrigger: EventTrigger, confidenceScore: Float): Boolean {
        Logger.instance.log(TAG, "stopPostEventData", "Stopped collecting post-event data.")

        // element() reads the oldest window without removing it, so the window stays open and
        // keeps collecting samples until stopPostEventData or discardPostEventData is called.
        val accelDataArray    = accelPostEventDataList.element().toTypedArray()
        val gyroDataArray = gyroPostEventDataList.element().toTypedArray()
        val baroDataArray = baroPostEventDataList.element().toTypedArray()
        val locDataArray  = locPostEventDataList.element().toTypedArray()

        val inputMap = predictionManager.buildInputs(
            accelDataArray, gyroDataArray, baroDataArray, locDataArray,
            eventTrigger.eventTimestamp,
            eventTrigger.eventSpeed, config
        )
            ?: return false

        // Either builder returning null ends the call with false before the model runs.
        val outputMap = predictionManager.buildOutputMaps()
            ?: return false

        val success = predictionManager.runSignature(inputMap, outputMap)
        val reason: String
        if (!success) {
            reason = "Failed to create the prediction outputs."
        } else {
            val modelsOutputObj = ModelOutputsHelper(outputMap)
            val eventFlag = modelsOutputObj.eventFlag
            // When the flag equals -4, the dataQuality values are reported in place of the model
            // predictions.
            val modelPredictions = if (modelsOutputObj.eventFlag == -4) modelsOutputObj.dataQuality
                else modelsOutputObj.modelPredictions

            if (eventFlag == null || modelPredictions == null) {
                reason = "Bad output. Flag: $eventFlag. OutputArray: ${modelPredictions.contentToString()}."
            } else {
                // The start time comes from the trigger's first acceleration sample and the end
                // time from the last sample in the window, both as system timestamps, while
                // buildEvent computes the duration from the sensor timestamps.
                val accelStartTime = eventTrigger.eventAccelData
                    .first().systemTimestamp
                val accelEndTime = accelDataArray.last().systemTimestamp

                val eventInfo = buildEvent(
                    accelStartTime, accelEndTime,
                    eventTrigger.eventSpeed, eventTrigger.eventLatitude, eventTrigger.eventLongitude,
                    eventFlag,
                    modelPredictions,
                    confidenceScore,
                    accelDataArray, locDataArray
                )
                // The listener is told about the event before the result is queued, and the
                // payload is only built later in stopPostEventData.
                listener?.onEventOccurred(eventInfo)
                eventInfoList.add(eventInfo)
                modelOutputsList.add(modelsOutputObj)
                return true
            }
        }
        Logger.instance.log(TAG, "stopPostEventData", reason)
        return false
    }

    fun startListening() {
        sensorDataProcessor.addAccelListener(accelListener)
        sensorDataProcessor.addGyroListener(gyroListener)
        sensorDataProcessor.addBaroListener(baroListener)
        sensorDataProcessor.addLocationListener(locationListener)
        Logger.instance.log(TAG, "startDataManager", "Data Manager started.")
    }

    /**
     * Each copy holds the history as it is at this moment, so later trimming of the rolling queues
     * does not shrink the window, and samples that arrive later are appended to it by the change
     * handlers.
     */
    fun startPostEventCapture() {
        val accelCopy    = ConcurrentLinkedQueue(accelQueue)
        val gyroCopy     = ConcurrentLinkedQueue(gyroQueue)
        val baroCopy     = ConcurrentLinkedQueue(baroQueue)
        val locationCopy = ConcurrentLinkedQueue(locationQueue)
        accelPostEventDataList.add(accelCopy)
        gyroPostEventDataList.add(gyroCopy)
        baroPostEventDataList.add(baroCopy)
        locPostEventDataList.add(locationCopy)
        Logger.instance.log(TAG, "startPostEventData", "Event triggered, collecting post-event data.")
    }

    /**
     * Listeners are removed before the queues are cleared.
     */
    fun stopListening() {
        sensorDataProcessor.removeAccelListener(accelListener)
        sensorDataProcessor.removeGyroListener(gyroListener)
        sensorDataProcessor.removeBaroListener(baroListener)
        sensorDataProcessor.removeLocationListener(locationListener)
        Logger.instance.log(TAG, "stopDataManager", "Data Manager stopped.")
        // Clears the rolling history, every open window and every queued event result.
        clearBuffers()
        clearPostEventLists()
        eventInfoList.clear()
        modelOutputsList.clear()
    }
}
