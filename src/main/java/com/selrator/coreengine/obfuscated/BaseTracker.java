package com.selrator.coreengine.obfuscated;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Base trip recording logic.
 */
public abstract class BaseTracker {
    // Results that have been calculated.
    private final List<TripSummary2> trips = new ArrayList<>();
    protected final TripDataSource source;
    protected String tag;
    protected final Context context;
    private LocationDispatcher.LocationUpdateListener locationListener = new LocationDispatcher.LocationUpdateListener() {
        @Override
        public void onLocationUpdate(LocationSample2 locationSample2) {
            // When filtering is required, invalid samples are dropped before the subclass sees
            // them.
            if (isFilteringRequired() && !locationSample2.isValid()) {
                return;
            }
            BaseTracker.this.onLocationUpdate(locationSample2);
        }
    };

    /**
     * Reset the results.
     */
    public void clearTrips() {
        if (trips.size() > 0) {
            trips.clear();
        }
    }

    /**
     * Called to signal the tracker that a trip has happened.
     *
     * @param summary Summary of the trip.
     */
    public void addTrip(TripSummary2 summary) {
        trips.add(summary);
    }

    /**
     * Construct a base tracker.
     *
     * @param source Source of data.
     * @param tag    Log tag.
     * @param ctx    Context used for registration.
     */
    BaseTracker(TripDataSource source, String tag, Context ctx) {
        this.source = source;
        this.tag = tag;
        this.context = ctx;
    }

    protected abstract void onLocationUpdate(LocationSample2 sample);

    /**
     * Get the trips as recorded by this tracker.
     *
     * @return List of recorded trips.
     */
    public List<TripSummary2> getTrips() {
        // Returns the internal list itself, so callers see later adds and clears.
        return trips;
    }

    public abstract boolean isFilteringRequired();

    /**
     * Start this tracker.
     */
    public void start() {
        // update the tracker with the last available location sample
        LocationSample2 lastLocation = source.getLastLocation();

        // Replays the last known sample through the same listener, so the filtering rule applies
        // to it before live updates begin.
        if (lastLocation != null)
            locationListener.onLocationUpdate(lastLocation);

        DataReceiverHub.getInstance(context).addActivityListenerBinding(locationListener);

        // Runs after the listener is registered.
        startProcessing();
    }

    /**
     * Stop this tracker and unregister its location listener.
     */
    public void stop() {
        // The listener is removed before the subclass tears down its state.
        DataReceiverHub.getInstance(context).removeActivityListenerBinding(locationListener);
        stopProcessing();
    }

    abstract void startProcessing();

    abstract void stopProcessing();
}
