/*
 * Converts an EventInfo into three output types, a CoreEngineEventInfo, a TripSummary2 record and
 * a TimedEventInfo packet, each tagged with the caller's event type and trip ID. Times become Date
 * objects built from epoch milliseconds, or strings formatted in the device's default time zone,
 * and coordinates become "lat,lon" text. The object also trims time-ordered sensor and location
 * queues from their head, and writes a string to a file through an encrypting stream.
 */
package com.selrator.coreengine.obfuscated

import com.selrator.commonevent.beans.EventInfo
import com.selrator.commonevent.beans.LocationData
import com.selrator.commonevent.beans.SensorData
import com.selrator.coreengine.beans.CoreEngineEventInfo
import java.io.File
import java.io.IOException
import java.util.Date
import java.util.Queue
import java.util.TimeZone
import javax.crypto.CipherOutputStream

internal object EventInfoMapper {

    fun toEngineEventInfo(
        eventInfo: EventInfo,
        eventType: Int,
        tripId: String,
    ): CoreEngineEventInfo {
        val tmpEvent = CoreEngineEventInfo()
        tmpEvent.eventConfidence = eventInfo.confidence
        tmpEvent.eventType = eventType
        tmpEvent.sampleSpeed = eventInfo.sampleSpeed
        // The device's current default zone is used, so the same event gives different strings on
        // devices set to different zones, while startDateTime and endDateTime below keep the raw
        // epoch milliseconds.
        tmpEvent.eventStartTime =
            DebugLog.formatTimeInZone(
                eventInfo.startTime,
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                TimeZone.getDefault().id
            )
        tmpEvent.eventEndTime =
            DebugLog.formatTimeInZone(
                eventInfo.endTime,
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                TimeZone.getDefault().id
            )
        tmpEvent.startDateTime = Date(eventInfo.startTime)
        tmpEvent.endDateTime = Date(eventInfo.endTime)
        tmpEvent.eventDuration = eventInfo.duration.toDouble()
        // Kotlin's default number-to-string conversion joined by a comma, e.g. 12.5 and 77.25 give
        // "12.5,77.25".
        tmpEvent.eventStartLocation = "${eventInfo.startLatitude},${eventInfo.startLongitude}"
        tmpEvent.eventEndLocation = "${eventInfo.endLatitude},${eventInfo.endLongitude}"
        tmpEvent.speedChange = eventInfo.speedChange.toDouble()
        tmpEvent.milesDriven = eventInfo.milesDriven.toDouble()
        tmpEvent.sensorStartReading = eventInfo.sensorStartReading.toDouble()
        tmpEvent.sensorEndReading = eventInfo.sensorEndReading.toDouble()
        tmpEvent.tripID = tripId

        return tmpEvent
    }

    fun toEventRecord(
        eventInfo: EventInfo,
        eventType: Int,
        tripId: String,
        eventId: String,
    ): TripSummary2 {
        // Values go into setters by slot: duration to setDistance, confidence to setSpeedLimit,
        // type to pointCount, sample speed to the end point text, start and end "lat,lon" to
        // summary text and polyline, speed change to average speed, miles driven to top speed,
        // sensor readings to start and end address, eventId to notes. Anything reading this record
        // back must unpack the same slots.
        val eventRecord = TripSummary2()
        eventRecord.setDistance(eventInfo.duration.toDouble())
        eventRecord.setSpeedLimit(eventInfo.confidence)
        eventRecord.pointCount = eventType
        eventRecord.setEndPoint(eventInfo.sampleSpeed.toString())
        eventRecord.setStartTime(eventInfo.startTime)
        eventRecord.setEndTime(eventInfo.endTime)
        eventRecord.setSummaryText("${eventInfo.startLatitude},${eventInfo.startLongitude}")
        eventRecord.setPolyline("${eventInfo.endLatitude},${eventInfo.endLongitude}")
        eventRecord.setAverageSpeed(eventInfo.speedChange)
        eventRecord.setTopSpeed(eventInfo.milesDriven)
        eventRecord.setStartAddress(eventInfo.sensorStartReading.toString())
        eventRecord.setEndAddress(eventInfo.sensorEndReading.toString())
        eventRecord.setTripId(tripId)
        eventRecord.notes = eventId

        return eventRecord
    }

