/*
 * evaluate() is called with each GPS sample. It pushes the sample into the four-slot window, asks
 * isSpeeding() for the window average, opens a TripStatisticsDetail when none is open, and
 * refreshes its end values through updateEndValues() on every speeding sample. The first
 * non-speeding sample refreshes the end values once more and runs isAnomalous(). It then adds and
 * dispatches the event and resets the peak and average. start() adds an event still open at that
 * point without dispatching it.
 */
package com.selrator.coreengine.obfuscated;

import com.selrator.coreengine.remoteconfig.beans.eventconfig.SpeedingEventConfig;

import java.util.Iterator;

/**
 * Speeding event processor
 * - averages the speed over a sliding window of four GPS samples
 * - an event starts when the average reaches the speed threshold and ends when it falls below it
 * - finished events are checked for anomalies with a corroboration ratio
 */
public class SpeedingEventProcessor extends TimeoutGate {
    /**
     * Miles per hour, taken from the remote "speeding" config, or 80 when that config is missing.
     */
    private final float speedThreshold;

    private boolean eventClosed = false;
    private TripStatisticsDetail currentEvent;
    private float peakSpeed = 0;
    private float averageSpeed = 0;
    private boolean anomalous = false; //anomalous event with speed bar below the threshold
    /**
     * speedBar is distance over elapsed time in miles per hour for the last checked event, and
     * corroborationRatio is the peak speed divided by it. Both stay set after the event closes and
     * are read by the logging in evaluate().
     */
    private double speedBar;
    private double corroborationRatio = 0;
    private final BoundedList<GpsSensorData> samples = new BoundedList<>(4);




    /**
     * Compares the event's peak speed, kept as text in notes, with its overall speed. For example,
     * a peak of 85 and 0.5 miles over 30000 ms give speedBar 0.5 / (30000 / 3.6E06) = 60 and a
     * ratio of 85 / 60 ≈ 1.42. With a threshold of 80, the confidence is set to 0 and true is
     * returned. When the ratio exceeds 1.1 but speedBar is above the threshold, the confidence is
     * 1 yet true is still returned.
     */
    private boolean isAnomalous(TripStatisticsDetail currentEvent) {
        try {
            //Distance over the elapsed milliseconds converted to hours
            speedBar = currentEvent.getTotalDistance() / (currentEvent.getAverageSpeed() / 3.6E06);
            corroborationRatio = Double.parseDouble(currentEvent.getNotes()) / speedBar;
            if (corroborationRatio > 1.1f && speedBar <= speedThreshold) {
                currentEvent.setConfidence(0.0f);
            } else {
                currentEvent.setConfidence(1.0f);
            }
        } catch (NumberFormatException nfe) {
            // If notes does not parse, neither the ratio nor the confidence is updated, and the
            // result uses the ratio left from the previous call.
            nfe.printStackTrace();
            DiagnosticLogger.logWithLevel(true,"SE_P","checkForAnomalousSpeedingEvent", "Number Format Exception during corroboration ratio calculation." + nfe.getLocalizedMessage());
        }
        return corroborationRatio > 1.1f;
    }

    public SpeedingEventProcessor(KernelCallbacks session, String name) {
        super(session, name);
        SpeedingEventConfig speedingEventConfig = RemoteConfig.getEventConfigByName("speeding", SpeedingEventConfig.class);
        if (null != speedingEventConfig) {
            speedThreshold = speedingEventConfig.getSpeedThresholdMph();
        } else {
            speedThreshold = 80f;
            DiagnosticLogger.logTaggedWithData("SE_P","SpeedingEventProcessor","Missing Speeding Event Config, using default threshold: " + speedThreshold);
        }
    }

    /**
     * Returns true only when the window holds four samples and their mean getSpeedMph() is at or
     * above the threshold. For example, speeds of 78, 80, 82 and 84 average 81, which passes a
     * threshold of 80. averageSpeed changes only when the window is full, and peakSpeed only on a
     * passing average.
     */
    private boolean isSpeeding() {
        //Only evaluate once the sliding window is full
        if (samples.isFull()) {
            //Calculate averageSpeed
            float speedSum = 0;
            Iterator<GpsSensorData> iterator = samples.iterator();
            while (iterator.hasNext()) {
                speedSum += iterator.next().getSpeedMph();
            }
            averageSpeed = speedSum / samples.size();

            //Current average >= speeding threshold
            if (averageSpeed >= speedThreshold) {
                //Update peak speed
                if ((0 == peakSpeed) || (averageSpeed > peakSpeed)) {
                    peakSpeed = averageSpeed;
                }
                return true;
            }
        }
        //not speeding
        return false;
    }

