/*
 * Maps the driving engine's trip, event, location and error beans into the app's own driving
 * types, and packages raw JSON payloads into collision and trip summaries. The trip conversion
 * drives the rest: it calls the event and location overloads for each list element and parses the
 * engine's "latitude,longitude" strings into Location objects. The trip, event and location
 * conversions never throw. On null input they return an empty default object. On an exception they
 * first report it to the injected ExceptionManager and then return the same default. The error
 * conversion has no try block and maps null to error code 0.
 */
package com.selrator.appex.driving.callback

import android.location.Location
import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.driving.CollisionSummary
import com.selrator.appex.core.api.driving.DrivingEngineTripInfo
import com.selrator.appex.core.api.driving.DrivingEngineTypeConverter
import com.selrator.appex.core.api.driving.DrivingError
import com.selrator.appex.core.api.driving.DrivingEvent
import com.selrator.appex.core.api.driving.DrivingEventType
import com.selrator.appex.core.api.driving.TripSummary
import com.selrator.appex.core.api.measurements.DateConverterHelper
import com.selrator.appex.core.api.measurements.DistanceConverter
import com.selrator.appex.core.api.measurements.SpeedConverter
import com.selrator.appex.core.api.measurements.TimeConverter
import com.selrator.appex.di.KoinKomponent
import com.selrator.coreengine.beans.CoreEngineError
import com.selrator.coreengine.beans.CoreEngineEventInfo
import com.selrator.coreengine.beans.CoreEngineLocation
import com.selrator.coreengine.beans.CoreEngineTripInfo
import org.koin.core.component.inject
import java.util.concurrent.TimeUnit

/**
 * The exception manager is injected lazily through KoinKomponent and is only touched inside catch
 * blocks, so Koin must be running by the time a conversion first fails.
 */
internal object Converters : KoinKomponent {
    private val exceptionManager: ExceptionManager by inject()

    /**
     * Converts a CoreEngineTripInfo to DrivingEngineTripInfo with completion status information
     * Also converts the events, the GPS trail and the trip preamble
     */
    fun from(dem: CoreEngineTripInfo?, completed: Boolean = false): DrivingEngineTripInfo {
        // A null trip yields a default DrivingEngineTripInfo instead of null, so callers never
        // need a null check; the completed flag is only copied into isCompleted.
        return try {
            dem?.let {
                // Null ids become empty strings, and trip duration and idle time are read as
                // seconds, while the event duration uses TimeConverter's default unit. Battery
                // levels are multiplied by 100, so 0.42 becomes 42.
                DrivingEngineTripInfo(
                    deviceId = it.referenceData ?: "",
                    tripId = it.tripID ?: "",
                    startTime = DateConverterHelper.createDateConverter(it.startTime),
                    endTime = DateConverterHelper.createDateConverter(it.endTime),
                    startLocation = toLocation(it.startLocation),
                    endLocation = toLocation(it.endLocation),
                    distanceCovered = DistanceConverter(it.distanceCovered),
                    duration = TimeConverter(it.duration, TimeUnit.SECONDS),
                    averageSpeed = SpeedConverter(it.averageSpeed),
                    maximumSpeed = SpeedConverter(it.maximumSpeed),
                    idleTime = TimeConverter(it.idleTime, TimeUnit.SECONDS),
                    terminationId = DrivingEngineTypeConverter.toTerminationType(it.terminationId),
                    terminationReason = DrivingEngineTypeConverter.toTerminationReason(it.terminationType),
                    eventList = it.eventList?.map { event ->
                        from(event)
                    },
                    mileageWhileSpeeding = DistanceConverter(it.mileageWhileSpeeding),
                    gpsTrail = it.gpsTrailArray?.map { location ->
                        from(location)
                    },
                    tripPreamble = it.tripPreambleArray?.map { location ->
                        from(location)
                    },
                    metadata = it.metadata,
                    startBatteryLevel = it.startBatteryLevel * 100,
                    endBatteryLevel = it.endBatteryLevel * 100,
                    isCompleted = completed
                )
            } ?: DrivingEngineTripInfo()
        } catch (e: Exception) {
            // A failure in any field above is reported and replaced by an empty trip, so one bad
            // value discards the whole trip rather than just that field.
            exceptionManager.notifyExceptionOccurred(e)
            DrivingEngineTripInfo()
        }
    }

