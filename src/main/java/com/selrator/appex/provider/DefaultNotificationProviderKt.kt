/*
 * Registers a Koin singleton DefaultNotificationProvider, built with the supplied context or, when
 * none is given, the Android context held by Koin.
 */
@file:JvmName("DefaultNotificationProviderKt")

package com.selrator.appex.provider

import android.content.Context
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

fun defaultNotificationProviderModule(context : Context? = null) : Module = module {
    single {
        DefaultNotificationProvider(
            applicationContext = context ?: androidContext()
        )
    } bind DefaultNotificationProvider::class
}
