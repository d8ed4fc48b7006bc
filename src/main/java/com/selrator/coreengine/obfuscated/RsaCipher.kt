/*
 * Parses a Base64 X.509 RSA public key and encrypts short strings with it using OAEP padding,
 * returning Base64 text without line wraps.
 */
package com.selrator.coreengine.obfuscated

import android.util.Base64
import java.security.KeyFactory
import java.security.NoSuchAlgorithmException
import java.security.PublicKey
import java.security.spec.InvalidKeySpecException
import java.security.spec.X509EncodedKeySpec
import javax.crypto.Cipher

internal object RsaCipher {

    /**
     * Encrypts the string with the given public key
     *
     * @param stringToEncrypt string to be encrypted
     * @param publicKey       Key to be used for encryption
     * @return encrypted string
     */

    fun encrypt(stringToEncrypt: String?, publicKey: PublicKey?): String {
        // A null or empty string, or a null key, yields an empty string instead of an exception.
        if (stringToEncrypt != null && stringToEncrypt.isNotEmpty() && publicKey != null) {
            val rsa: Cipher = Cipher.getInstance("RSA/ECB/OAEPWithMD5AndMGF1Padding")
            rsa.init(Cipher.ENCRYPT_MODE, publicKey)
            // RSA encrypts a single block, so the key size bounds the input. With a 2048-bit key
            // and OAEP over MD5 the limit is 256 - 2*16 - 2 = 222 bytes, and longer input makes
            // doFinal throw.
            val encryptedBytes: ByteArray = rsa.doFinal(stringToEncrypt.toByteArray())
            return String(Base64.encode(encryptedBytes, Base64.NO_WRAP))
        }
        return ""
    }

    /**
     * Make public key from the String representation
     *
     * @param publicKeyString public key as a String
     * @return {@link PublicKey}
     */
    fun parsePublicKey(publicKeyString: String?): PublicKey? {

        if (publicKeyString != null && publicKeyString.isNotEmpty()) {
            try {
                // Only the two exceptions caught below turn into null. Any other, such as one from
                // malformed Base64, reaches the caller.
                val publicBytes: ByteArray = Base64.decode(publicKeyString, Base64.NO_WRAP)
                val keySpec = X509EncodedKeySpec(publicBytes)
                val keyFactory = KeyFactory.getInstance("RSA")
                return keyFactory.generatePublic(keySpec)
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            } catch (e: InvalidKeySpecException) {
                e.printStackTrace()
            }
        }
        return null
    }
}
