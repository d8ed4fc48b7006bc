/*
 * Declares the three outcomes a location request reports: a location, a failure with its reason,
 * or a timeout.
 */
package com.melvero.permissionlocation

import android.location.Location

/**
 * Receives the outcome of a LocationProvider request.
 */
interface LocationUpdateReceiver {

    fun onLocationUpdateSuccess(location: Location)

    fun onLocationUpdateFailure(reason: String)

    fun onLocationTimeout()
}
