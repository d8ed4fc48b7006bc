/*
 * Manages the lifecycle of an SDK user session: registering by reusing a stored session or
 * authenticating a new one, data sale opt-out, full opt-out, token refresh and token listener
 * registration. SessionStore is the shared state. The authenticateUser helpers write new sessions
 * into it, both register overloads read it first, dataSaleOptOut reads the session and ad id from
 * it, and opt-out clears it. Registration, opt-out, refresh and the opt-out network request run on
 * the injected scope. They report results through listeners or lambdas instead of return values,
 * and exceptions are passed to exceptionManager.
 */
package com.selrator.appex.registration

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.api.registration.ArityInitializationFailure
import com.selrator.appex.core.api.registration.AuthenticationProvider
import com.selrator.appex.core.api.registration.DataSaleOptOutRequest
import com.selrator.appex.core.api.registration.RegistrationRepository
import com.selrator.appex.core.api.registration.TokenRefreshListener
import com.selrator.appex.core.api.registration.TokenRefreshManager
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.registration.networking.ClientAuthOkHttp
import com.selrator.appex.registration.networking.SessionTokenRefreshRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ArityRegistrationImpl(
    private val authenticationProvider: AuthenticationProvider,
    private val sessionStore: SessionStore,
    private val sessionTokenRefreshRepository: SessionTokenRefreshRepository,
    private val tokenRefreshManager: TokenRefreshManager,
    private val exceptionManager: ExceptionManager,
    private val scope: CoroutineScope,
    private val clientAuthOkHttp: ClientAuthOkHttp
) : ArityRegistration {
    /**
     * Authenticates with explicit ids and stores a non-null session before returning it, while a
     * null session is returned without storing. Any failure, including one from storeSession, is
     * rethrown as AcquireException with the ids in the message, so callers handle a single
     * exception type.
     */
    @Throws(RegistrationRepository.AcquireException::class)
    private suspend fun authenticateUser(
        orgId: String,
        userId: String,
        deviceId: String
    ): Session? {
        return try {
            val session = authenticationProvider.authenticate(orgId, userId, deviceId)
            session?.let { sessionStore.storeSession(session) }
            session
        } catch (e: Exception) {
            throw RegistrationRepository.AcquireException(
                "Authentication Failed: Org- $orgId; User- $userId; Device- $deviceId",
                e
            )
        }
    }

    override fun register(listener: ArityRegistration.RegistrationListener) {
        // A stored session takes precedence, and the no-argument authentication runs only when
        // fetchSession returns null. A failure in either step is reported to the listener with the
        // exception message, or an empty string when the message is null.
        scope.launch {
            val session: Session?
            try {
                // reuse the stored session, otherwise authenticate a new one
                session = sessionStore.fetchSession() ?: authenticateUser()
            } catch (e: Exception) {
                listener.onFailedRegistration(
                    ArityInitializationFailure(e.message ?: "")
                )
                return@launch
            }
            // This second try is separate so that an exception thrown by the listener's own
            // callbacks goes to exceptionManager instead of being reported as a registration
            // failure. A null session becomes the generic failure.
            try {
                session?.let {
                    listener.onSuccessfulRegistration(session)
                } ?: listener.onFailedRegistration(
                    ArityInitializationFailure(
                        "Unable to establish a session with Arity, please try again."
                    )
                )
            } catch (e: Exception) {
                exceptionManager.notifyExceptionOccurred(e)
            }
        }
    }

    override fun register(
        orgId: String,
        userId: String,
        deviceId: String,
        listener: ArityRegistration.RegistrationListener
    ) {
        scope.launch {
            val storedSession = sessionStore.fetchSession()
            // Any stored session blocks this overload, and only the message depends on the user.
            // For example, a stored userId "u1" with argument "u1" points the caller to
            // initialize(), while an argument "u2" points them to logOut or optOut.
            storedSession?.let { existingSession ->
                if (userId == existingSession.userId) {
                    listener.onFailedRegistration(
                        ArityInitializationFailure(
                            "Unable to start the Arity SDK because an existing user session " +
                                    "has already been established. Since the user session " +
                                    "matches the user provided, call initialize() instead " +
                                    "of initialize(ArityUser)."
                        )
                    )
                    return@launch
                }

                listener.onFailedRegistration(
                    ArityInitializationFailure(
                        "Unable to start the Arity SDK because an existing user session " +
                                "has already been established. Since the current session is " +
                                "for a different user, you'll need to call logOut or optOut " +
                                "and try again."
                    )
                )
                return@launch
            }

            val session: Session?
            try {
                // Reached only when no session is stored, so authenticating here never replaces an
                // existing session.
                session = authenticateUser(orgId, userId, deviceId)
            } catch (e: Exception) {
                listener.onFailedRegistration(
                    ArityInitializationFailure(e.message ?: "")
                )
                return@launch
            }
            try {
                session?.let {
                    listener.onSuccessfulRegistration(session)
                } ?: listener.onFailedRegistration(
                    ArityInitializationFailure(
                        "Unable to establish a session with Arity, please try again."
                    )
                )
            } catch (e: Exception) {
                exceptionManager.notifyExceptionOccurred(e)
            }
        }
    }

    /**
     * Same as the id-based helper, but it calls the no-argument authenticate, and its failure
     * message carries no ids.
     */
    @Throws(RegistrationRepository.AcquireException::class)
    private suspend fun authenticateUser(): Session? {
        return try {
            val session = authenticationProvider.authenticate()
            session?.let { sessionStore.storeSession(session) }
            session
        } catch (e: Exception) {
            throw RegistrationRepository.AcquireException(
                "Authentication Failed",
                e
            )
        }
    }

    override fun dataSaleOptOut(
        onFailure: (exception: Exception) -> Unit,
        onSuccess: () -> Unit
    ) {
        try {
            // Without a stored session, the thrown exception goes to exceptionManager and
            // onFailure. With a session but no ad id, onSuccess runs at once without a request.
            // With an ad id, the ad id is forgotten only after onSuccess, so a failed request
            // leaves it stored for a later attempt.
            sessionStore.fetchSession()?.let { session ->
                sessionStore.fetchAdId()?.let { adId ->
                    dataSaleOptOut(adId, session, onFailure) {
                        onSuccess()
                        sessionStore.forgetAdId()
                    }
                } ?: kotlin.run {
                    onSuccess()
                }
            } ?: throw Exception(
                "Unable to request a session refresh as there is not currently a session " +
                        "stored on this device. Please reinitialize AritySDK."
            )
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
            onFailure(e)
        }
    }

    private fun dataSaleOptOut(
        adId: String,
        session: Session,
        onFailure: (exception: Exception) -> Unit,
        onSuccess: () -> Unit
    ) {
        // The request is built synchronously from the session's org and user ids plus the stored
        // ad id before the coroutine starts.
        val dsooRequest =
            DataSaleOptOutRequest.Builder()
                .orgId(session.orgId)
                .userId(session.userId)
                .adId(adId)
                .build()

        scope.launch {
            try {
                // A false or null result is passed to onFailure.
                if (authenticationProvider.dataSaleOptOut(session, dsooRequest) == true) {
                    onSuccess()
                } else {
                    onFailure(Exception("The data sale opt out request was not accepted."))
                }
            } catch (e: Exception) {
                exceptionManager.notifyExceptionOccurred(e)
                onFailure(e)
            }
        }
    }

    /**
     * The order is unenroll, then clear all stored data, then completion. Because
     * unenrollFromSession calls its callback even after a failure, local data is cleared whether
     * or not unenroll succeeded.
     */
    private fun executeOptOut(
        session: Session,
        onComplete: () -> Unit
    ) {
        unenrollFromSession(session) {
            sessionStore.clearAllData()
            notifyCompletionOfOptOut {
                onComplete()
            }
        }
    }

    /**
     * The completion runs in its own coroutine so that an exception from the caller's onComplete
     * is passed to exceptionManager instead of escaping the scope.
     */
    private fun notifyCompletionOfOptOut(completion: suspend () -> Unit) {
        scope.launch {
            try {
                completion()
            } catch (e: Exception) {
                exceptionManager.notifyExceptionOccurred(e)
            }
        }
    }

    private fun unenrollFromSession(
        session: Session,
        onComplete: () -> Unit
    ) {
        scope.launch {
            try {
                authenticationProvider.unenroll(session)
            } catch (e: Exception) {
                exceptionManager.notifyExceptionOccurred(e)
            }
            // Runs after the catch, so the caller continues even when unenroll threw.
            onComplete()
        }
    }

    override fun clearCache() {
        // Delegates to the networking client; the session store is left untouched.
        clientAuthOkHttp.clearCache()
    }

    override fun optOut(onComplete: () -> Unit) {
        scope.launch {
            // onComplete is called in both branches: directly when no session is stored, or after
            // the opt-out chain finishes.
            sessionStore.fetchSession()?.let { executeOptOut(it, onComplete) } ?: onComplete()
        }
    }

    override fun refreshSession() {
        scope.launch {
            try {
                // The refresh is tagged with the WEB trigger. Failures are only sent to
                // exceptionManager and produce no callback to the caller.
                tokenRefreshManager.refreshToken(TokenRefreshManager.TokenRefreshTrigger.WEB)
            } catch (e: Exception) {
                exceptionManager.notifyExceptionOccurred(e)
            }
        }
    }

    override fun registerSessionTokenListener(sessionTokenListener: TokenRefreshListener) {
        // Registration and unregistration run synchronously on the calling thread, and an
        // exception is reported to exceptionManager and then swallowed.
        try {
            tokenRefreshManager.registerListener(sessionTokenListener)
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }

    override fun unregisterSessionTokenListener(sessionTokenListener: TokenRefreshListener) {
        try {
            tokenRefreshManager.unregisterListener(sessionTokenListener)
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
        }
    }
}
