/*
 * Fans accelerometer samples out to one shared set of listeners. The samples come from the sensor
 * provider or, in simulation, from a MockSensorProvider that replays the file path held by
 * MockTripConfig. Both inner listener classes turn each reading into a DefaultCollisionThresholds
 * and hand it to onSensorData. That method notifies every registered listener and, while DebugLog
 * logging is on, appends a CSV line to a lazily created SensorCsvBuffer. The registration that
 * adds the first listener starts the matching source, and the unregistration that empties the set
 * stops it and flushes the buffer, so live and simulated calls must not be mixed on one set.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.hardware.SensorEvent;

import com.selrator.coreengine.beans.CoreEngineError;
import com.selrator.sensor.beans.SensorError;
import com.selrator.sensor.listener.ISensorListener;
import com.selrator.sensor.listener.ISensorProvider;

import java.util.HashSet;

public class AccelerometerSensorManager extends SensorComponent<MotionSampleWithMagnitude> {

    private static final String TAG = "ACC_D_MGR";

    /**
     * Guarded by synchronized(this) in the register, unregister and notify paths; being a HashSet,
     * adding the same listener twice keeps a single entry, so one unregister removes it.
     */
    private HashSet<SensorListenerManager.SensorUpdateListener<MotionSampleWithMagnitude>> listeners = new HashSet<>();
    /**
     * Created on the first sample seen while DebugLog logging is enabled and reused afterwards;
     * flushed when the last listener unregisters.
     */
    private SensorCsvBuffer mockDataHelper;
    /**
     * Period last passed to the provider; it keeps its value after every listener leaves, so later
     * registrations still compare against it.
     */
    private int samplingPeriod;
    /**
     * Set only while simulated updates run and dropped when the last simulation listener
     * unregisters.
     */
    private MockSensorProvider simulationSensor;

    private class SensorListener implements ISensorListener<SensorEvent> {
        @Override
        public void onSensorUpdate(SensorEvent sensorEvent) {
            if (sensorEvent != null) {
                try {
                    // values[0], values[1] and values[2] are the x, y and z axes of the Android
                    // event. The event timestamp is kept as sensor time and the wall clock at
                    // delivery as system time. Any exception here, such as one from a values array
                    // shorter than three, is caught and logged so it never leaves the sensor
                    // callback.
                    DefaultCollisionThresholds newSensorData = new DefaultCollisionThresholds(sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2], sensorEvent.timestamp, System.currentTimeMillis());
                    onSensorData(newSensorData);
                } catch (Exception e) {
                    DiagnosticLogger.logWithLevel(true, TAG, "onSensorUpdate", "Exception:" + (e.getLocalizedMessage() != null ? e.getLocalizedMessage() : ""));
                    DiagnosticLogger.logWithLevel(true, TAG, "onSensorUpdate", "Exception:" + e.getMessage());
                    DiagnosticLogger.logWithLevel(true, TAG, "onSensorUpdate", "Exception:" + e.toString());
                }
            } else {
                DiagnosticLogger.logDebugToFile(true, TAG, "AccelerometerSensorListener", "SensorEvent is null");
            }
        }

        @Override
        public void onSensorError(SensorError sensorError) {
            if (sensorError != null) {
                DiagnosticLogger.logDebugToFile(true, TAG, "onSensorError", String.valueOf(sensorError.getErrorCode()));
                // The description is read from the error's additional-info map under
                // LocalizedDescription and cast to String, then published through ErrorManager
                // with the same error code.
                ErrorManager.getInstance().publishError(new CoreEngineError(sensorError.getErrorCode(), (String) sensorError.getAdditionalInfo().get("LocalizedDescription")));
            } else {
                DiagnosticLogger.logDebugToFile(true, TAG, "AccelerometerSensorListener", "SensorError is null");
            }
        }
    }

    private class SimulatedSensorListener implements ISensorListener<SensorReading> {
        @Override
        public void onSensorUpdate(SensorReading sensorReading) {
            if (sensorReading != null) {
                // Unlike the live listener, both times come from the recorded reading, so replayed
                // samples keep their original timing instead of the delivery time.
                DefaultCollisionThresholds newSensorData =
                        new DefaultCollisionThresholds(sensorReading.getAxisValues()[0],
                                sensorReading.getAxisValues()[1],
                                sensorReading.getAxisValues()[2],
                                sensorReading.getSensorTime(),
                                sensorReading.getTimestamp());
                onSensorData(newSensorData);
            } else {
                DiagnosticLogger.logDebugToFile(true, TAG, "SimulationAccelerometerSensorListener", "SensorData is null");
            }
        }

        @Override
        public void onSensorError(SensorError sensorError) {
            DiagnosticLogger.logDebugToFile(true, TAG, "onSensorError", String.valueOf(sensorError.getErrorCode()));
            ErrorManager.getInstance().publishError(new CoreEngineError(sensorError.getErrorCode(), (String) sensorError.getAdditionalInfo().get("LocalizedDescription")));
        }
    }

    AccelerometerSensorManager(Context context, ISensorProvider sensorProvider) {
        super(context, sensorProvider);
    }

    private void startSimulatedUpdates() {
        if (sensorProvider != null) {
            // The reference is kept so unregisterSimulationListener can stop this replay later.
            simulationSensor = new MockSensorProvider(context,
                    new SimulatedSensorListener(),
                    MockTripConfig.getInstance().getAccelerometerFilePath(), 1);
            simulationSensor.startSensorDataFetch();
        } else {
            DiagnosticLogger.logDebugToFile(true, TAG, "startAccelerometerSensorUpdatesInSimulation", "Sensor Provider instance is NULL !!");
        }
    }

    private void startSensorUpdates(int samplingPeriod) {
        if (sensorProvider != null) {
            DiagnosticLogger.logDebugToFile(true, TAG, "startAccelerometerSensorUpdates", "Accelerometer " +
                    (sensorProvider instanceof SensorProviderManager));
            // A new SensorListener is created on every call; registerListener calls this again
            // when a shorter period is requested, with no stop in between.
            sensorProvider.startAccelerometerUpdates(new SensorListener(), samplingPeriod);
        } else {
            DiagnosticLogger.logDebugToFile(true, TAG, "startAccelerometerSensorUpdates", "Sensor Provider instance is NULL !!");
        }
    }

    private void notifyListeners(MotionSampleWithMagnitude sensorData) {
        // Listeners run on the delivering thread while the lock is held, so the set cannot change
        // during iteration and a listener that blocks also blocks register and unregister calls.
        synchronized (this) {
            if (listeners.size() > 0) {
                for (SensorListenerManager.SensorUpdateListener<MotionSampleWithMagnitude> listener : listeners) {
                    listener.onSensorUpdate(sensorData);
                }
            }
        }
    }

    /**
     * Returns true only when the set is empty after the removal; in that case provider updates are
     * stopped and pending CSV lines are flushed. A null listener changes nothing and returns
     * false. Example: with listeners A and B, removing A returns false and updates continue, and
     * removing B then returns true.
     */
    public boolean unregisterListener(SensorListenerManager.SensorUpdateListener<MotionSampleWithMagnitude> listener) {
        DiagnosticLogger.logDebugToFile(true, TAG, "unRegisterFromSensorUpdates", "Listener size : " + listeners.size());
        boolean wasUnregistered = false;
        synchronized (this) {
            if (listener != null) {
                try {
                    listeners.remove(listener);
                } catch (Exception e) {
                    DiagnosticLogger.logWithLevel(true, TAG, "unRegisterFromSensorUpdates", "Exception:" + e.getLocalizedMessage());
                }
                if (listeners.size() == 0) {
                    stopSensorUpdates();
                    if (mockDataHelper != null) {
                        mockDataHelper.flush();
                    }
                    wasUnregistered = true;
                }
            }
        }
        return wasUnregistered;
    }

    /**
     * Mirrors unregisterListener for the replay source. When the set becomes empty, it stops and
     * drops the MockSensorProvider, flushes the CSV buffer and resets the accelerometer file path
     * in MockTripConfig, so a later simulation start uses whatever path is set by then.
     */
    public boolean unregisterSimulationListener(SensorListenerManager.SensorUpdateListener<MotionSampleWithMagnitude> listener) {
        DiagnosticLogger.logDebugTagged(TAG, "unRegisterFromAccelerometerSensorUpdatesInSimulation", "Listener size : " + listeners.size());

        boolean wasUnregistered = false;
        synchronized (this) {
            if (listener != null) {
                listeners.remove(listener);
                if (listeners.size() == 0) {
                    if (simulationSensor != null) {
                        simulationSensor.stopSensorDataFetch();
                    }
                    simulationSensor = null;
                    if (mockDataHelper != null) {
                        mockDataHelper.flush();
                    }
                    wasUnregistered = true;
                    MockTripConfig.getInstance().setAccelerometerFilePath("");
                }
            }
        }
        return wasUnregistered;
    }

    /**
     * stopSensorUpdates stops accelerometer updates from the sensor provider
     */
    private void stopSensorUpdates() {
        if (sensorProvider != null) {
            DiagnosticLogger.logDebugToFile(true, TAG, "stopAccelerometerSensorUpdates", "");
            sensorProvider.stopAccelerometerUpdates();
        } else {
            DiagnosticLogger.logDebugToFile(true, TAG, "stopAccelerometerSensorUpdates", "Sensor Provider instance is NULL !!");
        }
    }

    /**
     * registerSimulatedListener is used to register for accelerometer updates from the simulated sensor provider
     *
     * @param listener listener to receive the updates
     */
    public void registerSimulationListener(SensorListenerManager.SensorUpdateListener<MotionSampleWithMagnitude> listener) {
        DiagnosticLogger.logDebugTagged(TAG, "registerForAccelerometerSensorUpdatesInSimulation", "Listener size : " + listeners.size());
        synchronized (this) {
            if (listener != null) {
                listeners.add(listener);
                // Only the registration that takes the set from empty to one entry starts the
                // replay; later simulation listeners join the stream already running.
                if (listeners.size() == 1) {
                    startSimulatedUpdates();
                }
            }
        }

    }

    public void registerListener(SensorListenerManager.SensorUpdateListener<MotionSampleWithMagnitude> listener, int samplePeriod) {
        DiagnosticLogger.logDebugToFile(true, TAG, "registerForSensorUpdates", "Listener size : " + listeners.size());
        synchronized (this) {
            if (listener != null) {
                listeners.add(listener);
                // Updates restart when no period has been set yet, when a shorter period is asked
                // for, or when this is the only listener. Example: A registers with 20 and updates
                // start at 20; B asks for 10 and they restart at 10; C asks for 50 and the
                // provider stays at 10. Because samplingPeriod is not reset on unregister, the
                // size check is what lets a lone new listener start with a longer period.
                if (samplingPeriod == 0 || samplePeriod < samplingPeriod || listeners.size() == 1) {
                    this.samplingPeriod = samplePeriod;
                    startSensorUpdates(samplePeriod);
                }
            }
        }
    }


    private void onSensorData(MotionSampleWithMagnitude sensorData) {
        if (sensorData != null) {
            // Handling received accelerometer sensor data
            notifyListeners(sensorData);

            // Listeners are notified before this block, so file logging never delays them. The CSV
            // columns are x, y, z, sensor time and the system timestamp in the given W3C pattern.
            if (DebugLog.isLoggingEnabled()) {
                if (mockDataHelper == null) {
                    mockDataHelper = new SensorCsvBuffer(
                            FileNames.getAccelerometerPath(), ExecutorProvider.getAccelerometerExecutor());
                }
                if (mockDataHelper == null)
                    DiagnosticLogger.logDebugTagged(TAG, "onUpdate", "mMockDataHelperNew == null!");
                String line3 = sensorData.getAxisX() + "," + sensorData.getAxisY()
                        + "," + sensorData.getAxisZ() + "," + sensorData.getSensorTime()
                        + "," + DebugLog.formatTimeW3C(sensorData.getSystemTimeStamp(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
                mockDataHelper.appendLine(line3);
            }
        }
    }
}
