/*
 * Parcelable holder of one speed with no conversions; the Float constructor only widens it to
 * Double.
 */
package com.selrator.appex.core.api.measurements

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A speed as the engine or the backend reports it (a fix's speed is in metres per second).
 */
@Parcelize
class SpeedConverter(private val speed: Double) : Parcelable {

    constructor(speed: Float) : this(speed.toDouble())
}
