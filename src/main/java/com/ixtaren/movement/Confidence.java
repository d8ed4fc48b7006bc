package com.ixtaren.movement;

/**
 * How sure the server is of a visit's venue. Declared from lowest to highest: Trigger compares by
 * order.
 */
public enum Confidence {
    NONE,
    LOW,
    MEDIUM,
    HIGH
}
