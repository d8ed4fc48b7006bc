/*
 * Groups the converter, endpoint, repository and facade modules so the whole fuel efficiency stack
 * can be loaded together.
 */
@file:JvmName("ModulesKt")

package com.selrator.appex.fuel

import com.selrator.appex.fuel.networking.convert.fetchFuelEfficiencyConverterModule
import com.selrator.appex.fuel.networking.endpoint.fetchFuelEfficiencyEndpointModule
import com.selrator.appex.fuel.networking.fetchFuelEfficiencyRepositoryModule

/**
 * Each factory is called with its default arguments, so every dependency is resolved from the
 * container.
 */
val fuelEfficiencyModules = listOf(
    fetchFuelEfficiencyConverterModule(),
    fetchFuelEfficiencyEndpointModule(),
    fetchFuelEfficiencyRepositoryModule(),
    fetchArityFuelEfficiencyModule()
)
