/*
 * Encrypts strings and files with AES in CBC mode with PKCS7 padding. The 256-bit key is derived
 * by PBKDF2 from the device ID, which is fetched once and cached for all instances. Strings pass
 * through encrypt and decrypt as Base64 text, with an IV taken from the device ID. Files come in
 * two layouts. The headerless one is written by the non-append stream and read by
 * openDecryptFileStream, both using that same device IV. The other starts with a random IV block;
 * it is written by the append stream and read by openDecryptInputStream. A file must be read with
 * the opener that matches how it was written, and a change of device ID changes the key, so data
 * written earlier no longer decrypts.
 */
package com.selrator.coreengine.obfuscated

import android.util.Base64
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.CipherOutputStream
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

class DataEncryption {

    @Synchronized
    fun encrypt(stringToEncrypt: String): String {
        // Uses the same device-derived IV as decrypt, so the two round-trip. For example, a
        // 5-character ASCII string pads to one 16-byte block and comes out as 24 Base64
        // characters.
        val cipher: Cipher = createEncryptCipher(getDeviceIdIv())
        return Base64.encode(
            cipher.doFinal(stringToEncrypt.toByteArray(charset("UTF-8"))),
            Base64.NO_WRAP
        ).toString(Charsets.UTF_8)

    }

    /**
     * True selects the IV-prefixed layout and false the headerless one, so the reader used later
     * must match this choice.
     */
    fun openFileOutputStream(inputFileName: File, append: Boolean): CipherOutputStream {
        return if (append) {
            createAppendOutputStream(inputFileName)
        } else {
            createEncryptedOutputStream(inputFileName)
        }
    }

    /**
     * returns the outputstream to write encrypted data to file
     * @param inputFileName : file that needs to be encrypted
     * Note: this will replace the contents of the file and also creates a new file if file does not exist
     */
    @Synchronized
    private fun createEncryptedOutputStream(inputFileName: File): CipherOutputStream {
        DiagnosticLogger.logDebugTagged(TAG, "getEncryptFileOutStream", "File name is :$inputFileName")
        // Opening without append mode empties an existing file before anything is written.
        val fileOutputStream = FileOutputStream(inputFileName)
        val cipher: Cipher = createEncryptCipher(getDeviceIdIv())
        return CipherOutputStream(fileOutputStream, cipher)
    }

