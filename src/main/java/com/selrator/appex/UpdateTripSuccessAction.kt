/*
 * After a successful trip update, notifies the listener, then clears the registration cache.
 */
package com.selrator.appex

class UpdateTripSuccessAction(
    private val listener: ArityApp.UpdateListener,
    private val impl: ArityAppImpl
): Function0<Unit> {
    override fun invoke() {
        listener.onSuccess()
        impl.registration.clearCache()
    }
}
