/*
 * Fans out activity-recognition results to registered listeners, starting recognition when the
 * first listener registers and stopping it when the last one leaves. Start and stop take one of
 * two routes. When the delivery mode is BROADCAST and the provider from SensorListenerManager is a
 * SensorProviderManager, an explicit start or stop intent goes to ActivityBroadcastReceiver, which
 * then calls the provider's broadcast methods; otherwise the provider is called directly with an
 * ActivitySensorListener. Results from either route end in dispatchResult, sensor errors are
 * published through ErrorManager, and a broadcast result that finds no listeners while the engine
 * is SHUTDOWN stops recognition and restarts the engine.
 */
package com.selrator.coreengine.sensors;

import android.content.Context;
import android.content.Intent;

import com.selrator.coreengine.beans.CoreEngineError;
import com.selrator.coreengine.constants.CoreEngineMode;
import com.selrator.coreengine.driving.CoreEngineManager;
import com.selrator.coreengine.obfuscated.Constants;
import com.selrator.coreengine.obfuscated.DeliveryMode;
import com.selrator.coreengine.obfuscated.DiagnosticLogger;
import com.selrator.coreengine.obfuscated.ErrorManager;
import com.selrator.coreengine.obfuscated.SensorErrorReceiver;
import com.selrator.coreengine.obfuscated.SensorListenerManager;
import com.selrator.coreengine.obfuscated.SensorProviderManager;
import com.selrator.sensor.beans.SensorError;
import com.selrator.sensor.listener.ISensorListener;
import com.selrator.sensor.listener.ISensorProvider;
import com.google.android.gms.location.ActivityRecognitionResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActivityDataManager {

    /**
     * Shared by the manager's callers and by ActivityBroadcastReceiver, which reaches it through
     * getInstance with its own context.
     */
    private static  ActivityDataManager instance;
    /**
     * Double-checked creation under the class lock; the context from the first call is kept for
     * all later broadcasts and provider lookups, and contexts passed later are ignored.
     */
    public static ActivityDataManager getInstance(Context context){
        if(instance == null){
            synchronized (ActivityDataManager.class){
                if(instance == null){
                    instance  = new ActivityDataManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Uses the same mode and provider test as startActivityFetch, so the mode passed to
     * unregisterListener should match the one used at registration, or the stop takes a different
     * route from the start.
     */
    private void stopActivityFetch(DeliveryMode sensorListenerType) {
        DiagnosticLogger.logDebugToFile(true,"AD_MGR", "stopActivityFetch","sensorListenerType : " + sensorListenerType.name());
        // The provider is looked up on each call, so it is whatever SensorListenerManager holds at
        // that moment.
        ISensorProvider sensorProvider = SensorListenerManager.getInstance(appContext).getSensorProvider();
        if(sensorProvider != null) {
            // A custom ISensorProvider in BROADCAST mode still gets the direct call, since the
            // broadcast route needs the SensorProviderManager.
            if (DeliveryMode.BROADCAST.equals(sensorListenerType)
                    && (sensorProvider instanceof SensorProviderManager)) {
                // The explicit intent targets the receiver class, whose onReceive matches the stop
                // action and calls stopMotionActivityBroadcast.
                appContext.sendBroadcast(new Intent(appContext, ActivityBroadcastReceiver.class)
                        .setAction("com.selrator.coreengine.sensors.activitydetection.STOP_ACTIVITY_RECOGNITION"));
            }
            else {
                sensorProvider.stopMotionActivityUpdates();
            }
        } else{
            DiagnosticLogger.logWithLevel(true,"AD_MGR","stopActivityFetch","Sensor Provider instance is NULL !!");
        }
    }

    private void startActivityFetch(DeliveryMode sensorListenerType) {
        DiagnosticLogger.logDebugToFile(true,"AD_MGR", "startActivityFetch","sensorListenerType : " + sensorListenerType.name());
        ISensorProvider sensorProvider = SensorListenerManager.getInstance(appContext).getSensorProvider();
        if(sensorProvider != null) {
            boolean isDefaultSensorProvider = (sensorProvider instanceof SensorProviderManager);
            DiagnosticLogger.logDebugToFile(true,"AD_MGR", "startActivityFetch","Default sensor Provider "+isDefaultSensorProvider);
            if (DeliveryMode.BROADCAST.equals(sensorListenerType)
                    && isDefaultSensorProvider) {
                appContext.sendBroadcast(new Intent(appContext, ActivityBroadcastReceiver.class)
                        .setAction("com.selrator.coreengine.sensors.activitydetection.START_ACTIVITY_RECOGNITION"));
            }else{
                // A new ActivitySensorListener is created per start; its updates feed
                // dispatchResult at Constants.Intervals.intervalMs.
                sensorProvider.startMotionActivityUpdates(new ActivitySensorListener(), Constants.Intervals.intervalMs);
            }
        } else{
            // Listeners stay registered even though nothing started, and because start runs only
            // when the count reaches one, a later registration does not retry until the list has
            // emptied again.
            DiagnosticLogger.logWithLevel(true,"AD_MGR","startActivityFetch","Sensor Provider instance is NULL !!");
        }
    }

    /**
     * Removing a listener that is not present leaves the list as it was, so with an empty list the
     * stop still runs and another stop is sent.
     */
    public void unregisterListener(ActivityUpdateListener activityUpdateListener,DeliveryMode sensorListenerType) {
        listeners.remove(activityUpdateListener);
        if (listeners.size() == 0) {
                stopActivityFetch(sensorListenerType);
        }
        DiagnosticLogger.logDebugToFile(true,"AD_MGR", "unregisterFromActivityUpdates","Listener size : "+listeners.size());
    }

    public void registerListener(ActivityUpdateListener activityUpdateListener,DeliveryMode sensorListenerType) {
        if(activityUpdateListener != null) {
            // The list accepts duplicates: the same listener registered twice receives each result
            // twice and must be unregistered twice before the stop runs.
            listeners.add(activityUpdateListener);
            // Only the first registration starts fetching; registering A then B starts once, at A.
            if (listeners.size() == 1) {
                    startActivityFetch(sensorListenerType);
            }
            DiagnosticLogger.logDebugToFile(true,"AD_MGR", "registerForActivityUpdates","Listener size : "+listeners.size());
        }else{
            DiagnosticLogger.logWithLevel(true,"AD_MGR","registerForActivityUpdates","ActivityUpdateListener instance is NULL!");
        }
    }

    /**
     * The boolean tells the receiver whether anyone consumed the result; iteration runs over a
     * snapshot, so listeners can register or unregister during delivery.
     */
    private boolean dispatchResult(ActivityRecognitionResult result) {
        if (listeners.size() > 0) {
            for (ActivityUpdateListener activityUpdateListener : listeners) {
                activityUpdateListener.onActivityResult(result);
            }
            return true;
        } else {
            return false;
        }
    }

    private ActivityDataManager(Context context) {
        appContext = context;
    }

    /**
     * Copy-on-write list lets registration from any thread and iteration in dispatchResult proceed
     * without locking.
     */
    private final List<ActivityUpdateListener> listeners = new CopyOnWriteArrayList();

    private final Context appContext;

    public interface ActivityUpdateListener {
        void onActivityResult(ActivityRecognitionResult activityRecognitionResult);
    }

    /**
     * Non-static, so results go to the listener list of the manager that created it.
     */
    private class ActivitySensorListener implements ISensorListener<ActivityRecognitionResult> {

        @Override
        public void onSensorUpdate(ActivityRecognitionResult dataUpdate) {
            dispatchResult(dataUpdate);
        }

        @Override
        public void onSensorError(SensorError error) {
            DiagnosticLogger.logDebugToFile(true,"AD_MGR", "onSensorError",String.valueOf(error.getErrorCode()));
            // Error code 220400 is republished as 70002 and any other code passes through
            // unchanged; the message is the "LocalizedDescription" entry of the additional info,
            // cast to String.
            if(220400 == error.getErrorCode()) {
                ErrorManager.getInstance().publishError(new CoreEngineError(70002, (String) error.getAdditionalInfo().get("LocalizedDescription")));
            }else {
                ErrorManager.getInstance().publishError(new CoreEngineError(error.getErrorCode(), (String) error.getAdditionalInfo().get("LocalizedDescription")));
            }
        }
    }

    /**
     * Static, so it works without a manager reference; it handles both the control actions sent by
     * the manager and intents that carry recognition results.
     */
    public static class ActivityBroadcastReceiver extends SensorErrorReceiver {

        /**
         * Applies the same code mapping as ActivitySensorListener.onSensorError.
         */
        @Override
        public void onSensorError2(SensorError dataUpdate) {
            DiagnosticLogger.logDebugToFile(true,Constants.statePrefix+tag, "onError","ErrorCode: " + dataUpdate.getErrorCode());
            if(220400 == dataUpdate.getErrorCode())
            {
                ErrorManager.getInstance().publishError(new CoreEngineError(70002,(String) dataUpdate.getAdditionalInfo().get("LocalizedDescription")));
            }else {
                ErrorManager.getInstance().publishError(new CoreEngineError(dataUpdate.getErrorCode(), (String) dataUpdate.getAdditionalInfo().get("LocalizedDescription")));
            }
        }

        private final String tag = "AB_RCVR";
        @Override
        public void onReceive(Context context, Intent intent) {
            // A result in the intent takes precedence; the action is checked only when no result
            // is present.
            if(ActivityRecognitionResult.hasResult(intent))
            {
                // Nobody consumed the result while the engine is shut down: stop recognition and restart the engine
                if (!ActivityDataManager.getInstance(context).dispatchResult(ActivityRecognitionResult.extractResult(intent))
                        && (CoreEngineManager.getContext() != null)
                        && (CoreEngineManager.getInstance().getEngineMode() == CoreEngineMode.SHUTDOWN)) {
                        stopRecognition(context);
                        CoreEngineManager.getInstance().startEngine();
                }
            } else {
                // Any other action without a result is ignored.
                if ("com.selrator.coreengine.sensors.activitydetection.START_ACTIVITY_RECOGNITION".equals(intent.getAction())) {
                    startRecognition(context);
                } else if ("com.selrator.coreengine.sensors.activitydetection.STOP_ACTIVITY_RECOGNITION".equals(intent.getAction())) {
                    stopRecognition(context);
                }
            }
        }

        private void stopRecognition(Context context) {
            DiagnosticLogger.logDebugToFile(true,Constants.statePrefix+tag, "stopMotionActivityUpdates", "Stop Activity Recognition");
            SensorProviderManager.getInstance(context).stopMotionActivityBroadcast();
        }

        private void startRecognition(Context context) {
            DiagnosticLogger.logDebugToFile(true,Constants.statePrefix+tag, "startMotionActivityUpdates", "Start Activity Recognition");
            // Passes this receiver to the provider together with the update interval.
            SensorProviderManager.getInstance(context).startMotionActivityBroadcast(this,Constants.Intervals.intervalMs);
        }
    }
}
