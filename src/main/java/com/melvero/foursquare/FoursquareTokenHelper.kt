/*
 * Supplies a pass-through auth helper for Foursquare requests: it returns an empty new token,
 * treats every token as valid and hands each request back unchanged.
 */
package com.melvero.foursquare

import com.melvero.common.network.AuthTokenHelperI
import com.melvero.common.network.BaseHttpRequest

class FoursquareTokenHelper: AuthTokenHelperI {

    override fun getNewAuthToken(authType: String): String = ""

    override fun isTokenValid(authType: String, token: String): Boolean = true

    override fun addAuthToken(request: BaseHttpRequest, authToken: String, authType: String): BaseHttpRequest = request

    class NullPointerException : RuntimeException()
}
