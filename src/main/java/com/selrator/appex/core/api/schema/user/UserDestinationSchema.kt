/*
 * Describes a destination as the area between two required corner locations, northeast and
 * southwest.
 */
package com.selrator.appex.core.api.schema.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UserDestinationSchema(
    @Json(name = "northeast") val northeast: UserLocationSchema,
    @Json(name = "southwest") val southwest: UserLocationSchema
)
