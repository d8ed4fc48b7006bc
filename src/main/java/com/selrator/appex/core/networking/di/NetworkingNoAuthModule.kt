/*
 * Builds Koin modules that assemble an unauthenticated Retrofit instance. The common module keeps
 * one shared Moshi and hands out a fresh OkHttpClient.Builder with a call timeout. The no-auth
 * module adds user-agent and logging interceptors to that builder and builds the client, then
 * passes it with a Moshi converter and the runtime environment's base URL to fetchRetrofitBuilder.
 * Each null argument is resolved from the Koin graph when its binding is created.
 */
package com.selrator.appex.core.networking.di

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory as AdapterFactory
import com.selrator.appex.core.api.registration.RuntimeEnvironment
import com.selrator.appex.core.networking.constants.FACTORY_NO_AUTH
import com.squareup.moshi.Moshi
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.module
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit

// Default call timeout, in seconds, when none is given
private const val TIMEOUT_SECS = 45L

/**
 * Common networking module providing the Moshi instance and the OkHttp client builder
 */
fun fetchNetworkingCommonModule(
    adapterFactory: AdapterFactory? = null,
    timeout: Long? = null,
    timeoutUnit: TimeUnit? = null
) = module(createdAtStart = false) {
    single {
        val factory = adapterFactory ?: AdapterFactory()
        Moshi.Builder()
            .add(factory)
            .build()
    }
    factory {
        // Bound as a factory, so each resolution gets a new builder; with both arguments null the
        // call timeout is 45 seconds.
        OkHttpClient.Builder().callTimeout(timeout ?: TIMEOUT_SECS, timeoutUnit ?: TimeUnit.SECONDS)
    }
}

fun fetchNetworkingNoAuthModule(
    clientBuilder: OkHttpClient.Builder? = null,
    runtimeEnvironment: RuntimeEnvironment? = null,
    client: OkHttpClient? = null,
    converterFactory: Converter.Factory? = null,
    moshi: Moshi? = null,
    uaInterceptor: Interceptor? = null,
    loggingInterceptor: Interceptor? = null
) = module(createdAtStart = false) {
    factory {
        val builder = clientBuilder ?: get<OkHttpClient.Builder>()
        // Koin throws at resolution if nothing was passed and no interceptor is bound under this
        // name.
        val interceptor = uaInterceptor ?: get<Interceptor>(named("UserAgentInterceptor"))
        val logginInterceptor = loggingInterceptor ?: get<Interceptor>(named("HttpLoggingInterceptor"))
        // Application interceptors run in the order added, so the logging interceptor sees the
        // request after the user-agent interceptor has handled it.
        builder
            .addInterceptor(interceptor)
            .addInterceptor(logginInterceptor)
            .build()
    }
    factory(named(FACTORY_NO_AUTH)) {
        val runtimeEnv = runtimeEnvironment ?: get<RuntimeEnvironment>()
        val client = client ?: get<OkHttpClient>()
        val moshi = moshi ?: get<Moshi>()
        val converterFactory = converterFactory ?: MoshiConverterFactory.create(moshi)
        fetchRetrofitBuilder(runtimeEnv, client, converterFactory).build()
    }
}

fun fetchRetrofitBuilder(
    runtimeEnvironment: RuntimeEnvironment,
    client: OkHttpClient,
    converterFactory: Converter.Factory
): Retrofit.Builder {
    // Returned unbuilt so callers can add more settings before build(); Retrofit rejects a base
    // URL whose path does not end in a slash.
    return Retrofit.Builder()
        .baseUrl(runtimeEnvironment.baseUrl)
        .addConverterFactory(converterFactory)
        .client(client)
}
