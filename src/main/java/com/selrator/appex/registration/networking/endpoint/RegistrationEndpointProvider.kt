package com.selrator.appex.registration.networking.endpoint

import com.selrator.appex.core.networking.Networking

/**
 * Provides referenced retrofit2 endpoints for communication with registration services.
 *
 */

internal class RegistrationEndpointProvider(val networking: Networking) {


    /**
     * Retrofit2 endpoint.
     */
    fun endpoint(): RegistrationEndpoint = networking.create(RegistrationEndpoint::class.java)

}
