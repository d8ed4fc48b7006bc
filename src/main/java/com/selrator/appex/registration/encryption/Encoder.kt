/*
 * The two convert overloads are told apart only by parameter type, and no method declares an
 * exception.
 */
package com.selrator.appex.registration.encryption

/**
 * Turns text into bytes and back ([convert]) and bytes into Base64 text and back ([encode],
 * [decode]).
 */
interface Encoder {
    fun convert(text: String): ByteArray

    fun convert(bytes: ByteArray): String

    fun decode(text: String): ByteArray

    fun encode(bytes: ByteArray): String
}
