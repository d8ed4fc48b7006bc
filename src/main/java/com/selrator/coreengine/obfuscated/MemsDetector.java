package com.selrator.coreengine.obfuscated;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Detects MEMS events. Sliding accelerometer windows are checked for a percentile magnitude above
 * a threshold, and each trigger is confirmed after a delay by a GPS speed drop before the listener
 * receives it. Samples arrive through the sensor hub listeners, and corroboration runs on a Timer
 * thread.
 */
public class MemsDetector {

    public interface EventCallback {
        void onEvent(DriveState memsState);

        void onLocation(GpsSensorData location);
    }

    private final EventCallback listener; // callback for MEMS events and the first location
    private GpsAccuracyFilter locationFilter; // location filter
    private DataProcessor sensorHub; // sensor data source
    private DetectionConfig config;  // collision configuration set

    // State collected from sensors
    final private List<MotionSampleWithMagnitude> accelSamples = new ArrayList<>(); // recent accel samples
    final private List<GpsSensorData> locationPoints = new ArrayList<>(); // recent GPS points
    private Map<Long, ThresholdConfig> eventsByTime; // mems events stored while accel max is enabled
    // It is used to check if gps data has already been corroborated or not
    private boolean gpsCorroborated = false;

    // Utility and diagnostics data
    private Logger logger; // core logging
    /**
     * Created on the first scheduled corroboration and set to null whenever cancelled, because a
     * cancelled Timer cannot take new tasks.
     */
    private Timer timer;
    // Sensor time of the last sample removed by trimming
    private long lastTrimTime = 0;
    private boolean accelReceived = false;
    private boolean locationReceived = false;
    /**
     * Lets the miscalibration error go out at most once per start; only startMemsEvaluation clears
     * it.
     */
    private boolean anomalyReported;
    /**
     * Window counters reported by trackWindowStats on stop. resetState zeroes the first two, while
     * anomalyWindowCount is zeroed only by startMemsEvaluation.
     */
    private long sufficientWindowCount = 0;
    private long insufficientWindowCount = 0;
    private long anomalyWindowCount = 0;

    // EWMA state for accelerometer calibration check
    private float ewmaMagnitude = 9.80665f; // initialized to nominal gravity
    private long ewmaTime = 0; // sensor time of last EWMA update (ns timebase)
    /**
     * Exists only between start and stop; while it is null, accelerometer samples are not buffered
     * here.
     */
    private BoundedQueue<MotionSampleWithMagnitude> recentAccel = null;

    /**
     * @param listener Event callback
     * @param config   The detection configuration
     * @param logger   If supplied, informational logging is generated
     * @param hub      The sensor data source
     */
    public MemsDetector(EventCallback listener,
                        DetectionConfig config,
                        Logger logger,
                        DataProcessor hub) {
        this.logger = logger;
        this.config = config;
        this.sensorHub = hub;
        this.listener = listener;
        this.locationFilter = new GpsAccuracyFilter();
    }

    private class AccelMagnitudeComparator implements Comparator<MotionSampleWithMagnitude> {
        @Override
        public int compare(MotionSampleWithMagnitude modMotionSample, MotionSampleWithMagnitude t1) {
            return Float.compare(modMotionSample.getMagnitude(), t1.getMagnitude());
        }
    }


    private class AccelTimeComparator implements Comparator<MotionSampleWithMagnitude> {
        @Override
        public int compare(MotionSampleWithMagnitude modMotionSample, MotionSampleWithMagnitude t1) {
            // Use the sensor clock to do ordering
            return Long.compare(modMotionSample.getSensorTime(), t1.getSensorTime());
        }
    }

