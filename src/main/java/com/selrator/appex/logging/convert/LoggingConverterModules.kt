/*
 * Registers a single LoggingConverter, built with the given Moshi or, if null, Koin's registered
 * Moshi.
 */
package com.selrator.appex.logging.convert

import com.squareup.moshi.Moshi
import org.koin.dsl.bind
import org.koin.dsl.module

fun arityLoggingConverterModule(moshi: Moshi? = null) = module {
    single<LoggingConverter> {
        LoggingConverter(
            moshi ?: get<Moshi>()
        )
    } bind LoggingConverter::class
}
