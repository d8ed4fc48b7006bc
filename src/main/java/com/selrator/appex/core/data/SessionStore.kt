/*
 * Stores, reads and drops one session and the values kept beside it, each through its own store,
 * fetch and forget calls, with clearAllData covering everything at once. Only the unique device
 * identifier is fetched as a non-null String; the other fetches may return null. refreshSession
 * takes the old session and both new tokens and returns a Session.
 */
package com.selrator.appex.core.data

import com.selrator.appex.core.api.common.Session

/**
 * Keeps the enrolled [Session] and the values stored with it (ad id, meta data, the unique device
 * identifier) between runs; [com.selrator.appex.registration.data.SessionStoreImpl] keeps them in
 * preferences.
 */
interface SessionStore {
    fun clearAllData()

    fun fetchAdId(): String?

    fun fetchMetaData(): String?

    fun fetchSession(): Session?

    fun fetchSessionIdentifier(): String?

    fun fetchUniqueDeviceIdentifier(): String

    fun forgetAdId()

    fun forgetMetaData()

    fun forgetSession()

    fun forgetUniqueDeviceIdentifier()

    fun refreshSession(oldSession: Session, mobileToken: String, refreshToken: String): Session

    fun storeAdId(adId: String)

    fun storeMetaData(metaData: String?)

    fun storeSession(session: Session)

    fun storeUniqueDeviceIdentifier(identifier: String)
}
