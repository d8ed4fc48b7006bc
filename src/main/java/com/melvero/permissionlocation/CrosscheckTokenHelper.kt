package com.melvero.permissionlocation

import com.melvero.common.network.AuthTokenHelperI
import com.melvero.common.network.BaseHttpRequest

/**
 * Auth token helper for the crosscheck request, which needs no auth token.
 */
class CrosscheckTokenHelper : AuthTokenHelperI {
    // Get auth token stored locally
    fun getAuthToken(authType: String): String? {
        // Always empty; addAuthToken ignores it and returns the request unchanged.
        return ""
    }

    // Returns the request unchanged
    override fun addAuthToken(
        request: BaseHttpRequest, authToken: String, authType: String
    ): BaseHttpRequest {
        return request
    }

    // Checks whether stored auth token is valid
    override fun isTokenValid(authType: String, token: String): Boolean {
        // Every token counts as valid here, and getNewAuthToken only returns an empty string.
        return true
    }

    // Api call to fetch new auth token
    override fun getNewAuthToken(
        authType: String
    ): String {
        return ""
    }

    open class IOException : RuntimeException()
}
