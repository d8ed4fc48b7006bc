/*
 * Wraps the score payload under a required, non-null data key.
 */
package com.selrator.appex.core.api.schema.score

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class ScoreSchema(
    @Json(name = "data") val data: ScoreDataSchema
)
