/*
 * Holds the required integer count from a paging object.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TripsPagingSchema (
    @Json(name = "count") val count: Int
)
