/*
 * Extension functions wrap an Android Location's raw speed and fix time in converter objects.
 */
package com.selrator.appex.core.api.trips

import android.location.Location
import com.selrator.appex.core.api.measurements.DateConverter
import com.selrator.appex.core.api.measurements.SpeedConverter

fun Location.speed(): SpeedConverter = SpeedConverter(
    this.speed
)

fun Location.time(): DateConverter = DateConverter(
    this.time
)
