/*
 * Ignores any stored or remote values: fetch returns each key's own default, and shutdown has
 * nothing to release.
 */
package com.selrator.sdk.config.default_

import com.selrator.sdk.config.ConfigurationProvider
import com.selrator.sdk.config.ld.ConfigurationKey
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class DefaultConfigurationProvider : ConfigurationProvider {

    override fun <T> fetch(key: ConfigurationKey<T>): T {
        return key.defaultValue
    }

    override fun setup(onComplete: (ConfigurationProvider) -> Unit) {
        // onComplete runs on an IO-dispatcher thread and may fire after setup has returned, so
        // callers must not assume readiness synchronously.
        CoroutineScope(Dispatchers.IO).launch {
            onComplete(this@DefaultConfigurationProvider)
        }
    }

    override fun shutdown() {
        // no-op
    }
}
