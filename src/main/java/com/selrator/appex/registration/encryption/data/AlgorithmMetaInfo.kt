/*
 * Splits a transformation string such as AES/CBC/PKCS7Padding into its three parts and joins them
 * back in toString.
 */
package com.selrator.appex.registration.encryption.data

class AlgorithmMetaInfo(parameters: String) {
    val algorithm: String
    val blockMode: String
    val padding: String

    init {
        val tokens = parameters.split("/")
        // AES/CBC gives two parts and throws IllegalArgumentException; empty parts, as in AES//X,
        // still pass.
        require(tokens.size == 3) { "Transformation must be of format '{ALGORITHM}/{BLOCK_MODE}/{PADDING}'" }
        algorithm = tokens[0]
        blockMode = tokens[1]
        padding = tokens[2]
    }

    override fun toString(): String {
        return "$algorithm/$blockMode/$padding"
    }
}
