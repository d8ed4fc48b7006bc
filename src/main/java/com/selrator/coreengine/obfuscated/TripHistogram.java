/*
 * Counts trip samples into three caller-supplied histograms: the time gap between accepted
 * samples, the raw sample value, and that value per elapsed hour. Gaps are measured from the last
 * accepted sample, and gaps under one second are ignored. The value and per-hour histograms are
 * filled only for gaps of two seconds or more. The arrays are updated in place, so the caller
 * reads the counts from its own arrays.
 */
package com.selrator.coreengine.obfuscated;

/**
 * TripHistogram
 * Aggregation of trip data. Counts / build the histograms for a trip.
 */
public class TripHistogram {
    /**
     * Needs at least 14 slots, because gaps of 300 s or more go to index 13.
     */
    private final int[] gapHistogram;
    /**
     * Needs at least 7 slots, for indexes 0 to 6.
     */
    private final int[] accelHistogram;
    /**
     * Needs at least 12 slots, for indexes 0 to 11.
     */
    private final int[] speedHistogram;
    private long lastTimestamp = -1L;
    private KernelCallbacks eventSink;

    private boolean inRange(float value, float min, float max) {
        // Each range is half-open, so 5 falls in [5, 10) and not in [0, 5).
        return value >= min && value < max;
    }

    private void recordAcceleration(float delta) {
        int idx = -1;
        if (inRange(delta, 0.f, .05f)) {
            idx = 0;
        } else if (inRange(delta, .05f, .1f)) {
            idx = 1;
        } else if (inRange(delta, .1f, .25f)) {
            idx = 2;
        } else if (inRange(delta, .25f, .5f)) {
            idx = 3;
        } else if (inRange(delta, .5f, 1.f)) {
            idx = 4;
        } else if (inRange(delta, 1.f, 2.f)) {
            idx = 5;
        } else if (delta >= 2f) {
            idx = 6;
        }
        // Negative values match no bucket and are not counted.
        if (idx >= 0) {
            accelHistogram[idx]++;
        }
    }

    private void recordSpeed(float speedMph) {
        int idx = -1;
        if (inRange(speedMph, 0, 5)) {
            idx = 0;
        } else if (inRange(speedMph, 5, 10)) {
            idx = 1;
        } else if (inRange(speedMph, 10, 20)) {
            idx = 2;
        } else if (inRange(speedMph, 20, 30)) {
            idx = 3;
        } else if (inRange(speedMph, 30, 40)) {
            idx = 4;
        } else if (inRange(speedMph, 40, 50)) {
            idx = 5;
        } else if (inRange(speedMph, 50, 60)) {
            idx = 6;
        } else if (inRange(speedMph, 60, 70)) {
            idx = 7;
        } else if (inRange(speedMph, 70, 80)) {
            idx = 8;
        } else if (inRange(speedMph, 80, 90)) {
            idx = 9;
        } else if (inRange(speedMph, 90, 100)) {
            idx = 10;
        } else if(speedMph >= 100) {
            idx = 11;
        }
        if (idx >= 0) {
            speedHistogram[idx]++;
        }
    }


    private void recordGap(float seconds) {
        int idx = -1;
        if (inRange(seconds, 1, 2)) {
            idx = 0;
        } else if (inRange(seconds, 2, 3)) {
            idx = 1;
        } else if (inRange(seconds, 3, 4)) {
            idx = 2;
        } else if (inRange(seconds, 4, 5)) {
            idx = 3;
        } else if (inRange(seconds, 5, 6)) {
            idx = 4;
        } else if (inRange(seconds, 6, 10)) {
            idx = 5;
        } else if (inRange(seconds, 10, 15)) {
            idx = 6;
        } else if (inRange(seconds, 15, 20)) {
            idx = 7;
        } else if (inRange(seconds, 20, 30)) {
            idx = 8;
        } else if (inRange(seconds, 30, 45)) {
            idx = 9;
        } else if (inRange(seconds, 45, 60)) {
            idx = 10;
        } else if (inRange(seconds, 60, 120)) {
            idx = 11;
        } else if (inRange(seconds, 120, 300)) {
            idx = 12;
        } else if (seconds >= 300) {
            idx = 13;
        }
        // No -1 check is needed here, because addSample only passes gaps of at least 1 second, and
        // every such gap matches a bucket.
        gapHistogram[idx]++;
    }

    /**
     * Record a sample.
     *
     * @param timestamp Time the samples was taken.
     * @param speedMs   Sample value; divided by the elapsed hours for the speed histogram.
     */
    public void addSample(long timestamp, float speedMs) {
        // The first sample only sets the reference time; its gap is 0, so it returns below.
        if (lastTimestamp == -1L) {
            lastTimestamp = timestamp;
        }
        float time_diff_s = (timestamp - lastTimestamp) / 1000f;
        // Ignore samples less than 1s apart.
        if (time_diff_s < 1) {
            // lastTimestamp is kept, so the next gap is measured from the last accepted sample.
            // With samples at 0, 500 and 1500 ms, the second is skipped and the third gives 1.5 s,
            // which goes to gap bucket 0.
            return;
        }
        recordGap(time_diff_s);

        if (time_diff_s >= 2f) {
            recordAcceleration(speedMs);
            // Divides by the gap in hours: a value of 0.01 over 3.6 s gives 0.01 / 0.001 = 10,
            // which goes to speed bucket 2.
            float speedMph = speedMs / (time_diff_s / 3600);
            recordSpeed(speedMph);
        }
        lastTimestamp = timestamp;
    }


    public TripHistogram(KernelCallbacks eventSink, int[] gapHistogram, int[] accelHistogram, int[] speedHistogram) {

        this.eventSink = eventSink;
        this.gapHistogram = gapHistogram;
        this.accelHistogram = accelHistogram;
        this.speedHistogram = speedHistogram;
    }
}
