/*
 * Post-trip callbacks for summaries and collisions; both default to no-ops and accept null.
 */
package com.selrator.appex.core.api.driving

interface PostTripEvent {
    fun onTripSummary(summary: TripSummary?) {}

    fun onCollision(summary: CollisionSummary?) {}
}
