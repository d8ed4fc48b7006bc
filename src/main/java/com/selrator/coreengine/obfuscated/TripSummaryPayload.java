package com.selrator.coreengine.obfuscated;

public class TripSummaryPayload {
    /**
     * Serialized under "tripSummaryMetaData" and "tripSummaryUpload", so renaming the fields
     * leaves the output keys as they are.
     */
    @JsonAnnotations.SerializedName("tripSummaryMetaData")
    private EventHeader metaData;
    @JsonAnnotations.SerializedName("tripSummaryUpload")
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
