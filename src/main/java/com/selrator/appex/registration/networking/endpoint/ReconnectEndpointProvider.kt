/*
 * Wraps a Networking instance and has it create the ReconnectEndpoint implementation on each
 * endpoint() call.
 */
package com.selrator.appex.registration.networking.endpoint

import com.selrator.appex.core.networking.Networking

internal class ReconnectEndpointProvider(val networking: Networking) {

    /**
     * Retrofit2 endpoint.
     */
    fun endpoint(): ReconnectEndpoint = networking.create(ReconnectEndpoint::class.java)

}
