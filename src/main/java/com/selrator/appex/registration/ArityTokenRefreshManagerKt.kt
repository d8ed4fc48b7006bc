/*
 * Builds a Koin module that registers one shared ArityTokenRefreshManager, also resolvable as
 * TokenRefreshManager. A non-null argument is used directly, and a null one is looked up in the
 * container.
 */
@file:JvmName("ArityTokenRefreshManagerKt")

package com.selrator.appex.registration

import androidx.annotation.RestrictTo
import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.registration.AuthenticationProvider
import com.selrator.appex.core.api.registration.RegistrationRepository
import com.selrator.appex.core.api.registration.TokenRefreshManager
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.logging.ArityLogging
import com.selrator.appex.registration.networking.SessionTokenRefreshRepository
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * @suppress
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
fun fetchTokenRefreshManagerModule(
    authenticationProvider: AuthenticationProvider? = null,
    registrationRepo: RegistrationRepository? = null,
    tokenRefreshRepo: SessionTokenRefreshRepository? = null,
    exceptionManager: ExceptionManager? = null,
    session: SessionStore? = null,
    logging: ArityLogging? = null
): org.koin.core.module.Module = module {
    // get() fails when a required dependency is neither passed nor registered, while getOrNull
    // leaves the logger null. The scope keeps its Dispatchers.Default default.
    single {
        ArityTokenRefreshManager(
            authenticationProvider ?: get(),
            tokenRefreshRepo ?: get(),
            registrationRepo ?: get(),
            session ?: get(),
            exceptionManager ?: get(),
            logging ?: getOrNull(),
        )
    } bind TokenRefreshManager::class
}
