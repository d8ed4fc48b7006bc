/*
 * Keeps the highest mean speed, in mph, seen over a four-point window of GPS points that pass
 * ZeroSpeedFilter and have a speed.
 */
package com.selrator.coreengine.obfuscated;

/**
 * Tracks the highest average speed over a rolling window of the
 * last four unfiltered points
 */
public class RollingMaxAverager {
    private final BoundedList<GpsSensorData> window = new BoundedList<>(4);
    private final ZeroSpeedFilter filter;
    private float maxAverage = -1f;

    public RollingMaxAverager(KernelCallbacks logger) {
        this.filter = new ZeroSpeedFilter(logger);
    }

    public float update(GpsSensorData point) {
        if(!filter.isFiltered(point) && point.getSpeed() != null) {
            window.add(point);
            // No mean is taken until four points are held, so until then update returns -1.
            if(window.isFull()) {
                float sum = 0;
                for(GpsSensorData p : window) {
                    sum += p.getSpeedMph();
                }
                sum /= window.size();
                // The stored maximum only ever rises, so a later slower window leaves it
                // unchanged.
                if(sum > maxAverage) {
                    maxAverage = sum;
                }
            }
        }

        return maxAverage;
    }
}
