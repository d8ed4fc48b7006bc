/*
 * Holds the SDK's shared state and runs its two-step startup: incubate stores a Context and sets
 * the incubated flag, then initialize checks the calling thread and process, stores the provider,
 * starts Koin with modules built from that provider, and resolves the ArityApp from Koin. The
 * flags and the instance sit behind Atomic delegates, while context and provider are lateinit and
 * are read only after they are assigned. Calls must come in order: incubate before initialize,
 * because initialize reads context at once. reset undoes initialize by clearing the instance and
 * the flag and stopping Koin.
 */
package com.selrator.appex

import android.content.Context
import android.os.Looper
import android.util.Log
import com.selrator.appex.core.api.registration.ArityInitializationFailure
import com.selrator.appex.core.coreModules
import com.selrator.appex.core.extension.isMainThread
import com.selrator.appex.core.io.fetchCurrentProcessName
import com.selrator.appex.core.operators.Atomic
import com.selrator.appex.di.KoinKomponent
import com.selrator.appex.di.environmentModule
import com.selrator.appex.di.fetchArityConfigModule
import com.selrator.appex.di.fetchKillswitchModule
import com.selrator.appex.di.reverseGeocoderModule
import com.selrator.appex.di.restartArityKoin
import com.selrator.appex.di.stopArityKoin
import com.selrator.appex.driving.drivingModules
import com.selrator.appex.fuel.fuelEfficiencyModules
import com.selrator.appex.intel.trips.tripIntelModules
import com.selrator.appex.intel.user.userIntelModules
import com.selrator.appex.log.deviceSnapshotModule
import com.selrator.appex.logging.fetchLoggingModules
import com.selrator.appex.mobilityscore.mobilityScoreModules
import com.selrator.appex.provider.ArityProvider
import com.selrator.appex.provider.defaultNotificationProviderModule
import com.selrator.appex.registration.registrationModules
import com.selrator.appex.score.scoreModules
import com.selrator.appex.service.fetchKeepAliveManagerModule
import com.selrator.sdk.config.fetchConfigurationModules
import org.koin.android.ext.koin.androidContext
import org.koin.core.component.inject
import org.koin.core.module.Module

class ArityGlobalImpl : ArityGlobal {

    /**
     * Assigned only by incubate; reading it before then throws
     * UninitializedPropertyAccessException, as initialize does at its process check.
     */
    override lateinit var context: Context

    override var isInitialized: Boolean
        by Atomic(false)

    override var isIncubated by Atomic(false)

    /**
     * Assigned in initialize just before Koin is wired, because fetchKoinModules reads it to build
     * several modules.
     */
    override lateinit var provider: ArityProvider

    override var instance: ArityApp?
        by Atomic(null)

    /**
     * Builds the module list from the current provider; the logging modules join only when the
     * config has a non-null loggingProvider, so an unset provider simply adds no logging modules.
     */
    private fun fetchKoinModules(): List<Module> {
        val modules = mutableListOf<Module>()
        modules += deviceSnapshotModule(provider)
        modules += fetchArityConfigModule(provider.arityConfig)
        modules += reverseGeocoderModule(provider.reverseGeocoder)
        modules += environmentModule(provider.runtimeEnvironment)
        modules += fetchKeepAliveManagerModule()
        modules += fetchArityAppModule()
        modules += fetchKillswitchModule()
        modules += defaultNotificationProviderModule()

        if (provider.arityConfig.loggingProvider != null) {
            modules += fetchLoggingModules(
                provider.arityConfig.logExceptionsInRealtime,
                provider.arityConfig.loggingProvider
            )
        }


        modules += fetchConfigurationModules()

        modules += coreModules(provider.authenticationProvider)
        modules += registrationModules
        modules += drivingModules
        modules += tripIntelModules
        modules += userIntelModules
        modules += scoreModules
        modules += fuelEfficiencyModules
        modules += mobilityScoreModules

        return modules
    }

    /**
     * To ensure that we are behaving as expected we should be initialized into the primary
     * Android process of the app (the one named after its package). Logs a warning when the
     * current process is a different one.
     */
    private fun validateProcess(context: Context) {
        val processName = context.packageName
        // A null process name is treated as unknown and produces no warning.
        val currentProcessName = context.fetchCurrentProcessName()
        if (currentProcessName != null && currentProcessName != processName) {
            Log.w(
                "AritySDK",
                "\n----------------------" +
                        "\n\n" +
                        "In order to ensure that the AritySDK driving detection engine continues to " +
                        "function as expected, please make sure you are launching the AritySDK " +
                        "from the application's main process (pname: $processName) and not the " +
                        "process currently being used (pname: $currentProcessName)" +
                        "\n\n" +
                        "----------------------"
            )
        }
    }

    /**
     * To ensure that we are behaving as expected we should be initialized from the main thread.
     * Logs a warning when called from a looper thread other than the main one.
     */
    private fun validateThread() {
        // myLooper is null on a thread without a looper, so such background threads pass without a
        // warning.
        val looper = Looper.myLooper()
        if (looper !== null && !looper.isMainThread) {
            Log.w(
                "AritySDK",
                "\n----------------------" +
                        "\n\n" +
                        "In order to ensure that the AritySDK driving detection engine continues to " +
                        "function as expected, please make sure you are launching the AritySDK " +
                        "from the main thread." +
                        "\n\n" +
                        "----------------------"
            )
        }
    }


    /**
     * Hands restartArityKoin a declaration block that binds the stored Context and the module list
     * built from the current provider.
     */
    private fun wireUpKoin(context: Context) = restartArityKoin {
        androidContext(context)
        modules(fetchKoinModules())
    }

    /**
     * apply returns this object, so the caller gets the same ArityGlobal back with the context
     * stored.
     */
    override fun incubate(context: Context) = apply {
        this.context = context
        this.isIncubated = true
    }

    @Throws(ArityInitializationFailure::class)
    override fun initialize(provider: ArityProvider): ArityApp? {
        validateThread()

        // Reads context, so calling initialize without an earlier incubate fails here rather than
        // later.
        validateProcess(context)

        // Must come before wireUpKoin, since the module list is built from this provider.
        this.provider = provider

        wireUpKoin(context)

        // The flag is set only after Koin is wired, so a failure while wiring leaves isInitialized
        // false; a repeated initialize leaves it true.
        if (!isInitialized) {
            isInitialized = true
        }

        // The inject delegate resolves lazily, so Koin looks up ArityApp at this access, after the
        // modules above are loaded.
        val arityApp: ArityApp = ArityAppProvider().instance

        this.instance = arityApp

        return instance
    }


    override fun reset() {
        // Does nothing unless initialized, so stopArityKoin runs only after a successful
        // initialize; context and isIncubated stay set, so initialize can run again without a new
        // incubate.
        if(isInitialized) {
            instance = null
            isInitialized = false
            stopArityKoin()
        }
    }

    /**
     * Fetches the [ArityApp] instance from Koin, lazily, as a property.
     */
    class ArityAppProvider : KoinKomponent {
        val instance: ArityApp by inject()
    }

}
