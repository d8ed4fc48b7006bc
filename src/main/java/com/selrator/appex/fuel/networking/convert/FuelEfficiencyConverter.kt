/*
 * Both conversions read the same FuelEfficiencySchema, one into a detail and one into a summary
 * info, and may throw ConversionException. toDayString works the other way, formatting a time for
 * the request.
 */
package com.selrator.appex.fuel.networking.convert

import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreDetail
import com.selrator.appex.core.api.fuelefficiency.FuelEfficiencyScoreInfo
import com.selrator.appex.core.api.schema.fuelefficiency.FuelEfficiencySchema

/**
 * Turns the fuel efficiency service's answers into the SDK's types.
 */
interface FuelEfficiencyConverter {
    @Throws(ConversionException::class)
    fun convertToFuelEfficiencyScoreDetail(schema: FuelEfficiencySchema): FuelEfficiencyScoreDetail

    @Throws(ConversionException::class)
    fun convertToFuelEfficiencyScoreInfo(schema: FuelEfficiencySchema): FuelEfficiencyScoreInfo

    /**
     * The day of [time] as the service's since parameter.
     */
    fun toDayString(time: Long): String
}
