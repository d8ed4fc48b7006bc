/*
 * CollisionController.calculateConfidence2 fills one per scored event with confidence values:
 * pitch holds L1, roll L2, yaw L3, heading L4, linearAccelX L5, linearAccelY L6, linearAccelZ the
 * MEMS trigger score, gravityX the new L1 score, gravityY the ensemble score l9 and gravityZ the
 * total. The object then travels as the header of a CollisionConfidenceResult to the data manager,
 * and toConfidenceArray copies the nine non-total values into an event's extended output. Getters
 * and setters copy values without checks or conversion, so a slot's meaning rests entirely on
 * which setter the controller calls.
 */
package com.selrator.coreengine.obfuscated;

/**
 * Mutable holder for roll, pitch, yaw, heading, gravity and linear acceleration. Every field
 * starts at 0; the no-argument constructor sets nothing.
 */
public class CollisionConfidenceInfo {
    private float roll;
    private float pitch;
    private float yaw;
    private float heading;
    private float gravityX;
    private float gravityY;
    private float gravityZ;
    private float linearAccelX;
    private float linearAccelY;
    private float linearAccelZ;

    public CollisionConfidenceInfo() {

    }

    public float getRoll() {
        return roll;
    }

    public float getPitch() {
        return pitch;
    }

    public float getYaw() {
        return yaw;
    }

    public float getHeading() {
        return heading;
    }

    public float getGravityX() {
        return gravityX;
    }

    public float getGravityY() {
        return gravityY;
    }

    public float getGravityZ() {
        return gravityZ;
    }

    public float getLinearAccelX() {
        return linearAccelX;
    }

    public float getLinearAccelY() {
        return linearAccelY;
    }

    public float getLinearAccelZ() {
        return linearAccelZ;
    }

    public void setRoll(float roll) {
        this.roll = roll;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public void setHeading(float heading) {
        this.heading = heading;
    }

    public void setGravityX(float gravityx) {
        this.gravityX = gravityx;
    }

    public void setGravityY(float gravityy) {
        this.gravityY = gravityy;
    }

    public void setGravityZ(float gravityz) {
        this.gravityZ = gravityz;
    }

    public void setLinearAccelX(float linearaccelx) {
        this.linearAccelX = linearaccelx;
    }

    public void setLinearAccelY(float linearaccely) {
        this.linearAccelY = linearaccely;
    }

    public void setLinearAccelZ(float linearaccelz) {
        this.linearAccelZ = linearaccelz;
    }
}
