package com.selrator.appex.core.api.driving

import android.location.Location
import com.selrator.appex.core.api.measurements.DateConverter
import com.selrator.appex.core.api.measurements.DistanceConverter
import com.selrator.appex.core.api.measurements.SpeedConverter
import com.selrator.appex.core.api.measurements.TimeConverter

/**
 * Major version assumed when the version string is empty or cannot be parsed; at 4 it accepts
 * SPEEDING_CODE and rejects TRUE_SPEEDING_CODE.
 */
internal const val DEFAULT_DRIVING_ENGINE_VERSION = 4
internal const val BRAKING_CODE = 1
internal const val ACCELERATION_CODE = 2
internal const val SPEEDING_CODE = 3
internal const val COLLISION_CODE = 201
/**
 * This code is not in the accepted list of isValidCustomerFacingDrivingEvent, so that check
 * returns false for it; the same holds for SPEEDING_ALT_CODE.
 */
internal const val COLLISION_AMD_CODE = 202
internal const val PHONE_LOCKED_CODE = 101
internal const val PHONE_UNLOCKED_CODE = 102
internal const val PHONE_MOVEMENT_ALT_CODE = 103
internal const val PHONE_USAGE_ALT_CODE = 104
internal const val INCOMING_CALL_CODE = 105
internal const val OUTGOING_CALL_CODE = 106
internal const val SPEEDING_ALT_CODE = 401
internal const val TRUE_SPEEDING_CODE = 10401

@Deprecated("")
internal const val PHONE_MOVEMENT_CODE = 10103

@Deprecated("")
internal const val PHONE_USAGE_CODE = 10104

/**
 * Object for dispatching driving event data to the client.
 *
 * @param sensorStartReading start value of the sensor before the event
 * @param sensorEndReading end value of the sensor before the event
 * @param tripId trip ID that the driving event is associated with
 * @param gpsSignalStrength signal strength of the GPS
 * @param sensorType enum value for sensor type that was used for collecting of driving data
 * @param sampleSpeed collected sampled speed
 * @param speedChange speed change during the sample
 * @param milesDriven miles driven
 * @param eventStartTime event start date time
 * @param eventEndTime event end date time
 * @param eventStartLocation driving origin location
 * @param eventEndLocation driving destination location
 * @param eventDuration driving duration
 * @param eventType type of driving event
 * @param eventConfidence confidence value for driving event reliability
 */
class DrivingEvent(
    val sensorStartReading: Double = 0.0,
    val sensorEndReading: Double = 0.0,
    val tripId: String = "",
    val gpsSignalStrength: Int = 0,
    val sensorType: SensorType = SensorType.UNKNOWN,
    val sampleSpeed: SpeedConverter = SpeedConverter(0.0),
    val speedChange: SpeedConverter = SpeedConverter(0.0),
    val milesDriven: DistanceConverter = DistanceConverter(0.0),
    val eventStartTime: DateConverter? = null,
    val eventEndTime: DateConverter? = null,
    val eventStartLocation: Location? = null,
    val eventEndLocation: Location? = null,
    val eventDuration: TimeConverter = TimeConverter(0.0),
    val eventType: DrivingEventType = DrivingEventType.UNKNOWN,
    val eventConfidence: Float = -1f
) {

    /**
     * to string format
     */
    override fun toString(): String {
        return "{sensorStartReading: $sensorStartReading, " +
            "sensorEndReading: $sensorEndReading, " +
            "tripId: $tripId, " +
            "gpsSignalStrength: $gpsSignalStrength, " +
            "sensorType: $sensorType, " +
            "sampleSpeed: $sampleSpeed, " +
            "speedChange: $speedChange, " +
            "milesDriven: $milesDriven, " +
            "eventStartTime: $eventStartTime, " +
            "eventEndTime: $eventEndTime, " +
            "eventStartLocation: $eventStartLocation, " +
            "eventEndLocation: $eventEndLocation, " +
            "eventDuration: $eventDuration, " +
            "eventType: $eventType, " +
            "eventConfidence: $eventConfidence}"
    }

    companion object {
        /**
         * Method to validate whether driving behavior event type should be sent
         * to the customer.
         */
        fun isValidCustomerFacingDrivingEvent(eventCode: Int, demVersion: String): Boolean {
            var version = DEFAULT_DRIVING_ENGINE_VERSION
            if (demVersion.isNotEmpty()) {
                // The major version is the text before the first dot: "4.2.1" gives 4 and "3.10"
                // gives 3. Without a dot indexOf returns -1 and substring throws, so "5" falls
                // back to 4. A non-numeric prefix such as "v5.1" also falls back.
                version = try {
                    demVersion.substring(
                        startIndex = 0,
                        endIndex = demVersion.indexOf(".")
                    ).toInt()
                } catch (e: Exception) {
                    DEFAULT_DRIVING_ENGINE_VERSION
                }
            }

            // Which speeding code is accepted depends on the driving engine major version.
            if (eventCode == SPEEDING_CODE) {
                // Exactly one of the two speeding codes passes for any version: code 3 from major
                // version 4 upward, and code 10401 below 4.
                return version >= 4
            }

            if (eventCode == TRUE_SPEEDING_CODE) {
                return version < 4
            }

            // Return true for all accepted behavior codes
            return when (eventCode) {

                // the deprecated codes 10103 and 10104 are still accepted
                BRAKING_CODE, ACCELERATION_CODE, COLLISION_CODE, PHONE_MOVEMENT_CODE,
                PHONE_USAGE_CODE, PHONE_LOCKED_CODE, PHONE_UNLOCKED_CODE, PHONE_MOVEMENT_ALT_CODE,
                PHONE_USAGE_ALT_CODE, INCOMING_CALL_CODE, OUTGOING_CALL_CODE -> {
                    true
                }
                else -> false
            }
        }
    }
}
