/*
 * Builds a Koin module that registers the given AuthenticationProvider as a singleton. On first
 * resolution it wires the provider with a session store and a registration repository.
 */
package com.selrator.appex.core.di

import com.selrator.appex.core.api.registration.AuthenticationProvider
import com.selrator.appex.core.api.registration.RegistrationRepository
import com.selrator.appex.core.data.SessionStore
import org.koin.dsl.module

fun fetchAuthenticationProviderModule(
    authenticationProvider: AuthenticationProvider,
    sessionStore: SessionStore? = null,
    registrationRepository: RegistrationRepository? = null
) = module {
    single<AuthenticationProvider> {
        // Explicit arguments win. When an argument is null, that dependency is resolved from the
        // Koin graph, so some other module must declare it.
        val mSessionStore = sessionStore ?: get()
        val mRegistrationRepository: RegistrationRepository = registrationRepository ?: get()

        authenticationProvider.apply {
            provideRegistrationRepository(mRegistrationRepository)
            provideSessionStore(mSessionStore)
        }
    }
}
