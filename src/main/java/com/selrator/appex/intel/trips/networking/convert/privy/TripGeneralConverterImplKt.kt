package com.selrator.appex.intel.trips.networking.convert.privy

import com.selrator.appex.core.ExceptionManager
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Fetches a Koin module for [TripGeneralConverterImpl], bound as [TripGeneralConverter].
 *
 * @param exceptionManager
 * the exception manager, resolved from Koin when null
 */
fun fetchTripGeneralConverterModule(exceptionManager: ExceptionManager? = null) =
    module {
        // One shared converter per Koin container; an explicitly passed exceptionManager takes
        // precedence over the Koin-resolved one.
        single { TripGeneralConverterImpl(exceptionManager ?: get()) } bind TripGeneralConverter::class
    }
