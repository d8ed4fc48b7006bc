/*
 * Builds a Koin module that supplies a Retrofit instance under the "FactoryWithAuth" qualifier.
 * Each non-null parameter overrides what would otherwise be resolved from Koin, and the chosen
 * environment, client and converter factory go to fetchRetrofitBuilder.
 */
package com.selrator.appex.registration.networking.di

import com.selrator.appex.core.api.registration.RuntimeEnvironment
import com.selrator.appex.core.networking.di.fetchRetrofitBuilder
import com.selrator.appex.registration.networking.ClientAuthOkHttp
import com.squareup.moshi.Moshi
import okhttp3.OkHttpClient
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

const val INTERCEPTOR_SESSION = "SessionInterceptor"

const val INTERCEPTOR_TOKEN = "TokenInterceptor"

const val INTERCEPTOR_CACHE_ONLINE = "CacheInterceptorOnline"

const val INTERCEPTOR_CACHE_OFFLINE = "CacheInterceptorOffline"

internal fun fetchAuthorizedNetworkModule(
    clientAuth: ClientAuthOkHttp? = null,
    environment: RuntimeEnvironment? = null,
    converterFactory: Converter.Factory? = null,
    client: OkHttpClient? = null,
    moshi: Moshi? = null,
) = module {
    // Being a factory, each injection builds a fresh Retrofit; bind also exposes it under the
    // plain Retrofit type.
    factory<Retrofit>(named("FactoryWithAuth")) {
        val clientAuth = clientAuth ?: get<ClientAuthOkHttp>()
        val environment = environment ?: get<RuntimeEnvironment>()
        val moshi = moshi ?: get<Moshi>()
        val converterFactory =
            converterFactory ?: MoshiConverterFactory.create(moshi)
        // ClientAuthOkHttp and Moshi are fetched from Koin whenever their parameters are null,
        // even when client or converterFactory is supplied, so those bindings must exist; a passed
        // client then replaces clientAuth.client.
        val instanceOkHttpClient = client ?: clientAuth.client
        fetchRetrofitBuilder(environment, instanceOkHttpClient, converterFactory)
            .build()
    } bind Retrofit::class
}
