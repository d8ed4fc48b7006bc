/*
 * Keeps a rolling buffer of accepted GPS fixes and, once a corroboration starts, snapshots that
 * buffer, collects later fixes as a trail for 90 seconds, then passes time-shifted copies of both
 * lists, plus post-trigger motion samples, to the callback. Fixes arrive through locationListener
 * after startGpsCorroboration registers it. startCorroboration arms a Timer whose task fires the
 * callback and resets state through clearState. The started flag turns repeat triggers into no-ops
 * until that reset or stop runs. The Timer task runs on the Timer's own thread and reads the same
 * lists and flags that the fix listener writes.
 */
package com.selrator.coreengine.obfuscated;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CollisionCorroborationManager {

    private List<GpsSensorData> locations = new ArrayList<>();
    /**
     * Snapshot of the buffer taken when a corroboration starts; it holds the same fix objects as
     * the buffer, which offsetTimestamps later clones.
     */
    private List<GpsSensorData> corroborationLocations = new ArrayList<>();
    /**
     * Holds fixes accepted while collecting is true, which is the 90 s after startCorroboration.
     */
    private List<GpsSensorData> trailLocations = new ArrayList<>();
    private final CorroborationCallback callback;
    private DetectionConfig config;
    private Logger logger;
    /**
     * Enables trail collection; it is set at start and cleared by the timer task before the lists
     * are copied.
     */
    private boolean collecting;
    /**
     * Guards startCorroboration so that only one run is active until clearState resets it.
     */
    private boolean started = false;
    private DataProcessor locationSource;
    private Timer timer;
    private GpsAccuracyFilter collisionFilter;

    private DataProcessor.UpdateListener<GpsSensorData> locationListener =
            new DataProcessor.UpdateListener<GpsSensorData>() {

                @Override
                public void onUpdate(GpsSensorData data) {
                    // A fix is kept only if the accuracy filter passes it and its speed is
                    // non-negative; otherwise it is logged when a logger exists.
                    if (!collisionFilter.shouldFilter(data, logger) && data.getSpeedMph() >= 0) {
                        locations.add(data);

                        if (collecting) {
                            trailLocations.add(data);
                        }

                        // The list is non-empty here because a fix was just added. Only one entry
                        // is removed per update, so the buffer can span more than 60 s: with the
                        // oldest fix at 0 ms and a new one at 61 000 ms, only the 0 ms fix is
                        // dropped.
                        if ((data.getTimeReceived() - locations.get(0).getTimeReceived()) > 60 * 1000) {
                            locations.remove(0);
                        }
                    } else if (logger != null) {
                        logger.logTagged("CollisionTag CCB_MGR", "onUpdate",
                                "low accuracy location ignored");
                    }
                }
            };

    public interface CorroborationCallback {
        void onCorroborated(DriveState data, List<MotionSampleWithMagnitude> postGpsData, List<GpsSensorData>
                corroborationLocations, List<GpsSensorData> trailLocations);
    }

    /**
     * Unregisters first so no fix lands after the lists are cleared; clearState also cancels any
     * pending end task, so the callback does not fire.
     */
    public boolean stop() {
        locationSource.unregisterFromLocationUpdates(locationListener);
        clearLocations();
        return true;
    }

    private void clearLocations() {
        clearState();

        if (locations != null) {
            locations.clear();
        }
    }

    public boolean startGpsCorroboration() {
        TraceLogger.log("CorroborationManager", "startCollisionGPSCorroboration");
        locationSource.registerForLocationUpdates(locationListener);
        return false;
    }

    /**
     * Returns shifted copies, so the given fixes, which the rolling buffer may still hold, keep
     * their times. Times become relative to the offset: a fix received 1000 ms before it becomes
     * -1000. An exception stops the loop and returns only the entries shifted so far.
     */
    private List<GpsSensorData> offsetTimestamps(List<GpsSensorData> locations, long offset) {
        List<GpsSensorData> offsetList = new ArrayList<>();

        try {
            for (GpsSensorData data : locations) {
                GpsSensorData shifted = data.clone();
                shifted.setTimeReceived(data.getTimeReceived() - offset);
                offsetList.add(shifted);
            }
        } catch (Exception e) {
            if (logger != null) {
                logger.logWithLevel(true, "CollisionTag CCB_MGR", "getSignificantLocationList",
                        "Exception = " + e.getLocalizedMessage());
            }
        }

        return offsetList;
    }

    /**
     * A cancelled Timer cannot be scheduled again, so the field is nulled and scheduleEndTask
     * creates a fresh one on the next run.
     */
    private void clearState() {
        collecting = false;
        started = false;

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        if (corroborationLocations != null) {
            corroborationLocations.clear();
        }

        if (trailLocations != null) {
            trailLocations.clear();
        }
    }

    /**
     * The current time becomes the offset for both lists, so in the callback snapshot fixes carry
     * negative times and trail fixes, received later, carry positive ones.
     */
    public void startCorroboration(DriveState data, CollisionDataManager collisionDataManager) {

        if (!started) {
            long gpsCorroborationEndTime = System.currentTimeMillis();
            started = true;
            collecting = true;
            trailLocations.clear();
            corroborationLocations.clear();
            // Copies the fix references, not the fixes; after this the rolling buffer keeps
            // changing on its own.
            corroborationLocations.addAll(locations);

            scheduleEndTask(data, collisionDataManager, gpsCorroborationEndTime);
        }
    }

    private void scheduleEndTask(final DriveState data,
                                 final CollisionDataManager collisionDataManager,
                                 final long gpsCorroborationEndTime) {
        if (logger != null) {
            logger.logWithLevel(true, "CollisionTag CCB_MGR", "startTrailCorroboration",
                    "scheduling timer task for 90 seconds gpsCorroborationEndTime = "
                            + gpsCorroborationEndTime);
        }

        if (timer == null) {
            timer = new Timer();
        }
        // Post-trigger motion collection starts here and stops in the task; with a null manager
        // the callback receives null postGpsData.
        if (collisionDataManager != null) {
            collisionDataManager.startPostGpsCollection(data);
        }
        timer.schedule(new TimerTask() {
            @Override
            public void run() {

                // Stops trail growth before the trail list is copied.
                collecting = false;
                List<MotionSampleWithMagnitude> postGpsData = null;
                if (collisionDataManager != null) {
                    postGpsData = collisionDataManager.stopPostGpsCollection();
                }

                List<GpsSensorData> sampledTrailLocations = offsetTimestamps(trailLocations,
                        gpsCorroborationEndTime);
                List<GpsSensorData> sampledLocations = offsetTimestamps(corroborationLocations,
                        gpsCorroborationEndTime);

                callback.onCorroborated(data, postGpsData, sampledLocations, sampledTrailLocations);
                // The callback received new lists of copied fixes, so clearing the fields does not
                // empty them.
                clearState();
            }
        }, 90 * 1000);
    }

    /**
     * Each instance gets its own accuracy filter; no fixes arrive until startGpsCorroboration is
     * called.
     */
    public CollisionCorroborationManager(CorroborationCallback callback, DetectionConfig config,
                                         Logger logger, DataProcessor locationSource) {
        this.logger = logger;
        this.config = config;
        this.locationSource = locationSource;
        this.callback = callback;
        this.collisionFilter = new GpsAccuracyFilter();
    }
}
