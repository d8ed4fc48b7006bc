/*
 * Wraps a Networking instance and asks it to create a FuelEfficiencyEndpoint implementation on
 * each call to endpoint().
 */
package com.selrator.appex.fuel.networking.endpoint

import com.selrator.appex.core.networking.Networking

internal class FuelEfficiencyEndpointProvider(
    private val network: Networking
) {

    fun endpoint(): FuelEfficiencyEndpoint = network.create(FuelEfficiencyEndpoint::class.java)
}
