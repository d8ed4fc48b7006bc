/*
 * Builds a Koin module that registers one shared RegistrationRepositoryImpl, also resolvable as
 * RegistrationRepository. Each non-null argument is used as is, and each null one is looked up in
 * the Koin graph instead. Networking is looked up under the "NetworkNoAuth" qualifier, so a
 * definition with that name must exist when the repository is first requested.
 */
package com.selrator.appex.registration.networking

import com.selrator.appex.core.api.registration.RegistrationRepository
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.networking.Networking
import com.selrator.appex.registration.networking.convert.SessionConverter
import com.selrator.appex.registration.networking.endpoint.ReconnectEndpoint
import com.selrator.appex.registration.networking.endpoint.RegistrationEndpoint
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Every parameter defaults to null, so calling this with no arguments resolves every dependency
 * from Koin.
 */
internal fun fetchRegistrationRepositoryModule(
    networking: Networking? = null,
    sessionStore: SessionStore? = null,
    registrationEndpoint: RegistrationEndpoint? = null,
    reconnectEndpoint: ReconnectEndpoint? = null,
    converter: SessionConverter? = null
): Module =

    module {
        // The instance is created on the first request and then reused.
        single {
            RegistrationRepositoryImpl(
                networking = networking ?: get(named("NetworkNoAuth")),
                sessionStore = sessionStore ?: get(),
                registrationEndpoint = registrationEndpoint ?: get(),
                reconnectEndpoint = reconnectEndpoint ?: get(),
                converter = converter ?: get()
            )

        } bind RegistrationRepository::class
    }
