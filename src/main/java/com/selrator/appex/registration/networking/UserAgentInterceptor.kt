/*
 * Stamps each outgoing request with the user-agent string. When a SessionStore is present, it also
 * adds the device identifier and, if non-null, the session and metadata values, all read from the
 * store on every call.
 */
package com.selrator.appex.registration.networking

import com.selrator.appex.core.api.common.UserAgent
import com.selrator.appex.core.data.SessionStore
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class UserAgentInterceptor(
    private val userAgent: UserAgent,
    private val sessionStore: SessionStore?
) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestBuilder = chain.request().newBuilder()
        // header replaces any existing User-Agent, while the GUID headers below use addHeader and
        // so append beside any value already on the request.
        requestBuilder.header(HTTP_HEADER_UA_STRING, userAgent.userAgentString)
        sessionStore?.let {
            requestBuilder.addHeader(HTTP_HEADER_LIFETIME_GUID, it.fetchUniqueDeviceIdentifier())
            it.fetchSessionIdentifier()?.let { sessionGuid ->
                requestBuilder.addHeader(HTTP_HEADER_SESSION_GUID, sessionGuid)
            }
            it.fetchMetaData()?.let { metaData ->
                requestBuilder.addHeader(HTTP_HEADER_CUSTOM_GUID, metaData)
            }
        }
        return chain.proceed(requestBuilder.build())
    }
}
