package com.selrator.coreengine.obfuscated;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Flags a possible collision from how speed changes inside sliding 30-second GPS windows.
 */
public class CollisionDetector {

    private static final String TAG = "Collision";
    private static boolean debugLogging = false;

    private float maxRange;
    private float ratio;
    public float getRatio() {
        return ratio;
    }

    // Time it takes to form a collision window, in milliseconds.
    private long windowDurationMs;


    /**
     * Least-squares slope through the origin, Σ(x·y)/Σ(x²), with x taken from the first list.
     * Example: x=[1,2] and y=[2,4] give (2+8)/(1+4) = 2. The second list must be at least as long
     * as the first.
     */
    private float computeSlope(List<Float> dependendVar, List<Float> independentVar) {

        int l = dependendVar.size();
        float sumOfMultiplications = 0;
        float sumOfSquares = 0;

        for (int i = 0; i < l; i++){
            sumOfMultiplications = sumOfMultiplications + dependendVar.get(i) * independentVar.get(i);
            sumOfSquares = sumOfSquares + dependendVar.get(i)*dependendVar.get(i);
        }

        if (sumOfSquares == 0) { // Early return condition to avoid /0 further down
            return 0;
        } else {
            if (debugLogging) {
                TraceLogger.log(TAG, "l = " + l);
                TraceLogger.log(TAG, "sumOfMultiplications = " + sumOfMultiplications);
                TraceLogger.log(TAG,"sumOfSquares = " + sumOfSquares);
                TraceLogger.log(TAG, Arrays.toString(dependendVar.toArray()));
                TraceLogger.log(TAG, Arrays.toString(independentVar.toArray()));
            }
            // Non-zero denominator
            return sumOfMultiplications / sumOfSquares;
        }
    }

    /**
     * Collects, for every window of up to 30 seconds with more than 20 points,
     * the accumulated speed change and the speed range (max - min).
     * @param gpsArr
     * @param accumSpeed
     * @param speedDiff
     */
    private void collectWindows(List<GpsSensorData> gpsArr, List<Float> accumSpeed, List<Float> speedDiff) {

        // Two-pointer sweep: end never moves back, so each point joins the window once. gpsArr
        // must be ordered by getTimeReceived.
        float accumSC = 0;
        int arrSize = gpsArr.size();
        int end = 0; // Index of the last point in the current window.

        // Speed differences between consecutive points
        List<Float> speedDiffArray = new ArrayList<>();
        // Fill the speedDiffArray.
        for (int i = 1; i < arrSize; i++) {
            float curSpeed = gpsArr.get(i).getSpeedMph();
            float prevSpeed = gpsArr.get(i-1).getSpeedMph();
            speedDiffArray.add(curSpeed - prevSpeed);
        }

        for (int start = 0; start < arrSize; start++) {
            // Window length of 30 seconds.
            long windowDuration = 30000;
            // The window covers points received up to 30000 ms after its start point, inclusive.
            long startTs = gpsArr.get(start).getTimeReceived();

            // Moving the window start by one removes the first speed change from the sum.

            if (start != 0 ) {
                // Removes the |speed change| between the old first point and the new first point.
                accumSC = accumSC - Math.abs(speedDiffArray.get(start-1));
            }

            while ((end + 1 < arrSize) && (gpsArr.get(end + 1).getTimeReceived() - startTs <= windowDuration)) {
                // Expand the window while the next point still fits within the duration

                end++;
                accumSC = accumSC + Math.abs(speedDiffArray.get(end-1));
            }

            // Now calculate the range of the window speed
            List<Float> curWin = new ArrayList<>();
            for (int i = start; i <= end; i++ ) {
                curWin.add(gpsArr.get(i).getSpeedMph());
            }

            // A valid window has more than 20 points
            if (curWin.size() > 20) {
                // More than 20 means at least 21 points. Smaller windows add nothing to either
                // list.
                accumSpeed.add(accumSC);
                Float minSpd = Collections.min(curWin);
                Float maxSpd = Collections.max(curWin);
                speedDiff.add(maxSpd - minSpd);

                if (debugLogging) {
                    TraceLogger.log(TAG, Arrays.toString(curWin.toArray()));
                    TraceLogger.log(TAG, "accumSC = " + accumSC);
                    TraceLogger.log(TAG, "maxSpeed - minSpeed = " + (maxSpd - minSpd));
                }
            }
        }
        if (debugLogging) {
            TraceLogger.log(TAG, "Size of GPS array = " + arrSize);
            TraceLogger.log(TAG, "Number of valid windows = " + speedDiff.size());
        }
    }

    /**
     * Checks whether the ratio and the max range exceed the fixed thresholds.
     */
    private boolean exceedsThresholds(Float ratio, Float maxRange) {
        // Both values must strictly exceed fixed thresholds. The config is not consulted here.
        return ratio > 2.55f && maxRange > 82.29f;
    }

    /**
     * Checks whether the speed range and the ratio are above preset thresholds, marking the trip as a potential collision
     * @param gpsData
     * @return true if thresholds are above specified thresholds
     */
    public boolean isCollision(List<GpsSensorData> gpsData, long startTimeStamp,DetectionConfig configParameters){
        // Shallow copy, so the caller's list can change during the scan without affecting it.
        List<GpsSensorData> gpsDataCopy = new ArrayList<>(gpsData);
        // A startTimeStamp of 0 keeps the duration from the previous call. The duration uses
        // getSensorTime, while the windows use getTimeReceived.
        if(startTimeStamp!=0){
            windowDurationMs = gpsDataCopy.get(gpsDataCopy.size()-1).getSensorTime() - startTimeStamp;
        }
        //Windows longer than 5 minutes are never treated as a collision
        if(windowDurationMs>300000){
            return false;
        }

        List<Float> speedMinusMid = new ArrayList<>();
        List<Float> accumSpeed = new ArrayList<>();
        // Given the parameter order, speedMinusMid receives the accumulated speed changes and
        // accumSpeed receives the max−min ranges.
        collectWindows(gpsDataCopy, speedMinusMid, accumSpeed);
        // On early returns, ratio and maxRange keep the values from the previous call.
        if (speedMinusMid.size() < configParameters.getRcWindows()) {
            return false;
        }
        // The slope uses the ranges as x and the accumulated changes as y.
        ratio = computeSlope(accumSpeed, speedMinusMid);
        maxRange = Collections.max(speedMinusMid);
        return exceedsThresholds(ratio, maxRange);
    }


    /**
     * Will return the time it took for a collision window to be met in whole seconds.
     * @return window duration in seconds.
     */
    public long getWindowDurationSeconds(){
        if(windowDurationMs != 0){
            // Truncates: 59999 ms gives 59.
            return windowDurationMs/1000L;
        }else{
            return 0;
        }
    }

    /**
     * Returns the largest accumulated speed change among the valid windows
     * @return
     */
    public float getMaxRange() {
        return maxRange;
    }
}
