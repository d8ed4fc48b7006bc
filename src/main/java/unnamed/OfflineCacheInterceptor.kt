/*
 * Rewrites outgoing requests while the device has no internet connection, so that OkHttp answers
 * only from its cache and accepts entries that are stale by up to the configured offline duration.
 * When connected, or when the cache is missing or disabled, the request passes through unchanged.
 */
package unnamed

import android.content.Context
import com.selrator.appex.core.api.registration.ArityHttpCache
import com.selrator.appex.core.extension.hasInternetConnection
import com.selrator.appex.registration.networking.CacheInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

class OfflineCacheInterceptor(private val context: Context, private val httpCache: ArityHttpCache?) :
    CacheInterceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        val cache = httpCache
        if (!context.hasInternetConnection()) {
            if (cache != null && cache.isEnabled) {
                val cacheControl = CacheControl.Builder()
                    .onlyIfCached()
                    .maxStale(cache.offlineConnectionDuration.toSeconds().toInt(), TimeUnit.SECONDS)
                    .build()
                request = request.newBuilder()
                    .removeHeader("Cache-Control")
                    .removeHeader("Pragma")
                    .header("Cache-Control", cacheControl.toString())
                    .build()
            }
        }
        return chain.proceed(request)
    }
}
