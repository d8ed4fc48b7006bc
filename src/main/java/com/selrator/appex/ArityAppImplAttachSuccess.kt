/*
 * Forwards the app and its initialization type to the receiver's onArityInitializationSuccess, so
 * the receiver must implement ArityApp.InitializationCallback.
 */
package com.selrator.appex


internal class ArityAppImplAttachSuccess(private val receiver: Any?) : (ArityApp, ArityApp.InitializationType) -> Unit {
    override fun invoke(p1: ArityApp, p2: ArityApp.InitializationType) {
        (receiver as ArityApp.InitializationCallback).onArityInitializationSuccess(p1, p2)
    }
}
