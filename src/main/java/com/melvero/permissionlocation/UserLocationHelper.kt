/*
 * Gets the user's location and stores it as CurrentLocation in the shared data manager. When no
 * device fix is available, it falls back to geocoding the zip code of the first saved address.
 * Construction immediately asks LocationProvider for a one-time update, and the outcome comes back
 * through the LocationUpdateReceiver callbacks. A success saves the fix, while a timeout or
 * failure switches to the zip-code path. If UserData has no zip code yet, a GetZipCodeBasedLatLong
 * task is registered under UserDataAvailable, and when it runs it repeats the lookup. Every saved
 * location fires CurrentLocationAvailable and then LocationWait.
 */
package com.melvero.permissionlocation

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.util.Log
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.melvero.common.CommonInit
import com.melvero.common.event.EventManager
import com.melvero.common.event.EventTask
import com.melvero.common.extensions.MapExtension
import com.melvero.permissionlocation.permission.LocationPermissionManager
import java.io.IOException

/**
 * Event name under which the zip-code retry task is registered when user data lacks a zip code.
 */
internal const val USER_DATA_AVAILABLE = "UserDataAvailable"

private val TAG = UserLocationHelper::class.simpleName

class UserLocationHelper private constructor() : LocationUpdateReceiver {
    /**
     * Created during construction with this helper as its receiver; applicationContext!! throws if
     * the common util has no context yet.
     */
    private val locationProvider: LocationProvider = LocationProvider(CommonInit.util.applicationContext!!, this)
    private fun checkLocationDataAvailability(zipCode: String) {
        // Empty or blank zip codes return early, so no geocoder call is made and nothing is saved.
        if (zipCode.isEmpty() || zipCode.isBlank()) {
            return
        }

        val currentLocation = CommonInit.dataManager["CurrentLocation"]
        if (currentLocation == null || !currentLocation.containsKey("latitude") || !currentLocation.containsKey("longitude") || zipCode.length > 0) {
            val geocoder = Geocoder(CommonInit.util.applicationContext!!)
            try {
                // Asks the platform geocoder for up to 10 matches, but only the first is saved; a
                // null or empty result saves nothing.
                val addresses = geocoder.getFromLocationName(zipCode, 10)
                if (addresses != null && addresses.size > 0) {
                    val address = addresses[0]
                    saveAddress(address)
                }
            } catch (ioe: IOException) {
                log("Can't covert zip `$zipCode` to lat-long", ioe)
            }
        }
    }

    private fun getZipCodeBasedLatLong() {
        val userData = CommonInit.dataManager["UserData"]
        @Suppress("UNCHECKED_CAST") val address = MapExtension.getList(userData, "address")
        if (address != null) {
            // Takes zipCode only from the first address entry, and only if that entry is a map.
            val zipCode = MapExtension.getString(address.firstOrNull() as? MutableMap<String, Any>, "zipCode", null)
            if (zipCode != null) {
                checkLocationDataAvailability(zipCode)
                return
            }
        }

        // When its onEvent runs, GetZipCodeBasedLatLong calls this method again.
        EventManager.addEventTask(USER_DATA_AVAILABLE, GetZipCodeBasedLatLong())
    }

    /**
     * Recomputed on every read, so getCurrentLocation queries Play services a second time when it
     * logs the code.
     */
    private val playServicesAvailability: Int
        get() = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(CommonInit.util.applicationContext!!)

    /**
     * Only ConnectionResult.SUCCESS counts; any other result code means unavailable.
     */
    private val isGooglePlayServicesAvailable: Boolean
        get() = playServicesAvailability == ConnectionResult.SUCCESS

    /**
     * With a throwable it logs an error, without one a warning, and it logs nothing at all when
     * not debugging.
     */
    private fun log(message: String, throwable: Throwable? = null) {
        if (CommonInit.util.isDebugging) {
            if (throwable == null) {
                Log.w(TAG, message)
            } else {
                Log.e(TAG, message, throwable)
            }
        }
    }

