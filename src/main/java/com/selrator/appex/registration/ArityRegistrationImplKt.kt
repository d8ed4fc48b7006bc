/*
 * Builds a Koin module holding one ArityRegistrationImpl, exposed as ArityRegistration. Each
 * non-null argument replaces the matching Koin lookup, so callers can supply their own instances.
 */
@file:JvmName("ArityRegistrationImplKt")

package com.selrator.appex.registration

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.registration.AuthenticationProvider
import com.selrator.appex.core.api.registration.TokenRefreshManager
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.registration.networking.SessionTokenRefreshRepository
import kotlinx.coroutines.CoroutineScope
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchRegistrationModule(
    authenticationProvider: AuthenticationProvider? = null,
    sessionStore: SessionStore? = null,
    exceptionManager: ExceptionManager? = null,
    sessionTokenRefreshRepository: SessionTokenRefreshRepository? = null,
    scope: CoroutineScope? = null,
    tokenRefreshManager: TokenRefreshManager? = null
): Module = module {
    single {
        // Arguments are positional and ordered differently from this function's parameters, so
        // they must follow the constructor's order; the final get() resolves a seventh dependency
        // from Koin with no override.
        ArityRegistrationImpl(
            authenticationProvider ?: get(),
            sessionStore ?: get(),
            sessionTokenRefreshRepository ?: get(),
            tokenRefreshManager ?: get(),
            exceptionManager ?: get(),
            scope ?: get(),
            get()
        )
    } bind ArityRegistration::class
}
