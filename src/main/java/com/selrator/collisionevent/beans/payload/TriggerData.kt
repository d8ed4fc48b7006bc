/*
 * Converts an EventTrigger snapshot into a kotlinx-serializable payload holding the event time
 * plus motion and location data, with locationData serialized under the key gpsData.
 */
package com.selrator.collisionevent.beans.payload

import com.selrator.collisionevent.beans.samples.EventTrigger
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TriggerData(val eventTime: Long,
                       val accelData: MotionData,
                       @SerialName("gpsData")
                       val locationData: LocationData) {
    companion object {
        /**
         * JvmStatic lets Java callers use TriggerData.create(trigger) directly; only the timestamp
         * and both sample arrays are carried over, while the thresholds, speed and coordinates are
         * dropped.
         */
        @JvmStatic
        fun create(triggerSnapshot: EventTrigger): TriggerData {
            return TriggerData(
                triggerSnapshot.eventTimestamp,
                MotionData.create(triggerSnapshot.eventAccelData),
                LocationData.create(triggerSnapshot.eventLocData))

        }
    }
}
