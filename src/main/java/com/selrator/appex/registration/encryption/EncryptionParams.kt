package com.selrator.appex.registration.encryption

import com.selrator.appex.registration.encryption.data.AlgorithmMetaInfo
import com.selrator.appex.registration.encryption.data.Keys

/**
 * --------------------------------------------------------------------------------
 * Abstraction for the inputs required to encrypt/decrypt data. Responsible for generating keys
 * and storing self. Inputs include the following:
 *
 * - Supported Transformation Method -- provides the cipher transformation settings to use for
 *  the encryption/decryption operation
 * - keys used to perform the encryption/decryption operation
 * - A method to generate the keys needed to perform the encryption operation
 * (if they don't exist)
 *
 * --------------------------------------------------------------------------------
 */
abstract class EncryptionParams {
    /**
     * Returns the transformation to use
     *
     * @return The transformation setting to use
     */
    abstract fun supportedTransformation(): AlgorithmMetaInfo

    /**
     * Returns the keys used to perform the encryption/decryption operation
     */
    open val keys: Keys?
        get() {
            // An existing key is reused first, so data encrypted earlier stays decryptable. A new
            // key is generated only when none is found, and each access queries the keystore
            // again.
            return (
                fetchPreexistingKey(KEY_ALIAS, KEYSTORE_PROVIDER)
                    ?: generateKey(
                        KEY_ALIAS,
                        KEYSTORE_PROVIDER,
                    )
                )
        }

    /**
     * Generates an encryption key used for the encryption/decryption operation of protected data
     *
     * @param alias The alias to assign to the generated key(s)
     * @param keystoreProvider The provider to use
     * @return an instance of [Keys]
     */
    internal abstract fun generateKey(
        alias: String,
        keystoreProvider: String,
    ): Keys?

    /**
     * Retrieves a pre-existing key used for the encryption/decryption operation of protected data
     *
     * @param alias The alias of the key(s) to look up
     * @param keystoreProvider The provider to use
     */
    internal abstract fun fetchPreexistingKey(
        alias: String,
        keystoreProvider: String,
    ): Keys?

    private companion object {
        // Changing this alias or the provider below makes the lookup miss, so a new key is
        // generated and data stored under the old key cannot be decrypted.
        @Deprecated("")
        const val KEY_ALIAS = "ENCRYPTION_DECRYPTION_KEY"

        @Deprecated("")
        const val KEYSTORE_PROVIDER = "AndroidKeyStore"
    }
}
