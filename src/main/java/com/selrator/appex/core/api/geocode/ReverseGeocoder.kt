/*
 * Turns a latitude/longitude pair into an RGAddress. Subclasses override the blocking lookup, and
 * the listener overload runs that lookup on an IO coroutine and hands back the outcome on the main
 * dispatcher. RGAddress holds the address fields and also has an error form, where errorMessage
 * replaces the formatted text. Its Builder turns null inputs into empty strings for the fields
 * that cannot be null.
 */
package com.selrator.appex.core.api.geocode

import android.os.Parcelable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import kotlinx.serialization.Serializable

@Parcelize
open class ReverseGeocoder() : Parcelable {

    /**
     * Both scopes are built per instance and left out of the parcel, so an instance restored from
     * a parcel gets fresh scopes from the constructor.
     */
    @IgnoredOnParcel
    private val backgroundScope = CoroutineScope(Dispatchers.IO)

    @IgnoredOnParcel
    private val mainScope = CoroutineScope(Dispatchers.Main)

    @IgnoredOnParcel
    open val arrayPosition: Int = 0

    /**
     * Synchronous lookup of a single point. Implementations override this;
     * returns null when no address could be found.
     */
    open fun reverseGeocode(latitude: Double, longitude: Double): RGAddress? {
        // With this default null result, the listener overload always reports failure with
        // "Reverse Geocode failed" unless a subclass overrides it.
        return null
    }

    /**
     * onFailure has an empty default body, so an implementer that only cares about results needs
     * to write only onResult.
     */
    interface ReverseGeocodeListener {
        fun onFailure(
            latitude: Double,
            longitude: Double,
            e: Exception
        ) {
        }

        fun onResult(address: RGAddress)
    }

    @IgnoredOnParcel
    open val maxResults: Int = 1

