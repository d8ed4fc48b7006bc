package com.ixtaren.api.types;

/**
 * Marks the types that can stand as the "response" part of a server reply (ResponseV2's result).
 */
public interface FoursquareType {
}
