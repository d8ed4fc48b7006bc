/*
 * Buffers accelerometer, gyroscope, barometer and location samples in concurrent queues and
 * answers queued MemsDataRequests with CSV tables of the samples that fall inside each request's
 * interval. Requests are served in FIFO order. The head request is dispatched once an
 * accelerometer sample arrives after its intervalAfterEventEnd, or when the trip stops. Each
 * dispatch builds the CSVs on a new thread and passes them to the request's listener. A trip-stop
 * dispatch then clears every buffer, and start2 resets all state.
 */
package com.selrator.coreengine.obfuscated

import com.selrator.commonevent.beans.LocationData
import com.selrator.commonevent.beans.SensorData
import com.selrator.coreengine.commonevent.beans.MemsDataRequest
import com.selrator.coreengine.commonevent.beans.MemsSensorDataCsv
import java.util.LinkedList
import java.util.concurrent.ConcurrentLinkedQueue

class MemsDataManager {

    private val accelerometerData: ConcurrentLinkedQueue<SensorData> =
        ConcurrentLinkedQueue<SensorData>()
    private val gyroscopeData: ConcurrentLinkedQueue<SensorData> =
        ConcurrentLinkedQueue<SensorData>()
    private val barometerData: ConcurrentLinkedQueue<SensorData> =
        ConcurrentLinkedQueue<SensorData>()
    private val locationData: ConcurrentLinkedQueue<LocationData> =
        ConcurrentLinkedQueue<LocationData>()
    private val memsDataRequests = ConcurrentLinkedQueue<MemsDataRequest>()
    /**
     * Twice the maximum raw window plus a 60-second margin; with maxRawWindowSeconds = 30 this is
     * 120 s, or 120_000_000_000 ns.
     */
    private val retentionNanos =
        (2 * RemoteConfig.maxRawWindowSeconds + 60) * 1_000_000_000L // seconds → nanos

    fun addAccelerometerData(sensorData: SensorData) {
        accelerometerData.add(sensorData)
        // Only accelerometer arrivals complete requests, and only the head request is checked, so
        // at most one request finishes per sample and later ones wait for further samples.
        memsDataRequests.peek()?.let {
            if (sensorData.timeReceived > it.intervalAfterEventEnd) {
                dispatchMemsData(it, false)
                memsDataRequests.remove()
            }
        }
        // The cutoff is this sample's sensorTime minus retentionNanos, handed to EventInfoMapper
        // to drop older entries from this buffer.
        EventInfoMapper.discardOldSensorData(
            sensorData.sensorTime - retentionNanos, accelerometerData
        )
    }

    fun addGyroscopeData(sensorData: SensorData) {
        gyroscopeData.add(sensorData)
        EventInfoMapper.discardOldSensorData(
            sensorData.sensorTime - retentionNanos, gyroscopeData
        )
    }

    fun addBarometerData(sensorData: SensorData) {
        barometerData.add(sensorData)
        EventInfoMapper.discardOldSensorData(
            sensorData.sensorTime - retentionNanos, barometerData
        )
    }

    fun addLocationData(locationData: LocationData) {
        this.locationData.add(locationData)
        // Location trimming uses timestampSinceBootNanos as its clock, where the sensor buffers
        // use sensorTime.
        EventInfoMapper.discardOldLocationData(
            locationData.timestampSinceBootNanos - retentionNanos, this.locationData
        )
    }

    fun addRequest(memsDataRequest: MemsDataRequest) {
        this.memsDataRequests.add(memsDataRequest)
    }

    fun onTripStop() {
        // Only the head request is served on stop; with none pending, the buffers are cleared here
        // straight away.
        val memsDataRequest = memsDataRequests.peek()
        if (memsDataRequest != null) {
            DiagnosticLogger.logDebugToFile(true,
                "MDM",
                "stop",
                "Processing pending mems data request on " + "trip stop")
            dispatchMemsData(memsDataRequest, true)
            // Pop the request just dispatched; the dispatch thread clears
            // the containers once it has sent the data.
            memsDataRequests.poll()
        } else {
            clearContainers()
            DiagnosticLogger.logDebugToFile(true, "MDM", "stop", "Mems data manager stopped")
        }
    }

