package com.melvero.permissionlocation

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.melvero.permissionlocation.permission.LocationPermissionManager

import app.location3.isPrecisePermissionRequested

/**
 * Provides the device location to a [LocationUpdateReceiver].
 */
class LocationProvider(private val context: Context, private val receiver: LocationUpdateReceiver) {

    /**
     * Nullable String, "LocationProvider" here.
     */
    private val TAG = LocationProvider::class.simpleName

    /**
     * Abstraction of GMS location update service.
     */
    private val fusedLocationProviderClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    private val locationManager: LocationManager by lazy {
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * Fallback location provider: NETWORK
     *
     * If GPS is enabled in the system and precise location was requested,
     * GPS is used for the location fallback query.
     */
    private val systemProvider: String by lazy {
        // Chosen once, on first use; later changes to GPS state or the precise request do not
        // switch the provider.
        if (
            !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
            !context.isPrecisePermissionRequested()
        ) {
            LocationManager.NETWORK_PROVIDER
        } else {
            LocationManager.GPS_PROVIDER
        }
    }

    /**
     * The first result from either GMS or the system provider wins and removes both registrations,
     * so the receiver sees one update per request.
     */
    private val locationCallback: LocationCallback = object : LocationCallback() {
        override fun onLocationResult(result: LocationResult) {
            when (val location = result.lastLocation) {
                null -> {
                    // NOTE: no location returned!
                    Log.w(TAG, "No locations!")
                    // A result with no location is reported as a failure rather than ignored.
                    receiver.onLocationUpdateFailure(NULL_LOCATION)
                }

                else -> {
                    Log.d(TAG, "Location received: $location")
                    receiver.onLocationUpdateSuccess(location)
                }
            }

            // Clean up the listeners at the first location update.
            fusedLocationProviderClient.removeLocationUpdates(this)
            locationManager.removeUpdates(locationListener)
        }
    }

    /**
     * System's [LocationListener] for one-time location fallback update.
     */
    private val locationListener = object : LocationListener {
        // Mirrors the GMS callback: the system listener reports success and removes both
        // registrations.
        override fun onLocationChanged(location: Location) {
            Log.d(TAG, "Location received: $location")
            receiver.onLocationUpdateSuccess(location)

            // Clean up the listeners at the first location update.
            locationManager.removeUpdates(this)
            fusedLocationProviderClient.removeLocationUpdates(locationCallback)
        }

        override fun onProviderDisabled(provider: String) {
            Log.d(TAG, "onProviderDisabled: $provider")
        }

        override fun onProviderEnabled(provider: String) {
            Log.d(TAG, "onProviderEnabled: $provider")
        }

        @Deprecated("Deprecated in Java")
        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
            Log.d(TAG, "onStatusChanged: $provider, $status")
        }
    }

    /**
     * Removes the system listener when no fix arrives before the one-time request expires.
     */
    private val oneTimeListenerExpiry = Runnable {
        locationManager.removeUpdates(locationListener)
    }

    /**
     * A timeout handler for the location request made by [sendLatestLocation].
     * It falls back to the system's last known location, or reports a timeout
     * to the receiver.
     */
    @SuppressLint("MissingPermission")
    private val locationTimeout = Runnable {
        Log.w(TAG, "Location timeout!")
        // Access is checked again, since permission or provider state may change during the 15 s
        // wait.
        val locationManagerAvailable = getLocationAllowed()
        val lastKnownFallbackLocation = if (locationManagerAvailable) {
            Log.i(TAG, "Requesting LocationManager updates")
            // Unlike the GMS path, the age of this location is not checked; it is null when the
            // provider has no fix.
            locationManager.getLastKnownLocation(systemProvider)
        } else {
            null
        }
        if (lastKnownFallbackLocation != null) {
            Log.d(TAG, "Fallback successful: $lastKnownFallbackLocation")
            receiver.onLocationUpdateSuccess(lastKnownFallbackLocation)
        } else {
            Log.w(TAG, "Fallback failed!")
            // Reached when access is no longer allowed or no last known location exists.
            receiver.onLocationTimeout()
        }
    }

