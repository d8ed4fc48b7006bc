/*
 * Wraps a TripRecorder built in the constructor with this object as its DrivingEventListener, so
 * the recorder's callbacks come back here and are passed on to the DrivingEngineBridge held in
 * tripRecorder. Calls also flow the other way: processRequest starts detection,
 * registerWithSensors feeds a location and setSensorMode sets the sample rate. Trip-state
 * callbacks forward trip data with the recorder's recorded points. Event callbacks forward
 * converted events subject to remote config, and the stop callback ends detection and stops the
 * foreground service. After destroy() the kernel reference is null, so any later call that touches
 * it throws NullPointerException.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.selrator.coreengine.driving.CoreEngineForegroundService;
import com.selrator.coreengine.driving.DrivingEngineBridge;
import com.selrator.coreengine.remoteconfig.beans.Event;
import com.selrator.drivingenginekernel.beans.KernelDrivingEvent;
import com.selrator.drivingenginekernel.beans.TripData;

/**
 * {@link KernelManager} is a wrapper for {@link TripRecorder}.
 * It provides api's to start/stop the TripRecorder.
 * It implements DrivingEventListener and forwards the kernel driving events
 * (trip recording started, recording progress, trip recording stopped,
 * harsh acceleration, harsh braking and speeding) to the {@link DrivingEngineBridge}.
 */
public class KernelManager implements DrivingEventListener {
    /**
     * Not final because destroy() drops it, and every method that dereferences it needs it
     * non-null.
     */
    private TripRecorder kernel;
    private final Context context;
    private final DrivingEngineBridge tripRecorder;

    public KernelManager(final Context context, final DrivingEngineBridge tripRecorder) {
        this.context = context;
        kernel = new TripRecorder(context, this,tripRecorder);
        this.tripRecorder = tripRecorder;
    }

    public TripRecorder getKernel() {
        return kernel;
    }

    /**
     * releases the kernel
     */
    public void destroy() {
        DiagnosticLogger.logDebugToFile(true, "KM", "onDestroy", "OnDestroy Called !!!!!");
        kernel = null;
    }

    public String processRequest(String method) {
        DiagnosticLogger.logDebugTagged("KM", "onStart", "KernelManager onStart called!");
        // Returns the string that TripRecorder.startDetection produces for the given method,
        // unchanged.
        return kernel.startDetection(method);
    }

    public void setSensorMode(int mode) {
        kernel.setSampleRate(mode);
    }

    /**
     * sets the last locatiion received to the kernel
     */
    public void registerWithSensors(Location location) {
        DiagnosticLogger.logDebugTagged("KM", "onStart", "KernelManager registerWithSensors called!");
        kernel.onLocation(location);
    }

    @Override
    public void onEventDetected(TripData tripData) {
        DiagnosticLogger.logDebugToFile(true, "KM", "onTripRecordingStarted", "");
        if (tripRecorder != null) {
            // getRecordedPoints() is evaluated only when a bridge exists, so a null bridge makes
            // this callback a no-op.
            tripRecorder.onTripStateUpdate(tripData, kernel.getRecordedPoints());
        }
    }

    /**
     * Called when the trip recording has stopped.
     *
     * @param locationFix final location of the trip.
     */
    @Override
    public void onLocationUpdate(GpsSensorData locationFix) {
        DiagnosticLogger.logDebugToFile(true, "KM", "onTripRecordingStopped", "");

        try {
            // A failure in stopDetection is logged and swallowed, so the foreground service is
            // still stopped afterwards.
            kernel.stopDetection(locationFix);
        } catch (Exception ex) {
            DiagnosticLogger.logWithLevel(true, "KM", "onTripRecordingStopped", "Exception : " + ex.getLocalizedMessage());
        }
        //Stop CoreEngineForegroundService since trip has ended.
        stopForegroundService();
    }

