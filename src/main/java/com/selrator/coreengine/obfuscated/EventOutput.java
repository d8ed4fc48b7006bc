/*
 * Adds to RawTripEvent a float array that Gson reads and writes under the key "eventOutput"; the
 * setter keeps the caller's array itself.
 */
package com.selrator.coreengine.obfuscated;

public class EventOutput extends RawTripEvent {

    @com.google.gson.annotations.SerializedName("eventOutput")
    private float[] eventOutput;


    public void setEventOutput(float[] modelOutput) {
        this.eventOutput = modelOutput;
    }

    public float[] getEventOutput() {
        return eventOutput;
    }
}
