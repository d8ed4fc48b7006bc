/*
 * Holds the name of the preferences file that every ConfigurationKey opens.
 */
@file:JvmName("ConfigurationKeyKt")

package com.selrator.sdk.config.ld

internal const val ARITY_CONFIG_PREFERENCES = "arity_configuration"
