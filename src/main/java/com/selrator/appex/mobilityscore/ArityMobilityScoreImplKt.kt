/*
 * Builds a Koin module that registers one shared ArityMobilityScoreImpl, also resolvable as
 * ArityMobilityScore. Any argument given overrides the graph; otherwise the dependency comes from
 * Koin, and only the configuration provider may be absent.
 */
@file:JvmName("ArityMobilityScoreImplKt")

package com.selrator.appex.mobilityscore

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.mobilityscore.networking.MobilityScoreRepositoryImpl
import com.selrator.sdk.config.ConfigurationProvider
import kotlinx.coroutines.CoroutineScope
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchArityMobilityModule(
    configurationProvider: ConfigurationProvider? = null,
    repository: MobilityScoreRepositoryImpl? = null,
    exceptionManager: ExceptionManager? = null,
    coroutineScope: CoroutineScope? = null
) = module {
    single {
        ArityMobilityScoreImpl(
            configurationProvider = configurationProvider ?: getOrNull(),
            repository = repository ?: get(),
            exceptionManager = exceptionManager ?: get(),
            scope = coroutineScope ?: get()
        )
    }.bind(ArityMobilityScore::class)
}
