/*
 * Turns activity-transition results into a single driving detection. Results reach
 * TransitionResultHandler from TransitionDataManager (registered by startDetection) or from a
 * MockTripProvider (set up by startTransitionUpdates), and are handled on the "TransitionUpdate"
 * executor. A vehicle ENTER counts only after an EXIT has set the static shouldStartProcessing
 * flag. A match stores a wakeup event, stops detection, records a pending event in TripEventCache
 * and calls the callback. Each batch is gated by the objection flag, the detecting flag and
 * location permission.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;

import com.selrator.coreengine.beans.CoreEngineEventInfo;
import com.selrator.coreengine.sensors.TransitionDataManager;
import com.google.android.gms.location.ActivityTransition;
import com.google.android.gms.location.ActivityTransitionEvent;
import com.google.android.gms.location.ActivityTransitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Listens for activity transition updates from {@link TransitionDataManager} and
 * notifies the supplied callback when a driving activity transition is detected,
 * unless an objection has been set via {@link #setHasObjection(boolean)}.
 */
public class ActivityTransitionDetector {

  /**
   * Static, so it is shared by every detector instance; any EXIT sets it, and only startDetection
   * clears it.
   */
  private static boolean shouldStartProcessing = false;

  private final Context context;
  private final ActivityTransitionCallback callback;
  /**
   * Created by startTransitionUpdates; stopDetection stops it and drops it only when it reports
   * running.
   */
  private MockTripProvider activityClient;
  private final TransitionDataManager.TransitionUpdateListener transitionUpdateListener =
      new TransitionResultHandler();

  private boolean hasObjection;
  /**
   * Checked for each batch in handleTransition; both start methods set it and stopDetection clears
   * it.
   */
  private boolean detecting;

  public boolean isDetecting() {
    return detecting;
  }

  /** Callback interface fired when the host should be notified of a detected drive. */
  public interface ActivityTransitionCallback {
    void onDetected();
  }

  /**
   * Construct a new detector. The optional callback is fired whenever a
   * driving activity transition is detected, unless the caller has set
   * {@link #setHasObjection(boolean)}.
   */
  public ActivityTransitionDetector(Context context, ActivityTransitionCallback callback) {
    this.context = context;
    this.callback = callback;
  }

  /**
   * Appends a type-550 event whose start and end share one timestamp, with -1 in the unmeasured
   * fields and confidence 1.0. The stored list is copied into a LinkedList, the event is appended,
   * and the whole list is written back.
   */
  private void saveEvent(Context context) {
    CoreEngineEventInfo eventInfo = new CoreEngineEventInfo();
    eventInfo.setEventType(550);
    long timeInMillis = System.currentTimeMillis();
    String eventTimeAbbr = DebugLog.formatTimeW3C(timeInMillis, "yyyy-MM-dd'T'HH:mm:ssZZZZZ");
    eventInfo.setStartDateTime(new Date(timeInMillis));
    eventInfo.setEventStartTime(eventTimeAbbr);
    eventInfo.setEndDateTime(new Date(timeInMillis));
    eventInfo.setEventEndTime(eventTimeAbbr);
    eventInfo.setGpsStrength(-1);
    eventInfo.setSensorType(-1);
    eventInfo.setSampleSpeed(-1f);
    eventInfo.setSpeedChange(-1);
    eventInfo.setMilesDriven(-1);
    eventInfo.setEventDuration(-1);
    eventInfo.setEventConfidence(100f / 100f);
    eventInfo.setEventId(DebugLog.generateUniqueId());
    List<CoreEngineEventInfo> storedEvents = new LinkedList<>(
        DataStore.getTransitionWakeupEvents(context));
    storedEvents.add(eventInfo);
    DataStore.setTransitionWakeupEvents(context, storedEvents);
  }

