/*
 * Holds one detected driving event in a trip: its type, span in time and place, speeds, distance,
 * GPS signal strength and sensor source. It can be parcelled between Android components and
 * serialized with kotlinx.serialization.
 */
package com.selrator.appex.core.api.trips

import android.location.Location
import android.os.Parcelable
import com.selrator.appex.core.api.driving.DrivingEventType
import com.selrator.appex.core.api.driving.SensorType
import com.selrator.appex.core.api.measurements.DateConverter
import com.selrator.appex.core.api.measurements.DistanceConverter
import com.selrator.appex.core.api.measurements.SpeedConverter
import com.selrator.appex.core.api.measurements.TimeConverter
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Parcelize
@Serializable
data class TripEventDetail(
    val type: DrivingEventType,
    @Contextual val duration: TimeConverter,
    @Contextual val startLocation: Location,
    @Contextual val endLocation: Location,
    @Contextual val startTime: DateConverter,
    @Contextual val endTime: DateConverter,
    @Contextual val sampleSpeed: SpeedConverter,
    @Contextual val speedChange: SpeedConverter,
    @Contextual val distance: DistanceConverter,
    val gpsSignalStrength: Int,
    val sensorMethod: SensorType
) : Parcelable
