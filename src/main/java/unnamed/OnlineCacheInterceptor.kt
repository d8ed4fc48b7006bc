/*
 * Replaces the caching headers on responses with a max-age taken from the configured
 * active-connection duration, but only when an enabled cache is set. Otherwise responses pass
 * through untouched.
 */
package unnamed

import com.selrator.appex.core.api.registration.ArityHttpCache
import com.selrator.appex.registration.networking.CacheInterceptor
import java.util.concurrent.TimeUnit
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response

class OnlineCacheInterceptor(private val httpCache: ArityHttpCache?) : CacheInterceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val cache = httpCache
        val response: Response
        if (cache != null && cache.isEnabled) {
            // For example, a ten-minute duration gives toSeconds 600, which produces the header
            // max-age=600.
            val cacheControl = CacheControl.Builder()
                .maxAge(cache.activeConnectionDuration.toSeconds().toInt(), TimeUnit.SECONDS)
                .build()

            response = chain.proceed(request)
                .newBuilder()
                .removeHeader("Cache-Control")
                .removeHeader("Pragma")
                .header("Cache-Control", cacheControl.toString())
                .build()
        } else {
            response = chain.proceed(request)
        }
        return response
    }
}
