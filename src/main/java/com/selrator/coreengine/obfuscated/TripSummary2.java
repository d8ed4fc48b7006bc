/*
 * Holds the figures for one trip summary: distance, start and end times, speeds, addresses, end
 * point, polyline, notes, summary text, trip id and counts. It is a plain mutable bean in which
 * every field is read and written only through its own getter and setter. No method checks or
 * derives a value.
 */
package com.selrator.coreengine.obfuscated;

public class TripSummary2 {

    /**
     * Fields without an initializer start at Java defaults: 0 for numbers and null for strings.
     */
    private double distance;
    private long endTime;
    /**
     * Starts at -1 rather than 0, so a summary whose limit was never set reports -1.
     */
    private float speedLimit = -1f;
    private String polyline;
    /**
     * Starts as an empty string, so getNotes returns null only after setNotes(null).
     */
    private String notes = "";
    private String summaryText;
    /**
     * topSpeed is a float while maxSpeed is an int; the two are set separately, and nothing here
     * keeps them consistent.
     */
    private float topSpeed;
    private float averageSpeed;
    private long startTime;
    private String endAddress;
    private String endPoint;
    private String startAddress;
    private String tripId;
    private int pointCount;
    private int maxSpeed;
    private int sampleCount;

    public double getDistance() {
        return distance;
    }

    public long getEndTime() {
        return endTime;
    }

    public float getSpeedLimit() {
        return speedLimit;
    }

    public String getPolyline() {
        return polyline;
    }

    public String getNotes() {
        return notes;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public float getTopSpeed() {
        return topSpeed;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public float getAverageSpeed() {
        return averageSpeed;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getTripId() {
        return tripId;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setTopSpeed(float topSpeed) {
        this.topSpeed = topSpeed;
    }

    public void setAverageSpeed(float avgSpeed) {
        this.averageSpeed = avgSpeed;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public void setTripId(String tripID) {
        this.tripId = tripID;
    }

    public void setSpeedLimit(float speedLimit) {
        this.speedLimit = speedLimit;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setPointCount(int count) {
        this.pointCount = count;
    }

    public void setSampleCount(int count) {
        this.sampleCount = count;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setPolyline(String poly) {
        this.polyline = poly;
    }
}
