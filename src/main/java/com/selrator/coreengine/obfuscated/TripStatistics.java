/*
 * Mutable holder for trip figures: average and maximum speed, duration, total distance,
 * confidence, start and end addresses, source, reason, tag, name, state, two counters, creation
 * time and a latitude and longitude pair. Every field has a plain getter and setter with no checks
 * or derived values, so callers must keep units and ranges consistent themselves.
 */
package com.selrator.coreengine.obfuscated;

public class TripStatistics {
    /**
     * averageSpeed is a double while maxSpeed and totalDistance are floats, so comparing them
     * widens the float.
     */
    private double averageSpeed;
    private long duration;
    /**
     * Starts at -1 rather than 0; every other number starts at 0 and every string at null until
     * set.
     */
    private float confidence = -1;
    private String endAddress, startAddress;
    private float totalDistance;
    private String source, reason, tag, name;
    private int state;
    private int count;
    private int eventCount;
    private float maxSpeed;
    private long createdAt;
    /**
     * Coordinates are doubles here, unlike the float coordinates of TripRecord.
     */
    private double latitude;
    private double longitude;


    public double getAverageSpeed() {
        return averageSpeed;
    }

    public long getDuration() {
        return duration;
    }

    public float getConfidence() {
        return confidence;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public float getTotalDistance() {
        return totalDistance;
    }

    public String getSource() {
        return source;
    }

    public String getTag() {
        return tag;
    }

    public String getReason() {
        return reason;
    }

    public int getEventCount() {
        return eventCount;
    }

    public int getState() {
        return state;
    }

    public float getMaxSpeed() {
        return maxSpeed;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setTotalDistance(float totalDistance) {
        this.totalDistance = totalDistance;
    }

    public void setMaxSpeed(float maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setConfidence(float confidence) {
        this.confidence = confidence;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEventCount(int eventCount) {
        this.eventCount = eventCount;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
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
}
