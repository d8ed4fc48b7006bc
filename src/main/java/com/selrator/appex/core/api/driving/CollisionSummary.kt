package com.selrator.appex.core.api.driving

/**
 * Details to identify [Collision data]
 * **Note:** This information will be provided only to internal purpose
 * **Note:** To receive this object follow directions
 * of [CollisionSummaryEvent]
 *
 * @property [tripId] The trip id
 * @property [payload] Details of a [Collision]
 * @property [confidence] percentage of confidence level of a [Collision]
 */
class CollisionSummary(
    val tripId: String?,
    val payload: String,
    val confidence: Float
) {
    /**
     * Readable form for logs. A missing tripId prints as null, and confidence prints as a Float,
     * e.g. 0.85.
     */
    override fun toString(): String {
        return "{tripId: $tripId, payload: $payload, confidence: $confidence}"
    }
}