    /**
     * Solves the logistic model ln(p/(1-p)) = gamma0 + gammaV*speed + gammaA*a for a, with p =
     * gammaP. Example: gammaP 0.5 makes the log term 0, so gamma0 2, gammaV 0.1, gammaA 1 and
     * speed 10 give (0 - 2 - 1) / 1 = -3. Returns 0 when an exception is thrown.
     */
    private float computeDecelerationThreshold(float initialSpeed) {
        float result = 0f;
        try {
            double expPart = (Math.log(config.getGammaP() /
                    (1.0 - config.getGammaP())) -
                    config.getGamma0() -
                    config.getGammaV() * initialSpeed) /
                    config.getGammaA();
            //used natural log (ln)
            result = (float) expPart;
            if (logger != null) {
                logger.logWithLevel(true, "CollisionTag C_MEM_MGR", "getDecelerationRateThreshold", " decelerationRate = " + result +
                        " with initial speed = " + initialSpeed);
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.logWithLevel(true, "CollisionTag C_MEM_MGR", "getDecelerationRateThreshold", " Exception = " + e.getLocalizedMessage());
            }
        }

        return result;
    }

    /**
     * Cancels every pending corroboration task, not only the latest one.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Utility function to compute average deceleration from, endpoint speeds.
     *
     * @param targetImpact The location point nearer to impact in time
     * @param startImpact  The location point that is further from impact in time
     * @return The average deceleration
     */
    private float computeSpeedDrop(GpsSensorData targetImpact, GpsSensorData startImpact) {
        if (logger != null) {
            logger.logTagged("CollisionTag C_MEM_MGR", "locPoint,previousLocPoint", targetImpact.getSpeedMph() + ","
                    + startImpact.getSpeedMph()
                    + "time : " + targetImpact.getSensorTime() + "-" + startImpact.getSensorTime());
        }

        // The divisor is fractional seconds, so 2500 ms becomes 2.5 and speeds 20 and 10
        // m/s give (10 - 20) / 2.5 = -4. A negative result means the speed fell.
        float speedDrop = (targetImpact.getSpeedMph() - startImpact.getSpeedMph()) /
                //we need to convert to seconds so dividing by 1000
                ((targetImpact.getSensorTime() - startImpact.getSensorTime()) / 1000f);
        if (logger != null) {
            logger.logWithLevel(true, "CollisionTag C_MEM_MGR", "getSpeedDrop", "speedDrop = " + speedDrop);
        }
        return speedDrop;
    }

    /**
     * Reset the collected state of the MEMS evaluation
     */
    private void resetState() {
        if (accelSamples != null) {
            accelSamples.clear();
        }
        if (locationPoints != null) {
            locationPoints.clear();
        }
        gpsCorroborated = false;
        lastTrimTime = 0;
        accelReceived = false;
        locationReceived = false;
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        insufficientWindowCount = 0;
        sufficientWindowCount = 0;
        if (eventsByTime != null) {
            // With the map null, storeEvent, removeEvent and clearEvents do nothing.
            eventsByTime = null;
        }

        if (recentAccel != null) {
            recentAccel = null; // release buffer
        }
    }

    /**
     * Trim accelerometer samples
     */
    private long trimAccelSamples(long lastRemovedSensorTime) {
        long start = accelSamples.get(0).getSensorTime();
        Iterator<MotionSampleWithMagnitude> it = accelSamples.iterator();
        while (it.hasNext()) {
            MotionSampleWithMagnitude next = it.next();
            long delta = next.getSensorTime() - start;
            // Drop the samples of the first 100 ms of the window
            if (delta < 1e8) {
                lastRemovedSensorTime = next.getSensorTime();
                it.remove();
            } else {
                break;
            }
        }
        return lastRemovedSensorTime;
    }

    /**
     * Exponentially weighted moving average of the acceleration magnitude.
     */
    private float smoothMagnitude(Float magnitude) {
        return config.getAlphaAnomaly() * magnitude + ((1 - config.getAlphaAnomaly()) * ewmaMagnitude);
    }

    /**
     * With accel max on, every stored event, not just this one, is attached and the store is then
     * cleared; the order follows HashMap iteration. Without accel max, the queue set at trigger
     * time is left as it is.
     */
    private void publishEvents(DriveState memsState) {
        if (config.isAccelMax()) {
            LinkedList<ThresholdConfig> activityQueue = new LinkedList<>();
            activityQueue.addAll(eventsByTime.values());
            memsState.setActivityQueue(activityQueue);
            clearEvents();
        }
    }

