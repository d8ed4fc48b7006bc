/*
 * On shutdown completion, notifies the caller's callback first, then the provider held by the app.
 */
package com.selrator.appex

class ShutdownCompletedCallback(
    private val shutdownCallback: ArityApp.ShutdownCallback,
    private val impl: ArityAppImpl
) : Function0<Unit> {
    override fun invoke() {
        shutdownCallback.onArityShutdownCompleted()
        impl.provider.onArityShutdownCompleted()
    }
}
