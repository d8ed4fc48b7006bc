package com.ixtaren.internal.api.types

import com.google.android.gms.location.DetectedActivity

/**
 * One activity-recognition reading from Play Services: when, and which activity.
 */
class GoogleMotionReading(val timestamp: Long, val motionType: MotionType) {

    /** The activities Play Services detects, each with its DetectedActivity code. */
    enum class MotionType(val detectedActivityType: Int) {
        IN_VEHICLE(DetectedActivity.IN_VEHICLE),
        ON_BICYCLE(DetectedActivity.ON_BICYCLE),
        ON_FOOT(DetectedActivity.ON_FOOT),
        STILL(DetectedActivity.STILL),
        UNKNOWN(DetectedActivity.UNKNOWN),
        TILTING(DetectedActivity.TILTING),
        WALKING(DetectedActivity.WALKING),
        RUNNING(DetectedActivity.RUNNING)
    }
}
