/*
 * Adapts a commutes query listener to a plain function, forwarding each commutes result unchanged
 * to its onResult.
 */
package com.selrator.appex

import com.selrator.appex.core.api.user.UserCommutes

internal class UserCommutesResultHandler(
    private val listener: ArityApp.QueryListener<UserCommutes>
) : (UserCommutes) -> Unit {
    override fun invoke(userCommutes: UserCommutes) {
        listener.onResult(userCommutes)
    }
}
