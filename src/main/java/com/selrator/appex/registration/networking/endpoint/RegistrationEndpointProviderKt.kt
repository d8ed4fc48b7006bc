/*
 * Registers one RegistrationEndpoint in Koin, built from the passed Networking or, failing that,
 * the one qualified "NetworkNoAuth", so every registration call shares that client.
 */
package com.selrator.appex.registration.networking.endpoint

import com.selrator.appex.core.networking.Networking
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

internal fun fetchRegistrationEndpointModule(
    networking: Networking? = null
) = module {
    single<RegistrationEndpoint> {
        RegistrationEndpointProvider(
            networking ?: get<Networking>(named("NetworkNoAuth"))
        ).endpoint()
    } bind RegistrationEndpoint::class
}
