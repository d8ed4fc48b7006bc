/*
 * Groups two corner locations, northeast and southwest, with a dwell duration; all three are
 * required and none is nullable.
 */
package com.selrator.appex.core.api.schema.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UserOriginSchema(
    @Json(name = "northeast")
    val northeast: UserLocationSchema,
    @Json(name = "southwest")
    val southwest: UserLocationSchema,
    @Json(name = "dwellDuration")
    val dwellDuration: UserDurationSchema
)
