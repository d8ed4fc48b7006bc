package com.selrator.appex.core.api.registration

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

/**
 * All callbacks have empty default bodies, so implementers override only the events they need.
 */
interface TokenRefreshListener {
    @Serializable
    @Parcelize
    data class UserDetails(val userId: String, val deviceId: String, val orgId: String) :
        Parcelable

    /**
     * Completion passes both old and new pairs, so listeners can compare tokens.
     */
    @Serializable
    @Parcelize
    data class SessionDetails(val token: String, val refreshToken: String) :
        Parcelable

    /**
     * Called when the token refresh is started.
     */
    fun onTokenRefreshStart(sessionDetails: SessionDetails) {}

    /**
     * Called when the token refresh is complete.
     */
    fun onTokenRefreshComplete(
        oldSessionDetails: SessionDetails,
        newSessionDetails: SessionDetails
    ) {}

    /**
     * Called when the token refresh fails with an exception.
     */
    fun onTokenRefreshFailed(e: Exception) {}
}
