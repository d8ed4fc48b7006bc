/*
 * Builds Koin modules for the OkHttp client auth service, its logging interceptor and its disk
 * Cache. A non-null factory parameter is used as given, and a null one makes the singleton resolve
 * that dependency from Koin, by qualifier name where one is given. The ArityConfig HTTP cache
 * setting decides whether the client builder gets a cache and cache interceptors.
 */
package com.selrator.appex.registration.networking

import android.content.Context
import com.selrator.appex.core.api.measurements.StorageConverter
import com.selrator.appex.core.api.registration.ArityConfig
import java.io.File
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import org.koin.android.ext.koin.androidContext
import org.koin.core.qualifier.named
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchClientAuthModule(
    cache: Cache? = null,
    clientBuilder: OkHttpClient.Builder? = null,
    tokenInterceptor: Interceptor? = null,
    sessionInterceptor: SessionInterceptor? = null,
    arityConfig: ArityConfig? = null,
    uaInterceptor: Interceptor? = null,
    onlineCacheInterceptor: CacheInterceptor? = null,
    offlineCacheInterceptor: CacheInterceptor? = null,
    loggingInterceptor: Interceptor? = null
) = module {
    single {
        val aConfig: ArityConfig = arityConfig ?: get()
        val httpCacheConfig = aConfig.httpCache
        // A missing httpCache section counts as disabled, so no Cache is resolved and arityCache
        // stays null.
        val isCacheEnabled = httpCacheConfig?.isEnabled ?: false
        val arityCache = if (isCacheEnabled) cache ?: get<Cache>() else null

        val aTokenInterceptor = tokenInterceptor ?: get<Interceptor>(named("TokenInterceptor"))
        val aSessionInterceptor =
            sessionInterceptor ?: get<SessionInterceptor>(named("SessionInterceptor"))
        val aUAInterceptor = uaInterceptor ?: get<Interceptor>(named("UserAgentInterceptor"))
        val aLoggingInterceptor =
            loggingInterceptor ?: get<Interceptor>(named("HttpLoggingInterceptor"))
        // OkHttp builder methods change the builder in place and return it, so the cache and
        // interceptors are set on the passed or resolved builder itself. The online interceptor
        // runs as a network interceptor, and the offline one and the logger run as application
        // interceptors.
        val aClientBuilder = if (isCacheEnabled) {
            val aOnlineCacheInterceptor =
                onlineCacheInterceptor ?: get<CacheInterceptor>(named("CacheInterceptorOnline"))
            val aOfflineCacheInterceptor =
                offlineCacheInterceptor ?: get<CacheInterceptor>(named("CacheInterceptorOffline"))
            (clientBuilder ?: get<OkHttpClient.Builder>())
                .cache(arityCache)
                .addNetworkInterceptor(aOnlineCacheInterceptor)
                .addInterceptor(aOfflineCacheInterceptor)
                .addInterceptor(aLoggingInterceptor)

        } else {
            clientBuilder ?: get<OkHttpClient.Builder>()
        }
        // The three interceptors always go to the client as a list in user-agent, token, session
        // order, whatever the cache setting.
        ClientAuthOkHttpImpl(
            aClientBuilder,
            listOf(
                aUAInterceptor,
                aTokenInterceptor,
                aSessionInterceptor
            )
        )
    } bind ClientAuthOkHttp::class
}

fun fetchHttpLoggingInterceptor() = module {
    single(named("HttpLoggingInterceptor")) {
        HttpLoggingInterceptor().apply {
            // Level NONE makes this interceptor log nothing.
            level = HttpLoggingInterceptor.Level.NONE
        }
    } bind Interceptor::class
}

fun fetchClientCache(context: Context? = null, config: ArityConfig? = null) = module {
    single {
        val aContext = context ?: androidContext()
        val aConfig: ArityConfig = config ?: get()
        // falls back to 500 KB when no cache size is configured
        val cacheSize =
            aConfig.httpCache?.cacheSize ?: StorageConverter(
                500L,
                StorageConverter.StorageUnit.KILOBYTES
            )
        // The cache sits in the arity-http-cache folder under the app cache directory, and the
        // configured or default size is turned into a byte count, as Cache needs.
        Cache(File(aContext.cacheDir, "arity-http-cache"), cacheSize.toBytes().toLong())
    }
}
