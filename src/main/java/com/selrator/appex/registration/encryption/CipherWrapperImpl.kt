package com.selrator.appex.registration.encryption

import android.util.Log
import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.registration.extensions.multiCatch
import java.nio.ByteBuffer
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.IvParameterSpec

/**
 * --------------------------------------------------------------------------------
 * CipherWrapper Implementation that:
 * - Obtains a [Cipher] for the transformation given by [EncryptionParams].
 * - Executes encryption and decryption operations.
 *
 * Requires:
 * - An implementation of [EncryptionParams]
 *
 * --------------------------------------------------------------------------------
 */
internal class CipherWrapperImpl(
    private val params: EncryptionParams,
    private val exceptionManager: ExceptionManager,
) : CipherWrapper {
    /**
     * Set only by init(); encrypt or decrypt before a successful init() fails on this
     * uninitialized property.
     */
    private lateinit var cipher: Cipher

    /**
     * Reading params.keys may generate a key. Returns true once a Cipher is stored and false when
     * createCipher() yields null.
     */
    override fun init(): Boolean {
        require(params.keys != null) { "Unable to find an encryption key to use for storage" }
        return createCipher()?.let { newCipher ->
            cipher = newCipher
        } != null
    }

    @Throws(Exception::class)
    override fun encrypt(input: ByteArray): ByteArray {
        initCipher(Cipher.ENCRYPT_MODE)
        // With no IV passed to init, the cipher may create one; a cipher without an IV stores a
        // zero length and no IV bytes.
        val iv = cipher.iv ?: byteArrayOf()

        val cipherText = doCipher(Cipher.ENCRYPT_MODE, input)
        // The header reserves Int.SIZE_BITS bytes; only the first four hold the IV length
        val buffer = ByteArray(Int.SIZE_BITS + iv.size + cipherText.size)

        // Example: a 12-byte IV and 20-byte ciphertext give 64 bytes: length at 0-3, IV at 4-15,
        // ciphertext at 16-35, then 28 zero bytes.
        ByteBuffer.wrap(buffer)
            .putInt(iv.size)
            .put(iv)
            .put(cipherText)

        return buffer
    }

    @Throws(Exception::class)
    override fun decrypt(input: ByteArray): ByteArray {
        // Reads back the layout written by encrypt: length, IV, then exactly the ciphertext,
        // ignoring the trailing zero bytes.
        val buffer = ByteBuffer.wrap(input)
        val iVSize = buffer.int
        // A negative length or input shorter than 32 plus the IV length fails here, before the
        // cipher is touched.
        val iv = ByteArray(iVSize)
        val fileData = ByteArray(input.size - Int.SIZE_BITS - iVSize)

        buffer.get(iv)
        buffer.get(fileData)

        // A zero length passes no IV, so the cipher is initialized the same way as an IV-less
        // encryption.
        initCipher(Cipher.DECRYPT_MODE, iv.takeIf { iVSize != 0 })
        return doCipher(Cipher.DECRYPT_MODE, fileData)
    }

    /**
     * Creates a cipher
     *
     * @return The cipher to use
     */
    @Suppress("LiftReturnOrAssignment")
    private fun createCipher(): Cipher? {
        return try {
            Cipher.getInstance(params.supportedTransformation().toString())
        } catch (exception: Exception) {
            // Every failure is reported first; the two listed types turn into a null cipher.
            exceptionManager.notifyExceptionOccurred(exception)
            exception
                .multiCatch(
                    NoSuchAlgorithmException::class,
                    NoSuchPaddingException::class,
                ) {
                    null
                }
        }
    }

    /**
     * Initializes the cipher prior to performing the requested operation
     *
     * @param opMode The operation mode to perform (valid: Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE)
     * @param iv The initialization vector. This can be null. This is automatically generated if needed
     */
    @Suppress("LiftReturnOrAssignment")
    private fun initCipher(
        opMode: Int,
        iv: ByteArray? = null,
    ) {
        try {
            params.keys?.apply {
                // The mode picks the key, so encryptKey and decryptKey from the same Keys must
                // pair.
                val key = if (opMode == Cipher.ENCRYPT_MODE) encryptKey else decryptKey

                if (iv != null) {
                    val ivSpec = IvParameterSpec(iv)
                    cipher.init(opMode, key, ivSpec)
                } else {
                    cipher.init(opMode, key)
                }
            } ?: throw InvalidKeyException("Unable to find usable secret keys to encrypt data")
        } catch (exception: Exception) {
            exceptionManager.notifyExceptionOccurred(exception)
            exception.multiCatch(
                InvalidKeyException::class,
                InvalidAlgorithmParameterException::class,
            ) {
                // Key or IV problems are wrapped so callers see a RuntimeException with the cause
                // attached.
                throw RuntimeException("Unrecoverable state. Cannot cipher text.", exception)
            }
        }
    }

    /**
     * Performs the requested cipher operation
     *
     * @param opMode The cipher operation to perform (Valid: Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE)
     * @param input The text to encrypt/decrypt
     *
     * @throws RuntimeException if the encryption/decryption fails
     * @return The ciphered byte array
     */
    private fun doCipher(
        opMode: Int,
        input: ByteArray,
    ): ByteArray {
        return try {
            cipher.doFinal(input)
        } catch (exception: Exception) {
            exceptionManager.notifyExceptionOccurred(exception)
            exception.multiCatch(
                BadPaddingException::class,
                IllegalBlockSizeException::class,
            ) {
                val action = if (opMode == Cipher.ENCRYPT_MODE) "Encrypt" else "Decrypt"
                // Logs only the exception message, never the input bytes.
                Log.e("CipherWrapperImpl", "Unable to $action bytes: ${exception.localizedMessage}")
                throw RuntimeException("Unrecoverable state. Cannot cipher text.", exception)
            }
        }
    }
}
