/*
 * Runs one trip-detection session around an EngineFacade. startDetection creates the facade and
 * the three sensor listeners, wires this object in as logging and file adapter, and starts the
 * trip to obtain its id. onLocation then feeds each fix to DataReceiverHub and to the raw-data
 * listener, and registers the sensor listeners with the hub. stopDetection unregisters them and
 * forwards its argument to the bridge callback. startDetection must run before the other methods,
 * because the facade and the listeners are null until then.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.selrator.coreengine.driving.CoreEngineManager;
import com.selrator.coreengine.driving.DrivingEngineBridge;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class TripRecorder implements MessageLogger, LocationBatchHandler
{

    private String tripId;

    private EngineFacade detector;

    private List<LocationSample2> tripPoints;

    private Context context;
    private SensorDataVisitor listener;

    private DrivingEventListener drivingListener;
    private MotionSensorListener motionListener;
    private OrientationSensorListener orientationListener;
    private LocationSensorListener locationListener;

    private DrivingEngineBridge callback;
    private boolean rawDataEnabled;

    /**
     * For each location: append it to tripPoints when recording is on, pass it to the facade's
     * visitor, and broadcast it as CSV when raw data is enabled.
     */
    private LocationDispatcher.LocationUpdateListener rawDataListener = new LocationDispatcher.LocationUpdateListener() {
        @Override
        public void onLocationUpdate(LocationSample2 location)
        {
            if (tripPoints != null)
                tripPoints.add(location);
            if (listener != null)
                listener.visit(location);
            sendRawData(location);
        }

        private void sendRawData(LocationSample2 location) {
            if (rawDataEnabled) {
                Intent rawDataIntent = new Intent(CoreEngineManager.rawDataBroadcast);
                rawDataIntent.putExtra("rawData", DebugLog.locationToCsv(location.getLocation()));
                context.sendBroadcast(rawDataIntent);
            }
        }
    };

    /**
     * The trip id comes from the facade, keyed by the given type. The point list is created only
     * when the data recorder is enabled; otherwise tripPoints keeps its prior value, which is null
     * in a new recorder.
     */
    private void startTrip(String tripType)
    {
        TimeZone.getDefault().getID();
        tripId = detector.getKernelProperty(tripType);
        if (RemoteConfig.isDataRecorderEnabled())
            tripPoints = new ArrayList<>();
        DiagnosticLogger.logWithLevel(true, "KH", "startTrip", "Started trip recording");
        DebugLog.handleUserFriendlyLog("Started Trip Recording\n", context);
    }

    /**
     * Null unless the data recorder was enabled when the trip started.
     */
    List<LocationSample2> getRecordedPoints()
    {
        return tripPoints;
    }

    public TripRecord getTripData()
    {
        return detector.getKernelStatus();
    }

    void setSampleRate(int tripPointFrequency)
    {
        detector.setMode(tripPointFrequency);
    }

    /**
     * The session id becomes the trip type passed to startTrip. The returned value is the id the
     * facade produced, not the argument.
     */
    String startDetection(String sessionId)
    {
        motionListener = new MotionSensorListener();
        orientationListener = new OrientationSensorListener();
        locationListener = new LocationSensorListener();

        detector = new EngineFacade();
        // Every sensor listener below forwards samples to this visitor.
        listener = detector.getKernelInfo();
        // Logs the org id, app version, and the encrypted user and device ids; the token is
        // written only as "<hidden>".
        if (context != null) {
            String orgId = DataStore.getCustomerId(context);
            String appVersion = DataStore.getAppVersion(context);
            String userId = CryptoManager.INSTANCE.encrypt(DataStore.getUserId(context),
                    5);
            String deviceId = CryptoManager.INSTANCE.encrypt(DataStore.getDeviceId(context),
                    5);
            DebugLog.handleUserFriendlyLog("\n\nSetting Org Id as " + orgId + ", appVersion as "  + appVersion + ", Token as <hidden>" + ", UserId as " + userId + ", DeviceID as " + deviceId + "\n\n", context);
        }

        detector.setEventListener(drivingListener);
        detector.setLoggingAdapter(this);
        detector.setFileIOAdapter(this);
        startTrip(sessionId);


        return tripId;
    }

    /**
     * Each call pushes the fix to the hub and to the raw-data listener, then repeats every
     * registration with the same listeners and the 40000 interval.
     */
    public void onLocation(Location location) {
        DataReceiverHub.getInstance(context).onLocation(location);
        LocationSample2 lsData = new LocationSample2(context, location, null);
        rawDataListener.onLocationUpdate(lsData);
        DataReceiverHub.getInstance(context).addActivityListenerBinding(rawDataListener);
        DataReceiverHub.getInstance(context).addMotionListenerWithInterval(motionListener, 40000);
        DataReceiverHub.getInstance(context).addSpeedListenerWithInterval(locationListener, 40000);
        DataReceiverHub.getInstance(context).addActivityListenerWithInterval(orientationListener, 40000);

        DiagnosticLogger.logDebugTagged("KH", "registerWithSensors", "trip detection location = " + lsData.toString());
    }



    /**
     * Unregisters the same four listeners added in onLocation, then passes the argument to the
     * callback if one is set.
     */
    void stopDetection(GpsSensorData sessionId)
    {
        DataReceiverHub.getInstance(context).removeActivityListenerBinding(rawDataListener);
        DataReceiverHub.getInstance(context).removeMotionListener(motionListener);
        DataReceiverHub.getInstance(context).removeSpeedListener(locationListener);
        DataReceiverHub.getInstance(context).removeActivityListener(orientationListener);
        if (callback != null) {
            callback.onDrivingEvent(sessionId);
        }
        // Cleared so that the next startDetection creates fresh listener instances.
        locationListener = null;
        orientationListener = null;
        motionListener = null;
    }

    @Override
    public void logMessage(String message) {
        DebugLog.handleUserFriendlyLog(message, context);
    }

    @Override
    @Deprecated
    public void logMessageLegacy(boolean isError, String message) {
        DiagnosticLogger.logWithLevel(isError, message, "", "");
    }

    /**
     * Returns the callback's verdict, or false when no callback was given.
     */
    @Override
    public boolean handleLocations(List<GpsSensorData> locations) {
        if (callback != null) {
            return callback.onDrivingEvents(locations);
        }
        return false;
    }

    /**
     * Each of the three listener classes forwards non-null updates to the visitor and drops them
     * while no visitor is set.
     */
    private class MotionSensorListener implements SensorListenerManager.SensorUpdateListener<MotionSampleWithMagnitude> {
        @Override
        public void onSensorUpdate(MotionSampleWithMagnitude update)
        {
            if (listener != null && update != null) {
                listener.visit(update);
            }
        }
    }

    private class OrientationSensorListener implements SensorListenerManager.SensorUpdateListener<MotionSampleBase> {
        @Override
        public void onSensorUpdate(MotionSampleBase update)
        {
            if (listener != null && update != null) {
                listener.visit(update);
            }
        }
    }

    private class LocationSensorListener implements SensorListenerManager.SensorUpdateListener<ThreeAxisSensorData> {
        @Override
        public void onSensorUpdate(ThreeAxisSensorData update)
        {
            if (listener != null && update != null) {
                listener.visit(update);
            }
        }
    }

    /**
     * rawDataEnabled is fixed here from the environment, so raw-data broadcasts stay on or off for
     * the life of this recorder.
     */
    TripRecorder(Context context, DrivingEventListener drivingListener, DrivingEngineBridge callback)
    {
        this.context = context;
        this.drivingListener = drivingListener;
        this.callback = callback;
        this.rawDataEnabled = EnvironmentConfig.isNonProduction();
    }


}
