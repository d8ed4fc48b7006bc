/*
 * Adapts a trip-list query listener to a plain function, passing each exception unchanged to its
 * onFailure.
 */
package com.selrator.appex

import com.selrator.appex.core.api.trips.TripIntelInfo

internal class TripsFailureHandler(
    private val listener: ArityApp.QueryListener<TripIntelInfo>
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        listener.onFailure(exception)
    }
}
