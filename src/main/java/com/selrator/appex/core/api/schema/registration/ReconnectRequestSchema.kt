/*
 * Reconnect request body carrying one required device id under the key "deviceId".
 */
package com.selrator.appex.core.api.schema.registration

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ReconnectRequestSchema(
    @Json(name = "deviceId") val deviceId: String,
)
