/*
 * @SerializedName fixes the JSON keys to "type" and "data", so the Java fields can be renamed
 * without changing the Gson output. Both fields are set through setters and start as 0 and null.
 */
package com.selrator.coreengine.internalbeans;

/**
 * One stored trip-detection record sent with the trip's research data: its status type (the
 * ordinal of Constants.TripPointStatus) and the stored text.
 */
public class EventRecord {
    @com.google.gson.annotations.SerializedName("type")
    private int type;

    @com.google.gson.annotations.SerializedName("data")
    private String data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
