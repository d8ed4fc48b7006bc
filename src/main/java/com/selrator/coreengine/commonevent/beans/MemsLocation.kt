package com.selrator.coreengine.commonevent.beans

import kotlinx.serialization.Serializable

/**
 * Data class to hold the mems location data which also contains latitude, longitude, bearing,
 * accuracy and speed along with sensor timestamp.
 */
@Serializable
data class MemsLocation(
        /**
         * Returns an array list of altitude values.
         *
         * @return Returns an array list of altitude values.
         */
        var altitude: ArrayList<Double> = arrayListOf(),
        /**
         * Returns an array list of bearing values.
         *
         * @return Returns an array list of bearing values.
         */
        var bearing: ArrayList<Float> = arrayListOf(),
        /**
         * Returns an array list of accuracy values.
         *
         * @return Returns an array list of accuracy values.
         */
        var accuracy: ArrayList<Float> = arrayListOf(),
        /**
         * Returns an array list of latitude values.
         *
         * @return Returns an array list of latitude values.
         */
        var latitude: ArrayList<Double> = arrayListOf(),
        /**
         * Returns an array list of longitude values.
         *
         * @return Returns an array list of longitude values.
         */
        var longitude: ArrayList<Double> = arrayListOf(),
        /**
         * Returns an array list of speed values.
         *
         * @return Returns an array list of speed values.
         */
        var rawSpeed: ArrayList<Float> = arrayListOf(),
        /**
         * Returns an array list of sensorTime values.
         *
         * @return Returns an array list of sensorTime values.
         */
        var sensorTime: ArrayList<Long> = arrayListOf(),
        /**
         * System Time
         */
        var systemTime: ArrayList<Long> = arrayListOf()
)
