/*
 * Data holder for one detected trip event, with each field mapped to a JSON key by a Gson
 * SerializedName annotation. It carries trip and event timestamps and locations as strings, plus
 * scalar measures such as distance, speed, speed change and confidence. It also holds lists of
 * gyroscope, accelerometer, GPS and barometer samples, l1Input, l2Input and l3Input, and an event
 * output array. Setters store references exactly as given, without copying, so a caller that keeps
 * changing a passed list changes this record too. Several fields have a setter but no getter and
 * are read only through serialization.
 */
package com.selrator.coreengine.obfuscated;

import java.util.List;

public class TripEventData {

    @com.google.gson.annotations.SerializedName("tripId")
    private String tripId = "";

    @com.google.gson.annotations.SerializedName("programId")
    private int programId;

    @com.google.gson.annotations.SerializedName("locale")
    private String locale;

    /**
     * Trip and event times are kept as preformatted strings; nothing here checks or parses their
     * format.
     */
    @com.google.gson.annotations.SerializedName("tripStart_TS")
    private String tripStartTs;

    @com.google.gson.annotations.SerializedName("tripEnd_TS")
    private String tripEndTs;

    @com.google.gson.annotations.SerializedName("eventStart_TS")
    private String eventStartTs;

    @com.google.gson.annotations.SerializedName("eventEnd_TS")
    private String eventEndTs;

    /**
     * Stored as supplied, with no unit conversion or range check.
     */
    @com.google.gson.annotations.SerializedName("distanceDriven")
    private float distanceDriven;

    /**
     * Stored as given, with no range check.
     */
    @com.google.gson.annotations.SerializedName("eventType")
    private int eventType;

    /**
     * Has a setter but no getter, so it leaves this object only through serialization.
     */
    @com.google.gson.annotations.SerializedName("eventConfidence")
    private float eventConfidence;

    /**
     * Locations are plain strings, so any coordinate formatting happens before they are set.
     */
    @com.google.gson.annotations.SerializedName("tripStartLocation")
    private String tripStartLocation;

    @com.google.gson.annotations.SerializedName("tripEndLocation")
    private String tripEndLocation;

    @com.google.gson.annotations.SerializedName("eventSampleSpeed")
    private float eventSampleSpeed;

    @com.google.gson.annotations.SerializedName("eventStartLocation")
    private String eventStartLocation;

    @com.google.gson.annotations.SerializedName("eventEndLocation")
    private String eventEndLocation;

    @com.google.gson.annotations.SerializedName("eventSpeedChange")
    private float eventSpeedChange;

    /**
     * Sample lists default to null, and Gson leaves null fields out unless its instance was built
     * with serializeNulls.
     */
    @com.google.gson.annotations.SerializedName("gyroData")
    private List<ThreeAxisSensorData> gyroData;

    @com.google.gson.annotations.SerializedName("rawAccelData")
    private List<MotionSampleWithMagnitude> rawAccelData;

    /**
     * l1Input and l2Input hold floats while l3Input holds doubles; all three are set but never
     * read in this class.
     */
    @com.google.gson.annotations.SerializedName("l1Input")
    private List<Float> l1Input;

    @com.google.gson.annotations.SerializedName("l2Input")
    private List<Float> l2Input;

    @com.google.gson.annotations.SerializedName("l3Input")
    private List<Double> l3Input;

    @com.google.gson.annotations.SerializedName("gpsData")
    private List<GpsSensorData> gpsData;

    @com.google.gson.annotations.SerializedName("barometerData")
    private List<PressureReading> barometerData;

    /**
     * A second accelerometer list with the same element type as rawAccelData; it has a setter
     * only.
     */
    @com.google.gson.annotations.SerializedName("windowAccelData")
    private List<MotionSampleWithMagnitude> windowAccelData;

    /**
     * The same float array kind as TimedEventInfo.eventOutput, but stored by reference with no
     * copy and no replacement of null.
     */
    @com.google.gson.annotations.SerializedName("eventOutput")
    private float[] eventOutput;

    /**
     * Has no accessor, so it keeps its empty default in output unless filled by Gson
     * deserialization.
     */
    @com.google.gson.annotations.SerializedName("referenceData")
    private String referenceData = "";

    /**
     * Getters return the stored list itself, so changes made through it affect this record.
     */
    public List<MotionSampleWithMagnitude> getRawAccelData() {
        return rawAccelData;
    }

    public List<PressureReading> getBarometerData() {
        return barometerData;
    }

    public float getDistanceDriven() {
        return distanceDriven;
    }

    public String getEventEndLocation() {
        return eventEndLocation;
    }

    public float getEventSampleSpeed() {
        return eventSampleSpeed;
    }

    public float getEventSpeedChange() {
        return eventSpeedChange;
    }

    public String getEventStartLocation() {
        return eventStartLocation;
    }

    public List<ThreeAxisSensorData> getGyroData() {
        return gyroData;
    }

    public List<GpsSensorData> getGpsData() {
        return gpsData;
    }

    public String getTripStartLocation() {
        return tripStartLocation;
    }

    public void setDistanceDriven(float distanceDriven) {
        this.distanceDriven = distanceDriven;
    }

    public void setEventConfidence(float eventConfidence) {
        this.eventConfidence = eventConfidence;
    }

    public void setEventSampleSpeed(float eventSampleSpeed) {
        this.eventSampleSpeed = eventSampleSpeed;
    }

    public void setEventSpeedChange(float eventSpeedChange) {
        this.eventSpeedChange = eventSpeedChange;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setTripEndLocation(String tripEndLocation) {
        this.tripEndLocation = tripEndLocation;
    }

    public void setTripEndTs(String tripEndTs) {
        this.tripEndTs = tripEndTs;
    }

    /**
     * Passing null replaces the empty default, and the key then drops out of default Gson output.
     */
    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setTripStartLocation(String tripStartLocation) {
        this.tripStartLocation = tripStartLocation;
    }

    public void setTripStartTs(String tripStartTs) {
        this.tripStartTs = tripStartTs;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setProgramId(int programId) {
        this.programId = programId;
    }

    public void setEventStartLocation(String eventStartLocation) {
        this.eventStartLocation = eventStartLocation;
    }

    public void setEventStartTs(String eventStartTs) {
        this.eventStartTs = eventStartTs;
    }

    public void setL2Input(List<Float> l2Input) {
        this.l2Input = l2Input;
    }

    public void setL3Input(List<Double> l3Input) {
        this.l3Input = l3Input;
    }

    public void setGpsData(List<GpsSensorData> gpsData) {
        this.gpsData = gpsData;
    }

    public void setWindowAccelData(List<MotionSampleWithMagnitude> windowAccelData) {
        this.windowAccelData = windowAccelData;
    }

    public void setEventEndLocation(String eventEndLocation) {
        this.eventEndLocation = eventEndLocation;
    }

    public void setEventEndTs(String eventEndTs) {
        this.eventEndTs = eventEndTs;
    }

    public void setGyroData(List<ThreeAxisSensorData> gyroData) {
        this.gyroData = gyroData;
    }

    public void setL1Input(List<Float> l1Input) {
        this.l1Input = l1Input;
    }

    public void setRawAccelData(List<MotionSampleWithMagnitude> rawAccelData) {
        this.rawAccelData = rawAccelData;
    }

    public void setBarometerData(List<PressureReading> barometerData) {
        this.barometerData = barometerData;
    }

    /**
     * The array is stored as given, so later changes the caller makes to it show up here.
     */
    public void setEventOutput(float[] eventOutput) {
        this.eventOutput = eventOutput;
    }
}
