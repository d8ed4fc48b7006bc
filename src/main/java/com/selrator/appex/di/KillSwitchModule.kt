/*
 * Provides a singleton Killswitch built from the given ConfigurationProvider. When none is given,
 * the provider is taken from the same Koin graph at first lookup, so it must be registered there.
 */
package com.selrator.appex.di

import com.selrator.appex.core.api.common.Killswitch
import com.selrator.sdk.config.ConfigurationProvider
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchKillswitchModule(configurationProvider : ConfigurationProvider? = null) : Module {
    return module {
        single<Killswitch> {
            val configProvider = configurationProvider ?: get<ConfigurationProvider>()
            Killswitch(configProvider)
        } bind Killswitch::class
    }
}