    /**
     * Corroborate a MEMS event with the speed drop seen in the GPS points around it, then
     * publish the event if it is not rejected
     */
    private void processGpsCorroboration(List<GpsSensorData> locationList, DriveState memsState) {

        //** perform GPS checking for less than 3 points ** //
        List<GpsSensorData> decelerationWindow = TripUtils.getDecelerationWindow(locationList,
                (long) (config.getDelayBeforeMemsEvent() * 1000), memsState.getTimestamp(),
                (long) (config.getDelayAfterMemsEvent() * 1000), logger);

        if (decelerationWindow.size() < 3) {

            // Pending corroborations of other triggers are dropped once one event is published.
            cancelTimer();

            gpsCorroborated = true;
            TraceLogger.log(" GPSCorroboration ", "SpeedDrop = -1" + "decelerationWindow.size() " + decelerationWindow.size());
            if (logger != null) {
                logger.logWithLevel(true, "CollisionTag C_MEM_MGR", "processGPSCorroborationSpeedDrop", "location points are less than 3, setting deceleration rate to -1 ");
            }
            // Data points are needed to process the GPS corroboration. These values are set to -1 to indicate
            //   that they are not available.
            memsState.setBearing(-1);
            memsState.setPitch(-1);
            memsState.setRoll(-1);
            memsState.setStartTime(-1);
            memsState.setEndTime(memsState.getTimestamp());

            publishEvents(memsState);

            // Diagnostics
            if (logger != null) {
                logger.logMessage("CollisionTag : location points are less than 3, setting deceleration rate to -1 \n");
            }
        } else {
            //now check if its above threshold  ** //
            float lowestAverageDeceleration = 0;
            GpsSensorData decelPoint = null;
            // Each step compares points two apart, i and i + 2, so a window of 5 points gives 3
            // pairs. Because the search starts from 0, only drops below zero are recorded, and
            // decelPoint stays null when no pair slows down.
            for (int i = 0; i < decelerationWindow.size() - 2; i++) {
                GpsSensorData locLater = decelerationWindow.get(i + 2);
                GpsSensorData locEarlier = decelerationWindow.get(i);
                float averageDeceleration = computeSpeedDrop(locLater, locEarlier);
                if (averageDeceleration < lowestAverageDeceleration) {
                    // Remember the point where the lowest average deceleration starts
                    lowestAverageDeceleration = averageDeceleration;
                    decelPoint = decelerationWindow.get(i);
                }
            }

            // get threshold
            float decelerationRateThreshold = computeDecelerationThreshold((float) memsState.getSpeed());

            //** rate of deceleration is less than the desired threshold **/
            if (decelPoint != null && lowestAverageDeceleration <= decelerationRateThreshold) {
                cancelTimer();
                gpsCorroborated = true;
                // The bearing, pitch and roll fields carry the drop rate, the speed where the drop
                // starts and the speed two points later.
                memsState.setBearing(lowestAverageDeceleration);
                memsState.setPitch(decelPoint.getSpeedMph());
                memsState.setRoll(decelerationWindow.get(decelerationWindow.indexOf(decelPoint) + 2).getSpeedMph());
                // Start and end times use the received time, not the sensor time used for the
                // rate.
                memsState.setStartTime(decelPoint.getTimeReceived());
                memsState.setEndTime(decelerationWindow.get(decelerationWindow.size() - 1).getTimeReceived());

                // publish the events
                publishEvents(memsState);

                if (logger != null) {
                    logger.logMessage("CollisionTag : GPS deceleration corroboration was satisfied "
                            + "with a deceleration of " + lowestAverageDeceleration + " mph/s \n");
                }
                if (logger != null) {
                    logger.logWithLevel(true, "CollisionTag C_MEM_MGR", "processGPSCorroborationSpeedDrop", "GPS deceleration corroboration was satisfied "
                            + "with a deceleration of " + lowestAverageDeceleration + " mph/s ");
                }

            } else {
                // GPS corroboration failed; the event is not published
                if (config.isAccelMax()) {
                    /* Received an event, but the event failed, so remove it
                     from the stored events */
                    removeEvent(memsState.getTimestamp());
                }

                // Diagnostics
                TraceLogger.log(" GPSCorroboration ", "Speed drop,fail= " + lowestAverageDeceleration);
                if (logger != null) {
                    logger.logWithLevel(true, "CollisionTag C_MEM_MGR", "processGPSCorroborationSpeedDrop", "GPS deceleration corroboration was failed, deceleration = " + lowestAverageDeceleration);
                }
                if (logger != null) {
                    logger.logMessage("CollisionTag : GPS deceleration corroboration was failed, deceleration = " + lowestAverageDeceleration + "\n");
                }

                // The timer is left running and gpsCorroborated stays false, so later windows can
                // still trigger and pending tasks still run.
                return;
            }
        }

        // Called on the Timer thread, not on the thread that delivered the sensor data.
        listener.onEvent(memsState);
    }

