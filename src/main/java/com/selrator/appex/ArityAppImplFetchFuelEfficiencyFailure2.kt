/*
 * Passes an Exception to onFailure on the receiver, cast to ArityApp.QueryListener.
 */
package com.selrator.appex


internal class ArityAppImplFetchFuelEfficiencyFailure2(private val receiver: Any?) : (Exception) -> Unit {
    override fun invoke(p1: Exception) {
        (receiver as ArityApp.QueryListener<Any?>).onFailure(p1)
    }
}
