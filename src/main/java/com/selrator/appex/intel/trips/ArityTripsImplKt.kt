@file:JvmName("ArityTripsImplKt")

package com.selrator.appex.intel.trips

import kotlinx.coroutines.CoroutineScope
import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.intel.trips.networking.TripsRepository
import com.selrator.appex.logging.ArityLogging
import com.selrator.sdk.config.ConfigurationProvider
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Exposed function to inject ArityTrips module
 *
 * @param repository
 * @param exceptionManager
 * @param scope
 * @param configurationProvider
 * @param logger
 */
internal fun fetchArityTripsModule(
    repository: TripsRepository? = null,
    exceptionManager: ExceptionManager ? = null,
    scope: CoroutineScope? = null,
    configurationProvider: ConfigurationProvider? = null,
    logger: ArityLogging? = null
) = module {
    // Each argument passed to the module is used instead of resolving it from Koin.
    single {
        ArityTripsImpl(
            repository ?: get<TripsRepository>(),
            exceptionManager ?: get<ExceptionManager>(),
            scope ?: get<CoroutineScope>(),
            configurationProvider ?: getOrNull<ConfigurationProvider>(),
            // Logging is optional; any failure while resolving it leaves it unset
            try {
                // getOrNull gives null when no logger is registered. The catch also turns any
                // exception thrown while building one into null, so the trips API can still be
                // created without logging.
                logger ?: getOrNull<ArityLogging>()
            } catch (e: Exception) {
                null
            }
        )
    } bind ArityTrips::class
}
