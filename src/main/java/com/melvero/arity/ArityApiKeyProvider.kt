/*
 * Builds the Arity key from app config as clientId-clientSecret, or returns an empty string and
 * logs when either value is null or blank.
 */
package com.melvero.arity

import com.melvero.common.CommonInit

object ArityApiKeyProvider {

    fun getApiKey(): String {
        val clientId =
            CommonInit.evaluator.evaluate("|~ CurrentAppConfig.arityClientId ~|")
        val clientSecret =
            CommonInit.evaluator.evaluate("|~ CurrentAppConfig.arityClientSecret ~|")
        // Example: id "a" and secret "b" give "a-b".
        val clientIdString = if (!clientId.isNullOrBlank() && !clientSecret.isNullOrBlank()) {
            "$clientId-$clientSecret"
        } else {
            printLog("Arity clientId or clientSecret not found")
            ""
        }
        return clientIdString
    }
}
