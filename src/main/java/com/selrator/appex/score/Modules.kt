package com.selrator.appex.score

import com.selrator.appex.score.networking.convert.scoreConverterModule
import com.selrator.appex.score.networking.endpoint.fetchScoreEndpointModule
import com.selrator.appex.score.networking.fetchScoreRepoModule
import org.koin.core.module.Module

/**
 * Modules required for the score engine
 */
internal val scoreModules: List<Module> = listOf(
    scoreConverterModule,
    fetchScoreModule(),
    fetchScoreEndpointModule(),
    fetchScoreRepoModule()
)
