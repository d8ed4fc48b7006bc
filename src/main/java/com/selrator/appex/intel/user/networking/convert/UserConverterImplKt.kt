package com.selrator.appex.intel.user.networking.convert

import com.selrator.appex.core.api.geocode.ReverseGeocoder
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Provides an implementation of the [UserConverter] interface for use with the
 * standard application.
 *
 * @return A module which provides the implementation.
 * @suppress
 */
fun fetchUserConverterModule(reverseGeocoder: ReverseGeocoder? = null) = module {
    // One shared instance. A passed geocoder wins; otherwise Koin must resolve one when the
    // instance is first created.
    single {
        UserConverterImpl(
            reverseGeocoder = reverseGeocoder ?: get(ReverseGeocoder::class)
        )
    } bind UserConverter::class
}
