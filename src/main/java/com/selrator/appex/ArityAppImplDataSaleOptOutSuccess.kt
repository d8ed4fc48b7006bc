/*
 * A no-argument function that calls onSuccess on the receiver, cast to ArityApp.UpdateListener.
 */
package com.selrator.appex


internal class ArityAppImplDataSaleOptOutSuccess(private val receiver: Any?) : Function0<Unit> {
    override fun invoke() {
        (receiver as ArityApp.UpdateListener).onSuccess()
    }
}
