/*
 * Holds three required integer values: minimum, median and maximum, read from JSON keys of the
 * same names.
 */
package com.selrator.appex.core.api.schema.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UserDurationSchema(
    @Json(name = "minimum") val minimum: Int,
    @Json(name = "median") val median: Int,
    @Json(name = "maximum") val maximum: Int
)
