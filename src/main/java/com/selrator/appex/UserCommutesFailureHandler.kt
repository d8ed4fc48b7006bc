/*
 * Adapts a commutes query listener to a plain function, passing each exception unchanged to its
 * onFailure.
 */
package com.selrator.appex

import com.selrator.appex.core.api.user.UserCommutes

internal class UserCommutesFailureHandler(
    private val listener: ArityApp.QueryListener<UserCommutes>
) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        listener.onFailure(exception)
    }
}
