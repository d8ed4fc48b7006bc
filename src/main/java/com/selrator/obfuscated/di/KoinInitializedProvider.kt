/*
 * Exposes the DI container's initialized flag as a no-argument Boolean function.
 */
package com.selrator.obfuscated.di

import com.selrator.appex.di.ArityKoin

object KoinInitializedProvider : () -> Boolean {

    override fun invoke(): Boolean {
        return ArityKoin.initialized
    }
}
