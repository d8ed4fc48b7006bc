@file:JvmName("ArityKoinKt")

package com.selrator.appex.di

import org.koin.core.KoinApplication
import org.koin.dsl.KoinAppDeclaration

/**
 * Read once on first access; later start or stop calls don't change it.
 */
val isArityKoinStarted : Boolean by lazy { ArityKoin.initialized }

fun startArityKoin(executor: KoinAppDeclaration) : KoinApplication {
    return ArityKoin.start(executor)
}

fun stopArityKoin() {
    ArityKoin.stop()
}

fun restartArityKoin(executor: KoinAppDeclaration): KoinApplication {
    return ArityKoin.restart(executor)
}
