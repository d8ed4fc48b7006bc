/*
 * Routes each GPS point to a LocationSink, either as kept through emitPoint or as filtered through
 * emitFiltered. A point is filtered only when some point has already been kept and it is a gap
 * point carrying flag 8. Every other point is kept, remembered as lastKeptPoint, and marked at
 * most once per 5 units of sensor time. processAll applies the same filter to a list in order.
 */
package com.selrator.coreengine.obfuscated;

import java.util.List;

public class LocationFilter {
    private final LocationSink sink;
    private GpsSensorData previousPoint;
    private GpsSensorData lastKeptPoint;
    private long lastMarkedTime = 0L;
    private float lastSpeed = 0.0F;
    private boolean lastSuppressed;

    public LocationFilter(LocationSink sink) {
        this.sink = sink;
    }

    /**
     * Example: with lastMarkedTime 100, a point at 103 is left unmarked and one at 105 is marked
     * and becomes the new reference. While lastMarkedTime is 0, the point is always marked.
     */
    private void markPoint(GpsSensorData point) {
        if (this.lastMarkedTime == 0L || point.getSensorTime() - this.lastMarkedTime >= 5L) {
            point.setMarked(true);
            this.lastMarkedTime = point.getSensorTime();
        }

    }

    private void keepPoint(GpsSensorData point) {
        this.markPoint(point);
        this.sink.emitPoint(point);
        this.lastKeptPoint = point;
        this.lastSuppressed = false;
    }

    private void suppressPoint(GpsSensorData point) {
        this.sink.emitFiltered(point);
        this.lastSuppressed = true;
    }

    public void processAll(List<GpsSensorData> pendingPoints) {
        for (GpsSensorData point : pendingPoints) {
            this.filterPoint(point);
        }

    }

    public void filterPoint(GpsSensorData point) {
        // gap points of type 8 following a kept point are suppressed
        boolean isSimGap = this.lastKeptPoint != null && point.isGap() && point.hasFlag(8);

        // lastKeptPoint is never reset, so the first point is always kept, and after that only the
        // gap and flag test decides.
        if (isSimGap) {
            this.suppressPoint(point);
        } else {
            this.keepPoint(point);
        }

        this.previousPoint = point;
    }

    public interface LocationSink {
        void emitPoint(GpsSensorData point);

        void emitFiltered(GpsSensorData point);
    }
}
