/*
 * Turns a string into Base64 ciphertext and back by chaining Encoder and CipherWrapper: text to
 * bytes, encrypt, Base64; or Base64 to bytes, decrypt, text.
 */
package com.selrator.appex.registration.encryption

internal class EncryptionImpl(
    private val encoder: Encoder,
    private val cipherWrapper: CipherWrapper,
) : Encryption {
    override fun encrypt(stringToEncrypt: String): String {
        // The cipher is set up again on every call, before any bytes reach cipherWrapper.
        cipherWrapper.init()

        val bytesToEncrypt = encoder.convert(stringToEncrypt)
        val bytesEncrypted = cipherWrapper.encrypt(bytesToEncrypt)
        return encoder.encode(bytesEncrypted)
    }

    override fun decrypt(stringToDecrypt: String): String {
        cipherWrapper.init()

        // The input must be Base64 text from encrypt, holding the IV-length header, IV and
        // ciphertext.
        val bytesToDecrypt = encoder.decode(stringToDecrypt)
        val bytesDecrypted = cipherWrapper.decrypt(bytesToDecrypt)
        return encoder.convert(bytesDecrypted)
    }
}
