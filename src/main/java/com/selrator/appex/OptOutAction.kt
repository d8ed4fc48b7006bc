/*
 * After opt-out, tells the caller's shutdown callback first, then impl's provider, that shutdown
 * completed.
 */
package com.selrator.appex

internal class OptOutAction(
    private val shutdownCallback: ArityApp.ShutdownCallback,
    private val impl: ArityAppImpl
) : () -> Unit {
    override fun invoke() {
        shutdownCallback.onArityShutdownCompleted()
        impl.provider.onArityShutdownCompleted()
    }
}
