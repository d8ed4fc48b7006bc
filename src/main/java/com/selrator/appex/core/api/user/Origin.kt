package com.selrator.appex.core.api.user

import android.location.Location
import android.os.Parcelable

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

/**
 * Top-level class, representing a possible origin of a trip.
 * This class has two location fields: [northeastCorner] and [southwestCorner] which define a
 * bounding box in space that is the origin. The [northeastCorner] and [southwestCorner] each
 * represent the northeast and southwest corner of the bounding box, respectively.
 * @property northeastCorner An object containing the latitude and longitude of the northeast
 * corner of the origin's bounding box.
 * @property southwestCorner An object containing the latitude and longitude of the southwest
 * corner of the origin's bounding box.
 * @property duration An object containing the minimum, median, and maximum commute
 * times from this origin.
 */
@Serializable
@Parcelize
data class Origin(
    @Contextual
    @get:JvmName(name = "getNortheastCorner")
    val northeastCorner: Location,
    @Contextual
    @get:JvmName(name = "getSouthwestCorner")
    val southwestCorner: Location,
    @Contextual
    @get:JvmName(name = "getDuration")
    val duration: @RawValue Duration
) : Parcelable
