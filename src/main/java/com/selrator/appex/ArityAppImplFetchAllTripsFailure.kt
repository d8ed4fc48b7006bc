/*
 * Forwards an Exception to the receiver's onFailure, treating the receiver as
 * ArityApp.QueryListener.
 */
package com.selrator.appex


internal class ArityAppImplFetchAllTripsFailure(private val receiver: Any?) : (Exception) -> Unit {
    override fun invoke(p1: Exception) {
        (receiver as ArityApp.QueryListener<Any?>).onFailure(p1)
    }
}
