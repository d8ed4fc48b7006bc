/*
 * A plain mutable bean: each accessor reads or writes one field. Nothing keeps the text location,
 * the millisecond time and the Date in step with the coordinates, so whoever sets them must. Every
 * field starts at 0 or null until its setter is called.
 */
package com.selrator.coreengine.beans;

import java.util.Date;

/**
 * One point of a trip's GPS trail (or of the trail before the trip started) as the engine keeps
 * and uploads it: position (also as "latitude,longitude" text), fix time (epoch milliseconds,
 * formatted text and date), speed, accuracy, altitude and bearing.
 */
public class CoreEngineLocation implements Cloneable {
    private String timeStamp;
    private long time;
    /**
     * A Date is mutable, so changing it through one instance's getter also changes it for any
     * clone of that instance.
     */
    private Date locationDateTime;
    private String location;
    private double latitude;
    private double longitude;
    private float speed;
    private float accuracy;
    private double altitude;
    private double bearing;

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public Date getLocationDateTime() {
        return locationDateTime;
    }

    public void setLocationDateTime(Date locationDateTime) {
        this.locationDateTime = locationDateTime;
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

    public double getBearing() {
        return bearing;
    }

    public void setBearing(double bearing) {
        this.bearing = bearing;
    }

    /**
     * Object.clone copies the fields shallowly, so a clone shares the same Date and String
     * objects. Because the class implements Cloneable, the declared CloneNotSupportedException is
     * not thrown by this call. Callers receive an Object and cast it back.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