    private fun requestLocationByZipCode() {
        val userData = CommonInit.dataManager["UserData"]

        @Suppress("UNCHECKED_CAST") val address = MapExtension.getList(userData, "address")
        if (address != null) {
            val zipCode = MapExtension.getString(address.firstOrNull() as? MutableMap<String, Any>, "zipCode", null)
            if (zipCode != null) {
                // With a zip code present, it delegates to getZipCodeBasedLatLong, which reads
                // UserData again.
                getZipCodeBasedLatLong()
                return
            }
        }

        EventManager.addEventTask(USER_DATA_AVAILABLE, GetZipCodeBasedLatLong())
    }

    private fun saveAddress(address: Address) {
        Log.d(TAG, "saveAddress: $address")
        // Coordinates are stored as strings; for example, latitude 40.5 becomes "40.5".
        val latitude = address.latitude.toString()
        val longitude = address.longitude.toString()

        saveCurrentLocation(latitude, longitude)
    }

    private fun saveCurrentLocation(latitude: String, longitude: String) {

        // Coordinates are stored twice: as top-level latitude and longitude, and again inside a
        // nested latlong map.
        val latLong = HashMap<String, String>()
        latLong["latitude"] = latitude
        latLong["longitude"] = longitude

        val map = HashMap<String, Any>()
        map["latitude"] = latitude
        map["longitude"] = longitude
        map["latlong"] = latLong

        Log.d(TAG, "Current location: $map")

        // Replaces any previous CurrentLocation before the events fire, so their listeners can
        // read the new value.
        CommonInit.dataManager.put("CurrentLocation", map, "no")
        EventManager.executeEvent("CurrentLocationAvailable")
        EventManager.executeEvent("LocationWait")
    }

    private fun saveLocation(location: Location) {
        Log.d(TAG, "saveLocation: $location")
        val latitude = location.latitude.toString()
        val longitude = location.longitude.toString()

        saveCurrentLocation(latitude, longitude)
    }

    /**
     * A timeout falls back to the zip-code lookup instead of retrying the device fix.
     */
    override fun onLocationTimeout() {
        log("Location timeout, requesting zip code location!")
        requestLocationByZipCode()
    }

    override fun onLocationUpdateSuccess(location: Location) {
        log("Location success: $location")
        saveLocation(location)
    }

    override fun onLocationUpdateFailure(reason: String) {
        log(reason)
        requestLocationByZipCode()
    }

    /**
     * Declared inner so onEvent can reach the enclosing helper's private getZipCodeBasedLatLong
     * and log.
     */
    inner class GetZipCodeBasedLatLong : EventTask {
        override fun onEvent() {
            log("getZipCodeBasedLatLong")
            getZipCodeBasedLatLong()
        }
    }

    fun requestOneTimeLocationUpdate() {
        locationProvider.requestOneTimeLocationUpdate()
    }

    fun getCurrentLocation() {

        // Without Play services it returns at once, and not even the zip-code fallback runs.
        if (!isGooglePlayServicesAvailable) {
            log("Location services are unavailable, result code: $playServicesAvailability")
            return
        }

        val locationProviderEnabled = LocationPermissionManager.isLocationProviderEnabled(CommonInit.util.applicationContext!!)
        val isPermissionGranted = LocationPermissionManager.isAnyLocationGranted(CommonInit.util.applicationContext!!)

        // A disabled provider or no granted location permission uses the zip code; otherwise the
        // provider sends its latest location.
        if (!locationProviderEnabled || !isPermissionGranted) {
            requestLocationByZipCode()
        } else {
            locationProvider.sendLatestLocation()
        }

    }

    companion object {
        @JvmStatic
        operator fun invoke(): UserLocationHelper = UserLocationHelper()
    }

    /**
     * Runs after locationProvider is assigned, because Kotlin runs initializers in declaration
     * order; placed above that property, it would hit null.
     */
    init {

        requestOneTimeLocationUpdate()
    }
}
