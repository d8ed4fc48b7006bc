/*
 * Holds one trip's score entry: its id, start time, score and the driving events recorded on it.
 */
package com.selrator.appex.core.api.mobilityscore

import android.os.Parcelable
import com.selrator.appex.core.api.driving.DrivingEventType
import com.selrator.appex.core.api.measurements.DateConverter
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Contextual

/**
 * Fields marked Contextual need a serializer registered in the serialization module at runtime,
 * otherwise encoding or decoding this class throws.
 */
@kotlinx.serialization.Serializable
@Parcelize
data class DailyDriverPulseDetail(
    val tripId: String,
    @Contextual
    val tripStart: DateConverter,
    val score: Int,
    val events: List<@Contextual DrivingEventType>,
) : Parcelable
