package com.selrator.coreengine.beans;

import json.SerializedName;

/**
 * Holds the sdkData string that CoreEngineTripInfo exposes as its metadata.
 */
public class CoreEngineMetaData {
    @SerializedName("sdkData")
    private String sdkData = "";

    public String getSdkData() {
        return sdkData;
    }

    public void setSdkData(String sdkData) {
        this.sdkData = sdkData;
    }
}
