/*
 * Refreshes the stored session by sending its refresh token, org id, user id and device id to the
 * refresh endpoint through Networking. The mobile and refresh tokens in the reply go to
 * SessionStore.refreshSession. The session it returns is passed back, and null is returned on any
 * other outcome.
 */
package com.selrator.appex.registration.networking

import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.api.schema.registration.DeviceIdSchema
import com.selrator.appex.core.api.schema.registration.SessionRefreshSchema
import com.selrator.appex.core.data.ArityResponse
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.networking.Networking
import com.selrator.appex.registration.networking.endpoint.TokenRefreshEndpoint

class SessionTokenRefreshRepositoryImpl(
    private val endpoint: TokenRefreshEndpoint,
    private val networking: Networking,
    private val sessionStore: SessionStore
): SessionTokenRefreshRepository {

    /**
     * A null schema gives null and leaves sessionStore untouched; otherwise the result of
     * sessionStore.refreshSession is returned.
     */
    private fun updateSession(
        originalSession: Session,
        sessionRefreshSchema: SessionRefreshSchema?
    ): Session? {
        return sessionRefreshSchema?.let {
            val mobileToken = sessionRefreshSchema.keys.mobileToken
            val refreshToken = sessionRefreshSchema.keys.refreshToken
            sessionStore.refreshSession(
                originalSession,
                mobileToken,
                refreshToken
            )
        }
    }

    override fun refreshSession(): Session? {
        sessionStore.fetchSession()?.let { originalSession ->
            if (!originalSession.refreshToken.isBlank()) {
                // A response other than Success returns null, so the stored session stays as it
                // was.
                when(
                    val sessionRefreshResponse = networking.execute(
                        endpoint.refreshSession(
                            originalSession.refreshToken,
                            originalSession.orgId,
                            originalSession.userId,
                            DeviceIdSchema(originalSession.deviceId)
                        )
                    )
                ) {
                    is ArityResponse.Success -> {
                        return updateSession(
                            originalSession,
                            sessionRefreshResponse.data as SessionRefreshSchema?
                        )
                    }
                    else -> return null
                }
            }
        }
        // Reached when no session is stored or its refresh token is empty or whitespace only, so
        // no network call is made.
        return null
    }
}
