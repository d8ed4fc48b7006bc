/*
 * Holds a permission state and its timestamp, serialized by Gson under the keys "ts" and
 * "permState"; only setters are present.
 */
package com.selrator.coreengine.obfuscated;

public class PermissionStateRecord {

    @com.google.gson.annotations.SerializedName("ts")
    private long timestamp;

    @com.google.gson.annotations.SerializedName("permState")
    private int permState;

    public void setPermState(int permState) {
        this.permState = permState;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
