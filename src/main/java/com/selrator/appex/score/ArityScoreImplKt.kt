/*
 * Builds a Koin module holding one ArityScoreImpl, also bound as ArityScore, using each passed
 * argument when non-null and Koin resolution otherwise.
 */
package com.selrator.appex.score

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.logging.ArityLogging
import com.selrator.appex.score.networking.ScoreRepository
import com.selrator.sdk.config.ConfigurationProvider
import kotlinx.coroutines.CoroutineScope
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Inject necessary components to instantiate an instance of [ArityScoreImpl]
 * @return [Module]
 */
fun fetchScoreModule(
    // not defined by default, fetched by Koin
    configurationProvider: ConfigurationProvider? = null,
    repository: ScoreRepository? = null,
    exceptionManager: ExceptionManager? = null,
    coroutineScope: CoroutineScope? = null,
    logger: ArityLogging? = null
): Module {
    return module {
        // single creates the instance once, on first request, then reuses it.
        single {
            // get throws when nothing is registered while getOrNull yields null, so only
            // configurationProvider and logger may be missing; features then count as enabled and
            // logging is skipped.
            ArityScoreImpl(
                configurationProvider = configurationProvider ?: getOrNull(),
                repository = repository ?: get(),
                exceptionManager = exceptionManager ?: get(),
                scope = coroutineScope ?: get(),
                logger = logger ?: getOrNull()
            )
        } bind ArityScore::class
    }
}
