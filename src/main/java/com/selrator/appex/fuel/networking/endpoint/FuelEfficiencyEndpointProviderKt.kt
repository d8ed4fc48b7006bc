/*
 * Builds a Koin module that registers one FuelEfficiencyEndpoint singleton, created through
 * FuelEfficiencyEndpointProvider from either the passed Networking or a Koin lookup.
 */
@file:JvmName("FuelEfficiencyEndpointProviderKt")

package com.selrator.appex.fuel.networking.endpoint

import com.selrator.appex.core.networking.Networking
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchFuelEfficiencyEndpointModule(networking: Networking? = null) = module {
  // Koin creates this single on first resolution by default, so the named Networking must be
  // registered before then.
  single {
    FuelEfficiencyEndpointProvider(
      // Falls back to the authenticated networking instance registered in Koin
      networking ?: get<Networking>(named("NetworkingWithAuth"))
    ).endpoint()
  } bind FuelEfficiencyEndpoint::class
}
