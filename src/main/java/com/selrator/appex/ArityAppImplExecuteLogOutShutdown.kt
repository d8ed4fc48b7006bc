/*
 * Runs the log-out shutdown step. It first notifies ArityAppImpl of shutdown with the given
 * callback, and then replaces both initialization handlers with the shared no-op objects.
 */
package com.selrator.appex

import kotlin.jvm.internal.Lambda

internal class ArityAppImplExecuteLogOutShutdown(
    private val impl: ArityAppImpl,
    private val shutdownCallback: () -> Unit
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        impl.notifyArityShutdown(shutdownCallback)
        impl.initSuccessLambda = ArityAppImplExecuteLogOutInitSuccess
        impl.initFailureLambda = ArityAppImplExecuteLogOutInitFailure
    }
}
