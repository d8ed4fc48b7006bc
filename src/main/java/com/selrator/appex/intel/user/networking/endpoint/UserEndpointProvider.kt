/*
 * Builds the UserEndpoint implementation from a Networking instance and exposes it as a Koin
 * singleton.
 */
package com.selrator.appex.intel.user.networking.endpoint

import com.selrator.appex.core.networking.Networking
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.module

internal class UserEndpointProvider(
    private val network: Networking
) {
    fun endpoint(): UserEndpoint {
        return network.create(UserEndpoint::class.java)
    }
}

/**
 * A passed network wins; otherwise the singleton resolves the Networking named
 * "NetworkingWithAuth" when it is first created.
 */
fun fetchUserEndpointModule(network: Networking? = null): Module = module {
    single<UserEndpoint> {
        (network ?: get<Networking>(named("NetworkingWithAuth"))).run {
            UserEndpointProvider(this).endpoint()
        }
    }
}
