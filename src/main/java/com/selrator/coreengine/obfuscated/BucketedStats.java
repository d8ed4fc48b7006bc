/*
 * Holds three integer histograms, serialized by Gson under the names time, distance and speed,
 * with 14, 7 and 12 buckets when built by the constructor. Setters store the given arrays as they
 * are, while clone copies each array so the copy's counts can change independently.
 */
package com.selrator.coreengine.obfuscated;

public class BucketedStats implements Cloneable {
    @com.google.gson.annotations.SerializedName("time")
    private int[] timeBuckets;
    @com.google.gson.annotations.SerializedName("distance")
    private int[] distanceBuckets;
    @com.google.gson.annotations.SerializedName("speed")
    private int[] speedBuckets;


    public BucketedStats() {
        this.timeBuckets = new int[14];
        this.distanceBuckets = new int[7];
        this.speedBuckets = new int[12];
    }

    public void setDistanceBuckets(int[] distanceBuckets) {
        this.distanceBuckets = distanceBuckets;
    }

    public void setSpeedBuckets(int[] speedBuckets) {
        this.speedBuckets = speedBuckets;
    }

    public void setTimeBuckets(int[] timeBuckets) {
        this.timeBuckets = timeBuckets;
    }

    public int[] getDistanceBuckets() {
        return this.distanceBuckets;
    }

    public int[] getSpeedBuckets() {
        return this.speedBuckets;
    }

    public int[] getTimeBuckets() {
        return this.timeBuckets;
    }

    /**
     * Each array is cloned before being set on the copy, so the copy shares no arrays with this
     * object. A null array makes this throw NullPointerException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        BucketedStats obj = (BucketedStats) super.clone();
        int[] timeBuckets = (int[]) this.timeBuckets.clone();
        int[] speedBuckets = (int[]) this.speedBuckets.clone();
        int[] distanceBuckets = (int[]) this.distanceBuckets.clone();
        obj.setTimeBuckets(timeBuckets);
        obj.setSpeedBuckets(speedBuckets);
        obj.setDistanceBuckets(distanceBuckets);
        return obj;
    }
}
