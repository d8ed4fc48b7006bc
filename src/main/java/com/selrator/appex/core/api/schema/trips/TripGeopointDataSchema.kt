/*
 * Carries an optional TripGeopointInfoSchema, which may be null or absent in JSON.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TripGeopointDataSchema(
    val tripGeopointInfo: TripGeopointInfoSchema?
)
