/*
 * Describes a destination as a box bounded by northeast and southwest Location corners.
 */
package com.selrator.appex.core.api.user

import android.location.Location
import android.os.Parcelable

import kotlinx.parcelize.Parcelize

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
@Parcelize
data class Destination(
    @Contextual
    @get:JvmName(name = "getNortheastCorner")
    val northeastCorner: Location,
    @Contextual
    @get:JvmName(name = "getSouthwestCorner")
    val southwestCorner: Location
) : Parcelable
