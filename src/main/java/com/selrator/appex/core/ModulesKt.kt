/*
 * Collects the SDK's core Koin modules into one list and defines the base module: shared
 * preferences, a dispatcher and a coroutine scope that the other modules can resolve. Each
 * parameter of fetchCoreModule replaces its default only when it is non-null. coreModules passes
 * none, so the defaults apply.
 */
package com.selrator.appex.core

import android.content.Context
import android.content.SharedPreferences
import com.selrator.appex.core.api.registration.AuthenticationProvider
import com.selrator.appex.core.di.fetchAuthenticationProviderModule
import com.selrator.appex.core.networking.fetchNetworkingModule
import com.selrator.appex.core.networking.di.fetchNetworkingCommonModule
import com.selrator.appex.core.networking.di.fetchNetworkingNoAuthModule
import com.selrator.appex.core.permission.fetchPermissionCheckerModule
import com.selrator.appex.core.receiver.fetchConfigurationReceiverModule
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.module

private const val PREFERENCES_NAME = "com.selrator.appex.preferences"
private const val PREFERENCES_CONTEXT = Context.MODE_PRIVATE

internal fun coreModules(
    authenticationProvider: AuthenticationProvider
) = listOf(
    fetchCoreModule(),
    fetchExceptionManagerModule(),
    fetchNetworkingNoAuthModule(),
    fetchNetworkingModule(),
    fetchNetworkingCommonModule(),
    fetchPermissionCheckerModule(),
    fetchConfigurationReceiverModule(),
    fetchAuthenticationProviderModule(authenticationProvider)
)

/**
 * Core modules which do not depend on modules listed in this file.
 */
private fun fetchCoreModule(
    context: Context? = null,
    preferencesName: String? = null,
    preferencesContext: Int? = null,
    coroutineContext: CoroutineDispatcher? = null,
    coroutineScope: CoroutineScope? = null
) = module(createdAtStart = false) {
    // Created on first request with MODE_PRIVATE, so the preferences file is private to the app.
    single<SharedPreferences> {
        (context ?: androidContext()).getSharedPreferences(
            preferencesName ?: PREFERENCES_NAME,
            preferencesContext ?: PREFERENCES_CONTEXT
        )
    }

    single<CoroutineDispatcher> {
        coroutineContext ?: Dispatchers.Default
    }

    // Without an injected scope, a new scope is built on the given dispatcher or on the registered
    // CoroutineDispatcher singleton, which is Dispatchers.Default by default.
    // fetchExceptionManagerModule resolves this scope through get() when it is given no scope.
    single<CoroutineScope> {
        coroutineScope
            ?: CoroutineScope(coroutineContext ?: get<CoroutineDispatcher>())
    }
}
