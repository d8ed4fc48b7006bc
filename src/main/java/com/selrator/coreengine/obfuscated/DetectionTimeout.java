package com.selrator.coreengine.obfuscated;

import com.selrator.coreengine.remoteconfig.beans.eventconfig.KeepAliveEventConfig;

public class DetectionTimeout {
    private long lastTimestamp = 0;
    /**
     * Read once at construction and converted from seconds, e.g. 300 s becomes 300000 ms.
     */
    private final long timeoutMillis = RemoteConfig.getConfigOrNew("keepAlive",
            KeepAliveEventConfig.class).getForegroundTimeoutSeconds() * 1000L;

    /**
     * Determines if drive start timed out and current drive detection should abort
     *
     * @param timestamp The current timestamp
     * @return True if current drive detection should be abandoned
     */
    public boolean hasTimedOut(long timestamp) {
        // lastTimestamp is only set once, so the timeout counts from the first call and is never
        // reset. A first timestamp of 0 leaves it unset.
        if (lastTimestamp != 0 && ((timestamp - lastTimestamp) >= timeoutMillis)) {
            DiagnosticLogger.logDebugToFile(true, "DDT", "hasDetectionTimedOut",
                    "Drive detection has timeout out!!");
            return true;
        }

        if (lastTimestamp == 0) {
            lastTimestamp = timestamp;
        }

        return false;
    }
}
