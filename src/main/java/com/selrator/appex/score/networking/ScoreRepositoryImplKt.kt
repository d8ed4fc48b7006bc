/*
 * Builds a Koin module that registers one ScoreRepositoryImpl singleton, bound to ScoreRepository.
 * Each argument that is non-null overrides that dependency. Otherwise the dependency is resolved
 * from the Koin graph when the singleton is first created.
 */
@file:JvmName("ScoreRepositoryImplKt")

package com.selrator.appex.score.networking

import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.networking.Networking
import com.selrator.appex.score.networking.convert.ScoreConverter
import com.selrator.appex.score.networking.endpoint.ScoreEndpoint
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchScoreRepoModule(
    networking: Networking? = null,
    sessionStore: SessionStore? = null,
    scoreEndpoint: ScoreEndpoint? = null,
    converter: ScoreConverter? = null
) = module {
    // Networking falls back to the instance registered under the "NetworkingWithAuth" qualifier,
    // not the unqualified one, so that named definition must exist unless networking is passed in.
    single {
        ScoreRepositoryImpl(
            networking = networking ?: get<Networking>(named("NetworkingWithAuth")),
            sessionStore = sessionStore ?: get(),
            scoreEndpoint = scoreEndpoint ?: get(),
            converter = converter ?: get()
        )
    } bind ScoreRepository::class
}
