/*
 * Immutable record of a commute's likelihood, origin and destination timing, identifiers and
 * paths, serializable with kotlinx.serialization and passable as an Android Parcelable.
 */
package com.selrator.appex.core.api.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
public data class Commute(
    public val likelihood: Double,
    public val origin: Origin,
    public val departureDay: DayOfWeek,
    @Contextual
    public val departureTimeRange: TimeRange,
    public val destination: Destination,
    public val arrivalDay: DayOfWeek,
    @Contextual
    public val arrivalTimeRange: TimeRange,
    public val lastUpdate: String,
    public val commuteId: String,
    public val latestTripId: String,
    public val paths: List<CommutePath>,
) : Parcelable
