/*
 * Adapts a String result callback, passing the value to the listener's onResult.
 */
package com.selrator.appex

class SaveUserCommuteResultHandler(
    private val receiver: ArityApp.QueryListener<String>
) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        receiver.onResult(p1)
    }
}