    @Serializable
    @Parcelize
    data class RGAddress(
        val addressId: String?,
        val nickname: String?,
        val streetAddress: String,
        val city: String,
        val region: String,
        val postalCode: String,
        val countryCode: String,
        val countryName: String,
        val rawString: String? = null
    ) : Parcelable {

        /**
         * This is declared in the body and not in the constructor, so equals, hashCode and copy
         * ignore it. It is also skipped when parcelling, so a restored error address has a null
         * errorMessage and prints its fields instead.
         */
        @IgnoredOnParcel
        var errorMessage: String? = null
            private set

        /**
         * Gives a placeholder that prints as "Not geocoded" rather than as empty fields.
         */
        constructor() : this("Not geocoded")

        constructor(errorMessage: String) : this(
            addressId = null,
            nickname = null,
            streetAddress = "",
            city = "",
            region = "",
            postalCode = "",
            countryCode = "",
            countryName = "",
            rawString = null
        ) {
            this.errorMessage = errorMessage
        }

        override fun toString(): String {
            // The checks run in this order: errorMessage, then rawString, then the formatted
            // fields. The trim applies only to the formatted string. A null nickname prints as the
            // text "null", for example "null - 1 Main St, Springfield, IL 62701, United States
            // (US)".
            return errorMessage ?: rawString
            ?: "$nickname - $streetAddress, $city, $region $postalCode, $countryName ($countryCode)"
                .trim()
        }

        /**
         * Setters return the builder so calls can be chained. addressId and nickname keep null,
         * but every other field becomes "" when given null, including rawString, so a built
         * address never has a null rawString.
         */
        class Builder {

            private var addressId: String? = null
            private var nickname: String? = null
            private var streetAddress: String = ""
            private var city: String = ""
            private var region: String = ""
            private var postalCode: String = ""
            private var countryCode: String = ""
            private var countryName: String = ""
            private var rawString: String = ""

            fun setAddressId(addressId: String?) = apply {
                this.addressId = addressId
            }

            fun setNickname(nickname: String?) = apply {
                this.nickname = nickname
            }

            fun setStreetAddress(streetAddress: String?) = apply {
                this.streetAddress = streetAddress ?: ""
            }

            fun setCity(city: String?) = apply {
                this.city = city ?: ""
            }

            fun setRawString(addressString: String?) = apply {
                this.rawString = addressString ?: ""
            }

            fun setRegion(region: String?) = apply {
                this.region = region ?: ""
            }

            fun setPostalCode(postalCode: String?) = apply {
                this.postalCode = postalCode ?: ""
            }

            fun setCountryCode(countryCode: String?) = apply {
                this.countryCode = countryCode ?: ""
            }

            fun setCountryName(countryName: String?) = apply {
                this.countryName = countryName ?: ""
            }

            fun build(): RGAddress {
                return RGAddress(
                    addressId = addressId,
                    nickname = nickname,
                    streetAddress = streetAddress,
                    city = city,
                    region = region,
                    postalCode = postalCode,
                    countryCode = countryCode,
                    countryName = countryName,
                    rawString = rawString
                )
            }
        }

        /**
         * Compares the nine constructor fields one by one. errorMessage is not checked, so two
         * error placeholders with different messages are equal.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is RGAddress) return false

            if (addressId != other.addressId) return false
            if (nickname != other.nickname) return false
            if (streetAddress != other.streetAddress) return false
            if (city != other.city) return false
            if (region != other.region) return false
            if (postalCode != other.postalCode) return false
            if (countryCode != other.countryCode) return false
            if (countryName != other.countryName) return false
            if (rawString != other.rawString) return false

            return true
        }

        /**
         * Folds the same fields that equals checks, using a multiplier of 31 in the same order. A
         * null field adds 0, which keeps the hash consistent with equals.
         */
        override fun hashCode(): Int {
            var result = addressId?.hashCode() ?: 0
            result = 31 * result + (nickname?.hashCode() ?: 0)
            result = 31 * result + streetAddress.hashCode()
            result = 31 * result + city.hashCode()
            result = 31 * result + region.hashCode()
            result = 31 * result + postalCode.hashCode()
            result = 31 * result + countryCode.hashCode()
            result = 31 * result + countryName.hashCode()
            result = 31 * result + (rawString?.hashCode() ?: 0)
            return result
        }
    }

    /**
     * Attempt to reverse geocode the long lat
     *
     * In the event of an exception or no result call [ReverseGeocodeListener.onFailure]
     *
     * Otherwise call [ReverseGeocodeListener.onResult]
     */
    fun reverseGeocode(
        latitude: Double,
        longitude: Double,
        listener: ReverseGeocodeListener
    ) {
        // Returns at once and does not wait. The possibly blocking lookup runs on an IO thread.
        backgroundScope.launch {
            try {
                val rgAddress = reverseGeocode(latitude, longitude)
                // A missing result is turned into an exception, so a listener always receives
                // exactly one callback per call.
                if (rgAddress != null) {
                    notifySuccess(listener, rgAddress)
                } else {
                    notifyFailure(
                        listener,
                        latitude,
                        longitude,
                        Exception("Reverse Geocode failed")
                    )
                }
            } catch (e: Exception) {
                // This catches only exceptions from the lookup. Exceptions thrown by the listener
                // happen later in a separate main-scope coroutine and are not caught here.
                notifyFailure(listener, latitude, longitude, e)
            }
        }
    }

    private fun notifySuccess(
        listener: ReverseGeocodeListener,
        address: RGAddress
    ): Job {
        // Runs the callback on the main dispatcher, so the listener can touch UI state. The
        // returned Job is not used by the caller.
        return mainScope.launch {
            listener.onResult(address)
        }
    }

    private fun notifyFailure(
        listener: ReverseGeocodeListener,
        latitude: Double,
        longitude: Double,
        e: Exception
    ): Job {
        // Failure is delivered the same way as success, with the original coordinates passed back
        // so the listener can tell which request failed.
        return mainScope.launch {
            listener.onFailure(latitude, longitude, e)
        }
    }
}
