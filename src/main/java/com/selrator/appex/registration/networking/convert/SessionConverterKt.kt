/*
 * Registers one shared SessionConverterImpl in Koin, resolvable as SessionConverter.
 */
package com.selrator.appex.registration.networking.convert

import org.koin.dsl.bind
import org.koin.dsl.module

internal fun fetchSessionConverterModule() = module {
    single { SessionConverterImpl() } bind SessionConverter::class
}
