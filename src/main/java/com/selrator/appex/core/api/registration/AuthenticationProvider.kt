package com.selrator.appex.core.api.registration

import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.data.SessionStore

/**
 * Provider used by the SDK's registration module for provider based initialization.
 */
interface AuthenticationProvider {
    /**
     * Implement this method to return `DeviceTokenResponseDto`
     * with the values in a suspend function as required
     */
    suspend fun authenticate(): Session?


    /**
     * Implement this method to return `DeviceTokenResponseDto`
     * with the values in a suspend function by passing in the [orgId], [userId] and [deviceId] as required
     */
    suspend fun authenticate(orgId: String, userId: String, deviceId: String): Session?

    /**
     * Use this method to save authentication data internally
     *
     * @param orgId your orgId
     * @param userId your unique userId
     * @param deviceId your deviceId
     */
    fun onAuthenticationSucceeded(orgId: String, userId: String, deviceId: String)

    /**
     *
     * @param exception the exception raised while authenticating
     */
    fun onAuthenticationFailed(exception: Exception)


    /**
     *
     * Provides the [RegistrationRepository] to be used by this provider
     */
    fun provideRegistrationRepository(registrationRepository: RegistrationRepository)

    /**
     *
     * Provides the [com.selrator.appex.core.data.SessionStore] to be used by this provider
     */
    fun provideSessionStore(sessionStore: SessionStore)

    /**
     * @param session this is a valid [com.selrator.appex.core.api.common.Session] object used for enabling unenroll operations
     */
    @Throws(RegistrationRepository.AcquireException::class)
    suspend fun unenroll(session: Session): Boolean?

    /**
     * @return A valid enrollment token
     */
    @Throws(RegistrationRepository.AcquireException::class)
    fun fetchEnrollmentTokenBlocking(): String?
    /**
     * Unlike fetchEnrollmentTokenBlocking, this may return null and declares no AcquireException.
     * Callers must handle a null token here, while the blocking form always returns a String or
     * throws.
     */
    suspend fun fetchEnrollmentToken(): String?

    @Throws(RegistrationRepository.AcquireException::class)
    suspend fun dataSaleOptOut(session: Session, request: DataSaleOptOutRequest): Boolean?
}
