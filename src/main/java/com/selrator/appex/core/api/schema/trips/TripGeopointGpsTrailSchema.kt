/*
 * One GPS trail sample: time text, a nested location, and speed, accuracy and bearing numbers,
 * none of them nullable.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TripGeopointGpsTrailSchema(
  val time: String,
  val location: TripGeopointGpsLocationSchema,
  val speed: Double,
  val accuracy: Double,
  val bearing: Double
)
