/*
 * One overload converts a single page together with its page number, the other a whole list of
 * pages. Both signal failure with ConversionException, which @Throws declares for Java callers.
 */
package com.selrator.appex.intel.trips.networking.convert.privy

import com.selrator.appex.core.api.schema.trips.TripSummarySchema
import com.selrator.appex.core.api.trips.TripIntelInfo
import com.selrator.appex.intel.trips.networking.convert.ConversionException

/**
 * Converts pages of trip summaries from the backend into [TripIntelInfo].
 */
interface TripIntelInfoConverter {
    @Throws(ConversionException::class)
    fun convert(schema: TripSummarySchema, pageNumber: Int): TripIntelInfo

    @Throws(ConversionException::class)
    fun convert(pages: List<TripSummarySchema>): TripIntelInfo
}
