/*
 * Collects the four Koin modules the mobility score feature needs, each built by calling its
 * factory without arguments, so the score implementation resolves its dependencies from Koin.
 */
@file:JvmName("ModulesKt")

package com.selrator.appex.mobilityscore

import com.selrator.appex.mobilityscore.networking.convert.fetchMobilityScoreConverterModule
import com.selrator.appex.mobilityscore.networking.endpoint.fetchMobilityProviderModule
import com.selrator.appex.mobilityscore.networking.fetchMobilityScoreRepo

val mobilityScoreModules = listOf(
    fetchArityMobilityModule(),
    fetchMobilityProviderModule(),
    fetchMobilityScoreRepo(),
    fetchMobilityScoreConverterModule()
)
