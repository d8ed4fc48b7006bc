/*
 * Hands an Exception to the receiver's QueryListener.onFailure after an unchecked cast.
 */
package com.selrator.appex


internal class ArityAppImplFetchDailyDriverPulseFailure3(private val receiver: Any?) : (Exception) -> Unit {
    override fun invoke(p1: Exception) {
        (receiver as ArityApp.QueryListener<Any?>).onFailure(p1)
    }
}
