/*
 * Builds the Koin module that provides one shared DrivingEngineImpl, resolvable as DrivingEngine.
 */
@file:JvmName("DrivingEngineImplKt")

package com.selrator.appex.driving.dem

import android.content.Context
import com.selrator.appex.core.ExceptionManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * DrivingEngine DI Module
 */
fun fetchDrivingEngineModule(
    context: Context? = null,
    exceptionManager: ExceptionManager? = null,
) = module {
    // When an argument is null, the Android context and the ExceptionManager are resolved from
    // Koin when this single is created.
    single {
        DrivingEngineImpl(
            context = context ?: androidContext(),
            exceptionManager = exceptionManager ?: get()
        )
    } bind DrivingEngine::class
}
