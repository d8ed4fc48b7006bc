/*
 * Groups the speed, point-count, duration, battery and trip-limit thresholds for detecting an
 * automotive trip stop into one serializable value.
 */
package com.selrator.coreengine.remoteconfig.beans.eventconfig

import kotlinx.serialization.Serializable

/**
 * Every field has a default, so decoding fills in any key the payload leaves out; speeds are in
 * miles per hour and durations in seconds.
 */
@Serializable
data class AutomotiveTripStopConfig(
    val locationInactivityTimeout: Int = 360,
    val locationStopSpeedInMPH: Float = 10.0f,
    val locationDurationSeconds: Int = 360,
    val locationPointsRequired: Int = 5,
    val motionStopSpeedMPH: Float = 5.0f,
    val motionStopPointsRequired: Int = 3,
    val minBatteryLevelWhileCharging: Float = 0.05f, // 5%
    val minBatteryLevelWhileUnPlugged: Float = 0.15f, // 15%
    val maxTripRecordingDistanceMiles: Float = 1000.0f, // 1000 miles
    val maxTripRecordingTimeSeconds: Int = 25200, // 7 Hours
    val locationEndTimeSpeedInMPH: Float = 2.75f,
)
