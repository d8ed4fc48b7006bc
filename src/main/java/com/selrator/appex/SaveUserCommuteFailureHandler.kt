/*
 * Adapts a failure callback by forwarding the exception to the query listener's onFailure.
 */
package com.selrator.appex

class SaveUserCommuteFailureHandler(
    private val receiver: ArityApp.QueryListener<String>
) : Function1<Exception, Unit> {
    override fun invoke(p1: Exception) {
        receiver.onFailure(p1)
    }
}
