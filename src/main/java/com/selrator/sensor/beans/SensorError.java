/*
 * Bundles an integer code with a mutable map of extra details: the constructor seeds the map with
 * the description, and addAdditionalInfo adds or replaces entries afterwards.
 */
package com.selrator.sensor.beans;

import java.util.HashMap;
import java.util.Map;

/**
 * Error reported by a sensor source to its listener. The description is kept in the additional
 * info under "LocalizedDescription", where the engine's listeners read it.
 */
public class SensorError {
    private final int errorCode;
    private final Map<String, Object> additionalInfo = new HashMap<>();

    public SensorError(int errorCode, String localizedDescription) {
        this.errorCode = errorCode;
        // A null description is still stored, as a key with a null value, which HashMap allows.
        additionalInfo.put("LocalizedDescription", localizedDescription);
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns the live map, so callers can also change it directly.
     */
    public Map<String, Object> getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * An existing key, LocalizedDescription included, is overwritten.
     */
    public void addAdditionalInfo(String key, Object value) {
        additionalInfo.put(key, value);
    }
}
