/*
 * Request body holding one required device id, serialized under the JSON key "deviceId".
 */
package com.selrator.appex.core.api.schema.registration

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class DeviceIdSchema(
    @Json(name = "deviceId") val deviceId: String,

    )
