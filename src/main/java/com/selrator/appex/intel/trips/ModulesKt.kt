/*
 * Gathers the trip-intelligence Koin modules into one list: converters, the ArityTrips binding,
 * the endpoint and the repository.
 */
@file:JvmName("ModulesKt")

package com.selrator.appex.intel.trips

import com.selrator.appex.intel.trips.networking.fetchTripRepoModule
import com.selrator.appex.intel.trips.networking.convert.fetchTripConverterModule
import com.selrator.appex.intel.trips.networking.convert.privy.fetchTripDetailConverter
import com.selrator.appex.intel.trips.networking.convert.privy.fetchTripGeneralConverterModule
import com.selrator.appex.intel.trips.networking.convert.privy.fetchTripIntelInfoConverterModule
import com.selrator.appex.intel.trips.networking.endpoint.fetchTripsEndpointModule

/**
 * Every factory here is called without arguments, once, when this top-level property is
 * initialized, and the resulting modules are loaded into Koin together.
 */
val tripIntelModules = listOf(
    fetchTripGeneralConverterModule(),
    fetchTripIntelInfoConverterModule(),
    fetchTripDetailConverter(),
    fetchArityTripsModule(),
    fetchTripConverterModule(),
    fetchTripsEndpointModule(),
    fetchTripRepoModule()
)
