/*
 * Forwards an ArityInitializationFailure to the receiver's onArityInitializationFailure, so the
 * receiver must implement ArityApp.InitializationCallback.
 */
package com.selrator.appex

import com.selrator.appex.core.api.registration.ArityInitializationFailure

internal class ArityAppImplAttachFailure(private val receiver: Any?) : (ArityInitializationFailure) -> Unit {
    override fun invoke(p1: ArityInitializationFailure) {
        (receiver as ArityApp.InitializationCallback).onArityInitializationFailure(p1)
    }
}
