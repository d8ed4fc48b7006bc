/*
 * Declares token handling per auth type: getting a new token, checking one, and adding one to a
 * request, which is returned.
 */
package com.melvero.common.network

/**
 * Supplies and applies the auth token of an auth type named by an API action.
 */
interface AuthTokenHelperI {

    fun getNewAuthToken(authType: String): String

    fun isTokenValid(authType: String, token: String): Boolean

    fun addAuthToken(request: BaseHttpRequest, authToken: String, authType: String): BaseHttpRequest
}
