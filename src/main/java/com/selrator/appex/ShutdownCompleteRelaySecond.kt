/*
 * Zero-argument callback that forwards each invocation to the wrapped completion lambda.
 */
package com.selrator.appex

class ShutdownCompleteRelaySecond(
    private val onShutdownComplete: () -> Unit
) : Function0<Unit> {
    override fun invoke() {
        onShutdownComplete()
    }
}
