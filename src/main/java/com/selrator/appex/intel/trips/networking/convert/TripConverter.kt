/*
 * Defines the two-way mapping between network schemas and domain trip models. Summary and detail
 * schemas come in and become TripIntelInfo or TripDetail, while update properties and rejection
 * reasons go out as request schemas. Geopoint schemas become Location lists, and two helpers
 * format timestamps as day-boundary strings for date-ranged queries. Conversion methods declare
 * ConversionException.
 */
package com.selrator.appex.intel.trips.networking.convert

import android.location.Location
import com.selrator.appex.core.api.schema.trips.TripDetailsSchema
import com.selrator.appex.core.api.schema.trips.TripGeopointSchema
import com.selrator.appex.core.api.schema.trips.TripRejectionSchema
import com.selrator.appex.core.api.schema.trips.TripSummarySchema
import com.selrator.appex.core.api.schema.trips.TripUpdatePropertiesSchema
import com.selrator.appex.core.api.trips.TripDetail
import com.selrator.appex.core.api.trips.TripIntelInfo
import com.selrator.appex.core.api.trips.TripRejectionReason
import com.selrator.appex.core.api.trips.TripUpdateProperties

interface TripConverter {
    @Throws(ConversionException::class)
    fun convert(schema: TripSummarySchema, pageNumber: Int): TripIntelInfo

    @Throws(ConversionException::class)
    fun convert(schema: TripDetailsSchema): TripDetail

    /**
     * Builds a single TripIntelInfo from a list of summary schemas, with no page number given.
     */
    @Throws(ConversionException::class)
    fun convert(results: ArrayList<TripSummarySchema>): TripIntelInfo

    @Throws(ConversionException::class)
    fun convert(properties: TripUpdateProperties): TripUpdatePropertiesSchema

    @Throws(ConversionException::class)
    fun convert(properties: TripRejectionReason): TripRejectionSchema

    @Throws(ConversionException::class)
    fun convert(gpsEndpoints: TripGeopointSchema): List<Location>

    /**
     * Both day-string helpers return strings, not timestamps.
     */
    fun toBeginningOfDayString(time: Long): String

    fun toEndOfDayString(time: Long): String
}
