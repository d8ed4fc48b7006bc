/*
 * Failure handler for trip restore that passes the exception unchanged to the listener.
 */
package com.selrator.appex

internal class RestoreTripFailureHandler(
    private val listener: ArityApp.UpdateListener
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        listener.onFailure(exception)
    }
}
