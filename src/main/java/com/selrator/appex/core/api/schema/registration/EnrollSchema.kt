/*
 * Enrollment request body with three optional strings, each defaulting to null and serialized
 * under snake_case keys.
 */
package com.selrator.appex.core.api.schema.registration

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class EnrollSchema(
    @Json(name = "user_id") val userId: String? = null,
    @Json(name = "org_id") val orgId: String? = null,
    @Json(name = "device_id") val deviceId: String? = null,

    )
