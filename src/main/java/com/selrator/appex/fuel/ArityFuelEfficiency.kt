/*
 * Declares callback-based queries for fuel efficiency scores, for a summary since a given time or
 * for the detail of one trip.
 */
package com.selrator.appex.fuel

import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreDetail
import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreInfo

interface ArityFuelEfficiency {
    /**
     * The result may be null even on success.
     */
    fun queryFuelEfficiencyInfo(
        since: Long,
        onFailure: (Exception) -> Unit,
        onSuccess: (FuelEfficiencyScoreInfo?) -> Unit
    )

    fun queryFuelEfficiencyInfoForTrip(
        tripId: String,
        onFailure: (Exception) -> Unit,
        onSuccess: (FuelEfficiencyScoreDetail?) -> Unit
    )
}
