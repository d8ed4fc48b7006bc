/*
 * Forwards a trip-update failure exception to the update listener's onFailure.
 */
package com.selrator.appex

class UpdateTripFailureHandler(
    private val receiver: ArityApp.UpdateListener
): Function1<Exception, Unit> {
    override fun invoke(p1: Exception) {
        receiver.onFailure(p1)
    }
}
