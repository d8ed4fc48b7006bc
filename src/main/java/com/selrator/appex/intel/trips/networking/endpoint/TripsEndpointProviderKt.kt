/*
 * Registers a single TripsEndpoint in a Koin module.
 */
@file:JvmName("TripsEndpointProviderKt")

package com.selrator.appex.intel.trips.networking.endpoint

import com.selrator.appex.core.networking.Networking
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchTripsEndpointModule(networking: Networking? = null): Module {
    return module {
        single {
            // An explicit networking argument takes precedence. Otherwise the container resolves
            // the Networking qualified as NetworkingWithAuth when the endpoint is first requested.
            TripsEndpointProvider(networking ?: get(named("NetworkingWithAuth"))).endpoint()
        } bind TripsEndpoint::class
    }
}
