/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding using one key shared across the process,
 * and exchanges them as Base64 text. getSecretKey loads the key text from DataStore, or generates
 * and stores new key text, then caches the key. It also sets keyString, which the cipher methods
 * read for their IV. Encryption and decryption agree only while keyString and the key passed in
 * stay the same.
 */
package com.selrator.coreengine.obfuscated

import android.util.Base64
import com.selrator.coreengine.driving.CoreEngineManager
import java.nio.charset.StandardCharsets
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object AesCrypto {
    /**
     * Text form of the active key: its UTF-8 bytes are the AES key material and also the source of
     * the IV.
     */
    private var keyString: String = ""
    /**
     * Cached key, built on the first getSecretKey call and reused afterwards.
     */
    private var secretKey: SecretKey? = null

    fun decrypt(input: String, aesCipherKey: SecretKey?): String {
        return try {
            // The IV is taken from the first 16 bytes of the stored key string
            val bytes = keyString.toByteArray(StandardCharsets.UTF_8)
            // copyOf(16) cuts longer arrays and zero-pads shorter ones, so the IV is always the 16
            // bytes AES/CBC needs; for a 32-character key string only its first 16 characters are
            // used.
            val ivBuffer = bytes.copyOf(16)
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, aesCipherKey, IvParameterSpec(ivBuffer))
            val bytes2 = input.toByteArray(StandardCharsets.UTF_8)
            // Flag 2 is Base64.NO_WRAP, the same flag encrypt uses for its output, so text from
            // encrypt decodes here unchanged.
            val decodedValue = Base64.decode(bytes2, 2)
            val decryptedPayload = cipher.doFinal(decodedValue)
            String(decryptedPayload, StandardCharsets.UTF_8)
        } catch (e: Exception) {
            // Any failure, such as bad Base64, a wrong key or bad padding, is logged and turned
            // into an empty string, so an empty result can mean either an empty plaintext or an
            // error.
            DiagnosticLogger.logTagged(
                "AES_CH",
                "decrypt : Exception :" + e.localizedMessage
            )
            ""
        }
    }

    @Throws(Exception::class)
    fun encrypt(message: String, encodedKey: SecretKey?): String {
        // An empty message or a null key skips the cipher and returns an empty string without
        // throwing.
        if (message.isNotEmpty() && encodedKey != null) {
            return try {
                val bytes = keyString.toByteArray(StandardCharsets.UTF_8)
                val ivBuffer = bytes.copyOf(16)
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                cipher.init(Cipher.ENCRYPT_MODE, encodedKey, IvParameterSpec(ivBuffer))
                val bytes2 = message.toByteArray(StandardCharsets.UTF_8)
                val encryptedPayload = cipher.doFinal(bytes2)
                Base64.encodeToString(encryptedPayload, 2)
            } catch (e: Exception) {
                DiagnosticLogger.logTagged(
                    "AES_CH",
                    "encrypt : Exception :" + e.localizedMessage
                )
                // The original exception is only logged; the exception thrown here has no message
                // or cause.
                throw Exception()
            }
        }
        return ""
    }

    private fun createSecretKey(key: String): SecretKey {
        val bytes = key.toByteArray(StandardCharsets.UTF_8)
        // The key length is the UTF-8 byte count of the string, so the 32 ASCII characters made by
        // generateSecretKey give a 256-bit AES key.
        return SecretKeySpec(bytes, 0, bytes.size, "AES")
    }

    private fun generateSecretKey(): SecretKey? {
        return try {
            val keyGenerator = KeyGenerator.getInstance("AES")
            keyGenerator.init(256, SecureRandom())
            val generateKey = keyGenerator.generateKey()
            val encodedKey = generateKey.encoded
            val bArray = Base64.encode(encodedKey, 2)
            // 32 random bytes encode to 44 Base64 characters; keeping the first 32 characters
            // makes the key those ASCII bytes rather than the raw random bytes, so storing the
            // text later rebuilds exactly this key.
            val urlKeyOctet = bArray.copyOf(32)
            // Sets keyString as a side effect, which getSecretKey then stores and the cipher
            // methods use for the IV.
            keyString = String(urlKeyOctet, StandardCharsets.UTF_8)
            SecretKeySpec(urlKeyOctet, "AES")
        } catch (e: Exception) {
            DiagnosticLogger.logTagged(
                "AES_CH",
                "keyGenerator : Exception :" + e.localizedMessage
            )
            null
        }
    }

    fun getKeyString(): String {
        return keyString
    }

    fun getSecretKey(): SecretKey? {
        if (null == secretKey) {
            val aesKey1 = DataStore.getAesKey(CoreEngineManager.getContext())
            if (DebugLog.isEmpty(aesKey1)) {
                secretKey = generateSecretKey()
                // Stores the new key text so that later processes rebuild the same key through
                // createSecretKey.
                DataStore.setAesKey(CoreEngineManager.getContext(), keyString)
            } else {
                secretKey = createSecretKey(aesKey1!!)
                // Restoring keyString from storage keeps the IV equal to the one used when earlier
                // data was encrypted.
                keyString = aesKey1
            }
        }
        return secretKey
    }
}
