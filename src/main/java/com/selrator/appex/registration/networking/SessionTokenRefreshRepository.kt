/*
 * Returns a nullable Session, so callers have to handle a refresh that yields none.
 */
package com.selrator.appex.registration.networking

import com.selrator.appex.core.api.common.Session

/**
 * Refreshes the stored session's tokens with the backend.
 */
interface SessionTokenRefreshRepository {
    fun refreshSession(): Session?
}
