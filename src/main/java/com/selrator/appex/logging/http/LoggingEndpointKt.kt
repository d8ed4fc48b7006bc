/*
 * Provides a Koin module that creates the LoggingEndpoint singleton from a Retrofit instance.
 */
@file:JvmName("LoggingEndpointKt")

package com.selrator.appex.logging.http

import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Retrofit

/**
 * Load logging api factory
 */
internal fun fetchLoggingEndpointModule(apiFactory: Retrofit? = null) = module {
    // A passed Retrofit is used as is; otherwise one registered under the FactoryWithAuth
    // qualifier must exist.
    single {
        (apiFactory ?: get(named("FactoryWithAuth"))).create(
            LoggingEndpoint::class.java
        )
    }
}
