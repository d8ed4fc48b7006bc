/*
 * Hands an Exception to the receiver's onFailure, casting the receiver to ArityApp.UpdateListener.
 */
package com.selrator.appex


internal class ArityAppImplDataSaleOptOutFailure(private val receiver: Any?) : (Exception) -> Unit {
    override fun invoke(p1: Exception) {
        (receiver as ArityApp.UpdateListener).onFailure(p1)
    }
}
