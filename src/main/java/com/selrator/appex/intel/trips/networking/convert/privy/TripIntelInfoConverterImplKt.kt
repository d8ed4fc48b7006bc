package com.selrator.appex.intel.trips.networking.convert.privy

import com.selrator.appex.core.ExceptionManager
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Fetches a Koin module for [TripIntelInfoConverterImpl]
 *
 * @param exceptionManager
 * the exception manager, resolved from Koin when null
 */
fun fetchTripIntelInfoConverterModule(exceptionManager: ExceptionManager? = null) = module {
    // One shared converter per Koin container; an explicitly passed exceptionManager overrides
    // Koin resolution.
    single { TripIntelInfoConverterImpl(exceptionManager ?: get()) } bind TripIntelInfoConverter::class
}
