/*
 * Abstract base for engine parts that hold an Android context and a TripDataSource, and must
 * implement start and stop.
 */
package com.selrator.coreengine.obfuscated;

import android.content.Context;

public abstract class EngineComponent {
    protected final Context context;
    protected final TripDataSource engineSettings;

    public abstract void start();

    public abstract void stop();

    public EngineComponent(Context context, TripDataSource setting) {
        this.context = context;
        this.engineSettings = setting;
    }


}
