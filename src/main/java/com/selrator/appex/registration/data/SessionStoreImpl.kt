/*
 * Persists the session, device identifier, ad id, meta data and a session identifier as strings in
 * SharedPreferences, each under its own fixed key. Sessions are turned into JSON with Moshi and
 * encrypted before writing. Reads accept either plain or encrypted JSON and report any failure to
 * the ExceptionManager instead of throwing. Every session write also stores a fresh random session
 * identifier, so that identifier changes whenever storeSession or refreshSession runs. The device
 * identifier is created lazily on first fetch and is not removed by clearAllData.
 */
package com.selrator.appex.registration.data

import android.content.SharedPreferences
import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.common.Session
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.core.operators.Atomic
import com.selrator.appex.registration.encryption.Encryption
import com.squareup.moshi.Moshi
import java.util.UUID

/**
 * @exclude
 */
internal class SessionStoreImpl(
    preferences: SharedPreferences,
    private val encryption: Encryption,
    moshi: Moshi,
    private val exceptionManager: ExceptionManager
) : SessionStore {

    /**
     * Values already on disk are found only by these exact key strings, so changing one makes the
     * previously stored value unreachable.
     */
    private companion object {
        const val KEY_DEVICE = "762596091420805002"
        const val KEY_SESSION = "316497845621356874"
        const val KEY_SESSION_ID = "841621170860389608"
        const val KEY_AD_ID = "297455476594257178"
        const val KEY_META_DATA = "903262823934330376" // Meta data
    }

    private val preferences by Atomic(preferences)
    private val sessionAdapter by Atomic(moshi.adapter(Session::class.java))

    /**
     * The device identifier is left in place here; only forgetUniqueDeviceIdentifier removes it.
     */
    override fun clearAllData() {
        forgetSession()
        forgetAdId()
        forgetMetaData()
        forgetSessionIdentifier()
    }

    override fun fetchAdId(): String? = getCurrentAdId()

    override fun fetchMetaData(): String? = getCurrentMetaData()

    override fun fetchSession() = getCurrentSession()

    override fun fetchSessionIdentifier(): String? = getCurrentSessionIdentifier()

    /**
     * When no identifier is stored, a random UUID is generated and saved, so repeated calls return
     * the same value until forgetUniqueDeviceIdentifier runs.
     */
    override fun fetchUniqueDeviceIdentifier(): String =
        getCurrentDeviceInstallId() ?: UUID.randomUUID().toString().also {
            storeUniqueDeviceIdentifier(it)
        }

    override fun forgetAdId() {
        preferences.edit().remove(KEY_AD_ID).apply()
    }

    override fun forgetMetaData() {
        preferences.edit().remove(KEY_META_DATA).apply()
    }

    override fun forgetSession() {
        preferences.edit().remove(KEY_SESSION).apply()
    }

    override fun forgetUniqueDeviceIdentifier() {
        setCurrentDeviceInstallId(null)
        preferences.edit().remove(KEY_DEVICE).apply()
    }

    /**
     * The user, device and org ids are kept from oldSession and only the two tokens are replaced.
     * The result is stored through storeSession, which also rotates the session identifier.
     */
    override fun refreshSession(oldSession: Session, mobileToken: String, refreshToken: String) =
        Session(
            oldSession.userId,
            oldSession.deviceId,
            oldSession.orgId,
            mobileToken,
            refreshToken
        ).also {
            storeSession(it)
        }

    override fun storeAdId(adId: String) {
        setCurrentAdId(adId)
    }

    /**
     * A null value removes the key rather than storing null.
     */
    override fun storeMetaData(metaData: String?) {
        if (metaData != null) {
            setCurrentMetaData(metaData)
        } else {
            forgetMetaData()
        }
    }

    /**
     * Sessions are written encrypted; getCurrentSession still reads values that were stored as
     * plain JSON.
     */
    override fun storeSession(session: Session) {
        setCurrentSessionJson(encryption.encrypt(sessionAdapter.toJson(session)))
    }

    override fun storeUniqueDeviceIdentifier(identifier: String) {
        setCurrentDeviceInstallId(identifier)
    }

    private fun forgetSessionIdentifier() {
        setCurrentSessionIdentifier(null)
        preferences.edit().remove(KEY_SESSION_ID).apply()
    }

    private fun getCurrentAdId() = preferences.getString(KEY_AD_ID, null)

    private fun getCurrentDeviceInstallId() = preferences.getString(KEY_DEVICE, null)

    private fun getCurrentMetaData() = preferences.getString(KEY_META_DATA, null)

    // Stored sessions may be plain JSON or encrypted; try plain first, then decrypt.
    private fun getCurrentSession(): Session? = try {
        getCurrentSessionJson()?.let {
            try {
                sessionAdapter.fromJson(it)
            } catch (parseError: Exception) {
                val decryptedJson = encryption.decrypt(it)
                sessionAdapter.fromJson(decryptedJson)
            }
        }
    } catch (error: Exception) {
        // Any failure, including a failed decrypt or a parse error on the decrypted text, is
        // reported here and yields null. A missing key yields null without a report.
        exceptionManager.notifyExceptionOccurred(error)
        null
    }

    private fun getCurrentSessionIdentifier() = preferences.getString(KEY_SESSION_ID, null)

    private fun getCurrentSessionJson() = preferences.getString(KEY_SESSION, null)

    private fun setCurrentAdId(value: String?) {
        preferences.edit().putString(KEY_AD_ID, value).apply()
    }

    private fun setCurrentDeviceInstallId(value: String?) {
        preferences.edit().putString(KEY_DEVICE, value).apply()
    }

    private fun setCurrentMetaData(value: String?) {
        preferences.edit().putString(KEY_META_DATA, value).apply()
    }

    private fun setCurrentSessionIdentifier(value: String?) {
        preferences.edit().putString(KEY_SESSION_ID, value).apply()
    }

    private fun setCurrentSessionJson(value: String?) {
        // The session identifier is replaced before the session string is written, and a new one
        // is generated even when value is null.
        writeSessionIdentifierToStorage()
        preferences.edit().putString(KEY_SESSION, value).apply()
    }

    private fun writeSessionIdentifierToStorage() {
        setCurrentSessionIdentifier(UUID.randomUUID().toString())
    }
}
