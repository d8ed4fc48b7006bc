/*
 * Fans out activity-transition results to registered listeners using the same pattern as
 * ActivityDataManager: start on the first registration, stop on the last unregistration, by
 * explicit broadcast to TransitionBroadcastReceiver in BROADCAST mode with the default provider,
 * or by direct provider calls otherwise. The request sent to the provider asks for enter and exit
 * transitions of four activity types. When the last listener leaves, the singleton is cleared, so
 * the next getInstance builds a new manager. Sensor errors are published with their codes
 * unchanged, and the receiver catches and logs every Exception or Error raised while handling an
 * intent.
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
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionRequest;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransitionDataManager {

    /**
     * Tag for the manager and its sensor listener; the receiver declares its own field named tag,
     * which hides this one inside it.
     */
    private final static String tag = "TD_MGR";

    /**
     * Unlike ActivityDataManager, this reference is cleared when the last listener unregisters.
     */
    private static  TransitionDataManager instance;
    /**
     * Double-checked creation under the class lock; after a reset, the context passed on the next
     * call becomes the new manager's context.
     */
    public static TransitionDataManager getInstance(Context context){
        if(instance == null){
            synchronized (TransitionDataManager.class){
                if(instance == null){
                    instance  = new TransitionDataManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * Route is chosen by the same test as startTransitionFetch, so the mode passed should match
     * the one used to start.
     */
    private void stopTransitionFetch(DeliveryMode sensorListenerType) {
        DiagnosticLogger.logDebugToFile(true,tag, "stopTransitionUpdateFetch"
                ,"sensorListenerType : "+sensorListenerType.name());
        ISensorProvider sensorProvider = SensorListenerManager.getInstance(appContext).getSensorProvider();
        if(sensorProvider != null) {
            if (DeliveryMode.BROADCAST.equals(sensorListenerType)
                    && (sensorProvider instanceof SensorProviderManager)) {
                // The explicit intent reaches the receiver, which calls
                // stopTransitionActivityBroadcast.
                appContext.sendBroadcast(new Intent(appContext, TransitionBroadcastReceiver.class)
                        .setAction("com.selrator.coreengine.sensors.activitydetection.ACTION_STOP_TRANSITION_ACTIVITY_RECOGNITION"));
            } else {
                sensorProvider.stopTransitionActivityUpdates();
            }
        } else{
            DiagnosticLogger.logWithLevel(true,tag,"stopTransitionUpdateFetch",
                    "Sensor Provider instance is NULL !!");
        }
    }

    /**
     * Builds a new request on each call with eight entries, ENTER and EXIT for IN_VEHICLE,
     * WALKING, RUNNING and STILL; both the direct and the broadcast route use it, so a change here
     * affects both.
     */
    private ActivityTransitionRequest buildTransitionRequest() {
        List<ActivityTransition> transitions = new ArrayList<>();
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.IN_VEHICLE)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());
        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.WALKING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.RUNNING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.RUNNING)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_ENTER)
                .build());

        transitions.add(new ActivityTransition.Builder()
                .setActivityType(DetectedActivity.STILL)
                .setActivityTransition(ActivityTransition.ACTIVITY_TRANSITION_EXIT)
                .build());

        return new ActivityTransitionRequest(transitions);
    }

    public void unregisterListener(TransitionUpdateListener transitionUpdateListener
            , DeliveryMode sensorListenerType) {
        // Removing a listener that is not present leaves the list as it was, so with an empty list
        // the stop runs again and the singleton is cleared again.
        listeners.remove(transitionUpdateListener);
        if (listeners.size() == 0) {
            stopTransitionFetch(sensorListenerType);
            // The next getInstance, including the one in the receiver, creates a fresh manager
            // with an empty list; callers still holding this object keep using its now empty list.
            instance = null;
        }
        DiagnosticLogger.logDebugToFile(true,tag, "unregisterFromTransitionUpdates"
                ,"Listener size : "+listeners.size());
    }

    private void startTransitionFetch(DeliveryMode sensorListenerType) {
        DiagnosticLogger.logDebugToFile(true, tag, "startTransitionUpdateFetch"
                ,"sensorListenerType : "+sensorListenerType.name());
        ISensorProvider sensorProvider = SensorListenerManager.getInstance(appContext).getSensorProvider();
        if(sensorProvider != null) {
            boolean isDefaultSensorProvider = (sensorProvider instanceof SensorProviderManager);
            DiagnosticLogger.logDebugToFile(true, tag, "startTransitionUpdateFetch"
                    ,"Default sensor Provider "+isDefaultSensorProvider);
            if (DeliveryMode.BROADCAST.equals(sensorListenerType)
                    && isDefaultSensorProvider) {
              // The receiver handles this action by calling startTransitionActivityBroadcast with
              // a fresh request.
              appContext.sendBroadcast(new Intent(appContext, TransitionBroadcastReceiver.class)
                       .setAction("com.selrator.coreengine.sensors.activitydetection.ACTION_START_TRANSITION_ACTIVITY_RECOGNITION"));
            } else {
                // A new TransitionSensorListener per start, bound to this manager's listener list.
                sensorProvider.startTransitionActivityUpdates(new TransitionSensorListener(),
                        buildTransitionRequest());
            }
        } else {
            // Listeners stay registered although nothing started, and no retry happens until the
            // list has emptied and refilled.
            DiagnosticLogger.logWithLevel(true, tag, "startTransitionUpdateFetch",
                    "Sensor Provider instance is NULL !!");
        }
    }

    public void registerListener(TransitionUpdateListener transitionUpdateListener
            ,DeliveryMode sensorListenerType) {
        if(transitionUpdateListener != null) {
            // Duplicates are accepted; the same listener registered twice is notified twice per
            // result.
            listeners.add(transitionUpdateListener);
            // Only the first registration starts fetching; registering A then B starts once, at A.
            if (listeners.size() == 1) {
                startTransitionFetch(sensorListenerType);
            }
            DiagnosticLogger.logDebugToFile(true, tag, "registerForTransitionUpdates"
                    ,"Listener size : "+listeners.size());
        }else{
            DiagnosticLogger.logWithLevel(true,tag,"registerForTransitionUpdates"
                    ,"TransitionUpdateListener instance is NULL!");
        }
    }

    /**
     * Returns false when the list is empty, which the receiver uses to detect that nobody consumed
     * the result; iteration runs over a snapshot.
     */
    private boolean dispatchResult(ActivityTransitionResult result) {
        if(listeners.size() > 0) {
            for (TransitionUpdateListener listener : listeners) {
                listener.onTransitionResult(result);
            }
            return true;
        } else{
            return false;
        }
    }

    private TransitionDataManager(Context context) {
        appContext = context;
    }

    /**
     * Copy-on-write list allows registration from any thread and lock-free iteration in
     * dispatchResult.
     */
    private final List<TransitionUpdateListener> listeners = new CopyOnWriteArrayList();

    private final Context appContext;

    public interface TransitionUpdateListener{
        void onTransitionResult(ActivityTransitionResult result);
    }

    /**
     * Non-static, so its results go to the list of the manager that created it, even after the
     * singleton has been cleared and replaced.
     */
    private class TransitionSensorListener implements ISensorListener<ActivityTransitionResult> {
        @Override
        public void onSensorUpdate(ActivityTransitionResult dataUpdate) {
            dispatchResult(dataUpdate);
        }

        @Override
        public void onSensorError(SensorError error) {
            DiagnosticLogger.logDebugToFile(true, tag, "onSensorError"
                    , String.valueOf(error.getErrorCode()));
            // Unlike ActivityDataManager, no error code is remapped; the message is the
            // "LocalizedDescription" entry cast to String.
            ErrorManager.getInstance().publishError(new CoreEngineError(error.getErrorCode()
                    , (String) error.getAdditionalInfo().get("LocalizedDescription")));
        }
    }

    /**
     * Static receiver that handles both the manager's control actions and intents carrying
     * transition results.
     */
    public static class TransitionBroadcastReceiver extends SensorErrorReceiver {

        /**
         * Publishes the code unchanged, matching TransitionSensorListener.onSensorError.
         */
        @Override
        public void onSensorError2(SensorError dataUpdate) {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + tag, "onError","ErrorCode: " + dataUpdate.getErrorCode());
            ErrorManager.getInstance().publishError(new CoreEngineError(dataUpdate.getErrorCode()
                    , (String) dataUpdate.getAdditionalInfo().get("LocalizedDescription")));
        }

        /**
         * Receiver logs use Constants.statePrefix plus this value, while the catch block below
         * logs with the bare value.
         */
        private final String tag = "TB_RCVR";
        @Override
        public void onReceive(Context context,Intent intent) {
            // Any Exception or Error from dispatch, listener callbacks, the engine restart or
            // provider calls is caught and only logged, so onReceive returns normally.
            try {
                if (ActivityTransitionResult.hasResult(intent)) {
                    // Nobody consumed the result while the engine is shut down: stop recognition and restart the engine
                    if (!TransitionDataManager.getInstance(context).
                            dispatchResult(ActivityTransitionResult.extractResult(intent))
                            && (CoreEngineManager.getContext() != null)
                            && (CoreEngineManager.getInstance().getEngineMode() == CoreEngineMode.SHUTDOWN)) {
                            stopRecognition(context);
                            CoreEngineManager.getInstance().startEngine();
                    }
                } else {
                    // Control actions come from startTransitionFetch and stopTransitionFetch; any
                    // other action without a result is ignored.
                    if ("com.selrator.coreengine.sensors.activitydetection.ACTION_START_TRANSITION_ACTIVITY_RECOGNITION".equals(intent.getAction())) {
                        startRecognition(context);
                    } else if ("com.selrator.coreengine.sensors.activitydetection.ACTION_STOP_TRANSITION_ACTIVITY_RECOGNITION".equals(intent.getAction())) {
                        stopRecognition(context);
                    }
                }
            }catch (Exception | Error ee)
            {
                DiagnosticLogger.logWithLevel(true, tag, "TransitionBroadcastReceiver:onReceive"
                        , "Exception/Error " + ee.getLocalizedMessage());
            }
        }

        private void stopRecognition(Context context) {
            DiagnosticLogger.logDebugToFile(true, Constants.statePrefix + tag
                    , "stopTransitionActivityUpdates", "stop Transition Activity Detection");
            SensorProviderManager.getInstance(context).stopTransitionActivityBroadcast();
        }

        private void startRecognition(Context context) {
            DiagnosticLogger.logDebugToFile(true,Constants.statePrefix+tag,
                    "startTransitionActivityUpdates","start Transition Activity Detection");
            // The request comes from the singleton, so this call also creates a manager if none
            // exists; this receiver is passed along with it.
            SensorProviderManager.getInstance(context).startTransitionActivityBroadcast(this,
                    TransitionDataManager.getInstance(context).buildTransitionRequest());
        }
    }
}
