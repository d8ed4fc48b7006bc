/*
 * Base class for location fetchers. Its callback serves both the fused client and the platform
 * LocationListener interface, and it turns each report into a Result that completes a
 * ResultFuture.
 */
package app.location

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import com.ixtaren.api.FoursquareLocation
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult
import util.ResultFuture

abstract class LocationProvider : LocationFetcher {
    // Completes the future with the first location (or failure) reported by either the fused or the platform API
    class FutureLocationCallback(private val future: ResultFuture) : LocationCallback(), LocationListener {
        override fun onLocationResult(locationResult: LocationResult) {
            // A null lastLocation completes the future with a failure instead of a location.
            val location = locationResult.lastLocation
            when (location) {
                null -> future.complete(Result.failure(IllegalStateException("Could not get a location object")))
                else -> future.complete(Result.success(FoursquareLocation(location)))
            }
        }

        override fun onLocationAvailability(availability: LocationAvailability) {
            // An available status completes nothing, because the location itself arrives through
            // onLocationResult.
            if (!availability.isLocationAvailable) {
                future.complete(Result.failure(IllegalStateException("Could not get a location object, it is not available")))
            }
        }

        /**
         * This is the platform listener path, where each change is wrapped directly without a null
         * check.
         */
        override fun onLocationChanged(location: Location) {
            future.complete(Result.success(FoursquareLocation(location)))
        }

        override fun onProviderDisabled(provider: String) {
            future.complete(Result.failure(IllegalStateException("Provider $provider is disabled")))
        }

        /**
         * Enabling a provider or a change in status leaves the future pending.
         */
        override fun onProviderEnabled(provider: String) {
        }

        override fun onStatusChanged(provider: String, status: Int, extras: Bundle) {
        }
    }

}
