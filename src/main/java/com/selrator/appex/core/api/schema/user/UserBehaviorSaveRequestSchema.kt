/*
 * Request body naming one required commuteId string to save.
 */
package com.selrator.appex.core.api.schema.user

import com.squareup.moshi.Json

class UserBehaviorSaveRequestSchema(
    @Json(name = "commuteId") val commuteId: String
)
