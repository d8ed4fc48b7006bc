/*
 * Holds a user's id, device ids and org ids as a parcelable, serializable user record and passes
 * them to the ArityUser base. The nested Builder collects the values, and build always goes
 * through the private constructor. Only code in the same module can set the mobile and refresh
 * tokens.
 */
package com.selrator.appex

import android.os.Parcelable
import com.selrator.appex.core.api.CoreArityProvider
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class CoreArityUser(
    val coreUserId: String,
    val coreDeviceIds: String,
    val coreOrgIds: String
): CoreArityProvider.ArityUser(coreUserId, coreDeviceIds, coreOrgIds), Parcelable {

    /**
     * Delegates to the primary constructor first, then assigns the optional tokens to the
     * inherited mobileToken and refreshToken. Parcelize and the data-class equals and copy cover
     * only the three primary properties, so they do not carry the tokens.
     */
    private constructor(
        coreUserId: String,
        coreDeviceIds: String,
        coreOrgIds: String,
        coreMobileToken: String? = null,
        coreRefreshToken: String? = null
    ) : this(coreUserId, coreDeviceIds, coreOrgIds) {
        mobileToken = coreMobileToken
        refreshToken = coreRefreshToken
    }

    class Builder{
        private lateinit var bUserId: String
        private lateinit var bDeviceId: String
        private lateinit var bOrgId: String
        private var bMobileToken: String ?= null
        private var bRefreshToken: String ?= null

        fun userId(userId:String) = apply { this.bUserId = userId }
        fun deviceId(deviceId:String) = apply { this.bDeviceId = deviceId }
        fun orgId(orgId:String) = apply { this.bOrgId = orgId }
        internal fun mobileToken(mobileToken:String) = apply { this.bMobileToken = mobileToken }
        internal fun refreshToken(refreshToken:String) = apply { this.bRefreshToken = refreshToken }

        /**
         * Throws UninitializedPropertyAccessException if userId, deviceId or orgId was never
         * called; tokens that were never set stay null.
         */
        fun build() = CoreArityUser(bUserId, bDeviceId, bOrgId, bMobileToken, bRefreshToken)
    }
}
