/*
 * Runs the detail query for one trip when invoked, choosing the with-events or plain query from
 * includeEvents and handing the listener's onFailure and onResult straight to it.
 */
package com.selrator.appex

import com.selrator.appex.core.api.trips.TripDetail

internal class FetchTripDetailsAction(
    private val includeEvents: Boolean,
    private val impl: ArityAppImpl,
    private val tripId: String,
    private val listener: ArityApp.QueryListener<TripDetail>
) : () -> Unit {
    override fun invoke() {
        if (includeEvents) {
            impl.trips.queryTripDetailsWithEvents(tripId, listener::onFailure, listener::onResult)
        } else {
            impl.trips.queryTripDetails(tripId, listener::onFailure, listener::onResult)
        }
    }
}
