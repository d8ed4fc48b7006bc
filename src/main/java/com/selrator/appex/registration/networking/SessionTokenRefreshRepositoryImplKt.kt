/*
 * Builds a Koin module with one shared SessionTokenRefreshRepositoryImpl, also bound as
 * SessionTokenRefreshRepository. Each argument is optional: a value passed in wins, and otherwise
 * the dependency is resolved from the container when the singleton is first created, so callers
 * can inject fakes.
 */
@file:JvmName("SessionTokenRefreshRepositoryImplKt")

package com.selrator.appex.registration.networking

import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.networking.Networking
import com.selrator.appex.registration.networking.endpoint.TokenRefreshEndpoint
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchTokenRefreshModule(
    networking: Networking? = null,
    endpoint: TokenRefreshEndpoint? = null,
    sessionStore: SessionStore? = null
): Module {
    return module {
        single {
            // Falls back to the unauthenticated network client when none is supplied
            val resolvedNetworking = networking ?: get<Networking>(named("NetworkNoAuth"))
            // A supplied endpoint skips create entirely; otherwise the endpoint is built from the
            // same networking instance the repository receives.
            SessionTokenRefreshRepositoryImpl(
                endpoint = endpoint ?: resolvedNetworking.create(
                    TokenRefreshEndpoint::class.java
                ),
                networking = resolvedNetworking,
                sessionStore = sessionStore ?: get()
            )
        } bind SessionTokenRefreshRepository::class
    }
}
