/*
 * Feeds gyroscope readings to registered listeners from one of two sources. One is the hardware
 * provider inherited from SensorComponent, started by registerWithRate and stopped by
 * unregisterListener. The other is a MockSensorProvider replaying the file named in
 * MockTripConfig, started by registerListener and stopped by unregisterSimulationListener. Both
 * inner listeners turn samples into GyroscopeReading and pass them to processReading. That method
 * fans each reading out to the shared listener list and, while DebugLog logging is on, appends a
 * CSV line to a lazily created buffer. The list is guarded by this object's monitor.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import com.selrator.coreengine.beans.CoreEngineError;
import com.selrator.sensor.beans.SensorError;
import com.selrator.sensor.listener.ISensorListener;
import com.selrator.sensor.listener.ISensorProvider;

import java.util.ArrayList;
import java.util.List;

class GyroscopeManager extends SensorComponent<MotionEvent2> {

    private static final String LOGTAG = "GYRO_D_MGR";
    /**
     * Shared by both sources. Adding the first entry starts a source, and removing the last one
     * stops it.
     */
    private List<SensorListenerManager.SensorUpdateListener<ThreeAxisSensorData>> listeners = new ArrayList<>();
    /**
     * Set by startSimulation. unregisterSimulationListener stops it and sets it back to null, so
     * the next registerListener builds a fresh provider.
     */
    private MockSensorProvider simulationProvider;
    /**
     * Created on the first reading that arrives while logging is enabled. Flushed whenever an
     * unregister call empties the listener list.
     */
    private SensorCsvBuffer fileWriter;
    /**
     * Stays 0 until the first registerWithRate call, then holds the last rate passed to
     * startSensorUpdates. unregisterListener does not reset it.
     */
    private int sampleRate;

    /**
     * Runs only when the hardware provider is set, even though readings come from the replay file.
     * It polls at SENSOR_DELAY_NORMAL.
     */
    private void startSimulation(){
        if (sensorProvider != null){
            simulationProvider = new MockSensorProvider(context,new SimulationGyroscopeListener(),
                    MockTripConfig.getInstance().getGyroscopeFilePath(), SensorManager.SENSOR_DELAY_NORMAL);
            simulationProvider.startSensorDataFetch();
        } else {
           DiagnosticLogger.logDebugToFile(true, LOGTAG, "startGyroscopeSensorUpdatesInSimulation", "Sensor Provider instance is NULL !!");
        }
    }

    private void stopSensorUpdates() {
        if (sensorProvider != null){
            DiagnosticLogger.logDebugToFile(true, LOGTAG, "stopGyroscopeSensorUpdates", "");
            sensorProvider.stopGyroscopeUpdates();
        } else {
            DiagnosticLogger.logDebugToFile(true, LOGTAG, "stopGyroscopeSensorUpdates", "Sensor Provider instance is NULL !!");
        }
    }

    private void startSensorUpdates(int sampleRate){
        if (sensorProvider != null) {
            // The log line records whether the provider is a SensorProviderManager.
            DiagnosticLogger.logDebugToFile(true, LOGTAG, "startGyroscopeSensorUpdates", "Gyroscope " + (sensorProvider instanceof SensorProviderManager));
            // Each call hands the provider a new GyroscopeListener instance.
            sensorProvider.startGyroscopeUpdates(new GyroscopeListener(), sampleRate);
        } else {
            DiagnosticLogger.logDebugToFile(true, LOGTAG, "startGyroscopeSensorUpdates", "Sensor Provider instance is NULL !!");
        }
    }

    private void notifyListeners(final MotionEvent2 event) {
        // Holds the same lock as register and unregister, so list changes wait until delivery
        // finishes. Listener callbacks run while this lock is held.
        synchronized (this) {
            if (listeners.size() > 0) {
                for (int i = 0; i < listeners.size(); i++){
                    listeners.get(i).onSensorUpdate(event);
                }
            }
        }
    }

    public void registerListener(SensorListenerManager.SensorUpdateListener<ThreeAxisSensorData> sensorListener){
        synchronized (this){
            listeners.add(sensorListener);
            if(listeners.size() == 1){
                startSimulation();
            }
        }
    }

    public boolean unregisterListener(SensorListenerManager.SensorUpdateListener<ThreeAxisSensorData> sensorListener){
        // The size is read before the lock is taken, so it can be stale.
        DiagnosticLogger.logDebugToFile(true, LOGTAG, "unregisterFromGyroscopeUpdates", "Listener size : "+listeners.size());
        synchronized (this) {
            listeners.remove(sensorListener);
            // Returns true only when this call emptied the list. The CSV buffer is flushed at that
            // point so pending lines are written.
            if (listeners.size() == 0) {
                stopSensorUpdates();
                if (fileWriter != null) {
                    fileWriter.flush();
                }
                return true;
            }
        }
        return false;
    }
    
    public void registerWithRate(SensorListenerManager.SensorUpdateListener<ThreeAxisSensorData> sensorListener, int sampleRate){
        DiagnosticLogger.logDebugToFile(true, LOGTAG, "registerForGyroscopeSensorUpdates", "Listener size : "+listeners.size());
        synchronized (this) {
            listeners.add(sensorListener);
            // The smaller rate wins, and any first registration starts updates. Example: a first
            // call with 20000 starts at 20000. A second call with 10000 restarts at 10000. A third
            // call with 50000 leaves updates alone. After the list empties and refills, the size-1
            // test restarts even at a larger rate.
            if ((this.sampleRate == 0 || sampleRate < this.sampleRate) || listeners.size() == 1) {
                this.sampleRate = sampleRate;
                startSensorUpdates(sampleRate);
            }
        }
    }

    private void processReading(MotionEvent2 sensorEvent){
        // Null readings are neither delivered nor logged.
        if (sensorEvent != null) {
            notifyListeners(sensorEvent);
        
            if (DebugLog.isLoggingEnabled()) {
                if (fileWriter == null) {
                    fileWriter = new SensorCsvBuffer(FileNames.getGyroscopePath(), ExecutorProvider.getGyroExecutor());
                }
                // The CSV columns are sensor time, x, y, z, then the system timestamp formatted
                // with milliseconds and a zone offset.
                String sensorLine = sensorEvent.getSensorTime() + "," + sensorEvent.getAxisX() + "," + sensorEvent.getAxisY() + "," +
                        sensorEvent.getAxisZ() + "," + DebugLog.formatTimeW3C(sensorEvent.getSystemTimeStamp(), "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ");
                fileWriter.appendLine(sensorLine);
            }

        }
    }

    /**
     * Adapts platform SensorEvent values. Elements 0 to 2 become the axes, the event timestamp
     * becomes sensor time, and the wall clock at arrival becomes the system timestamp.
     */
    private class GyroscopeListener implements ISensorListener<SensorEvent> {
        @Override
        public void onSensorUpdate(SensorEvent sensorEvent) {
            if (sensorEvent != null) {
                try {
                    GyroscopeReading sensorData = new GyroscopeReading(sensorEvent.values[0], sensorEvent.values[1], sensorEvent.values[2],sensorEvent.timestamp, System.currentTimeMillis());
                    processReading(sensorData);
                } catch (Exception e) {
                    DiagnosticLogger.logWithLevel(true, LOGTAG, "onSensorUpdate", "Exception:" + e.getLocalizedMessage());
                }
            } else {
                DiagnosticLogger.logDebugToFile(true, LOGTAG, "GyrocopeSensorListener", "SensorEvent is null");
            }
        }

        @Override
        public void onSensorError(SensorError sensorError) {
            if( sensorError != null) {
                DiagnosticLogger.logDebugToFile(true, LOGTAG, "onSensorError", String.valueOf(sensorError.getErrorCode()));
                // Republishes the provider's error code with the "LocalizedDescription" entry from
                // its additional info map.
                ErrorManager.getInstance().publishError(new CoreEngineError(sensorError.getErrorCode(),
                        (String) sensorError.getAdditionalInfo().get("LocalizedDescription")));
            }else{
                DiagnosticLogger.logDebugToFile(true, LOGTAG, "GyroscopeSensorListener", "SensorError is null");
            }
        }
    }

    /**
     * Unlike the hardware listener, it takes the system timestamp from the recorded sample, so
     * replayed readings keep their original times.
     */
    private class SimulationGyroscopeListener implements ISensorListener<SensorReading>{

        @Override
        public void onSensorUpdate(SensorReading data) {
            if (data != null) {
                GyroscopeReading sensorData = new GyroscopeReading(data.getAxisValues()[0],data.getAxisValues()[1],data.getAxisValues()[2],
                        data.getSensorTime(),data.getTimestamp());
                processReading(sensorData);
            } else {
                DiagnosticLogger.logDebugToFile(true, LOGTAG, "SimulationGyroscopeSensorListener", "SensorData is null");
            }
        }

        @Override
        public void onSensorError(SensorError error) {
            DiagnosticLogger.logDebugToFile(true, LOGTAG, "onSensorError", String.valueOf(error.getErrorCode()));
            ErrorManager.getInstance().publishError(new CoreEngineError(error.getErrorCode(), (String) error.getAdditionalInfo().get("LocalizedDescription")));
        }
    }

    GyroscopeManager(Context context, ISensorProvider sensorProvider) {
        super(context, sensorProvider);
    }

    /**
     * When this call empties the list, it stops the replay, drops the provider and flushes the CSV
     * buffer. It also sets the configured gyroscope file path to an empty string. Returns true
     * only in that case.
     */
    public boolean unregisterSimulationListener(SensorListenerManager.SensorUpdateListener<ThreeAxisSensorData> sensorListener) {
        synchronized (this) {
            listeners.remove(sensorListener);
            if (listeners.size() == 0) {
                if (simulationProvider != null) {
                    simulationProvider.stopSensorDataFetch();
                }
                simulationProvider = null;
                if (fileWriter != null) {
                    fileWriter.flush();
                }
                MockTripConfig.getInstance().setGyroscopeFilePath("");
                return true;
            }
        }
        return false;
    }
}
