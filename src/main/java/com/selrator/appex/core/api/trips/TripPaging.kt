/*
 * Derives a one-based page number and a page count from a zero-based index and a total trip count.
 */
package com.selrator.appex.core.api.trips

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class TripPaging(
    private val totalTripsInQuery: Int,
    val currentPageIndex: Int
) : Parcelable {
    val currentPageNumber: Int = currentPageIndex + 1

    /**
     * Ceiling division: 26 trips gives 50/25 = 2 pages, while 25 or fewer give 1.
     */
    val totalPageCount by lazy {
        // page size of 25 trips
        if (totalTripsInQuery > 25) (totalTripsInQuery + 24) / 25 else 1
    }
}