    /**
     * Harsh Acceleration
     *
     * @param tripData drivingEvent
     */
    @Override
    public void onDrivingStart(final KernelDrivingEvent tripData) {
        DiagnosticLogger.logDebugToFile(true, "KM", "onAccelerationDetected", "");
        Event event = RemoteConfig.getEventByName("acceleration");
        if (tripRecorder != null && tripRecorder.getEventListener() != null) {
            try {
                // The converted event reaches the customer listener only when the remote-config
                // entry exists and is customer-enabled. onKernelTripData is called whenever the
                // bridge and its listener exist. Both calls share one try, so an exception from
                // the listener also skips onKernelTripData.
                if (event != null && event.getCustomerEnabled()) {
                    tripRecorder.getEventListener().onEvent(EventInfoConverter.convertEventInfo(tripData));
                }
                tripRecorder.onKernelTripData(tripData);
            } catch (Exception ex) {
                DiagnosticLogger.logWithLevel(true, "KM", "onAccelerationDetected", "Exception : " + ex.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onDrivingEnd(final KernelDrivingEvent tripData) {
        DiagnosticLogger.logDebugToFile(true, "KM", "onSpeedingDetected", "");
        Event event = RemoteConfig.getEventByName("speeding");
        try {
            // Same rule as onDrivingStart, but keyed on the speeding entry, and here the null
            // checks sit inside the try as well.
            if (tripRecorder != null && tripRecorder.getEventListener() != null) {
                if (event != null && event.getCustomerEnabled()) {
                    tripRecorder.getEventListener().onEvent(EventInfoConverter.convertEventInfo(tripData));
                }
                tripRecorder.onKernelTripData(tripData);
            }
        } catch (Exception ex) {
            DiagnosticLogger.logWithLevel(true, "KM", "onSpeedingDetected", "Exception : " + ex.getLocalizedMessage());
        }
    }

    /**
     * Harsh Braking
     *
     * @param tripData drivingEvent
     */
    @Override
    public void onDrivingPause(KernelDrivingEvent tripData) {

        DiagnosticLogger.logDebugToFile(true, "KM", "onBrakingDetected", "");
        Event event = RemoteConfig.getEventByName("acceleration");
        if (tripRecorder != null && tripRecorder.getEventListener() != null) {
            try {
                if (event != null && event.getCustomerEnabled()) {
                    tripRecorder.getEventListener().onEvent(EventInfoConverter.convertEventInfo(tripData));
                }
                tripRecorder.onKernelTripData(tripData);
            } catch (Exception ex) {
                DiagnosticLogger.logWithLevel(true, "KM", "onBrakingDetected", "Exception : " + ex.getLocalizedMessage());
            }
        }
    }

    @Override
    public void onEventDetectedWithFlag(final TripData tripData, boolean isHardbraking) {

        DiagnosticLogger.logDebugToFile(true, "KM", "onRecordingProgress", "");

        if (tripRecorder != null) {
            // Like onEventDetected, but the flag is also passed straight through to the bridge.
            tripRecorder.onTripStateUpdateFlagged(tripData, kernel.getRecordedPoints(),isHardbraking);
        }
    }

    private void stopForegroundService() {
        DiagnosticLogger.logDebugToFile(true, "KM", "onStop", "stop CoreEngineForegroundService");
        // The mock-trip started flag is cleared before the stop attempt, so it is reset even if
        // stopping the service fails.
        MockTripConfig.getInstance().setStarted(false);
        try {
            // stopService returns true only if a matching service was running, and a false result
            // is just logged. Exceptions and Errors from the stop are logged rather than
            // propagated.
            boolean stopStatus = context.stopService(new Intent(context, CoreEngineForegroundService.class));
            DiagnosticLogger.logDebugToFile(true, "KM", "onStop", "ServiceStopState: " + stopStatus);
        } catch (Exception | Error ex) {
            DiagnosticLogger.logWithLevel(true, "KM", "onStop", "Exception: " + ex.getLocalizedMessage());
        }
    }
}