    /**
     * Returns a stream that appends encrypted data to the file.
     *
     * An empty file (or a file that does not exist yet) gets a random iv written as its first block.
     * Otherwise the last block is decrypted with the block before it as iv, and the remaining plain text
     * is encrypted again in place of the last block, so that the appended data continues the same CBC chain.
     */
    @Synchronized
    private fun createAppendOutputStream(inputFileName: File): CipherOutputStream {
        // Mode rw creates the file when it is missing, so a new file starts at length 0.
        val randomAccessFile = RandomAccessFile(inputFileName, "rw")
        val iv = generateRandomIv()
        // Lengths 0, 32 and 48 pass these checks, while 16 (an IV with no data) and 20 are
        // rejected.
        if (randomAccessFile.length() % AES_BLOCK_SIZE != 0L) {
            throw IllegalArgumentException("Invalid file length (not a multiple of block size)")
        }
        if (randomAccessFile.length() == AES_BLOCK_SIZE.toLong()) {
            throw IllegalArgumentException("Invalid file length (need 2 blocks for iv and data)")
        }
        var blockToEncrypt: ByteArray? = null
        if (randomAccessFile.length() == 0L) {
            randomAccessFile.write(iv)
        } else {
            // the block before the last one is the iv of the last block
            randomAccessFile.seek(randomAccessFile.length() - AES_BLOCK_SIZE * 2)
            randomAccessFile.read(iv)
            val lastBlock = ByteArray(AES_BLOCK_SIZE)
            randomAccessFile.read(lastBlock)

            val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(32), IvParameterSpec(iv))
            // doFinal strips the PKCS7 padding, leaving the 0 to 15 plain bytes that the last
            // block actually held.
            blockToEncrypt = cipher.doFinal(lastBlock)

            // the last block gets overwritten by the encrypted remainder and the appended data
            randomAccessFile.seek(randomAccessFile.length() - AES_BLOCK_SIZE)
        }
        val appendCipher = createEncryptCipher(iv)
        if (blockToEncrypt != null) {
            // Given fewer than 16 bytes, the cipher only buffers them and returns nothing here, so
            // they are emitted together with the first appended bytes. For example, 5 leftover
            // bytes plus 20 written give one block on write and a padded second block on close.
            val encryptedBlock = appendCipher.update(blockToEncrypt)
            encryptedBlock?.let {
                randomAccessFile.write(encryptedBlock)
            }
        }
        // The stream shares the RandomAccessFile's descriptor and position, so output starts where
        // the seek left it. The caller must close the stream to write the final padded block.
        return CipherOutputStream(
            FileOutputStream(randomAccessFile.fd),
            appendCipher
        )
    }

    private fun createEncryptCipher(iv: ByteArray): Cipher {
        val secretKeyAES: SecretKey = deriveKey(KEY_32_BYTES)
        val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secretKeyAES, IvParameterSpec(iv))
        return cipher
    }

    private fun generateRandomIv(): ByteArray {
        val newIv = ByteArray(AES_BLOCK_SIZE)
        SecureRandom().nextBytes(newIv)
        return newIv
    }

    @Synchronized
    @Throws(Exception::class)
    fun decrypt(stringToDecrypt: String): String {
        val cipher: Cipher = createDecryptCipher(getDeviceIdIv())
        return cipher
            .doFinal(Base64.decode(stringToDecrypt.toByteArray(Charset.forName("UTF-8")), Base64.NO_WRAP))
            .toString(Charsets.UTF_8)
    }

    @Synchronized
    fun openDecryptInputStream(inputFileName: File): CipherInputStream {
        val fileInputStream = FileInputStream(inputFileName)
        val iv = ByteArray(AES_BLOCK_SIZE)
        // An empty or shorter file fails here, before any cipher is built.
        if (fileInputStream.read(iv) < AES_BLOCK_SIZE) {
            throw IllegalArgumentException("Invalid file length (needs a full block for iv)")
        }
        DiagnosticLogger.logDebugTagged(TAG, "File name is :$inputFileName", "")
        val cipher: Cipher = createDecryptCipher(iv)
        return CipherInputStream(fileInputStream, cipher)
    }

    private fun createDecryptCipher(iv: ByteArray): Cipher {
        val secretKeyAES: SecretKey = deriveKey(KEY_32_BYTES)
        val cipher: Cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        cipher.init(Cipher.DECRYPT_MODE, secretKeyAES, IvParameterSpec(iv))
        return cipher
    }

    @Synchronized
    fun openDecryptFileStream(inputFileName: File): CipherInputStream {
        DiagnosticLogger.logDebugTagged(TAG, "getDecryptFileInPutStream", "File name is :$inputFileName")
        val fileInputStream = FileInputStream(inputFileName)
        // Only files from the non-append stream fit here, because they carry no IV header.
        val cipher: Cipher = createDecryptCipher(getDeviceIdIv())
        return CipherInputStream(fileInputStream, cipher)
    }

    private fun deriveKey(byteCount: Int): SecretKey {
        // The key is derived again for every cipher: password and salt both come from the device
        // ID, with 1000 iterations and byteCount times 8 bits, so 32 gives a 256-bit key.
        val spec = PBEKeySpec(getCachedDeviceId().toCharArray(), getDeviceIdBytes(), 1000, byteCount * 8)
        val key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).encoded
        return SecretKeySpec(key, "AES")
    }


    private fun getDeviceIdBytes(): ByteArray {
        return getCachedDeviceId().toByteArray(Charsets.UTF_8)
    }

    private fun getDeviceIdIv(): ByteArray {
        val serial = getCachedDeviceId().toByteArray(Charsets.UTF_8)
        // copyOf cuts a longer ID to 16 bytes and pads a shorter one with zero bytes, so a 10-byte
        // ID gets 6 zeros.
        return serial.copyOf(AES_BLOCK_SIZE)
    }

    /**
     * The first call reads the ID, and after that the companion copy is reused by every instance.
     */
    private fun getCachedDeviceId(): String = cachedDeviceId ?: DebugLog.getAndroidId().also { cachedDeviceId = it }

    companion object {
        private const val AES_BLOCK_SIZE = 16
        private const val KEY_32_BYTES = 32
        private const val TAG = "D_ECR"
        private var cachedDeviceId: String? = null
    }
}
