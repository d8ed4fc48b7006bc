/*
 * A plain mutable holder whose getters return fields and whose setters assign them without checks.
 * Time is held both as text and as an epoch value, and position both as text and as coordinates.
 * No setter derives one form from the other, so a point filled only with coordinates reads a null
 * location.
 */
package com.selrator.drivingenginekernel.beans;

/**
 * One location of the trip trail as the kernel reports it: time (text and epoch), position (text and
 * coordinates), speed, accuracy, altitude and bearing.
 */
public class TripPoint {
    private String time;
    private long timestamp;
    private String location;
    private double latitude;
    private double longitude;
    /**
     * A float like accuracy and bearing, while the coordinates and altitude are doubles; no unit
     * or range is enforced here.
     */
    private float speed;
    private float accuracy;
    private double altitude;
    private float bearing;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }
}
