/*
 * Adapts a geopoint-detail query listener to a plain function, passing each exception unchanged to
 * its onFailure.
 */
package com.selrator.appex

import com.selrator.appex.core.api.trips.TripGeopointDetail

internal class TripGeopointFailureHandler(
    private val listener: ArityApp.QueryListener<TripGeopointDetail>
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        listener.onFailure(exception)
    }
}
