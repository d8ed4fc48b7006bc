/*
 * Adapts a trip-list query listener to a plain function, forwarding each trip result unchanged to
 * its onResult.
 */
package com.selrator.appex

import com.selrator.appex.core.api.trips.TripIntelInfo

internal class TripsResultHandler(
    private val listener: ArityApp.QueryListener<TripIntelInfo>
) : (TripIntelInfo) -> Unit {
    override fun invoke(trips: TripIntelInfo) {
        listener.onResult(trips)
    }
}
