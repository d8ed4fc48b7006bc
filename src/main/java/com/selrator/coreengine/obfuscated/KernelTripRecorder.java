/*
 * Runs one trip's location pipeline. startTrip attaches locationCallback to the DataReceiver, each
 * delivered fix goes through processLocation, and stopTrip detaches it, starts the gates, flushes
 * and reports the stop. tripActive, the buffer and awaitingSegment decide whether a fix is
 * dropped, held or delivered at once. firstLocation seeds the gates, and lastLocation fills the
 * first fix accepted after a rejection. The expected order is: construct, add filters and gates,
 * startTrip, then stopTrip; drainTripData can collect gate items at any time.
 */
package com.selrator.coreengine.obfuscated;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Takes location fixes only while a trip is active and passes each through the point filters.
 * Accepted fixes are buffered until no TimeoutGate is waiting on a segment, then go to the status
 * listener in arrival order.
 */
public class KernelTripRecorder {
    /**
     * Built in the constructor with the logger and kept apart from the filters list. It decides
     * only whether a fix takes part in the gate check, never whether it is buffered.
     */
    private ZeroSpeedFilter eventFilter;
    /**
     * Set by the first fix that passes the trip, null and listener checks, and never reset, so
     * gates are seeded once per instance.
     */
    private GpsSensorData firstLocation;
    /**
     * Last fix that passed every filter; returned by getLastLocation and used to fill the first
     * accepted fix after a rejection.
     */
    private GpsSensorData lastLocation;
    private KernelCallbacks logger;
    private TripStatusListener statusListener;
    /**
     * True from startTrip until stopTrip; while false, processLocation drops every fix at its
     * first check.
     */
    private boolean tripActive;

    private DataReceiver locationProvider;
    /**
     * Set by any gate that is waiting and cleared only by a complete fix; while true, accepted
     * fixes stay in the buffer.
     */
    private boolean awaitingSegment;
    /**
     * Set when any filter rejects a fix. It is cleared once an accepted fix is filled, which needs
     * lastLocation to be set.
     */
    private boolean pointFiltered;

    /**
     * Run in the order added; the first that rejects a fix ends its processing.
     */
    private final List<PointFilter> filters = new ArrayList<>();
    private final List<TimeoutGate> listeners = new ArrayList<>();
    /**
     * Accepted fixes in arrival order; emptied only by flushLocations.
     */
    private final List<GpsSensorData> bufferedLocations = new ArrayList<>();

    private final Comparator<? super GpsSensorData> timeComparator = new Comparator<GpsSensorData>() {
        @Override
        public int compare(GpsSensorData o1, GpsSensorData o2) {
            return (int) (o1.getSensorTime() - o2.getSensorTime());
        }
    };

    /**
     * The same instance is added in startTrip and removed in stopTrip, which then nulls it.
     */
    private DataReceiver.Listener<GpsSensorData> locationCallback = new DataReceiver.Listener<GpsSensorData>() {
        @Override
        public void onData(GpsSensorData data) {
            processLocation(data);
        }
    };

    /**
     * onLocationUpdate2 gets each fix as the buffer flushes; onTripStopped comes once per
     * stopTrip, after its final flush.
     */
    public interface TripStatusListener {
        void onLocationUpdate2(GpsSensorData mLastLocation, KernelTripRecorder recorder);

        void onTripStopped(int reason, KernelTripRecorder recorder);
    }

