/*
 * Flags hard acceleration from a sliding four-fix GPS window that is fed one fix at a time through
 * evaluate. Once the window is full, the acceleration rate from LocationMath is tested against a
 * threshold, a minimum speed at the third fix, and the previous rate. In simulated mode, midpoint
 * fixes may be inserted first. The first hit opens a TripStatisticsDetail, dispatches it and
 * starts a timer; stronger hits during that period rewrite the same record without dispatching it
 * again. When the timer fires or start() runs, clearEvent passes the record to addItem and resets
 * the state, with all of this done under the pendingPoints lock.
 */
package com.selrator.coreengine.obfuscated;

import com.selrator.coreengine.remoteconfig.beans.eventconfig.AccelerationEventConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AccelerationEventDetector
    extends TimeoutGate {

  /**
   * Rate of the last pushed acceleration. A push needs a strictly higher rate, so this is the peak
   * of the open event; clearEvent resets it to 0.
   */
  private double lastAccelRate;

  /**
   * The two window fixes flagged 4 for the open event, kept so that a stronger later hit can
   * unflag them. The list is also the lock shared by evaluate and the timer thread.
   */
  private final List<GpsSensorData> pendingPoints = new ArrayList<>();
  /**
   * Holds the latest four fixes; nothing is evaluated until it is full.
   */
  private final BoundedList<GpsSensorData> window =
      new BoundedList<>(4);

  /**
   * These defaults are replaced only when an "acceleration" remote config exists.
   */
  private float accelThreshold = 3.17398F;
  private long suppressionWindowMs = 10_000L;

  private TripStatisticsDetail currentEvent;
  private Timer suppressionTimer;
  private GpsSensorData startPoint;

  public AccelerationEventDetector(KernelCallbacks logger, String tag) {
    super(logger, tag);
    logger.logTagged(false, "AE_P", "constructor ", " " + tag);
    AccelerationEventConfig remoteConfig =
        RemoteConfig.getEventConfigByName("acceleration", AccelerationEventConfig.class);
    if (remoteConfig != null) {
      accelThreshold = remoteConfig.getAccelThreshold();
      // The config gives seconds, so for example 10 becomes 10000 ms, multiplied as a long.
      suppressionWindowMs = remoteConfig.getSuppressionWindowSeconds() * 1000L;
    }
  }

  /**
   * Closes the open event. The record goes to addItem, which is separate from the dispatchItem
   * used when the event opened, and the rate, pending fixes and start point are reset. It runs on
   * the timer thread as well as from start(), which is why it takes the lock.
   */
  private void clearEvent() {
    synchronized (pendingPoints) {
      lastAccelRate = 0;
      pendingPoints.clear();
      if (currentEvent != null) {
        addItem(currentEvent);
        currentEvent = null;
      }
      startPoint = null;
    }
  }

  /**
   * Any earlier timer is cancelled first, so only one clearEvent is ever scheduled; the new Timer
   * fires once after suppressionWindowMs.
   */
  private void startSuppressionTimer() {
    cancelSuppressionTimer();
    suppressionTimer = new Timer();
    suppressionTimer.schedule(new TimerTask() {
      @Override
      public void run() {
        clearEvent();
      }
    }, suppressionWindowMs);
  }

  private void cancelSuppressionTimer() {
    if (suppressionTimer != null) {
      suppressionTimer.cancel();
      suppressionTimer.purge();
    }
  }

  @Override
  protected boolean evaluate(GpsSensorData point) {
    window.add(point);
    // Returns true while fewer than four fixes have arrived, so no rate is computed on a partial
    // window.
    if (!window.isFull()) return true;

    synchronized (pendingPoints) {
      if (LocationMath.isSimulated()) {
        GpsSensorData a = window.get(0);
        GpsSensorData b = window.get(1);
        GpsSensorData c = window.get(2);
        // The first three fixes choose which gap to fill: 1 is between a and b, 2 is between b and
        // c, and 3 is both. Any other value evaluates the raw window.
        int mode = LocationMath.interpolationType(a, b, c, sink);
        sink.logTagged(false, "AE_P", "processLocationUpdateInternal interpolationReq" + mode);
        boolean fired;
        switch (mode) {
          case 1:
            fired = interpolateWindow(a, b, null, mode);
            break;
          case 2:
            fired = interpolateWindow(null, b, c, mode);
            break;
          case 3:
            fired = interpolateWindow(a, b, c, mode);
            break;
          default:
            fired = evaluateWindow(window, false);
            break;
        }
        return fired;
      }
      return evaluateWindow(window, false);
    }
  }

  // Inserts midpoint fixes (speed weighted 0.58/0.42) into a copy of the window and evaluates it
  private boolean interpolateWindow(GpsSensorData a, GpsSensorData b,
                                     GpsSensorData c, int mode) {
    try {
      if (window == null) return false;
      BoundedList<GpsSensorData> result =
          new BoundedList<>(6);
      result.addAll(window);
      GpsSensorData newPoint1;
      GpsSensorData newPoint2;
      long timeA = 0, timeB = 0, timeC = 0;
      float speedA = 0, speedB = 0, speedC = 0;
      double rate1 = 0, rate2 = 0;
      if (a != null) {
        timeA = a.getSensorTime();
        speedA = a.getSpeed();
      }
      if (b != null) {
        timeB = b.getSensorTime();
        speedB = b.getSpeed();
      }
      if (c != null) {
        timeC = c.getSensorTime();
        speedC = c.getSpeed();
      }
      // Example: a at 1000 ms with speed 10 and b at 2000 ms with speed 20 give a fix at 1500 ms
      // with speed 14.2. The result has five fixes; firstSet keeps all five while result drops a.
      // The list with the higher rate is evaluated, and ties go to result.
      if (mode == 1) {
        sink.logTagged(false, "AE_P", "onInterpolationrequestType : " + mode);
        newPoint1 = new DekLocationData((timeA + timeB) / 2, 0, 0,
            speedA * 0.58F + speedB * 0.42000002F, 0, 0, 0);
        sink.logTagged(false, "AE_P", "onInterpolation interpolatedPoint_speed  " + newPoint1.getSpeed() +
            "  interpolatedPoint_speed  " + newPoint1.getSensorTime());
        result.add(1, newPoint1);
        BoundedList<GpsSensorData>
            firstSet = new BoundedList<>(6);
        firstSet.addAll(result);
        result.remove(0);
        rate1 = LocationMath.computeDecelRate(firstSet);
        sink.logTagged(false, "AE_P", "onInterpolation accelerate_rate - first set : " + rate1);
        rate2 = LocationMath.computeDecelRate(result);
        sink.logTagged(false, "AE_P", "onInterpolation accelerate_rate -  second set : " + rate2);
        return evaluateWindow((rate1 > rate2) ? firstSet : result, true);
      } else if (mode == 2) {
        sink.logTagged(false, "AE_P", "onInterpolationrequestType," + mode);
        newPoint2 = new DekLocationData((timeB + timeC) / 2, 0, 0,
            speedB * 0.58F + speedC * 0.42000002F, 0, 0, 0);
        sink.logTagged(false, "AE_P", "onInterpolation interpolatedPoint_speed : " + newPoint2.getSpeed() +
            "  interpolatedPoint_time : " + newPoint2.getSensorTime());
        // Inserting at index 2 puts the midpoint exactly where evaluateWindow reads its speed
        // check.
        result.add(2, newPoint2);
        return evaluateWindow(result, true);
      } else {
        sink.logTagged(false, "AE_P", "onInterpolationrequestType : " + mode);
        newPoint1 = new DekLocationData((timeA + timeB) / 2, 0, 0,
            speedA * 0.58F + speedB * 0.42000002F, 0, 0, 0);
        sink.logTagged(false, "AE_P", "onInterpolation First_interpolatedPoint_speed:" + newPoint1.getSpeed() +
            "First_interpolatedPoint_time : " + newPoint1.getSensorTime());
        result.add(1, newPoint1);
        newPoint2 = new DekLocationData((timeB + timeC) / 2, 0, 0,
            speedB * 0.58F + speedC * 0.42000002F, 0, 0, 0);
        sink.logTagged(false, "AE_P", "onInterpolation Second_interpolatedPoint_speed:" + newPoint2.getSpeed() +
            "Second_interpolatedPoint_time : " + newPoint2.getSensorTime());
        // After the first insert, b sits at index 2, so index 3 places this midpoint between b and
        // c, filling all six slots.
        result.add(3, newPoint2);
        BoundedList<GpsSensorData>
            firstSet = new BoundedList<>(6);
        firstSet.addAll(result);
        result.remove(0);
        rate1 = LocationMath.computeDecelRate(firstSet);
        sink.logTagged(false, "AE_P", "onInterpolation accelerate_rate - first set : " + rate1);
        rate2 = LocationMath.computeDecelRate(result);
        sink.logTagged(false, "AE_P", "onInterpolation accelerate_rate - second set : " + rate2);
        return evaluateWindow((rate1 > rate2) ? firstSet : result, true);
      }
    } catch (Exception e) {
      // Any exception during interpolation is logged and evaluate reports false.
      DiagnosticLogger.logWithLevel(true, "AE_P", "Interpolation", "Exception : " + e.getLocalizedMessage());
      return false;
    }
  }

  /**
   * Returns whether no event is open, so evaluate yields false for every fix while an event is
   * open, even fixes that do not fire.
   */
  private boolean evaluateWindow(BoundedList<GpsSensorData> pts, boolean isInterpolatedPoint) {
    double rate = LocationMath.computeDecelRate(pts);
    GpsSensorData latest = pts.get(2);
    // All three conditions must hold, and the strict rise over lastAccelRate keeps a steady rate
    // from being pushed again.
    if (rate >= accelThreshold
        && latest.getSpeed() >= 2.2352F
        && lastAccelRate < rate) {
      pushAcceleration(rate, isInterpolatedPoint);
    }
    return currentEvent == null;
  }

  /**
   * Start and end fixes come from the detector's own four-fix window, not from the list that was
   * evaluated. Only the first hit of an event dispatches.
   */
  private void pushAcceleration(double rate, boolean isInterpolatedPoint) {
    try {
      GpsSensorData trueStartPoint = window.get(0);
      GpsSensorData trueEndPoint = window.get(2);
      boolean shouldFire = false;
      if (currentEvent == null) {
        currentEvent = new TripStatisticsDetail();
        currentEvent.setName(name);
        // The accuracy of the fourth fix is stored as the distance here, and fillEventLocations
        // below then overwrites it.
        GpsSensorData endPoint = window.get(3);
        currentEvent.setTotalDistance(
            TripUtil.roundToInt(endPoint.getAccuracy()));
        // Marks a raw-window event; the interpolated branch replaces this with 101.
        currentEvent.setEventCount(-1);
        startPoint = endPoint;
        startSuppressionTimer();
        shouldFire = true;
      } else {
        // A stronger hit in the open event moves flag 4 from the previous pair of fixes to the
        // current pair.
        for (GpsSensorData p : pendingPoints)
          p.removeFlag(4);
        pendingPoints.clear();
      }
      pendingPoints.add(window.get(0));
      pendingPoints.add(window.get(2));
      window.get(0).addFlag(4);
      window.get(2).addFlag(4);
      sink.logTagged(false, "AE_P", "pushAccelerationEvent isInterpolatedPoint : " + isInterpolatedPoint);
      if (isInterpolatedPoint) {
        // Interpolated hits span window indices 1 and 3 instead of 0 and 2.
        trueStartPoint = window.get(1);
        trueEndPoint = window.get(3);
        fillEventLocations(trueStartPoint, trueEndPoint);
        currentEvent.setEventCount(101);
        sink.logTagged(false, "AE_P", "pushAccelerationEventisInterpolatedPoint -" +
            "trueStartLocation :" + LocationMath.formatLocation(trueStartPoint) + " EndLocation :" + LocationMath.formatLocation(trueEndPoint));
      } else {
        fillEventLocations(trueStartPoint, trueEndPoint);
        sink.logTagged(false, "AE_P", "pushAccelerationEventisInterpolatedPoint- falseStartLocation :"
            + LocationMath.formatLocation(trueStartPoint) + " EndLocation :"
            + LocationMath.formatLocation(trueEndPoint));
      }
      currentEvent.setCount(4);
      currentEvent.setTag(String.valueOf(LocationMath.toMph(rate)));
      lastAccelRate = rate;
      if (shouldFire) {
        dispatchItem(currentEvent);
      }
    } catch (Exception e) {
      DiagnosticLogger.logWithLevel(true, "AE_P", "pushAccelerationEvent", "Exception: " + e.getLocalizedMessage());
    }
  }

  /**
   * createdAt gets the start time, duration gets the end time, and averageSpeed gets their
   * difference (1000 and 3000 ms give 2000). reason and notes hold the start speed in mph, source
   * holds the end speed, and totalDistance holds the converted haversine distance.
   */
  private void fillEventLocations(GpsSensorData trueStart, GpsSensorData trueEnd) {
    currentEvent.setCreatedAt(trueStart.getSensorTime());
    currentEvent.setDuration(trueEnd.getSensorTime());
    currentEvent.setAverageSpeed(
        currentEvent.getDuration() - currentEvent.getCreatedAt());
    currentEvent.setStartAddress(
        LocationMath.formatLocation(trueStart));
    currentEvent.setEndAddress(LocationMath.formatLocation(trueEnd));
    currentEvent.setReason(String.valueOf(trueStart.getSpeedMph()));
    currentEvent.setSource(String.valueOf(trueEnd.getSpeedMph()));
    currentEvent.setNotes(currentEvent.getReason());
    currentEvent.setTotalDistance(
        LocationMath.toMph(TripUtil.haversineDistance(trueStart.getLatitude(),
            trueStart.getLongitude(), trueEnd.getLatitude(), trueEnd.getLongitude())));
  }

  /**
   * Hands any open event to addItem before emptying the window, so old fixes never join a new
   * window.
   */
  @Override
  public void start() {
    clearEvent();
    window.clear();
  }

}
