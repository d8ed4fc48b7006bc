package com.selrator.appex.intel.trips.networking.convert.privy

import com.selrator.appex.core.ExceptionManager

import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Fetches the [TripDetailConverterImpl] for Koin.
 *
 * @param exceptionManager an exception manager; when null, it is resolved from Koin.
 * @return a Koin module providing [TripDetailConverter].
 */
internal fun fetchTripDetailConverter(
    exceptionManager: ExceptionManager? = null
) = module {
    // One shared instance per Koin container, also resolvable as TripDetailConverter. A passed
    // exception manager takes precedence over the Koin one.
    single {
        TripDetailConverterImpl(exceptionManager ?: get())
    } bind TripDetailConverter::class
}
