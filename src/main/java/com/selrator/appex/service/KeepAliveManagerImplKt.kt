/*
 * Provides a Koin singleton KeepAliveManager. Each dependency comes from the optional arguments
 * or, when an argument is null, from the Koin graph. The broadcast interval defaults to one hour
 * and is raised to at least 15 minutes. If the config names a receiver class, that class becomes
 * the intent's target component.
 */
@file:JvmName("KeepAliveManagerImplKt")

package com.selrator.appex.service

import com.selrator.appex.core.ExceptionManager
import com.selrator.appex.core.api.registration.ArityConfig
import com.selrator.appex.logging.ArityLogging
import android.content.ComponentName
import com.selrator.appex.core.api.measurements.TimeConverter
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module
import java.util.concurrent.TimeUnit

fun fetchKeepAliveManagerModule(
    arityConfig: ArityConfig? = null,
    exceptionManager: ExceptionManager? = null,
    arityLogging: ArityLogging? = null
) = module {
    single {
        val arityConfigResolved = arityConfig ?: get()
        val exceptionManagerResolved = exceptionManager ?: get()
        // Logging is optional: a failed lookup is reported, and the manager then runs without a
        // logger.
        val mArityLogging = try {
            arityLogging ?: getOrNull()
        } catch (e: Exception) {
            exceptionManagerResolved.notifyExceptionOccurred(e)
            null
        }
        val baseTimeConverter = arityConfigResolved.keepAliveBroadcastInterval
            ?: TimeConverter(1, TimeUnit.HOURS)
        val minimalTime = TimeConverter(15L, TimeUnit.MINUTES)
        // For example, a configured 5 minutes becomes 15 minutes, while 2 hours is kept unchanged.
        val periodicTimeConverter = if (baseTimeConverter.toMilliseconds() < minimalTime.toMilliseconds()) {
            minimalTime
        } else {
            baseTimeConverter
        }
        val receiverComponent = arityConfigResolved.keepAliveReceiverClass?.let {
            ComponentName(androidContext().applicationContext, it)
        }
        KeepAliveManagerImpl(androidContext(), periodicTimeConverter, receiverComponent, mArityLogging, exceptionManagerResolved)
    } bind KeepAliveManager::class
}
