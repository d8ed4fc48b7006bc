/*
 * Implements TripConverter by delegating each conversion to one of three converters: summary
 * schemas go to TripIntelInfoConverter, detail and geopoint schemas to TripDetailConverter, and
 * update properties to TripGeneralConverter. Rejection reasons are mapped inline. The class
 * extends BaseConverter, which receives the ExceptionManager and supplies toDayString, so both
 * day-boundary helpers format through the same routine.
 */
package com.selrator.appex.intel.trips.networking.convert

import android.location.Location
import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.schema.trips.TripDetailsSchema
import com.selrator.appex.core.api.schema.trips.TripGeopointSchema
import com.selrator.appex.core.api.schema.trips.TripRejectionSchema
import com.selrator.appex.core.api.schema.trips.TripSummarySchema
import com.selrator.appex.core.api.schema.trips.TripUpdatePropertiesSchema
import com.selrator.appex.core.api.trips.TripDetail
import com.selrator.appex.core.api.trips.TripIntelInfo
import com.selrator.appex.core.api.trips.TripRejectionReason
import com.selrator.appex.core.api.trips.TripUpdateProperties
import com.selrator.appex.intel.trips.networking.convert.privy.BaseConverter
import com.selrator.appex.intel.trips.networking.convert.privy.TripDetailConverter
import com.selrator.appex.intel.trips.networking.convert.privy.TripGeneralConverter
import com.selrator.appex.intel.trips.networking.convert.privy.TripIntelInfoConverter
import java.util.Calendar
import java.util.Date

/**
 * exceptionManager is not stored here; it is passed only to BaseConverter.
 */
internal class TripConverterImpl(
    private val tripIntelInfoConverter: TripIntelInfoConverter,
    private val tripDetailConverter: TripDetailConverter,
    private val tripIntelGeneralConverter: TripGeneralConverter,
    exceptionManager: ExceptionManager
) : BaseConverter(exceptionManager), TripConverter {

    @Throws(ConversionException::class)
    override fun convert(schema: TripSummarySchema, pageNumber: Int): TripIntelInfo =
        tripIntelInfoConverter.convert(schema, pageNumber)

    @Throws(ConversionException::class)
    override fun convert(schema: TripDetailsSchema): TripDetail = tripDetailConverter.convert(schema)

    @Throws(ConversionException::class)
    override fun convert(results: ArrayList<TripSummarySchema>): TripIntelInfo =
        tripIntelInfoConverter.convert(results)

    @Throws(ConversionException::class)
    override fun convert(properties: TripUpdateProperties): TripUpdatePropertiesSchema =
        tripIntelGeneralConverter.convert(properties)

    @Throws(ConversionException::class)
    override fun convert(properties: TripRejectionReason): TripRejectionSchema =
        TripRejectionSchema(properties.reasonCode)

    override fun convert(gpsEndpoints: TripGeopointSchema): List<Location> =
        tripDetailConverter.convert(gpsEndpoints)

    /**
     * The timestamp goes to toDayString unchanged, with no shift to midnight here.
     */
    override fun toBeginningOfDayString(time: Long): String = toDayString(time)

    /**
     * Returns the start of the following day, in the default time zone. For example, 15:30 on the
     * 10th becomes 15:30 on the 11th and then 00:00:00.000 on the 11th.
     */
    override fun toEndOfDayString(time: Long): String {
        val cal = Calendar.getInstance()
        cal.time = Date(time)
        // The day is added before clearing the fields; Calendar rolls month and year, so the 31st
        // of a month becomes the 1st of the next month.
        cal.add(Calendar.DATE, 1)
        // HOUR_OF_DAY uses the 24-hour field, so the result is midnight whether the input was AM
        // or PM.
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return toDayString(cal.timeInMillis)
    }
}
