/*
 * Forwards to one shared CryptoImpl, with data type 0 switching cryptography off: strings come
 * back empty and streams come back null. encrypt also returns empty for an empty message, while
 * decrypt passes empty messages through.
 */
package com.selrator.coreengine.obfuscated

import java.io.File
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream

internal object CryptoManager {
    private val crypto = CryptoImpl()
    fun encrypt(msg: String, dataType: Int): String {
        return if (msg.isNotEmpty() && 0 != dataType) {
            crypto.encrypt(msg, dataType)
        } else ""
    }

    fun openDecryptStream(ipFile: File, dataType: Int): CipherInputStream? {
        return if(0 != dataType) {
            crypto.openDecryptStream(ipFile, dataType) } else { null }
    }

    fun openEncryptStream(inputFile: File, append: Boolean, dataType: Int): CipherOutputStream? {
        return if(0 != dataType) {
            crypto.openEncryptStream(inputFile, append, dataType) } else { null }
    }

    fun decrypt(msg: String, dataType: Int): String {
        return if(0 != dataType) {
            crypto.decrypt(msg, dataType) } else ""
    }
}
