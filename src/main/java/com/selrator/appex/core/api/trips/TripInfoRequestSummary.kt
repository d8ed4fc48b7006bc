/*
 * Rolls a list of trips up into totals for count, distance, duration and speeding and braking
 * events. The count is set once at construction, and every other total is computed lazily on first
 * read and then cached, so an empty list gives zero.
 */
package com.selrator.appex.core.api.trips

import android.os.Parcelable

import com.selrator.appex.core.api.measurements.DistanceConverter
import com.selrator.appex.core.api.measurements.TimeConverter

import java.util.concurrent.TimeUnit

import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class TripInfoRequestSummary(
    private val trips: List<TripInfo>
) : Parcelable {

    @IgnoredOnParcel
    val tripCount: Int = trips.size

    /**
     * Each trip's distance is converted to miles before summing.
     */
    @IgnoredOnParcel
    val totalDistance by lazy { DistanceConverter(trips.sumOf { it.totalDistance.toMiles() }) }

    val speedingEventCount by lazy {
        trips.sumBy { trip ->
            trip.speedingCount
        }
    }
    val extremeBrakingEventCount by lazy {
        trips.sumBy { trip ->
            trip.extremeBrakingCount
        }
    }
    val hardBrakingEventCount by lazy {
        trips.sumBy { trip ->
            trip.hardBrakingCount
        }
    }

    @IgnoredOnParcel
    val totalDuration by lazy {
        // Durations are summed as whole seconds.
        TimeConverter(
            trips.sumBy { trip -> trip.duration.toSeconds().toInt() },
            TimeUnit.SECONDS
        )
    }
}
