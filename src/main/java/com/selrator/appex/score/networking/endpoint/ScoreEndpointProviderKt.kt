/*
 * Builds a Koin module that supplies a single ScoreEndpoint created through a Networking instance.
 */
@file:JvmName("ScoreEndpointProviderKt")

package com.selrator.appex.score.networking.endpoint

import com.selrator.appex.core.networking.Networking
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchScoreEndpointModule(network: Networking? = null) = module {
    single<ScoreEndpoint> {
        // Without an explicit Networking, the instance registered under the NetworkingWithAuth
        // qualifier is used.
        val resolvedNetworking = network ?: get(named("NetworkingWithAuth"))
        ScoreEndpointProvider(resolvedNetworking).endpoint()
    } bind ScoreEndpoint::class
}
