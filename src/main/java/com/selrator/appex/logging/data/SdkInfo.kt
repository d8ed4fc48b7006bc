/*
 * Identifies the organization, device, user, host app and SDK versions for Moshi JSON, with @Json
 * renaming each property to a snake_case key.
 */
package com.selrator.appex.logging.data

import com.squareup.moshi.Json

/**
 * Every field is a String with no default, so appVersionCode serializes as a JSON string.
 */
data class SdkInfo(
    @Json(name = "org_id")
    val orgId: String,

    @Json(name = "device_id")
    val deviceId: String,

    @Json(name = "user_id")
    val userId: String,

    @Json(name = "app_package")
    val appPackageName: String,

    @Json(name = "app_version")
    val appVersionName: String,

    @Json(name = "app_version_code")
    val appVersionCode: String,

    @Json(name = "sdk_version")
    val sdkVersion: String,

    @Json(name = "de_version")
    val drivingEngineVersion: String
)
