/*
 * Returns a one-element list holding the default configuration provider.
 */
package com.selrator.sdk.config

import com.selrator.sdk.config.default_.fetchDefaultConfigurationProvider

private fun fetchConfigModule() = fetchDefaultConfigurationProvider()
fun fetchConfigurationModules() = listOf(
    fetchConfigModule()
)
