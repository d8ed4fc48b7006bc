package com.selrator.coreengine.obfuscated;

/**
 * Types of payload sent in network upload requests, each with its numeric code.
 */

public enum UploadPayloadType {
    TRIP_SUMMARY(2),
    COLLISION_PAYLOAD(3),

    /**
     * No constant uses codes 1 or 4.
     */
    DEBUG_RAW_DATA(5),
    INTERNAL_CONFIG(6),
    LOG_FILE(7),
    HEARTBEAT(8),
    EVENT_FILE(9);


    private int value;

    UploadPayloadType(int value) {
        this.value = value;
    }
}
