/*
 * Each callback passes its summary as a JSONObject with an event name; only the event callback
 * adds a code and a severity.
 */
package com.selrator.coreengine.driving;

import org.json.JSONObject;

/**
 * Receives the engine's event (collision) and trip summaries when data exchange is on.
 */
public interface ICoreEngineDataExchange {
    void onReceiveEventDataExchange(JSONObject json, String eventName, int code, float severity);

    void onReceiveTripDataExchange(JSONObject json, String eventName);
}
