/*
 * Pairs a trip's id with its list of Location points, serializable through a contextual Location
 * serializer and parcelable between Android components.
 */
package com.selrator.appex.core.api.trips

import android.location.Location
import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class TripGeopointDetail(
    val tripId: String,
    val geopoints: List<@Contextual Location>
) : Parcelable
