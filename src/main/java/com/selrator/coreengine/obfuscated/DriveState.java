/*
 * Mutable snapshot of drive state: a timestamp, a position fix, scalar motion readings, distance,
 * current and queued activity thresholds, a list of motion samples, and start and end times. Each
 * accessor reads or writes one field, with no checks or derived values.
 */
package com.selrator.coreengine.obfuscated;

import java.util.List;
import java.util.Queue;

public class DriveState {
    private long timestamp;
    private float bearing;
    private float speed;
    private float accuracy;
    /**
     * The full fix is held next to separate scalar speed, bearing and accuracy fields, and no
     * setter keeps them in step with each other.
     */
    private GpsSensorData location;
    private float heading;
    private float roll;
    private float pitch;
    private double distance;
    private ThresholdConfig activity;
    /**
     * Stored by reference: setActivityQueue keeps the caller's queue, so later changes by either
     * side are seen by both.
     */
    private Queue<ThresholdConfig> activityQueue;
    /**
     * A list of motion samples, stored as the same list instance that was passed to setLocations,
     * not a copy.
     */
    private List<MotionSampleWithMagnitude> locations;
    /**
     * startTime and endTime can be set, but this class offers no getter for them.
     */
    private long startTime;
    private long endTime;

    public double getDistance() {
        return distance;
    }

    public float getSpeed() {
        return speed;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public float getHeading() {
        return heading;
    }

    public ThresholdConfig getActivity() {
        return activity;
    }

    public GpsSensorData getLocation() {
        return location;
    }

    public Queue<ThresholdConfig> getActivityQueue() {
        return activityQueue;
    }

    public List<MotionSampleWithMagnitude> getLocations() {
        return locations;
    }

    public float getBearing() {
        return bearing;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public float getRoll() {
        return roll;
    }

    public float getPitch() {
        return pitch;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setHeading(float heading) {
        this.heading = heading;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setActivity(ThresholdConfig activity) {
        this.activity = activity;
    }

    public void setLocation(GpsSensorData location) {
        this.location = location;
    }

    public void setLocations(List<MotionSampleWithMagnitude> locations) {
        this.locations = locations;
    }

    public void setActivityQueue(Queue<ThresholdConfig> activityQueue) {
        this.activityQueue = activityQueue;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
