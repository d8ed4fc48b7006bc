/*
 * Holds three integer times, earliest, median and latest, all required when read by
 * UserTimeSchemaJsonAdapter.
 */
package com.selrator.appex.core.api.schema.user

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class UserTimeSchema(
    @Json(name = "earliest")
    val earliest: Int,
    @Json(name = "median")
    val median: Int,
    @Json(name = "latest")
    val latest: Int
)
