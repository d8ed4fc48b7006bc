/*
 * Both methods take and return String, and neither declares an exception.
 */
package com.selrator.appex.registration.encryption

/**
 * Encrypts text for storage and decrypts it again.
 */
interface Encryption {
    fun encrypt(stringToEncrypt: String): String

    fun decrypt(stringToDecrypt: String): String
}
