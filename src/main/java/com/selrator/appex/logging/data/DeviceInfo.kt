/*
 * Describes the device for JSON serialization with Moshi, each property mapped by @Json to its own
 * key, such as deviceId to "id".
 */
package com.selrator.appex.logging.data

import com.squareup.moshi.Json

/**
 * Only os has a default, "Android", so callers may omit it.
 */
data class DeviceInfo(
    @Json(name = "id")
    val deviceId: String,

    @Json(name = "make")
    val make: String,

    @Json(name = "model")
    val model: String,

    @Json(name = "carrier")
    val carrier: String,

    @Json(name = "os_version")
    val osVersion: String,

    @Json(name = "os_api")
    val osApi: String,

    @Json(name = "device_locale")
    val deviceLocale: String,

    @Json(name = "os")
    val os: String = "Android"
)
