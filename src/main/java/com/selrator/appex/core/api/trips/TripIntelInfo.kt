/*
 * Holds one page of trips for a time window, with optional paging details.
 */
package com.selrator.appex.core.api.trips

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class TripIntelInfo(
    val since: Long?,
    val until: Long?,
    val trips: List<TripInfo>,
    val paging: TripPaging?
) : Parcelable {
    /**
     * Built once, on first read, from this page's trips only.
     */
    val requestSummary by lazy {
        TripInfoRequestSummary(trips = trips)
    }
}
