/*
 * Builds a Koin module that registers one shared MobilityScoreRepositoryImpl under the
 * MobilityScoreRepository type. It uses any dependencies the caller supplies and resolves the rest
 * from the Koin graph.
 */
package com.selrator.appex.mobilityscore.networking

import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.networking.Networking
import com.selrator.appex.mobilityscore.networking.convert.MobilityScoreConverter
import com.selrator.appex.mobilityscore.networking.endpoint.MobilityScoreEndpoint
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchMobilityScoreRepo(
    networking: Networking? = null,
    sessionStore: SessionStore? = null,
    endpoint: MobilityScoreEndpoint? = null,
    converter: MobilityScoreConverter? = null,
) = module {
    single {
        // Each null argument falls back to Koin. Networking is looked up by the
        // "NetworkingWithAuth" qualifier, and the other dependencies by type alone.
        MobilityScoreRepositoryImpl(
            networking = networking ?: get(named("NetworkingWithAuth")),
            sessionStore = sessionStore ?: get(),
            endpoint = endpoint ?: get(),
            converter = converter ?: get(),
        )
    } bind MobilityScoreRepository::class
}
