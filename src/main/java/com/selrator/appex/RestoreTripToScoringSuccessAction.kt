/*
 * On success, notifies the listener first, then clears the registration cache held by the app.
 */
package com.selrator.appex

class RestoreTripToScoringSuccessAction(
    private val listener: ArityApp.UpdateListener,
    private val impl: ArityAppImpl
): Function0<Unit> {
    override fun invoke() {
        listener.onSuccess()
        impl.registration.clearCache()
    }
}
