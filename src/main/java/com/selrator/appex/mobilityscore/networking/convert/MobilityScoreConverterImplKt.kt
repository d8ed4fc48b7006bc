/*
 * Registers one shared MobilityScoreConverterImpl in Koin, resolvable through the
 * MobilityScoreConverter interface.
 */
package com.selrator.appex.mobilityscore.networking.convert

import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchMobilityScoreConverterModule() = module {
    single {
        MobilityScoreConverterImpl()
    } bind MobilityScoreConverter::class
}
