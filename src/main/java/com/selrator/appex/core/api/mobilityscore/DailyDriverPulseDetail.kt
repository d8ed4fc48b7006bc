package com.selrator.appex.core.api.mobilityscore

import com.selrator.appex.core.api.driving.DrivingEventType
import com.selrator.appex.core.api.measurements.DateConverter
import kotlinx.serialization.Contextual

/**
 * Contextual fields need serializers for DateConverter and DrivingEventType registered in the
 * SerializersModule.
 */
@kotlinx.serialization.Serializable
data class DailyDriverPulseDetail(
    val tripId: String,
    @Contextual
    val tripStart: DateConverter,
    val score: Int,
    val events: List<@Contextual DrivingEventType>,
)
