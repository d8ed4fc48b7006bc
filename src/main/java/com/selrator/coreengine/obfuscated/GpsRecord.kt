/*
 * Gson base class that adds a GPS position and a GPS time string, serialized as gpsPosition and
 * gpsTime, to GpsCorroborationRecord; both default to an empty string and the setters accept null.
 */
package com.selrator.coreengine.obfuscated

import com.google.gson.annotations.SerializedName

abstract class GpsRecord : GpsCorroborationRecord() {

    @SerializedName("gpsPosition")
    private var gpsPosition: String? = ""

    @SerializedName("gpsTime")
    private var gpsTime: String? = ""

    fun setGpsPosition(data: String?) {
        gpsPosition = data

    }
    fun setGpsTime(data: String?) {
        gpsTime = data

    }
}
