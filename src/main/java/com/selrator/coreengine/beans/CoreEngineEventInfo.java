/*
 * Holds one detected event: how it was sensed, its duration, speed change, distance, confidence
 * and start and end locations, with Gson names mapping each persisted field to a JSON key. Most
 * methods are plain accessors. The two start-location getters parse coordinates out of the
 * comma-separated location string. clone gives a field-by-field copy, which CoreEngineTripInfo
 * uses when it copies a trip's events. The sensor readings and trip ID are transient, so Gson and
 * Java serialization skip them and they exist only in memory.
 */
package com.selrator.coreengine.beans;

import com.google.gson.annotations.SerializedName;

import com.selrator.coreengine.obfuscated.DiagnosticLogger;
import com.selrator.coreengine.obfuscated.JsonUtils;

import java.util.Date;

public class CoreEngineEventInfo implements Cloneable{
    @SerializedName("eventSensorDetectionMthd")
    private int sensorType;
    /**
     * Transient, so neither reading appears in Gson output, and each stays at 0.0 until its setter
     * is called.
     */
    private transient double sensorStartReading;
    private transient double sensorEndReading;
    @SerializedName("eventDuration")
    private double eventDuration;
    @SerializedName("eventGPSSignalStrength")
    private int gpsStrength;
    @SerializedName("eventType")
    private int eventType;
    @JsonUtils.JsonExcluded
    private Date startDateTime;
    @JsonUtils.JsonExcluded
    private Date endDateTime;
    @SerializedName("eventSpeedChange")
    private double speedChange;
    @SerializedName("eventMilesDriven")
    private double milesDriven;
    /**
     * Starts at -1 and keeps that value until setEventConfidence is called, so -1 in output shows
     * that no confidence was ever assigned.
     */
    @SerializedName("eventConfidence")
    private float eventConfidence = (float) -1.0;
    /**
     * Transient, so the event's JSON carries no trip ID; the link to a trip exists only on the
     * in-memory object.
     */
    private transient String tripID = "";
    @Deprecated
    @SerializedName("eventStart_TS")
    private String eventStartTime = "";
    @Deprecated
    @SerializedName("eventEnd_TS")
    private String eventEndTime = "";
    /**
     * Read by the coordinate getters below, which split it on commas and take the first piece as
     * latitude and the second as longitude.
     */
    @SerializedName("eventStartLocation")
    private String eventStartLocation = "";
    @SerializedName("eventEndLocation")
    private String eventEndLocation = "";
    @SerializedName("eventId")
    private String eventId = "";
    @SerializedName("eventSampleSpeed")
    private float sampleSpeed;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field as is, so startDateTime and endDateTime point at the
        // same Date instances as the original; mutating one of those Dates through a getter
        // changes both objects.
        CoreEngineEventInfo clonedObj = (CoreEngineEventInfo) super.clone();
        return clonedObj;
    }

    public Date getEndDateTime() { return endDateTime; }

    public float getEventConfidence() {
        return eventConfidence;
    }

    public double getEventDuration() {
        return eventDuration;
    }

    public String getEventEndLocation() {
        return eventEndLocation;
    }

    @Deprecated
    public String getEventEndTime() {
        return eventEndTime;
    }

    public String getEventId() {
        return eventId;
    }

    public String getEventStartLocation() {
        return eventStartLocation;
    }

    /**
     * Splits eventStartLocation on commas and parses the first piece, so "41.5,-87.2" yields 41.5.
     * Any failure is caught, logged under tag CEEI, and turns into 0.0: a null location, the empty
     * default (whose only piece is "") or non-numeric text. As a result, a failure cannot be told
     * apart from a real zero latitude.
     */
    public Double getEventStartLocationLatitude() {
        Double latitude = 0.0;

        try {
            String strLatitude = eventStartLocation.split(",")[0];
            latitude = Double.valueOf(strLatitude);
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData("CEEI", "getEventStartLocationLatitude", "Exception: " + e.getLocalizedMessage());
        }

        return latitude;
    }

    /**
     * Works like the latitude getter but parses the second piece, so "41.5,-87.2" yields -87.2. A
     * string without a comma, such as "41.5", throws an index error, which is caught and logged,
     * and the method returns 0.0.
     */
    public Double getEventStartLocationLongitude() {
        Double longitude = 0.0;

        try {
            String strLongitude = eventStartLocation.split(",")[1];
            longitude = Double.valueOf(strLongitude);
        } catch (Exception e) {
            DiagnosticLogger.logTaggedWithData("CEEI", "getEventStartLocationLongitude", "Exception: " + e.getLocalizedMessage());
        }

        return longitude;
    }

    @Deprecated
    public String getEventStartTime() {
        return eventStartTime;
    }

    public int getEventType() {
        return eventType;
    }

    public int getGpsStrength() {
        return gpsStrength;
    }

    public double getMilesDriven() {
        return milesDriven;
    }

    public float getSampleSpeed() {
        return sampleSpeed;
    }

    public double getSensorEndReading() {
        return sensorEndReading;
    }

    public double getSensorStartReading() {
        return sensorStartReading;
    }

    public int getSensorType() {
        return sensorType;
    }

    public double getSpeedChange() {
        return speedChange;
    }

    public Date getStartDateTime() { return startDateTime; }

    public String getTripID() {
        return tripID;
    }

    public void setEndDateTime(Date endDateTime) { this.endDateTime = endDateTime; }

    public void setEventConfidence(float eventConfidence) {
        this.eventConfidence = eventConfidence;
    }

    public void setEventDuration(double eventDuration) {
        this.eventDuration = eventDuration;
    }

    public void setEventEndLocation(String eventEndLocation) {
        this.eventEndLocation = eventEndLocation;
    }

    @Deprecated
    public void setEventEndTime(String eventEndTime) {
        this.eventEndTime = eventEndTime;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setEventStartLocation(String eventStartLocation) {
        this.eventStartLocation = eventStartLocation;
    }

    @Deprecated
    public void setEventStartTime(String eventStartTime) {
        this.eventStartTime = eventStartTime;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setGpsStrength(int gpsStrength) {
        this.gpsStrength = gpsStrength;
    }

    public void setMilesDriven(double milesDriven) {
        this.milesDriven = milesDriven;
    }

    public void setSampleSpeed(float sampleSpeed) {
        this.sampleSpeed = sampleSpeed;
    }

    public void setSensorEndReading(double sensorEndReading) {
        this.sensorEndReading = sensorEndReading;
    }

    public void setSensorStartReading(double sensorStartReading) {
        this.sensorStartReading = sensorStartReading;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public void setSpeedChange(double speedChange) {
        this.speedChange = speedChange;
    }

    public void setStartDateTime(Date startDateTime) { this.startDateTime = startDateTime; }

    public void setTripID(String tripID) {
        this.tripID = tripID;
    }
}
