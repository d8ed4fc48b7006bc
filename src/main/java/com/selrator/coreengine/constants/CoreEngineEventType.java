package com.selrator.coreengine.constants;

/**
 * Event type codes are grouped by range: driving behaviour below 100, phone use from 101,
 * collisions from 201 and wake-up triggers from 501. They are plain int constants rather than an
 * enum, so any int can be passed where one is expected.
 */
public class CoreEngineEventType {
    /**
     * Braking Event Type - 1
     */
    public static final int BRAKING = 1;
    /**
     * Acceleration Event Type - 2
     */
    public static final int ACCELERATION = 2;
    /**
     * Speeding Event Type - 3
     */
    public static final int SPEEDING = 3;
    /**
     * Phone Locked Event Type - 101
     */
    public static final int PHONE_LOCKED = 101;
    /**
     * Phone Unlocked Event Type - 102
     */
    public static final int PHONE_UNLOCKED = 102;
    /**
     * Phone Movement Event Type - 103
     */
    public static final int PHONE_MOVEMENT = 103;
    /**
     * Phone Usage Event Type - 104
     */
    public static final int PHONE_USAGE = 104;
    /**
     * Call Incoming Event Type - 105
     */
    public static final int CALL_INCOMING = 105;
    /**
     * Call Outgoing Event Type - 106
     */
    public static final int CALL_OUTGOING = 106;
    /**
     * Collision Event Type - 201
     */
    @Deprecated
    public static final int COLLISION = 201;
    /**
     * Collision_AMD Event Type - 202
     */
    public static final int COLLISION_AMD = 202;
    /**
     * WAKEUP_GEOFENCE Event Type - 501
     */
    public static final int WAKEUP_GEOFENCE = 501;
    /**
     * WAKEUP_TRANSITION Event Type - 550
     */
    public static final int WAKEUP_TRANSITION = 550;
    /**
     * WAKEUP_ACTIVITY Event Type - 551
     */
    public static final int WAKEUP_ACTIVITY = 551;
}
