/*
 * Routes string and file-stream cryptography by an integer data type to AesCrypto, SafeEncryption,
 * RsaCipher and one shared DataEncryption instance. decrypt calls the encrypting primitives and
 * produces the stored or sent forms, while encrypt calls the decrypting ones. Types that neither
 * method lists give an empty string, and unlisted stream types give a null stream.
 */
package com.selrator.coreengine.obfuscated

import java.io.File
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream

internal class CryptoImpl {
    /**
     * One DataEncryption instance serves both the SafeEncryption calls and every file stream.
     */
    private val streams = DataEncryption()
    /**
     * Wraps the AES key string with the embedded RSA public key. An empty key string, or any error
     * while parsing or encrypting, yields an empty string.
     */
    private fun fetchEncryptedAesKey(): String {
        val k = AesCrypto.getKeyString()
        if (k.isNotEmpty()) {
            try {
                val rsaPublicKey = RsaCipher.parsePublicKey(
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4ld5dv+rNqwdjISoJZZ" +
                            "YsfA5yfj1hFUK8SlMtjFWG1Q01VrQNJ684Sbi1Nf83yTz5b4zpMQBdQQar66hZOeMnt2r" +
                            "WX/+xPa5LUhXW7oevVqOGMCAyve33HZ+itWhNh7GSQHRwCNSiV+SWZhf4uwRs1FUQM0C2" +
                            "WmP7lsjTekbmbD4UX0c8zT6rD7YzcWETI1jnFmSEjzwIN1KdfGqpSOJCJzz6A6IpLdQw1" +
                            "qlOO4U97C6xjw5Ci4mXR4Wd0o3ettAYIiJCD3OC/AME70BN8D3F82VGCP+5ORES7xNdOk" +
                            "DfLj45varjcORUTNWor0mWeiwvxrnPWxmrr8D/sKB2fx+1wIDAQAB")
                return RsaCipher.encrypt(k, rsaPublicKey)
            } catch (e: Exception) {
                DiagnosticLogger.logWithLevel(
                    true,
                    TAG_ENCRYPT,
                    "getEncryptedAESKey",
                    "Exception: " + e.message
                )
            }
        }
        return ""
    }

    fun encrypt(msg: String, datatype: Int): String {
        val secretKey = AesCrypto.getSecretKey()
        var result: String = ""
        // Types 5 and 6 go through SafeEncryption.decryptSafely with the shared streams, and types
        // 12 to 14 go through AesCrypto.decrypt with the secret key.
        if (5 == datatype || 6 == datatype) {
            result = SafeEncryption.decryptSafely(msg, streams)
        } else if (datatype == 12 || datatype == 13 || datatype == 14) {
            result = AesCrypto.decrypt(msg, secretKey)
        }
        return result
    }

    /**
     * Types 1, 11 and 15 open a file-based stream and types 8 and 9 an input-based one, matching
     * the groups in openEncryptStream. A null file throws on the !!, and like any open failure it
     * is printed and gives null.
     */
    fun openDecryptStream(ipFile: File?, dataType: Int): CipherInputStream? {
        when (dataType) {
            1, 11, 15 -> {
                try {
                    return streams.openDecryptFileStream(ipFile!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            8, 9 -> {
                try {
                    return streams.openDecryptInputStream(ipFile!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    /**
     * Each type group writes the form its openDecryptStream reads: 1, 11 and 15 start an empty
     * file with the device IV and no IV block, and 8 and 9 always write the IV block first, so
     * without append the file is emptied. Other types, a null file or an open failure give null.
     */
    fun openEncryptStream(
        inPutfile: File?,
        append: Boolean,
        dataType: Int
    ): CipherOutputStream? {
        try {
            when (dataType) {
                1, 11, 15 -> {
                    // With append true on a 0-byte file, false is passed on, so the stream starts
                    // as a new file.
                    return streams.openFileOutputStream(inPutfile!!, append && inPutfile.length() > 0)
                }
                8, 9 -> {
                    if (!append) inPutfile!!.writeBytes(ByteArray(0))
                    return streams.openFileOutputStream(inPutfile!!, true)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Type 2 gives "<wrapped key>:<AES text>", with nothing before the colon if wrapping fails.
     * Type 10 gives only the wrapped key, and types 12 and 13 give bare AES text. Types 4 and 14
     * add a trailing newline and, on an AES error, return the exception message, whereas types 2,
     * 12 and 13 stay empty.
     */
    fun decrypt(msg: String, datatype: Int): String {
        var result: String = ""
        val secretKey = AesCrypto.getSecretKey()
        when (datatype) {
            2 -> {
                try {
                    result = fetchEncryptedAesKey() + ":" + AesCrypto.encrypt(msg, secretKey)
                } catch (ex: Exception) {
                    ex.localizedMessage
                }

            }
            4, 14 -> {
                try {
                    result = AesCrypto.encrypt(msg, secretKey) + "\n"
                } catch (ex: Exception) {
                    result = ex.localizedMessage ?: result
                }

            }
            12, 13 -> {
                try {
                    result = AesCrypto.encrypt(msg, secretKey)
                } catch (ex: Exception) {
                    ex.localizedMessage
                }
            }
            10 -> {
                result = fetchEncryptedAesKey()
            }
            5, 6 -> {
                result = SafeEncryption.encryptSafely(msg, streams)
            }
        }
        return result
    }

    companion object {
        private const val TAG_ENCRYPT = "EN_CNTRL"
    }
}
