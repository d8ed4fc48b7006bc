/*
 * Supplies the data-load hooks for the location crosscheck request: no auth token, the URL passed
 * through unchanged, and HTTP errors flagged. standardizeResponse parses the raw reply, marks it
 * as a success, copies the request's range into it, and applies any successHandling or
 * errorHandling entry keyed by HTTP code through CommonInit.evaluator. manipulateResponse compares
 * the geolocated position with "CurrentLocation" held in CommonInit.dataManager and stores a
 * fake/notFake verdict under "LocationSpoofingData". For a fake verdict it reports a non-fatal
 * exception, and for every non-error reply it fires "verifyLocationSpoofingSUCCESS".
 */
package com.melvero.permissionlocation

import android.location.Location
import android.os.Build
import android.os.Bundle
import com.melvero.common.CommonInit
import com.melvero.common.data.DataLoadHelperInterface
import com.melvero.common.event.EventManager
import com.melvero.common.exception.InvalidActionException
import com.melvero.common.extensions.MapMergeExtension
import com.melvero.common.extensions.getMap
import com.melvero.common.extensions.getString
import com.melvero.common.extensions.toJSONString
import com.melvero.common.extensions.toMap
import com.melvero.common.network.AuthTokenHelperI
import com.melvero.common.util.Log
import kotlin.math.max

/**
 * Holds no state; CrosscheckRequestHelper creates a new instance for each crosscheck load.
 */
class CrosscheckRequestDataLoadHelper : DataLoadHelperInterface {
    // Go to CrosscheckTokenHelper to see the implementation
    override fun getAuthTokenHelper(): AuthTokenHelperI {
        return CrosscheckTokenHelper()
    }

    // No manipulation required at this level
    override fun buildUrl(path: String): String {
        return path
    }

    // Set http error status
    override fun isHTTPErrorNeeded(): Boolean {
        return true
    }

    // Changes to be made in response before starting standardization
    override fun manipulateResponse(
        actionName: String,
        data: Map<String, Any?>
    ): Map<String, Any?> {

        // An error reply is returned untouched, with no dataManager update and no event.
        if (data.containsKey("error")) {
            return data
        }

        val geolocateData = data

        val wifiCellIdRange = (geolocateData.get("range") as String).toDouble()
        val oldGoogleApproxRange = (geolocateData.get("accuracy") as String).toDouble()
        // The larger of the two radii is used as the allowed error, e.g. range "150" and accuracy
        // "80" give 150.0.
        val approximateRange = max(wifiCellIdRange, oldGoogleApproxRange)

        // The Location objects have an empty provider and serve only as coordinate holders for the
        // distance call.
        val firstLocation = Location("")
        firstLocation.setLatitude(
            (CommonInit.dataManager["CurrentLocation"].get("latitude") as String).toDouble()
        )
        firstLocation.setLongitude(
            (CommonInit.dataManager["CurrentLocation"].get("longitude") as String).toDouble()
        )


        val secondLocation = Location("")
        secondLocation.setLatitude((geolocateData.getMap("location")?.get("lat") as String).toDouble())
        secondLocation.setLongitude((geolocateData.getMap("location")?.get("lng") as String).toDouble())

        val googleApproximateRange = CommonInit.util.distanceInMeters(firstLocation, secondLocation)

        // The existing spoofing map is copied so its other keys survive, and the whole map is
        // written back at the end.
        var locationSpoofingData = CommonInit.dataManager["LocationSpoofingData"].toMutableMap()
        // A position is "fake" when the distance between the locations is greater than the allowed
        // error: allowed 150 with distance 400 gives "fake", and distance 100 gives "notFake".
        locationSpoofingData.put("wifiCellIdLevelResult", if (approximateRange < googleApproximateRange) "fake" else "notFake")
        locationSpoofingData.put("GoogleGeoLocationLat", geolocateData.getMap("location")?.get("lat").toString())
        locationSpoofingData.put("GoogleGeoLocationLong", geolocateData.getMap("location")?.get("lng").toString())
        locationSpoofingData.put("GoogleApproximateRange", googleApproximateRange)


        CommonInit.dataManager.put("LocationSpoofingData", locationSpoofingData)
        // On a fake verdict, device and location details are bundled and sent as a non-fatal
        // exception; gpsLevelResult is fixed at "notFake" here.
        if(approximateRange < googleApproximateRange) {
            val bundle = Bundle().apply {
                putString("latitude", CommonInit.dataManager["CurrentLocation"].get("latitude").toString())
                putString("longitude", CommonInit.dataManager["CurrentLocation"].get("longitude").toString())
                putString("gpsLevelResult", "notFake")
                putString("wifiCellIdLevelResult", "fake")
                putString("geoLocateApiResponse", geolocateData.toString())
                putString("osVersion", "Android-${Build.VERSION.RELEASE}")
                putString("deviceModel", Build.MODEL)
            }
            Log.d("CrosscheckRequestDataLoadHelper", "Triggering non fatal exception for second level check")

            CommonInit.util.reportFirebaseException(InvalidActionException(bundle.toString()))
        }

        // The event fires for both verdicts.
        EventManager.executeEvent("verifyLocationSpoofingSUCCESS")

        return data
    } // Data manipulated successfully



