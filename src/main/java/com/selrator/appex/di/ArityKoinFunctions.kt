@file:JvmName("ArityKoinKt")

package com.selrator.appex.di

import org.koin.core.KoinApplication
import org.koin.dsl.KoinAppDeclaration

/**
 * Read on each access, so it follows later start and stop calls.
 */
val isArityKoinStarted : Boolean get() = ArityKoin.initialized

fun startArityKoin(executor: KoinAppDeclaration) : KoinApplication {
    return ArityKoin.start(executor)
}

fun stopArityKoin() {
    ArityKoin.stop()
}

fun restartArityKoin(executor: KoinAppDeclaration): KoinApplication {
    return ArityKoin.restart(executor)
}
