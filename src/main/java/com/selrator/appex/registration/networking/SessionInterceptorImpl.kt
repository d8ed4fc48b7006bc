package com.selrator.appex.registration.networking

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.common.Killswitch
import com.selrator.appex.core.api.registration.TokenRefreshManager
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.extension.waitUntil
import com.selrator.appex.core.networking.data.AuthToken
import com.selrator.appex.di.KoinKomponent
import com.selrator.appex.logging.ArityLogging
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.closeQuietly
import org.koin.core.component.inject

internal class SessionInterceptorImpl(
    private val killswitch: Killswitch,
    private val sessionStore: SessionStore,
    private val tokenRefreshManager: TokenRefreshManager,
    private val exceptionManager: ExceptionManager,
) : SessionInterceptor, KoinKomponent {

    private val logger by inject<ArityLogging>()

    /**
     * A 401 on these paths never starts a refresh and is returned unchanged. This means a failing
     * refresh call cannot trigger another refresh.
     */
    private fun isExcludedPath(path: String): Boolean {
        return (
            path.contains(
                "refresh"
            ) || path.contains("mobileAnalyticsDataUpload")
            )
    }

    /**
     * Only HTTP 401 counts; every other code passes through.
     */
    private fun requiresRefresh(errorCode: Int): Boolean {
        val refresh = errorCode == 401
        return refresh
    }

    private fun retryRequestAfterTokenRefresh(
        mainRequest: Request,
        updatedMobileToken: String,
        chain: Interceptor.Chain
    ): Response {
        // Keeps the original method and body and replaces only the Authorization header.
        val newRequest = mainRequest.newBuilder()
            .header("Authorization", AuthToken.BearerToken(updatedMobileToken).toString())
            .method(mainRequest.method, mainRequest.body)
            .build()
        return chain.proceed(newRequest)
    }

    /**
     * A timeout or other exception is logged and reported, never rethrown, so intercept still
     * returns a response.
     */
    private fun waitForMobileTokenRefreshToComplete() {
        try {
            waitUntil(retries = 15) {
                !tokenRefreshManager.isUpdating
            }
        } catch (e: Exception) {
            logger?.logException("Mobile Token Refresh Wait has Timed Out", e)
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (killswitch.enabled()) {
            throw IOException(
                "Killswitch enabled, resulting in web traffic to Example Corp's " +
                    "services being disabled."
            )
        }
        val response = chain.proceed(request)
        // save current Mobile Token prior to refresh
        val originalMobileToken = sessionStore.fetchSession()?.mobileToken ?: ""

        val path = request.url.encodedPath
        val responseCode = response.code
        val requiresRefresh = requiresRefresh(response.code) && !isExcludedPath(path)
        // If a refresh is already running, no second one is started, and this request waits on the
        // running one.
        if (requiresRefresh && !tokenRefreshManager.isUpdating) {
            tokenRefreshManager.refreshToken(TokenRefreshManager.TokenRefreshTrigger.WEB, path, responseCode)
        }
        // This runs for any response code, not only a 401, whenever a refresh is in progress.
        if (tokenRefreshManager.isUpdating) {
            waitForMobileTokenRefreshToComplete()
        }
        // Retries only if the stored mobile token now differs from the one read before the
        // refresh. A missing session before the refresh reads as "", so any token stored
        // afterwards triggers a retry. An unchanged token or no session returns the original 401.
        if (requiresRefresh) {
            try {
                // retrieve refreshed session to see if it has been updated by the refresh that occurred prior
                val updatedSession = sessionStore.fetchSession()
                updatedSession?.let {
                    // retrieve refreshed mobile token
                    val updatedMobileToken = it.mobileToken

                    // retry the request if the mobile token has been updated from refresh that occurred prior
                    if (originalMobileToken != updatedMobileToken) {
                        // OkHttp requires the earlier response to be closed before chain.proceed
                        // is called again.
                        response.closeQuietly()
                        return retryRequestAfterTokenRefresh(request, updatedMobileToken, chain)
                    }
                }
            } catch (e: IOException) {
                // A network error from the retry is passed on to the caller.
                throw e
            } catch (e: Exception) {
                // Any other error here is reported, and the original response is returned.
                exceptionManager.notifyExceptionOccurred(e)
            }
        }
        return response
    }

}
