/*
 * Registers one shared ScoreConverterImpl in Koin, resolvable through the ScoreConverter
 * interface.
 */
@file:JvmName("ScoreConverterImplKt")

package com.selrator.appex.score.networking.convert

import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * The [ScoreConverter] module.
 */
val scoreConverterModule = module {
    single {
        ScoreConverterImpl()
    } bind ScoreConverter::class
}
