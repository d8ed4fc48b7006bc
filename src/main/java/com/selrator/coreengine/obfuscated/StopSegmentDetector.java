/*
 * Marks GPS points recorded while the vehicle is slow or stopped, and removes those marks if the
 * vehicle then drives away from where it stopped. While the speed is at or below 2.75 mph, the
 * first such point becomes the stop anchor, and each later point is flagged and kept as pending.
 * When the speed rises above 2.75 mph, the flags are removed from pending points if the new point
 * is more than 30.0 from the anchor by haversineDistance. Either way, the stop is then reset.
 * evaluate returns true only for the fast point.
 */
package com.selrator.coreengine.obfuscated;

import java.util.ArrayList;
import java.util.List;

public class StopSegmentDetector extends TimeoutGate {
    private GpsSensorData currentStop;
    private final List<GpsSensorData> pendingPoints = new ArrayList<>();

    /**
     * This gate always reports itself inactive with a zero timeout, and start does nothing; all
     * the work happens in evaluate.
     */
    @Override
    public boolean isActive() {
        return false;
    }

    @Override
    public long getTimeoutMillis() {
        return 0;
    }

    @Override
    public void start() {
    }

    @Override
    protected boolean evaluate(GpsSensorData gpsLocation) {
        // flag marking points recorded at low speed
        Integer lowSpeedFlag = 8;
        // Only a point above 2.75 mph ends a stop. A point at exactly 2.75 mph counts as slow.
        if (gpsLocation.getSpeedMph() > 2.75F) {
            if (currentStop != null) {
                GpsSensorData lastPoint = currentStop;
                // Flags are removed only when the vehicle ends up more than 30.0 away from the
                // anchor. If it resumes within that distance, the pending points keep the
                // low-speed flag.
                if (TripUtil.haversineDistance(lastPoint.getLatitude(), lastPoint.getLongitude(), gpsLocation.getLatitude(),
                        gpsLocation.getLongitude()) > 30.0F) {
                    for (GpsSensorData point : pendingPoints) {
                        point.removeFlag(lowSpeedFlag);
                    }
                }
            }
            pendingPoints.clear();
            currentStop = null;
            return true;
        } else {
            // The anchor point itself is never flagged; only slow points after it are flagged and
            // kept for possible removal.
            if (currentStop == null) {
                currentStop = gpsLocation;
            } else {
                gpsLocation.addFlag(lowSpeedFlag);
                pendingPoints.add(gpsLocation);
            }
            return false;
        }
    }

    public StopSegmentDetector(KernelCallbacks procLogger, String tag) {
        super(procLogger, tag);
        sink.logTagged(false, "WE_P", "constructor", new String[]{tag}
        );
    }
}
