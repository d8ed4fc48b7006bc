/*
 * Queries one page of trips between since and until, passed through unchanged. Only a positive
 * pageSize reaches the query; 0 or less fails the listener without calling it.
 */
package com.selrator.appex

import com.selrator.appex.core.api.trips.TripIntelInfo

internal class FetchTripsPageAction(
    private val pageSize: Int,
    private val impl: ArityAppImpl,
    private val since: Long,
    private val until: Long,
    private val pageNumber: Int,
    private val listener: ArityApp.QueryListener<TripIntelInfo>
) : () -> Unit {
    override fun invoke() {
        if (pageSize > 0) {
            impl.trips.queryTrips(since, until, pageSize, pageNumber, listener::onFailure, listener::onResult)
        } else {
            listener.onFailure(Exception("Page Size must be at least 1 or greater"))
        }
    }
}