    /**
     * Finds the location point with the highest speed within the configured delay before the
     * trigger time. If there is none, the latest point is used when it is older than the trigger
     * time by at most a minute.
     */
    private GpsSensorData findInitialLocation(long triggerTime) {
        synchronized (locationPoints) {
            int locationPointsSize = locationPoints.size();
            if (locationPointsSize <= 0) {
                return null;
            }
            float maxSpeed = 0;
            long start = triggerTime - (long) (config.getDelayBeforeMemsEvent() * 1000);
            GpsSensorData maxLocBean = null;

            for (int i = locationPoints.size() - 1; i >= 0; i--) {
                GpsSensorData currentLocBean = locationPoints.get(i);
                speedTrace(triggerTime, i, currentLocBean);
                if (currentLocBean.getTimeReceived() < start) {
                    break;
                }
                maxView(i, currentLocBean);
                // Remember the highest speed seen before the trigger time
                if (currentLocBean.getTimeReceived() < triggerTime && currentLocBean.getSpeedMph() >= maxSpeed) {
                    maxSpeed = currentLocBean.getSpeedMph();
                    maxLocBean = currentLocBean;
                }
            }


            if (maxLocBean == null) {
                // Only writes a trace line.
                getDefaultLoc(triggerTime);
                // Fallback: the newest point, used only if it precedes the trigger by at most
                // 60000 ms.
                GpsSensorData defaultLoc = locationPoints.get(locationPoints.size() - 1);
                if (defaultLoc.getTimeReceived() < triggerTime) {
                    if (triggerTime - defaultLoc.getTimeReceived() <= 60000) {
                        maxLocBean = defaultLoc;
                    }
                }

            }
            return maxLocBean;
        }
    }

    private void getDefaultLoc(long triggerTime) {
        TraceLogger.log("C_MEM_MGRcalculateInitialSpeed", "No point in last 4.5");
    }

    private void maxView(int i, GpsSensorData currentLocBean) {
        TraceLogger.log("C_MEM_MGRcalculateInitialSpeed location", "Pos = " + (i) + " time rcvd = " + currentLocBean.getTimeReceived());
    }

    private void speedTrace(long triggerTime, int i, GpsSensorData currentLocBean) {
        TraceLogger.log("CollisionLocationBean", "loc diff = " + (triggerTime - currentLocBean.getTimeReceived()));

        currentLocBean.getSpeedMph();
    }

    /**
     * Checks whether the EWMA of the acceleration magnitude exceeds the anomaly limit and reports
     * the miscalibration once.
     *
     * @return true if an acceleration anomaly is present
     */
    private boolean checkAccelAnomaly() {
        if (ewmaMagnitude > config.getLimitAnomaly() * 9.806650161743164) {
            anomalyWindowCount++;
            if (!anomalyReported) {
                reportMiscalibration();
            }
            return true;
        }
        return false;
    }

    /**
     * Clear developed events if processed.
     */
    private void clearEvents() {
        if (eventsByTime != null) {
            synchronized (eventsByTime) {
                eventsByTime.clear();
            }
        }
    }

    /**
     * Stores the features of an event until it is corroborated with GPS.
     */
    private void storeEvent(long triggerTime, ThresholdConfig features) {
        // Does nothing before start or without accel max, because the map is then null. A repeated
        // trigger time replaces the earlier features.
        if (eventsByTime != null) {
            synchronized (eventsByTime) {
                eventsByTime.put(triggerTime, features);
            }
        }
    }

