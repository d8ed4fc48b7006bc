/*
 * Holds the summary of one recorded trip as read-only properties, with nested enums describing how
 * and why the trip ended. Distances, durations and speeds are wrapped in converter types from the
 * measurements package, while times, locations, lists and termination details are nullable.
 * Because every property has a default, an instance can be built from whatever subset of values a
 * caller has. toString renders most properties in a single brace-delimited line.
 */
package com.selrator.appex.core.api.driving

import android.location.Location
import com.selrator.appex.core.api.measurements.DateConverter
import com.selrator.appex.core.api.measurements.DistanceConverter
import com.selrator.appex.core.api.measurements.SpeedConverter
import com.selrator.appex.core.api.measurements.TimeConverter
import java.util.concurrent.TimeUnit

/**
 * Every parameter has a default, so callers can pass only the named values they know. Converter
 * measures default to zero, for example a duration of 0 milliseconds. Counts and battery levels
 * also default to 0, and the flags default to false. Start and end times, locations, lists,
 * metadata and termination fields default to null, so readers must null-check them before use.
 */
class DrivingEngineTripInfo(
    val deviceId: String = "",
    val tripId: String = "",
    val startTime: DateConverter? = null,
    val endTime: DateConverter? = null,
    val startLocation: Location? = null,
    val endLocation: Location? = null,
    val distanceCovered: DistanceConverter = DistanceConverter(0.0),
    val duration: TimeConverter = TimeConverter(0, TimeUnit.MILLISECONDS),
    val averageSpeed: SpeedConverter = SpeedConverter(0.0),
    val maximumSpeed: SpeedConverter = SpeedConverter(0.0),
    val idleTime: TimeConverter = TimeConverter(0, TimeUnit.MILLISECONDS),
    val terminationId: TerminationType? = null,
    val terminationReason: TerminationReason? = null,
    val eventList: List<DrivingEvent>? = null,
    val mileageWhileSpeeding: DistanceConverter = DistanceConverter(0.0),
    val gpsTrail: List<Location>? = null,
    val tripPreamble: List<Location>? = null,
    val speedingEventCount: Int = 0,
    val brakingEventCount: Int = 0,
    val accelerationEventCount: Int = 0,
    val phoneLockEventCount: Int = 0,
    val phoneUnLockEventCount: Int = 0,
    val isTripIgnored: Boolean = false,
    val tripRemoveTime: DateConverter? = null,
    val metadata: String? = null,
    val tripIgnoreTime: DateConverter? = null,
    val startBatteryLevel: Float = 0f,
    val endBatteryLevel: Float = 0f,
    val collisionCount: Int = 0,
    val segments: List<Long>? = null,
    val isCompleted: Boolean = false
) {

    /**
     * Classifies how a trip was ended. No mapping function is declared here, so anything that
     * relies on name or ordinal breaks if entries are renamed or reordered.
     */
    enum class TerminationType {
        UNKNOWN,
        AUTO,
        SYSTEM,
        MANUAL,
    }

    //The reason why a trip was stopped,
    enum class TerminationReason{
        AIRPLANE_MODE_ENABLED,
        AIRPLANE_TRIP_DETECTED,
        APPLICATION_LOW_MEMORY,
        AUTOMATIC_TRIP_END,
        BACKGROUND_APP_REFRESH_OFF,
        BATTERY_LOW,
        DEVICE_TIME_CHANGED,
        DRIVING_ENGINE_IN_SLEEP_MODE,
        DRIVING_ENGINE_SUSPENDED,
        GPS_SIGNAL_LOST_FOR_LONG_DISTANCE,
        GPS_SIGNAL_LOST_FOR_LONG_TIME,
        LOCATION_SERVICES_DISABLED,
        LOW_DEVICE_STORAGE_OR_MEMORY,
        MANUAL_TRIP_STOP,
        MAX_TRIP_DISTANCE_OR_TIME_REACHED,
        MOTION_BASED_TRIP_STOP,
        PEDOMETER_BASED_TRIP_STOP,
        USER_QUIT_APPLICATION,
        ANR,
        CRASH,
        CRASH_NATIVE,
        DEPENDENCY_DIED,
        EXCESSIVE_RESOURCE_USAGE,
        EXIT_SELF,
        APP_FREEZER,
        INITIALIZATION_FAILURE,
        LOW_MEMORY,
        OTHER,
        PERMISSION_CHANGE,
        SIGNALED,
        /**
         * This value is separate from the plain UNKNOWN entry, so a `when` over reasons that
         * treats both as unknown has to list both.
         */
        DRIVING_ENGINE_UNKNOWN,
        USER_REQUESTED,
        USER_STOPPED,
        UNKNOWN
    }

    /**
     * Builds one line of `name: value` pairs. It leaves out eventList, gpsTrail, tripPreamble and
     * segments, so the list contents never show in this text. Location and converter fields appear
     * through their own toString, and nulls print as "null".
     */
    override fun toString(): String {
        return "{" +
                "deviceId: $deviceId, " +
                "tripId: $tripId, " +
                "startTime: $startTime, " +
                "endTime: $endTime, " +
                "startLocation: $startLocation, " +
                "endLocation: $endLocation, " +
                "distanceCovered: $distanceCovered, " +
                "duration: $duration, " +
                "averageSpeed: $averageSpeed, " +
                "maximumSpeed: $maximumSpeed, " +
                "idleTime: $idleTime, " +
                "terminationId: $terminationId, " +
                "terminationReason: $terminationReason, " +
                "mileageWhileSpeeding: $mileageWhileSpeeding, " +
                "speedingEventCount: $speedingEventCount, " +
                "brakingEventCount: $brakingEventCount, " +
                "accelerationEventCount: $accelerationEventCount, " +
                "phoneLockEventCount: $phoneLockEventCount, " +
                "phoneUnLockEventCount: $phoneUnLockEventCount, " +
                "isTripIgnored: $isTripIgnored, " +
                "tripRemoveTime: $tripRemoveTime, " +
                "metadata: $metadata, " +
                "tripIgnoreTime: $tripIgnoreTime, " +
                "startBatteryLevel: $startBatteryLevel, " +
                "endBatteryLevel: $endBatteryLevel, " +
                "collisionCount: $collisionCount, " +
                "isCompleted: $isCompleted}"
    }
}
