/*
 * Runs the opt-out shutdown in order. It shuts down the config provider when one is present,
 * clears all session data and notifies shutdown with the callback. It then hands
 * AritySDK.removeInstance a reset step that installs no-op handlers.
 */
package com.selrator.appex

import kotlin.jvm.internal.Lambda

internal class ArityAppImplExecuteOptOutShutdown(
    private val impl: ArityAppImpl,
    private val shutdownCallback: () -> Unit
) : Lambda<Unit>(0), Function0<Unit> {
    override fun invoke() {
        impl.configProvider?.let {
            it.shutdown()
        }
        impl.sessionStore.clearAllData()
        impl.notifyArityShutdown(shutdownCallback)
        AritySDK.removeInstance(
            ArityAppImplExecuteOptOutReset(impl)
        )
    }
}
