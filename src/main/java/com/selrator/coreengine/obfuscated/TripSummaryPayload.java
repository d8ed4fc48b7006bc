/*
 * Gson payload pairing a metadata header with upload info; SerializedName makes Gson read and
 * write them under the JSON keys tripSummaryMetaData and tripSummaryUpload instead of the field
 * names.
 */
package com.selrator.coreengine.obfuscated;

public class TripSummaryPayload {
    @com.google.gson.annotations.SerializedName("tripSummaryMetaData")
    private EventHeader metaData;
    @com.google.gson.annotations.SerializedName("tripSummaryUpload")
    private TripUploadInfo upload;

    public EventHeader getMetaData()
    {
        return metaData;
    }

    public void setMetaData(EventHeader metaData)
    {
        this.metaData = metaData;
    }

    public void setUpload(TripUploadInfo upload) {
        this.upload = upload;
    }
    public TripUploadInfo getUpload()
    {
        return upload;
    }

}
