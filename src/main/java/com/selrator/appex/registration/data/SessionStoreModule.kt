/*
 * Registers one shared SessionStoreImpl in a Koin module and binds it to the SessionStore
 * interface. Each constructor argument passed in non-null is used directly. Any argument left null
 * is resolved from the container with get() when the instance is first created.
 */
@file:JvmName("SessionStoreImplKt")

package com.selrator.appex.registration.data

import android.content.SharedPreferences
import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.data.SessionStore
import com.selrator.appex.registration.encryption.Encryption
import com.squareup.moshi.Moshi
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * @exclude
 */
internal fun fetchSessionStoreModule(
    sharedPreferences: SharedPreferences? = null,
    encryption: Encryption? = null,
    moshi: Moshi? = null,
    exceptionManager: ExceptionManager? = null
): Module = module {
    single {
        SessionStoreImpl(
            sharedPreferences ?: get(),
            encryption ?: get(),
            moshi ?: get(),
            exceptionManager ?: get()
        )
    } bind SessionStore::class
}
