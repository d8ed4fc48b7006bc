/*
 * Declares the registration contract: registering a user, refreshing and observing the session
 * token, opting out, and clearing cached state. Results come back through listeners and lambdas
 * rather than return values.
 */
package com.selrator.appex.registration

import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.api.registration.ArityInitializationFailure
import com.selrator.appex.core.api.registration.SessionTokenRefreshException
import com.selrator.appex.core.api.registration.TokenRefreshListener

interface ArityRegistration {

    fun refreshSession()

    fun registerSessionTokenListener(sessionTokenListener: TokenRefreshListener)

    fun unregisterSessionTokenListener(sessionTokenListener: TokenRefreshListener)

    fun register(orgId: String, userId: String, deviceId: String, listener: RegistrationListener)

    fun register(listener: RegistrationListener)

    fun optOut(onComplete: () -> Unit)

    /**
     * onFailure comes first, so a trailing lambda at the call site is onSuccess.
     */
    fun dataSaleOptOut(onFailure: (exception: Exception) -> Unit, onSuccess: () -> Unit)

    fun clearCache()

    /**
     * Both callbacks take nullable arguments, so implementers must handle a missing session or
     * exception.
     */
    interface SessionTokenListener {
        fun onSessionTokenRefreshed(session: Session?)
        fun onSessionRefreshFailed(exception: SessionTokenRefreshException?)
    }

    interface RegistrationListener {
        fun onSuccessfulRegistration(session: Session)
        fun onFailedRegistration(exception: ArityInitializationFailure)
    }

}
