/*
 * Turns text into bytes with a fixed charset and back, and turns bytes into Base64 text and back
 * using android.util.Base64 flags; each convert or decode undoes the matching convert or encode.
 */
package com.selrator.appex.registration.encryption

import android.util.Base64
import java.nio.charset.Charset

internal class EncoderImpl(
    private val charset: Charset,
    private val encoding: Int,
) : Encoder {

    override fun convert(text: String): ByteArray {
        return text.toByteArray(charset)
    }

    override fun convert(bytes: ByteArray): String {
        return String(bytes, charset)
    }

    /**
     * Malformed Base64 input makes this throw IllegalArgumentException.
     */
    override fun decode(text: String): ByteArray {
        return Base64.decode(text, encoding)
    }

    override fun encode(bytes: ByteArray): String {
        return Base64.encodeToString(bytes, encoding)
    }
}
