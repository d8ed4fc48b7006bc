/*
 * Collects a trip's summary figures, battery levels, timing, locations, termination codes and
 * version, plus its detected events and two lists of location samples, with Gson names mapping
 * fields to JSON keys. Events arrive through the add methods, which create the list on first use,
 * and callers read them back through an unmodifiable view. The trail and preamble lists, by
 * contrast, are handed out as the live internal lists. Duration and idle time are stored in
 * seconds, while their setters take milliseconds. clone copies the three lists element by element,
 * so a cloned trip's lists can change without touching the original's.
 */
package com.selrator.coreengine.beans;

import com.google.gson.annotations.SerializedName;

import com.selrator.coreengine.obfuscated.JsonUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * trip info class
 */

public class CoreEngineTripInfo implements Cloneable{
    /**
     * Public, so the same JSON key string used for gpsTrailArray is available outside this class.
     */
    public static final String SERIALIZED_NAME_TRAIL_ARRAY = "geoPoint";
    public static final String SERIALIZED_TRIP_PREAMBLE = "tripPreamble";

    @SerializedName("duration")
    private double duration; // in seconds
    @SerializedName("averageSpeed")
    private double averageSpeed;
    @SerializedName("distance")
    private double distanceCovered;
    @SerializedName("maxSpeed")
    private double maximumSpeed;
    @SerializedName("idleTime")
    private double idleTime;
    @SerializedName("batteryChargingStatus")
    private boolean batteryChargingStatus;
    @SerializedName("startTripBatteryLevel")
    private float startBatteryLevel;
    @SerializedName("endTripBatteryLevel")
    private float endBatteryLevel;
    @JsonUtils.JsonExcluded
    private Date tripStartDateTime;
    @JsonUtils.JsonExcluded
    private Date tripEndDateTime;
    /**
     * Stays null until an add method, getEventList or setEventList touches it. The first three
     * replace null with an empty ArrayList, while setEventList stores whatever it is given, null
     * included.
     */
    @SerializedName("eventDetailsInfo")
    private List<CoreEngineEventInfo> eventList;
    @SerializedName(SERIALIZED_NAME_TRAIL_ARRAY)
    @JsonUtils.JsonExcluded
    private List<CoreEngineLocation> gpsTrailArray;
    @SerializedName(SERIALIZED_TRIP_PREAMBLE)
    @JsonUtils.JsonExcluded
    private List<CoreEngineLocation> tripPreambleArray;
    /**
     * Written under the JSON key memberDeviceId. setReferenceData ignores null, so this stays a
     * string, empty by default.
     */
    @SerializedName("memberDeviceId")
    private String referenceData = "";
    @SerializedName("tripId")
    private String tripID = "";
    @Deprecated
    @SerializedName("tripStart_TS")
    private String startTime = "";
    @Deprecated
    @SerializedName("tripEnd_TS")
    private String endTime = "";
    @SerializedName("tripStartLocation")
    private String startLocation ="";
    @SerializedName("tripEndLocation")
    private String endLocation ="";
    @SerializedName("milesAtorOverMaxSpeed")
    private double mileageWhileSpeeding;
    /**
     * Both termination fields start at -1 and keep that value until their setters run.
     */
    @SerializedName("tripTerminateId")
    private int terminationId = -1;
    @SerializedName("tripTerminateReason")
    private int terminationType = -1;
    /**
     * setMetadata recreates this object if it is null, while getMetadata reads through it with no
     * such check.
     */
    @SerializedName("metadata")
    private CoreEngineMetaData metadata = new CoreEngineMetaData();
    @SerializedName("demVersion")
    private String demVersion ="";

    /**
     * add all events to list
     * @param events array
     */
    public void addAllToEventList(Collection<CoreEngineEventInfo> events) {
        // addAll throws NullPointerException for a null collection, but only after the list has
        // been created here.
        if(eventList==null) eventList = new ArrayList<>();
        eventList.addAll(events);
    }

