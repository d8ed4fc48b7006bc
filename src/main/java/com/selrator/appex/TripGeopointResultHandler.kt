/*
 * Adapts a geopoint-detail query listener so that a query's result function can be given as this
 * object, forwarding each detail unchanged to onResult.
 */
package com.selrator.appex

import com.selrator.appex.core.api.trips.TripGeopointDetail

internal class TripGeopointResultHandler(
    private val listener: ArityApp.QueryListener<TripGeopointDetail>
) : (TripGeopointDetail) -> Unit {
    override fun invoke(tripGeopointDetail: TripGeopointDetail) {
        listener.onResult(tripGeopointDetail)
    }
}