    /**
     * Runs sendMemsData on a new thread so the adding caller is not blocked; the catch covers only
     * failures to create or start the thread, not exceptions thrown inside sendMemsData.
     */
    private fun dispatchMemsData(memsDataRequest: MemsDataRequest, isTripStopCall: Boolean) {
        try {
            Thread {
                sendMemsData(this, memsDataRequest, isTripStopCall)
            }.start()
        } catch (e: Exception) {
            DiagnosticLogger.logWithLevel(true,
                "MDM",
                "buildMemsData",
                "Exception: " + e.localizedMessage)
        }
    }

    /**
     * Empties all buffers and pending requests, so nothing left over from an earlier run reaches
     * the next request.
     */
    fun start2() {
        clearContainers()
        DiagnosticLogger.logDebugToFile(true, "MDM", "start", "Mems data manager started")
    }

    /**
     * Also called from the dispatch thread after a trip-stop dispatch, so it can run at the same
     * time as the add methods.
     */
    private fun clearContainers() {
        accelerometerData.clear()
        gyroscopeData.clear()
        barometerData.clear()
        locationData.clear()
        memsDataRequests.clear()
        DiagnosticLogger.logDebugTagged("MDM", "clearMemsDataContainers", "reset containers")
    }

    /**
     * Returns a header row, then one row for each sample whose timeReceived lies in the closed
     * interval from intervalBeforeEventEnd to intervalAfterEventEnd. The concurrent queue's
     * iterator is weakly consistent, so samples added during the build may or may not appear.
     */
    private fun buildSensorDataCsv(
        sensorData: ConcurrentLinkedQueue<SensorData>,
        memsDataRequest: MemsDataRequest,
    ): List<String> {
        DiagnosticLogger.logDebugTagged("MDM",
            "buildSensorDataAsCsv",
            "sensorData size " + sensorData.size)
        val csv = LinkedList<String>()
        val stringBuilder = StringBuilder()
        // Header order must match the order of the appends below.
        csv.add("axisX,axisY,axisZ,sensorTime,systemTime")
        for (data in sensorData) {
            // With bounds 1000..5000, a sample at 5000 is kept and one at 5001 is skipped.
            if (data.timeReceived in memsDataRequest.intervalBeforeEventEnd..memsDataRequest.intervalAfterEventEnd) {
                stringBuilder.append(data.xAxis).append(",")
                stringBuilder.append(data.yAxis).append(",")
                stringBuilder.append(data.zAxis).append(",")
                stringBuilder.append(data.sensorTime).append(",")
                stringBuilder.append(data.timeReceived)
                csv.add(stringBuilder.toString())
                // Setting the length to zero lets one builder be reused for every row; trimToSize
                // then shrinks its spare capacity.
                stringBuilder.setLength(0)
                stringBuilder.trimToSize()
            }
        }
        return csv
    }

    /**
     * Applies the same interval filter as buildSensorDataCsv but writes a single value column plus
     * both timestamps.
     */
    private fun buildBarometerCsv(
        sensorData: ConcurrentLinkedQueue<SensorData>,
        memsDataRequest: MemsDataRequest,
    ): List<String> {
        DiagnosticLogger.logDebugTagged("MDM",
            "buildBarometerDataAsCsv",
            "sensorData size " + sensorData.size)
        val csv = LinkedList<String>()
        val stringBuilder = StringBuilder()
        csv.add("pressure,sensorTime,systemTime")
        for (data in sensorData) {
            if (data.timeReceived in memsDataRequest.intervalBeforeEventEnd..memsDataRequest.intervalAfterEventEnd) {
                stringBuilder.append(data.xAxis).append(",") // axisX carries pressure for barometer
                stringBuilder.append(data.sensorTime).append(",")
                stringBuilder.append(data.timeReceived)
                csv.add(stringBuilder.toString())
                stringBuilder.setLength(0)
                stringBuilder.trimToSize()
            }
        }
        return csv
    }

