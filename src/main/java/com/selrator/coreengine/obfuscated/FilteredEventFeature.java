/*
 * Base class for engine features that react to location updates passing an accuracy filter;
 * subclasses implement onEvent. start first replays the last known location from the engine
 * settings, then subscribes to the shared DataReceiverHub, and stop unsubscribes. A location
 * reaches onEvent only when LocationAccuracyFilter.test returns false, so a true result from test
 * means the location is rejected.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;

public abstract class FilteredEventFeature extends EngineComponent {
    private final DataReceiverHub eventDispatcher = DataReceiverHub.getInstance(context);

    private DataPredicate eventFilter = new LocationAccuracyFilter();

    private LocationDispatcher.LocationUpdateListener eventListener = new LocationDispatcher.LocationUpdateListener() {
        @Override
        public void onLocationUpdate(LocationSample2 location) {
            if (!eventFilter.test(location)) {
                onEvent(location);
            }
        }
    };

    public FilteredEventFeature(Context context, TripDataSource engineSettings) {
        super(context, engineSettings);
    }

    public abstract void onEvent(LocationSample2 location);

    @Override
    public void start() {
        LocationSample2 lastLocation = this.engineSettings.getLastLocation();
        if (lastLocation != null) {
            this.eventListener.onLocationUpdate(lastLocation);
        }
        this.eventDispatcher.addActivityListenerBinding(this.eventListener);
    }

    @Override
    public void stop() {
        this.eventDispatcher.removeActivityListenerBinding(this.eventListener);
    }
}
