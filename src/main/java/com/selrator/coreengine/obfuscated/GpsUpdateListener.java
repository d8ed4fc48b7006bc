package com.selrator.coreengine.obfuscated;

/**
 * Listener for GPS related value updates.
 */
public interface GpsUpdateListener {
    /**
     * Called with a named GPS-related value and its timestamp.
     */
    void onGpsUpdate(TripEventData me, String eventName, float value, long timeStamp);
}
