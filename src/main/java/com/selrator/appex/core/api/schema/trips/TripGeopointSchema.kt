package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.JsonClass

/**
 * Both fields are nullable. An empty JSON object decodes to two nulls.
 */
@JsonClass(generateAdapter = true)
class TripGeopointSchema(
    val status: TripGeopointStatusSchema?,
    val geopointData: TripGeopointDataSchema?)
