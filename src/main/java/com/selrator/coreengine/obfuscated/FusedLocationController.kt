/*
 * Forwards fused location updates to a sensor listener: a callback hands each result's location
 * list to the listener, and a fetcher built with the interval, priority and that callback is
 * started by connect and stopped by disconnect.
 */
package com.selrator.coreengine.obfuscated

import android.content.Context
import android.location.Location
import com.selrator.sensor.listener.ISensorListener
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

internal class FusedLocationController(
    private val context: Context,
    minUpdateInterval: Long,
    priority: Int,
    val sensorListener: ISensorListener<List<Location>>
) {
    /**
     * Declared before fusedClient because initializers run in order, so the fetcher receives a
     * non-null callback.
     */
    private val locationCallback: LocationCallback =
        object : LocationCallback() {
            override fun onLocationResult(locationResult: LocationResult) {
                // Passes the whole delivered batch, which may hold several fixes, unfiltered.
                sensorListener.onSensorUpdate(locationResult.locations)
            }
        }

    private val fusedClient: FusedLocationFetcher =
        FusedLocationFetcher(
            context,
            minUpdateInterval,
            priority,
            locationCallback
        )

    fun connect() {
        // Without permission no updates start; the failure is only logged, not thrown.
        if (DebugLog.hasLocationPermissions()) {
            DiagnosticLogger.logDebug(
                LOG_TAG,
                "connectFusedLocationProvider"
            )
            fusedClient.startLocationUpdates()
        } else {
            DiagnosticLogger.logWithLevel(
                true, LOG_TAG,
                "connectFusedLocationProvider",
                "Location permission missing"
            )
        }
    }

    fun disconnect() {
        DiagnosticLogger.logDebug(
            LOG_TAG,
            "disconnectFusedLocationProvider"
        )
        // Passes the same callback instance the fetcher received at construction.
        fusedClient.stopLocationUpdates(locationCallback)
    }

    companion object {
        private const val LOG_TAG = "FLCM"
    }
}