    /**
     * Refreshes the open event from the window. The detail fields are reused here: tag and notes
     * get the peak, duration gets the sensor time of the sample at index 2, averageSpeed gets that
     * time minus createdAt, and source gets the window average. The haversine distance between
     * samples 1 and 2, in miles, is added on each call, so the total grows by one hop per call.
     */
    private void updateEndValues() {
        if (null != currentEvent) {
            currentEvent.setTag(String.valueOf(peakSpeed));

            currentEvent.setNotes(String.valueOf(peakSpeed));
            currentEvent.setDuration(samples.get(2).getSensorTime());
            currentEvent.setAverageSpeed((double) (currentEvent.getDuration() - currentEvent.getCreatedAt()));
            //Average
            currentEvent.setSource(String.valueOf(averageSpeed));

            //Continually update distance
            currentEvent.setTotalDistance(currentEvent.getTotalDistance() + LocationMath.metersToMiles((float) GeoMath.INSTANCE.haversineDistance(samples.get(1).getLatitude(), samples.get(1).getLongitude(), samples.get(2).getLatitude(), samples.get(2).getLongitude())));
            //Set endAddress as lat,long
            currentEvent.setEndAddress("" + samples.get(2).getLatitude() + "," + samples.get(2).getLongitude());

            DiagnosticLogger.logDebugToFile(false, "SE_P", "setEndValues", "" + peakSpeed);
        }
    }

    /**
     * Never lets an exception escape and always returns true. Each call adds the sample to the
     * window first. While isSpeeding() is false and no event is open, nothing else happens.
     */
    @Override
    protected boolean evaluate(GpsSensorData y) {
        try {
            samples.add(y);
            //If is speeding
            if (isSpeeding()) {
                //Flag latest sample
                y.addFlag(3);

                if (null == currentEvent) {
                    //Start event
                    currentEvent = new TripStatisticsDetail();
                    currentEvent.setName(super.name);
                    // totalDistance is seeded with the rounded accuracy of sample 2, and
                    // updateEndValues adds travelled distance on top of it.
                    currentEvent.setCount(3);
                    //Set creation time
                    currentEvent.setCreatedAt(samples.get(2).getSensorTime());
                    currentEvent.setReason(String.valueOf(peakSpeed));
                    currentEvent.setTotalDistance(TripUtil.roundToInt(samples.get(2).getAccuracy()));
                    currentEvent.setEventCount(-1);
                    currentEvent.setTag(String.valueOf(averageSpeed));
                    //Start address as lat,long
                    currentEvent.setStartAddress("" + samples.get(2).getLatitude() + "," + samples.get(2).getLongitude());
                    eventClosed = false;
                }
                // This also runs for a newly opened event, so the new event already has end values
                // and one hop of distance.
                updateEndValues();

            } else if (null != currentEvent) {
                // One more refresh with the current window before the anomaly check reads notes,
                // totalDistance and averageSpeed.
                updateEndValues();
                if (isAnomalous(currentEvent)) {
                    DiagnosticLogger.logDebugToFile(false, "SE_P", "processLocationUpdateInternal", "checkForAnomalousSpeedingEvent :true. Speeding event detected was anomalous r_corrob > 1.1 " + corroborationRatio + "\n");
                    sink.logLines(new String[]{"checkForAnomalousSpeedingEvent :  r_corrob > 1.1, speeding event detected was anomalous " + corroborationRatio + "\n"});
                    // Only a speedBar below the threshold marks the processor anomalous. A
                    // speedBar above it replaces the peak in notes, and one exactly equal leaves
                    // notes holding the peak.
                    if (speedBar < speedThreshold) {
                        DiagnosticLogger.logDebugToFile(false, "SE_P", "processLocationUpdateInternal", "checkForAnomalousSpeedingEvent : true. r_corrob > 1.1 " + corroborationRatio + " speed bar greater than speed limit " + speedBar + "\n");
                        sink.logTagged(false, "SE_P", "checkForAnomalousSpeedingEvent : true ", "r_corrob > 1.1 " + corroborationRatio + " speed bar " + speedBar + " is less than speed limit " + speedThreshold + "\n");
                        anomalous = true;
                    } else {
                        if (speedBar > speedThreshold) {
                            currentEvent.setNotes(String.valueOf(speedBar));
                        }
                        DiagnosticLogger.logDebugToFile(false, "SE_P", "processLocationUpdateInternal", "checkForAnomalousSpeedingEvent : true. r_corrob > 1.1 " + corroborationRatio + " speed bar greater than speed limit " + speedBar + "\n");
                        sink.logTagged(false, "SE_P", "checkForAnomalousSpeedingEvent : true ", "r_corrob > 1.1 " + corroborationRatio + " speed bar " + speedBar + " is greater than speed limit " + speedThreshold + "\n");
                    }
                } else {
                    DiagnosticLogger.logDebugToFile(false, "SE_P", "processLocationUpdateInternal", "checkForAnomalousSpeedingEvent : false :  r_corrob ratio : " + corroborationRatio + "\n");
                    sink.logLines(new String[]{"checkForAnomalousSpeedingEvent :false :  r_corrob ratio : " + corroborationRatio + "\n"});
                }

                // The event is both added and dispatched. The peak and average are then zeroed, so
                // the next event measures its own peak.
                addItem(currentEvent);
                //Dispatch the event
                dispatchItem(currentEvent);
                peakSpeed = 0;
                averageSpeed = 0;
                eventClosed = true;
                //Reset existing current event
                currentEvent = null;
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "SE_P", "processLocationUpdateInternal", "Exception: " + e.getLocalizedMessage());
        }
        return true;
    }

    /**
     * Adds an event still open at this call without dispatching it, unless it was already closed
     * or the anomalous flag is set. The event is then dropped, so the next speeding sample opens a
     * new one.
     */
    @Override
    public void start() {
        if (null != currentEvent) {
            if (!eventClosed && !anomalous) {
                addItem(currentEvent);
                eventClosed = true;
            }

            currentEvent = null;
        }
    }

}
