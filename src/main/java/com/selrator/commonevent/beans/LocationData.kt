package com.selrator.commonevent.beans

/**
 * One location fix as the engine hands it to common events: position, speed (m/s), accuracy
 * (m), altitude (m), course (degrees), the time since boot (ns), the wall-clock time it was
 * received (ms) and the fix's GPS time (ms).
 */
data class LocationData(
    val verticalAccuracyMeters: Float,
    val latitude: Double,
    val longitude: Double,
    val speedMetersPerSecond: Float,
    val accuracyMeters: Float,
    val altitudeMeters: Double,
    val courseAngle: Float,
    val timestampSinceBootNanos: Long,
    val timestampMs: Long,
    val gpsTime: Long
)
