/*
 * Creates or looks up an AES key in an Android keystore under a given alias, for use with CBC mode
 * and PKCS7 padding. The fixed transformation string is parsed into algorithm, block mode and
 * padding, which feed both the KeyGenerator lookup and the key spec. Both key methods put the
 * single secret key in both fields of Keys. They report the listed failures to the exception
 * manager and return null instead of throwing.
 */
package com.selrator.appex.registration.encryption

import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties.PURPOSE_DECRYPT
import android.security.keystore.KeyProperties.PURPOSE_ENCRYPT
import androidx.annotation.RequiresApi
import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.registration.encryption.data.AlgorithmMetaInfo
import com.selrator.appex.registration.encryption.data.Keys
import com.selrator.appex.registration.extensions.multiCatch
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.NoSuchProviderException
import java.security.UnrecoverableEntryException
import java.security.cert.CertificateException
import java.security.spec.AlgorithmParameterSpec
import javax.crypto.KeyGenerator

@RequiresApi(Build.VERSION_CODES.M)
internal class EncryptionParamsImpl(
    private val exceptionManager: ExceptionManager
) : EncryptionParams() {
    private companion object {
        /**
         * Parsed by AlgorithmMetaInfo, so it must keep exactly three slash-separated parts or
         * construction throws.
         */
        private const val TRANSFORMATION = "AES/CBC/PKCS7Padding"
    }

    override fun supportedTransformation() = AlgorithmMetaInfo(TRANSFORMATION)

    /**
     * Authorizes the key only for encrypt and decrypt, and only with the block mode and padding
     * taken from params.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun obtainAlgorithmParameterSpec(alias: String, params: AlgorithmMetaInfo): AlgorithmParameterSpec =
        KeyGenParameterSpec.Builder(alias, PURPOSE_ENCRYPT or PURPOSE_DECRYPT)
            .setBlockModes(params.blockMode)
            .setEncryptionPaddings(params.padding)
            .build()


    /**
     * Returns null both when the alias has no entry and when one of the listed exceptions occurs;
     * other exceptions propagate.
     */
    override fun fetchPreexistingKey(alias: String, keystoreProvider: String): Keys? {
        return try {
            val keyStore = KeyStore.getInstance(keystoreProvider)
            // A KeyStore must be loaded before reading; the Android keystore is loaded with a null
            // stream.
            keyStore.load(null)
            (keyStore.getEntry(alias, null) as KeyStore.SecretKeyEntry?)?.secretKey?.let {
                Keys(it, it)
            }
        } catch (e: Exception) {
            // The block runs only for the listed types and their subclasses; any other exception,
            // such as a ClassCastException from the cast above, is rethrown.
            return e.multiCatch<Keys?>(
                KeyStoreException::class,
                NoSuchAlgorithmException::class,
                CertificateException::class,
                IOException::class,
                UnrecoverableEntryException::class
            ) { ex ->
                exceptionManager.notifyExceptionOccurred(Exception("Error while retrieving Secret Key", ex))
                null
            }
        }
    }

    /**
     * Returns null when the provider, algorithm or key spec is rejected.
     */
    override fun generateKey(alias: String, keystoreProvider: String): Keys? {
        return try {
            val algorithmParameterSpec = supportedTransformation()
            // Uses the algorithm part of the transformation, here AES, with the given provider.
            val keyGenerator = KeyGenerator.getInstance(algorithmParameterSpec.algorithm, keystoreProvider)
            keyGenerator.init(obtainAlgorithmParameterSpec(alias, algorithmParameterSpec))
            val key = keyGenerator.generateKey()
            Keys(key, key)
        } catch (e: Exception) {
            return e.multiCatch<Keys?>(
                NoSuchProviderException::class, InvalidAlgorithmParameterException::class,
                NoSuchAlgorithmException::class
            ) { ex ->
                exceptionManager.notifyExceptionOccurred(Exception("Unable to generate Secret Key", ex))
                null
            }
        }
    }
}
