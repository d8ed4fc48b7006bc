package com.ixtaren.internal.network;

/**
 * Why a request to the server failed before a reply could be read.
 */
public enum FoursquareError {
    NETWORK_UNAVAILABLE
}
