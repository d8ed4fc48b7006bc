/*
 * Forwards shutdown completion to the given provider only, with no other callback.
 */
package com.selrator.appex

import com.selrator.appex.provider.ArityProvider

internal class LogOutProviderShutdown(
    private val provider: ArityProvider
) : () -> Unit {
    override fun invoke() { provider.onArityShutdownCompleted() }
}
