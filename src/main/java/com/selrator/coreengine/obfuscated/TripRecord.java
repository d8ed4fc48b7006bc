/*
 * Mutable holder for a position (longitude, latitude, altitude and accuracy as floats) plus trip
 * fields: start, end, update and elapsed times, a timestamp, a label, a trip id, an extras object,
 * activity and transition types, and a validity flag. Every field has a plain getter and setter
 * with no checks, and clone is the only method with logic.
 */
package com.selrator.coreengine.obfuscated;

public class TripRecord implements Cloneable {
    private float longitude;
    private float latitude;
    private float altitude;
    private float accuracy;
    private long timestamp;
    private long startTime;
    private long endTime;
    private String label;
    private String tripId;
    private long elapsedTime;
    private long lastUpdateTime;
    private BucketedStats extras;
    /**
     * Both types start at -1 rather than 0; the flag below starts false.
     */
    private int activityType = -1;
    private int transitionType = -1;

    private boolean valid = false;

    public float getLongitude() {
        return longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getLabel() {
        return label;
    }


    public BucketedStats getExtras() {
        return extras;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setTransitionType(int transitionType) {
        this.transitionType = transitionType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setExtras(BucketedStats extras) {
        this.extras = extras;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Object.clone copies every field, sharing the strings and, until the next line, the same
        // extras reference.
        TripRecord triprecord = (TripRecord)super.clone();
        // The copy's extras is replaced by the result of extras.clone(), so changing it through
        // the copy does not reach the original's field; a null extras stays null.
        if (this.extras != null)
            triprecord.setExtras((BucketedStats) this.extras.clone());
        return triprecord;

    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public float getAltitude() {
        return altitude;
    }

    public String getTripId() {
        return tripId;
    }

    public int getTransitionType() {
        return transitionType;
    }

    public int getActivityType() {
        return activityType;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public long getElapsedTime() {
        return elapsedTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isValid() {
        return valid;
    }
}
