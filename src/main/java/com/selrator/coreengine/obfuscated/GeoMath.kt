/*
 * Converts speeds from meters per second to miles per hour, and gives great-circle distance in
 * meters on a 6,371 km sphere.
 */
package com.selrator.coreengine.obfuscated

internal object GeoMath {
    fun metersPerSecondToMph(meterPerSecond: Float): Float{
        // For example, 10 m/s gives about 22.37 mph.
        return meterPerSecond * 2.23694f
    }

    private fun toRadians(input: Double) = input * Math.PI / 180.0

    /**
     * Compute the distance in meters between two geopoints
     */
    fun haversineDistance(lat1: Double, lon1: Double, lat2: Double, lon2 :Double): Double {
        val mEarthRadius = 6371000
        val dLat = toRadians(lat2 - lat1)
        val dLon = toRadians(lon2 - lon1)
        val a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.cos(toRadians(lat1)) * Math.cos(toRadians(lat2)) *
                Math.sin(dLon / 2) * Math.sin(dLon / 2)
        val c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a))
        // One degree of latitude along a meridian comes out at about 111,195 meters.
        return mEarthRadius * c
    }
}
