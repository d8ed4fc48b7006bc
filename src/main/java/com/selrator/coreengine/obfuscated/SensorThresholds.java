/*
 * Holds three tuning values that Gson fills from JSON under the given upper-case keys, or that
 * callers set directly. A key missing from the JSON leaves its field at 0.
 */
package com.selrator.coreengine.obfuscated;

public class SensorThresholds {
    @com.google.gson.annotations.SerializedName("ACCELERATION_MAGNITUDE_THRESHOLD")
    private float   accelerationThreshold;

    @com.google.gson.annotations.SerializedName("MIN_SPEED_START_MEMS_EVENT")
    private float   minSpeedStart;

    @com.google.gson.annotations.SerializedName("GAMMA_P")
    private float gammaP;

    public void setAccelerationThreshold(final float accelerationThreshold) {
        this.accelerationThreshold = accelerationThreshold;
    }

    public void setGammaP(final float gammaP) { this.gammaP = gammaP; }

    public void setMinSpeedStart(final float minSpeedStart) {
        this.minSpeedStart = minSpeedStart;
    }
}
