/*
 * Koin module with a single MobilityScoreEndpoint. A Networking passed in is used; otherwise the
 * one registered under the NetworkingWithAuth qualifier is resolved on first request.
 */
package com.selrator.appex.mobilityscore.networking.endpoint

import com.selrator.appex.core.networking.Networking
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

internal fun fetchMobilityProviderModule(networking: Networking? = null) =
    module {
        single<MobilityScoreEndpoint> {
            MobilityScoreProvider(
                networking ?: get<Networking>(named("NetworkingWithAuth"))
            ).endpoint()
        } bind MobilityScoreEndpoint::class
    }
