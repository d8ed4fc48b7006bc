package com.selrator.appex.intel.trips.networking.convert.privy

import android.location.Location

import com.selrator.appex.core.api.schema.trips.TripDetailsSchema
import com.selrator.appex.core.api.schema.trips.TripGeopointSchema
import com.selrator.appex.core.api.trips.TripDetail

/**
 * Functions to convert trip detail data into schema.
 */
interface TripDetailConverter {
    /**
     * Convert [TripDetailsSchema] into [TripDetail].
     *
     * @param schema [TripDetailsSchema] to be converted to [TripDetail].
     * @return [TripDetail] data class.
     */
    fun convert(schema: TripDetailsSchema): TripDetail

    /**
     * Convert [TripGeopointSchema] into a list of [android.location.Location].
     *
     * @param gpsEndpoints [TripGeopointSchema] from the backend.
     * @return a list of [android.location.Location].
     */
    fun convert(gpsEndpoints: TripGeopointSchema): List<Location>
}
