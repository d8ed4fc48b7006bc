/*
 * Wraps one required, non-null commuteId string under JSON key "commuteId".
 */
package com.selrator.appex.core.api.schema.user

import com.squareup.moshi.Json

class UserBehaviorCommuteIdSchema(
    @Json(name = "commuteId") val commuteId: String
)
