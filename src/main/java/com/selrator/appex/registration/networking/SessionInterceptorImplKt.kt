/*
 * Builds a Koin module that registers one shared SessionInterceptorImpl under the qualifier
 * "SessionInterceptor" and binds it to SessionInterceptor. A non-null argument replaces the
 * matching Koin lookup, and a null one falls back to get().
 */
package com.selrator.appex.registration.networking

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.common.Killswitch
import com.selrator.appex.core.api.registration.TokenRefreshManager
import com.selrator.appex.core.data.SessionStore
import org.koin.core.module.Module
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

internal fun fetchSessionInterceptorModule(
    killswitch: Killswitch? = null,
    sessionStore: SessionStore? = null,
    exceptionManager: ExceptionManager? = null,
    tokenRefreshManager: TokenRefreshManager? = null
): Module =

    module {
        // The name qualifier sets this definition apart from any unnamed interceptor definitions.
        single(named("SessionInterceptor")) {
            SessionInterceptorImpl(
                killswitch = killswitch ?: get(),
                sessionStore = sessionStore ?: get(),
                exceptionManager = exceptionManager ?: get(),
                tokenRefreshManager = tokenRefreshManager ?: get()
            )
        } bind SessionInterceptor::class
    }
