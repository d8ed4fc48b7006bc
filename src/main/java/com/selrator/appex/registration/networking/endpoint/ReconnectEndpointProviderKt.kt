/*
 * Registers one ReconnectEndpoint in Koin, built from the passed Networking or, failing that, the
 * one qualified "NetworkNoAuth".
 */
package com.selrator.appex.registration.networking.endpoint

import com.selrator.appex.core.networking.Networking
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

internal fun fetchReconnectEndpointProviderModule(
    networking: Networking? = null
) = module {
    // Created on first request and then reused for every later injection.
    single<ReconnectEndpoint> {
        ReconnectEndpointProvider(
            networking ?: get<Networking>(named("NetworkNoAuth"))
        ).endpoint()
    } bind ReconnectEndpoint::class
}