    /**
     * Removes the stored event for the given timestamp.
     */
    private void removeEvent(long timestamp) {
        if (eventsByTime != null) {
            synchronized (eventsByTime) {
                eventsByTime.remove(timestamp);
            }
        }
    }

    /**
     * Builds the trigger features of a MEMS window and reports them to the diagnostic logger.
     */
    private ThresholdConfig extractFeatures(List<MotionSampleWithMagnitude> samples, DriveState state) {
        List<MotionSampleWithMagnitude> data = new ArrayList<>();
        data.addAll(samples);
        // The caller has already sorted the list by magnitude, so the copy is put back in
        // sensor-time order before the features are built.
        Collections.sort(data, new AccelTimeComparator());

        // score the events
        BoundedQueue<MotionSampleWithMagnitude> ctx = new BoundedQueue<>(100);
        // Snapshot of up to the last 100 samples, taken under the same lock the accelerometer path
        // writes with.
        synchronized (recentAccel) {
            ctx.addAll(recentAccel);
        }
        ThresholdConfig thresholds = SensorFeatures.buildFeatures(data, ctx, state);

        // diagnose the scores
        if (logger != null) {
            logger.logWithLevel(true, "CollisionTag C_MEM_MGR",
                    "generateMemsTriggerFeatures", " MEMS Trigger Features "
                            + LocaleConstants.StatusLevel.LEVEL_1.name() + " = " + thresholds.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_1.name())
                            + " " + LocaleConstants.StatusLevel.LEVEL_2.name() + " = " + thresholds.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_2.name())
                            + " " + LocaleConstants.StatusLevel.LEVEL_3.name() + " = " + thresholds.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_3.name())
                            + " " + LocaleConstants.StatusLevel.LEVEL_4.name() + " = " + thresholds.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_4.name())
                            + " " + LocaleConstants.StatusLevel.LEVEL_5.name() + " = " + thresholds.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_5.name())
                            + "  mems time = " + state.getTimestamp() + "\n");
        }
        if (logger != null) {
            logger.logMessage("CollisionTag  MEMS Trigger Features "
                    + LocaleConstants.StatusLevel.LEVEL_1.name() + " = " + thresholds.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_1.name())
                    + " " + LocaleConstants.StatusLevel.LEVEL_2.name() + " = " + thresholds.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_2.name())
                    + " " + LocaleConstants.StatusLevel.LEVEL_3.name() + " = " + thresholds.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_3.name())
                    + " " + LocaleConstants.StatusLevel.LEVEL_4.name() + " = " + thresholds.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_4.name())
                    + " " + LocaleConstants.StatusLevel.LEVEL_5.name() + " = " + thresholds.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_5.name())
                    + "  mems time = " + state.getTimestamp() + "\n");
        }
        return thresholds;
    }

    /**
     * Schedules the GPS corroboration of an event after the configured delay, using the
     * location points collected by then.
     */
    private void scheduleGpsCorroboration(DriveState state) {

        TraceLogger.log("GPSCorroboration ", "calculateDerivedAccelerationRate");
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                List<GpsSensorData> locationList = new ArrayList<>();
                locationList.addAll(locationPoints);
                processGpsCorroboration(locationList, state);
            }
        }, (long) (config.getDelayAfterMemsEvent() * 1000));
    }

    /**
     * On an accelerometer sample, update the EWMA and add the sample to the window. Once the
     * window spans the configured duration, it is checked for a MEMS trigger and trimmed.
     */
    private void onAccelSample(MotionSampleWithMagnitude data) {

        if (data != null) {
            synchronized (accelSamples) {
                // Update the EWMA at most every 20 ms of sensor time (ns)
                if (data.getSensorTime() >= ewmaTime + 2e7) {
                    ewmaMagnitude = smoothMagnitude(data.getMagnitude());
                    TraceLogger.log("Collision EWMA", "mEwma: " + ewmaMagnitude + " magnitude: " + data.getMagnitude());
                    ewmaTime = data.getSensorTime();
                }

                accelSamples.add(data);
                if (recentAccel != null) {
                    // maintain buffer of recent samples
                    synchronized (recentAccel) {
                        recentAccel.add(data);
                    }
                }

                // Collection is completed once the window spans the MEMS window duration
                String log; // Diagnostics
                // The window duration is in seconds and is converted to nanoseconds: 0.5 s gives
                // 5e8 ns, measured from the oldest kept sample.
                if (data.getSensorTime() - accelSamples.get(0).getSensorTime() >= (long) (config.getMemsWindowDuration() * 1.0e9)) {
                    // Take a snapshot of the current window and check for a trigger event.
                    List<MotionSampleWithMagnitude> sampleSet = new ArrayList<>(accelSamples);
                    lastTrimTime = trimAccelSamples(lastTrimTime);
                    checkMemsTrigger(sampleSet);
                    // Diagnostics
                    log = "after removal " + accelSamples.size();
                } else {
                    // Diagnostics
                    log = "collecting accelerometer data";
                }
                TraceLogger.log("CollisionDetection", log);
            }
        } else {
            if (logger != null) {
                logger.logTagged("CollisionTag C_MEM_MGR", "onSensorChangeInternal", "accelData is null");
            }
        }
    }

    /**
     * On a location point that passes the filter, add it to the list, keeping about the last
     * 10 seconds of points
     */
    private void onLocationSample(GpsSensorData location) {
        if (!locationFilter.shouldFilter(location, logger)) {
            if (location.getSpeedMph() >= 0) {
                // Speed values of less than zero are invalid; do not add.
                synchronized (locationPoints) {
                    locationPoints.add(location);
                    int lpSize = locationPoints.size();
                    if (lpSize > 0) {
                        long diff = location.getTimeReceived() - locationPoints.get(0).getTimeReceived();
                        if (diff > 10000) {
                            locationPoints.remove(0);
                        }
                    }
                }
                TraceLogger.log("CollisionLocationBean", "mLocationList size = " + locationPoints.size());
            }
        }
    }

    /**
     * Check the accelerometer window against the configured thresholds. If the window triggers a
     * MEMS event, the GPS corroboration is scheduled.
     */
    private void checkMemsTrigger(List<MotionSampleWithMagnitude> accelDataList) {
        boolean accelAnomaly = checkAccelAnomaly();

        if (!checkPointCount(accelDataList.size())) {
            return;
        }

        if (accelAnomaly || gpsCorroborated) {
            return;
        }

        long mEventStartTime;
        long mEventStartTimeSensorTime = 0;
        float mInitialSpeed;

        List<MotionSampleWithMagnitude> mAccelerationList = accelDataList;
        // Read before the in-place magnitude sort below, which reorders this same list.
        mEventStartTime = mAccelerationList.get(0).getSystemTimeStamp();
        mEventStartTimeSensorTime = mAccelerationList.get(0).getSensorTime();

        GpsSensorData locPoint = findInitialLocation(mEventStartTime);
        if (locPoint != null) {
            mInitialSpeed = locPoint.getSpeedMph();
        } else {
            return;
        }
        String failureReason;

        TraceLogger.log("CollisionDetection= ", "checkPercentageOfPointsExceededForMEMSTrigger data size = " + accelDataList.size());

        // Both speed bounds are exclusive.
        if (mInitialSpeed > config.getMinSpeedStartMemsEvent()
                && mInitialSpeed < config.getMaxSpeedStartMemsEvent()) {
            TraceLogger.log("CollisionDetection= ", "mInitialSpeed = " + mInitialSpeed);
            // Begin the algorithm search
            Collections.sort(accelDataList, new AccelMagnitudeComparator());

            for (int i = 0; i < accelDataList.size(); i++) {
                // Percentile rank of sample i in ascending magnitude order. Example: 50 samples
                // with a 10 percent setting need a rank above 90.001, first reached at i = 45
                // (rank 92), which leaves the top 5 samples at or above it. The small offset keeps
                // an exact rank of 90 from passing.
                float index = ((float) (i + 1) / (float) (accelDataList.size())) * 100.0f;
                if (index > 100.0f - config.getPercentageOfPointsAboveThreshold() + 0.001f) {
                    // First sample at the configured percentile of the magnitudes
                    TraceLogger.log("CollisionDetection= ", "MEMS%pass=" + index);
                    float peakAccelerationForWindow = accelDataList.get(i).getMagnitude();
                    double peakAcceleration = peakAccelerationForWindow;
                    // The threshold is in g scaled by standard gravity, and it is compared with
                    // the percentile sample rather than the maximum.
                    if (peakAcceleration >= config.getAccelerationMagnitudeThreshold() * 9.806650161743164) {

                        // Heading and speed both carry the initial speed, and distance carries the
                        // window duration.
                        DriveState state = new DriveState();
                        state.setTimestamp(mEventStartTime);
                        state.setAccuracy(peakAccelerationForWindow);
                        state.setHeading(locPoint.getSpeedMph());
                        state.setSpeed(locPoint.getSpeedMph());
                        state.setLocation(locPoint);
                        state.setDistance(config.getMemsWindowDuration());

                        ThresholdConfig features = extractFeatures(accelDataList, state);

                        // store or attach the event features
                        if (config.isAccelMax()) {
                            storeEvent(state.getTimestamp(), features);
                        } else {
                            Queue<ThresholdConfig> memsEvents = new LinkedList<>();
                            memsEvents.add(features);
                            state.setActivityQueue(memsEvents);
                        }

                        // Diagnostics
                        if (logger != null) {
                            logger.logWithLevel(true, "CollisionTag C_MEM_MGR", "checkPercentageOfPointsExceededForMEMSTrigger", "MEMS window criterion was satisfied with a value of "
                                    + (peakAcceleration / 9.806650161743164) + " g and a speed of " + locPoint.getSpeedMph()
                                    + " mph, eventStartTime = " + mEventStartTime);
                        }
                        if (logger != null) {
                            logger.logMessage("CollisionTag : MEMS window criterion was satisfied with a value of "
                                    + (peakAcceleration / 9.806650161743164) + " g and a speed of " + locPoint.getSpeedMph()
                                    + " mph, eventStartTime = " + mEventStartTime + " eventStartSensorTime " + mEventStartTimeSensorTime + "\n");
                        }

                        // Set up timer
                        scheduleGpsCorroboration(state);

                        // Diagnostics
                        TraceLogger.log("CollisionDetection= ", "MEMS event occurred " + peakAccelerationForWindow);
                    }
                    // Only the first sample past the percentile is tested; the method returns
                    // whether or not it passes.
                    return;
                } else {
                    TraceLogger.log("CollisionDetection= ", "MEMS%fail=" + index);
                }
            }
            return;
        } else {
            // Diagnostics
            failureReason = "MinSpeedfail , mInitia lSpeed = " + mInitialSpeed;
        }
        TraceLogger.log("CollisionDetection= ", failureReason);
    }

    /**
     * Check the minimum number of accelerometer points within the current window and count
     * the windows with and without enough points.
     */
    private boolean checkPointCount(int totalPoints) {
        if (totalPoints < config.getMinPointsInMemsWindow()) {
            insufficientWindowCount++;
            return false;
        }
        sufficientWindowCount++;
        return true;
    }

    /**
     * Report an error to the diagnostic logger that contains information for calibration error.
     */
    private void reportMiscalibration() {
        // EWMA exceeded anomaly threshold; do not report again
        // until the next start.
        ErrorInfo trackedEvent = new ErrorInfo("ErrorAccelerometerMiscalibrated",
                20001, "Accelerometer anomaly detected - Operating system is exhibiting " +
                "unphysical levels of sustained acceleration. This occurs when the moving " +
                "average of acceleration magnitude exceeds unphysical levels.  The " +
                "collision capability will be deactivated under this error condition.");
        if (logger != null) {
            logger.logEntry(trackedEvent);
        }
        // Set even without a logger, so the error is not raised again in this run.
        anomalyReported = true;
    }

    /**
     * Report window statistics to the diagnostic logger.
     */
    private void trackWindowStats() {
        if (logger != null) {
            logger.logWithLevel(true, "CollisionTag C_MEM_MGR", " trackMEMSWindows", "Number of MEMS windows evaluated: " +
                    (sufficientWindowCount + insufficientWindowCount) + "; number of MEMS windows with sufficient "
                    + "points: " + sufficientWindowCount);
        }
        if (logger != null) {
            logger.logWithLevel(true, "CollisionTag C_MEM_MGR", " trackMEMSWindows", "Number of MEMS windows evaluated: " +
                    (sufficientWindowCount + insufficientWindowCount) + "; number of MEMS windows with acceleration anomaly: "
                    + anomalyWindowCount);
        }
    }

    /**
     * Forwards only the first location of each start to the listener. Every location, including
     * that one, then goes through the filter.
     */
    private DataProcessor.UpdateListener<GpsSensorData> locationListener = new DataProcessor.UpdateListener<GpsSensorData>() {
        @Override
        public void onUpdate(final GpsSensorData data) {
            if (!locationReceived) {
                locationReceived = true;
                listener.onLocation(data);

                if ((logger != null)) {
                    logger.logTagged("CollisionTag C_MEM_MGR",
                            "mLocationListenerForMEMS onUpdate",
                            "1 Location data received = " + data.toString());
                }
            }
            onLocationSample(data);
        }
    };

    /**
     * The first sample is only logged; all samples are processed.
     */
    private DataProcessor.UpdateListener<MotionSampleWithMagnitude> accelListener = new DataProcessor.UpdateListener<MotionSampleWithMagnitude>() {
        @Override
        public void onUpdate(final MotionSampleWithMagnitude data) {
            if (!accelReceived) {
                accelReceived = true;

                // Diagnostic: identify that there was at least some recent data
                if ((logger != null)) {
                    logger.logWithLevel(true, "CollisionTag C_MEM_MGR", "mAccelerometerListener onUpdate",
                            "1 Accelerometer data received = "
                                    + data.getSensorTime() + ","
                                    + data.getAxisX() + ","
                                    + data.getAxisY() + ","
                                    + data.getAxisZ()
                                    + "," + TripUtils.formatTimestamp(data.getSystemTimeStamp(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));

                }
            }
            onAccelSample(data);
        }
    };

    /**
     * The buffers are created before registering so the first callbacks find them. eventsByTime
     * exists only with accel max on.
     */
    public void startMemsEvaluation() {
        if (config.isAccelMax()) {
            eventsByTime = new HashMap<>();
        }

        recentAccel = new BoundedQueue<>(100);

        // Initialize local tracking for new driving period
        insufficientWindowCount = 0;
        sufficientWindowCount = 0;
        anomalyWindowCount = 0;

        // EWMA initialization (both fields)
        ewmaTime = 0;
        ewmaMagnitude = 9.80665f; // nominal gravity as starting point

        accelReceived = false;
        locationReceived = false;

        sensorHub.registerForLocationUpdates(locationListener);
        sensorHub.registerForAccelerometerUpdates(accelListener);

        anomalyReported = false;

        // Diagnostics
        if (logger != null) {
            logger.logWithLevel(true, "CollisionTag C_MEM_MGR", "startMEMSEvaluation", "MEMS evaluation started");
        }
    }

    /**
     * Unregisters first so no sample arrives while the state is reset. The stats are logged before
     * resetState zeroes the counters.
     */
    public void stopMemsEvaluation() {
        sensorHub.unregisterFromAccelerometerUpdates(accelListener);
        sensorHub.unregisterFromLocationUpdates(locationListener);

        // Report on window metrics of processed values.
        trackWindowStats();

        resetState();

        // Diagnostics
        if (logger != null) {
            logger.logWithLevel(true, "CollisionTag C_MEM_MGR", "stopMEMSEvaluation", "MEMS evaluation stopped");
        }
    }

    /**
     * Clears only the block set by a published event; windows and pending timers are untouched.
     */
    public void resumeEvaluation() {
        if (logger != null) {
            logger.logMessage("CollisionTag : Resuming MEMS evaluation\n");
        }

        // Allow new MEMS events to be evaluated again
        gpsCorroborated = false;
    }

}