    fun toEventPacket(
        eventInfo: EventInfo,
        eventType: Int,
        tripId: String,
        eventId: String,
    ): TimedEventInfo {
        // Fills the same fields as toEngineEventInfo, plus the raw output array, the start and end
        // times as epoch values and the eventId.
        val eventPacket = TimedEventInfo()
        eventPacket.eventConfidence = eventInfo.confidence
        eventPacket.sensorStartReading = eventInfo.sensorStartReading.toDouble()
        eventPacket.sensorEndReading = eventInfo.sensorEndReading.toDouble()
        eventPacket.tripID = tripId
        eventPacket.sampleSpeed = eventInfo.sampleSpeed
        eventPacket.speedChange = eventInfo.speedChange.toDouble()
        eventPacket.milesDriven = eventInfo.milesDriven.toDouble()
        eventPacket.eventStartTime =
            DebugLog.formatTimeInZone(
                eventInfo.startTime,
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                TimeZone.getDefault().id
            )
        eventPacket.eventEndTime =
            DebugLog.formatTimeInZone(
                eventInfo.endTime,
                "yyyy-MM-dd'T'HH:mm:ssZZZZZ",
                TimeZone.getDefault().id
            )
        eventPacket.eventStartLocation = "${eventInfo.startLatitude},${eventInfo.startLongitude}"
        eventPacket.eventEndLocation =
            "${eventInfo.endLatitude},${eventInfo.endLongitude}"
        eventPacket.eventDuration = eventInfo.duration.toDouble()
        eventPacket.eventType = eventType
        eventPacket.setEventOutput(eventInfo.outputArray)
        eventPacket.setEventStartEpoch(eventInfo.startTime)
        eventPacket.setEventEndEpoch(eventInfo.endTime)
        eventPacket.eventId = eventId

        return eventPacket
    }

    fun discardOldSensorData(
        discardBeforeTime: Long,
        window: Queue<SensorData?>
    ) {
        if (window.isEmpty())
            return

        // Only the head is checked, so the queue must be in ascending time order. Example: times
        // 10, 20, 30 with threshold 20 leave only 30. A null element at the head stops the loop,
        // and it stays in the queue along with everything behind it.
        while (window.peek()?.let { it.sensorTime <= discardBeforeTime } == true) {
            window.poll()
        }
    }

    fun discardOldLocationData(
        discardBeforeTime: Long,
        window: Queue<LocationData?>
    ) {
        if (window.isEmpty())
            return

        // Compared against timestampSinceBootNanos, so discardBeforeTime must use that same
        // since-boot nanosecond base, not wall-clock time.
        while (window.peek()?.let { it.timestampSinceBootNanos <= discardBeforeTime } == true) {
            window.poll()
        }
    }

    /**
     * Writes the string's UTF-8 bytes through CryptoManager's encrypting stream, creating missing
     * parent directories and the file first; returns true only if both the write and the close
     * succeed.
     */
    fun writeCollDataToFile(collData: String, filePath: String): Boolean {
        var cout: CipherOutputStream? = null
        val file = File(filePath)
        try {
            if (file.parentFile?.exists() == false) file.parentFile?.mkdirs()
            if (!file.exists()) file.createNewFile()

            // If this returns null, the !! below throws and the catch returns false.
            cout = CryptoManager.openEncryptStream(file, false, 15)
            cout!!.write(collData.toByteArray())
        } catch (e: java.lang.Exception) {
            DiagnosticLogger.logWithLevel(
                true, "CommonEventUtils",
                "writeAdvancedCollDataToFile", "Exception :" + e.localizedMessage
            )
            return false
        } finally {
            try {
                // Closing the cipher stream writes the final block. A failure here is logged,
                // and false is returned.
                cout?.close()
            } catch (e: IOException) {
                DiagnosticLogger.logWithLevel(
                    true,
                    "CommonEventUtils",
                    "writeAdvancedCollDataToFile",
                    "IOException :" + e.localizedMessage
                )
                // A return inside finally overrides the try block's outcome, so a successful write
                // still reports false if closing fails.
                return false
            }
        }
        return true
    }
}
