/*
 * Behavior response envelope: a required integer status and a required data object.
 */
package com.selrator.appex.core.api.schema.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UserBehaviorSchema(
    @Json(name = "status") val status: Int,
    @Json(name = "data") val data: UserBehaviorSchemaData
)
