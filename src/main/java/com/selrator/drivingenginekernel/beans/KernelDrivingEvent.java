/*
 * A plain mutable bean: each getter returns its field and each setter assigns it, with no checks,
 * conversion or copying, so unset strings read as null and unset numbers as zero. The one link
 * between members is that the event-type and mode accessors share the single mode field, which
 * lets an event and a trip summary carry their kind in the same slot. Nothing is synchronized, so
 * an instance filled on one thread and read on another needs ordering from outside.
 */
package com.selrator.drivingenginekernel.beans;

/**
 * One driving event the kernel reports (braking, acceleration, speeding, phone use, ...): type,
 * times, locations, duration, sensor readings and confidence; a trip summary reuses it for its mode,
 * state, addresses, speeds and distance.
 */
public class KernelDrivingEvent {
    private String tripId;
    private String startTime;
    private String endTime;
    private String startLocation;
    private String endLocation;
    /**
     * Stored exactly as given; no unit or range is enforced here, and nothing relates it to
     * startTime and endTime.
     */
    private double duration;
    private int gpsStrength;
    private int sensorType;
    private float sampleSpeed;
    private double speedChange;
    private double sensorStartReading;
    private double sensorEndReading;
    /**
     * Kept as a double while totalDistance is a float; they are separate fields, and setting one
     * leaves the other unchanged.
     */
    private double milesDriven;
    /**
     * Stored as given; no range such as 0 to 1 is enforced.
     */
    private float confidence;
    /**
     * Backs both getMode/setMode and getEventType/setEventType: setEventType(3) followed by
     * getMode() returns 3, and whichever setter runs last decides both readings.
     */
    private int mode;
    private int state;
    private int eventCount;
    private float sampleStartValue;
    private float sampleEndValue;
    /**
     * A float, unlike the double averageSpeed; neither is computed from the other or from the
     * samples, so callers set each one.
     */
    private float maxSpeed;
    private float totalDistance;
    /**
     * Addresses start null, like the other strings, until set; the start and end locations are
     * separate fields and are not filled from them.
     */
    private String startAddress;
    private String endAddress;
    private double averageSpeed;
    private String name;

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    /** The event's type is its mode (TripUtil.toTripMode: 1 braking, 2 acceleration, 3 speeding). */
    public int getEventType() {
        return mode;
    }

    /**
     * Writes mode, so calling it on a trip summary also replaces that summary's mode.
     */
    public void setEventType(int eventType) {
        this.mode = eventType;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartLocation() {
        return startLocation;
    }

    public void setStartLocation(String startLocation) {
        this.startLocation = startLocation;
    }

    public String getEndLocation() {
        return endLocation;
    }

    public void setEndLocation(String endLocation) {
        this.endLocation = endLocation;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public int getGpsStrength() {
        return gpsStrength;
    }

    public void setGpsStrength(int gpsStrength) {
        this.gpsStrength = gpsStrength;
    }

    public int getSensorType() {
        return sensorType;
    }

    public void setSensorType(int sensorType) {
        this.sensorType = sensorType;
    }

    public float getSampleSpeed() {
        return sampleSpeed;
    }

    public void setSampleSpeed(float sampleSpeed) {
        this.sampleSpeed = sampleSpeed;
    }

    public double getSpeedChange() {
        return speedChange;
    }

    public void setSpeedChange(double speedChange) {
        this.speedChange = speedChange;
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

    public double getMilesDriven() {
        return milesDriven;
    }

    public void setMilesDriven(double milesDriven) {
        this.milesDriven = milesDriven;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    /**
     * Returns the same value as getEventType.
     */
    public int getMode() {
        return mode;
    }

    /**
     * Also overwrites the event type, since both read the mode field.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getEventCount() {
        return eventCount;
    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }

    public float getSampleStartValue() {
        return sampleStartValue;
    }

    public void setSampleStartValue(float sampleStartValue) {
        this.sampleStartValue = sampleStartValue;
    }

    public float getSampleEndValue() {
        return sampleEndValue;
    }

    public void setSampleEndValue(float sampleEndValue) {
        this.sampleEndValue = sampleEndValue;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
