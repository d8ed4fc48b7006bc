/*
 * Wraps one fused location client. startLocationUpdates builds a request from the constructor's
 * priority and interval and registers the stored callback. stopLocationUpdates removes a given
 * callback. Both log under the FLP tag.
 */
package com.selrator.coreengine.obfuscated

import android.content.Context
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices

/**
 * Requests fused location updates at the given priority every `interval` milliseconds and
 * delivers them to locationCallback.
 */
internal class FusedLocationFetcher(
    private val context: Context,
    private val interval: Long,
    private val priority: Int,
    private var locationCallback: LocationCallback,
) {
    private var fusedClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * The interval is passed straight to the builder as the desired update interval in
     * milliseconds.
     */
    private fun createLocationRequest(locationRequestInterval: Long): LocationRequest =
        LocationRequest.Builder(priority, locationRequestInterval).build()

    fun startLocationUpdates() {
        // Updates are delivered on the main looper, so the callback runs on the main thread.
        fusedClient.requestLocationUpdates(
            createLocationRequest(interval),
            locationCallback,
            Looper.getMainLooper()
        )

        DiagnosticLogger.logDebugTagged(
            "FLP",
            "startFetchingFusedLocation",
            "Started Fused location provider"
        )
    }

    fun stopLocationUpdates(locationCallback: LocationCallback) {
        // This parameter shadows the stored callback; only updates registered with this same
        // instance stop.
        fusedClient.removeLocationUpdates(locationCallback)
        DiagnosticLogger.logDebugTagged(
            "FLP",
            "stopFetchingFusedLocation",
            "Stopped Fused location provider"
        )
    }

    companion object {
    }
}
