/*
 * Builds the Koin module that supplies UserRepositoryImpl as a lazily created singleton bound to
 * UserRepository. Each non-null argument replaces the dependency that would otherwise be resolved
 * from Koin.
 */
package com.selrator.appex.intel.user.networking

import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.networking.Networking
import com.selrator.appex.intel.user.networking.convert.UserConverter
import com.selrator.appex.intel.user.networking.endpoint.UserEndpoint
import com.selrator.appex.logging.ArityLogging
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

// DI
fun fetchUserRepoModule(
    network: Networking? = null,
    sessionStore: SessionStore? = null,
    userEndpoint: UserEndpoint? = null,
    converter: UserConverter? = null,
    logger: ArityLogging? = null
): Module = module(createdAtStart = false) {
    // Networking is resolved by the "NetworkingWithAuth" qualifier, and a missing ArityLogging
    // binding resolves to null instead of failing.
    single {
        UserRepositoryImpl(
            sessionStore ?: get<SessionStore>(),
            network ?: get<Networking>(named("NetworkingWithAuth")),
            userEndpoint ?: get<UserEndpoint>(),
            converter ?: get<UserConverter>(),
            logger ?: getOrNull<ArityLogging>()
        )
    } bind UserRepository::class
}
