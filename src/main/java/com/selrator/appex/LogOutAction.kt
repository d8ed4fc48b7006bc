/*
 * Reports shutdown completion to the caller's callback first, then to impl's provider.
 */
package com.selrator.appex

internal class LogOutAction(
    private val callback: ArityApp.ShutdownCallback,
    private val impl: ArityAppImpl
) : () -> Unit {
    override fun invoke() {
        callback.onArityShutdownCompleted()
        impl.provider.onArityShutdownCompleted()
    }
}
