/*
 * Carries a trip id, payload and optional confidence; toString prints null values as the text
 * null.
 */
package com.selrator.appex.core.api.driving

class TripSummary(
    val tripId: String?,

    val payload: String,

    val confidence: Float? = null
) {
    override fun toString(): String {
        return "{tripId: $tripId, payload: $payload, confidence: $confidence}"
    }
}
