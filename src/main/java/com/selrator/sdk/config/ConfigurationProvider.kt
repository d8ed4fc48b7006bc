/*
 * Defines a configuration source with optional setup, typed key lookup and shutdown.
 */
package com.selrator.sdk.config

import com.selrator.sdk.config.ld.ConfigurationKey

interface ConfigurationProvider {
    fun setup(block: ConfigurationProvider.() -> Unit = {})
    fun shutdown()
    fun <T> fetch(key: ConfigurationKey<T>): T
}
