/*
 * Maps TripUpdateProperties to the backend's TripUpdatePropertiesSchema in one call, and, unlike
 * FuelEfficiencyConverter, declares no exception.
 */
package com.selrator.appex.intel.trips.networking.convert.privy

import com.selrator.appex.core.api.schema.trips.TripUpdatePropertiesSchema
import com.selrator.appex.core.api.trips.TripUpdateProperties

/**
 * Converts a trip update into the schema the backend takes.
 */
interface TripGeneralConverter {
    fun convert(properties: TripUpdateProperties): TripUpdatePropertiesSchema
}