    /**
     * Converts a CoreEngineEventInfo to DrivingEvent
     * Extracts timestamps and location from event and builds DrivingEvent
     */
    fun from(dem: CoreEngineEventInfo?): DrivingEvent {
        // Uses the same null and failure handling as the trip overload; the trip's eventList
        // mapping resolves to this overload.
        return try {
            dem?.let {
                DrivingEvent(
                    sensorStartReading = it.sensorStartReading,
                    sensorEndReading = it.sensorEndReading,
                    tripId = it.tripID ?: "",
                    gpsSignalStrength = it.gpsStrength,
                    sensorType = DrivingEngineTypeConverter.toSensorType(it.sensorType),
                    sampleSpeed = SpeedConverter(it.sampleSpeed),
                    speedChange = SpeedConverter(it.speedChange),
                    milesDriven = DistanceConverter(it.milesDriven),
                    eventStartTime = DateConverterHelper.createDateConverter(it.eventStartTime),
                    eventEndTime = DateConverterHelper.createDateConverter(it.eventEndTime),
                    eventStartLocation = toLocation(it.eventStartLocation),
                    eventEndLocation = toLocation(it.eventEndLocation),
                    eventDuration = TimeConverter(it.eventDuration),
                    eventType = DrivingEventType.from(it.eventType),
                    eventConfidence = it.eventConfidence
                )
            } ?: DrivingEvent()
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
            DrivingEvent()
        }
    }

    /**
     * Converts a CoreEngineLocation to Location
     * Copies time, position, speed, accuracy, altitude and bearing into a "gps" Location
     */
    fun from(dem: CoreEngineLocation?): Location {
        // A null location becomes the zeroed default rather than null, so every gpsTrail and
        // tripPreamble entry is a non-null Location.
        return try {
            dem?.let {
                Location("gps").apply {
                    time = it.time
                    latitude = it.latitude
                    longitude = it.longitude
                    speed = it.speed
                    accuracy = it.accuracy
                    altitude = it.altitude
                    // The engine bearing is converted with toFloat because Location stores bearing
                    // as a Float.
                    bearing = it.bearing.toFloat()
                }
            } ?: createDefaultLocation()
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
            createDefaultLocation()
        }
    }

    /**
     * Converts a CoreEngineError to DrivingError
     */
    fun from(dem: CoreEngineError?): DrivingError {
        // With no try block here, an exception from toErrorType reaches the caller. Null input
        // maps to code 0 with an empty detail map.
        return dem?.let {
            DrivingError(
                errorCode = it.errorCode,
                type = DrivingEngineTypeConverter.toErrorType(it.errorCode),
                detail = it.additionalInfo
            )
        } ?: DrivingError(
            errorCode = 0,
            type = DrivingEngineTypeConverter.toErrorType(0),
            detail = hashMapOf()
        )
    }

    /**
     * Every numeric field is set to zero with provider "gps". It is used both for null input and
     * after a conversion failure, so a fix at 0,0 with time 0 stands for a location that could not
     * be read.
     */
    private fun createDefaultLocation(): Location {
        return Location("gps").apply {
            time = 0L
            latitude = 0.0
            longitude = 0.0
            speed = 0.0f
            accuracy = 0f
            altitude = 0.0
            this.bearing = 0.0f
        }
    }

    private fun parseLatitude(location: String): Double {
        return try {
            location.split(",")[0].toDoubleOrNull() ?: 0.0
        } catch (e: Exception) {
            0.0
        }
    }

    private fun parseLongitude(location: String): Double {
        return try {
            // Index 1 is the text after the first comma, so "12.5,-3.25" gives -3.25. A string
            // without a comma, such as "12.5", makes the index throw, and the catch turns that
            // into 0.0. Text after a second comma is ignored.
            location.split(",")[1].toDoubleOrNull() ?: 0.0
        } catch (e: Exception) {
            0.0
        }
    }

    // Parses a "latitude,longitude" string
    private fun toLocation(value: String?) = value?.let {
        // Only latitude and longitude are set, so the other fields keep the values a new Location
        // starts with. A null string gives a null Location, unlike the overload for engine
        // locations.
        Location("gps").apply {
            latitude = parseLatitude(it)
            longitude = parseLongitude(it)
        }
    }

    /**
     * The payload is stored as the raw string without parsing, and a null trip id is passed
     * through unchanged.
     */
    fun jsonToCollisionSummary(
        tripId: String?, payload: String, confidence: Float
    ) = CollisionSummary(
        tripId = tripId, payload = payload, confidence = confidence
    )

    /**
     * Like the collision summary, this keeps the payload string as given and allows a null trip
     * id.
     */
    fun jsonToTripSummary(
        tripId: String?, payload: String
    ) = TripSummary(
        tripId = tripId, payload = payload
    )
}
