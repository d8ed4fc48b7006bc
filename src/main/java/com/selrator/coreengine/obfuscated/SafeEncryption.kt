/*
 * Wraps DataEncryption's string encrypt and decrypt so that null input or any exception gives an
 * empty string, with the exception logged.
 */
package com.selrator.coreengine.obfuscated

object SafeEncryption {
    fun decryptSafely(encryptedText: String?, dataEncryption: DataEncryption): String {
        var decryptedString = ""
        // An empty result can mean null input, a failure, or an empty decryption; callers cannot
        // tell these apart.
        encryptedText?.let {
            try {
                decryptedString = dataEncryption.decrypt(it)
            } catch (e: Exception) {
                DiagnosticLogger.logWithLevel(
                    true, "D_ECR_H", "decryptString", "Exception : ${e.localizedMessage}"
                )
            }
        }
        return decryptedString
    }

    fun encryptSafely(decryptedString: String?, dataEncryption: DataEncryption): String {
        var encryptedText = ""
        // Like decryptSafely: null input returns the empty default without calling encrypt.
        decryptedString?.let {
            try {
                encryptedText = dataEncryption.encrypt(it)
            } catch (e: Exception) {
                DiagnosticLogger.logWithLevel(
                    true, "D_ECR_H", "encryptString", "Exception : ${e.localizedMessage}"
                )
            }
        }
        return encryptedText
    }

}
