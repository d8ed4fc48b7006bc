/*
 * Adapts fix values given in time-first order to GpsSensorData and gives the result a labelled
 * text form built from the inherited getters.
 */
package com.selrator.coreengine.obfuscated;

public class DekLocationData extends GpsSensorData {

    public DekLocationData(long sensor_time,
                           double latitude,
                           double longitude,
                           float speed,
                           float bearing,
                           float horizontalAccuracyMeters,
                           double altitude) {

        // Arguments are reordered to GpsSensorData's order. sensor_time goes seventh, and the last
        // argument is fixed at 0.
        super(latitude, longitude, speed, horizontalAccuracyMeters, altitude, bearing, sensor_time, 0L);
    }

    @Override
    public String toString() {
        // Fields are read back through the parent's getters, so the text shows what GpsSensorData
        // stored rather than the raw constructor arguments; the parent's own string is appended at
        // the end.
        return "DEKLocationData{" +
                "  time=" + getSensorTime() +
                ", Current loc latitude=" + getLatitude() +
                ", Current loc longitude=" + getLongitude() +
                ", speed=" + getSpeed() +
                ", altitude=" + getAltitude() +
                ", bearing=" + getBearing() +
                ", horizontalAccuracyMeters=" + getAccuracy() +
                ", " + super.toString() +
                '}';
    }

}
