/*
 * Holds trip configuration values that Gson serialises under the keys given in SerializedName, for
 * example rtGps as "RTGPS". Fields are set only through setters; no getters appear here.
 */
package com.selrator.coreengine.obfuscated;

import com.selrator.coreengine.internalbeans.EventRecord;

import java.util.List;

public class TripConfigPayload implements Cloneable {

    @com.google.gson.annotations.SerializedName("stopTimerId")
    private int stopTimerId;
    @com.google.gson.annotations.SerializedName("notiEndTs")
    private long notiEndTs;
    @com.google.gson.annotations.SerializedName("RTGPS")
    private UploadCount rtGps;
    @com.google.gson.annotations.SerializedName("CollisionConfigs")
    private SensorThresholds collisionConfigs;
    @com.google.gson.annotations.SerializedName("gap")
    private String gap;
    @com.google.gson.annotations.SerializedName("research")
    private List<EventRecord> researchList;

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // super.clone copies field references, so rtGps, collisionConfigs and researchList stay
        // shared between the copy and the original.
        TripConfigPayload clone = (TripConfigPayload) super.clone();

        return clone;
    }


    public void setStopTimerId(int stopTimerId) {
        this.stopTimerId = stopTimerId;
    }

    public void setNotiEndTs(long notiEndTs) {
        this.notiEndTs = notiEndTs;
    }

    public void setRtGps(UploadCount rtGps) {
        this.rtGps = rtGps;
    }

    public void setCollisionConfigs(SensorThresholds collisionConfigs) {
        this.collisionConfigs = collisionConfigs;
    }

    public void setGap(String gap) {
        this.gap = gap;
    }

    public void setResearch(List<EventRecord> researchList) {
        this.researchList = researchList;
    }


}
