package com.selrator.appex.registration.encryption

import com.selrator.appex.core.ExceptionManager
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Returns a module providing [CipherWrapperImpl] based on [params] and [exceptionManager]
 */
fun fetchCipherWrapperModule(
    params: EncryptionParams? = null,
    exceptionManager: ExceptionManager? = null,
) = module {
    // Arguments passed here win over the container; single shares one instance, and with it one
    // Cipher, among all callers.
    single { CipherWrapperImpl(params ?: get(), exceptionManager ?: get()) } bind CipherWrapper::class
}
