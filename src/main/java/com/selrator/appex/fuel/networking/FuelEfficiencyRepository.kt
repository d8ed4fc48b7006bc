/*
 * Defines the fuel efficiency query contract: a score summary since a given time, or a score
 * detail for one trip, where null means no data and failures surface as FuelEfficiencyException.
 */
package com.selrator.appex.fuel.networking

import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreDetail
import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreInfo

interface FuelEfficiencyRepository {

    @Throws(FuelEfficiencyException::class)
    suspend fun queryFuelEfficiencyInfo(since: Long): FuelEfficiencyScoreInfo?

    @Throws(FuelEfficiencyException::class)
    suspend fun queryFuelEfficiencyInfoForTrip(tripId: String?): FuelEfficiencyScoreDetail?

    class FuelEfficiencyException(message: String?) : Exception(message)
}
