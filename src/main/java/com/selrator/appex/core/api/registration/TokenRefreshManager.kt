/*
 * Declares a contract for refreshing the session token and notifying the TokenRefreshListener
 * observers it holds. A refresh is requested with a trigger reason, and its outcome is reported as
 * a start, a completion carrying the new Session, or a failure. The mutable isUpdating flag
 * exposes whether a refresh is in progress.
 */
package com.selrator.appex.core.api.registration

import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.observable.BaseObservable

interface TokenRefreshManager : BaseObservable<TokenRefreshListener> {

    /**
     * This property is used to determine if a token is being refreshed.
     */
    var isUpdating: Boolean

    /**
     * With no arguments, the trigger is WEB and url and errorCode are null.
     */
    fun refreshToken(
        trigger: TokenRefreshTrigger = TokenRefreshTrigger.WEB,
        url: String? = null,
        errorCode: Int? = null
    )
    fun onTokenRefreshStart()
    fun onTokenRefreshComplete(session: Session)
    fun onTokenRefreshFailed(e: Exception)

    /**
     * Types of token refresh triggers
     */
    enum class TokenRefreshTrigger(val event: String, val message: String) {
        // Each trigger pairs an event key with a readable message.
        DRIVING_ENGINE(
            "token_refresh.trigger.de",
            "Token Refresh Triggered By a Driving Engine Exception"
        ),
        WEB("token_refresh.trigger.web", "Token Refresh Triggered By a Web Exception"),
        MANUAL(
            "token_refresh_trigger.manual",
            "Token Refresh Triggered by a manual call by user"
        )
    }
}
