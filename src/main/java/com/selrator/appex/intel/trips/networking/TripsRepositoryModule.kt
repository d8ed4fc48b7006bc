/*
 * Builds a Koin module holding one TripsRepositoryImpl singleton, which is also registered as
 * TripsRepository. Each constructor argument uses the matching parameter when it is non-null and
 * otherwise resolves it from the container, so callers can substitute selected parts. The JvmName
 * sets the Java-facing class name to TripsRepositoryImplKt.
 */
@file:JvmName("TripsRepositoryImplKt")

package com.selrator.appex.intel.trips.networking

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.networking.Networking
import com.selrator.appex.intel.trips.networking.convert.TripConverter
import com.selrator.appex.intel.trips.networking.endpoint.TripsEndpoint
import com.selrator.appex.logging.ArityLogging
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchTripRepoModule(
    sessionStore: SessionStore? = null,
    networking: Networking? = null,
    endpoint: TripsEndpoint? = null,
    converter: TripConverter? = null,
    exceptionManager: ExceptionManager? = null,
    logger: ArityLogging? = null
) = module {
    // The instance is created on first request and then shared by every later lookup.
    single {
        // The qualifier picks the Networking registered as "NetworkingWithAuth" rather than an
        // unqualified one.
        val authNetworking = networking ?: get<Networking>(named("NetworkingWithAuth"))
        TripsRepositoryImpl(
            sessionStore ?: get(),
            authNetworking,
            endpoint ?: get(),
            converter ?: get(),
            exceptionManager ?: get(),
            // Logging is optional; a failed lookup leaves it unset
            try {
                // getOrNull yields null when nothing is registered, and the catch also turns a
                // failure while creating the logger into null.
                logger ?: getOrNull<ArityLogging>()
            } catch (e: Exception) {
                null
            }
        )
    } bind TripsRepository::class
}
