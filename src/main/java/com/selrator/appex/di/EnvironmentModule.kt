/*
 * Registers the given runtime environment as a Koin singleton, with PRODUCTION used when it is
 * null.
 */
package com.selrator.appex.di

import com.selrator.appex.core.api.registration.RuntimeEnvironment
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

fun environmentModule(environment: RuntimeEnvironment?) : Module {
    return module {
        single { environment ?: RuntimeEnvironment.PRODUCTION } bind RuntimeEnvironment::class
    }
}
