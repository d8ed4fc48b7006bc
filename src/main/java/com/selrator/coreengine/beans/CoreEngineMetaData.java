/*
 * Wraps a single SDK data string, serialized under key sdkData and empty until set.
 */
package com.selrator.coreengine.beans;

import com.google.gson.annotations.SerializedName;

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
