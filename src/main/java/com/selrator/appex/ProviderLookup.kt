/*
 * Reads the provider from the SDK object on each call, not once.
 */
package com.selrator.appex

import com.selrator.appex.provider.ArityProvider

internal object ProviderLookup : () -> ArityProvider {
    override fun invoke(): ArityProvider {
        return AritySDK.provider
    }
}
