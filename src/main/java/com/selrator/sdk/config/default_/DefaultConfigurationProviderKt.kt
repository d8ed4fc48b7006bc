/*
 * Builds a Koin module that registers one shared DefaultConfigurationProvider instance, resolvable
 * through the ConfigurationProvider interface.
 */
@file:JvmName("DefaultConfigurationProviderKt")

package com.selrator.sdk.config.default_

import com.selrator.sdk.config.ConfigurationProvider
import org.koin.core.module.Module
import org.koin.dsl.bind
import org.koin.dsl.module

fun fetchDefaultConfigurationProvider(): Module = module {
    single { DefaultConfigurationProvider() } bind ConfigurationProvider::class
}
