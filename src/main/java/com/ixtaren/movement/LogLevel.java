package com.ixtaren.movement;

/**
 * Level of a debug log entry, from lowest to highest: a filter at one level shows that level and
 * the ones above it (LogAdapter compares by order). ALL shows everything.
 */
public enum LogLevel {
    ALL,
    DEBUG,
    INFO,
    ERROR
}
