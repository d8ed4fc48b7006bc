/*
 * Builds the Koin module that supplies the fuel efficiency converter.
 */
package com.selrator.appex.fuel.networking.convert

import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

internal fun fetchFuelEfficiencyConverterModule(): Module {
    return module {
        // single keeps one shared instance, and bind makes it resolvable as
        // FuelEfficiencyConverter.
        single { FuelEfficiencyConverterImpl() } bind FuelEfficiencyConverter::class
    }
}
