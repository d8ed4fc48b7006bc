/*
 * Holds one trip event for Gson. Non-transient fields are serialized under the event names in
 * their SerializedName annotations, while the transient Date times, id, coordinates and sensor
 * readings stay in memory. Every setter stores its argument as given, with no validation and no
 * derived updates. So duration, milesDriven and speedChange can disagree with the times, locations
 * or readings unless the caller keeps them consistent.
 */
package com.selrator.coreengine.obfuscated;

import java.util.Date;

/**
 * Raw trip event.
 */
public class RawTripEvent {
    /**
     * Nothing here derives duration from startTime and endTime; it stays 0.0 until setDuration is
     * called.
     */
    @com.google.gson.annotations.SerializedName("eventDuration")
    private double duration;
    @com.google.gson.annotations.SerializedName("eventEndLocation")
    private String endLocation;
    /**
     * The string timestamps and the Date start and end times are separate fields; setting one
     * never updates the other.
     */
    @com.google.gson.annotations.SerializedName("eventEnd_TS")
    @Deprecated
    private String endTimestamp;
    /**
     * A plain int with no range check, 0 until set.
     */
    @com.google.gson.annotations.SerializedName("eventGPSSignalStrength")
    private int gpsSignalStrength;
    @com.google.gson.annotations.SerializedName("eventMilesDriven")
    private double milesDriven;
    /**
     * Set through setSensorDetectionMethod, whose parameter is named type. It is a separate field
     * from type, which is serialized as eventType.
     */
    @com.google.gson.annotations.SerializedName("eventSensorDetectionMthd")
    private int sensorDetectionMethod;
    @com.google.gson.annotations.SerializedName("eventStartLocation")
    private String startLocation;
    @com.google.gson.annotations.SerializedName("eventStart_TS")
    @Deprecated
    private String startTimestamp;
    /**
     * The int code of the event's kind, 0 until setType is called.
     */
    @com.google.gson.annotations.SerializedName("eventType")
    private int type;
    @com.google.gson.annotations.SerializedName("eventConfidence")
    private float confidence;
    /**
     * Held as a float while speedChange is a double, so a double speed must be narrowed by the
     * caller before it is passed in.
     */
    @com.google.gson.annotations.SerializedName("eventSampleSpeed")
    private float sampleSpeed;
    @com.google.gson.annotations.SerializedName("eventSpeedChange")
    private double speedChange;
    /**
     * Transient fields are left out of any serialization that honours the transient modifier. So
     * the Date times, event id and coordinates exist only in memory, while the annotated fields
     * carry the timestamps as strings.
     */
    private transient Date endTime;
    private transient String eventId;
    /**
     * Because the coordinates are transient, a serialized event carries position only through the
     * startLocation and endLocation strings.
     */
    private transient double latitude;
    private transient double longitude;
    private transient Date startTime;
    /**
     * Both readings exist only in memory and read 0.0 until set; no method here relates them to
     * speedChange.
     */
    private transient double sensorStartReading;
    private transient double sensorEndReading;

    {
        // Until they are set, the string fields read empty instead of null, and confidence reads
        // -1 instead of 0.
        eventId = "";
        startTimestamp = "";
        endTimestamp = "";
        startLocation = "";
        endLocation = "";
        confidence = -1;
    }

    public Date getStartTime() {
        return startTime;
    }

    public float getConfidence() {
        return confidence;
    }

    public double getDuration() {
        return duration;
    }

    public String getEndLocation() {
        return endLocation;
    }

    @Deprecated
    public String getEndTimestamp() {
        return endTimestamp;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    /**
     * Stored as given; nothing here checks it against the coordinates or the sensor readings.
     */
    public void setMilesDriven(double miles) {
        this.milesDriven = miles;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setSpeedChange(double speedChange) {
        this.speedChange = speedChange;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setSampleSpeed(float speed) {
        this.sampleSpeed = speed;
    }

    public void setSensorDetectionMethod(int type) {
        this.sensorDetectionMethod = type;
    }

    @Deprecated
    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    /**
     * A null argument replaces the empty default, so getEventId can return null after this call.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setType(int eventType) {
        this.type = eventType;
    }

    public void setGpsSignalStrength(int strength) {
        this.gpsSignalStrength = strength;
    }

    /**
     * Null is stored as is, and under Gson's default settings a null field is left out, so
     * eventStartLocation disappears from the output.
     */
    public void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }

    public void setEndLocation(String endLocation) {
        this.endLocation = endLocation;
    }

    @Deprecated
    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    /**
     * Stores the Date reference itself, so later changes to that Date object also change this
     * event's start time.
     */
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getStartLocation() {
        return startLocation;
    }

    @Deprecated
    public String getStartTimestamp() {
        return startTimestamp;
    }

    public int getType() {
        return type;
    }

    public int getGpsSignalStrength() {
        return gpsSignalStrength;
    }

    public double getMilesDriven() {
        return milesDriven;
    }

    public float getSampleSpeed() {
        return sampleSpeed;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public int getSensorDetectionMethod() {
        return sensorDetectionMethod;
    }

    public double getSpeedChange() {
        return speedChange;
    }

    /**
     * Returns the stored reference, so modifying the returned Date changes this event's end time.
     */
    public Date getEndTime() {
        return endTime;
    }

    public String getEventId() {
        return eventId;
    }

    public double getSensorStartReading() {
        return sensorStartReading;
    }

    public void setSensorStartReading(double sensorStartReading) {
        this.sensorStartReading = sensorStartReading;
    }

    public double getSensorEndReading() {
        return sensorEndReading;
    }

    public void setSensorEndReading(double sensorEndReading) {
        this.sensorEndReading = sensorEndReading;
    }
}
