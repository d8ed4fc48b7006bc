/*
 * Builds a Koin module with one factory that creates an ArityAppImpl and also registers it under
 * the ArityApp interface. For each constructor argument, a non-null value passed to this function
 * is used as is. When the argument is null, the factory looks the dependency up in the container
 * instead. configProvider and configReceiver are looked up with getOrNull, so the app can be built
 * without them; every other dependency must be registered.
 */
package com.selrator.appex

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.common.Killswitch
import com.selrator.appex.core.api.driving.ArityDriving
import com.selrator.appex.core.api.registration.ArityConfig
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.receiver.ConfigurationReceiver
import com.selrator.appex.fuel.ArityFuelEfficiency
import com.selrator.appex.intel.trips.ArityTrips
import com.selrator.appex.intel.user.ArityUser
import com.selrator.appex.mobilityscore.ArityMobilityScore
import com.selrator.appex.registration.ArityRegistration
import com.selrator.appex.score.ArityScore
import com.selrator.appex.service.KeepAliveManager
import com.selrator.sdk.config.ConfigurationProvider

import org.koin.dsl.bind
import org.koin.dsl.module

internal fun fetchArityAppModule(
    arityConfig: ArityConfig? = null,
    registration: ArityRegistration? = null,
    sessionStore: SessionStore? = null,
    driving: ArityDriving? = null,
    trips: ArityTrips? = null,
    score: ArityScore? = null,
    user: ArityUser? = null,
    exceptionManager: ExceptionManager? = null,
    keepAliveManager: KeepAliveManager? = null,
    killswitch: Killswitch? = null,
    configProvider: ConfigurationProvider? = null,
    configReceiver: ConfigurationReceiver? = null,
    fuelEfficiency: ArityFuelEfficiency? = null,
    mobilityScore: ArityMobilityScore? = null
) = module {
    // Being a factory, this block creates a new ArityAppImpl on every resolution, but any override
    // passed in is captured once and shared by all of them.
    factory {
        // Arguments are positional and differ from the function's parameter order (configProvider
        // comes before sessionStore), so changing the ArityAppImpl constructor means updating this
        // list to match.
        ArityAppImpl(
            arityConfig ?: get(),
            registration ?: get(),
            driving ?: get(),
            trips ?: get(),
            score ?: get(),
            exceptionManager ?: get(),
            user ?: get(),
            configProvider ?: getOrNull(),
            sessionStore ?: get(),
            keepAliveManager ?: get(),
            killswitch ?: get(),
            configReceiver ?: getOrNull(),
            fuelEfficiency ?: get(),
            mobilityScore ?: get()
        )
    } bind ArityApp::class
}
