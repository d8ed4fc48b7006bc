/*
 * Builds a Koin module that registers one shared EncryptionParamsImpl as EncryptionParams, taking
 * the ExceptionManager from the container when none is passed.
 */
@file:JvmName("EncryptionParamsImplKt")

package com.selrator.appex.registration.encryption

import android.annotation.SuppressLint
import com.selrator.appex.core.ExceptionManager
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Suppressed because EncryptionParamsImpl requires API level M.
 */
@SuppressLint("NewApi")
fun fetchEncryptionParamsModule(exceptionManager: ExceptionManager? = null): Module {
    return module {
        single {
            EncryptionParamsImpl(exceptionManager ?: get())
        } bind EncryptionParams::class
    }
}
