/*
 * Turns a latitude and longitude into an RGAddress using the platform Geocoder, which is built
 * lazily from the context given to provideContext. provideContext must run before the first
 * reverseGeocode call, or reading the unset context throws. That error is caught and returned as a
 * message address, because every failure here comes back as an RGAddress, never as a thrown
 * exception.
 */
package com.selrator.appex.data

import android.content.Context
import android.location.Geocoder
import com.selrator.appex.core.api.geocode.ReverseGeocoder
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize

@Parcelize
internal class DefaultReverseGeocoder : ReverseGeocoder() {

    internal val id: String = "default_reverse_geocoder"

    @IgnoredOnParcel
    private lateinit var context: Context

    internal fun provideContext(context: Context) : ReverseGeocoder {
        this.context = context
        return this
    }

    @IgnoredOnParcel
    private val geocoder: Geocoder by lazy { Geocoder(context) }

    override fun reverseGeocode(latitude: Double, longitude: Double): RGAddress {
        return try {
            val addresses = geocoder.getFromLocation(latitude, longitude, maxResults) ?: emptyList()
            if (addresses.isNotEmpty()) {
                val addr = try {
                    // If arrayPosition falls outside the returned list, the last address is used
                    // instead.
                    addresses[arrayPosition]
                } catch (e: Exception) {
                    addresses.last()
                }
                RGAddress.Builder()
                    .setNickname(addr.featureName)
                    .setStreetAddress("${addr.subThoroughfare ?: ""} ${addr.thoroughfare ?: ""}".trim())
                    .setCity(addr.locality ?: "")
                    .setRegion(addr.adminArea ?: "")
                    .setPostalCode(addr.postalCode ?: "")
                    .setCountryCode(addr.countryCode ?: "")
                    .setCountryName(addr.countryName ?: "")
                    .setRawString(addr.toString())
                    .build()
            } else {
                RGAddress("Failed to find an address matching provided geocode")
            }
        } catch (e: Exception) {
            RGAddress(e.message ?: "Reverse Geocode Exception Occurred")
        }
    }
}
