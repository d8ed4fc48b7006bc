/*
 * init reports success as a Boolean, while encrypt and decrypt report failure by throwing, which
 * @Throws declares for Java callers.
 */
package com.selrator.appex.registration.encryption

/**
 * A cipher over the stored key: [init] prepares it, then [encrypt] and [decrypt] work on bytes.
 */
interface CipherWrapper {
    fun init(): Boolean

    @Throws(Exception::class)
    fun encrypt(input: ByteArray): ByteArray

    @Throws(Exception::class)
    fun decrypt(input: ByteArray): ByteArray
}
