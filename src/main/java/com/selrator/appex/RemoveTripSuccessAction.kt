/*
 * After a trip is removed, reports success to the listener, then clears the registration cache.
 */
package com.selrator.appex

internal class RemoveTripSuccessAction(
    private val listener: ArityApp.UpdateListener,
    private val impl: ArityAppImpl
) : () -> Unit {
    override fun invoke() {
        listener.onSuccess()
        impl.registration.clearCache()
    }
}
