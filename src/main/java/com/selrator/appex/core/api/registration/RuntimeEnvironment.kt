/*
 * Pairs each backend environment with its base URL; only STAGING turns on debug.
 */
package com.selrator.appex.core.api.registration

enum class RuntimeEnvironment(val baseUrl: String, val isDebug: Boolean = false) {

    STAGING(
        baseUrl = "https://api-staging.service.example",
        isDebug = true
    ),

    PRODUCTION(
        baseUrl = "https://api.service.example"
    );
}
