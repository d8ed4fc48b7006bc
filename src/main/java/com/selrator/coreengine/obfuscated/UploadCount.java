/*
 * Gson-mapped pair of counts, written through setters and serialized under the JSON keys "total"
 * and "uploaded".
 */
package com.selrator.coreengine.obfuscated;

public class UploadCount {

    public void setTotal(int total) {
        this.total = total;
    }

    @com.google.gson.annotations.SerializedName("total")
    private int total;

    public void setUploaded(int uploaded) {
        this.uploaded = uploaded;
    }

    @com.google.gson.annotations.SerializedName("uploaded")

    private int uploaded;

}