    /**
     * add an event to list
     * @param coreEngineEventInfo object
     */
    public void addToEventList(CoreEngineEventInfo coreEngineEventInfo) {
        if(eventList==null) eventList = new ArrayList<>();
        eventList.add(coreEngineEventInfo);
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies fields shallowly, so at first the clone shares the original's lists,
        // metadata object and Dates. The blocks below give the clone a new list for each non-null
        // list; a null list stays null in the clone. Metadata and the Dates remain shared, so
        // calling setMetadata on the clone also changes the original's value.
        CoreEngineTripInfo clonedObj = (CoreEngineTripInfo) super.clone();

        List<CoreEngineEventInfo> clonedEventList = null;
        if(eventList!=null) {
            clonedEventList = new ArrayList<>(eventList.size());
            // Each event is copied through CoreEngineEventInfo.clone, which is itself a field
            // copy, so the events' Date fields remain shared with the original.
            for (CoreEngineEventInfo c : eventList)
                clonedEventList.add((CoreEngineEventInfo)c.clone());
            clonedObj.setEventList(clonedEventList);
        }

        List<CoreEngineLocation> cloneGPSTrailArray = null;
        if(gpsTrailArray!=null) {
            cloneGPSTrailArray = new ArrayList<>(gpsTrailArray.size());
            // Each location is copied through its own clone method and cast back, since clone
            // returns Object.
            for (CoreEngineLocation o : gpsTrailArray)
                cloneGPSTrailArray.add((CoreEngineLocation)o.clone());
            clonedObj.setGpsTrailArray(cloneGPSTrailArray);
        }

        List<CoreEngineLocation> cloneTripPreamble = null;
        if(tripPreambleArray!=null) {
            cloneTripPreamble = new ArrayList<>(tripPreambleArray.size());
            for (CoreEngineLocation o : tripPreambleArray)
                cloneTripPreamble.add((CoreEngineLocation)o.clone());
            clonedObj.setTripPreambleArray(cloneTripPreamble);
        }

        return clonedObj;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public boolean getBatteryChargingStatus() {
        return batteryChargingStatus;
    }

    public double getDistanceCovered() {
        return distanceCovered;
    }

    public double getDuration() {
        return duration;
    }

    public float getEndBatteryLevel() {
        return endBatteryLevel;
    }

    public String getEndLocation() {
        return endLocation;
    }

    @Deprecated
    public String getEndTime() {
        return endTime;
    }

    public List<CoreEngineEventInfo> getEventList() {
        // Creating the list here means callers never get null. The view reflects later adds, but
        // any write through it throws UnsupportedOperationException, so changes must go through
        // the add methods or setEventList.
        if(eventList==null) eventList = new ArrayList<>();
        return Collections.unmodifiableList(eventList);
    }

    /**
     * Warning: this returns the internal list of the trail points, not a copy.
     * Application using this list should make a copy of it to use it later on
     * @return a list of CoreEngineLocation
     */
    public List<CoreEngineLocation> getGpsTrailArray() {
        if(gpsTrailArray == null) gpsTrailArray = new ArrayList<>();
        return gpsTrailArray;
    }

    public double getIdleTime() {
        return idleTime;
    }

    public double getMaximumSpeed() {
        return maximumSpeed;
    }

    public String getMetadata() {
        return metadata.getSdkData();
    }

    public double getMileageWhileSpeeding () {
        return mileageWhileSpeeding;
    }

    public String getReferenceData() {
        return referenceData;
    }

    public float getStartBatteryLevel() {
        return startBatteryLevel;
    }

    public String getStartLocation() {
        return startLocation;
    }

    @Deprecated
    public String getStartTime() {
        return startTime;
    }

    public int getTerminationId() {
        return terminationId;
    }

    public int getTerminationType() {
        return terminationType;
    }

    public Date getTripEndDateTime() {
        return tripEndDateTime;
    }

    public String getTripID() {
        return tripID;
    }

    /**
     * @return List of CoreEngineLocation
     */
    public List<CoreEngineLocation> getTripPreambleArray() {
        // Like getGpsTrailArray, this creates the list on first use and returns the live list, so
        // a caller's edits change this trip's preamble directly.
        if(tripPreambleArray==null) tripPreambleArray = new ArrayList<>();
        return tripPreambleArray;
    }

    public Date getTripStartDateTime() {
        return tripStartDateTime;
    }

    public String getVersion() {
        return demVersion;
    }

    public void setAverageSpeed(double speedInMPH) {
        averageSpeed = speedInMPH;
    }

    public void setBatteryChargingStatus(boolean isCharging) {
        batteryChargingStatus = isCharging;
    }

    public void setDistanceCovered(double value) {
        this.distanceCovered = value;
    }

    /**
     * Takes milliseconds and keeps seconds: an argument of 90500 is stored as 90.5, which
     * getDuration then returns.
     */
    public void setDuration(double durationMillis) {
        duration = durationMillis / 1000;
    }

    public void setEndBatteryLevel(float level) {
        endBatteryLevel = level;
    }

    public void setEndLocation(String location) {
        endLocation = location;
    }

    @Deprecated
    public void setEndTime(String time) {
        endTime = time;
    }

    /**
     * Stores the caller's list itself rather than a copy, so later add calls change that list. If
     * the list passed in is unmodifiable, those add calls throw.
     */
    public void setEventList(List<CoreEngineEventInfo> eventList) {
        this.eventList = eventList;
    }

    public void setGpsTrailArray(List<CoreEngineLocation> gpsTrailArray) {
        this.gpsTrailArray = gpsTrailArray;
    }

    /**
     * Uses the same conversion as setDuration: 12000 ms becomes 12.0 seconds.
     */
    public void setIdleTime(double idleTimeInMillis) {
        this.idleTime = idleTimeInMillis / 1000;
    }

    public void setMaximumSpeed(double speedInMPH) {
        this.maximumSpeed = speedInMPH;
    }

    public void setMetadata(String data) {
        if(metadata == null)
            metadata = new CoreEngineMetaData();
        metadata.setSdkData(data);
    }

    public void setMileageWhileSpeeding(double mileage) {
        mileageWhileSpeeding = mileage;
    }

    public void setReferenceData(String refData) {
        if(null != refData)
            this.referenceData = refData;
    }

    public void setStartBatteryLevel(float level) {
        startBatteryLevel = level;
    }

    public void setStartLocation(String location) {
        startLocation = location;
    }

    @Deprecated
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setTerminationId(int terminationId) {
        this.terminationId = terminationId;
    }

    public void setTerminationType(int terminationType) {
        this.terminationType = terminationType;
    }

    public void setTripEndDateTime(Date tripEnd) {
        tripEndDateTime = tripEnd;
    }

    public void setTripID(String tripID) {
        this.tripID = tripID;
    }

    public void setTripPreambleArray(List<CoreEngineLocation> tripPreambleArray) {
        this.tripPreambleArray = tripPreambleArray;
    }

    public void setTripStartDateTime(Date tripStart) {
        tripStartDateTime = tripStart;
    }

    public void setVersion(String demVersion){
        this.demVersion = demVersion;
    }
}
