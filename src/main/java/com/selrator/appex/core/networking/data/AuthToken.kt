package com.selrator.appex.core.networking.data

/**
 * Representation of an Auth Token used in the exchange of requests and responses with the remote
 * service, rendered as "<type> <value>"
 *
 * @property type the token scheme
 * @property value the token value
 */
sealed class AuthToken constructor(private val type: String, private val value: String) {
    override fun toString(): String {
        // Gives the exact Authorization header value; for example, BearerToken("abc") renders as
        // "Bearer abc", with one space between scheme and credentials.
        return "$type $value"
    }

    /**
     * Bearer token used to represent a type of Auth token to place in the Authorization header
     */
    class BearerToken(value: String) : AuthToken("Bearer", value)

    /**
     * Basic token used to represent a type of Auth token to place in the Authorization header
     */
    class BasicToken(value: String) : AuthToken("Basic", value)
}
