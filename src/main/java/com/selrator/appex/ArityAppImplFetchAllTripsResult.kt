/*
 * Delivers a TripIntelInfo result to the receiver through onResult, casting the receiver to
 * ArityApp.QueryListener.
 */
package com.selrator.appex

import com.selrator.appex.core.api.trips.TripIntelInfo

internal class ArityAppImplFetchAllTripsResult(private val receiver: Any?) : (TripIntelInfo) -> Unit {
    override fun invoke(p1: TripIntelInfo) {
        (receiver as ArityApp.QueryListener<Any?>).onResult(p1)
    }
}
