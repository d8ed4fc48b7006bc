/*
 * Builds the Koin module that provides the fuel efficiency facade. Any argument passed in is used
 * as given, and anything left null is resolved from the container. The facade is registered once
 * and bound to its interface.
 */
@file:JvmName("ArityFuelEfficiencyImplKt")

package com.selrator.appex.fuel

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.fuel.networking.FuelEfficiencyRepository
import com.selrator.appex.logging.ArityLogging
import com.selrator.sdk.config.ConfigurationProvider
import kotlinx.coroutines.CoroutineScope
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchArityFuelEfficiencyModule(
    configurationProvider: ConfigurationProvider? = null,
    repository: FuelEfficiencyRepository? = null,
    exceptionManager: ExceptionManager? = null,
    coroutineScope: CoroutineScope? = null,
    logger:ArityLogging? = null
) = module {
    // Optional dependencies use getOrNull and may stay null. Required ones use get, which throws
    // if nothing is registered for them.
    single { ArityFuelEfficiencyImpl(
        configurationProvider ?: getOrNull(),
        repository ?: get(),
        exceptionManager ?: get(),
        coroutineScope ?: get(),
        logger ?:getOrNull()
    ) } bind ArityFuelEfficiency::class
}
