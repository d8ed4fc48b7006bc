/*
 * Trip upload payload serialized by Gson on top of CoreEngineTripInfo, carrying trip epochs,
 * device and app details, timed event details, time zones, remote config and diagnostics. Each
 * field's JSON key comes from its SerializedName. The event list is created lazily by the add
 * methods and by getEventDetails, which returns a read-only view, while setEventDetails replaces
 * the list outright. clone() copies the event list entry by entry.
 */
package com.selrator.coreengine.obfuscated;

import com.selrator.coreengine.beans.CoreEngineTripInfo;
import com.selrator.coreengine.internalbeans.TimeZoneInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TripUploadInfo extends CoreEngineTripInfo {

    @com.google.gson.annotations.SerializedName("tripStart_epoch")
    private long tripStartEpoch;

    @com.google.gson.annotations.SerializedName("eventDetails")
    private List<TimedEventInfo> eventDetails;

    @com.google.gson.annotations.SerializedName("locale")
    private String locale;

    @com.google.gson.annotations.SerializedName("tripEnd_epoch")
    private long tripEndEpoch;

    @com.google.gson.annotations.SerializedName("tripUpload_epoch")
    private long tripUploadEpoch;

    @com.google.gson.annotations.SerializedName("researchDiagnostics")
    private String researchDiagnostics;

    @com.google.gson.annotations.SerializedName("tripUpload_TS")
    private String tripUploadTs = "";

    @com.google.gson.annotations.SerializedName("mobileOs")
    private String mobileOs = "A";

    @com.google.gson.annotations.SerializedName("mobileAppVersion")
    private String mobileAppVersion = "";

    @com.google.gson.annotations.SerializedName("mobileAppDevice")
    private String mobileAppDevice = "";

    @com.google.gson.annotations.SerializedName("mobileOsVersion")
    private String mobileOsVersion = "";

    @com.google.gson.annotations.SerializedName("adId")
    private String adId = "";

    @com.google.gson.annotations.SerializedName("hostSDK")
    private String hostSdk = "";

    @com.google.gson.annotations.SerializedName("featureSupport")
    private SensorConfig featureSupport;

    @com.google.gson.annotations.SerializedName("remoteConfigRef")
    private String remoteConfigRef;

    /**
     * Never returns null, because a missing list is created first. The view rejects changes, so
     * additions must go through addEventDetail or addEventDetails.
     */
    public List<TimedEventInfo> getEventDetails() {
        if (this.eventDetails == null) {
            this.eventDetails = new ArrayList<>();
        }
        return Collections.unmodifiableList(this.eventDetails);
    }

    public String getResearchDiagnostics() {
        return this.researchDiagnostics;
    }

    public void setTripUploadEpoch(long epoch) {
        this.tripUploadEpoch = epoch;
    }

    public void setTripEndEpoch(long epoch) {
        this.tripEndEpoch = epoch;
    }

    public void setTripStartEpoch(long epoch) {
        this.tripStartEpoch = epoch;
    }

    public void setLocale(String str) {
        this.locale = str;
    }

    /**
     * Lazy creation here and in addEventDetails means a list set to null through setEventDetails
     * is recreated on the next add.
     */
    public void addEventDetail(TimedEventInfo timedEventInfo) {
        if (this.eventDetails == null) {
            this.eventDetails = new ArrayList<>();
        }
        this.eventDetails.add(timedEventInfo);
    }

    public void setHostSdk(String str) {
        this.hostSdk = str;
    }

    public void setFeatureSupport(SensorConfig sensorConfig) {
        this.featureSupport = sensorConfig;
    }

    /**
     * Serialized under the key "timezone"; the setter stores the caller's list as given.
     */
    @com.google.gson.annotations.SerializedName("timezone")
    private List<TimeZoneInfo> timezones;

    public void setTimezone(List<TimeZoneInfo> list) {
        this.timezones = list;
    }

    /**
     * Raw JSON object, serialized under the key "config".
     */
    @com.google.gson.annotations.SerializedName("config")
    private com.google.gson.JsonObject config;

    public void setConfig(com.google.gson.JsonObject config) {
        this.config = config;
    }

    public void setAdId(String str) {
        this.adId = str;
    }

    public void addEventDetails(Collection<TimedEventInfo> collection) {
        if (this.eventDetails == null) {
            this.eventDetails = new ArrayList<>();
        }
        // A null collection makes addAll throw NullPointerException.
        this.eventDetails.addAll(collection);
    }

    public void setEventDetails(List<TimedEventInfo> list) {
        // Keeps the caller's list itself, so the caller's later changes show up here. If the list
        // passed in is unmodifiable, the add methods throw.
        this.eventDetails = list;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The clone gets a new list of cloned entries, so editing its events leaves this object's
        // events untouched. A null list is left as the superclass clone produced it.
        TripUploadInfo clone = (TripUploadInfo) super.clone();
        if (this.eventDetails != null) {
            List<TimedEventInfo> arrayList = new ArrayList<>(this.eventDetails.size());
            for (TimedEventInfo eventDetail : this.eventDetails) {
                arrayList.add((TimedEventInfo) eventDetail.clone());
            }
            clone.setEventDetails(arrayList);
        }
        return clone;
    }

    public void setMobileAppDevice(String str) {
        this.mobileAppDevice = str;
    }

    public void setMobileAppVersion(String str) {
        this.mobileAppVersion = str;
    }

    public void setMobileOsVersion(String str) {
        this.mobileOsVersion = str;
    }

    public void setRemoteConfigRef(String str) {
        this.remoteConfigRef = str;
    }

    public void setResearchDiagnostics(String str) {
        this.researchDiagnostics = str;
    }

    public void setTripUploadTs(String str) {
        this.tripUploadTs = str;
    }
}