    /**
     * Utility to unregister the timeout handler before an update's location is
     * populated.
     */
    private fun cancelTimeoutHandler() {
        handler.removeCallbacks(locationTimeout)
    }

    private fun getLocationAllowed(): Boolean {
        return LocationPermissionManager.isLocationProviderEnabled(context) &&
            LocationPermissionManager.isAnyLocationGranted(context)
    }

    /**
     * Utility to register timeout message to handler.
     */
    private fun scheduleTimeoutHandler() {
        // Cancelling first keeps at most one timeout pending; a second call restarts the 15 s
        // wait.
        cancelTimeoutHandler()
        handler.postDelayed(locationTimeout, LOCATION_TIMEOUT)
    }

    private val handler by lazy {
        // The main looper runs the timeout on the UI thread.
        Handler(Looper.getMainLooper())
    }

    /**
     * Requests for a single location update from the GMS location service
     * and from the system's location provider.
     */
    @SuppressLint("MissingPermission")
    fun requestOneTimeLocationUpdate() {
        Log.d(TAG, "One-time location update")

        // Returns without telling the receiver, so callers get no callback when access is missing.
        if (!getLocationAllowed()) {
            Log.w(TAG, "No location permission granted!")
            return
        }

        // NOTE: This using CCMD permission utility
        val locationRequest = LocationRequest.create()
            .setPriority(
                if (LocationPermissionManager.isLocationPrecise(context)) {
                    LocationRequest.PRIORITY_HIGH_ACCURACY
                } else {
                    LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
                }
            )
            .setNumUpdates(2)
            .setExpirationDuration(ONE_TIME_REQUEST_EXPIRATION_DURATION_MS)
            .setWaitForAccurateLocation(LocationPermissionManager.isLocationPrecise(context))

        // setNumUpdates(2) and the 30 s expiration bound the GMS request if no result removes it;
        // normally the first result removes it.
        fusedLocationProviderClient.requestLocationUpdates(
            locationRequest,
            locationCallback,
            Looper.getMainLooper(),
        )

        // Minimum interval 15000 ms and distance 10 m; the listener runs on the main looper, like
        // the GMS callback, as the module's init calls this from an IO thread.
        locationManager.requestLocationUpdates(
            systemProvider,
            LOCATION_TIMEOUT,
            MIN_PROVIDER_DIST,
            locationListener,
            Looper.getMainLooper(),
        )
        handler.removeCallbacks(oneTimeListenerExpiry)
        handler.postDelayed(oneTimeListenerExpiry, ONE_TIME_REQUEST_EXPIRATION_DURATION_MS)
    }

    /**
     * Requests the last location known by the GMS location service.
     * If the request fails, or no fresh location arrives within
     * [LOCATION_TIMEOUT], [locationTimeout] is run.
     */
    @SuppressLint("MissingPermission")
    fun sendLatestLocation() {
        Log.d(TAG, "sendLatestLocation")
        if (!getLocationAllowed()) {
            Log.w(TAG, "No location permission granted!")
            return
        }

        // Success and failure listeners sit on two separate lastLocation tasks.
        fusedLocationProviderClient.lastLocation
            .addOnSuccessListener { location ->
                if (location != null && location.isFresh()) {
                    Log.d(TAG, "Last location: $location")
                    receiver.onLocationUpdateSuccess(location)
                    // Only a fresh location cancels the timeout; a null or stale one leaves it to
                    // run after 15 s.
                    cancelTimeoutHandler()
                } else {
                    Log.w(TAG, "Last location is NULL!")
                }
            }

        fusedLocationProviderClient.lastLocation
            .addOnFailureListener {
                Log.w(TAG, "No location: ${it.stackTrace}")
                // Runs the fallback at once instead of waiting for the timeout.
                locationTimeout.run()
            }
        // When called on the main thread, the task listeners run only after this returns, so the
        // timeout is in place before cancelTimeoutHandler can run.
        scheduleTimeoutHandler()
    }
}