    private fun buildLocationDataCsv(
        sensorData: ConcurrentLinkedQueue<LocationData>,
        memsDataRequest: MemsDataRequest,
    ): List<String> {
        DiagnosticLogger.logDebugTagged("MDM",
            "buildLocationDataAsCsv",
            "sensorData size " + sensorData.size)
        val csv = LinkedList<String>()
        val stringBuilder = StringBuilder()
        csv.add("altitude,bearing,horizontalAccuracy,latitude,longitude,rawSpeed,sensorTime,systemTime")
        for (data in sensorData) {
            // Location rows are filtered on timestampMs, while sensor rows use timeReceived; both
            // are compared against the same request bounds.
            if (data.timestampMs in memsDataRequest.intervalBeforeEventEnd..memsDataRequest.intervalAfterEventEnd) {
                stringBuilder.append(data.altitudeMeters).append(",")
                // Column mapping: bearing comes from courseAngle, horizontalAccuracy from
                // accuracyMeters, rawSpeed from speedMetersPerSecond, sensorTime from
                // timestampSinceBootNanos and systemTime from timestampMs.
                stringBuilder.append(data.courseAngle).append(",")
                stringBuilder.append(data.accuracyMeters).append(",")
                stringBuilder.append(data.latitude).append(",")
                stringBuilder.append(data.longitude).append(",")
                stringBuilder.append(data.speedMetersPerSecond).append(",")
                stringBuilder.append(data.timestampSinceBootNanos).append(",")
                stringBuilder.append(data.timestampMs)
                csv.add(stringBuilder.toString())
                stringBuilder.setLength(0)
                stringBuilder.trimToSize()
            }
        }
        return csv
    }

    companion object {
        /**
         * Runs on the dispatch thread and reads the manager's private buffers directly, so it
         * takes the manager as a parameter.
         */
        private fun sendMemsData(
            memsDataManager: MemsDataManager,
            memsDataRequest: MemsDataRequest,
            isTripStopCall: Boolean,
        ) {
            DiagnosticLogger.logDebugTagged("MDM", "buildMemsData", "Begins")

            val locations =
                memsDataManager.buildLocationDataCsv(memsDataManager.locationData, memsDataRequest)
            val accelerometer = memsDataManager.buildSensorDataCsv(
                    memsDataManager.accelerometerData,
                    memsDataRequest)
            val gyroscope =
                memsDataManager.buildSensorDataCsv(
                    memsDataManager.gyroscopeData, memsDataRequest)
            val barometer =
                memsDataManager.buildBarometerCsv(memsDataManager.barometerData, memsDataRequest)
            // The magnetometer and activity tables are header-only, because no such samples are
            // buffered.
            val mag = listOf("axisX,axisY,axisZ,sensorTime,systemTime")
            val activity =
                listOf("systemTime,confidence,unknown,stationary,walking,running,automotive,cycling")

            val memsSensorDataCsv =
                MemsSensorDataCsv(locations, accelerometer, mag, gyroscope, barometer, activity)
            // The listener is called on this background thread, not on the thread that added the
            // triggering sample.
            memsDataRequest.iMemsDataListener.onDataReady(memsSensorDataCsv)
            // Clearing waits until the listener returns, so the buffers stay intact while the CSVs
            // are built. A non-stop dispatch leaves the buffers for later requests.
            if (isTripStopCall) {
                DiagnosticLogger.logDebugTagged("MDM",
                    "buildMemsData",
                    "isTripStopCall resetting containers")
                memsDataManager.clearContainers()
            }
            DiagnosticLogger.logDebugTagged("MDM", "buildMemsData", "mems data sent")
        }

    }
}
