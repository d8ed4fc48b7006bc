/*
 * Builds a Koin module with one TripConverterImpl singleton, exposed as TripConverter. Each of its
 * four dependencies comes from the matching argument when that argument is non-null, and from the
 * container otherwise. The JvmName sets the Java-facing class name to TripConverterImplKt.
 */
@file:JvmName("TripConverterImplKt")

package com.selrator.appex.intel.trips.networking.convert

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.intel.trips.networking.convert.privy.TripDetailConverter
import com.selrator.appex.intel.trips.networking.convert.privy.TripGeneralConverter
import com.selrator.appex.intel.trips.networking.convert.privy.TripIntelInfoConverter
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchTripConverterModule(
    tripIntelInfoConverter: TripIntelInfoConverter? = null,
    tripDetailConverter: TripDetailConverter? = null,
    tripGeneralConverter: TripGeneralConverter? = null,
    exceptionManager: ExceptionManager? = null
) = module {
    // Because of the bind, a lookup of TripConverter returns this same instance.
    single {
        TripConverterImpl(
            tripIntelInfoConverter ?: get(),
            tripDetailConverter ?: get(),
            tripGeneralConverter ?: get(),
            exceptionManager ?: get()
        )
    } bind TripConverter::class
}
