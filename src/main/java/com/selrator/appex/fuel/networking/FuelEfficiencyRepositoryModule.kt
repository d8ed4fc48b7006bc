/*
 * Builds a Koin module that registers one FuelEfficiencyRepositoryImpl bound to the
 * FuelEfficiencyRepository interface. Any dependency passed in is used as given, and any left null
 * is resolved from the Koin graph.
 */
@file:JvmName("FuelEfficiencyRepositoryImplKt")

package com.selrator.appex.fuel.networking

import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.networking.Networking
import com.selrator.appex.fuel.networking.convert.FuelEfficiencyConverter
import com.selrator.appex.fuel.networking.endpoint.FuelEfficiencyEndpoint
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchFuelEfficiencyRepositoryModule(
    networking: Networking? = null,
    sessionStore: SessionStore? = null,
    fuelEfficiencyEndpoint: FuelEfficiencyEndpoint? = null,
    converter: FuelEfficiencyConverter? = null,
): Module = module {
    // single creates the instance once, on first resolution, and reuses it afterwards.
    single {
        // If networking is not passed in, a Networking registered under the name
        // "NetworkingWithAuth" must exist, or resolution fails.
        FuelEfficiencyRepositoryImpl(
            networking = networking ?: get(named("NetworkingWithAuth")),
            sessionStore = sessionStore ?: get(),
            fuelEfficiencyEndpoint = fuelEfficiencyEndpoint ?: get(),
            converter = converter ?: get()
        )
    } bind FuelEfficiencyRepository::class
}
