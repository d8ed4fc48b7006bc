/*
 * Buffers accelerometer, gyroscope and barometer samples from a DataProcessor and packages a
 * window of them into a TripEventData collision payload. startCollection clears all state and
 * registers three listeners, which keep rolling buffers of at most 1499 samples each.
 * startPostGpsCollection copies those buffers into working lists and sets collecting, so new
 * samples are appended there as well; stopPostGpsCollection stops that growth.
 * sendCollisionDataForTrip then adds GPS, confidence and drive-state data and delivers the payload
 * to a GpsUpdateListener and a CollisionDataListener on a new thread. A generation counter decides
 * whether that thread may clear the working lists, and stopCollection unregisters the listeners
 * and resets.
 */
package com.selrator.coreengine.obfuscated;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CollisionDataManager {
    /**
     * Source of the three sensor streams. startCollection and stopCollection register and
     * unregister the same listener fields on it.
     */
    private DataProcessor sensorSource;
    /**
     * Set only by startPostGpsCollection and cleared by stopPostGpsCollection and resetCollection.
     * While it is true, each incoming sample is also appended to the working lists.
     */
    private boolean collecting;
    /**
     * Makes startPostGpsCollection act once per collection. It is reset by startCollection,
     * stopPostGpsCollection and resetCollection.
     */
    private boolean postGpsActive = false;
    private Logger collisionLogger;
    private DetectionConfig settings;
    /**
     * Timestamp of the DriveState that began post-GPS collection. It becomes the formatted event
     * start, is passed to the GpsUpdateListener and is reset to 0 by clearBuffers.
     */
    private long startTime;
    /**
     * Stored by startCollection and used by sendCollisionDataForTrip, so a send belongs to the
     * trip of the most recent startCollection.
     */
    private String tripId;
    /**
     * Incremented at each post-GPS start. The delivery thread compares it with its captured copy,
     * so lists that now belong to a newer collection are not cleared.
     */
    private int postGpsGeneration;
    private final CollisionDataListener collisionListener;

    /**
     * Working accelerometer list: the rolling-buffer history copied at post-GPS start plus every
     * sample received while collecting. It becomes the payload's raw accel data.
     */
    private LinkedList<MotionSampleWithMagnitude> accelData = new LinkedList<>();
    /**
     * Rolling pre-event history that is filled whether or not collecting is set. The list object
     * itself serves as the lock for its readers and writers.
     */
    private volatile LinkedList<MotionSampleWithMagnitude> accelBuffer = new LinkedList<>();
    /**
     * Only the samples received while collecting, without the copied history.
     * stopPostGpsCollection returns this list itself.
     */
    private List<MotionSampleWithMagnitude> accelSnapshot = new ArrayList<>();
    private LinkedList<ThreeAxisSensorData> gyroData = new LinkedList<>();
    private volatile LinkedList<ThreeAxisSensorData> gyroBuffer = new LinkedList<>();
    private LinkedList<PressureReading> baroData = new LinkedList<>();
    private volatile LinkedList<PressureReading> baroBuffer = new LinkedList<>();
    /**
     * Result of the window filter over the accel history at post-GPS start, exposed through
     * getSixSecAccelSamples.
     */
    private List<MotionSampleWithMagnitude> sixSecAccelSamples = new ArrayList<>();

    /**
     * When this is null, sendCollisionData builds the payload but only logs and reports completion
     * instead of delivering it.
     */
    GpsUpdateListener dataExchangeListener;

    public List<MotionSampleWithMagnitude> getSixSecAccelSamples() {
        return sixSecAccelSamples;
    }


    /**
     * Flattens a location in the fixed order latitude, east, north and vertical velocity,
     * longitude, altitude, which becomes the payload's L3 input. A null location gives an empty
     * list.
     */
    private List<Double> locationToList(LocationPoint location) {
        List<Double> result = new ArrayList<>();
        if (location != null) {
            result.add(location.getLatitude());
            result.add(location.getEastVelocity());
            result.add(location.getNorthVelocity());
            result.add(location.getVerticalVelocity());
            result.add(location.getLongitude());
            result.add(location.getAltitude());
        }
        return result;
    }

    /**
     * Speed then bearing, used as the L2 input. A null summary gives an empty list.
     */
    private List<Float> accelSummaryToList(DriveState accelerometerSummary) {
        List<Float> result = new ArrayList<>();
        if (accelerometerSummary != null) {
            result.add(accelerometerSummary.getSpeed());
            result.add(accelerometerSummary.getBearing());
        }
        return result;
    }

    /**
     * Synchronized on the manager, and each rolling buffer is locked while it is copied, so the
     * copy does not interleave with a sample being added to that buffer.
     */
    public synchronized void startPostGpsCollection(DriveState driveState) {
        if (!postGpsActive) {
            postGpsActive = true;
            postGpsGeneration++;
            accelSnapshot.clear();
            accelData.clear();

            // Copy the buffered sensor data
            synchronized (accelBuffer) {
                accelData.addAll(accelBuffer);
            }
            gyroData.clear();
            synchronized (gyroBuffer) {
                gyroData.addAll(gyroBuffer);
            }
            baroData.clear();
            synchronized (baroBuffer) {
                baroData.addAll(baroBuffer);
            }
            // The filter receives its own copy of the accel list, so the window it returns is
            // separate from accelData.
            List<MotionSampleWithMagnitude> sixSecaccData = new ArrayList<>();
            sixSecaccData.addAll(accelData);
            collecting = true;
            // Samples arriving from here on are appended to the working lists after the copied
            // history.
            startTime = driveState.getTimestamp();

            // Passes the drive-state timestamp and the arguments 6 and 0 to
            // TripUtils.filterWindow. The returned list replaces sixSecAccelSamples and is only
            // logged when non-null.
            sixSecAccelSamples = TripUtils.filterWindow(sixSecaccData, driveState.getTimestamp(), 6, 0);
            if (sixSecAccelSamples != null && collisionLogger != null) {
                collisionLogger.logMessage("mSixSecAccelDataForSki size " + sixSecAccelSamples.size());

            }
        }
    }

    /**
     * Reads the LEVEL_1 to LEVEL_5 thresholds, in that order, from the drive state's
     * ThresholdConfig to form the L1 input. The list is empty when there is no activity.
     */
    private List<Float> extractZSamples(DriveState driveState) {
        List<Float> result = new ArrayList<>();
        if (driveState.getActivity() != null) {
            ThresholdConfig autoML = driveState.getActivity();
            result.add(autoML.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_1.name()));
            result.add(autoML.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_2.name()));
            result.add(autoML.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_3.name()));
            result.add(autoML.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_4.name()));
            result.add(autoML.getThresholds().get(LocaleConstants.StatusLevel.LEVEL_5.name()));
        }
        return result;
    }

    /**
     * Clears only the working lists and startTime. The rolling buffers keep their history for the
     * next post-GPS start.
     */
    public void clearBuffers() {
        if (accelData != null)
            accelData.clear();
        if (accelSnapshot != null)
            accelSnapshot.clear();
        if (gyroData != null)
            gyroData.clear();
        if (baroData != null)
            baroData.clear();
        startTime = 0;
    }

    /**
     * Clears only the rolling buffers. startCollection and resetCollection call it.
     */
    private void clearAllBuffers() {
        if (accelBuffer != null)
            accelBuffer.clear();
        if (gyroBuffer != null)
            gyroBuffer.clear();
        if (baroBuffer != null)
            baroBuffer.clear();
    }

    public void setDataExchangeListener(GpsUpdateListener dataExchangeListener) {
        this.dataExchangeListener = dataExchangeListener;
    }

    /**
     * Appends first, then trims when the size reaches 1500, so the buffer holds at most 1499
     * entries. For example, adding to a buffer of 1499 makes it 1500, and the oldest sample is
     * dropped. Unlike gyro and baro, the working-list appends here run under the buffer lock.
     */
    private void addAccelSample(MotionSampleWithMagnitude sample) {
        synchronized (accelBuffer) {
            accelBuffer.addLast(sample);
            if (accelBuffer.size() >= 1500) {
                accelBuffer.removeFirst();
            }
            if (collecting) {
                accelData.add(sample);
                accelSnapshot.add(sample);
            }
        }
    }

    /**
     * The working-list append happens after the buffer lock is released.
     */
    private void addBaroSample(PressureReading sample) {
        synchronized (baroBuffer) {
            baroBuffer.addLast(sample);
            if (baroBuffer.size() >= 1500) {
                baroBuffer.removeFirst();
            }

        }
        if (collecting) {
            baroData.add(sample);
        }
    }

    private void addGyroSample(ThreeAxisSensorData sample) {
        synchronized (gyroBuffer) {
            gyroBuffer.addLast(sample);
            if (gyroBuffer.size() >= 1500) {
                gyroBuffer.removeFirst();
            }
        }
        if (collecting) {
            gyroData.add(sample);
        }
    }

    /**
     * Callback interface for receiving assembled collision data
     */
    public interface CollisionDataListener {
        /**
         * Called when collision data has been assembled and is ready for processing
         *
         * @param collisionData The assembled collision data containing all sensor information
         * @param confidence    The final confidence value for the collision event
         */

        void onCollisionData(TripEventData collisionData, float confidence);

        /**
         * Called when the collision data collection process is complete
         */

        void onCollectionComplete(boolean success);
    }


    /**
     * Each of the three listeners ignores null readings and hands the rest to its add method.
     */
    private DataProcessor.UpdateListener<MotionSampleWithMagnitude> accelListener =
            new DataProcessor.UpdateListener<MotionSampleWithMagnitude>() {
                @Override
                public void onUpdate(MotionSampleWithMagnitude accelReading) {
                    if (accelReading != null) addAccelSample(accelReading);
                }
            };

    private DataProcessor.UpdateListener<ThreeAxisSensorData> gyroListener =
            new DataProcessor.UpdateListener<ThreeAxisSensorData>() {
                @Override
                public void onUpdate(ThreeAxisSensorData gyroReading) {
                    if (gyroReading != null) addGyroSample(gyroReading);
                }
            };

    private DataProcessor.UpdateListener<PressureReading> baroListener =
            new DataProcessor.UpdateListener<PressureReading>() {
                @Override
                public void onUpdate(PressureReading baroReading) {
                    if (baroReading != null) addBaroSample(baroReading);
                }
            };

    /**
     * Clears both the rolling buffers and the working lists and resets postGpsActive before
     * registering. It does not change collecting or postGpsGeneration.
     */
    public void startCollection(String tripId) {
        postGpsActive = false;
        this.tripId = tripId;
        clearAllBuffers();
        clearBuffers();
        sensorSource.registerForAccelerometerUpdates(accelListener);
        sensorSource.registerForGyroscopeUpdates(gyroListener);
        sensorSource.registerForBarometerUpdates(baroListener);
    }

    /**
     * Synchronized with startPostGpsCollection, so the working lists do not change while the
     * payload is built. Apart from the early return for empty data and the return when delivery is
     * handed to a thread, every path ends by clearing the working lists.
     */
    private synchronized void sendCollisionData(String tripId, List<GpsSensorData> FinalLocationList,
                                                CollisionConfidenceInfo motion, LocationPoint mPossibleImpactLocation,
                                                DriveState accelerometerSummary) {
        if (accelData != null && FinalLocationList != null && motion != null) {
            // If either list is empty or the settings disable payload creation, the method returns
            // without calling onCollectionComplete and without clearing the working lists.
            if (accelData.size() > 0 &&
                    (FinalLocationList.size() > 0) &&
                    settings.shouldCreateCollisionDataPayload()) {
                try {
                    TripEventData data = new TripEventData();
                    data.setTripId(tripId);
                    data.setGpsData(FinalLocationList);
                    data.setRawAccelData(accelData);
                    data.setGyroData(gyroData);
                    data.setBarometerData(baroData);
                    // The confidence comes from getGravityZ of the CollisionConfidenceInfo. The
                    // same value is later passed to both listeners.
                    data.setEventConfidence(motion.getGravityZ());
                    data.setEventType(201);
                    data.setLocale(settings.getLocale());
                    data.setEventStartTs(TripUtils.formatTimestampInZone(startTime,
                            "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ",
                            settings.getTimeZone()));
                    // Nine values in fixed order: pitch, roll, yaw, heading, linear acceleration X
                    // to Z, then gravity X and Y.
                    data.setEventOutput(new float[]{
                            motion.getPitch(),
                            motion.getRoll(),
                            motion.getYaw(),
                            motion.getHeading(),
                            motion.getLinearAccelX(),
                            motion.getLinearAccelY(),
                            motion.getLinearAccelZ(),
                            motion.getGravityX(),
                            motion.getGravityY()
                    });
                    data.setProgramId(1);
                    // Without a drive-state summary, the window data, L1 and L2 inputs, start
                    // location, speed change and sample speed are left unset. When present, speed
                    // change is filled from getBearing and sample speed from getSpeed, matching
                    // the L2 input.
                    if (accelerometerSummary != null) {
                        data.setWindowAccelData(accelerometerSummary.getLocations());
                        data.setL1Input(extractZSamples(accelerometerSummary));
                        data.setL2Input(accelSummaryToList(accelerometerSummary));
                        data.setEventStartLocation(accelerometerSummary.getLocation().getLatitude() + "," +
                                accelerometerSummary.getLocation().getLongitude());
                        data.setEventSpeedChange(accelerometerSummary.getBearing());
                        data.setEventSampleSpeed(accelerometerSummary.getSpeed());
                    }

                    if (mPossibleImpactLocation != null) {
                        data.setL3Input(locationToList(mPossibleImpactLocation));
                        // The event end location is filled from the impact location's getProvider
                        // value.
                        data.setEventEndLocation(mPossibleImpactLocation.getProvider());

                        // A timestamp of -1 yields an empty end time instead of a formatted one.
                        data.setEventEndTs(mPossibleImpactLocation.getTimestamp() == -1
                                ? "" : TripUtils.formatTimestampInZone(
                                mPossibleImpactLocation.getTimestamp(),
                                "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ",
                                settings.getTimeZone()));
                    }

                    // Trip end fields are always sent as empty strings from here.
                    data.setTripEndLocation("");
                    data.setTripEndTs("");
                    if (dataExchangeListener != null) {
                        // Delivery runs on a new thread that clears the buffers after the
                        // callbacks, unless a newer post-GPS collection has started. The return
                        // below skips the clearBuffers at the end of this method.
                        final int generation = postGpsGeneration;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Both listeners receive the payload and the getGravityZ
                                // confidence. The GpsUpdateListener is called first, followed by
                                // onCollisionData and onCollectionComplete(true).
                                dataExchangeListener.onGpsUpdate(data, tripId,
                                        motion.getGravityZ(), startTime);
                                if (collisionListener != null) {
                                    collisionListener.onCollisionData(data, motion.getGravityZ());
                                    collisionListener.onCollectionComplete(true);
                                }
                                synchronized (CollisionDataManager.this) {
                                    if (generation == postGpsGeneration) {
                                        clearBuffers();
                                    }
                                }
                            }
                        }
                        ).start();
                        return;
                    } else {
                        if (collisionLogger != null)
                            collisionLogger.logWithLevel(true, "CollisionTag  CD_MGR"
                                    , "sendDataExchangeCallback",
                                    "Exception : " + (dataExchangeListener == null ? "collisionDataExchangeListener = null " : ""));
                        if (collisionListener != null) {
                            collisionListener.onCollectionComplete(true);
                        }
                        clearBuffers();
                        return;
                    }

                } catch (Exception ex) {
                    if (collisionLogger != null)
                        collisionLogger.logWithLevel(true, "CollisionTag  CD_MGR"
                                , "sendDataExchangeCallback",
                                "Exception : " + ex.getLocalizedMessage());
                    if (collisionListener != null) {
                        collisionListener.onCollectionComplete(true);
                    } else {
                        clearBuffers();
                        return;
                    }
                }
            } else {
                return;
            }
        } else {
            if (collisionLogger != null)
                collisionLogger.logTagged("CollisionTag  CD_MGR",
                        "sendDataExchangeCallback",
                        " Something null or blank mFinalAccelData:" +
                                accelData + ", FinalLocationList:" +
                                FinalLocationList);
            if (collisionListener != null) {
                collisionListener.onCollectionComplete(true);
            }
        }
        clearBuffers();
    }

    /**
     * Sends using the trip id stored by the most recent startCollection.
     */
    public void sendCollisionDataForTrip(List<GpsSensorData> FinalLocationList,
                                         CollisionConfidenceInfo motion, LocationPoint mPossibleImpactLocation, DriveState accelerometerSummary) {
        sendCollisionData(tripId, FinalLocationList, motion, mPossibleImpactLocation, accelerometerSummary);
    }

    /**
     * Listener, logger and GpsUpdateListener may be null. Each use is checked before it is called.
     */
    public CollisionDataManager(CollisionDataListener listener, DetectionConfig settings, DataProcessor sensorSource, Logger collisionLogger) {
        this.collisionLogger = collisionLogger;
        this.settings = settings;
        this.sensorSource = sensorSource;
        collisionListener = listener;
    }

    /**
     * Stops collecting and clears the rolling buffers but leaves the working lists untouched.
     */
    private void resetCollection() {
        collecting = false;
        postGpsActive = false;
        clearAllBuffers();
    }

    /**
     * Stops appending but keeps the working lists for sendCollisionData. The returned list is the
     * live accelSnapshot field, which a later clearBuffers or post-GPS start will empty.
     */
    public List<MotionSampleWithMagnitude> stopPostGpsCollection() {
        collecting = false;
        postGpsActive = false;
        if (collisionLogger != null)
            collisionLogger.logWithLevel(
                    true,
                    "CollisionTag  CD_MGR",
                    "startCollectingPostGPSCorroboration",
                    "Sensor data collection completed : "
                            + "accel=" + accelData.size()
                            + " gyro=" + gyroData.size()
                            + " baro=" + baroData.size()
            );
        return accelSnapshot;
    }

    /**
     * Unregisters the same listener instances that startCollection registered, then resets the
     * flags and rolling buffers.
     */
    public void stopCollection() {
        // Unregister listeners
        sensorSource.unregisterFromAccelerometerUpdates(accelListener);
        sensorSource.unregisterFromGyroscopeUpdates(gyroListener);
        sensorSource.unregisterFromBarometerUpdates(baroListener);
        resetCollection();
    }
}
