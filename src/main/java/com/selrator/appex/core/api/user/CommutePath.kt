/*
 * Holds a commute path's last trip, count and probability, serializable with kotlinx and passable
 * between Android components as a Parcelable.
 */
package com.selrator.appex.core.api.user

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@kotlinx.serialization.Serializable
@Parcelize
data class CommutePath(
    val id: Int,
    val lastTrip: String,
    val count: Int,
    val probability: Double
): Parcelable
