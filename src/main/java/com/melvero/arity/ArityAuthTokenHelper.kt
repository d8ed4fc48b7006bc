/*
 * No-op AuthTokenHelperI: requests pass through unchanged, new tokens are empty strings, and every
 * token counts as valid for every auth type.
 */
package com.melvero.arity

import com.melvero.common.network.AuthTokenHelperI
import com.melvero.common.network.BaseHttpRequest

class ArityAuthTokenHelper : AuthTokenHelperI {

    override fun addAuthToken(
        request: BaseHttpRequest,
        authToken: String,
        authType: String
    ): BaseHttpRequest {
        return request
    }

    override fun getNewAuthToken(authType: String): String {
        return ""
    }

    override fun isTokenValid(authType: String, token: String): Boolean {
        return true
    }
}
