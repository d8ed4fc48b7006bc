/*
 * Keeps trip bookkeeping as comma-joined strings in DataStore and drains them as EventRecords.
 * endTrip starts a new current-drive entry from the pending type and name set by detectors, first
 * moving any unfinished entry to the unprocessed set. flushTrips, finishTrip and
 * recordPendingEvent file entries into the invalid, false-drive and unprocessed sets. Suffix
 * builders append notification-priority and battery-state values and clear them once used, so each
 * captured value attaches to only one entry. collectPendingEvents and collectUnprocessedEvents
 * read and clear the sets.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;
import android.text.TextUtils;

import com.selrator.coreengine.internalbeans.EventRecord;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// Tracks pending and completed trip data between driving sessions, including
// device state captured at detection and start.
public class TripEventCache {

  /**
   * -1 and "" mean nothing is pending; endTrip consumes the pair and resets it.
   */
  private static int pendingEventType = -1;
  private static String pendingEventName = "";

  private static void resetPending() {
    pendingEventType = -1;
    pendingEventName = "";
  }

  /**
   * The stored set is copied into a new HashSet before the add, so identical strings collapse into
   * one entry.
   */
  private static void storeTrip(Context context, String info) {
    Set<String> storedSet = DataStore.getInvalidTripInfoList(context);
    Set<String> newSet = new HashSet<>();
    if (storedSet != null) {
      newSet.clear();
      newSet.addAll(storedSet);
    }
    newSet.add(info + buildDeviceSuffix(context) + buildEventSuffix(context, describeDeviceState(context)));
    DataStore.setInvalidTripInfoList(context, newSet);
  }

  /**
   * The entry is the current drive info plus the stop reason, with "-1" for an empty reason (for
   * example "info,-1"). The current info and the reason are cleared afterwards.
   */
  public static void flushTrips(Context context) {
    if (context != null) {
      String tripInfo = DataStore.getCurrentDriveInfo(context);
      String batteryState = DataStore.getTripStopReason(context);
      if (TextUtils.isEmpty(batteryState)) {
        batteryState = "-1";
      }
      storeTrip(context, tripInfo + "," + batteryState);
      DataStore.clearCurrentDriveInfo(context);
      DataStore.setTripStopReason(context, "");
    }
  }

  /**
   * Produces "[bucket,optimization,idle]" from three device queries.
   */
  private static String describeDeviceState(Context context) {
    String bucket = DebugLog.getAppStandbyBucket(context) +
        "," + BatteryChecker.getBatteryOptimizationStatus(context) +
        "," + BatteryChecker.getDeviceIdleState(context);
    return "[" + bucket + "]";
  }

  /**
   * Returns the value stored by recordEndTime, or "" without a context.
   */
  public static String getTripId(Context context) {
    return context != null ? DataStore.getFalseDriveReason(context) : "";
  }

  /**
   * Integer seconds since the stored notification-alive time, so 125400 ms elapsed gives 125.
   * Returns 0 without a context.
   */
  private static long elapsedSeconds(Context context) {
    return context != null ? (System.currentTimeMillis() - DataStore.getNotificationAliveTime(context)) / 1000L : 0L;
  }

  /**
   * The first writer wins; later calls are ignored until endTrip resets the pair.
   */
  public static void setPendingEvent(int type, String name) {
    if (DebugLog.isEmpty(pendingEventName)) {
      pendingEventType = type;
      pendingEventName = name;
    }
  }

  /**
   * A trip counts as pending only when the text before the first comma is non-empty. Otherwise the
   * current info and stop reason are cleared as a side effect.
   */
  private static boolean hasPendingTrip(Context context) {
    String particulars = DataStore.getCurrentDriveInfo(context);
    if (!DebugLog.isEmpty(particulars)) {
      String[] segments = particulars.split(",");
      if (segments != null && segments.length > 0 && !DebugLog.isEmpty(segments[0])) {
        return true;
      }
    }
    DataStore.clearCurrentDriveInfo(context);
    DataStore.setTripStopReason(context, "");
    return false;
  }

  public static void recordPendingEvent(Context context, String entry) {
    if (context != null) {
      Set<String> storedSet = DataStore.getUnprocessedTripInfoList(context);
      Set<String> newSet = new HashSet<>();
      if (storedSet != null) {
        newSet.clear();
        newSet.addAll(storedSet);
      }
      newSet.add(entry + buildDeviceSuffix(context) + buildEventSuffix(context, ""));
      DataStore.setUnprocessedTripInfoList(context, newSet);
    }
  }

  /**
   * Appends only when a detect-time state is stored; it then adds that state, the start-time state
   * and deviceState (for example ",[d],[s],[n]") and clears both stored states, so an immediate
   * second call returns "".
   */
  private static String buildEventSuffix(Context context, String deviceState) {
    StringBuilder result = new StringBuilder();
    String detectState = DataStore.getBatteryStateOnDetect(context);
    if (!DebugLog.isEmpty(detectState)) {
      result.append("," + detectState);
      String startState = DataStore.getBatteryStateOnStart(context);
      if (!DebugLog.isEmpty(startState)) {
        result.append("," + startState);
      }
      if (!DebugLog.isEmpty(deviceState)) {
        result.append("," + deviceState);
      }
      DataStore.setBatteryStateOnDetect(context, "");
      DataStore.setBatteryStateOnStart(context, "");
    }
    return result.toString();
  }

  /**
   * Stores the item plus elapsed seconds, for example "x,125"; finishTrip and getTripId read this
   * back.
   */
  public static void recordEndTime(Context context, String dataItem) {
    if (context != null) {
      DataStore.setFalseDriveReason(context, dataItem + "," + elapsedSeconds(context));
    }
  }

  /**
   * Writes to the recording notification-priority slot, which buildDeviceSuffix appends after a
   * detection priority and then clears.
   */
  public static void setTripId(Context context, String tripId) {
    if (context != null) {
      DataStore.setNotifPriorityAtRecording(context, tripId);
    }
  }

  /**
   * Joins the current info, the false-drive value and both suffixes into one false-drive entry,
   * then clears the current info and the false-drive value.
   */
  public static void finishTrip(Context context) {
    if (context != null) {
      addStoredEvent(context, DataStore.getCurrentDriveInfo(context) + "," + DataStore.getFalseDriveReason(context) + buildDeviceSuffix(context) + buildEventSuffix(context, ""));
      DataStore.clearCurrentDriveInfo(context);
      DataStore.setFalseDriveReason(context, "");
    }
  }

  /**
   * Uses the trip-stop-timer-id slot, which getPendingCount reads back.
   */
  public static void storeCount(Context context, int count) {
    if (context != null) {
      DataStore.setTripStopTimerId(context, count);
    }
  }

  public static void storeTimestamp(Context context, long timestamp) {
    if (context != null) {
      DataStore.setNotificationAliveTime(context, timestamp);
    }
  }

  private static void addStoredEvent(Context context, String entry) {
    if (context != null) {
      Set<String> storedSet = DataStore.getFalseDriveInfoList(context);
      Set<String> newSet = new HashSet<>();
      if (storedSet != null) {
        newSet.clear();
        newSet.addAll(storedSet);
      }
      newSet.add(entry);
      DataStore.setFalseDriveInfoList(context, newSet);
    }
  }

  /**
   * The recording priority is appended and cleared only when a detection priority exists;
   * otherwise it stays stored for a later call.
   */
  private static String buildDeviceSuffix(Context context) {
    StringBuilder suffix = new StringBuilder();
    String detectionPriority = DataStore.getNotifPriorityAtDetection(context);
    if (!DebugLog.isEmpty(detectionPriority)) {
      suffix.append("," + detectionPriority);
      String recordingPriority = DataStore.getNotifPriorityAtRecording(context);
      if (!DebugLog.isEmpty(recordingPriority)) {
        suffix.append("," + recordingPriority);
        DataStore.setNotifPriorityAtRecording(context, "");
      }
      DataStore.setNotifPriorityAtDetection(context, "");
    }
    return suffix.toString();
  }

  /**
   * Nothing is drained unless hasPendingTrip passes, so the false and invalid sets stay stored
   * when there is no current drive. Records are typed by TripPointStatus ordinal, in this order:
   * false drives, invalid trips, then the current drive as tp_val when the joined string is
   * non-empty.
   */
  public static List<EventRecord> collectPendingEvents(Context context) {
    List<EventRecord> records = new ArrayList();
    if (!hasPendingTrip(context)) {
      return records;
    }
    for (String entry : DataStore.getFalseDriveInfoList(context)) {
      EventRecord record = new EventRecord();
      record.setType(Constants.TripPointStatus.tp_false.ordinal());
      record.setData(entry);
      records.add(record);
    }
    DataStore.clearFalseDriveInfoList(context);
    for (String entry : DataStore.getInvalidTripInfoList(context)) {
      EventRecord record = new EventRecord();
      record.setType(Constants.TripPointStatus.tp_inval.ordinal());
      record.setData(entry);
      records.add(record);
    }
    DataStore.clearInvalidTripInfoList(context);
    String dataToStore = (DataStore.getCurrentDriveInfo(context) + buildDeviceSuffix(context))
        + buildEventSuffix(context, describeDeviceState(context));
    if (!TextUtils.isEmpty(dataToStore)) {
      EventRecord record = new EventRecord();
      record.setType(Constants.TripPointStatus.tp_val.ordinal());
      record.setData(dataToStore);
      records.add(record);
    }
    DataStore.clearCurrentDriveInfo(context);
    DataStore.setTripStopReason(context, "");
    return records;
  }

  public static int getPendingCount(Context context) {
    return context != null ? DataStore.getTripStopTimerId(context) : 0;
  }

  /**
   * Drains the unprocessed set with no pending-trip check and no context check.
   */
  public static List<EventRecord> collectUnprocessedEvents(Context context) {
    List<EventRecord> records = new ArrayList();
    for (String entry : DataStore.getUnprocessedTripInfoList(context)) {
      EventRecord record = new EventRecord();
      record.setType(Constants.TripPointStatus.tp_unprocessed.ordinal());
      record.setData(entry);
      records.add(record);
    }
    DataStore.clearUnprocessedTripInfoList(context);
    return records;
  }

  public static void storeDeviceState(Context context) {
    if (context != null) {
      DataStore.setBatteryStateOnStart(context, describeDeviceState(context));
    }
  }

  /**
   * Order matters here: the old current drive is archived before it is overwritten with the
   * current time and the pending name and type, and the detect-time device state is captured only
   * after the reset.
   */
  public static void endTrip(Context context) {
    if (context != null) {
      String firstTripData = DataStore.getCurrentDriveInfo(context);
      if (!TextUtils.isEmpty(firstTripData)) {
        recordPendingEvent(context, firstTripData);
      }
      DataStore.setCurrentDriveInfo(context, System.currentTimeMillis(), pendingEventName, pendingEventType);
      resetPending();
      DataStore.setBatteryStateOnDetect(context, describeDeviceState(context));
    }
  }
}
