/*
 * Holds two optional user-labelled strings, vehicle mode and driver/passenger, each under the same
 * JSON name.
 */
package com.selrator.appex.core.api.schema.trips

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class TripUpdatePropertiesSchema(
    @Json(name = "userLabeledVehicleMode") val userLabeledVehicleMode: String?,
    @Json(name = "userLabeledDriverPassenger") val userLabeledDriverPassenger: String?
)
