package com.selrator.appex.registration.encryption

import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Returns a module providing [EncryptionImpl] based on [encoder] and [cipherWrapper]
 */
fun fetchEncryptionModule(encoder: Encoder? = null, cipherWrapper: CipherWrapper? = null) = module {
    // Explicit arguments override the Encoder and CipherWrapper found in the container.
    single { EncryptionImpl(encoder ?: get(), cipherWrapper ?: get()) } bind Encryption::class
}
