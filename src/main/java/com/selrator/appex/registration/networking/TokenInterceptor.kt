/*
 * Adds bearer-token and organisation headers to outgoing OkHttp requests whenever a session is
 * stored. The session is read again on every call, so a changed token applies to the next request
 * without rebuilding the client.
 */
package com.selrator.appex.registration.networking

import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.networking.data.AuthToken
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class TokenInterceptor(
    private val sessionStore: SessionStore,
) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val session = sessionStore.fetchSession()
        var proceed: Response? = null

        if(session != null) {
            val token: AuthToken = AuthToken.BearerToken(session.mobileToken)
            proceed = chain.proceed(
                request.newBuilder()
                    .addHeader("Authorization", token.toString())
                    .addHeader("orgId", session.orgId)
                    .build()
            )
        }

        // proceed stays null only when no session was found, and then the untouched request goes
        // on, so the chain is proceeded once per call.
        return proceed ?: chain.proceed(request)
    }

}
