/*
 * Holds a snapshot of sensor availability, device state and permissions, mapped to JSON keys by
 * Gson SerializedName annotations. Most int fields start at -1 as the not-set value, either
 * through their initializers or the constructor, and motionFitnessPermission starts false. Setters
 * overwrite single fields, and the JSON keys come from the annotations rather than the field
 * names.
 */
package com.selrator.coreengine.obfuscated;

import java.util.List;

public class SensorConfig {
    @com.google.gson.annotations.SerializedName("accel")
    private int accel;
    @com.google.gson.annotations.SerializedName("baro")
    private int baro;
    @com.google.gson.annotations.SerializedName("gravity")
    private int gravity;
    @com.google.gson.annotations.SerializedName("gyro")
    private int gyro;
    @com.google.gson.annotations.SerializedName("motionFitnessPermission")
    private boolean motionFitnessPermission;
    /**
     * Serialized under "PhoneStatePermission", so renaming the field leaves the JSON key unchanged
     * while editing the annotation changes it.
     */
    @com.google.gson.annotations.SerializedName("PhoneStatePermission")
    private List<PermissionStateRecord> permissions;
    /**
     * Serialized as "isSecurityEnabled" while the field and setter drop the "is"; -1 until
     * setSecurityEnabled is called.
     */
    @com.google.gson.annotations.SerializedName("isSecurityEnabled")
    private int securityEnabled;
    @com.google.gson.annotations.SerializedName("deviceSupported")
    private int deviceSupported = -1;
    @com.google.gson.annotations.SerializedName("locationEnabled")
    private int locationEnabled = -1;
    @com.google.gson.annotations.SerializedName("motionEnabled")
    private int motionEnabled = -1;
    @com.google.gson.annotations.SerializedName("sensorsEnabled")
    private int sensorsEnabled = -1;
    @com.google.gson.annotations.SerializedName("backgroundEnabled")
    private int backgroundEnabled = -1;
    @com.google.gson.annotations.SerializedName("deviceState")
    private int deviceState = -1;

    /**
     * Sets the remaining fields that have no initializer to -1, so every int field starts at -1
     * and a reader can tell "never set" apart from 0.
     */
    public SensorConfig() {
        this.securityEnabled = -1;
        this.accel = -1;
        this.gravity = -1;
        this.gyro = -1;
        this.baro = -1;
        this.motionFitnessPermission = false;
    }

    public void setAccel(int accel) {
        this.accel = accel;
    }

    /**
     * Stores the caller's list reference itself, so later changes the caller makes to that list
     * show up in this object and its serialized form.
     */
    public void setPermissions(List<PermissionStateRecord> permissions) {
        this.permissions = permissions;
    }

    public void setMotionFitnessPermission(boolean motionFitnessPermission) {
        this.motionFitnessPermission = motionFitnessPermission;
    }

    public void setBaro(int baro) {
        this.baro = baro;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setGyro(int gyro) {
        this.gyro = gyro;
    }

    public void setSecurityEnabled(int securityEnabled) {
        this.securityEnabled = securityEnabled;
    }

    public void setDeviceSupported(int deviceSupported) {
        this.deviceSupported = deviceSupported;
    }

    public void setLocationEnabled(int locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    public void setMotionEnabled(int motionEnabled) {
        this.motionEnabled = motionEnabled;
    }

    public void setSensorsEnabled(int sensorsEnabled) {
        this.sensorsEnabled = sensorsEnabled;
    }

    public void setBackgroundEnabled(int backgroundEnabled) {
        this.backgroundEnabled = backgroundEnabled;
    }

    public void setDeviceState(int deviceState) {
        this.deviceState = deviceState;
    }
}
