/*
 * Mutable value holder for one location fix: latitude, longitude, altitude, accuracy, timestamp,
 * provider name, a velocity split into east, north and vertical components, and a heading. Setters
 * store values as given, with no range checks and no link between fields.
 */
package com.selrator.coreengine.obfuscated;

public class LocationPoint {

    private double latitude;
    private double longitude;
    private double altitude;
    private float accuracy;
    private long timestamp;
    private String provider;
    /**
     * The three velocity components are independent fields; nothing here derives them from the
     * heading or from each other.
     */
    private double eastVelocity;
    private double northVelocity;
    private double verticalVelocity;
    private double heading;

    public double getHeading() {
        return heading;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getEastVelocity() {
        return eastVelocity;
    }

    public double getNorthVelocity() {
        return northVelocity;
    }

    public double getVerticalVelocity() {
        return verticalVelocity;
    }

    public void setHeading(double heading) {
        this.heading = heading;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setEastVelocity(double vEast) {
        this.eastVelocity = vEast;
    }

    public void setNorthVelocity(double northVelocity) {
        this.northVelocity = northVelocity;
    }

    public void setVerticalVelocity(double verticalVelocity) {
        this.verticalVelocity = verticalVelocity;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getProvider() {
        return provider;
    }

    public long getTimestamp() { return timestamp; }

    public float getAccuracy() { return accuracy; }
}
