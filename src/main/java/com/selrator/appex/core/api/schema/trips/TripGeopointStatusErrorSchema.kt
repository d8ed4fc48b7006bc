package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.JsonClass

/**
 * One error in the status of a geopoint response; both fields may be absent.
 */
@JsonClass(generateAdapter = true)
class TripGeopointStatusErrorSchema(
    val code: String?,
    val message: String?
)
