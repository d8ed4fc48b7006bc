/*
 * Provides a Koin module that registers one ArityLoggingImpl as ArityLogging, using each
 * dependency passed in and otherwise resolving it from Koin, plus operators that let an
 * AtomicReference back a delegated property.
 */
package com.selrator.appex.logging

import android.content.SharedPreferences
import com.selrator.appex.logging.convert.LoggingConverter
import com.selrator.appex.logging.data.db.ArityLoggingDb
import com.selrator.appex.logging.http.LoggingEndpoint
import com.squareup.moshi.Moshi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module
import java.util.concurrent.atomic.AtomicReference
import kotlin.reflect.KProperty

fun arityLoggingModule(
    moshi: Moshi? = null,
    loggingConfig: LoggingConfig? = null,
    snapshot: DeviceSnapshot? = null,
    loggingEndpoint: LoggingEndpoint? = null,
    coroutineScope: CoroutineScope? = null,
    loggingProvider: LoggingProvider? = null,
    sharedPreferences: SharedPreferences? = null,
    arityLoggingDb: ArityLoggingDb? = null,
    loggingConverter: LoggingConverter? = null,
): Module = module {
    // Without an injected scope, the singleton gets a new CoroutineScope on the IO dispatcher,
    // which is created here and never resolved from Koin.
    single {
        ArityLoggingImpl(
            moshi = moshi ?: get(),
            loggingConfig = loggingConfig ?: get(),
            snapshot = snapshot ?: get(),
            loggingEndpoint = loggingEndpoint ?: get(),
            coroutineScope = coroutineScope ?: CoroutineScope(Dispatchers.IO),
            sharedPreferences = sharedPreferences ?: get(),
            loggingDatabase = arityLoggingDb ?: get(),
            loggingConverter = loggingConverter ?: get(),
            // LoggingProvider is optional; any resolution error yields null
            loggingProvider = try {
                // getOrNull handles a missing definition; the catch also covers failures thrown
                // while building a registered LoggingProvider.
                loggingProvider ?: getOrNull()
            } catch (e: Exception) {
                null
            }
        )
    } bind ArityLogging::class
}

/**
 * Lets `var x by ref` read through get() on every access, so each read sees the latest value set
 * from any thread.
 */
operator fun <Y> AtomicReference<Y>.getValue(x: Any?, p: KProperty<*>): Y = get()

/**
 * Writes to the delegated property go through set(), replacing the held reference atomically.
 */
operator fun <Y> AtomicReference<Y>.setValue(x: Any?, p: KProperty<*>, value: Y) = set(value)
