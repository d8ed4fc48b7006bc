/*
 * Asks the injected Networking to create a TripsEndpoint implementation.
 */
package com.selrator.appex.intel.trips.networking.endpoint

import com.selrator.appex.core.networking.Networking

internal class TripsEndpointProvider(private val network: Networking) {
    fun endpoint(): TripsEndpoint {
        return network.create(TripsEndpoint::class.java)
    }
}
