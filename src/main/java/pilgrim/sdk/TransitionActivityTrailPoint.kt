/*
 * Turns a recorded activity transition, given as a timestamp and a motion type name, into a
 * SensorUpdate carrying a GoogleMotionReading, or no reading when the timestamp is not positive.
 */
package pilgrim.sdk

import com.ixtaren.internal.api.types.GoogleMotionReading
import com.ixtaren.internal.api.types.GoogleMotionReading.MotionType
import com.ixtaren.internal.api.types.SensorUpdate
import com.ixtaren.internal.util.FsLog

data class TransitionActivityTrailPoint(
    val timestamp: Long,
    val activityEvent: String
) {
    internal fun toMotionUpdate(): SensorUpdate {
        // valueOf throws IllegalArgumentException when activityEvent does not exactly match a
        // MotionType name.
        val motionAPIDetectedType = MotionType.valueOf(activityEvent).detectedActivityType
        // A timestamp of zero or below yields an update whose reading is null.
        val apiMotion = if (timestamp > 0) {
            val motionType = MotionType.values().firstOrNull { it.detectedActivityType == motionAPIDetectedType } ?: MotionType.UNKNOWN
            if (motionType == MotionType.UNKNOWN) {
                FsLog.e("GoogleMotionReading", "Encountered unknown motion type with int: $motionAPIDetectedType")
            }
            GoogleMotionReading(timestamp, motionType)
        } else null
        return SensorUpdate(googleMotionReading = apiMotion)
    }
}
