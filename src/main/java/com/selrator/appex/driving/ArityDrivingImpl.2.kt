/*
 * Builds a Koin module that registers one ArityDrivingImpl and exposes it as ArityDriving. Any
 * dependency passed in as an argument is used directly. Otherwise the Koin graph supplies it when
 * the singleton is first requested. The context and seven other dependencies are required, so a
 * missing registration makes creation fail. The configuration provider, logger and device snapshot
 * fall back to null when nothing is registered. Arguments are captured when the module is built,
 * not when the singleton is created.
 */
package com.selrator.appex.driving

import android.content.Context
import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.driving.ArityDriving
import com.selrator.appex.core.api.registration.RuntimeEnvironment
import com.selrator.appex.core.api.registration.TokenRefreshManager
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.permission.PermissionCheck
import com.selrator.appex.driving.dem.DrivingEngine
import com.selrator.appex.logging.ArityLogging
import com.selrator.appex.logging.DeviceSnapshot
import com.selrator.sdk.config.ConfigurationProvider
import kotlinx.coroutines.CoroutineScope
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Every parameter defaults to null, which means resolve it from the container; with no arguments
 * the module depends entirely on what else is loaded into Koin.
 */
fun fetchDrivingModule(
    context: Context? = null,
    sessionStore: SessionStore? = null,
    drivingEngine: DrivingEngine? = null,
    environment: RuntimeEnvironment? = null,
    exceptionManager: ExceptionManager? = null,
    tokenRefreshManager: TokenRefreshManager? = null,
    scope: CoroutineScope? = null,
    logger: ArityLogging? = null,
    configurationProvider: ConfigurationProvider? = null,
    permissionCheck: PermissionCheck? = null,
    deviceSnapshot: DeviceSnapshot? = null,
) =
    module {
        // single creates the instance lazily on first lookup and reuses it for the life of the
        // container; the trailing bind also lets it be requested as ArityDriving.
        single {
            // Explicitly provided instances take precedence over the ones registered in Koin
            val resolvedContext = context ?: androidContext()
            // get throws when no definition exists, so each of these required lines fails
            // singleton creation if its type is neither passed in nor registered.
            val resolvedSessionStore = sessionStore ?: get<SessionStore>()
            val resolvedDrivingEngine = drivingEngine ?: get<DrivingEngine>()
            val resolvedEnvironment = environment ?: get<RuntimeEnvironment>()
            val resolvedExceptionManager = exceptionManager ?: get<ExceptionManager>()
            val resolvedTokenRefreshManager = tokenRefreshManager ?: get<TokenRefreshManager>()
            val resolvedScope = scope ?: get<CoroutineScope>()
            val resolvedPermissionCheck = permissionCheck ?: get<PermissionCheck>()
            // Optional dependencies stay null when nothing is registered
            val resolvedConfigurationProvider = configurationProvider ?: getOrNull<ConfigurationProvider>()
            // The try also catches any exception thrown while the logger is resolved from Koin, so
            // a failing logger definition leaves the implementation with a null logger instead of
            // blocking its creation.
            val resolvedLogger: ArityLogging? = try {
                logger ?: getOrNull<ArityLogging>()
            } catch (e: Exception) {
                null
            }
            val resolvedDeviceSnapshot = deviceSnapshot ?: getOrNull<DeviceSnapshot>()
            // The arguments are positional and follow the ArityDrivingImpl constructor's order.
            ArityDrivingImpl(
                resolvedExceptionManager,
                resolvedContext,
                resolvedSessionStore,
                resolvedDrivingEngine,
                resolvedEnvironment,
                resolvedTokenRefreshManager,
                resolvedPermissionCheck,
                resolvedScope,
                resolvedConfigurationProvider,
                resolvedLogger,
                resolvedDeviceSnapshot
            )
        } bind ArityDriving::class
    }
