/*
 * A plain mutable holder: getters return fields and setters assign them, with no derived values
 * and no synchronization. The two lists start as empty ArrayLists and are handed out and taken in
 * by reference, so code that appends points or events through getTripPoints or getEvents changes
 * this trip directly. Start and end are each kept three ways, as text, Date and epoch, and nothing
 * keeps those in step, so callers fill each one.
 */
package com.selrator.drivingenginekernel.beans;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The kernel's running summary of one trip: id and kernel version, start and end (text, date and
 * epoch), distance, duration and idle time (seconds), speeds, mileage while speeding, how it ended,
 * the research data, the location trail and the detected events.
 */
public class TripData {
    private String tripId;
    private String kernelVersion;
    private String startLocation;
    private String endLocation;
    private String startTime;
    private String endTime;
    /**
     * java.util.Date is mutable and is stored and returned by reference, so changing the Date
     * after setting it, or one taken from the getter, changes this trip's start.
     */
    private Date tripStartDateTime;
    private Date tripEndDateTime;
    /**
     * No setter derives this from tripStartDateTime or startTime, or the other way round; a trip
     * with only one of them set reads 0 or null for the rest.
     */
    private long tripStartEpoch;
    private long tripEndEpoch;
    private double distanceCovered;
    private double duration;
    /**
     * Stored as given, not computed from distanceCovered and duration, so changing either of those
     * leaves it as it was.
     */
    private double averageSpeed;
    private double maximumSpeed;
    private double idleTime;
    private double mileageWhileSpeeding;
    /**
     * Both termination values are stored as given; nothing here ties one to the other.
     */
    private int terminationId;
    private int terminationType;
    private String researchData;
    /** Distance covered below 5 mph (the kernel sums it apart from the total). */
    private double lowSpeedDistance;
    /** Running counts of the kernel's braking (2), speeding (3) and acceleration (4) events. */
    private int brakingCount;
    private int speedingCount;
    private int accelerationCount;
    /**
     * Starts empty rather than null, so a new trip can be iterated and appended to without a
     * check.
     */
    private List<TripPoint> tripPoints = new ArrayList<>();
    private List<KernelDrivingEvent> events = new ArrayList<>();

    public String getTripId() {
        return tripId;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getKernelVersion() {
        return kernelVersion;
    }

    public void setKernelVersion(String kernelVersion) {
        this.kernelVersion = kernelVersion;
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

    public Date getTripStartDateTime() {
        return tripStartDateTime;
    }

    public void setTripStartDateTime(Date tripStartDateTime) {
        this.tripStartDateTime = tripStartDateTime;
    }

    public Date getTripEndDateTime() {
        return tripEndDateTime;
    }

    public void setTripEndDateTime(Date tripEndDateTime) {
        this.tripEndDateTime = tripEndDateTime;
    }

    public long getTripStartEpoch() {
        return tripStartEpoch;
    }

    public void setTripStartEpoch(long tripStartEpoch) {
        this.tripStartEpoch = tripStartEpoch;
    }

    public long getTripEndEpoch() {
        return tripEndEpoch;
    }

    public void setTripEndEpoch(long tripEndEpoch) {
        this.tripEndEpoch = tripEndEpoch;
    }

    public double getDistanceCovered() {
        return distanceCovered;
    }

    public void setDistanceCovered(double distanceCovered) {
        this.distanceCovered = distanceCovered;
    }

    public double getDuration() {
        return duration;
    }

    public void setDuration(double duration) {
        this.duration = duration;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public double getMaximumSpeed() {
        return maximumSpeed;
    }

    public void setMaximumSpeed(double maximumSpeed) {
        this.maximumSpeed = maximumSpeed;
    }

    public double getIdleTime() {
        return idleTime;
    }

    public void setIdleTime(double idleTime) {
        this.idleTime = idleTime;
    }

    public double getMileageWhileSpeeding() {
        return mileageWhileSpeeding;
    }

    public void setMileageWhileSpeeding(double mileageWhileSpeeding) {
        this.mileageWhileSpeeding = mileageWhileSpeeding;
    }

    public int getTerminationId() {
        return terminationId;
    }

    public void setTerminationId(int terminationId) {
        this.terminationId = terminationId;
    }

    public int getTerminationType() {
        return terminationType;
    }

    public void setTerminationType(int terminationType) {
        this.terminationType = terminationType;
    }

    public String getResearchData() {
        return researchData;
    }

    public void setResearchData(String researchData) {
        this.researchData = researchData;
    }

    /**
     * The live list, not a copy: adding to it adds to this trip.
     */
    public List<TripPoint> getTripPoints() {
        return tripPoints;
    }

    /**
     * Keeps the given reference; passing null makes getTripPoints return null from then on.
     */
    public void setTripPoints(List<TripPoint> tripPoints) {
        this.tripPoints = tripPoints;
    }

    /**
     * Shared the same way as getTripPoints: the returned list is the trip's own.
     */
    public List<KernelDrivingEvent> getEvents() {
        return events;
    }

    /**
     * Replaces the whole list by reference; earlier events are dropped, not merged.
     */
    public void setEvents(List<KernelDrivingEvent> events) {
        this.events = events;
    }

    public double getLowSpeedDistance() {
        return lowSpeedDistance;
    }

    public void setLowSpeedDistance(double lowSpeedDistance) {
        this.lowSpeedDistance = lowSpeedDistance;
    }

    public int getBrakingCount() {
        return brakingCount;
    }

    /**
     * A plain assignment: counting up means get, add one, then set, which is not atomic if two
     * threads count at once.
     */
    public void setBrakingCount(int brakingCount) {
        this.brakingCount = brakingCount;
    }

    public int getSpeedingCount() {
        return speedingCount;
    }

    public void setSpeedingCount(int speedingCount) {
        this.speedingCount = speedingCount;
    }

    public int getAccelerationCount() {
        return accelerationCount;
    }

    public void setAccelerationCount(int accelerationCount) {
        this.accelerationCount = accelerationCount;
    }
}