  /**
   * Events are handled in order, so an EXIT earlier in a batch enables a vehicle ENTER later in
   * the same batch.
   */
  private void processTransitionResult(ActivityTransitionResult result) {
    for (ActivityTransitionEvent event : result.getTransitionEvents()) {
      if (event != null) {
        DiagnosticLogger.logDebugToFile(
            true,
            "TD_H",
            "processTransitionUpdates",
            "Inside processTransitionUpdates ActivityType = "
                + event.getActivityType()
                + " , TransitionType = "
                + event.getTransitionType());
        if (event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_EXIT) {
          shouldStartProcessing = true;
        }
        DiagnosticLogger.logDebugTagged(
            "TD_H",
            "processTransitionUpdates",
            event + (shouldStartProcessing ? "shouldStartProcessing=true" : "shouldStartProcessing=false"));
        if (shouldStartProcessing
            && event.getTransitionType() == ActivityTransition.ACTIVITY_TRANSITION_ENTER
            && event.getActivityType() == DetectedActivity.IN_VEHICLE) {
          DebugLog.handleUserFriendlyLog(
              "Driving activity detected. \n", context);
          saveEvent(context);
          // The branch requires ENTER, so this value is ACTIVITY_TRANSITION_ENTER, and it is what
          // becomes the pending event type.
          int evtInfo = event.getTransitionType();
          DiagnosticLogger.logDebugToFile(
              true,
              "TD_H",
              "processTransitionUpdates",
              "Driving activity detected: confidence="
                  + evtInfo);
          notifyDetected(evtInfo);
        } else {
          DiagnosticLogger.logDebugToFile(
              true,
              "TD_H",
              "processTransitionUpdates",
              "Driving Activity Transition not PROCESSING as mShouldStartProcessing = "
                  + shouldStartProcessing
                  + " , ActivityType = "
                  + event.getActivityType()
                  + " , TransitionType = "
                  + event.getTransitionType());
        }
        if (DebugLog.isLoggingEnabled()) {
          TripDataLogger.appendTransitionData(event);
        }
      } else {
        DiagnosticLogger.logDebugToFile(
            true,
            "TD_H",
            "processTransitionUpdates",
            "Null transition event!");
      }
    }
  }

  public void setHasObjection(boolean objection) {
    this.hasObjection = objection;
  }

  /**
   * Registers for broadcast delivery and clears the shared EXIT flag, so after each start a
   * vehicle ENTER needs a fresh EXIT. A repeated call while detecting only logs.
   */
  public void startDetection() {
    if (!detecting) {
      DiagnosticLogger.logDebugToFile(
          true,
          "TD_H",
          "startActivityTransitionDetection",
          "Started Activity Transition Detection");
      TransitionDataManager.getInstance(context)
          .registerListener(transitionUpdateListener, DeliveryMode.BROADCAST);
      shouldStartProcessing = false;
      detecting = true;
    } else {
      DiagnosticLogger.logDebugToFile(
          true,
          "TD_H",
          "startActivityTransitionDetection",
          "Do nothing, it has already started");
    }
  }

  /**
   * Feeds the same handler from MockTripProvider without registering with TransitionDataManager
   * and without clearing shouldStartProcessing.
   */
  public void startTransitionUpdates() {
    detecting = true;
    activityClient =
        new MockTripProvider(context);
    activityClient.setTransitionListener(transitionUpdateListener);
  }

  /**
   * Unregisters from TransitionDataManager and stops the provider; when not detecting it only
   * logs.
   */
  public void stopDetection() {
    if (detecting) {
      DiagnosticLogger.logDebugToFile(
          true,
          "TD_H",
          "stopTransitionUpdates",
          "Stopped Activity Transition Detection");
      TransitionDataManager.getInstance(context)
          .unregisterListener(transitionUpdateListener, DeliveryMode.BROADCAST);
      if (activityClient != null && activityClient.isRunning()) {
        activityClient.stopFeeding();
        activityClient = null;
      }
      detecting = false;
    } else {
      DiagnosticLogger.logDebugToFile(
          true,
          "TD_H",
          "stopTransitionUpdates",
          "Do nothing; Transition Detection has not started");
    }
  }

  public final class TransitionResultHandler implements TransitionDataManager.TransitionUpdateListener {

    /**
     * Work is posted to a named executor, so handleTransition runs off the delivering thread.
     */
    @Override
    public void onTransitionResult(ActivityTransitionResult activityTransitionResult) {
      ExecutorProvider.getExecutor("TransitionUpdate").execute(
          () -> handleTransition(activityTransitionResult));
    }

    private void handleTransition(ActivityTransitionResult result) {
      // A set objection, a null result or stopped detection drops the whole batch, and all three
      // cases log the same message.
      if (hasObjection || result == null || !detecting) {
        DiagnosticLogger.logDebugToFile(
            true,
            "TD_H",
            "onTransitionUpdate",
            "HasObjection; don't process");
      } else {
        DiagnosticLogger.logDebugToFile(
            true,
            "TD_H",
            "onTransitionUpdate",
            "-----TRANSITION UPDATE----");
        if (DebugLog.hasLocationPermissions()) {
          processTransitionResult(result);
        } else {
          DiagnosticLogger.logDebugToFile(
              true,
              "TD_H",
              "onTransitionUpdate",
              "No Location permissions; don't process");
        }
      }
    }
  }

  /**
   * Stopping first means the detecting check drops later batches. Without a callback, nothing is
   * recorded in TripEventCache; with one, the pending event keeps the name ReportMode.T unless a
   * name is already pending.
   */
  private void notifyDetected(int transitionType) {
    stopDetection();
    if (callback != null) {
      TripEventCache.setPendingEvent(
          transitionType, Constants.ReportMode.T.name());
      callback.onDetected();
    }
  }
}
