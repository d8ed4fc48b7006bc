/*
 * Runs at most one session token refresh at a time. refreshToken claims the isUpdating flag under
 * a lock, shuts down the driving engine, records the current tokens and tells listeners the
 * refresh has started. It then does the work on the coroutine scope: first a plain refresh through
 * the refresh repository, and if that throws, a reconnect of the stored user with a fresh
 * enrollment token. The flag is cleared in the coroutine, and listeners then get either the old
 * and new token pair or a failure.
 */
package com.selrator.appex.registration

import androidx.annotation.VisibleForTesting
import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.api.driving.ArityDriving
import com.selrator.appex.core.api.registration.AuthenticationProvider
import com.selrator.appex.core.api.registration.RegistrationRepository
import com.selrator.appex.core.api.registration.TokenRefreshListener
import com.selrator.appex.core.api.registration.TokenRefreshManager
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.observable.BaseObservableImpl
import com.selrator.appex.core.operators.Atomic
import com.selrator.appex.di.KoinKomponent
import com.selrator.appex.logging.ArityLogging
import com.selrator.appex.registration.networking.SessionTokenRefreshRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.core.component.inject

internal class ArityTokenRefreshManager(
    private val authenticationProvider: AuthenticationProvider,
    private val tokenRefreshRepo: SessionTokenRefreshRepository,
    private val registrationRepo: RegistrationRepository,
    private val sessionStore: SessionStore,
    override val exceptionManager: ExceptionManager,
    private val logger: ArityLogging? = null,
    override val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)
) : BaseObservableImpl<TokenRefreshListener>(), TokenRefreshManager, KoinKomponent {

    /**
     * Set by onTokenRefreshStart and read by onTokenRefreshComplete, so the start step must run
     * first or reading this lateinit throws.
     */
    @VisibleForTesting
    internal lateinit var originalSessionDetails: TokenRefreshListener.SessionDetails

    /**
     * Resolved lazily from Koin on first access rather than passed to the constructor.
     */
    @VisibleForTesting
    internal val drivingEngine: ArityDriving by inject()

    override var isUpdating: Boolean by Atomic(false)


    // Token Refresh Helpers

    private fun attemptTokenRefresh(
        trigger: TokenRefreshManager.TokenRefreshTrigger,
        url: String?,
        errorCode: Int?) : Session? {
        // This is launched on the scope and not awaited, so the refresh does not wait on logging
        // and logging errors cannot fail it.
        reportRefreshTrigger(trigger,url,errorCode)
        val session = try {
            executeTokenRefreshProcess()
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
            executeReconnectProcess()
        }
        // Cleared inside the coroutine before refreshToken reports the outcome, so a new refresh
        // can be accepted from this point.
        isUpdating = false

        return session
    }



    /**
     * Needs the stored session for its org, user and device ids plus a new enrollment token. Each
     * missing piece becomes an exception that is reported and turned into null, so this returns
     * null instead of throwing.
     */
    private fun executeReconnectProcess(): Session? =
        try {
            val session = sessionStore.fetchSession() ?: throw Exception("Session does not exist")
            val authToken = authenticationProvider.fetchEnrollmentTokenBlocking()
                ?: throw Exception("Unable to retrieve an auth token to reconnect to the previous user")
            registrationRepo.reconnectUserBlocking(
                authToken,
                session.orgId,
                session.userId,
                session.deviceId
            ) ?: throw Exception("Unable to reconnect to the provided existing user")
        } catch (e: Exception) {
            exceptionManager.notifyExceptionOccurred(e)
            null
        }

    /**
     * The elvis throw fires only when no session is stored, because refreshSession throws itself
     * rather than returning null.
     */
    private fun executeTokenRefreshProcess() : Session? =
        sessionStore.fetchSession()?.let {
                refreshSession()
            } ?: throw Exception("There is no session in the session store")


    private fun fetchSessionDetails() : TokenRefreshListener.SessionDetails {
        val session = sessionStore.fetchSession()
        return if (session != null) {
            TokenRefreshListener.SessionDetails(session.mobileToken,session.refreshToken)
        } else {
            // With no stored session, the snapshot holds empty token strings.
            TokenRefreshListener.SessionDetails("","")
        }
    }

    private fun refreshSession() : Session =
        tokenRefreshRepo.refreshSession() ?: throw Exception("Refresh returned null response")


    private fun reportRefreshTrigger(
        trigger: TokenRefreshManager.TokenRefreshTrigger,
        url: String?,
        errorCode: Int?) = scope.launch {
        try {
            // Only non-null inputs become params. For example, url "x" with errorCode 401 gives
            // trigger_url "x" and trigger_code "401", while both null give an empty map.
            val params = mutableMapOf<String, String>()
            url?.let { params["trigger_url"] = it }
            errorCode?.let { params["trigger_code"] = it.toString() }
            logger?.logEvent(trigger.event,trigger.message,params = params)
        } catch (e: Exception) {
            logger?.logException("Token Refresh Trigger Logging Exception",e)
        }
    }

    @VisibleForTesting
    internal fun isNotUpdating() : Boolean { return !isUpdating }

    // TokenRefreshListener
    override fun onTokenRefreshComplete(session: Session) {
        val newSessionDetails =
            TokenRefreshListener.SessionDetails(session.mobileToken, session.refreshToken)
        notify {
            onTokenRefreshComplete(originalSessionDetails,newSessionDetails)
        }
    }

    override fun onTokenRefreshFailed(e: Exception) {
        notify {
            onTokenRefreshFailed(e)
        }
    }

    override fun onTokenRefreshStart() {
        originalSessionDetails = fetchSessionDetails()
        notify {
            onTokenRefreshStart(originalSessionDetails)
        }
    }

    // TokenRefreshManager
    override fun refreshToken(
        trigger: TokenRefreshManager.TokenRefreshTrigger,
        url: String?,
        errorCode: Int?) {
        // The check and set of isUpdating happen under the lock, so only one caller starts a
        // refresh. Calls made while a refresh is running are dropped, not queued.
        synchronized(this) {
            if (isNotUpdating()) {
                isUpdating = true
                shutdownDrivingEngine()
                // Runs before the launch so originalSessionDetails holds the tokens from before
                // the refresh by the time onTokenRefreshComplete reads them.
                onTokenRefreshStart()
                scope.launch {
                    val session = attemptTokenRefresh(trigger, url, errorCode)
                    if (session != null) {
                        onTokenRefreshComplete(session)
                    } else {
                        onTokenRefreshFailed(Exception("Unable to refresh / reconnect the user's session"))
                    }
                }
            }
        }
    }

    @VisibleForTesting
    internal fun shutdownDrivingEngine() { drivingEngine.shutdown() }

}
