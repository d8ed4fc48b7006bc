/*
 * Distributes gravity readings to registered listeners. The readings come either from the live
 * sensor provider or, in simulation, from a MockSensorProvider that replays the file path held in
 * MockTripConfig. The first registration starts the source, and unregistering the last listener
 * stops it and flushes the CSV buffer. Both inner listeners turn incoming data into an
 * ExtendedSensorSample and hand it to handleReading, which notifies every listener and, while
 * debug logging is on, appends a CSV row. Live and simulation registration share one listener list
 * and one sampling period, both guarded by the instance's monitor.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.hardware.SensorEvent;

import com.selrator.coreengine.beans.CoreEngineError;
import com.selrator.sensor.beans.SensorError;
import com.selrator.sensor.listener.ISensorListener;
import com.selrator.sensor.listener.ISensorProvider;

import java.util.ArrayList;
import java.util.List;

class GravitySensorManager extends SensorComponent<MotionSampleBase> {
    /**
     * Created lazily by the first reading that arrives while debug logging is enabled. When the
     * last listener leaves it is flushed but not cleared, so later sessions keep writing to the
     * same buffer.
     */
    private SensorCsvBuffer dataWriter;
    /**
     * Sampling period last passed to the provider. It is 0 until the first live registration and
     * keeps its value after all listeners leave.
     */
    private int samplingPeriod;
    /**
     * Set when simulation starts and set back to null when the last simulation listener is
     * removed.
     */
    private MockSensorProvider simulationUpdater;
    /**
     * Shared by live and simulation registrations and only changed under synchronized(this).
     * Because it is a list, a listener added twice receives each sample twice and needs two
     * removals.
     */
    private List<SensorListenerManager.SensorUpdateListener<MotionSampleBase>>
        listeners = new ArrayList();

    private class GravitySensorListener implements ISensorListener<SensorEvent> {
        private GravitySensorListener() {
        }

        @Override
        public void onSensorUpdate(SensorEvent sensorEvent) {
            if (sensorEvent != null) {
                try {
                    // Axis values come from indexes 0 to 2, sensor time comes from the event's
                    // nanosecond timestamp, and wall-clock millis are taken on arrival. Any
                    // exception, including one thrown by a downstream listener, is logged here
                    // instead of reaching the provider.
                    GravitySensorManager.this.handleReading(new ExtendedSensorSample(
                            sensorEvent.values[0],
                            sensorEvent.values[1],
                            sensorEvent.values[2],
                            sensorEvent.timestamp,
                            System.currentTimeMillis()));
                    return;
                } catch (Exception e) {
                    DiagnosticLogger.logWithLevel(true, "GSD_MGR", "onSensorUpdate",
                        "Exception:" + e.getLocalizedMessage());
                    return;
                }
            }
            DiagnosticLogger.logDebugToFile(true, "GSD_MGR", "GravitySensorListener",
                "SensorEvent is null");
        }

        @Override
        public void onSensorError(SensorError sensorError) {
            if (sensorError != null) {
                DiagnosticLogger.logDebugToFile(true, "GSD_MGR", "onSensorError",
                    String.valueOf(sensorError.getErrorCode()));
                // Rewraps the error code and the LocalizedDescription entry of the error's extra
                // info as a CoreEngineError and publishes it through the ErrorManager singleton.
                CoreEngineError coreEngineError = new CoreEngineError(sensorError.getErrorCode(),
                        (String) sensorError.getAdditionalInfo().get("LocalizedDescription"));
                ErrorManager.getInstance().publishError(coreEngineError);
                return;
            }
            DiagnosticLogger.logDebugToFile(true, "GSD_MGR", "GravitySensorListener",
                "SensorError is null");
        }
    }

    /**
     * Receives replayed readings in simulation. Both the sensor time and the system timestamp come
     * from the recorded reading rather than the clock, and exceptions from handleReading are not
     * caught here.
     */
    private class SimulationGravityListener implements ISensorListener<SensorReading> {
        private SimulationGravityListener() {
        }

        @Override
        public void onSensorUpdate(SensorReading sensorReading) {
            if (sensorReading != null) {
                float[] axisValues = sensorReading.getAxisValues();
                GravitySensorManager.this.handleReading(new ExtendedSensorSample(axisValues[0],
                        axisValues[1], axisValues[2], sensorReading.getSensorTime(), sensorReading.getTimestamp()));
                return;
            }
            DiagnosticLogger.logDebugToFile(true, "GSD_MGR",
                "SimulationGravitySensorListener", "SensorEvent is null");
        }

        @Override
        public void onSensorError(SensorError sensorError) {
            DiagnosticLogger.logDebugToFile(true, "GSD_MGR", "onSensorError",
                String.valueOf(sensorError.getErrorCode()));
            CoreEngineError coreEngineError = new CoreEngineError(sensorError.getErrorCode(),
                    (String) sensorError.getAdditionalInfo().get("LocalizedDescription"));
            ErrorManager.getInstance().publishError(coreEngineError);
        }
    }

    GravitySensorManager(Context context, ISensorProvider iSensorProvider) {
        super(context, iSensorProvider);
    }

    /**
     * Returns true only when this removal leaves the list empty, after stopping live updates and
     * flushing the CSV buffer. List.remove drops only the first matching entry, and removing an
     * unknown listener from an empty list still returns true and stops updates again.
     */
    public boolean unregisterListener(SensorListenerManager.SensorUpdateListener<MotionSampleBase> sensorUpdateListener) {
        DiagnosticLogger.logDebugToFile(true, "GSD_MGR", "unRegisterFromSensorUpdates",
            "Listener size : " + this.listeners.size());
        synchronized (this) {
            this.listeners.remove(sensorUpdateListener);
            if (this.listeners.size() == 0) {
                stopSensorUpdates();
                SensorCsvBuffer sensorCsvBuffer = this.dataWriter;
                if (sensorCsvBuffer != null) {
                    sensorCsvBuffer.flush();
                }
                return true;
            }
            return false;
        }
    }

    private void stopSensorUpdates() {
        if (this.sensorProvider != null) {
            DiagnosticLogger.logDebugToFile(true, "GSD_MGR", "stopGravitySensorUpdates", "");
            this.sensorProvider.stopGravityUpdates();
            return;
        }
        DiagnosticLogger.logDebugToFile(true, "GSD_MGR", "stopGravitySensorUpdates",
            "Sensor Provider instance is NULL !!");
    }

    /**
     * Calls listeners in list order while holding the monitor, so registrations from other threads
     * wait until the sample is delivered. Returns whether any listener was present.
     */
    private boolean notifyListeners(ExtendedSensorSample extendedSensorSample) {
        synchronized (this) {
            if (this.listeners.size() > 0) {
                for (int i = 0; i < this.listeners.size(); i++) {
                    this.listeners.get(i).onSensorUpdate(extendedSensorSample);
                }
                return true;
            }
            return false;
        }
    }

    private void startSensorUpdates(int i) {
        if (this.sensorProvider != null) {
            DiagnosticLogger.logDebugToFile(true, "GSD_MGR", "startGravitySensorUpdates", "Gravity " + (this.sensorProvider instanceof SensorProviderManager));
            this.sensorProvider.startGravityUpdates(new GravitySensorListener(), i);
            return;
        }
        DiagnosticLogger.logDebugToFile(true, "GSD_MGR", "startGravitySensorUpdates", "Sensor Provider instance is NULL !!");
    }

    public void registerListener(SensorListenerManager.SensorUpdateListener<MotionSampleBase> sensorUpdateListener, int i) {
        DiagnosticLogger.logDebugToFile(true, "GSD_MGR", "registerForSensorUpdates",
            "Listener size : " + this.listeners.size());
        synchronized (this) {
            this.listeners.add(sensorUpdateListener);
            // The provider restarts when it must sample faster or has just gained its only
            // listener. For example, registering at 20000 and then at 10000 restarts at 10000,
            // while a later 50000 keeps 10000. A listener that finds the list empty always
            // restarts at its own period, even a slower one.
            if (this.samplingPeriod == 0 || i < this.samplingPeriod || this.listeners.size() == 1) {
                this.samplingPeriod = i;
                startSensorUpdates(this.samplingPeriod);
            }
        }
    }

    /**
     * Starts replay only when this is the first entry in the shared list, so a simulation listener
     * that joins existing live listeners receives live readings instead.
     */
    public void registerSimulationListener(SensorListenerManager.SensorUpdateListener<MotionSampleBase> sensorUpdateListener) {
        DiagnosticLogger.logDebugToFile(true, "GSD_MGR", "registerForSensorUpdateInSimulation",
            "Listener size : " + this.listeners.size());
        synchronized (this) {
            this.listeners.add(sensorUpdateListener);
            if (this.listeners.size() == 1) {
                startSimulationUpdates();
            }
        }
    }

    /**
     * Returns true only when the list becomes empty. Before returning it stops the replay, flushes
     * the CSV buffer and clears the gravity file path, so the next simulation start reads whatever
     * path has been set since.
     */
    public boolean unregisterSimulationListener(SensorListenerManager.SensorUpdateListener<MotionSampleBase> sensorUpdateListener) {
        DiagnosticLogger.logDebugToFile(true, "GSD_MGR", "unRegisterFromSensorUpdatesInSimulation",
            "Listener size : " + this.listeners.size());
        synchronized (this) {
            this.listeners.remove(sensorUpdateListener);
            if (this.listeners.size() == 0) {
                MockSensorProvider mockSensorProvider = this.simulationUpdater;
                if (mockSensorProvider != null) {
                    mockSensorProvider.stopSensorDataFetch();
                }
                this.simulationUpdater = null;
                SensorCsvBuffer sensorCsvBuffer = this.dataWriter;
                if (sensorCsvBuffer != null) {
                    sensorCsvBuffer.flush();
                }
                MockTripConfig.getInstance().setGravityFilePath("");
                return true;
            }
            return false;
        }
    }

    private void startSimulationUpdates() {
        // Simulation still requires a non-null sensor provider, although the mock provider does
        // the fetching.
        if (this.sensorProvider != null) {
            DiagnosticLogger.logDebugToFile(true, "GSD_MGR", "startGravitySensorUpdatesInSimulation", "Gravity " + (this.sensorProvider instanceof SensorProviderManager));
            // The file path is read at start time, so it must be set in MockTripConfig before the
            // first simulation listener registers.
            this.simulationUpdater = new MockSensorProvider(this.context, new SimulationGravityListener(), MockTripConfig.getInstance().getGravityFilePath(), 4);
            this.simulationUpdater.startSensorDataFetch();
            return;
        }
        DiagnosticLogger.logDebugToFile(true, "GSD_MGR", "startGravitySensorUpdatesInSimulation", "Sensor Provider instance is NULL !!");
    }

    /**
     * Null samples are dropped, and listeners are notified before the optional CSV write.
     */
    private void handleReading(ExtendedSensorSample extendedSensorSample) {
        if (extendedSensorSample != null) {
            notifyListeners(extendedSensorSample);
            if (DebugLog.isLoggingEnabled()) {
                if (this.dataWriter == null) {
                    this.dataWriter = new SensorCsvBuffer(FileNames.getGravityPath(),
                            ExecutorProvider.getGravityExecutor());
                }
                // Each row holds x, y, z, the sensor time and the system time in W3C format, for
                // example 0.1,9.7,0.2,123456789,<formatted time>.
                this.dataWriter.appendLine(extendedSensorSample.getAxisX() + "," + extendedSensorSample.getAxisY() +
                    "," + extendedSensorSample.getAxisZ() + "," + extendedSensorSample.getSensorTime() + ","
                    + DebugLog.formatTimeW3C(extendedSensorSample.getSystemTimeStamp(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"));
            }
        }
    }
}
