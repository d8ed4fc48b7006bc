/*
 * Implements the authentication provider contract by forwarding each operation to one nested
 * Authenticator, which works against the registration repository and session store handed in
 * through the provide methods. The token source and the success and failure callbacks are this
 * class's fetchEnrollmentToken, onAuthenticationSucceeded and onAuthenticationFailed. Both provide
 * methods must run before the first authenticate, opt-out or unenroll call, since that call builds
 * the Authenticator from the values present then.
 */
package com.selrator.appex.provider

import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.api.registration.AuthenticationProvider
import com.selrator.appex.core.api.registration.DataSaleOptOutRequest
import com.selrator.appex.core.api.registration.RegistrationRepository
import com.selrator.appex.core.data.SessionStore
import org.koin.core.component.KoinComponent

abstract class ArityAuthenticationProvider: AuthenticationProvider {

    /**
     * Null until provideRegistrationRepository runs; the private setter leaves that override as
     * the only writer.
     */
    var registrationRepository: RegistrationRepository? = null
        private set
    var sessionStore: SessionStore? = null
        private set

    /**
     * Holds its own references to the dependencies, so a null passed at construction stays null
     * for this instance.
     */
    class Authenticator(
        private val sessionStore: SessionStore?,
        private val registrationRepository: RegistrationRepository?
    ): KoinComponent {

        /**
         * convenience function to execute authentication
         */
        suspend fun executeAuthentication(
            enrollmentToken: suspend () -> String?,
            onSuccess: (userId: String, orgId: String, deviceId: String) -> Unit,
            onFailure: (e: Exception) -> Unit
        ): Session? {

            return try {
                // The explicit null check lets the code below call sessionStore directly, and the
                // throw goes to the catch so the caller sees the message through onFailure.
                if(sessionStore == null || registrationRepository == null) throw Exception("Missing dependency: sessionStore: $sessionStore, registrationRepository: $registrationRepository")

                // reuse a stored session, otherwise enroll the device with a fresh token
                (sessionStore.fetchSession() ?: run {
                    // A null token or a null enrollment result both fall through to the throw
                    // below.
                    enrollmentToken()?.let { registrationRepository?.enrollDevice(it) }
                } ?: run {
                    throw Exception("Unable to find or create a session, please verify your client id and secret and then try again")
                }).also { session ->
                    onSuccess(session.userId, session.orgId, session.deviceId)
                }

            } catch(e: Exception) {
                // Any Exception in the try, including one thrown by onSuccess, reaches onFailure,
                // and the method then returns null instead of rethrowing.
                onFailure(e)
                null
            }
        }

        /**
         * Repository exceptions propagate to the caller; with no repository the result is false.
         */
        @Throws(RegistrationRepository.AcquireException::class)
        suspend fun dataSaleOptOut(session: Session, request: DataSaleOptOutRequest): Boolean {
            return registrationRepository?.dataSaleOptOut(
                session,
                request
            ) ?: false
        }
        @Throws(RegistrationRepository.AcquireException::class)
        suspend fun unenroll(session: Session): Boolean {
            return registrationRepository?.unenrollDevice(
                session
            ) ?: false
        }

        /**
         * Never reads the stored session: every call fetches a new token, then reconnects the given
         * user or, without ids, enrolls a new one. A missing repository ends in the generic failure
         * below, not a dependency message.
         */
        suspend fun executeAuthentication(
            orgId: String? = null,
            userId: String? = null,
            deviceId: String? = null,
            enrollmentToken: suspend () -> String?,
            onSuccess:(userId: String, orgId: String, deviceId: String) -> Unit,
            onFailure:(e: Exception) -> Unit
        ): Session? {
            return try {
                // All three ids must be non-null to reconnect; for example orgId and userId set
                // with deviceId null enrolls a new device instead.
                enrollmentToken()?.let { token ->
                    if (orgId != null && userId != null && deviceId != null) {
                        registrationRepository?.reconnectUser(
                            token,
                            orgId,
                            userId,
                            deviceId
                        )
                    } else {
                        registrationRepository?.enrollDevice(token)
                    }
                }?.also { session ->
                    onSuccess(session.userId, session.orgId, session.deviceId)
                } ?: run {
                    throw Exception("Unable to create a session, please verify the validity of your client id, secret, org id, user id, and device id and then try again")
                }

            } catch(e: Exception) {
                onFailure(e)
                null
            }
        }
    }

    /**
     * Built on first access from the field values at that moment; later provide calls do not reach
     * it.
     */
    private val authenticator by lazy { Authenticator(
        sessionStore = sessionStore,
        registrationRepository = registrationRepository
    )}

    /**
     * Stored-session path: reuses a saved session before enrolling.
     */
    override suspend fun authenticate(): Session? {
        return authenticator.executeAuthentication(
            enrollmentToken =  this::fetchEnrollmentToken,
            onSuccess = this::onAuthenticationSucceeded,
            onFailure = this::onAuthenticationFailed
        )
    }
    override suspend fun authenticate(
    orgId: String, userId: String, deviceId: String
    ): Session? {
        // Always passes all three ids, so this call reconnects rather than enrolls.
        return authenticator.executeAuthentication(
            orgId,
            userId,
            deviceId,
            this::fetchEnrollmentToken,
            this::onAuthenticationSucceeded,
            this::onAuthenticationFailed
        )
    }

    @Throws(RegistrationRepository.AcquireException::class)
    override suspend fun dataSaleOptOut(
        session: Session, request: DataSaleOptOutRequest
    ): Boolean {
        return authenticator.dataSaleOptOut(session, request)
    }
    override fun provideRegistrationRepository(registrationRepository: RegistrationRepository) {
        this.registrationRepository = registrationRepository
    }

    override fun provideSessionStore(sessionStore: SessionStore) {
        this.sessionStore = sessionStore
    }

    @Throws(RegistrationRepository.AcquireException::class)
    override suspend fun unenroll(session: Session): Boolean {
        return authenticator.unenroll(session)
    }
}