    /**
     * Order matters. The trip is marked inactive and the callback detached before the gates start
     * and the buffer flushes, so fixes arriving during the flush are dropped. Provider and
     * callback are nulled, so a later startTrip on this instance cannot attach again.
     */
    public void stopTrip(int reason) {
        try {
            tripActive = false;
            if (locationProvider != null && locationCallback != null) {
                locationProvider.removeLocationListener(locationCallback);
                locationProvider = null;
                locationCallback = null;
            }
            for (TimeoutGate listener : listeners) {
                listener.start();
            }
            this.logger.logTagged(true, "T_REC", "stopTrip", "Trip stopped with Type : " + reason);
            // With reason 10 the buffered fixes are not handed to the listener.
            if (reason != 10) {
                // Ensure all location fixes are flushed out of the buffer
                flushLocations();
            }
            if (statusListener != null) {
                this.logger.logTagged(false, "T_REC", "stopTrip", "mTripStatusChangedListener.onTripStopped called!");
                statusListener.onTripStopped(reason, this);
            } else {
                this.logger.logTagged(false, "T_REC", "stopTrip", "mTripStatusChangedListener null, unable to call onTripStopped");
            }
            // The listener is cleared only after onTripStopped, so it still gets every flushed fix
            // first.
            clearStatusListener();
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "T_REC", "stopTrip", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Hands every buffered fix to the status listener, then empties the buffer. The listener must
     * be non-null whenever the buffer holds fixes.
     */
    private synchronized void flushLocations() {
        for (GpsSensorData fix : bufferedLocations) {
            statusListener.onLocationUpdate2(fix, this);
        }
        bufferedLocations.clear();
    }

    public void addFilter(PointFilter filter) {
        filters.add(filter);
    }

    public void addListener(TimeoutGate listener) {
        listeners.add(listener);
    }

    /**
     * Drops the fix when the trip is inactive, the fix is null or no status listener is set.
     * Otherwise it seeds the gates on the first fix, runs the filters, buffers an accepted fix and
     * flushes the buffer unless a gate is waiting.
     */
    private void processLocation(GpsSensorData fix) {
        try {
            if (!tripActive) {
                this.logger.logTagged(false, "T_REC", "processGpsUpdate", "Trip is not in progress, hence returning");
                return;
            }
            if (fix == null) {
                this.logger.logTagged(false, "T_REC", "processGpsUpdate", "BaseLocationSensor object is null");
                return;
            }
            if (statusListener == null) {
                this.logger.logTagged(false, "T_REC", "processGpsUpdate", "Trip status change listener is null");
                // The first fix that gets this far sets the state of every gate, even if a filter
                // then rejects it.
                return;
            } else if (firstLocation == null) {
                // Use the first location received to set the states of all of the listeners.
                firstLocation = fix;
                for (TimeoutGate listener : listeners) {
                    listener.setState(fix);
                }
            }
            // The first filter that rejects the fix ends processing. The fix is not buffered and
            // lastLocation keeps the previous accepted fix.
            for (PointFilter filter : filters) {
                if (filter.isFiltered(fix)) {
                    this.logger.logTagged(false, "T_REC", "filtered: ", fix.toString());
                    pointFiltered = true;
                    // logCode gets the filter's priority only when the filter reports
                    // shouldBypass; the fix is dropped either way.
                    if (filter.shouldBypass()) {
                        this.logger.logCode(filter.getPriority());
                    }
                    return;
                }
            }
            // Only the first accepted fix after one or more rejected fixes goes to
            // LocationSmoother, with the last accepted position and accuracy. The flag reset keeps
            // later fixes out.
            if (pointFiltered && lastLocation != null) {
                GpsPointProcessor.populatePoint(fix, lastLocation.getLatitude(), lastLocation.getLongitude(), lastLocation.getAccuracy());
                pointFiltered = false;
            }
            lastLocation = fix;
            bufferedLocations.add(fix);
            // A complete fix clears the wait, though the gate loop below can set it again in the
            // same call.
            if (fix.isComplete()) {
                awaitingSegment = false;
            }
            // Fixes the zero-speed filter rejects skip the gate check, so they never start a wait.
            if (!eventFilter.isFiltered(fix)) {
                for (TimeoutGate listener : listeners) {
                    // Reads as (active and incomplete) or ready. Either case leaves this gate not
                    // waiting. Any other gate makes the recorder wait.
                    if (listener.isActive() && !fix.isComplete() || listener.isReady(fix)) continue;
                    // Example: one gate, inactive and not ready for an incomplete fix, sets this.
                    // Later incomplete fixes keep it set even when the gate is ready, because only
                    // a complete fix clears it. A complete fix the gate is ready for then flushes
                    // the whole buffer in order.
                    awaitingSegment = true;
                }
            } else {
                // A complete fix rejected here still clears the wait above, so it can flush the
                // buffer without any gate being asked.
                this.logger.logTagged(false, "T_REC", "processGpsUpdate : Filtered point from event processing", fix.toString());
            }
            // While waiting, fixes pile up in the buffer. They are released together once a later
            // fix leaves no gate waiting.
            if (!awaitingSegment) {
                flushLocations();
            }
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "T_REC", "processGpsUpdate", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Failures, such as a null provider after stopTrip, are logged and not thrown. tripActive is
     * already true by then.
     */
    public void startTrip(String tripId) {
        try {
            tripActive = true;
            this.logger.logTagged(false, "T_REC", "startTrip called", new String[]{});
            locationProvider.addLocationListener(locationCallback);
            this.logger.logTagged(false, "T_REC", "startTrip", "Trip Started with tripId: " + tripId);
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "T_REC", "startTrip", "Trip with " + tripId + " - Exception: " + e.getLocalizedMessage());
        }
    }


    /**
     * Filters and gates start empty. Add them with addFilter and addListener before fixes arrive.
     */
    public KernelTripRecorder(KernelCallbacks logSink, TripStatusListener listener, DataReceiver locationDataReceiver) {
        try {
            statusListener = listener;
            logger = logSink;
            locationProvider = locationDataReceiver;
            eventFilter = new ZeroSpeedFilter(logger);
            this.logger.logTagged(false, "T_REC", "constructor", "TripRecorder has been called");
        } catch (Exception e) {
            DiagnosticLogger.logWithLevel(true, "T_REC", "constructor", "Exception: " + e.getLocalizedMessage());
        }
    }

    /**
     * Collects items from every gate and clears each gate that had any, so a repeat call returns
     * only newer items. Returns an empty list when there are none.
     */
    public List<TripStatisticsDetail> drainTripData() {
        List<TripStatisticsDetail> details = new ArrayList<>();
        for (TimeoutGate listener : listeners) {
            // A gate returning null or an empty list is skipped and not cleared.
            List<TripStatisticsDetail> agentData = listener.getItems();
            if (agentData != null && agentData.size() > 0) {
                details.addAll(agentData);
                listener.clearItems();
            }
        }
        return details;
    }

    /**
     * Null until a fix passes every filter; it keeps its value after stopTrip.
     */
    public GpsSensorData getLastLocation() {
        return lastLocation;
    }

    /**
     * Afterwards processLocation drops every fix at the listener check, and stopTrip logs instead
     * of calling onTripStopped.
     */
    public void clearStatusListener() {
        if (statusListener != null) {
            statusListener = null;
        }
    }
}
