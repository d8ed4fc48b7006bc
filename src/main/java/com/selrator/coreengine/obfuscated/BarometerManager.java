/*
 * Fans barometer readings out to registered listeners from one of two sources: the hardware sensor
 * provider, or a simulated feed that replays a file. Both sources wrap their raw values in
 * BarometerSample and hand them to handleBarometerData. That method notifies the listeners and,
 * when debug logging is on, appends a CSV line to a buffer created on first use. The listener list
 * is guarded by this object's monitor: the first registration starts a source, and removing the
 * last listener stops it and flushes the CSV buffer. Sensor errors from either source become
 * CoreEngineError values published through ErrorManager.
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

class BarometerManager extends SensorComponent<PressureReading> {

    /**
     * Created on the first reading logged while debug logging is enabled, and flushed whenever the
     * last listener is removed.
     */
    private SensorCsvBuffer fileLogger;
    private List<SensorListenerManager.SensorUpdateListener<PressureReading>> listeners = new ArrayList<>();
    /**
     * The rate most recently passed to the hardware provider; zero until the first rate-based
     * registration, and not reset when listeners leave.
     */
    private int samplingRate;
    /**
     * Replay source started by registerListener; it is stopped and set to null once the last
     * simulation listener is removed.
     */
    private MockSensorProvider simulatedFeed;

    BarometerManager(Context context, ISensorProvider provider) {
        super(context, provider);
    }

    private void startSimulation() {
        if (this.sensorProvider != null) {
            // Replays the barometer file named in MockTripConfig and feeds each record to
            // SimulatedBarometerListener.
            this.simulatedFeed = new MockSensorProvider(context, new SimulatedBarometerListener(), MockTripConfig.getInstance().getBarometerFilePath(), 6);
            this.simulatedFeed.startSensorDataFetch();
        } else {
            DiagnosticLogger.logDebugToFile(true, "BARO_D_MGR", "startBarometerSensorUpdatesInSimulation", "Sensor Provider instance is NULL !!");
        }
    }

    private void stopHardwareUpdates() {
        if (this.sensorProvider != null) {
            DiagnosticLogger.logDebugToFile(true, "BARO_D_MGR", "stopBarometerSensorUpdates", "");
            this.sensorProvider.stopBarometerUpdates();
        } else {
            DiagnosticLogger.logDebugToFile(true, "BARO_D_MGR", "stopBarometerSensorUpdates", "Sensor Provider instance is NULL !!");
        }
    }

    private void startHardwareUpdates(int samplingRate) {
        if (this.sensorProvider != null) {
            DiagnosticLogger.logDebugToFile(true, "BARO_D_MGR", "startBarometerSensorUpdates", "Barometer " + (this.sensorProvider instanceof SensorProviderManager));
            this.sensorProvider.startBarometerUpdates(new HardwareBarometerListener(), samplingRate);
            return;
        }
        DiagnosticLogger.logDebugToFile(true, "BARO_D_MGR", "startBarometerSensorUpdates", "Sensor Provider instance is NULL !!");
    }

    private void notifyListeners(PressureReading barometerSensorData) {
        // Holding the monitor stops a concurrent register or unregister from changing the list
        // during iteration, which also means each listener callback runs while the lock is held.
        synchronized (this) {
            if (this.listeners.size() > 0) {
                for (int index = 0; index < this.listeners.size(); index++) {
                    SensorListenerManager.SensorUpdateListener<PressureReading> listener = this.listeners.get(index);
                    listener.onSensorUpdate(barometerSensorData);
                }
            }
        }
    }

    public void registerListener(SensorListenerManager.SensorUpdateListener<PressureReading> sensorDataUpdateListener) {
        synchronized (this) {
            this.listeners.add(sensorDataUpdateListener);
            // Only the change from zero to one listener starts the simulated feed; later listeners
            // just join the list.
            if (this.listeners.size() == 1) {
                startSimulation();
            }
        }
    }

    /**
     * Returns true when the list is empty after removal, meaning hardware updates were stopped and
     * the CSV buffer flushed; returns false while other listeners remain.
     */
    public boolean unregisterListener(SensorListenerManager.SensorUpdateListener<PressureReading> sensorDataUpdateListener) {
        DiagnosticLogger.logDebugToFile(true, "BARO_D_MGR", "unRegisterFromSensorUpdates", "Listener size : " + this.listeners.size());
        synchronized (this) {
            // Removal matches by equals, so an unknown listener leaves the list unchanged. If the
            // list is already empty, the stop and flush still run.
            this.listeners.remove(sensorDataUpdateListener);
            if (this.listeners.size() == 0) {
                stopHardwareUpdates();
                if (this.fileLogger != null) {
                    this.fileLogger.flush();
                }
                return true;
            }
            return false;
        }
    }

    /**
     * Counterpart of registerListener for the simulated feed. Once no listeners remain it stops
     * and drops the feed, flushes the CSV buffer, clears the configured file path and returns
     * true; otherwise it returns false.
     */
    public boolean unregisterSimulationListener(SensorListenerManager.SensorUpdateListener<PressureReading> sensorDataUpdateListener) {
        synchronized (this) {
            this.listeners.remove(sensorDataUpdateListener);
            if (this.listeners.size() == 0) {
                if (this.simulatedFeed != null) {
                    this.simulatedFeed.stopSensorDataFetch();
                }
                this.simulatedFeed = null;
                if (this.fileLogger != null) {
                    this.fileLogger.flush();
                }
                // After this, a later startSimulation reads an empty path unless a new one is set
                // first.
                MockTripConfig.getInstance().setBarometerFilePath("");
                return true;
            }
            return false;
        }
    }

    public void registerListenerWithRate(SensorListenerManager.SensorUpdateListener<PressureReading> sensorDataUpdateListener, int samplingRate) {
        DiagnosticLogger.logDebugToFile(true, "BARO_D_MGR", "registerForSensorUpdates", "Listener size : " + this.listeners.size());
        synchronized (this) {
            this.listeners.add(sensorDataUpdateListener);
            // The provider is restarted with the new rate in three cases: no rate has been set
            // yet, the new rate is lower, or this is the only listener. For example, rates 3 then
            // 1 restart at 1, and a later 5 keeps 1. The size check lets the first listener after
            // an empty list restart even with a higher rate, because samplingRate is kept across
            // unregistration.
            if (this.samplingRate == 0 || samplingRate < this.samplingRate || this.listeners.size() == 1) {
                this.samplingRate = samplingRate;
                startHardwareUpdates(samplingRate);
            }
        }
    }

    private class HardwareBarometerListener implements ISensorListener<SensorEvent> {

        @Override
        public void onSensorUpdate(SensorEvent sensorData) {
            if (sensorData != null) {
                try {
                    // SensorEvent.timestamp is the event time in nanoseconds, and values[0] is
                    // taken as the pressure; the wall-clock receipt time in milliseconds is added
                    // as the third value.
                    PressureReading barometerSample = new BarometerSample(sensorData.timestamp, sensorData.values[0], System.currentTimeMillis());
                    handleBarometerData(barometerSample);
                } catch (Exception exception) {
                    DiagnosticLogger.logWithLevel(true, "BARO_D_MGR", "onSensorUpdate", "Exception:" + exception.getLocalizedMessage());
                }
            } else {
                DiagnosticLogger.logDebugToFile(true, "BARO_D_MGR", "BarometerSensorListener", "SensorEvent is null");
            }
        }

        @Override
        public void onSensorError(SensorError error) {
            if (error != null) {
                DiagnosticLogger.logDebugToFile(true, "BARO_D_MGR", "onSensorError", String.valueOf(error.getErrorCode()));
                int errorCode = error.getErrorCode();
                // The message is read from the error's additional info under the
                // LocalizedDescription key and cast to String; if the key is absent, the message
                // is null.
                String filterMessage = (String) error.getAdditionalInfo().get("LocalizedDescription");
                CoreEngineError engineError = new CoreEngineError(errorCode, filterMessage);
                ErrorManager.getInstance().publishError(engineError);
            } else {
                DiagnosticLogger.logDebugToFile(true, "BARO_D_MGR", "BarometerSensorListener", "SensorError is null");
            }
        }
    }

    /**
     * Shared sink for both sources: listeners are notified first, then the reading is appended to
     * the CSV log if debug logging is on. A null reading is ignored.
     */
    private void handleBarometerData(PressureReading barometerSensorData) {
        if (barometerSensorData != null) {
            notifyListeners(barometerSensorData);

            if (DebugLog.isLoggingEnabled()) {
                if (fileLogger == null) {
                    fileLogger = new SensorCsvBuffer(FileNames.getBarometerPath(), ExecutorProvider.getBarometerExecutor());
                }
                // Each CSV row holds the sensor time, the pressure, and the receipt time in W3C
                // form with milliseconds and zone offset.
                String csvLine = barometerSensorData.getSensorTime() + "," +
                        barometerSensorData.getPressure() + "," +
                        DebugLog.formatTimeW3C(barometerSensorData.getReceivedTime(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
                fileLogger.appendLine(csvLine);
            }
        }
    }

    private class SimulatedBarometerListener implements ISensorListener<SensorReading> {

        @Override
        public void onSensorUpdate(SensorReading barometerSensorData) {
            // Simulated records already carry sensor time, value and timestamp, so they map one to
            // one onto BarometerSample.
            if (barometerSensorData != null) {
                PressureReading barometerData = new BarometerSample(
                        barometerSensorData.getSensorTime(),
                        barometerSensorData.getValue(),
                        barometerSensorData.getTimestamp());
                handleBarometerData(barometerData);
            } else {
                DiagnosticLogger.logDebugToFile(true, "BARO_D_MGR", "SimulationBarometerSensorListener", "SensorData is null");
            }
        }

        @Override
        public void onSensorError(SensorError error) {
            // Simulated errors go through the same ErrorManager path as hardware errors.
            DiagnosticLogger.logDebugToFile(true, "BARO_D_MGR", "onSensorError", String.valueOf(error.getErrorCode()));
            ErrorManager.getInstance().publishError(new CoreEngineError(error.getErrorCode(), (String) error.getAdditionalInfo().get("LocalizedDescription")));
        }
    }
}
