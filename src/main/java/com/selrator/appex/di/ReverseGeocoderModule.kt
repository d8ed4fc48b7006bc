/*
 * Registers the caller's ReverseGeocoder as the Koin singleton, or the platform-backed default
 * when it is null. The default calls androidContext, so the Koin app needs an Android context
 * before it resolves.
 */
package com.selrator.appex.di

import com.selrator.appex.core.api.geocode.ReverseGeocoder
import com.selrator.appex.data.DefaultReverseGeocoder
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

fun reverseGeocoderModule(reverseGeocoder: ReverseGeocoder?) : Module {
    return module {
        single<ReverseGeocoder> {
            reverseGeocoder ?: DefaultReverseGeocoder().provideContext(
                context = androidContext()
            )
        } bind ReverseGeocoder::class
    }
}