    override fun standardizeResponse(
        loadData: Map<String, Any?>,
        response: String
    ): String {
        // A reply that parses to nothing falls back to an empty map, which the next check turns
        // into an empty-string result.
        var responseData: MutableMap<String, Any?> = response.toMap()?.toMutableMap() ?: HashMap()

        if (responseData.isEmpty()) {
            return ""
        }

        // "httpCode" must be present in the parsed reply; the !! throws when it is missing.
        val httpCode = responseData.getString("httpCode")!!
        val successResponseHandlingDict = loadData.getMap("successHandling")


        /*
        * Check if response has error.
        * Check if error status code is not in 2xx
        * */
        responseData["responseCode"] = "success"

        // The error is reported only when an "error" key is present and the code is outside 2xx,
        // e.g. "403". Processing continues afterwards, and an empty httpCode would throw on
        // get(0).
        if (responseData.containsKey("error") && httpCode.get(0) != '2') {
            val bundle = Bundle().apply {
                putString("response", response)
            }
            CommonInit.util.reportFirebaseException(InvalidActionException( bundle.toString()))
        }

        // responseCode has just been set to "success", so the request's "range" is always copied;
        // this is the same key manipulateResponse parses.
        if(responseData["responseCode"] == "success") {
            responseData["range"] = loadData.get("range")
        }

        // A successHandling entry for the code, e.g. "200", is serialized to JSON and evaluated
        // against responseData. The parsed result is then merged in, or an empty map if parsing
        // yields null.
        if (successResponseHandlingDict != null && !successResponseHandlingDict.isEmpty() && successResponseHandlingDict.containsKey(
                httpCode)) {

            val handlingItem = successResponseHandlingDict.getMap(httpCode).orEmpty().toJSONString()
            val resultDataString = CommonInit.evaluator.evaluate(handlingItem, responseData)
            val resultData = resultDataString.toMap()
            MapMergeExtension.merge(responseData, resultData ?: HashMap())
            // This path returns JSON, like the fallthrough below.
            return responseData.toJSONString()
        }


        // errorHandling is checked only when successHandling has no entry for the code, so a code
        // listed in both uses the success entry.
        val errorResponseHandlingDict = loadData.getMap("errorHandling")

        if (errorResponseHandlingDict != null && !errorResponseHandlingDict.isEmpty() && errorResponseHandlingDict.containsKey(
                httpCode)) {

            val handlingItem = errorResponseHandlingDict.getMap(httpCode).orEmpty().toJSONString()
            val subResult = CommonInit.evaluator.evaluate(handlingItem, responseData)
            val result = subResult.toMap()
            MapMergeExtension.merge(responseData, result ?: HashMap())
            return responseData.toJSONString()
        }

        // When no handling entry matches, the parsed reply is returned with only responseCode and
        // range added.
        return responseData.toJSONString()
    }

    open class IOException : RuntimeException()
}
