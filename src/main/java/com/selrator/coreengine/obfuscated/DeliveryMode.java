package com.selrator.coreengine.obfuscated;

/**
 * Kind of delivery: broadcast or callback
 */
public enum DeliveryMode {
    /**
     * Constant order fixes ordinal values. Add new modes at the end.
     */
    BROADCAST,
    CALLBACK
}
