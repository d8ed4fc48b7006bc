/*
 * Splits one API key into a client id and secret and passes them to a repository to fetch an
 * enrollment token, by suspending or blocking call. The key is split lazily, and a malformed key
 * throws only when the id or secret is first read. A null repository makes both fetches return
 * null.
 */
package com.selrator.appex.provider

import com.selrator.appex.core.api.registration.RegistrationRepository

internal abstract class AnonymousAuthProvider(private val apiKey: String): ArityAuthenticationProvider() {

    internal class Authenticator(
        private val registrationRepository: RegistrationRepository?
    ) {
        suspend fun fetchEnrollmentToken(clientId: String, clientSecret: String): String? {
            return registrationRepository?.fetchEnrollmentToken(clientId, clientSecret)
        }

        @Throws(RegistrationRepository.AcquireException::class)
        fun fetchEnrollmentTokenBlocking(clientId: String, clientSecret: String): String? {
            return registrationRepository?.fetchEnrollmentTokenBlocking(clientId, clientSecret)
        }
    }

    // The API key is expected in the form "<clientId>-<clientSecret>"
    internal val apiKeyParts by lazy {
        // Splits on every hyphen, so "ab-cd-ef" gives three parts and is rejected.
        apiKey.split("-")
    }

    internal val clientId by lazy {
        // A throwing lazy initializer caches nothing, so each later read re-checks and throws
        // again.
        if(apiKeyParts.size != 2) throw Exception("Invalid ApiKey / ApiKey format")
        apiKeyParts.first()
    }

    internal val clientSecret by lazy {
        if(apiKeyParts.size != 2) throw Exception("Invalid ApiKey / ApiKey format")
        apiKeyParts.last()
    }

    private val authenticator: Authenticator by lazy {
        Authenticator(
            registrationRepository
        )
    }

    override suspend fun fetchEnrollmentToken(): String? {
        // The id and secret are read before the repository is called, so a malformed key fails
        // without a network request.
        return authenticator.fetchEnrollmentToken(clientId, clientSecret)
    }

    @Throws(RegistrationRepository.AcquireException::class)
    override fun fetchEnrollmentTokenBlocking(): String? {
        return authenticator.fetchEnrollmentTokenBlocking(clientId, clientSecret)
    }

}
