package com.selrator.coreengine.obfuscated;

/**
 * Holds a permission state and the time it was recorded.
 */
public class PermissionStateRecord {

    @b8.c_2("ts")
    private long timestamp;

    @b8.c_2("permState")
    private int permState;

    public void setPermState(int permState) {
        this.permState = permState;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
