/*
 * Holds one Koin application kept apart from global Koin. start builds it only once, and later
 * calls ignore their declaration. stop closes it and clears the flag, so restart applies a fresh
 * declaration.
 */
package com.selrator.appex.di

import org.koin.core.KoinApplication
import org.koin.dsl.KoinAppDeclaration
import org.koin.dsl.koinApplication

object ArityKoin {
    lateinit var instance: KoinApplication
        private set

    var initialized: Boolean = false
        private set

    fun start(executor: KoinAppDeclaration): KoinApplication {
        if (!initialized) {
            instance = koinApplication(executor)
            initialized = true
        }

        return instance
    }

    fun stop() {
        if (initialized) {
            initialized = false
            if (::instance.isInitialized) {
                instance.close()
            }
        }
    }

    fun restart(executor: KoinAppDeclaration): KoinApplication {
        stop()
        return start(executor)
    }
}
