/*
 * Zero-argument callback that reports shutdown completion to the given ArityProvider when invoked.
 */
package com.selrator.appex

import com.selrator.appex.provider.ArityProvider

class ShutdownCompletedAction(
    private val receiver: ArityProvider
) : Function0<Unit> {
    override fun invoke() {
        receiver.onArityShutdownCompleted()
    }
}
