/*
 * Supplies a Koin module with one ConfigurationReceiverImpl, bound to ConfigurationReceiver and
 * created on first request.
 */
@file:JvmName("ConfigurationReceiverImplKt")

package com.selrator.appex.core.receiver

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module

const val INTENT_KEEP_ALIVE = "com.selrator.KEEP_ALIVE"

/**
 * Builds a DI module from an existing context
 */
fun fetchConfigurationReceiverModule(context: Context? = null) = module {
    single(createdAtStart = false) {
        // A null context falls back to Koin's androidContext(), which must be set when Koin
        // starts.
        ConfigurationReceiverImpl(context ?: androidContext())
    } bind ConfigurationReceiver::class
}
