/*
 * Declares the network operations behind enrollment, reconnection, unenrollment and data sale
 * opt-out, each of which may throw AcquireException.
 */
package com.selrator.appex.core.api.registration

import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.api.exception.ArityException

interface RegistrationRepository {
    /**
     * The suspend form may return a null token, while the blocking twin below is typed to return a
     * non-null String.
     */
    @Throws(AcquireException::class)
    suspend fun fetchEnrollmentToken(clientId: String, clientSecret: String): String?
    @Throws(AcquireException::class)
    fun fetchEnrollmentTokenBlocking(clientId: String, clientSecret: String): String
    @Throws(AcquireException::class)
    suspend fun enrollDevice(enrollmentToken: String): Session?
    @Throws(AcquireException::class)
    suspend fun reconnectUser(token: String): Session?
    @Throws(AcquireException::class)
    suspend fun reconnectUser(token: String, orgId: String, userId: String, deviceId: String): Session
    @Throws(AcquireException::class)
    fun reconnectUserBlocking(token: String, orgId: String, userId: String, deviceId: String): Session
    @Throws(AcquireException::class)
    suspend fun unenrollDevice(session: Session): Boolean?
    @Throws(AcquireException::class)
    suspend fun dataSaleOptOut(session: Session, request: DataSaleOptOutRequest): Boolean?

    class AcquireException : ArityException {

        // Delegates to the two-argument constructor with a new Throwable as cause, so the cause
        // passed up is never null.
        constructor(message: String) : this(message, Throwable()) {
        }

        constructor(message: String, e: Throwable) : super(message, e) {
        }
    }
}
