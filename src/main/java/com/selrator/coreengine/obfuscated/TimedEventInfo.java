/*
 * Event record that adds start and end epoch times and an output array to CoreEngineEventInfo,
 * with Gson key names set by SerializedName. clone deep-copies the output array so that the copy
 * can be changed independently.
 */
package com.selrator.coreengine.obfuscated;

import com.selrator.coreengine.beans.CoreEngineEventInfo;

public class TimedEventInfo extends CoreEngineEventInfo {

    @com.google.gson.annotations.SerializedName("eventStart_epoch")
    private long eventStartEpoch;

    @com.google.gson.annotations.SerializedName("eventEnd_epoch")
    private long eventEndEpoch;

    @com.google.gson.annotations.SerializedName("eventOutput")
    private float[] eventOutput;
    public void setEventEndEpoch(long eventEndEpoch) {
        this.eventEndEpoch = eventEndEpoch;
    }

    public void setEventOutput(float[] eventOutput) {
        this.eventOutput = eventOutput;
    }


    public void setEventStartEpoch(long eventStartEpoch) {
        this.eventStartEpoch = eventStartEpoch;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // super.clone copies only the array reference, so the array is cloned separately. A null
        // array becomes an empty one in the copy, while the original keeps its null.
        TimedEventInfo clonedInfo = (TimedEventInfo) super.clone();

        if (this.eventOutput != null) {
            clonedInfo.setEventOutput(this.eventOutput.clone());
        } else {
            clonedInfo.setEventOutput(new float[0]);
        }

        return clonedInfo;
    }
}
