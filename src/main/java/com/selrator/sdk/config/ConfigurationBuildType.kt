/*
 * Lists the three build types: debug, staging and release.
 */
package com.selrator.sdk.config

enum class ConfigurationBuildType {
    DEBUG,

    STAGING,

    RELEASE
}
