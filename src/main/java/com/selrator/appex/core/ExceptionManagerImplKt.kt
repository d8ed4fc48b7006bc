/*
 * Builds a Koin module with one lazily created ExceptionManagerImpl bound to ExceptionManager,
 * using the given scope or else the container's CoroutineScope.
 */
package com.selrator.appex.core

import kotlinx.coroutines.CoroutineScope
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

/**
 * Kotlin module to support implementation of [ExceptionManager].
 */
internal fun fetchExceptionManagerModule(scope: CoroutineScope? = null): Module {
    return module(createdAtStart = false) {
        single {
            ExceptionManagerImpl(scope ?: get())
        } bind ExceptionManager::class
    }
}
