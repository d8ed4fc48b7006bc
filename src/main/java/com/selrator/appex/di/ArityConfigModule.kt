/*
 * Wraps the caller's ArityConfig in a Koin module, where it resolves as one shared instance.
 */
package com.selrator.appex.di

import com.selrator.appex.core.api.registration.ArityConfig
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchArityConfigModule(arityConfig: ArityConfig) : Module {
    return module {
        single { arityConfig } bind ArityConfig::class
    }
}
