/*
 * A stateless singleton that passes the builder through CertificatePinning and returns whatever
 * that returns, ready for build().
 */
package network

import okhttp3.OkHttpClient

/**
 * Final set-up of every OkHttp client that OkHttpStack builds: the certificate pins from the
 * configuration (CertificatePinning).
 */
object ClientConfigurator {

    fun configure(builder: OkHttpClient.Builder): OkHttpClient.Builder {
        return CertificatePinning.applyPinning(builder)
    }
}
